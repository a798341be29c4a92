/*
 * Connects the terms screen's four required buttons (btn_eula, btn_privacy_policy, btn_accept,
 * btn_cancel) to the matching click methods on the fragment, each through its own debouncing
 * listener. The button views are kept in fields so unbind can reach them later. unbind first
 * clears the fragment reference, then removes every listener and drops each view reference.
 * Calling it twice throws IllegalStateException.
 */
package com.velvemex.brushlink.ui.setup.registration;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

/**
 * View binding for the registration terms of service fragment.
 */
public class RegistrationTosFragment_ViewBinding implements Unbinder {

    private RegistrationTosFragment target;
    private View eulaButton;
    private View privacyPolicyButton;
    private View acceptButton;
    private View cancelButton;

    public RegistrationTosFragment_ViewBinding(final RegistrationTosFragment target, View source) {
        this.target = target;

        // childView is reused for each lookup, and each result is copied into its own field before
        // the next lookup overwrites it.
        View childView = Utils.findRequiredView(source, R.id.btn_eula, "method 'onEulaButtonClick'");
        eulaButton = childView;
        eulaButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEulaButtonClick(p0);
            }
        });

        childView = Utils.findRequiredView(source, R.id.btn_privacy_policy, "method 'onPrivacyPolicyButtonClick'");
        privacyPolicyButton = childView;
        privacyPolicyButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPrivacyPolicyButtonClick(p0);
            }
        });

        childView = Utils.findRequiredView(source, R.id.btn_accept, "method 'onAcceptButtonClick'");
        acceptButton = childView;
        acceptButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAcceptButtonClick(p0);
            }
        });

        childView = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelButtonClick'");
        cancelButton = childView;
        cancelButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelButtonClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read and checked before anything is cleared, so a repeated unbind fails
        // with a clear message before touching the already-null button fields.
        RegistrationTosFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Removing the listeners stops a click that arrives after unbind from calling into the
        // fragment.
        eulaButton.setOnClickListener(null);
        eulaButton = null;
        privacyPolicyButton.setOnClickListener(null);
        privacyPolicyButton = null;
        acceptButton.setOnClickListener(null);
        acceptButton = null;
        cancelButton.setOnClickListener(null);
        cancelButton = null;
    }
}
