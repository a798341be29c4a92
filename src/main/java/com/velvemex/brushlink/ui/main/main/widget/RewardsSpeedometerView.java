/*
 * Draws a 210 degree gauge whose filled part shows a value between 0 and 100. The value on screen
 * is computed from startValue, targetValue and animationFraction, and a ValueAnimator moves the
 * fraction from 0 to 1 over 750 ms. Each attach to a window replays that sweep, and a detach
 * cancels it. updateValue first sets startValue to the value now on screen, so a change made
 * during an animation carries on from what is drawn.
 */
package com.velvemex.brushlink.ui.main.main.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.velvemex.brushlink.R;

public class RewardsSpeedometerView extends View {
    private RectF   arcBounds;
    private Paint   backgroundPaint;
    private Paint   progressPaint;

    private int     startValue           = 0;
    /**
     * With no value set, attaching sweeps the gauge from 0 to 49.
     */
    private int     targetValue          = 49;
    /**
     * At 0 the gauge shows startValue, and at 1 it shows targetValue.
     */
    private float   animationFraction    = 0.0f;

    private boolean     attached;
    private ValueAnimator animator;
    /**
     * Shared by every animator this view creates; each frame stores the fraction and asks for a
     * redraw.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = animation -> {
        animationFraction = (float) animation.getAnimatedValue();
        invalidate();
    };


    public RewardsSpeedometerView (Context context) {
        super(context);
        initPaints(context);
    }


    public RewardsSpeedometerView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }


    public RewardsSpeedometerView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }


    public RewardsSpeedometerView (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints(context);
    }


    private void initPaints (Context context) {
        setWillNotDraw(false);

        // The stroke width is 12 scaled by screen density, e.g. 24 px at density 2.0.
        final float QUARTER_INCH_PIXELS = 12.0f;
        float       scaleFactor         = context.getResources().getDisplayMetrics().density;

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(context.getResources().getColor(R.color.white_text_disabled));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(QUARTER_INCH_PIXELS * scaleFactor);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(context.getResources().getColor(R.color.white_text));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(QUARTER_INCH_PIXELS * scaleFactor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }


    @Override
    protected void onAttachedToWindow () {
        super.onAttachedToWindow();
        attached = true;

        // Restarts from fraction 0 on each attach, so the gauge sweeps from startValue to
        // targetValue every time the view is shown.
        startAnimation(0.0f, 1.0f, 750);
    }


    @Override
    protected void onDetachedFromWindow () {
        super.onDetachedFromWindow();
        attached = false;

        // The fraction stays wherever the cancelled animation left it.
        cancelAnimation();
    }


    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final float QUARTER_INCH_PIXELS = 12.0f;
        // A square taken from the width alone and inset 24 px, plus 1 px at the right and bottom:
        // w = 300 gives 24 to 275 both ways. The height is not used.
        arcBounds = new RectF (
            QUARTER_INCH_PIXELS * 2.0f,
            QUARTER_INCH_PIXELS * 2.0f,
            w - QUARTER_INCH_PIXELS * 2.0f - 1,
            w - QUARTER_INCH_PIXELS * 2.0f - 1);
    }


    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);

        float displayValue = computeDisplayValue();

        // 210 degree track starting at 165 degrees; the value is a percentage of it
        canvas.drawArc(arcBounds, 165.0f, 210.0f, false, backgroundPaint);
        // A value of 0 or below draws only the track.
        if (displayValue > 0.0f) {
            // The sweep is the value's percentage of 210 degrees, e.g. 49 gives 102.9 degrees.
            canvas.drawArc (
                arcBounds,
                165.0f,
                (210.0f * displayValue) / 100.0f,
                false,
                progressPaint);
        }
    }


    private float computeDisplayValue () {
        // Linear blend, e.g. start 20, target 60 and fraction 0.5 give 40.
        return (float) startValue + (((float) targetValue - (float) startValue) * animationFraction);
    }


    public void setCurrentValue (int value) {
        // Animates only while attached; otherwise the gauge jumps straight to the value.
        updateValue(value, attached);
    }


    public void updateValue (int value, boolean animate) {
        // Rounds what is on screen now, e.g. 33.6 partway through a sweep becomes a start of 34,
        // so the new sweep begins where the gauge is drawn.
        startValue           = Math.round(computeDisplayValue());
        targetValue          = value;
        // Reset so the first frame shows the new startValue.
        animationFraction    = 0.0f;

        if (attached && animate) {
            startAnimation(0.0f, 1.0f, 750);
        }
        else {
            // Detached or not animated, the gauge jumps straight to the target, and a running
            // animation stops. The next attach still animates from startValue.
            cancelAnimation();
            animationFraction = 1.0f;
        }
    }


    /**
     * Cancels any earlier animator first, so only one writes the fraction; every caller passes 0,
     * 1 and 750.
     */
    private void startAnimation (float start, float end, int duration) {
        cancelAnimation();

        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(updateListener);
        animator.start();
    }


    private void cancelAnimation () {
        if (animator != null) {
            animator.cancel();
            // Cleared so cancelAnimation does nothing until startAnimation creates a new one.
            animator = null;
        }
    }
}
