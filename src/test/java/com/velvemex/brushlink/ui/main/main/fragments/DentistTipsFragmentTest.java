/*
 * Checks that an account with user_type 1 gets the tips variant of the Dentist tab, a pager of
 * tips, and that playing the first tip reaches a configured ExoPlayer. The backend is started
 * inside the test with the account tweak rather than in a @Before method, so tearDown stops
 * whatever the test started. The player check reads private ExoPlayer fields by reflection,
 * because the stream source and the play flag cannot be reached through the views.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import static com.velvemex.brushlink.ui.main.MainScreens.launchMain;
import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.shownTab;
import static com.velvemex.brushlink.ui.main.MainScreens.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.main.MainActivity;
import com.velvemex.brushlink.ui.main.MainScreens;
import com.velvemex.brushlink.ui.main.VideoPlayerActivity;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** J24 Dentist tab of an online user: the top tips pager and its videos. */
@RunWith(RobolectricTestRunner.class)
public class DentistTipsFragmentTest {

    private BackendServer server;

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void onlineUserSeesTipsAndTheirVideoPlays() throws Exception {
        // user_type 1 switches the tab to DentistTipsFragment; the default account gets
        // DentistFragment instead.
        server = MainScreens.startBackend(account -> account.addProperty("user_type", 1));
        logIn();
        MainActivity activity = launchMain();
        tapTab(activity, R.id.action_dentist);
        assertTrue(shownTab(activity) instanceof DentistTipsFragment);
        View tab = shownTab(activity).getView();
        // The adapter holds twelve pages.
        assertEquals(12, ((ViewPager) tab.findViewById(R.id.pager)).getAdapter().getCount());
        MainScreens.forgetStarted(activity);

        // the first page's play opens the player on its HLS stream
        tab.findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        String url = activity.getString(R.string.top_tips_video_1);
        assertEquals(url, play.getStringExtra("video_hls_url"));

        VideoPlayerActivity player = MainScreens.launch(VideoPlayerActivity.class, play);
        SimpleExoPlayer exo = ((SimpleExoPlayerView) player.findViewById(R.id.player)).getPlayer();
        // mediaSource and manifestUri are private fields of the ExoPlayer classes; if the library
        // renames them, getField fails here.
        Object source = ReflectionHelpers.getField(exo, "mediaSource");
        assertTrue(source instanceof HlsMediaSource);
        assertEquals(Uri.parse(url), ReflectionHelpers.getField(source, "manifestUri"));
        // A true playWhenReady means playback starts once the stream is buffered, without another
        // tap.
        assertTrue(ReflectionHelpers.<Boolean>getField(exo, "playWhenReady"));
    }
}
