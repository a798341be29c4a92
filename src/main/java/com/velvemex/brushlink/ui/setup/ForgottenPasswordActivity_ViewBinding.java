/*
 * Connects ForgottenPasswordActivity's toolbar, empty and main containers, email input and reset
 * button to views in a given root, and sends reset-button clicks to onSendPasswordResetClick. It
 * binds its own toolbar rather than extending the shared setup binding, and binds no title view.
 * unbind nulls every field, detaches the listener and fails if called twice.
 */
package com.velvemex.brushlink.ui.setup;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public final class ForgottenPasswordActivity_ViewBinding implements Unbinder {
  private ForgottenPasswordActivity target;

  /**
   * Kept so unbind can detach the click listener after the activity's button field is nulled.
   */
  private View sendPasswordResetView;

  public ForgottenPasswordActivity_ViewBinding(final ForgottenPasswordActivity target, View source) {
    this.target = target;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.emptyContainer = Utils.findRequiredView(source, R.id.empty_container, "field 'emptyContainer'");
    target.mainContainer = Utils.findRequiredView(source, R.id.main_container, "field 'mainContainer'");
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.email_input, "field 'emailInput'", EditText.class);
    View view;
    // Every lookup throws IllegalStateException if its view is missing. Here the description names
    // both the field and the handler that depend on it.
    target.sendPasswordResetButton = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_send_password_reset, "field 'sendPasswordResetButton' and method 'onSendPasswordResetClick'"), R.id.btn_send_password_reset, "field 'sendPasswordResetButton'", Button.class);
    sendPasswordResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSendPasswordResetClick();
      }
    });
  }

  @Override
  public void unbind() {
    ForgottenPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.emptyContainer = null;
    target.mainContainer = null;
    target.emailInput = null;
    target.sendPasswordResetButton = null;

    sendPasswordResetView.setOnClickListener(null);
    sendPasswordResetView = null;
  }
}
