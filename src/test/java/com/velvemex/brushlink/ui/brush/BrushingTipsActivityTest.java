/*
 * Pages through BrushingTipsActivity twice: without extras it has six pages and finishes on
 * reaching the last one, while with show_placement it has seven, stays open on the last page and
 * closes only through btn_close.
 */
package com.velvemex.brushlink.ui.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.velvemex.brushlink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J26 Tips walkthrough: the brushing tips close themselves on the trailing empty page; with placement they stay. */
@RunWith(RobolectricTestRunner.class)
public class BrushingTipsActivityTest {

    @Test
    public void tipsCloseOnTheEmptyPageUnlessPlacementIsShown() {
        BrushingTipsActivity tips = Robolectric.buildActivity(BrushingTipsActivity.class).setup().get();
        ViewPager pager = tips.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        // Index 4 is the last page with content, so landing there must not finish the activity.
        pager.setCurrentItem(4);
        assertFalse(tips.isFinishing());
        // Index 5 is the trailing empty page (count − 1), and reaching it finishes the activity.
        pager.setCurrentItem(5);
        assertTrue(tips.isFinishing());

        // show_placement adds one page, so the count goes from 6 to 7.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrushingTipsActivity.class).putExtra("show_placement", true);
        BrushingTipsActivity placement = Robolectric.buildActivity(BrushingTipsActivity.class, intent).setup().get();
        ViewPager placementPager = placement.findViewById(R.id.pager);
        assertEquals(7, placementPager.getAdapter().getCount());
        // Here the last page, index 6, does not close the screen, so only btn_close is left to do
        // it.
        placementPager.setCurrentItem(6);
        assertFalse(placement.isFinishing());
        placement.findViewById(R.id.btn_close).performClick();
        assertTrue(placement.isFinishing());
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes the next click once the frame is over
    }
}
