/*
 * Binds OnboardingFragment's logo and button views into its fields and routes the two buttons'
 * clicks to its handlers through ButterKnife's debouncing listeners. It keeps its own references
 * to the buttons so unbind can remove their listeners after clearing the fragment's fields. unbind
 * may run only once per binding.
 */
package com.velvemex.brushlink.ui.main.onboarding;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class OnboardingFragment_ViewBinding implements Unbinder {
  private OnboardingFragment target;

  private View loginButtonView;

  private View registerButtonView;

  public OnboardingFragment_ViewBinding(final OnboardingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing from the layout, and the text names the field
    // in that error.
    target.brushlinkLogoContainer = Utils.findRequiredView(source, R.id.brushlink_logo_container, "field 'brushlinkLogoContainer'");
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'loginButton' and method 'onLoginButtonClick'");
    target.loginButton = view;
    // Kept apart from the fragment's field so unbind can still reach the view after that field is
    // nulled.
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'registerButton' and method 'onRegisterButtonClick'");
    target.registerButton = view;
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRegisterButtonClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    OnboardingFragment target = this.target;
    // A second unbind throws instead of acting on cleared references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.brushlinkLogoContainer = null;
    target.loginButton = null;
    target.registerButton = null;

    // Removing the listeners drops the views' hold on anonymous classes that reference the
    // fragment.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
  }
}
