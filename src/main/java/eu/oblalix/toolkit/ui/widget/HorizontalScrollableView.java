package eu.oblalix.toolkit.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view without real content: it scrolls over an empty child of the width set
 * with setScrollableWidth, and subclasses draw the content themselves, shifted by getScrollX.
 */
public class HorizontalScrollableView extends HorizontalScrollView {

    private View scrollableContent;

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
        addView(scrollableContent, new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the width in pixels that can be scrolled over.
     */
    public void setScrollableWidth(int width) {
        scrollableContent.getLayoutParams().width = width;
        scrollableContent.requestLayout();
    }
}
