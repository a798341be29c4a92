/*
 * Drives the Dentist tab of a default account against a local backend and follows its buttons
 * through the activities they start. setUp starts the backend before logging in, so the login can
 * reach it, and tearDown stops it after each test. The test reads the dentist details once they
 * load, then checks the dial intent, the tips screen intent, the play intent and the player's
 * first state. Robolectric only records started activities, so each next screen is launched by
 * hand from its captured intent.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import static com.velvemex.brushlink.ui.main.MainScreens.launchMain;
import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.shownTab;
import static com.velvemex.brushlink.ui.main.MainScreens.tapTab;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.main.MainActivity;
import com.velvemex.brushlink.ui.main.MainScreens;
import com.velvemex.brushlink.ui.main.TopBrushingTipsActivity;
import com.velvemex.brushlink.ui.main.VideoPlayerActivity;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J24 Dentist tab: the dentist of the user's company, the top tips and their videos. */
@RunWith(RobolectricTestRunner.class)
public class DentistFragmentTest {

    /**
     * Started in setUp and stopped in tearDown, once for each test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws InterruptedException {
        server = MainScreens.startBackend();
        logIn();
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void dentistShownAndTipsVideoPlays() {
        MainActivity activity = launchMain();
        tapTab(activity, R.id.action_dentist);
        assertTrue(shownTab(activity) instanceof DentistFragment);
        TextView name = activity.findViewById(R.id.dentist_name);
        // The name arrives from the backend asynchronously, so the test waits for it before
        // reading the other fields.
        waitFor(() -> name.getText().toString().equals("Claire Moreau"));
        assertEquals("Riverside Dental Care", ((TextView) activity.findViewById(R.id.dentist_practice_name)).getText().toString());
        // Called before the call button is clicked, so that the next getNextStartedActivity sees
        // the intent this click starts.
        MainScreens.forgetStarted(activity);

        activity.findViewById(R.id.btn_call_clinic).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check reads the next
        // one in order.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+442079460321", dial.getDataString());
        // Lets pending work run before the next click.
        MainScreens.idle();

        activity.findViewById(R.id.btn_top_brushing_tips).performClick();
        assertEquals(TopBrushingTipsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the first tip has a video: play opens the player on its HLS stream
        TopBrushingTipsActivity tips = MainScreens.launch(TopBrushingTipsActivity.class, null);
        tips.findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(tips).getNextStartedActivity();
        assertEquals(tips.getString(R.string.top_tips_video_1), play.getStringExtra("video_hls_url"));

        // The player is built from the captured play intent, so it gets the same video_hls_url
        // extra that was checked above.
        VideoPlayerActivity player = MainScreens.launch(VideoPlayerActivity.class, play);
        // a prepared stream buffers first
        assertEquals(View.VISIBLE, player.findViewById(R.id.progress_bar).getVisibility());
    }
}
