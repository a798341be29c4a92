/*
 * Adapter for exactly one header row whose text is a formatted string carrying the current count.
 * setCount stores a new value and asks RecyclerView to redraw that row.
 */
package com.velvemex.brushlink.ui.main.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvemex.brushlink.R;

import eu.oblalix.toolkit.ui.recycler.DiffListAdapter;

public class ActivityHeaderAdapter extends RecyclerView.Adapter<ActivityHeaderAdapter.ViewHolder> {
    /**
     * Shared marker passed as the change payload; only its being non-null matters, not its
     * contents.
     */
    private static final Object refreshPayload = new Object();

    private int count;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_activity_header, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(holder.textView.getResources().getString(R.string.activity_header_text_x, count));
    }

    public void setCount(int count) {
        this.count = count;
        // With a non-null payload, the default item animator can rebind the existing holder in
        // place rather than cross-fade to a new one. Range 0 to 1 covers the only row.
        notifyItemRangeChanged(0, 1, refreshPayload);//Just refresh
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    public static class ViewHolder extends DiffListAdapter.ItemViewHolder {
        @BindView(R.id.text)
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
