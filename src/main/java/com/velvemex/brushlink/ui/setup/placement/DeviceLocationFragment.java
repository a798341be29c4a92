/*
 * Shows the device-location step of placement setup: a heading plus up and down arrow views that
 * fade in and run their own 800 ms animations the first time the view is created. The
 * alreadyAnimated flag, kept across recreation by StateSaver, stops that sequence from replaying.
 * A last_page argument turns next into a done button, and a tap calls the owner's onFinalStep.
 */
package com.velvemex.brushlink.ui.setup.placement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;
import com.velvemex.brushlink.ui.setup.placement.view.DownArrowView;
import com.velvemex.brushlink.ui.setup.placement.view.UpArrowView;
import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;

public class DeviceLocationFragment extends BaseSetupFragment {

    @BindView(R.id.top_text)
    TextView topTextView;
    @BindView(R.id.up_arrow)
    UpArrowView upArrowView;
    @BindView(R.id.down_arrow)
    DownArrowView downArrowView;
    @BindView(R.id.btn_next)
    Button nextButton;

    @State
    boolean alreadyAnimated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StateSaver.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setup_placement_device_location, container, false);

        ButterKnife.bind(this, v);

        Bundle args = getArguments();

        // With no arguments, or with the key absent or false, the button keeps its layout label.
        if (args != null && args.containsKey("last_page")
                && args.getBoolean("last_page")) {
            nextButton.setText(R.string.btn_done);
        }

        if (!alreadyAnimated) {
            // Hidden only before the first run, so a recreated view shows them at their layout
            // alpha straight away.
            topTextView.setAlpha(0f);
            upArrowView.setAlpha(0f);
            downArrowView.setAlpha(0f);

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
        // Disabled at once so a repeated tap cannot call onFinalStep twice.
        nextButton.setEnabled(false);

        Object parent = findOwner();

        if (parent instanceof OrientationStepListener) {
            ((OrientationStepListener) parent).onFinalStep();
        }
    }

    private void startEntranceAnimation() {
        // Kept off until the heading's fade ends.
        nextButton.setEnabled(false);

        // Both arrows fade in from 800 to 1600 ms and start their own 800 ms animation as their
        // fade begins, so they move together.
        upArrowView.animate()
                .setDuration(800)
                .alpha(1f)
                .setStartDelay(800)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        upArrowView.startAnimation(800);
                    }
                })
                .start();

        downArrowView.animate()
                .setDuration(800)
                .alpha(1f)
                .setStartDelay(800)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        downArrowView.startAnimation(800);
                    }
                })
                .start();

        // The heading fades in from 1000 to 1400 ms, and its end enables next before the arrows
        // finish fading at 1600 ms.
        topTextView.animate()
                .setDuration(400)
                .alpha(1f)
                .setStartDelay(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        nextButton.setEnabled(true);
                    }
                })
                .start();
    }
}
