/*
 * Draws an anti-aliased stroked circle with a soft shadow, centered in the view, and can animate
 * its radius from zero to full size. Every constructor goes through initPaint, which builds the
 * paint once. onDraw reads the scale field, and startAnimation drives that field through a
 * ValueAnimator whose updates store the value and request a redraw. Until an animation runs, scale
 * stays at 1 and the full circle is shown.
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

public class CircleView extends View {

    /**
     * Fraction of the full radius, from 0 to 1. It starts at 1, so the circle is fully drawn
     * before any animation.
     */
    private float scale = 1.0f;
    private ValueAnimator animator;
    private Paint paint;

    public CircleView(Context context) {
        super(context);
        initPaint(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    private void initPaint(Context context) {
        // Clears the skip-drawing flag so onDraw is called for this View.
        setWillNotDraw(false);
        // Software layer so the shadow layer is drawn
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        float density = getContext().getResources().getDisplayMetrics().density;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF44D7D5);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width and shadow blur scale with density: at density 3 the stroke is 9 px and the
        // blur 12 px.
        paint.setStrokeWidth(3f * density);
        paint.setShadowLayer(4f * density, 0f, 0f, 0x58000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getContext().getResources().getDisplayMetrics().density;

        // Leaves 7dp on each side for the stroke and shadow. At density 2 and width 100, innerWidth
        // is 72, center x is 14 + 36 = 50 and the radius is 36 × scale.
        final int innerWidth = (int) Math.floor(getWidth() - (14f * density));
        final int innerHeight = (int) Math.floor(getHeight() - (14f * density));
        // The radius is taken from the width alone; the height only sets the vertical center.
        canvas.drawCircle(Math.round(7f * getContext().getResources().getDisplayMetrics().density) + innerWidth / 2,
                Math.round(7f * getContext().getResources().getDisplayMetrics().density) + innerHeight / 2,
                innerWidth / 2f * scale,
                paint);
    }

    public void startAnimation(int durationMs) {
        animator = ValueAnimator.ofFloat(0.0f, 1f);
        animator.setDuration(durationMs);
        // Decelerate easing grows the circle quickly at first and slowly toward full size. Each
        // call builds a new animator starting from 0.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> CircleView.this.onAnimationUpdate(animation));
        animator.start();
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        scale = (float) animation.getAnimatedValue();
        invalidate();
    }
}
