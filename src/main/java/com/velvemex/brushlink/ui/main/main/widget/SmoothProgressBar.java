/*
 * Draws a solid bar whose width follows a progress value within a min to max range. A progress
 * value is either applied at once or animated over 500 ms from the current value, and each
 * animation frame writes currentProgress and asks for a redraw. The range setters only store the
 * bounds and redraw, so changing the range rescales the bar.
 */
package com.velvemex.brushlink.ui.main.main.widget;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velvemex.brushlink.R;

/**
 * Bar filled from the left edge. Progress between min and max gives the filled fraction of the
 * width.
 */
public class SmoothProgressBar extends View {
    private Paint           paint;

    /**
     * With the defaults of 0 and 1, progress is simply the filled fraction.
     */
    private float           minProgress             = 0.0f;
    private float           maxProgress             = 1.0f;
    private float           currentProgress         = 0.0f;

    private ValueAnimator animator;

    /**
     * Writes each frame into currentProgress, so getCurrentProgress returns the in-between value
     * during an animation.
     */
    private AnimatorUpdateListener updateListener = new AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate (ValueAnimator animation) {
            currentProgress = (float) animation.getAnimatedValue();
            invalidate();
        }
    };


    public SmoothProgressBar (Context context) {
        super(context);
        initPaint(context);
    }


    public SmoothProgressBar (Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }


    public SmoothProgressBar (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }


    /**
     * The four-argument super constructor needs API 21, and this annotation marks that.
     */
    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public SmoothProgressBar (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }


    private void initPaint (Context context) {
        setWillNotDraw(false);

        paint = new Paint();
        paint.setAntiAlias(true);
        // The paint keeps its default fill style, so the bar is drawn as a solid rectangle.
        paint.setColor(context.getResources().getColor(R.color.white_text_secondary));
    }


    public float getMinProgress () {
        return minProgress;
    }


    /**
     * Not clamped against the max or the progress; the redraw applies the new range at once.
     */
    public void setMinProgress (float minProgress) {
        this.minProgress = minProgress;
        invalidate();
    }


    public float getMaxProgress () {
        return maxProgress;
    }


    public void setMaxProgress (float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }


    public float getCurrentProgress () {
        return currentProgress;
    }


    public void setProgress (float progress, boolean animate) {
        if (animate) {
            animateProgressTo(progress);
        }
        else {
            currentProgress = progress;
            invalidate();
        }
    }


    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Skips drawing until the view has a real size, e.g. before its first layout.
        if (width == 0 || height == 0) {
            return;
        }

        // Fill width is progress's share of the min to max range times view width, e.g. 0.25 of 0
        // to 1 on 400 px fills 100 px, and 50 of 0 to 100 fills 200 px.
        canvas.drawRect(
            0.0f,
            0.0f,
            (currentProgress - minProgress) / (maxProgress - minProgress) * width,
            height,
            paint);
    }


    /**
     * Starts from currentProgress, so calling it during an animation continues from the value on
     * screen, e.g. at 0.4 heading to 0.8, a call with 0.2 runs from 0.4 to 0.2.
     */
    public void animateProgressTo (float endProgress) {
        // Stops the earlier animator so two animators never write progress at once.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        animator = ValueAnimator.ofFloat(currentProgress, endProgress);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(updateListener);
        animator.start();
    }
}
