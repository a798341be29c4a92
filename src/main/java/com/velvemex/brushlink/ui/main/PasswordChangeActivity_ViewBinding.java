/*
 * Binds the password change screen. It looks up the toolbar, the title and the old, new and
 * confirmation password fields and assigns them to the activity, then wires the register button to
 * the activity's onNextButtonClick. Each lookup is required, so a missing id fails at bind time
 * with a message naming the field or method.
 */
package com.velvemex.brushlink.ui.main;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public final class PasswordChangeActivity_ViewBinding implements Unbinder {

  private PasswordChangeActivity target;

  private View registerButton;

  public PasswordChangeActivity_ViewBinding(PasswordChangeActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.oldPasswordInput = Utils.findRequiredViewAsType(source, R.id.old_password_input, "field 'oldPasswordInput'", EditText.class);
    target.newPasswordInput = Utils.findRequiredViewAsType(source, R.id.new_password_input, "field 'newPasswordInput'", EditText.class);
    target.passwordConfirmationInput = Utils.findRequiredViewAsType(source, R.id.password_confirmation_input, "field 'passwordConfirmationInput'", EditText.class);
    registerButton = Utils.findRequiredView(source, R.id.btn_register, "method 'onNextButtonClick'");
    // The debouncing listener drops further taps that arrive before it re-enables, so a quick
    // double tap calls onNextButtonClick once.
    registerButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onNextButtonClick();
      }
    });
  }

  @Override public void unbind() {
  }
}
