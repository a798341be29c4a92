/*
 * Tests the Activity tab. The first test saves a session from yesterday and launches MainActivity.
 * It waits for the points total to include that session, then taps yesterday's chart column until
 * the list shows its score and duration. The second test puts ActivityChartView on its own in a
 * plain activity. A tap before data arrives or on an empty column must select nothing, and a tap
 * on a filled column must report that column's date.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import static com.velvemex.brushlink.ui.main.MainScreens.launchMain;
import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.shownTab;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.entities.BrushingSession;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.ui.main.MainActivity;
import com.velvemex.brushlink.ui.main.MainScreens;
import com.velvemex.brushlink.ui.main.main.widget.ActivityChartView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;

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
    public void tappedDayShowsItsSessions() {
        // a session brushed yesterday, saved the way a finished session is
        BrushingSession session = new BrushingSession();
        // A current-time id keeps this session apart from the seeded one.
        session.id = System.currentTimeMillis();
        // Exactly 24 hours back, so the session falls on yesterday's column.
        session.createdAt = new Date(System.currentTimeMillis() - 24 * 3600_000L);
        // 150 s shows as "02:30" in the duration check below.
        session.overallTime = 150;
        // These 77 points, plus the seeded session's 82, give the 159 total checked below.
        session.points = 77;
        ProfileManager.INSTANCE.saveBrushingSession(session);

        MainActivity activity = launchMain();
        assertTrue(shownTab(activity) instanceof ActivityFragment);
        TextView header = activity.findViewById(R.id.header);
        // the seeded session of 2024 counts in the total too: 82 + 77
        waitFor(() -> header.getText().toString().equals(activity.getString(R.string.activity_total_points_x, 159)));
        assertEquals(View.GONE, activity.findViewById(R.id.ota_update_button).getVisibility());

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // No score view is in the list because the selected day, today, has no session.
        assertNull(list.findViewById(R.id.score_value)); // today is selected: nothing brushed

        // the chart ends with tomorrow; seven days show, so yesterday's column is the fifth
        View chart = activity.findViewById(R.id.graph);
        // With columns 0 to 6 and tomorrow last, today is column 5 and yesterday column 4. 4.5/7
        // of the width is that column's centre, for example x = 450 on a 700-pixel chart.
        float x = chart.getWidth() * 4.5f / 7, y = chart.getHeight() / 2f;
        // tapped again while a profile refresh that lands later selects today anew
        waitFor(() -> {
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            // Down at time 0 and up 50 ms later at the same point make one short tap.
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
            return list.findViewById(R.id.score_value) != null;
        });
        assertEquals("77", ((TextView) list.findViewById(R.id.score_value)).getText().toString());
        assertEquals("02:30", ((TextView) list.findViewById(R.id.duration_value)).getText().toString());
    }

    @Test
    public void chartTapOffItsDaysSelectsNothing() {
        // A plain Activity hosts the chart by itself, with no profile or server involved.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityChartView chart = new ActivityChartView(host);
        host.setContentView(chart);
        MainScreens.idle();
        List<LocalDate> selected = new ArrayList<>();
        // Every day the chart selects is recorded here, so an empty list means nothing was
        // selected.
        chart.setDaySelectedListener(selected::add);

        // a tap while the data still loads
        tapColumn(chart, 1);
        // three days fill the first three of seven columns: the seventh is empty, the second is a day
        LocalDate newest = LocalDate.of(2024, 5, 3);
        // Three values fill columns 0 to 2 with the newest day last, so column 1 holds the day
        // before the newest.
        chart.setData(newest, new int[] {10, 20, 30});
        // Column 6 has no day behind it, so the tap is ignored.
        tapColumn(chart, 6);
        assertTrue(selected.isEmpty());
        tapColumn(chart, 1);
        assertEquals(Collections.singletonList(newest.minusDays(1)), selected);
    }

    private static void tapColumn(View chart, int column) {
        // (column + 0.5) / 7 of the width is the centre of that column: column 6 lands at 6.5/7.
        float x = chart.getWidth() * (column + 0.5f) / 7, y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        MainScreens.idle();
    }
}
