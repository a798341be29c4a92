/*
 * Lets content draw beneath the status and navigation bars and passes window insets on to its
 * children. Every constructor asks for the stable fullscreen layout flags on API 21 and up.
 * onApplyWindowInsets sends one and the same insets object to each child in turn, then returns it
 * unchanged.
 */
package com.velvemex.brushlink.ui.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * A FrameLayout that applies insets to all of its children.
 */

public class InsetsFrameLayout extends FrameLayout {

    public InsetsFrameLayout(Context context) {
        super(context);
        setFullscreenLayout();
    }

    public InsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFullscreenLayout();
    }

    public InsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFullscreenLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InsetsFrameLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setFullscreenLayout();
    }

    /**
     * Below API 21 no flags are set.
     */
    private void setFullscreenLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets windowInsets) {
        int childCount = getChildCount();
        // Each child gets the full insets, so one child consuming them does not stop its siblings
        // from seeing them.
        for (int index = 0; index < childCount; index++) {
            getChildAt(index).dispatchApplyWindowInsets(windowInsets);
        }

        return windowInsets;
    }
}
