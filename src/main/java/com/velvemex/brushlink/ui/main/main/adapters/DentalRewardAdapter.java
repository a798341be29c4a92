/*
 * Lists dental rewards, each showing its name, its point cost and a claim button whose state
 * depends on the reward and on the user's current points. The adapter holds the user's points and
 * the claim listener. Each inner view holder reads both, at bind time and at tap time, which is
 * why ViewHolder is not static. setUserPoints rebinds every row so buttons re-check affordability.
 * A tap on an enabled button hands that row's reward to the listener.
 */
package com.velvemex.brushlink.ui.main.main.adapters;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.entities.DentalReward;

import eu.oblalix.toolkit.ui.recycler.DiffListAdapter;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DentalRewardAdapter extends DiffListAdapter<DentalReward, DentalRewardAdapter.ViewHolder> {

    public interface OnClaimListener {
        void onClaim(DentalReward reward);
    }

    private OnClaimListener claimListener;
    /**
     * Compared with each unclaimed reward's cost to decide whether its button is enabled. It stays
     * 0 until setUserPoints is called.
     */
    private int userPoints;

    public DentalRewardAdapter() {
        setDiffEnabled(false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dental_reward, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DentalReward reward = items.get(position);
        holder.bind(reward);

    }

    public void setUserPoints(int userPoints) {
        this.userPoints = userPoints;
        // Rebinds all rows without a payload, so every button's enabled state and shortfall text
        // reflect the new balance.
        notifyItemRangeChanged(0, items.size());
    }

    @Override
    protected boolean areItemsSame(DentalReward oldItem, DentalReward newItem) {
        return false;
    }

    public void setClaimListener(OnClaimListener claimListener) {
        this.claimListener = claimListener;
    }

    public class ViewHolder extends DiffListAdapter.ItemViewHolder {
        @BindView(R.id.reward_name)
        TextView nameView;
        @BindView(R.id.reward_points)
        TextView pointsView;
        @BindView(R.id.reward_date)
        TextView dateView;
        @BindView(R.id.btn_claim)
        Button claimButton;

        /**
         * The reward last bound to this holder, passed to the listener on a tap. It changes as the
         * holder is recycled for other positions.
         */
        private DentalReward reward;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(DentalReward reward) {
            this.reward = reward;
            nameView.setText(reward.name);

            // Format "1234\nPOINTS" with the units at half size
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(String.valueOf(reward.points));
            int start = stringBuilder.length();
            stringBuilder.append("\n");
            stringBuilder.append(pointsView.getContext().getString(R.string.points_suffix).toUpperCase());
            // The span starts right after the number, so the line break and the uppercased suffix
            // shrink to half size while the number stays full size.
            stringBuilder.setSpan(new RelativeSizeSpan(0.5f), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            pointsView.setText(stringBuilder);

            // Checks run in order: a used date wins over a created date, and only rewards with
            // neither date can be claimed.
            if (reward.usedAt != null) {
                claimButton.setEnabled(false);
                claimButton.setText(R.string.btn_claim_used);
                String dateString = new SimpleDateFormat(dateView.getResources().getString(R.string.dateformat_rewards_YYMMDD), Locale.getDefault()).format(reward.usedAt);
                dateView.setText(dateView.getContext().getString(R.string.reward_used_date_fmt, dateString));
            } else if (reward.createdAt != null) {
                claimButton.setEnabled(false);
                claimButton.setText(R.string.btn_claim_redeemed);
                String dateString = new SimpleDateFormat(dateView.getResources().getString(R.string.dateformat_rewards_YYMMDD), Locale.getDefault()).format(reward.createdAt);
                dateView.setText(dateView.getContext().getString(R.string.reward_redeemed_date_fmt, dateString));
            } else {
                // Too few points disables the button and shows the shortfall. For example, a
                // 500-point reward with userPoints 320 shows 180. Equal points count as enough.
                if (reward.points > userPoints) {
                    claimButton.setEnabled(false);
                    claimButton.setText(claimButton.getContext().getString(R.string.btn_claim_more_points_fmt, reward.points-userPoints));
                    dateView.setText(null);
                } else {
                    claimButton.setEnabled(true);
                    claimButton.setText(R.string.btn_claim);
                    dateView.setText(null);
                }
            }
        }

        @OnClick(R.id.btn_claim)
        public void onClaimButtonClick(View view) {
            if (claimListener != null) claimListener.onClaim(reward);
        }
    }
}
