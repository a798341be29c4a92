/*
 * Draws a filled arrow that points down, hangs from the top edge at the horizontal center, and
 * whose tip can animate from near the top to the bottom. initPaint prepares one paint and one
 * reusable Path. onDraw rebuilds the outline from the progress field on each frame. startAnimation
 * moves progress from 0 to 1 with an easing curve and redraws on every update. Before any
 * animation, progress is 1, so the full-length arrow shows.
 */
package com.velvemex.brushlink.ui.setup.placement.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class DownArrowView extends View {

    /**
     * At 0 the tip sits 18dp below the top; at 1 it reaches the bottom edge.
     */
    private float progress = 1.0f;
    private ValueAnimator animator;
    private Paint paint;

    private Path path;

    public DownArrowView(Context context) {
        super(context);
        initPaint(context);
    }

    public DownArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public DownArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DownArrowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    private void initPaint(Context context) {
        setWillNotDraw(false);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x78000000);
        paint.setStyle(Paint.Style.FILL);

        // Reused across frames; onDraw resets it instead of allocating a new path for each draw.
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        int originX = width / 2;
        int originY = height / 2;

        float density = getContext().getResources().getDisplayMetrics().density;

        float topY = 18f * density;
        float bottomY = height;
        // Worked example: density 2, height 200 and progress 0.5 give topY 36 and arrowY 36 + 0.5
        // × 164 = 118, so the head spans y 82 to 118.
        float arrowY = topY + progress * (bottomY - topY);

        // The outline is a 9dp-wide shaft from the top down to an 18dp-wide, 18dp-tall triangular
        // head ending at arrowY. At progress 0 the head's base sits at y 0, so only the head is
        // drawn.
        path.reset();
        path.moveTo(originX, 0);
        path.lineTo(originX - 4.5f * density, 0);
        path.lineTo(originX - 4.5f * density, arrowY - 18f * density);
        path.lineTo(originX - 9f * density, arrowY - 18f * density);
        path.lineTo(originX, arrowY);
        path.lineTo(originX + 9f * density, arrowY - 18f * density);
        path.lineTo(originX + 4.5f * density, arrowY - 18f * density);
        path.lineTo(originX + 4.5f * density, 0);
        path.lineTo(originX, 0);

        canvas.drawPath(path, paint);
    }

    public void startAnimation(int durationMs) {
        animator = ValueAnimator.ofFloat(0.0f, 1f);
        animator.setDuration(durationMs);
        animator.setInterpolator(new DecelerateInterpolator());
        // Every update stores the eased value and invalidates the view, so onDraw repaints at the
        // new tip position.
        animator.addUpdateListener(animation -> DownArrowView.this.onAnimationUpdate(animation));
        animator.start();
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidate();
    }
}
