/*
 * Draws a translucent filled bar with a darker outline that rises from the bottom edge to the full
 * view height. initPaint builds a fill paint and a stroke paint. onDraw sizes the bar from the
 * progress field, and startAnimation drives progress from 0 to 1 with easing, redrawing on each
 * update. Progress starts at 1, so the full-height bar shows until an animation runs.
 */
package com.velvemex.brushlink.ui.setup.placement.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class RectangleView extends View {

    /**
     * At 0 the bar has no height; at 1 it fills the view.
     */
    private float progress = 1.0f;
    private ValueAnimator animator;
    private Paint fillPaint;
    private Paint strokePaint;

    public RectangleView(Context context) {
        super(context);
        initPaint(context);
    }

    public RectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public RectangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RectangleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    private void initPaint(Context context) {
        setWillNotDraw(false);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0x40000000);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(0x78000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3f * getContext().getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Worked example: progress 0.25 with height 200 gives top 150, a 50 px bar at the bottom.
        float top = (1f - progress) * height;
        float bottom = height;

        canvas.drawRect(0, top, width, bottom, fillPaint);
        // The outline is drawn after the fill so it sits on top of it.
        canvas.drawRect(0, top, width, bottom, strokePaint);
    }

    public void startAnimation(int durationMs) {
        animator = ValueAnimator.ofFloat(0.0f, 1f);
        animator.setDuration(durationMs);
        animator.setInterpolator(new DecelerateInterpolator());
        // Each update stores the eased value and invalidates the view, so the bar grows upward
        // frame by frame.
        animator.addUpdateListener(animation -> RectangleView.this.onAnimationUpdate(animation));
        animator.start();
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidate();
    }
}
