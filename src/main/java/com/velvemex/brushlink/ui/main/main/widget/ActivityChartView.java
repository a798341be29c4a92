/*
 * Turns a per-day series into a scrolling chart. setData stores the series and a scaled maximum,
 * and onSizeChanged derives the column width, the graph and label heights, and the gradient fill.
 * draw then stacks a cached faded grid bitmap, a shaded label strip, a smoothed curve with its
 * filled area, per-day markers and two-line date labels, limited to the columns near the scroll
 * position. A tap is resolved by pairing the ACTION_UP coordinates saved in onTouchEvent with the
 * click callback, mapping them to a day, and passing it to selectDate. selectDate highlights that
 * marker and notifies the DaySelectedListener.
 */
package com.velvemex.brushlink.ui.main.main.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvemex.brushlink.R;

import eu.oblalix.toolkit.ui.widget.HorizontalScrollableView;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * A horizontally scrolling line chart with one column per day and seven columns per view width.
 * The last element of values is endDate, and index i is endDate minus (values.length - 1 - i)
 * days, so the newest day sits at the right.
 */
public class ActivityChartView extends HorizontalScrollableView implements View.OnClickListener {
    /**
     * Called from selectDate when notify is true, which includes every tap that lands on a column
     * with data.
     */
    public interface DaySelectedListener {
        void onDaySelected(LocalDate date);
    }

    //region Day Marker Drawables
    private Drawable currentDayMarker;
    private Drawable normalDayMarker;
    //endregion

    //region Text Paints
    private TextPaint weekLabelPaint;
    private TextPaint dateLabelPaint;
    //endregion

    //region DrawUtils
    private Paint gridPaint;
    private Paint linePaint;
    private Paint fillPaint;
    /**
     * Shades the label strip below the graph area on each draw.
     */
    private Paint overlayPaint;
    private Path linePath;
    private Path fillPath;
    /**
     * Grid drawn at the current width and graph height; onSizeChanged sets it to null so the next
     * draw rebuilds it.
     */
    private Bitmap gridBitmap;

    private float density;
    //endregion

    //region Graph Data and Calculations
    private int[] values;
    /**
     * Top of the vertical scale. After setData it is at least 2, because the peak search starts at
     * 1 and ceil(1 × 1.55) is 2.
     */
    private int maxValue;
    private LocalDate endDate;
    private float columnWidth;
    /**
     * Index whose marker uses currentDayMarker; it stays 0, the oldest day, until selectDate runs.
     */
    private int selectedIndex;
    private int labelAreaHeight;
    private int graphHeight;
    /**
     * plotHeight is graphHeight minus half the line stroke, so a zero value's thick line ends
     * exactly at the graph's bottom edge instead of spilling into the label strip.
     */
    private int plotHeight;
    //endregion

    //region Listeners
    private DaySelectedListener daySelectedListener;
    //endregion

    //region Touch
    private float touchX;
    /**
     * Last ACTION_UP position, read by onClick, which receives no coordinates of its own.
     */
    private float touchY;
    //endregion

    //region Initialization
    {
        // willNotDraw is cleared so the chart's draw override runs. The view is its own click
        // listener so onClick can turn a tap into a day.
        setWillNotDraw(false);
        setClickable(true);
        setOnClickListener(this);
    }

    /**
     * Called by every constructor after super. The marker bounds set here are replaced per column
     * in drawDayMarkers.
     */
    private void initView(Context context) {
        // Load drawables
        currentDayMarker = context.getResources().getDrawable(R.drawable.current_day_marker);
        normalDayMarker = context.getResources().getDrawable(R.drawable.normal_day_marker);
        currentDayMarker.setBounds(0, 0, currentDayMarker.getIntrinsicWidth(), currentDayMarker.getIntrinsicHeight());
        normalDayMarker.setBounds(0, 0, normalDayMarker.getIntrinsicWidth(), normalDayMarker.getIntrinsicHeight());
        // Store density
        density = context.getResources().getDisplayMetrics().density;
        // Initialize paints
        weekLabelPaint = new TextPaint();
        weekLabelPaint.setAntiAlias(true);
        // Sizes are in dp scaled by density: 14 here is 28 px at density 2.
        weekLabelPaint.setTextSize(14 * density);
        weekLabelPaint.setTextAlign(Paint.Align.CENTER);
        weekLabelPaint.setColor(context.getResources().getColor(R.color.white_text));
        dateLabelPaint = new TextPaint();
        dateLabelPaint.setAntiAlias(true);
        dateLabelPaint.setTextSize(14 * density);
        dateLabelPaint.setTextAlign(Paint.Align.CENTER);
        dateLabelPaint.setColor(context.getResources().getColor(R.color.white_text_secondary));

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(0xffffffff);
        gridPaint.setStrokeWidth(1 * density);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(0xff66ff99);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6 * density);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0x4066ff99); // 25% of 0xff66ff99
        fillPaint.setStyle(Paint.Style.FILL);

        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setColor(0x20000000); // 12.5% of 0xff000000
        overlayPaint.setStyle(Paint.Style.FILL);

        // Initialize drawing paths
        linePath = new Path();
        fillPath = new Path();
    }

    /**
     * values must be non-null. The array reference is kept, so later changes to its contents show
     * on the next draw.
     */
    public void setData(LocalDate endDate, int[] values) {
        this.endDate = endDate;
        this.values = values;

        // Update max value
        maxValue = 1;
        for (int i = 0; i < values.length; i++) {
            if (values[i] > maxValue)
                maxValue = values[i];
        }
        // Adds 55% headroom so the curve and markers stay below the top. Example: a peak of 40
        // gives ceil(40 × 1.55) = 62.
        maxValue = (int) Math.ceil(maxValue * 1.55f);

        // The value count changed, so the content width is recomputed and the view jumps to the
        // right end, where the newest day is.
        updateScrollableWidth();
    }

    /**
     * Needs setData first. Example: with 30 values, endDate minus 2 days gives index 27. A date
     * after endDate yields an index past the end, so no marker is highlighted.
     */
    public void selectDate(LocalDate date, boolean notify) {
        // No bounds check. A date before the first day gives a negative index, which also matches
        // no marker.
        selectedIndex = values.length - 1 - (int) ChronoUnit.DAYS.between(date, endDate);
        invalidate();

        if (notify && daySelectedListener != null)
            daySelectedListener.onDaySelected(date);
    }

    public void setDaySelectedListener(DaySelectedListener listener) {
        this.daySelectedListener = listener;
    }
    //endregion

    //region Size Measurement
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // Update heights
        labelAreaHeight = Math.round(64 * density);
        // Example: height 300 px at density 2 gives labelAreaHeight 128 and graphHeight 172. A 12
        // px stroke then gives plotHeight 166, because the int cast applies before the division by
        // 2.
        graphHeight = height - labelAreaHeight;
        plotHeight = graphHeight - (int) linePaint.getStrokeWidth() / 2;

        // Update column width (7 days by default)
        columnWidth = width / 7.0f;

        // This replaces the flat fill from initView with a vertical gradient running from the
        // graph bottom up to a quarter of graphHeight and clamped beyond it. It has to be rebuilt
        // here because the gradient is anchored to the new graphHeight.
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setShader(
                new LinearGradient(width / 2, graphHeight, width / 2, graphHeight * 0.25f, 0x6066ff99, 0x403676b9, Shader.TileMode.CLAMP)
        ); // 37.5% and 25% alpha
        fillPaint.setStyle(Paint.Style.FILL);

        gridBitmap = null; // Discard grid bitmap cache
        // A new column width changes the scroll range and the right-end position.
        updateScrollableWidth();
    }
    //endregion

    //region Drawing
    @Override
    public void draw(Canvas canvas) {
        // Do not draw anything if no dimensions
        int width = getWidth();
        int height = getHeight();
        // Nothing depends on size until onSizeChanged has run, so an unsized view draws nothing.
        if (width == 0 || height == 0)
            return;

        if (gridBitmap == null)
            gridBitmap = createGridBitmap(width, graphHeight);
        // The grid and the shade are placed at the scroll offset, so they stay fixed on screen
        // while the data scrolls beneath them.
        canvas.drawBitmap(gridBitmap, getScrollX(), 0, null);
        canvas.drawRect(getScrollX(), graphHeight, getScrollX() + width, height, overlayPaint);

        // Rebuilt each frame because the visible window of columns depends on the current scroll.
        buildLinePath();
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(linePath, linePaint);

        drawDayMarkers(canvas);
        drawDayLabels(canvas);

        // The superclass draws last, on top of the chart.
        super.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the up position matters, since the click callback fires after it and reads these
        // fields.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        // Converts the touch into a content-space column. Example: columnWidth 100, scroll 250,
        // touchX 30 gives index 2. A tap before setData, or right of the last value, selects
        // nothing.
        int index = (int) Math.floor((touchX + getScrollX()) / columnWidth);
        if (values == null || index >= values.length)
            return;
        // Turns the index back into a date with the same offset selectDate uses, so selectDate
        // recovers this same index.
        selectDate(endDate.minusDays(values.length - 1 - index), true);
    }

    private void drawDayMarkers(Canvas canvas) {
        if (endDate == null)
            return;

        // Covers one column left of the viewport through ten columns in total, enough for seven
        // visible columns plus partial ones at both edges. Example: scroll 250 and columnWidth 100
        // give fromIndex 1 and toIndex 10, capped at the last value.
        int fromIndex = Math.max(0, (int) Math.floor(getScrollX() / columnWidth) - 1);
        int toIndex = Math.min(fromIndex + 9, values.length - 1);
        for (int i = fromIndex; i <= toIndex; i++) {
            float x = (i + 0.5f) * columnWidth;
            // Value 0 maps to y = plotHeight and maxValue would map to y = 0, so with the 55%
            // headroom the peak sits at about 35% of plotHeight from the top.
            float y = plotHeight * (1 - (float) values[i] / maxValue);
            if (i == selectedIndex) {
                // Centres the marker on the point; intrinsic sizes are halved with integer
                // division before rounding.
                currentDayMarker.setBounds(
                        Math.round(x - currentDayMarker.getIntrinsicWidth() / 2),
                        Math.round(y - currentDayMarker.getIntrinsicHeight() / 2),
                        Math.round(x + currentDayMarker.getIntrinsicWidth() / 2),
                        Math.round(y + currentDayMarker.getIntrinsicHeight() / 2)
                );
                currentDayMarker.draw(canvas);
            } else {
                normalDayMarker.setBounds(
                        Math.round(x - normalDayMarker.getIntrinsicWidth() / 2),
                        Math.round(y - normalDayMarker.getIntrinsicHeight() / 2),
                        Math.round(x + normalDayMarker.getIntrinsicWidth() / 2),
                        Math.round(y + normalDayMarker.getIntrinsicHeight() / 2)
                );
                normalDayMarker.draw(canvas);
            }
        }
    }

    private void drawDayLabels(Canvas canvas) {
        if (endDate == null)
            return;

        int fromIndex = Math.max(0, (int) Math.floor(getScrollX() / columnWidth) - 1);
        int toIndex = Math.min(fromIndex + 9, values.length - 1);
        // Patterns come from string resources and are parsed again on every draw.
        DateTimeFormatter weekFormatter = DateTimeFormatter.ofPattern(getResources().getString(R.string.dateformat_activity_chart_week));
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(getResources().getString(R.string.dateformat_activity_chart_date));
        for (int i = fromIndex; i <= toIndex; i++) {
            LocalDate date = endDate.minusDays(values.length - 1 - i);
            // Calculate center x coordinate
            float cx = (i + 0.5f) * columnWidth;
            canvas.drawText(
                    weekFormatter.format(date),
                    cx,
                    graphHeight + labelAreaHeight * 0.38f,
                    weekLabelPaint
            );
            canvas.drawText(
                    dateFormatter.format(date),
                    cx,
                    graphHeight + labelAreaHeight * 0.78f,
                    dateLabelPaint
            );
        }
    }

    /**
     * Builds the grid on a transparent bitmap of the given width and graph height.
     */
    private Bitmap createGridBitmap(int width, int height) {
        Bitmap gridBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas gridCanvas = new Canvas(gridBitmap);
        gridCanvas.drawColor(0x00000000);

        // Create grid paint
        Paint gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(0xffffffff);
        gridPaint.setStrokeWidth(0.66f * density);

        // Draw grid lines
        for (int i = 1; i <= 6; i++) {
            float x = i * columnWidth;
            gridCanvas.drawLine(x, height, x, 0, gridPaint);
        }
        // Horizontal lines are spaced columnWidth apart from the bottom up, making square cells.
        // Example: height 172 and columnWidth 100 give ceil(1.72) = 2 lines, at y 172 and 72.
        for (int i = 0; i < Math.ceil(height / columnWidth); i++) {
            float y = height - i * columnWidth;
            gridCanvas.drawLine(0, y, width, y, gridPaint);
        }

        // Fade out top portion of bitmap
        Paint clearPaint = new Paint();
        // With DST_IN, the grid keeps its pixels scaled by the gradient's alpha: fully opaque in
        // the bottom quarter and fading to nothing at the top.
        clearPaint.setShader(new LinearGradient(width / 2, height * 0.75f, width / 2, 0, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        gridCanvas.drawRect(0, 0, width, height, clearPaint);

        return gridBitmap;
    }

    /**
     * Example: 30 values at columnWidth 100 give 3000 px. columnWidth is 0 before the first size
     * change, so the width is 0 until then.
     */
    private void updateScrollableWidth() {
        if (values != null)
            setScrollableWidth((int) Math.floor(columnWidth * values.length));
        else
            setScrollableWidth(0);

        // Smooth scrolling is switched off only around fullScroll(FOCUS_RIGHT), so only this jump
        // to the right end is affected.
        setSmoothScrollingEnabled(false);
        fullScroll(View.FOCUS_RIGHT);
        setSmoothScrollingEnabled(true);

        invalidate();
    }

    //region Line Path & Values
    private void buildLinePath() {
        linePath.reset();
        fillPath.reset();

        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0)
            return;

        // Spans ten columns starting one left of the viewport, so fromIndex can be -1. Indices
        // outside values read as 0 through getValueAt, which makes the curve run to the baseline
        // past either end.
        int fromIndex = (int) Math.floor(getScrollX() / columnWidth) - 1;
        int toIndex = fromIndex + 7 + 2;
        if (values == null)
            return;

        float lastX = 0, firstX = 0;
        boolean pathMoved = false;
        float previousX, previousY, nextY, x, y;
        float cp1x = 0, cp1y = 0, cp2x = 0, cp2y = 0;
        // Tangent offsets carried over to the next segment
        float offsetX = 0, offsetY = 0;
        // Each segment from the previous column to this one is a cubic Bezier. Its first control
        // point continues the tangent from the previous iteration, and its second backs off from
        // this point along the slope between this point's neighbours.
        for (int i = fromIndex; i <= toIndex; i++) {
            x = (i + 0.5f) * columnWidth;
            if (i == fromIndex)
                firstX = x; // Record first point
            if (i == toIndex)
                lastX = x; // Record last point

            y = plotHeight * (1 - (float) getValueAt(i) / maxValue);
            if (!pathMoved) {
                linePath.moveTo(x, y);
                pathMoved = true;
            } else {
                previousX = (i - 0.5f) * columnWidth;
                previousY = plotHeight * (1 - (float) getValueAt(i - 1) / maxValue);
                nextY = plotHeight * (1 - (float) getValueAt(i + 1) / maxValue);
                // Calculate control points
                cp1x = previousX + offsetX;
                cp1y = previousY + offsetY;

                // Example: with columnWidth 100, offsetX is always 35. With previousY 100 and
                // nextY 60, offsetY is -7, so cp2 is (x - 35, y + 7).
                offsetX = ((i + 1.5f) * columnWidth - previousX) / 2f * 0.35f;
                offsetY = (nextY - previousY) / 2f * 0.35f;
                cp2x = x - offsetX;
                cp2y = y - offsetY;

                // Pulls the control points up to the zero line, which keeps the curve from bulging
                // below it between low points.
                if (cp1y > plotHeight)
                    cp1y = plotHeight;
                if (cp2y > plotHeight)
                    cp2y = plotHeight;

                // Draw the curve!
                linePath.cubicTo(
                    cp1x,
                    cp1y,
                    cp2x,
                    cp2y,
                    x,
                    y
                );
            }
        }

        // The fill follows the curve, then drops to graphHeight at the last and first x and
        // closes, so it reaches the graph's bottom edge.
        fillPath.addPath(linePath);
        fillPath.lineTo(lastX, graphHeight);
        fillPath.lineTo(firstX, graphHeight);
        fillPath.close();
    }

    /**
     * Returns 0 when there is no data or the index is out of range, which lets the path window
     * extend past the array ends.
     */
    private int getValueAt(int i) {
        if (values != null && i >= 0 && i < values.length)
            return values[i];
        else
            return 0;
    }
    //endregion

    //region Constructors
    public ActivityChartView(Context context) {
        // Each constructor calls initView after super, so paints and markers exist before any size
        // change or draw.
        super(context);
        initView(context);
    }

    public ActivityChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ActivityChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActivityChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
    //endregion
}
