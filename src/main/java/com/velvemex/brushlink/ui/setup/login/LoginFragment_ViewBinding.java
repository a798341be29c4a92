/*
 * Finds LoginFragment's two inputs and two buttons in the inflated view, assigns the inputs to the
 * fragment's fields, and sends button clicks to the fragment's handlers through debouncing
 * listeners. unbind undoes all of it once; a second call throws IllegalStateException.
 */
package com.velvemex.brushlink.ui.setup.login;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class LoginFragment_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind, and that null is how a repeated unbind is detected.
	 */
	private LoginFragment target;

	/**
	 * Kept so that unbind can detach this button's listener.
	 */
	private View forgotPasswordButton;

	private View loginButton;

	public LoginFragment_ViewBinding(final LoginFragment target, View source) {
		this.target = target;

		View view;
		// A required lookup fails with a message naming the field when the id is missing from the
		// layout.
		target.emailInput = Utils.findRequiredViewAsType(source, R.id.email_input, "field 'emailInput'", EditText.class);
		target.passwordInput = Utils.findRequiredViewAsType(source, R.id.password_input, "field 'passwordInput'", EditText.class);
		view = Utils.findRequiredView(source, R.id.btn_forgot_password, "method 'onForgottenPasswordButtonClick'");
		forgotPasswordButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onForgottenPasswordButtonClick(view);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_login, "method 'onNextButtonClick'");
		loginButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onNextButtonClick(view);
			}
		});
	}

	@Override
	public void unbind() {
		LoginFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.emailInput = null;
		target.passwordInput = null;

		// Removing each listener drops the anonymous listener, which holds a reference back to the
		// fragment.
		forgotPasswordButton.setOnClickListener(null);
		forgotPasswordButton = null;
		loginButton.setOnClickListener(null);
		loginButton = null;
	}
}
