package com.velvemex.brushlink.ui.device;

import static com.velvemex.brushlink.ui.main.MainScreens.runUntil;
import static com.velvemex.brushlink.ui.main.MainScreens.launch;
import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.device.DeviceManager;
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

    private BackendServer server;

    @Before
    public void setUp() throws InterruptedException {
        server = MainScreens.startBackend();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        logIn();
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void deviceScreenShowsTheBrushAndSyncsOnRequest() {
        Toothbrush brush = Toothbrush.v2("C0:FF:EE:00:16:01", "2.40").battery(80).inRange();
        App.getInstance().setRegistrationId(brush.address());
        DeviceActivity activity = launch(DeviceActivity.class, null);
        TextView status = activity.findViewById(R.id.device_status);
        TextView lastSync = activity.findViewById(R.id.last_sync);
        Button syncNow = activity.findViewById(R.id.btn_sync_now);
        runUntil(() -> status.getText().toString().equals(activity.getString(R.string.device_battery_ok)));
        assertTrue(syncNow.isEnabled());
        assertEquals("Last sync: never", lastSync.getText().toString());

        syncNow.performClick();
        assertFalse(syncNow.isEnabled());
        runUntil(() -> DeviceManager.INSTANCE.getLastSyncTime() > 0 && syncNow.isEnabled());
        assertFalse(lastSync.getText().toString().endsWith("never"));

        // not paired: the button leads to pairing
        App.getInstance().setRegistrationId(null);
        syncNow.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(PairDeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugScreenRebootsTheBrushIntoItsBootloader() {
        Toothbrush brush = Toothbrush.v2("C0:FF:EE:00:21:01", "2.40").serialNumber("SN-000221").firmware("v2.40").inRange();
        App.getInstance().setRegistrationId(brush.address());
        DeviceDebugActivity activity = launch(DeviceDebugActivity.class, null);
        TextView serial = activity.findViewById(R.id.serial_number);
        runUntil(() -> serial.getText().toString().equals("SN-000221"));
        assertTrue(brush.isConnected());
        assertEquals("v2.40", ((TextView) activity.findViewById(R.id.firmware_status)).getText().toString());

        activity.findViewById(R.id.btn_reboot_bootloader).performClick();
        runUntil(() -> !brush.isConnected());
        TextView status = activity.findViewById(R.id.device_status);
        runUntil(() -> status.getText().toString().equals(activity.getString(R.string.device_status_scanning)));
    }

    /** Lets the brush (10 Hz) and the main looper run while the server answers. */}
