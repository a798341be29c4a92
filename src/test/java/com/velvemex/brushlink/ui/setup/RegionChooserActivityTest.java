/*
 * Robolectric test that the region chooser stores the tapped row as the App's forced region and
 * that choosing the first row again clears it. Rows are picked by their position in the
 * RecyclerView. Row 0 is automatic detection and row 2 maps to "us". A second launch of the screen
 * must show the saved choice already checked.
 */
package com.velvemex.brushlink.ui.setup;

import static com.velvemex.brushlink.ui.main.MainScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J2 Region: the forced-region screen. */
@RunWith(RobolectricTestRunner.class)
public class RegionChooserActivityTest {

    @Test
    public void savesTheChosenRegionAsTheForcedOne() {
        RegionChooserActivity activity = Robolectric.buildActivity(RegionChooserActivity.class).setup().get();
        assertEquals(activity.getString(R.string.change_region_title), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // nothing forced yet: automatic detection is checked
        assertTrue(((CheckedTextView) list.getChildAt(0)).isChecked());

        list.getChildAt(2).performClick();
        // Lets the list rebind after the click, so the checked states are current before they are
        // read.
        idle();
        assertTrue(((CheckedTextView) list.getChildAt(2)).isChecked());
        activity.findViewById(R.id.btn_save).performClick();

        // Save stores the id of the checked row ("us" for row 2), shows a toast and finishes the
        // screen.
        assertEquals("us", App.getInstance().getForcedRegionId());
        assertEquals(activity.getString(R.string.forced_region_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // back to automatic detection clears it
        RegionChooserActivity again = Robolectric.buildActivity(RegionChooserActivity.class).setup().get();
        RecyclerView rows = again.findViewById(R.id.recycler_view);
        assertTrue(((CheckedTextView) rows.getChildAt(2)).isChecked());
        rows.getChildAt(0).performClick();
        idle();
        again.findViewById(R.id.btn_save).performClick();
        // Saving with the automatic row checked leaves no forced region, which reads as null.
        assertNull(App.getInstance().getForcedRegionId());
    }
}
