/*
 * Connects PendingInvitationActivity's two containers and company-name text to views in a given
 * root, and routes accept and decline taps to its handlers. The two buttons have no fields in the
 * activity, only click handlers. This binding therefore holds the only references it needs to
 * detach their listeners in unbind, which may run once.
 */
package com.velvemex.brushlink.ui.setup;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public final class PendingInvitationActivity_ViewBinding implements Unbinder {
  private PendingInvitationActivity target;

  private View acceptView;

  private View declineView;

  public PendingInvitationActivity_ViewBinding(final PendingInvitationActivity target,
      View source) {
    this.target = target;
    target.emptyContainer = Utils.findRequiredView(source, R.id.empty_container, "field 'emptyContainer'");
    target.mainContainer = Utils.findRequiredView(source, R.id.main_container, "field 'mainContainer'");
    target.companyNameView = Utils.findRequiredViewAsType(source, R.id.company_name, "field 'companyNameView'", TextView.class);
    View view;
    // Looked up only for its click; the description names just the method that depends on it.
    view = Utils.findRequiredView(source, R.id.btn_accept, "method 'onAcceptClick'");
    acceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAcceptClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_decline, "method 'onDeclineClick'");
    declineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeclineClick();
      }
    });
  }

  @Override
  public void unbind() {
    PendingInvitationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyContainer = null;
    target.mainContainer = null;
    target.companyNameView = null;

    // Listeners are removed through the held views because the activity has no button fields to
    // clear.
    acceptView.setOnClickListener(null);
    acceptView = null;
    declineView.setOnClickListener(null);
    declineView = null;
  }
}
