/*
 * Draws a 285-degree gauge arc for a value from 0 to 100, with a label and a value string inside
 * it. setCurrentValue clamps the value and animates from the value currently shown to the new one.
 * A ValueAnimator's 0-to-1 fraction drives getCurrentValue and each redraw, and the arc colour
 * steps from red to yellow to green by thirds. The attach state decides whether a change animates
 * or jumps: attaching replays the sweep and detaching cancels it. In the layout editor, fixed
 * sample values are shown without animation.
 */
package com.velvemex.brushlink.ui.main.main.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.velvemex.brushlink.R;

import eu.oblalix.toolkit.util.MathUtils;

public class BrushingSpeedometerView extends View {

    /**
     * A single listener instance is reused by every animator that startAnimation creates.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = this::onAnimationUpdate;
    private String label, valueText;

    //region Drawing
    private Paint backgroundArcPaint, progressArcPaint;
    private TextPaint labelPaint, valuePaint;
    /**
     * Shared by both arcs and used to inset the arc bounds so the stroke isn't clipped.
     */
    private int strokeWidth;
    private int greenColor, yellowColor, redColor;
    private RectF arcBounds;
    //endregion

    //region Animation
    private boolean attached;
    /**
     * The shown value is startValue + (targetValue - startValue) × animationFraction, in units of
     * 0 to 100.
     */
    private int startValue = 0, targetValue = 0;
    private float animationFraction = 0f;
    /**
     * 750 ms until setCurrentValue replaces it with 15 ms per unit of change. Example: 20 to 60
     * gives 600 ms.
     */
    private int animationDuration = 750;
    private ValueAnimator animator;
    //endregion

    public BrushingSpeedometerView(Context context) {
        super(context);
        initPaints(context);
    }

    public BrushingSpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public BrushingSpeedometerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public BrushingSpeedometerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints(context);
    }

    private void onAnimationUpdate(ValueAnimator animator) {
        // The animated value is a Float because the animator is built with ofFloat.
        this.animationFraction = (Float) animator.getAnimatedValue();
        invalidate();
    }

    private void initPaints(Context context) {
        setWillNotDraw(false);
        greenColor = ContextCompat.getColor(context, R.color.brushingColorGreenLight);
        yellowColor = ContextCompat.getColor(context, R.color.brushingColorYellowLight);
        redColor = ContextCompat.getColor(context, R.color.brushingColorRedLight);

        float density = context.getResources().getDisplayMetrics().density;
        // Grows text slightly with density: ln(density) / 5 + 0.75 gives 0.75 at density 1 and
        // about 0.89 at density 2.
        float textScale = (float) Math.log(density) / 5 + 0.75f;
        strokeWidth = Math.round(10 * density);

        backgroundArcPaint = new Paint();
        backgroundArcPaint.setAntiAlias(true);
        backgroundArcPaint.setColor(context.getResources().getColor(R.color.white_text_disabled));
        backgroundArcPaint.setStyle(Paint.Style.STROKE);
        backgroundArcPaint.setStrokeWidth(strokeWidth);
        backgroundArcPaint.setStrokeCap(Paint.Cap.ROUND);

        progressArcPaint = new Paint();
        progressArcPaint.setAntiAlias(true);
        progressArcPaint.setColor(context.getResources().getColor(R.color.white_text));
        progressArcPaint.setStyle(Paint.Style.STROKE);
        progressArcPaint.setStrokeWidth(strokeWidth);
        progressArcPaint.setStrokeCap(Paint.Cap.ROUND);

        labelPaint = new TextPaint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(context.getResources().getColor(R.color.white_text));
        labelPaint.setTextSize(12 * density * textScale);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        valuePaint = new TextPaint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(context.getResources().getColor(R.color.white_text));
        valuePaint.setTextSize(28 * density * textScale);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        // A fraction of 1 makes getCurrentValue return the sample value at once in the preview.
        if (isInEditMode()) {
            this.targetValue = 41;
            this.animationFraction = 1f;
            this.label = "Sessions";
            this.valueText = "2:08";
        }
    }

    //region Overrides

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode())
            return;

        this.attached = true;
        // Restarting the fraction at 0 replays the sweep from startValue to targetValue each time
        // the view is attached.
        startAnimation(0, 1, animationDuration);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode())
            return;

        this.attached = false;
        // The fraction is left where it stopped; the next attach restarts it from 0 anyway.
        cancelAnimation();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers a square: the smaller spec size, or 100 dp when neither dimension is bounded. An
        // EXACTLY dimension keeps its spec size. Example: AT_MOST 300 wide and UNSPECIFIED 0 high
        // give 300 × 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // A zero UNSPECIFIED size means no limit, so it becomes MAX_VALUE and drops out of the min
        // below.
        if (widthSpecSize == 0 && widthMode == MeasureSpec.UNSPECIFIED)
            widthSpecSize = Integer.MAX_VALUE;
        if (heightSpecSize == 0 && heightMode == MeasureSpec.UNSPECIFIED)
            heightSpecSize = Integer.MAX_VALUE;

        // Default calculation
        int preferredSize = Math.min(widthSpecSize, heightSpecSize);
        if (preferredSize == Integer.MAX_VALUE)
            preferredSize = Math.round(100 * getResources().getDisplayMetrics().density);

        int width = widthMode != MeasureSpec.EXACTLY ? preferredSize : widthSpecSize;
        int height = heightMode != MeasureSpec.EXACTLY ? preferredSize : heightSpecSize;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits the largest centred square, inset by half the stroke. Example: 300 × 200 with a 20
        // px stroke gives bounds (60, 10, 240, 190).
        int size = Math.min(w, h);
        int leftOffset = (w - size) / 2;
        int topOffset = (h - size) / 2;
        // The division is integer, so an odd stroke of 21 gives 10.
        int halfStroke = (int) Math.ceil(strokeWidth / 2);
        arcBounds = new RectF(
                leftOffset + halfStroke,
                topOffset + halfStroke,
                w - leftOffset - halfStroke,
                h - topOffset - halfStroke
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float value = getCurrentValue();
        int width = getWidth();
        int height = getHeight();
        // Starts at 165° clockwise from 3 o'clock and sweeps 285°, leaving a 75° gap between 90°
        // and 165°.
        canvas.drawArc(arcBounds, 165, 285, false, backgroundArcPaint);

        if (value > 0) {
            progressArcPaint.setColor(colorForFraction(value / 100));
            // Example: value 41 sweeps about 117°, and the fraction 0.41 picks yellow.
            canvas.drawArc(arcBounds, 165, 285 * value / 100, false, progressArcPaint);
        }

        // drawText takes a baseline, so subtracting half of descent + ascent centres the label on
        // 70% of the height and the value on 45%.
        if (label != null)
            canvas.drawText(
                    label,
                    width / 2,
                    Math.round(height * 0.70d) - (labelPaint.descent() + labelPaint.ascent()) / 2,
                    labelPaint
            );
        if (valueText != null)
            canvas.drawText(
                    valueText,
                    width / 2,
                    Math.round(height * 0.45d) - (valuePaint.descent() + valuePaint.ascent()) / 2,
                    valuePaint
            );
    }
    //endregion

    //region Logic
    private float getCurrentValue() {
        // Example: start 20, target 60 and fraction 0.5 give 40.
        return startValue + (targetValue - startValue) * animationFraction;
    }

    private int colorForFraction(float x) {
        // Thresholds are strict, so exactly 0.66 is yellow and exactly 0.33 is red.
        if (x > 0.66f)
            return greenColor;
        else if (x > 0.33f)
            return yellowColor;
        else
            return redColor;
    }

    public void setCurrentValue(int currentValue) {
        currentValue = MathUtils.clamp(currentValue, 0, 100);
        // Starts from the rounded value on screen, so a change made mid-animation continues from
        // where the arc is instead of jumping.
        startValue = Math.round(getCurrentValue());
        targetValue = currentValue;
        animationFraction = 0f;
        // An unchanged value gives a duration of 0.
        animationDuration = Math.round((Math.abs(currentValue - startValue) * 1500) / 100);
        if (this.attached)
            startAnimation(0, 1, animationDuration);
        else
            this.animationFraction = 1f;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public String getValueAsText() {
        return valueText;
    }

    public void setValueAsText(String valueAsText) {
        this.valueText = valueAsText;
        invalidate();
    }
    //endregion

    //region Animations
    private void startAnimation(float from, float to, int duration) {
        // Cancels any running animator first, so only one animator updates the fraction at a time.
        cancelAnimation();
        this.animator = ValueAnimator.ofFloat(from, to);
        this.animator.setDuration(duration).setInterpolator(new AccelerateDecelerateInterpolator());
        this.animator.addUpdateListener(updateListener);
        this.animator.start();
    }

    private void cancelAnimation() {
        if (this.animator != null) {
            this.animator.cancel();
            // Clearing the reference makes a second cancel a no-op.
            this.animator = null;
        }
    }
    //endregion
}
