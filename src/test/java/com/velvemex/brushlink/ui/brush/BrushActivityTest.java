/*
 * Runs a full live brushing session on BrushActivity against a local backend and a simulated
 * brush. setUp rewrites the seed so the plan lasts 24 s, serves it, points the app at the server
 * through a system property, logs in and enables Bluetooth and location; tearDown clears the
 * property, stops the server and unpauses the choreographer. startBrushing pairs a brush, hands
 * the activity an already bound service, waits for the start button and starts. Each test then
 * waits for the score screen and checks what was stored or highlighted.
 */
package com.velvemex.brushlink.ui.brush;

import static com.velvemex.brushlink.ui.main.MainScreens.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.entities.BrushingSession;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.services.BrushlinkBluetoothService;
import com.velvemex.brushlink.ui.brush.model.ToothScene;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;


import backend.BackendServer;
import device.Toothbrush;
import gl.ShadowGlSurfaceView;
import gl.ShadowGles20;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import org.rajawali3d.Object3D;

/**
 * J17 Live brushing session: the brush streams its angle, each segment of the plan is shown and
 * scored, then the score screen comes up and the session is stored.
 */
// instrumented, so the session's clock (System.currentTimeMillis) follows the looper clock
@Config(instrumentedPackages = {"com.velvemex.brushlink.brushing", "com.velvemex.brushlink.ui.brush"})
@RunWith(RobolectricTestRunner.class)
public class BrushActivityTest {

    // A new server is started for each test on the rewritten seed and stopped in tearDown.
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // a 24 s plan: 4 s for each of the six positions
        JsonObject seed;
        // The seed is read from the resources next to BackendServer; if it is missing,
        // getResourceAsStream returns null and the reader fails at once.
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, JsonObject.class);
        }
        // Only the first account's plan is shortened, so the overallTime of 24 asserted below
        // holds only if the user logged in below owns that account.
        JsonObject plan = seed.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("brushing_plan");
        for (String time : new String[] {"top_left_time", "bottom_left_time", "top_center_time", "bottom_center_time", "top_right_time", "bottom_right_time"}) {
            plan.addProperty(time, 4);
        }
        // The total is set to match the positions, 6 × 4 s = 24 s, which is the overallTime the
        // first test expects on the stored session.
        plan.addProperty("overall_time", 24);
        // BackendServer.start takes a file path, so the edited seed is written to a temp file.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 is passed and the address is read back through baseUrl, so the test never fixes
        // the URL.
        server = BackendServer.start(0, file.toString());
        // This must be set before loginUser below, because the login already calls the API.
        System.setProperty("brushlink.api.url", server.baseUrl());
        App.getInstance().setRegionId("uk", Locale.UK);
        // loginUser suspends, so runBlocking waits for it to finish; the lambda passes the
        // continuation on as loginUser's last argument.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> ProfileManager.INSTANCE.loginUser(null, "ana.demo@example.test", "Brush2024!", continuation));

        // Bluetooth is switched on and fine location granted, which Android requires for Bluetooth
        // scanning, so the brush can be found.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // JobIntentService keeps the JobScheduler of the first test's application in a static map.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    @After
    public void tearDown() {
        // The property is cleared so a later test does not reach a server that is already stopped.
        System.clearProperty("brushlink.api.url");
        server.stop();
        ShadowChoreographer.setPaused(false); // a static that outlives the test
    }

    @Test
    public void brushingSessionIsScoredShownAndSaved() {
        // Counted before the run because the seed may already hold sessions; the check below then
        // asks for exactly one more live session.
        int sessionsBefore = liveSessions().size();
        BrushActivity activity = startBrushing("C0:FF:EE:00:00:17");
        // Right after the start click, the instructions must be on screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.instructions).getVisibility());
        // Polls until the score screen shows; with the 24 s plan this is roughly how long the
        // looper clock has to run.
        runUntil(() -> activity.findViewById(R.id.score_container).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, activity.findViewById(R.id.brushing_container).getVisibility());
        List<BrushingSession> sessions = liveSessions();
        assertEquals(sessionsBefore + 1, sessions.size());
        // The new session is taken as the last in the list.
        BrushingSession session = sessions.get(sessions.size() - 1);
        assertEquals(24, session.overallTime);
        // Only asks for some time in green, because the rule that maps the 150 degree angle to a
        // zone is the app's own.
        assertTrue(session.timeInGreen > 0);
        // The score on screen must be the same points that were stored.
        assertEquals(String.valueOf(session.points), ((TextView) activity.findViewById(R.id.score)).getText().toString());
    }

    /** The 3D path (high-density screens): the teeth model highlights each section of the plan in turn. */
    @Test
    @Config(qualifiers = "xhdpi", shadows = {ShadowGles20.class, ShadowGlSurfaceView.class})
    public void onTheThreeDViewEachSectionIsHighlightedInTurn() {
        // view frames follow the looper clock rather than run it ahead while the countdowns animate
        ShadowChoreographer.setPaused(true);
        // A different address from the first test, so each test pairs its own brush.
        BrushActivity activity = startBrushing("C0:FF:EE:00:00:18");
        // The private teethModel field is read by reflection to look at the 3D scene.
        ToothScene model = ReflectionHelpers.getField(activity, "teethModel");
        Set<String> highlighted = new TreeSet<>();
        runUntil(() -> {
            // Every poll walks all the model's parts and records each one that carries the
            // half-opacity teeth50Texture at that moment.
            for (int i = 0; i < model.teethModel.getNumChildren(); i++) {
                Object3D part = model.teethModel.getChildAt(i);
                if (part.getMaterial().getTextureList().contains(model.teeth50Texture)) highlighted.add(part.getName());
            }
            return activity.findViewById(R.id.score_container).getVisibility() == View.VISIBLE;
        });
        // The TreeSet sorts the names, so this checks that all six sections were highlighted at
        // some point, not the order in which they were.
        assertEquals("[bottom_center, bottom_left, bottom_right, top_center, top_left, top_right]", highlighted.toString());
    }

    /** Pairs a brush in range, opens the screen once it may start (model loaded, plan fetched) and starts at 150 degrees. */
    private static BrushActivity startBrushing(String address) {
        // A v2 brush with firmware "2.40", made reachable before the screen opens.
        Toothbrush brush = Toothbrush.v2(address, "2.40").inRange();
        App.getInstance().setPairedDeviceAddress(brush.address());
        // Robolectric builds and binds the service itself; its binder is then registered so the
        // activity's bindService receives this same instance.
        BrushlinkBluetoothService service = Robolectric.buildService(BrushlinkBluetoothService.class).create().bind().get();
        // what the activity's bindService is handed
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(App.getInstance(), BrushlinkBluetoothService.class), service.onBind(new Intent()));

        BrushActivity activity = Robolectric.buildActivity(BrushActivity.class).setup().get();
        Button start = activity.findViewById(R.id.btn_start_brushing);
        // The button is enabled and shows its start label only once the model is loaded and the
        // plan is fetched, as the javadoc says.
        runUntil(() -> start.isEnabled() && start.getText().toString().equals(activity.getString(R.string.btn_start_brushing)));
        // The angle is set before the click so that the first samples after the start are already
        // at 150 degrees.
        brush.brushing(Collections.singletonList(150));
        start.performClick();
        return activity;
    }

    // Offline sessions are left out, so only sessions recorded live are counted and checked.
    private static List<BrushingSession> liveSessions() {
        List<BrushingSession> out = new ArrayList<>();
        for (BrushingSession s : ProfileManager.INSTANCE.getRequireCurrentUser().brushingSessions) {
            if (!s.offline) out.add(s);
        }
        return out;
    }

    /** Lets the brush and the main looper run (0.1 s steps) while calls to the server finish. */}
