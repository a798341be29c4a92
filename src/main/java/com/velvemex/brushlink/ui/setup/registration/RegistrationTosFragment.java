/*
 * Terms of service screen with four actions: open the EULA, open the privacy policy, accept, or
 * cancel. Accept notifies the owning flow through RegistrationCallbacks.onTosAccepted. Cancel
 * finishes the hosting activity with a slide-right transition. Both document links are chosen from
 * the active region id held by App: id "us" gets its own variant, and any other id, including
 * null, gets the default.
 */
package com.velvemex.brushlink.ui.setup.registration;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;

/**
 * Fragment for the terms of service screen.
 */
public class RegistrationTosFragment extends BaseSetupFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setup_tos, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @OnClick
    public void onEulaButtonClick(View v) {
        // ACTION_VIEW hands the link to whichever installed app handles it; if none can,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, getEulaUrl());
        startActivity(intent);
    }

    @OnClick
    public void onPrivacyPolicyButtonClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, getPrivacyPolicyUrl());
        startActivity(intent);
    }

    @OnClick
    public void onAcceptButtonClick(View v) {
        Object owner = this.findOwner();
        if (owner instanceof RegistrationCallbacks) {
            ((RegistrationCallbacks) owner).onTosAccepted();
        }
    }

    @OnClick
    public void onCancelButtonClick(View v) {
        Activity activity = getActivity();
        // getActivity() is null when the fragment is not attached, and in that case cancel does
        // nothing.
        if (activity != null) {
            activity.finish();
            // overridePendingTransition is called right after finish() so that closing uses these
            // animations instead of the default ones.
            activity.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    /**
     * Returns the URL to view the end user license agreement based on the region.
     */
    private Uri getEulaUrl() {
        String region = App.getInstance().getActiveRegionId();

        // The null test comes first, so a missing region id falls through to the default link
        // instead of throwing.
        if (region != null && region.equals("us")) {
            return Uri.parse("https://www.vendor.example/tcs-us");
        } else {
            return Uri.parse("https://www.vendor.example/eula");
        }
    }

    /**
     * Returns the URL to view the privacy policy based on the region.
     */
    private Uri getPrivacyPolicyUrl() {
        String region = App.getInstance().getActiveRegionId();

        // Same region rule as getEulaUrl: only "us" selects the regional variant.
        if (region != null && region.equals("us")) {
            return Uri.parse("https://www.vendor.example/privacy-us");
        } else {
            return Uri.parse("https://www.vendor.example/privacy");
        }
    }
}
