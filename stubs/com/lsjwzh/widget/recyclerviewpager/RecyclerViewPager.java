// Stand-in for RecyclerViewPager: the only served build (1.0.8) extends the support library's
// RecyclerView, and the app uses it as an androidx RecyclerView. A plain androidx RecyclerView
// with the two constructors.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * No page snapping here: unlike the library's pager, a fling scrolls freely instead of settling on
 * one item.
 */
public class RecyclerViewPager extends RecyclerView {

    public RecyclerViewPager(Context context) {
        super(context);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
