/*
 * Enters a company id in DentistChangeActivity and submits it from the keyboard. A known id is
 * stored on the server account and the company is named in a dialog; an unknown id ends in the
 * failure dialog.
 */
package com.velvemex.brushlink.ui.main;

import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvemex.brushlink.R;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J11 Change dentist: the company id links the account to a dentist's company. */
@RunWith(RobolectricTestRunner.class)
public class DentistChangeActivityTest {

    /**
     * Started and logged into before each test, and stopped after it.
     */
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
    public void companyIdSentAndTheCompanyNamed() {
        DentistChangeActivity activity = MainScreens.launch(DentistChangeActivity.class, null);
        EditText input = activity.findViewById(R.id.company_id_input);

        input.setText("NWH-5580");
        // The id is submitted through the keyboard's Done action, not a button.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The backend account must now hold the id that was sent.
        assertEquals("NWH-5580", server.account(MainScreens.EMAIL).get("company_id").getAsString());
        // The dialog message names the company linked to the id.
        assertTrue(dialogMessage().contains("Northwind Health"));
        // Dismissed so the check below does not see this dialog still showing.
        ShadowDialog.getLatestDialog().dismiss();

        // an unknown company id ends in the failure dialog
        input.setText("XXX-0000");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // isShowing is polled because getLatestDialog may still return the dismissed dialog until
        // the failure dialog opens.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.set_company_id_fail_text), dialogMessage());
    }

    private static String dialogMessage() {
        // The message is read through the platform's android.R.id.message view inside the
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
