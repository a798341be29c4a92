/*
 * Connects the password fragment to its layout. Both required EditText views are stored into the
 * fragment's passwordInput and passwordConfirmationInput fields, and btn_register gets a
 * debouncing listener that calls onNextButtonClick. The required-view helpers throw if a view is
 * absent from the layout. unbind clears only the fragment reference and throws
 * IllegalStateException when called again.
 */
package com.velvemex.brushlink.ui.setup.registration;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

/**
 * View binding for the registration password fragment.
 */
public class RegistrationPasswordFragment_ViewBinding implements Unbinder {

    private RegistrationPasswordFragment target;
    private View registerButton;

    public RegistrationPasswordFragment_ViewBinding(final RegistrationPasswordFragment target, View source) {
        this.target = target;

        target.passwordInput = Utils.findRequiredViewAsType(source, R.id.password_input, "field 'passwordInput'", EditText.class);
        target.passwordConfirmationInput = Utils.findRequiredViewAsType(source, R.id.password_confirmation_input, "field 'passwordConfirmationInput'", EditText.class);

        View button = Utils.findRequiredView(source, R.id.btn_register, "method 'onNextButtonClick'");
        registerButton = button;
        // The debouncing listener keeps rapid repeat taps from submitting the password more than
        // once.
        registerButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextButtonClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
