/*
 * Connects the email fragment to its inflated layout. The required email_input view is stored in
 * the fragment's emailInput field, and btn_validate gets a debouncing click listener that forwards
 * to onNextButtonClick. Unbinding only clears the fragment reference, and a second unbind throws
 * IllegalStateException.
 */
package com.velvemex.brushlink.ui.setup.registration;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

/**
 * View binding for the registration email fragment.
 */
public class RegistrationEmailFragment_ViewBinding implements Unbinder {

    private RegistrationEmailFragment target;
    private View validateButton;

    public RegistrationEmailFragment_ViewBinding(final RegistrationEmailFragment target, View source) {
        this.target = target;

        target.emailInput = Utils.findRequiredViewAsType(source, R.id.email_input, "field 'emailInput'", EditText.class);

        View button = Utils.findRequiredView(source, R.id.btn_validate, "method 'onNextButtonClick'");
        validateButton = button;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap does not
        // run the submit twice.
        validateButton.setOnClickListener(new DebouncingOnClickListener() {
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
