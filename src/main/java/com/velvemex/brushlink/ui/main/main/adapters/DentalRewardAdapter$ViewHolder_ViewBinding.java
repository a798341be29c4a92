/*
 * Fills the name, points, date and claim-button fields of DentalRewardAdapter.ViewHolder from a
 * reward row. Debounced taps on the button go to onClaimButtonClick along with the tapped view.
 * unbind nulls those fields and removes the click listener, and throws if called after the first
 * time.
 */
package com.velvemex.brushlink.ui.main.main.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class DentalRewardAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DentalRewardAdapter.ViewHolder target;

  /**
   * Held separately so unbind can still remove the listener after claimButton has been nulled.
   */
  private View claimButtonView;

  public DentalRewardAdapter$ViewHolder_ViewBinding(final DentalRewardAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.nameView = Utils.findRequiredViewAsType(source, R.id.reward_name, "field 'nameView'", TextView.class);
    target.pointsView = Utils.findRequiredViewAsType(source, R.id.reward_points, "field 'pointsView'", TextView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.reward_date, "field 'dateView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_claim, "field 'claimButton' and method 'onClaimButtonClick'");
    target.claimButton = Utils.castView(view, R.id.btn_claim, "field 'claimButton'", Button.class);
    claimButtonView = view;
    // The debouncing listener ignores further taps until a re-enable posted to the main thread
    // runs, so a quick double tap is reported once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClaimButtonClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    DentalRewardAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.pointsView = null;
    target.dateView = null;
    target.claimButton = null;

    claimButtonView.setOnClickListener(null);
    claimButtonView = null;
  }
}
