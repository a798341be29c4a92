/*
 * Runs BrushlinkBluetoothService against simulated Toothbrush devices and a local BackendServer.
 * Each test pairs an address, binds the service, and steps the main looper with runUntil or idle
 * until the expected state appears. The recorder keeps every status broadcast in order, so extras
 * can compare the whole sequence of values for one action. Each test checks connection and status
 * reporting, timing out a silent brush, downloading stored sessions, or rescanning after Bluetooth
 * returns. The upload of downloaded sessions is then run by hand through runSessionSync and read
 * back from the server account.
 */
package com.velvemex.brushlink.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.velvemex.brushlink.App;
import com.velvemex.brushlink.brushing.PositionListener;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.device.DeviceManager;
import com.velvemex.brushlink.prefs.ProfilePrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import device.Toothbrush;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** The service finds the paired brush, connects, reports its state and downloads what it stored (J16, J18). */
@RunWith(RobolectricTestRunner.class)
public class BrushlinkBluetoothServiceTest {
    private static final String EMAIL = "ana.demo@example.test";

    private BackendServer server;
    private ServiceController<BrushlinkBluetoothService> service;
    /**
     * This list is filled only through recorder, which is registered on the status filter, so it
     * holds DeviceManager status broadcasts in arrival order.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("brushlink.api.url", server.baseUrl());
        App.getInstance().setRegionId("uk", Locale.UK);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> ProfileManager.INSTANCE.loginUser(null, EMAIL, "Brush2024!", continuation));
        // The adapter must read as enabled before binding, otherwise the service would have
        // nothing to scan with.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // JobIntentService keeps the JobScheduler of the first test's application in a static map.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(recorder, DeviceManager.createStatusFilter());
    }

    @After
    public void tearDown() {
        // service is null when a test failed before binding, so the check avoids an NPE in
        // teardown.
        if (service != null) service.unbind().destroy();
        LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(recorder);
        server.stop();
        System.clearProperty("brushlink.api.url");
    }

    @Test
    public void connectsToThePairedBrushAndReportsItsState() throws Exception {
        Toothbrush brush = Toothbrush.v2("C0:FF:EE:00:00:01", "2.40").serialNumber("SN-000101").firmware("v2.40").battery(80).inRange();
        // A second brush in range, whose connection state is checked after the test, shows that
        // the service connects only to the paired address.
        Toothbrush other = Toothbrush.v2("C0:FF:EE:00:00:02", "2.40").serialNumber("SN-000777").inRange();
        App.getInstance().setPairedDeviceAddress(brush.address());

        bindService();
        // The battery upload is the last request the connect sequence makes, so waiting for it
        // means every status has been broadcast.
        runUntil(() -> requested("users/set_battery_level"));

        assertTrue(brush.isConnected());
        assertFalse(other.isConnected());
        // Each action's extras are listed in broadcast order, so the connection statuses must
        // arrive exactly as 1, 2, 3 and each other status exactly once.
        assertEquals(Arrays.asList(1, 2, 3), extras(DeviceManager.ACTION_CONNECTION_STATE_CHANGED, DeviceManager.EXTRA_DEVICE_STATUS));
        // The brush built with battery(80) is reported as level 4 and 80 percent, and 80 is what
        // reaches the server.
        assertEquals(Collections.singletonList(4), extras(DeviceManager.ACTION_BATTERY_LEVEL_CHANGED, DeviceManager.EXTRA_BATTERY_LEVEL));
        assertEquals(Collections.singletonList(80), extras(DeviceManager.ACTION_BATTERY_LEVEL_CHANGED, DeviceManager.EXTRA_BATTERY_PERCENTAGE));
        assertEquals(Collections.singletonList("v2.40"), extras(DeviceManager.ACTION_FIRMWARE_CHANGED, DeviceManager.EXTRA_FIRMWARE_VERSION_CODE));
        assertEquals(Collections.singletonList("2.40"), extras(DeviceManager.ACTION_FIRMWARE_CHANGED, DeviceManager.EXTRA_FIRMWARE_VERSION_NAME));
        assertEquals(Collections.singletonList("SN-000101"), extras(DeviceManager.ACTION_SERIAL_NUMBER_CHANGED, DeviceManager.EXTRA_SERIAL_NUMBER));
        assertEquals(80, server.account(EMAIL).get("battery_level").getAsInt());
    }

    @Test
    public void firstGenerationBrushReportsBatteryAndFirmwareFromItsOwnCharacteristics() throws Exception {
        Toothbrush brush = Toothbrush.v1("C0:FF:EE:00:01:01").firmware("1.07").battery(70).inRange();
        App.getInstance().setPairedDeviceAddress(brush.address());

        bindService();
        runUntil(() -> requested("users/set_battery_level"));

        // The v1 brush with battery(70) also reports level 4, while the server receives 70.
        assertEquals(Collections.singletonList(4), extras(DeviceManager.ACTION_BATTERY_LEVEL_CHANGED, DeviceManager.EXTRA_BATTERY_LEVEL));
        assertEquals(Collections.singletonList("1.07"), extras(DeviceManager.ACTION_FIRMWARE_CHANGED, DeviceManager.EXTRA_FIRMWARE_VERSION_CODE));
        assertEquals(70, server.account(EMAIL).get("battery_level").getAsInt());
    }

    @Test
    public void brushThatFallsSilentIsDisconnectedAfterTwoSeconds() throws Exception {
        Toothbrush brush = Toothbrush.v2("C0:FF:EE:00:00:03", "2.40").inRange();
        App.getInstance().setPairedDeviceAddress(brush.address());
        List<Integer> positions = new ArrayList<>();
        PositionListener listener = positions::add;
        DeviceManager.INSTANCE.addListener(listener);
        try {
            bindService();
            runUntil(() -> DeviceManager.INSTANCE.getConnectionState() == DeviceManager.CONNECTION_STATE_CONNECTED);
            brush.brushing(Arrays.asList(10, 135, 300));
            // All three angles must reach the listener before the brush goes quiet, so the silence
            // timer starts from real traffic.
            runUntil(() -> positions.containsAll(Arrays.asList(10, 135, 300)));

            brush.putDown();
            idle(1800);
            // After 1.8 seconds of silence the brush is still connected; by 2.1 seconds it has
            // been dropped, which brackets the two-second timeout.
            assertTrue(brush.isConnected());
            idle(300);
            assertFalse(brush.isConnected());
            List<Object> states = extras(DeviceManager.ACTION_CONNECTION_STATE_CHANGED, DeviceManager.EXTRA_DEVICE_STATUS);
            // Only the last three statuses are compared, because the connect sequence broadcast
            // earlier ones; the sequence ends back at 1, the first status seen after binding.
            assertEquals(Arrays.asList(3, 0, 1), states.subList(states.size() - 3, states.size()));
        } finally {
            DeviceManager.INSTANCE.removeListener(listener);
        }
    }

    @Test
    public void storedSessionsAreDownloadedScoredSavedErasedAndUploaded() throws Exception {
        // Session times are set relative to the registration date, because sessions from before
        // registration are dropped.
        long registered = ProfilePrefs.getInstance(App.getInstance()).getUserRegistrationDate();
        Toothbrush brush = Toothbrush.v2("C0:FF:EE:00:00:04", "2.40")
                .session(registered + 3_600_000, Collections.nCopies(600, 90))
                .session(registered + 7_200_000, Collections.nCopies(720, 200))
                .inRange();
        App.getInstance().setPairedDeviceAddress(brush.address());

        bindService();
        // The brush's count of stored sessions reaching zero, with no sync running, means the
        // service both saved and erased them.
        runUntil(() -> brush.storedSessions() == 0 && !DeviceManager.INSTANCE.isSyncing());
        runSessionSync();

        assertEquals(Arrays.asList("60 25", "72 30"), offlineSessionsOnServer());
    }

    @Test
    public void firstGenerationBrushDownloadsOnRequestAndFreesWhatThePhoneAcknowledged() throws Exception {
        long registered = ProfilePrefs.getInstance(App.getInstance()).getUserRegistrationDate();
        Toothbrush brush = Toothbrush.v1("C0:FF:EE:00:01:02")
                .session(registered + 3_600_000, Collections.nCopies(600, 90))
                .session(registered + 7_200_000, Collections.nCopies(450, 45))
                .losing(700, 20) // refilled from the next packet
                .inRange();
        App.getInstance().setPairedDeviceAddress(brush.address());
        bindService();
        // A v1 brush does not download on connect, so the test waits only for the connect sequence
        // to end.
        runUntil(() -> requested("users/set_battery_level"));

        DeviceManager.INSTANCE.requestSync();
        // The wait ends when the last synced session id reaches 1, which is when both sessions
        // have been handled.
        runUntil(() -> ProfilePrefs.getInstance(App.getInstance()).getLastSyncSessionId() == 1);
        runSessionSync();
        // The second session's 450 samples at angle 45 come back as overall_time 45 and 19 points.
        assertEquals(Arrays.asList("60 25", "45 19"), offlineSessionsOnServer());

        DeviceManager.INSTANCE.requestSync();
        idle(100);
        // A second request frees on the brush the sessions the phone acknowledged, so its store is
        // empty 100 ms later.
        assertEquals(0, brush.storedSessions());
    }

    @Test
    public void sessionsBeforeRegistrationOrUnderFortySecondsAreNotSavedAndMissedPacketsAreRefilled() throws Exception {
        long registered = ProfilePrefs.getInstance(App.getInstance()).getUserRegistrationDate();
        Toothbrush brush = Toothbrush.v2("C0:FF:EE:00:00:05", "2.30") // before 2.32: packet by packet
                .session(registered - 86_400_000, Collections.nCopies(600, 90))
                .session(registered + 3_600_000, Collections.nCopies(450, 90))
                .session(registered + 7_200_000, Collections.nCopies(390, 90))
                .losing(700, 20)
                .inRange();
        App.getInstance().setPairedDeviceAddress(brush.address());

        bindService();
        runUntil(() -> brush.storedSessions() == 0 && !DeviceManager.INSTANCE.isSyncing());
        runSessionSync();

        // Only the middle session survives, with 450 samples reading as 45 19 just as in the v1
        // test.
        assertEquals(Collections.singletonList("45 19"), offlineSessionsOnServer());
    }

    @Test
    public void aSyncThatGotNoSessionErasesNone() throws Exception {
        long registered = ProfilePrefs.getInstance(App.getInstance()).getUserRegistrationDate();
        Toothbrush brush = Toothbrush.v2("C0:FF:EE:00:00:06", "2.40")
                .session(registered + 3_600_000, Collections.nCopies(600, 90))
                .session(registered + 7_200_000, Collections.nCopies(720, 200))
                .losing(0, 2) // one packet a session: both lost, the end marker arrives
                .inRange();
        App.getInstance().setPairedDeviceAddress(brush.address());

        bindService();
        runUntil(() -> requested("users/set_battery_level") && !DeviceManager.INSTANCE.isSyncing());
        // Six more seconds of looper time give any erase that would follow the empty sync time to
        // happen; both sessions must still be stored.
        idle(6000);
        assertEquals(2, brush.storedSessions());
    }

    @Test
    public void scanningStartsAgainWhenBluetoothComesBackOn() throws Exception {
        App.getInstance().setPairedDeviceAddress("C0:FF:EE:00:00:07");
        bindService(); // scanning, the paired brush out of range
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false); // the adapter reads as off while it turns off
        // The extra is set explicitly because the service reacts to the state carried in the
        // intent, not only to the adapter.
        App.getInstance().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        idle(100);
        shadowOf(adapter).setEnabled(true);
        App.getInstance().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(100);
        // Each scan start broadcasts status 1, so two entries show that scanning restarted once
        // Bluetooth was back on.
        assertEquals(Arrays.asList(1, 1), extras(DeviceManager.ACTION_CONNECTION_STATE_CHANGED, DeviceManager.EXTRA_DEVICE_STATUS));
    }

    private void bindService() {
        // The controller is kept so that tearDown can unbind and destroy the service.
        service = Robolectric.buildService(BrushlinkBluetoothService.class).create().bind();
    }

    /** Runs the upload that DeviceManager queued once the sync finished. */
    private void runSessionSync() {
        JobScheduler scheduler = App.getInstance().getSystemService(JobScheduler.class);
        // The assertion fails if DeviceManager never queued job 1766, instead of running the
        // service with nothing to do.
        assertNotNull(shadowOf(scheduler).getPendingJob(1766));
        Robolectric.setupService(SessionSyncService.class).onHandleWork(new Intent());
    }

    /** "overall_time points" of each offline session the server holds. */
    private List<String> offlineSessionsOnServer() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : server.account(EMAIL).getAsJsonArray("brushing_sessions")) {
            // Only sessions flagged offline are listed, which leaves out the one the account
            // already holds.
            if (e.getAsJsonObject().get("offline").getAsBoolean()) {
                out.add(e.getAsJsonObject().get("overall_time").getAsInt() + " " + e.getAsJsonObject().get("points").getAsInt());
            }
        }
        return out;
    }

    private boolean requested(String path) {
        // The check is a substring match on each request line the server logged, so query strings
        // do not affect it.
        for (String r : server.requests()) if (r.contains("/api/v1/" + path)) return true;
        return false;
    }

    private List<Object> extras(String action, String extra) {
        List<Object> out = new ArrayList<>();
        // A null is added when a matching broadcast lacks the extra, so list sizes still count
        // broadcasts.
        for (Intent i : broadcasts) if (action.equals(i.getAction())) out.add(i.getExtras().get(extra));
        return out;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs what falls due, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the device and the main looper run (0.1 s steps) while background calls to the server finish. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // The 20-second deadline is real time, measured in nanoseconds.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            idle(100);
            // The short real sleep lets server calls on other threads finish, since idling the
            // looper alone does not advance them.
            Thread.sleep(10);
        }
        // Checking once more after the loop gives a clear failure when the deadline passed first.
        assertTrue("condition not reached", done.getAsBoolean());
    }
}
