/*
 * Shows the band-size step of placement setup. The toothbrush image, the heading and three band
 * images are chosen by whether the current user's brush type is electric. On the first view
 * creation the bands and the bottom text fade in one after another while next stays disabled. The
 * alreadyAnimated flag, saved through StateSaver, stops a recreated view from replaying that
 * sequence, and tapping next hands control to the owner's onFirstStep.
 */
package com.velvemex.brushlink.ui.setup.placement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.entities.User;
import com.velvemex.brushlink.api.enums.BrushType;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;
import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;

public class BandSizesFragment extends BaseSetupFragment {

    @BindView(R.id.toothbrush)
    ImageView toothbrushImageView;
    @BindView(R.id.band_1)
    ImageView band1ImageView;
    @BindView(R.id.band_2)
    ImageView band2ImageView;
    @BindView(R.id.band_3)
    ImageView band3ImageView;
    @BindView(R.id.top_text)
    TextView topTextView;
    @BindView(R.id.bottom_text)
    TextView bottomTextView;
    @BindView(R.id.btn_next)
    Button nextButton;

    /**
     * Set when the animation starts, not when it ends, so state saved mid-animation restores to a
     * screen shown without any fade.
     */
    @State
    boolean alreadyAnimated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StateSaver.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setup_placement_band_sizes, container, false);

        ButterKnife.bind(this, v);

        User user = ProfileManager.INSTANCE.getCurrentUser();
        // A missing user or a missing brush type counts as manual, so each ternary below falls to
        // its manual branch.
        boolean isElectric = user != null && user.realmGet$brushType() != null && user.realmGet$brushType() == BrushType.ELECTRIC;

        toothbrushImageView.setImageResource(isElectric ?
                R.drawable.onboarding_electric_brush_angled :
                R.drawable.onboarding_manual_brush_angled);

        topTextView.setText(isElectric ?
                R.string.onboarding_bands_top_electric :
                R.string.onboarding_bands_top_manual);

        // The bands shift by one size with brush type: electric shows XL, L and M, while manual
        // shows L, M and S.
        band1ImageView.setImageResource(isElectric ?
                R.drawable.onboarding_band_xl :
                R.drawable.onboarding_band_l);

        band2ImageView.setImageResource(isElectric ?
                R.drawable.onboarding_band_l :
                R.drawable.onboarding_band_m);

        band3ImageView.setImageResource(isElectric ?
                R.drawable.onboarding_band_m :
                R.drawable.onboarding_band_s);

        if (!alreadyAnimated) {
            // Hidden only before the first run. On a recreated view they keep their layout alpha,
            // and next is not disabled.
            band1ImageView.setAlpha(0f);
            band2ImageView.setAlpha(0f);
            band3ImageView.setAlpha(0f);
            bottomTextView.setAlpha(0f);

            alreadyAnimated = true;

            startEntranceAnimation();
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    @OnClick
    public void onNextButtonClick(View btn) {
        // Disabled at once so a second tap cannot advance the owner twice; nothing after the click
        // re-enables it.
        nextButton.setEnabled(false);

        Object parent = findOwner();

        if (parent instanceof OrientationStepListener) {
            ((OrientationStepListener) parent).onFirstStep();
        }
    }

    private void startEntranceAnimation() {
        // Stays off until the bottom text finishes fading in, so the user cannot move on
        // mid-sequence.
        nextButton.setEnabled(false);

        // Each fade lasts 400 ms: band 1 runs 1000 to 1400 ms, band 2 runs 1400 to 1800, band 3
        // runs 1800 to 2200, and the bottom text runs 2600 to 3000.
        band1ImageView.animate()
                .setDuration(400)
                .alpha(1f)
                .setStartDelay(1000)
                .start();

        band2ImageView.animate()
                .setDuration(400)
                .alpha(1f)
                .setStartDelay(1400)
                .start();

        band3ImageView.animate()
                .setDuration(400)
                .alpha(1f)
                .setStartDelay(1800)
                .start();

        bottomTextView.animate()
                .setDuration(400)
                .alpha(1f)
                .setStartDelay(2600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Runs at about 3000 ms, when the last fade ends.
                        nextButton.setEnabled(true);
                    }
                })
                .start();
    }
}
