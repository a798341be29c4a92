/*
 * Installs a firmware update from the developer tools: the list screen shows the one update the
 * server offers for a brush on v2.30, its row opens the detail screen, and the detail screen
 * starts DfuService. The test starts that service itself and waits until the messages report the
 * finished update and the new version.
 */
package com.velvemex.brushlink.ui.device;

import static org.junit.Assert.assertEquals;
import static com.velvemex.brushlink.ui.main.MainScreens.runUntil;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.device.DeviceManager;
import com.velvemex.brushlink.services.DfuService;
import com.velvemex.brushlink.ui.main.MainScreens;

import backend.BackendServer;
import device.Toothbrush;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J21 Developer device tools: the server's firmware updates are listed, and the chosen one is installed on the brush. */
@RunWith(RobolectricTestRunner.class)
public class OTAUpdateActivitiesTest {

    /**
     * Started and logged into before each test, and stopped after it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws InterruptedException {
        server = MainScreens.startBackend();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainScreens.logIn();
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void listsTheUpdatesAndInstallsTheChosenOne() {
        // The brush reports v2.30, so the server's v2.40 is the update offered.
        Toothbrush brush = Toothbrush.v2("C0:FF:EE:00:21:11", "2.30").firmware("v2.30").inRange();
        App.getInstance().setPairedDeviceAddress(brush.address());
        OTAUpdateListActivity list = MainScreens.launch(OTAUpdateListActivity.class, null);
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Exactly one row is expected, the single v2.40 update.
        waitFor(() -> recycler.getChildCount() == 1);
        assertEquals("v2.40 (240)", ((TextView) recycler.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Longer battery life and faster session download.",
                ((TextView) recycler.getChildAt(0).findViewById(R.id.description)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.empty_text).getVisibility()); // the list is not empty

        // Clicking the row only records the started detail intent; Robolectric does not open that
        // screen.
        recycler.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(OTAUpdateDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        // The detail screen is launched with the recorded intent so that it gets the chosen
        // update.
        OTAUpdateDetailActivity detail = MainScreens.launch(OTAUpdateDetailActivity.class, detailIntent);
        TextView messages = detail.findViewById(R.id.messages);
        // Waits for the download message and for DeviceManager's connection state to reach 3
        // before starting the update.
        runUntil(() -> messages.getText().toString().contains("OTA updated downloaded, tap START to begin.")
                && DeviceManager.INSTANCE.getConnectionState() == 3);
        shadowOf(detail).clickMenuItem(R.id.action_start);
        // Robolectric only records started services, so the DfuService intent is picked out of
        // what the app started.
        Intent dfu = MainScreens.next(() -> shadowOf(App.getInstance()).getNextStartedService(), DfuService.class);
        // Builds the service with that intent and runs its start command (flags 0, start id 1), as
        // the system would.
        Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
        waitFor(() -> messages.getText().toString().contains("DFU completed"));
        // After the DFU completes the brush reconnects, and the detail screen shows the new
        // version read from it.
        runUntil(() -> messages.getText().toString().contains("Device firmware version: v2.40"));
    }
}
