/*
 * Pairs a simulated toothbrush through PairDeviceActivity for a logged-in user. setUp starts the
 * backend and turns the shadow Bluetooth adapter on, so the screen shows its Bluetooth
 * instructions. A Toothbrush is put in range before the screen opens, searchAndConnect searches
 * and connects to it, and runUntil then waits for the outcome. One test pairs a free brush, which
 * stores its serial on the server and its address in App. The other uses a serial already held by
 * another account and expects a refusal dialog.
 */
package com.velvemex.brushlink.ui.setup;

import static com.velvemex.brushlink.ui.main.MainScreens.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.ui.main.MainScreens;


import java.util.Locale;


import backend.BackendServer;
import device.Toothbrush;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J14 Pair a toothbrush, as the profile tab and the device screen start it for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PairDeviceActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = MainScreens.startBackend();
        // Enabled before any activity launches, so the Bluetooth-on instructions are the first
        // thing shown.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void pairsTheChosenBrushWithTheAccount() throws InterruptedException {
        MainScreens.logIn();
        // The serial is what the server account stores, and the address is what the app keeps
        // locally.
        Toothbrush brush = Toothbrush.v2("C0:FF:EE:00:14:01", "2.40").serialNumber("SN-000141").inRange();
        PairDeviceActivity activity = searchAndConnect();

        runUntil(() -> activity.findViewById(R.id.btn_next) != null);
        assertEquals(activity.getString(R.string.setup_connected_title), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Once connected, the account on the server carries the brush serial.
        assertEquals("SN-000141", server.account(MainScreens.EMAIL).get("serial_number").getAsString());
        activity.findViewById(R.id.btn_next).performClick();
        assertTrue(activity.isFinishing());
        // The stored paired address is checked after Next has finished the screen.
        assertEquals(brush.address(), App.getInstance().getPairedDeviceAddress());
    }

    @Test
    public void brushPairedWithAnotherAccountIsRefused() throws InterruptedException {
        // another account holds serial SN-000202
        App.getInstance().setRegionId("uk", Locale.UK);
        // A region is set first, then runBlocking waits for setupUser's coroutine, so the other
        // account owns this serial before the test user logs in.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                ProfileManager.INSTANCE.setupUser("SN-000202", null, "ben.demo@example.test", "Brush2024!", continuation));
        MainScreens.logIn();
        Toothbrush.v2("C0:FF:EE:00:14:02", "2.40").serialNumber("SN-000202").inRange();
        PairDeviceActivity activity = searchAndConnect();

        // The refusal comes as a showing AlertDialog once the server rejects the serial.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.pairing_issue_dialog_message, "SN-000202"), message.getText().toString());
        // A refused pairing leaves no device address stored.
        assertFalse(App.getInstance().hasPairedDeviceAddress());
        // OK goes back to the Bluetooth instructions
        MainScreens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After OK the title is the empty-state one, and the activity stays open for another
        // search.
        assertEquals(activity.getString(R.string.setup_empty_title), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    /** Bluetooth instructions, Search now, then Connect on the row of the brush the chooser lists. */
    private static PairDeviceActivity searchAndConnect() {
        // Launched with no intent.
        PairDeviceActivity activity = MainScreens.launch(PairDeviceActivity.class, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bluetooth_on_container).getVisibility());
        activity.findViewById(R.id.btn_search_now).performClick();
        // The Connect button exists only once the search has listed a brush.
        runUntil(() -> activity.findViewById(R.id.btn_connect) != null);
        assertEquals(activity.getString(R.string.brushlink_found), ((TextView) activity.findViewById(R.id.brushlink_number)).getText().toString());
        activity.findViewById(R.id.btn_connect).performClick();
        return activity;
    }

    /** Lets the brush (10 Hz) and the main looper run while the server answers. */}
