package com.velvemex.brushlink.ui.main.main.fragments;

import static com.velvemex.brushlink.ui.main.MainScreens.launchMain;
import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.shownTab;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.entities.BrushingSession;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.ui.main.MainActivity;
import com.velvemex.brushlink.ui.main.MainScreens;

import java.util.Date;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22 Activity tab: total points, the chart and the sessions of the selected day. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest {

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
    public void todaysSessionListedUnderTheTotalPoints() {
        // a session brushed today, saved the way a finished session is
        BrushingSession session = new BrushingSession();
        session.id = System.currentTimeMillis();
        session.createdAt = new Date();
        session.overallTime = 150;
        session.points = 77;
        ProfileManager.INSTANCE.saveBrushingSession(session);

        MainActivity activity = launchMain();
        assertTrue(shownTab(activity) instanceof ActivityFragment);
        TextView header = activity.findViewById(R.id.header);
        // the seeded session of 2024 counts in the total too: 82 + 77
        waitFor(() -> header.getText().toString().equals(activity.getString(R.string.activity_total_points_x, 159)));
        assertEquals(View.GONE, activity.findViewById(R.id.ota_update_button).getVisibility());

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.findViewById(R.id.score_value) != null);
        assertEquals("77", ((TextView) list.findViewById(R.id.score_value)).getText().toString());
        assertEquals("02:30", ((TextView) list.findViewById(R.id.duration_value)).getText().toString());
    }
}
