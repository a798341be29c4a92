/*
 * Shows the orientation step of placement setup, with a circle view, a rectangle view and two
 * texts played as a timed sequence on the first view creation. The rectangle appears briefly and
 * fades out, the texts follow, and the circle comes last and enables next. The saved
 * alreadyAnimated flag prevents a replay after recreation, and tapping next calls the owner's
 * onSecondStep.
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
import com.velvemex.brushlink.ui.setup.placement.view.CircleView;
import com.velvemex.brushlink.ui.setup.placement.view.RectangleView;
import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;

public class DeviceOrientationFragment extends BaseSetupFragment {

    @BindView(R.id.toothbrush_circle)
    CircleView circleView;
    @BindView(R.id.toothbrush_rectangle)
    RectangleView rectangleView;
    @BindView(R.id.top_text)
    TextView topTextView;
    @BindView(R.id.bottom_text)
    TextView bottomTextView;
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
        View v = inflater.inflate(R.layout.setup_placement_device_orientation, container, false);

        ButterKnife.bind(this, v);

        // Only the texts and the circle are hidden here, so a recreated view shows them at once.
        if (!alreadyAnimated) {
            topTextView.setAlpha(0f);
            bottomTextView.setAlpha(0f);

            circleView.setAlpha(0f);

            alreadyAnimated = true;

            startEntranceAnimation();
        }

        // Hidden on every view creation, because the rectangle only appears during the sequence
        // and ends invisible.
        rectangleView.setAlpha(0f);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    @OnClick
    public void onNextButtonClick(View btn) {
        // Disabled at once so a repeated tap cannot call onSecondStep twice.
        nextButton.setEnabled(false);

        Object parent = findOwner();

        if (parent instanceof OrientationStepListener) {
            ((OrientationStepListener) parent).onSecondStep();
        }
    }

    private void startEntranceAnimation() {
        nextButton.setEnabled(false);

        // The rectangle fades in from 1250 to 1500 ms and starts its own 1250 ms animation as the
        // fade begins.
        rectangleView.animate()
                .setDuration(250)
                .alpha(1f)
                .setStartDelay(1250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        rectangleView.startAnimation(1250);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A view's animator keeps its listener, so the listener must be cleared
                        // here. Otherwise the fade-out would call startAnimation again and then
                        // schedule yet another fade-out. The fade-out runs from 3500 to 3900 ms:
                        // the 1500 ms end, plus a 2000 ms delay, plus 400 ms.
                        rectangleView.animate()
                                .setListener(null)
                                .setDuration(400)
                                .alpha(0f)
                                .setStartDelay(2000)
                                .start();
                    }
                })
                .start();

        // The top text fades in from 2000 to 2400 ms while the rectangle is still showing.
        topTextView.animate()
                .setDuration(400)
                .alpha(1f)
                .setStartDelay(2000)
                .start();

        bottomTextView.animate()
                .setDuration(400)
                .alpha(1f)
                .setStartDelay(5000)
                .start();

        // The circle and the bottom text both start at 5000 ms. The circle's 250 ms fade ends at
        // 5250 ms and enables next, while the bottom text keeps fading until 5400 ms.
        circleView.animate()
                .setDuration(250)
                .alpha(1f)
                .setStartDelay(5000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        circleView.startAnimation(500);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        nextButton.setEnabled(true);
                    }
                })
                .start();
    }
}
