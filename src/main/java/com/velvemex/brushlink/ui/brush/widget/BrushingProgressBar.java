package com.velvemex.brushlink.ui.brush.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.enums.AngleQuality;

import eu.oblalix.toolkit.ui.animation.PausableValueAnimator;

/**
 * A {@link android.view.View} that indicates a progress bar animation during brushing.
 */
public class BrushingProgressBar extends FrameLayout {

    /**
     * Fraction from 0 to 1, written only through animationUpdateListener.
     */
    private float progress = 0;
    private Paint remainderPaint;
    private Paint progressPaint;
    private PausableValueAnimator fillAnimator;
    private PausableValueAnimator drainAnimator;

    private ValueAnimator.AnimatorUpdateListener animationUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            progress = (float) valueAnimator.getAnimatedValue();
            invalidate();
        }
    };

    private int greenDarkColor;
    private int greenLightColor;

    private int yellowDarkColor;
    private int yellowLightColor;

    private int redDarkColor;
    private int redLightColor;

    /**
     * Creates a {@link BrushingProgressBar} object.
     *
     * @param context The context of this running object (must not be {@code null}).
     */
    public BrushingProgressBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * Creates a {@link BrushingProgressBar} object that was inflated from the UI.
     *
     * @param context The context of this running object (must not be {@code null}).
     * @param attrs the set of attributes to use to decorate/define this object.
     */
    public BrushingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Creates a {@link BrushingProgressBar} object that was inflated from the UI.
     *
     * @param context The context of this running object (must not be {@code null}).
     * @param attrs the set of attributes to use to decorate/define this object.
     * @param defStyleAttr The style of the object.
     */
    public BrushingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Creates a {@link BrushingProgressBar} object that was inflated from the UI.
     *
     * @param context The context of this running object (must not be {@code null}).
     * @param attrs the set of attributes to use to decorate/define this object.
     * @param defStyleAttr The style of the object.
     * @param defStyleRes The resource ID of the style of the object.
     */
    @TargetApi(21)
    public BrushingProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Initializes common settings.
     *
     * @param context The context of this running object (must not be {@code null}).
     */
    private void init(Context context) {
        // FrameLayout skips onDraw by default; without this the bar is never painted.
        setWillNotDraw(false);

        greenDarkColor = context.getResources().getColor(R.color.brushingColorGreenDark);
        greenLightColor = context.getResources().getColor(R.color.brushingColorGreenLight);

        yellowDarkColor = context.getResources().getColor(R.color.brushingColorYellowDark);
        yellowLightColor = context.getResources().getColor(R.color.brushingColorYellowLight);

        redDarkColor = context.getResources().getColor(R.color.brushingColorRedDark);
        redLightColor = context.getResources().getColor(R.color.brushingColorRedLight);

        remainderPaint = new Paint();
        remainderPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);

        // Starts with the green pair so both paints have a color before the first draw.
        setAngleColor(AngleQuality.GREEN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();

        // Rounded to whole pixels: progress 0.25 on a 400 px wide bar puts the edge at 100. The
        // light color fills left of the edge, the dark color to its right.
        final float rightEdge = Math.round(progress * width);
        canvas.drawRect(0, 0, rightEdge, height, progressPaint);
        canvas.drawRect(rightEdge, 0, width, height, remainderPaint);
    }

    /**
     * Animates the progress from 0 to 1 over the given time. If progress is already shown, it is first brought back over 750
     * milliseconds to the share of those 750 milliseconds in the total time.
     *
     * @param countdownMillis The total amount of time of the animation in milliseconds.
     */
    public void animateCountdown(final int countdownMillis) {
        // Both animators are cancelled first so only one writes progress at a time.
        if (fillAnimator != null) {
            fillAnimator.cancel();
            fillAnimator = null;
        }

        if (drainAnimator != null) {
            // Cancelling also ends it, and its end listener must not start a fill
            drainAnimator.removeAllListeners();
            drainAnimator.cancel();
            drainAnimator = null;
        }

        // For 30000 ms the bar drains to 0.025 over 750 ms, then fills from 0.025 to 1 over 29250
        // ms, ending at 1 after 30000 ms in all and filling at the same rate as from 0 over the
        // full time.
        if (progress != 0) {
            // countdownMillis must be above 750 here, so the target stays below 1 and the fill
            // time left after the drain stays positive.
            drainAnimator = PausableValueAnimator.ofPausable(progress, (float) 750 / countdownMillis);
            drainAnimator.setDuration(750);
            drainAnimator.setInterpolator(new DecelerateInterpolator());
            drainAnimator.addUpdateListener(animationUpdateListener);
            drainAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animateFill(countdownMillis - 750);
                }
            });
            drainAnimator.start();

        } else {
            animateFill(countdownMillis);
        }
    }

    private void animateFill(int countdownMillis) {
        // Starts from the current progress, not 0, so after a drain it continues from the drain
        // target.
        fillAnimator = PausableValueAnimator.ofPausable(progress, 1);
        fillAnimator.setDuration(countdownMillis);
        fillAnimator.setInterpolator(new LinearInterpolator());
        fillAnimator.addUpdateListener(animationUpdateListener);
        fillAnimator.start();
    }

    /**
     * Sets the angle colors for the progress bar.
     *
     * @param quality The quality of the brushing angle: 1 for green, 2 for yellow, 3 for red.
     */
    public void setAngleColor(int quality) {
        // Any other value keeps the current colors; the redraw still happens.
        switch (quality) {
            case AngleQuality.GREEN:
                remainderPaint.setColor(greenDarkColor);
                progressPaint.setColor(greenLightColor);
                break;

            case AngleQuality.YELLOW:
                remainderPaint.setColor(yellowDarkColor);
                progressPaint.setColor(yellowLightColor);
                break;

            case AngleQuality.RED:
                remainderPaint.setColor(redDarkColor);
                progressPaint.setColor(redLightColor);
                break;
        }

        invalidate();
    }

    /**
     * Pauses the progress animation, if there is one currently running.
     */
    public void pause() {
        // Either animator may be the one running, so each is checked separately; resume does the
        // same.
        if (drainAnimator != null) {
            drainAnimator.pause();
        }

        if (fillAnimator != null) {
            fillAnimator.pause();
        }
    }

    /**
     * Resumes the progress animation, if it was paused.
     */
    public void resume() {
        if (drainAnimator != null) {
            drainAnimator.resume();
        }

        if (fillAnimator != null) {
            fillAnimator.resume();
        }
    }
}
