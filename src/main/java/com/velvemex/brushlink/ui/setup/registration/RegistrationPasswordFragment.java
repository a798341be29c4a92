/*
 * Shows the password and confirmation fields and validates them when the register button is
 * pressed. All three checks run on each press, so both fields can show errors at once. hasError
 * collects the result, and the owner, found through findOwner(), gets
 * RegistrationCallbacks.onPasswordSubmitted only when it stays false.
 */
package com.velvemex.brushlink.ui.setup.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.brushing.Validators;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;

/**
 * Fragment for the password portion of the registration flow.
 */
public class RegistrationPasswordFragment extends BaseSetupFragment {

    @BindView(R.id.password_input)
    EditText passwordInput;

    @BindView(R.id.password_confirmation_input)
    EditText passwordConfirmationInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setup_password, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @OnClick
    public void onNextButtonClick(View v) {
        String password = this.passwordInput.getText().toString();
        String confirmationPassword = this.passwordConfirmationInput.getText().toString();

        boolean hasError = false;
        // Both errors are cleared before checking, so a field that is now correct loses its old
        // message.
        this.passwordInput.setError(null);
        this.passwordConfirmationInput.setError(null);

        if (password.isEmpty()) {
            this.passwordInput.setError(v.getContext().getString(R.string.cannot_be_left_blank));
            hasError = true;
        }

        // This runs regardless of the other checks. For example, "abc" against "abd" flags the
        // confirmation field even when the password itself is also rejected.
        if (!password.equals(confirmationPassword)) {
            this.passwordConfirmationInput.setError(v.getContext().getString(R.string.passwords_do_not_match));
            hasError = true;
        }

        // This runs after the blank check and writes to the same field, so when both fail the
        // invalid-password message replaces the cannot-be-left-blank one.
        if (!Validators.isValidPassword(password)) {
            this.passwordInput.setError(v.getContext().getString(R.string.invalid_password));
            hasError = true;
        }

        if (hasError) {
            return;
        }

        Object owner = this.findOwner();
        if (owner instanceof RegistrationCallbacks) {
            ((RegistrationCallbacks) owner).onPasswordSubmitted(password);
        }
    }
}
