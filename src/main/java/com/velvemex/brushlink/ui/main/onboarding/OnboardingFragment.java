/*
 * Shows the first screen with a logo and two buttons. Each time its view is created, the logo and
 * buttons start off-screen and slide into place over 750 ms. The login and register buttons open
 * their activities with a slide transition, doing nothing if the fragment has no activity.
 */
package com.velvemex.brushlink.ui.main.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.setup.LoginActivity;
import com.velvemex.brushlink.ui.setup.RegistrationActivity;

public class OnboardingFragment extends Fragment {
    /**
     * Filled by ButterKnife.bind in onCreateView, so these fields are null until then.
     */
    @BindView(R.id.brushlink_logo_container)
    View brushlinkLogoContainer;

    @BindView(R.id.btn_login)
    View loginButton;

    @BindView(R.id.btn_register)
    View registerButton;


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_onboarding, container, false);
        // Must come before the translations below, which use the bound fields.
        ButterKnife.bind(this, view);

        // Offsets scale with screen height in pixels, e.g. 2000 puts the buttons 500 px below and
        // the logo 666 px above their final spots.
        int pixelHeight = view.getResources().getDisplayMetrics().heightPixels;

        // Buttons slide up from below and the logo slides down from above
        loginButton.setTranslationY(pixelHeight / 4);
        registerButton.setTranslationY(pixelHeight / 4);
        brushlinkLogoContainer.setTranslationY(-pixelHeight / 3);

        // All three animations start together with the same length and easing, so they finish at
        // the same time.
        loginButton.animate()
            .setDuration(750)
            .setInterpolator(new DecelerateInterpolator())
            .translationY(0.0f)
            .start();

        registerButton.animate()
            .setDuration(750)
            .setInterpolator(new DecelerateInterpolator())
            .translationY(0.0f)
            .start();

        brushlinkLogoContainer.animate()
            .setDuration(750)
            .setInterpolator(new DecelerateInterpolator())
            .translationY(0.0f)
            .start();

        return view;
    }


    @OnClick(R.id.btn_login)
    public void onLoginButtonClick (View view) {
        Activity activity = getActivity();

        // getActivity is null when the fragment is not attached, and then the tap is ignored.
        if (activity == null) {
            return;
        }

        activity.startActivity(new Intent(activity, LoginActivity.class));
        // Called right after startActivity so the slide animations replace the default transition
        // for this launch.
        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }


    @OnClick(R.id.btn_register)
    public void onRegisterButtonClick (View view) {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        activity.startActivity(new Intent(activity, RegistrationActivity.class));
        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }
}
