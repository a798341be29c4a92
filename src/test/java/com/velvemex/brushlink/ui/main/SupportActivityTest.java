/*
 * Tests the support screen's diagnostics and links. The screen is launched after login and its
 * start-up activity launches are cleared. The test then waits until the connection check fills in
 * the account row, and checks the network, server, device and location rows. Tapping the setup
 * link must start VideoPlayerActivity with the setup video URL. Rows are found by their title text
 * in the main container, so a test keeps working if rows are reordered.
 */
package com.velvemex.brushlink.ui.main;

import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvemex.brushlink.R;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13 Support screen: diagnostics rows, the connection check, the help links. */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    private BackendServer server;
    private SupportActivity activity;

    @Before
    public void setUp() throws InterruptedException {
        server = MainScreens.startBackend();
        logIn();
        activity = MainScreens.launch(SupportActivity.class, null);
        // Clears what the screen started while launching, so the getNextStartedActivity call below
        // returns the activity started by the row click.
        MainScreens.forgetStarted(activity);
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void rowsFilledFromTheConnectionCheckAndLinksOpen() {
        assertEquals(activity.getString(R.string.support_title),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The account's e-mail appears in the row after the group header (offset 1) only once the
        // connection check has answered, so this wait orders the checks below after it.
        waitFor(() -> MainScreens.EMAIL.equals(text(row(R.string.support_group_user_account, 1))));
        assertEquals(activity.getString(R.string.support_ok), value(R.string.support_phone_brushlink_network_access));
        assertEquals("GB", value(R.string.support_user_account_server));
        // No brush is paired or connected in this test, so the serial row shows "not connected".
        assertEquals(activity.getString(R.string.support_not_connected), value(R.string.support_brushlink_device_serial));
        // Granted because logIn gave the app the location permission.
        assertEquals(activity.getString(R.string.support_granted), value(R.string.support_brushlink_location_permission));

        // The setup links row itself is the clickable row.
        row(R.string.support_links_setup, 0).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(activity.getString(R.string.support_setup_video_url), video.getStringExtra("video_url"));
    }

    /** The row whose title is this string, or the one offset rows after it. */
    private View row(int titleRes, int offset) {
        ViewGroup rows = activity.findViewById(R.id.main_container);
        String title = activity.getString(titleRes);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(text(rows.getChildAt(i)))) {
                return rows.getChildAt(i + offset);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private String value(int titleRes) {
        return ((TextView) row(titleRes, 0).findViewById(R.id.value)).getText().toString();
    }

    /**
     * Every row is expected to have an R.id.title TextView. A child without one ends in a
     * NullPointerException.
     */
    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }
}
