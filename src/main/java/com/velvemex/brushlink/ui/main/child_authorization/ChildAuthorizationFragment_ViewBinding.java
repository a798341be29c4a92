/*
 * Wires the child authorization fragment to its layout: three container views and the email input
 * are found by id and stored on the fragment, and two buttons forward clicks to its
 * request-authorization and change-email handlers. The button views are kept here so that unbind
 * can detach their listeners. Unbind clears every reference and may run only once per binding.
 */
package com.velvemex.brushlink.ui.main.child_authorization;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public final class ChildAuthorizationFragment_ViewBinding implements Unbinder {
  private ChildAuthorizationFragment target;

  /**
   * Held only so unbind can remove the click listener installed on it.
   */
  private View requestAuthorizationButton;

  private View changeEmailButton;

  public ChildAuthorizationFragment_ViewBinding(final ChildAuthorizationFragment target,
      View source) {
    this.target = target;

    target.emptyContainer = Utils.findRequiredView(source, R.id.empty_container, "field 'emptyContainer'");
    target.emailContainer = Utils.findRequiredView(source, R.id.email_container, "field 'emailContainer'");
    target.waitingContainer = Utils.findRequiredView(source, R.id.waiting_container, "field 'waitingContainer'");
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.email_input, "field 'emailInput'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_request_authorization, "method 'onRequestAuthorizationClick'");
    requestAuthorizationButton = view;
    // Debounced so rapid repeated taps do not each run the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRequestAuthorizationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_change_email, "method 'onChangeEmailClick'");
    changeEmailButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeEmailClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChildAuthorizationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyContainer = null;
    target.emailContainer = null;
    target.waitingContainer = null;
    target.emailInput = null;

    // Listeners are removed so the button views no longer call into the fragment once it is
    // unbound.
    requestAuthorizationButton.setOnClickListener(null);
    requestAuthorizationButton = null;
    changeEmailButton.setOnClickListener(null);
    changeEmailButton = null;
  }
}
