/*
 * Shows the email entry screen and checks the typed address when the next button is pressed.
 * Errors are reported on the input field itself. Only when both the blank check and the format
 * check pass is the owner, found through findOwner(), told of the address via
 * RegistrationCallbacks.onEmailSubmitted.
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
 * Fragment for the email portion of the registration flow.
 */
public class RegistrationEmailFragment extends BaseSetupFragment {

    @BindView(R.id.email_input)
    EditText emailInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setup_email, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @OnClick
    public void onNextButtonClick(View v) {
        String email = this.emailInput.getText().toString();
        // Clearing the previous error first means a message from an earlier attempt disappears
        // once the input passes.
        this.emailInput.setError(null);

        boolean hasError = false;
        // Blank is tested on the trimmed text, so "   " gets the enter-your-email message rather
        // than the invalid-address one. The untrimmed text is what gets submitted.
        if (email.trim().isEmpty()) {
            this.emailInput.setError(v.getContext().getString(R.string.please_enter_your_email));
            hasError = true;
        } else if (!Validators.isValidEmail(email)) {
            this.emailInput.setError(v.getContext().getString(R.string.invalid_email_address));
            hasError = true;
        }

        if (hasError) {
            return;
        }

        Object owner = this.findOwner();
        // If the owner does not implement RegistrationCallbacks, a valid submit does nothing.
        if (owner instanceof RegistrationCallbacks) {
            ((RegistrationCallbacks) owner).onEmailSubmitted(email);
        }
    }
}
