/*
 * A ViewPager whose window-insets listener first applies the pager's own default inset handling
 * and then, if anything is left, forwards the insets to each page. Adding or removing a page
 * requests a new insets pass on API 21 and up, so pages the pager creates or drops while scrolling
 * are laid out against the current insets.
 */
package com.velvemex.brushlink.ui.common.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

public class InsetsViewPager extends ViewPager {

    public InsetsViewPager(Context context) {
        super(context);
        initInsets();
    }

    public InsetsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInsets();
    }

    private void initInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> applyWindowInsets(v, insets));
    }

    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        // Default handling runs first; if it consumes the insets, the pages get nothing.
        WindowInsetsCompat platformInsets = ViewCompat.onApplyWindowInsets(view, insets);
        if (platformInsets.isConsumed()) {
            return platformInsets;
        } else {
            boolean consumed = false;
            int count = getChildCount();
            for (int index = 0; index < count; index++) {
                ViewCompat.dispatchApplyWindowInsets(getChildAt(index), platformInsets);
                if (platformInsets.isConsumed()) {
                    consumed = true;
                }
            }

            // If the insets read as consumed after any child, the system-window part is reported
            // as consumed to the parent; otherwise the insets go up unchanged.
            return consumed ? platformInsets.consumeSystemWindowInsets() : platformInsets;
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestApplyInsets();
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestApplyInsets();
        }
    }
}
