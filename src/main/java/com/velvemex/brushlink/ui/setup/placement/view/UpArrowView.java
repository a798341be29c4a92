/*
 * Draws a filled arrow that points up, rises from the bottom edge at the horizontal center, and
 * whose tip can animate from near the bottom to the top. initPaint prepares one paint and one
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

public class UpArrowView extends View {

    /**
     * At 1 the tip reaches the top edge; at 0 it sits 18dp above the bottom, so only the head
     * shows.
     */
    private float progress = 1.0f;
    private ValueAnimator animator;
    private Paint paint;

    private Path path;

    public UpArrowView(Context context) {
        super(context);
        initPaint(context);
    }

    public UpArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public UpArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UpArrowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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

        float bottomY = height;
        float topY = 18f * density;
        // Worked example: density 2, height 200 and progress 0.5 give arrowY 0.5 × 164 = 82. The
        // head's base is then at 82 + 36 = 118, and the shaft runs from 118 to 200.
        float arrowY = (1 - progress) * (bottomY - topY);

        // The outline is a 9dp-wide shaft from the bottom up to an 18dp-wide, 18dp-tall triangular
        // head whose tip is at arrowY.
        path.reset();
        path.moveTo(originX, bottomY);
        path.lineTo(originX - 4.5f * density, bottomY);
        path.lineTo(originX - 4.5f * density, arrowY + 18f * density);
        path.lineTo(originX - 9f * density, arrowY + 18f * density);
        path.lineTo(originX, arrowY);
        path.lineTo(originX + 9f * density, arrowY + 18f * density);
        path.lineTo(originX + 4.5f * density, arrowY + 18f * density);
        path.lineTo(originX + 4.5f * density, bottomY);
        path.lineTo(originX, bottomY);

        canvas.drawPath(path, paint);
    }

    public void startAnimation(int durationMs) {
        animator = ValueAnimator.ofFloat(0.0f, 1f);
        animator.setDuration(durationMs);
        animator.setInterpolator(new DecelerateInterpolator());
        // Each update stores the eased value and invalidates the view, so onDraw repaints the
        // arrow at the new height.
        animator.addUpdateListener(animation -> UpArrowView.this.onAnimationUpdate(animation));
        animator.start();
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidate();
    }
}
