/*
 * Binds LoginActivity's container view after the superclass has bound the shared toolbar and
 * title; the view must exist in the layout.
 */
package com.velvemex.brushlink.ui.setup;

import android.view.View;

import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public final class LoginActivity_ViewBinding extends BaseSetupActivity_ViewBinding {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    super(target, source);
    this.target = target;
    target.containerView = Utils.findRequiredView(source, R.id.container, "field 'containerView'");
  }
}
