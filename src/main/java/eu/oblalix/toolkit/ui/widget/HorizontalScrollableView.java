/*
 * Gives a custom-drawn view native horizontal scrolling and flinging. initView adds one blank
 * child, and setScrollableWidth sizes that child to set the scroll range. onTouchEvent turns taps
 * into clicks while HorizontalScrollView still handles drags. Every constructor runs initView, so
 * the child exists before any call to setScrollableWidth.
 */
package eu.oblalix.toolkit.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view without real content: it scrolls over an empty child of the width set
 * with setScrollableWidth, and subclasses draw the content themselves, shifted by getScrollX.
 */
public class HorizontalScrollableView extends HorizontalScrollView {

    private View scrollableContent;
    /**
     * X of the last ACTION_DOWN, kept so the following ACTION_UP can be compared with it.
     */
    private float downX;

    public HorizontalScrollableView(Context context) {
        super(context);
        initView(context);
    }

    public HorizontalScrollableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HorizontalScrollableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalScrollableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        scrollableContent = new View(context);
        // The child starts 0 pixels wide, so nothing scrolls until setScrollableWidth is called.
        addView(scrollableContent, new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A tap (down and up without a drag beyond the touch slop) performs the view's click; drags
     * still scroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only horizontal movement counts. With a slop of 8 px, a press down at x 100 and up at
        // 105 clicks, but up at 120 does not.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            downX = event.getX();
        else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
            performClick();
        // The event is always passed on, so scrolling and flings work whether or not a click
        // fired.
        return super.onTouchEvent(event);
    }

    /**
     * Sets the width in pixels that can be scrolled over. The scroll view measures its child's
     * width unbounded, so the width is the child's minimum; the child is measured and laid out at
     * once too, so a scroll that follows (fullScroll) sees it, even from within a layout pass.
     */
    public void setScrollableWidth(int width) {
        // With a view 400 px wide and no padding, a width of 1000 lets getScrollX run from 0 to
        // 600.
        scrollableContent.setMinimumWidth(width);
        scrollableContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        scrollableContent.layout(0, 0, width, getHeight());
    }
}
