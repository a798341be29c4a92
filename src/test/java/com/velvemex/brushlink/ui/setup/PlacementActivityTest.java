/*
 * Robolectric tests of the placement tutorial. Each test starts the local backend, turns on the
 * shadow Bluetooth adapter and logs the seeded user in, then steps through the pages with next().
 * next() checks each page's title, idles the main looper until Next is enabled, then taps it.
 * Without a paired brush the tutorial ends after its third page and the "placement_screens_shown"
 * preference stays false. With a paired brush on an xhdpi screen, the placement test page follows;
 * closing it sets the preference.
 */
package com.velvemex.brushlink.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.main.MainScreens;

import java.time.Duration;
import java.util.Collections;

import backend.BackendServer;
import device.Toothbrush;
import gl.ShadowGlSurfaceView;
import gl.ShadowGles20;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J15 Placement tutorial and placement test. */
@RunWith(RobolectricTestRunner.class)
public class PlacementActivityTest {

    /**
     * Kept so tearDown stops the same server instance that setUp started.
     */
    private BackendServer server;

    @Before
    public void setUp() throws InterruptedException {
        server = MainScreens.startBackend();
        // Enabled before any activity launches, so the screens start with Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Runs only after the backend is up, since logging in goes through it.
        MainScreens.logIn();
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void tutorialStepsAdvanceAndDoneFinishes() {
        // Clears any paired address, so the activity starts with no brush and shows only the three
        // tutorial pages.
        App.getInstance().setPairedDeviceAddress(null);
        // With no paired brush, Next on page 3 reads "Done" (asserted below), and tapping it
        // closes the activity instead of opening the placement test.
        PlacementActivity activity = MainScreens.launch(PlacementActivity.class, null);
        next(activity, R.string.onboarding_page_1_title);
        next(activity, R.string.onboarding_page_2_title);
        // without a paired brush the location page is the last one
        assertEquals(activity.getString(R.string.btn_done), ((Button) activity.findViewById(R.id.btn_next)).getText().toString());
        next(activity, R.string.onboarding_page_3_title);
        assertTrue(activity.isFinishing());
        assertFalse(placementScreensShown());
    }

    @Test
    @Config(qualifiers = "xhdpi", shadows = {ShadowGles20.class, ShadowGlSurfaceView.class})
    public void pairedBrushOnAHighDensityScreenGetsThePlacementTest() {
        Toothbrush brush = Toothbrush.v2("C0:FF:EE:00:15:01", "2.40").inRange();
        // Set before launch, so the activity already has the brush address when it starts.
        App.getInstance().setPairedDeviceAddress(brush.address());
        PlacementActivity activity = MainScreens.launch(PlacementActivity.class, null);
        next(activity, R.string.onboarding_page_1_title);
        next(activity, R.string.onboarding_page_2_title);
        next(activity, R.string.onboarding_page_3_title);
        assertEquals(activity.getString(R.string.placement_test_title), title(activity));
        Button finish = activity.findViewById(R.id.btn_finish);
        // On entry Finish is disabled and the close action is hidden; both change only through the
        // steps below.
        assertFalse(finish.isEnabled());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_close).isVisible());

        // the 3D model loads, and the brush held at a good angle (0-65 degrees for the seeded user's hand) enables Finish
        brush.brushing(Collections.singletonList(30));
        // Polls until the reported 30 degree angle enables Finish. By then the progress bar must
        // be gone, which shows that the model finished loading.
        MainScreens.runUntil(finish::isEnabled);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        // the close action comes after 2.5 s and marks the placement screens as shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(menu.findItem(R.id.action_close).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_close);
        assertTrue(activity.isFinishing());
        assertTrue(placementScreensShown());
    }

    /** Waits on this page until its entrance animation enables Next, then taps it. */
    private static void next(PlacementActivity activity, int titleRes) {
        assertEquals(activity.getString(titleRes), title(activity));
        Button next = activity.findViewById(R.id.btn_next);
        // Waits at most 60 steps of 100 ms, so 6 s of looper time. If Next is still disabled after
        // that, the loop ends and the click below goes ahead anyway.
        for (int i = 0; i < 60 && !next.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        next.performClick();
        // Runs what the click posted, so the next page is in place before the next title check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean placementScreensShown() {
        // Reads the "profile" preferences file directly. An absent key counts as false, the same
        // as "not shown".
        return App.getInstance().getSharedPreferences("profile", Context.MODE_PRIVATE).getBoolean("placement_screens_shown", false);
    }

    private static String title(PlacementActivity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }
}
