/*
 * Tests the reference-id screen. A custom id entered with the keyboard's Done action must be saved
 * to the server account, and the screen must then show a dialog with the success message.
 */
package com.velvemex.brushlink.ui.main;

import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velvemex.brushlink.R;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J12 Reference id. */
@RunWith(RobolectricTestRunner.class)
public class ReferenceIdActivityTest {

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
    public void customIdSavedOnTheServer() {
        ReferenceIdActivity activity = MainScreens.launch(ReferenceIdActivity.class, null);
        assertEquals(activity.getString(R.string.setup_change_custom_id_title),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());

        EditText input = activity.findViewById(R.id.custom_id_input);
        // Enters an id that is unlikely to be already stored, so the server check shows the value
        // came from this input.
        input.setText("REF-7731");
        // The keyboard's Done action submits the id, with no button click needed.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The dialog only shows once the save has returned. Waiting for it makes the assertions
        // below run after the server has stored the id.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("REF-7731", server.account(MainScreens.EMAIL).get("custom_id").getAsString());
        assertEquals(activity.getString(R.string.set_custom_id_success_text),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
