/*
 * Tests the user firmware update screen. Two tests launch it directly with a FirmwareUpdate: one
 * whose package URL is on the local server, and one whose URL points at a closed port. They check
 * the download, the prompt to connect the brush, the skip button and the error view. The third
 * test pairs a brush running older firmware, waits for MainActivity to offer the update, and
 * starts the DFU service it launches. It then follows the screen to completion, checks the brush's
 * new build number, and checks that tapping the notification returns to MainActivity.
 */
package com.velvemex.brushlink.ui.main.firmware_update;

import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.next;
import static com.velvemex.brushlink.ui.main.MainScreens.runUntil;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.entities.FirmwareUpdate;
import com.velvemex.brushlink.device.DeviceManager;
import com.velvemex.brushlink.services.DfuService;
import com.velvemex.brushlink.ui.device.DFUNotificationActivity;
import com.velvemex.brushlink.ui.main.MainActivity;
import com.velvemex.brushlink.ui.main.MainScreens;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import backend.BackendServer;
import device.Toothbrush;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J20 Firmware update for users: from the check on connect through the Nordic DFU transfer to the brush's new version. */
@RunWith(RobolectricTestRunner.class)
public class UserFirmwareUpdateActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws InterruptedException {
        server = MainScreens.startBackend();
        // The Bluetooth adapter must be enabled, or the update screens would ask to turn it on
        // first.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        logIn();
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void downloadsThePackageThenAsksForTheBrush() {
        FirmwareUpdate update = new FirmwareUpdate();
        update.id = 1;
        update.buildNumber = 240;
        // The package comes from the local server on its chosen port, and the request log is
        // checked below.
        update.fileUrl = "http://127.0.0.1:" + server.getPort() + "/files/firmware/1.zip";
        Intent intent = new Intent(App.getInstance(), UserFirmwareUpdateActivity.class).putExtra("firmware_update", update);
        UserFirmwareUpdateActivity activity = MainScreens.launch(UserFirmwareUpdateActivity.class, intent);

        // The download goes to a fixed file name in the app's files directory, and the DFU intent
        // later points at this same path.
        File file = new File(App.getInstance().getFilesDir(), "FirmwareUpdate.zip");
        waitFor(file::isFile);
        // Exactly one GET for the package: the screen downloads it once.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("GET /files/firmware/1.zip")).count());
        TextView title = activity.findViewById(R.id.updating_title);
        // After the download, with no brush connected, the title asks the user to connect the
        // device.
        waitFor(() -> title.getText().toString().equals(activity.getString(R.string.ota_connect_device)));

        activity.findViewById(R.id.btn_skip_update).performClick();
        // Skipping finishes the screen right away, with no looper run needed.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDownloadShowsTheErrorWithRetry() throws IOException {
        FirmwareUpdate update = new FirmwareUpdate();
        update.id = 1;
        update.buildNumber = 240;
        // The port is freed before use, so the download is refused instead of served.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        update.fileUrl = "http://127.0.0.1:" + closedPort + "/files/firmware/1.zip";
        Intent intent = new Intent(App.getInstance(), UserFirmwareUpdateActivity.class).putExtra("firmware_update", update);
        UserFirmwareUpdateActivity activity = MainScreens.launch(UserFirmwareUpdateActivity.class, intent);

        View errorContainer = activity.findViewById(R.id.error_container);
        waitFor(() -> errorContainer.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.ota_firmware_download_failed), ((TextView) activity.findViewById(R.id.error_text)).getText().toString());
        // The error view replaces the scroll view that holds the normal content.
        assertEquals(View.GONE, activity.findViewById(R.id.scroll_view).getVisibility());
    }

    @Test
    public void olderBrushIsOfferedTheUpdateAndRunsItAfterTheDfuTransfer() {
        // The brush reports firmware 2.30, older than build 240, so MainActivity offers the
        // update.
        Toothbrush brush = Toothbrush.v2("C0:FF:EE:00:20:01", "2.30").firmware("v2.30").battery(80).inRange();
        // The paired address makes MainActivity connect to this brush when it starts.
        App.getInstance().setPairedDeviceAddress(brush.address());
        MainActivity main = MainScreens.launchMain();
        // next moves the clock until MainActivity starts the update screen, and returns that
        // intent with the offered update in it.
        Intent offered = next(() -> shadowOf(main).getNextStartedActivity(), UserFirmwareUpdateActivity.class);
        FirmwareUpdate update = offered.getParcelableExtra("firmware_update");
        assertEquals(240, update.buildNumber);

        UserFirmwareUpdateActivity activity = MainScreens.launch(UserFirmwareUpdateActivity.class, offered);
        Button updateButton = activity.findViewById(R.id.btn_update);
        // runUntil moves the clock, on which the brush ticks, until the screen enables the update
        // button.
        runUntil(updateButton::isEnabled);
        // The brush's 2.30 shows as 230, next to the offered build number 240.
        assertEquals("230", ((TextView) activity.findViewById(R.id.current_version)).getText().toString());
        assertEquals("240", ((TextView) activity.findViewById(R.id.latest_version)).getText().toString());

        updateButton.performClick();
        // The DFU service is started on the application context, so started services are taken
        // from the application's shadow.
        Intent dfu = next(() -> shadowOf(App.getInstance()).getNextStartedService(), DfuService.class);
        // The brush is disconnected before the transfer begins.
        assertFalse(brush.isConnected());
        // The DFU targets the brush's address with its last byte one higher (:01 becomes :02), not
        // the brush's own address.
        assertEquals("C0:FF:EE:00:20:02", dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
        assertEquals(new File(App.getInstance().getFilesDir(), "FirmwareUpdate.zip").getAbsolutePath(),
                dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH"));

        // the started DFU service sends the image to the brush's bootloader, which then runs it
        Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
        TextView title = activity.findViewById(R.id.updating_title);
        waitFor(() -> title.getText().toString().equals(activity.getString(R.string.ota_almost_done_updating)));
        // Finishing follows the "almost done" state, so the clock keeps moving until the screen
        // closes.
        runUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.ota_firmware_update_completed), title.getText().toString());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        // DeviceManager reports the new build 240 only after the brush has run the new image and
        // reconnected.
        runUntil(() -> Integer.valueOf(240).equals(DeviceManager.INSTANCE.getFirmwareBuildNumber()));

        // a tap on the service's "Done" notification brings the app to the front
        NotificationManager notifications = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification is taken to be the DFU service's. Its content intent's saved
        // Intent is what a tap would send.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Only create() is called: the activity does its work there and finishes.
        DFUNotificationActivity opened = Robolectric.buildActivity(DFUNotificationActivity.class, tap).create().get();
        assertTrue(opened.isFinishing());
        // DFUNotificationActivity starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
    }
}
