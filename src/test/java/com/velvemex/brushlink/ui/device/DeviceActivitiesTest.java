/*
 * Tests the device screens with a connected simulated brush, against a local backend with a
 * logged-in user. The status screen is opened from the main header, syncs a stored session on
 * request and, with no paired brush, sends the user to pairing; the debug screen reads the serial
 * and firmware, then reboots the brush into its bootloader.
 */
package com.velvemex.brushlink.ui.device;

import static com.velvemex.brushlink.ui.main.MainScreens.runUntil;
import static com.velvemex.brushlink.ui.main.MainScreens.launch;
import static com.velvemex.brushlink.ui.main.MainScreens.launchMain;
import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.open;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.util.Collections;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.device.DeviceManager;
import com.velvemex.brushlink.ui.main.MainActivity;
import com.velvemex.brushlink.ui.main.MainScreens;
import com.velvemex.brushlink.ui.setup.PairDeviceActivity;




import backend.BackendServer;
import device.Toothbrush;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device screens with a brush connected: J16's status screen and J21's debug screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivitiesTest {

    /**
     * Started and logged into before each test, and stopped after it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws InterruptedException {
        server = MainScreens.startBackend();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // as on a phone, the Bluetooth service lives while a screen binds it
        System.setProperty("robolectric.bindRealServices", "true");
        // The login comes last, after the backend, Bluetooth and the real-service setting are in
        // place.
        logIn();
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
        // System properties last for the whole JVM, so this one is cleared to keep later tests
        // from binding real services.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void deviceScreenFromTheMainHeaderKeepsTheBrushAndSyncsOnRequest() {
        // Battery at 80 is what the status screen is expected to show as device_battery_ok.
        Toothbrush brush = Toothbrush.v2("C0:FF:EE:00:16:01", "2.40").battery(80).inRange();
        App.getInstance().setPairedDeviceAddress(brush.address());
        MainActivity main = launchMain();
        // Waits for the brush to connect so that the device screen opens on a live connection.
        runUntil(brush::isConnected);
        main.findViewById(R.id.btn_device_info).performClick();
        // the main tabs stop and let the Bluetooth service go: the device screen holds it
        DeviceActivity activity = open(main, DeviceActivity.class);
        TextView status = activity.findViewById(R.id.device_status);
        TextView lastSync = activity.findViewById(R.id.last_sync);
        Button syncNow = activity.findViewById(R.id.btn_sync_now);
        runUntil(() -> status.getText().toString().equals(activity.getString(R.string.device_battery_ok)));
        assertTrue(syncNow.isEnabled());
        // Before any sync the last-sync line reads "never".
        assertEquals("Last sync: never", lastSync.getText().toString());

        // Stores one session on the brush, timestamped now, of 600 samples that are all 90.
        brush.session(System.currentTimeMillis(), Collections.nCopies(600, 90));
        syncNow.performClick();
        // The button is disabled while the sync runs.
        assertFalse(syncNow.isEnabled());
        // A last sync time above 0 together with the button enabled again marks the end of the
        // sync.
        runUntil(() -> DeviceManager.INSTANCE.getLastSyncTime() > 0 && syncNow.isEnabled());
        // After the sync the brush holds no stored sessions, so the session was downloaded.
        assertEquals(0, brush.storedSessions());
        assertFalse(lastSync.getText().toString().endsWith("never"));

        // not paired: the button leads to pairing
        App.getInstance().setPairedDeviceAddress(null);
        // Once the paired address is cleared, the same button finishes this screen and starts
        // pairing.
        syncNow.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(PairDeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugScreenRebootsTheBrushIntoItsBootloader() {
        // The serial number and firmware are set so the debug screen's fields can be checked
        // against them.
        Toothbrush brush = Toothbrush.v2("C0:FF:EE:00:21:01", "2.40").serialNumber("SN-000221").firmware("v2.40").inRange();
        App.getInstance().setPairedDeviceAddress(brush.address());
        DeviceDebugActivity activity = launch(DeviceDebugActivity.class, null);
        TextView serial = activity.findViewById(R.id.serial_number);
        // The serial reaches the screen only after it has been read from the brush, and then the
        // brush is connected.
        runUntil(() -> serial.getText().toString().equals("SN-000221"));
        assertTrue(brush.isConnected());
        assertEquals("v2.40", ((TextView) activity.findViewById(R.id.firmware_status)).getText().toString());

        activity.findViewById(R.id.btn_reboot_bootloader).performClick();
        // Rebooting into the bootloader drops the connection, and the status then goes back to
        // scanning.
        runUntil(() -> !brush.isConnected());
        TextView status = activity.findViewById(R.id.device_status);
        runUntil(() -> status.getText().toString().equals(activity.getString(R.string.device_status_scanning)));
    }

    /** Lets the brush (10 Hz) and the main looper run while the server answers. */}
