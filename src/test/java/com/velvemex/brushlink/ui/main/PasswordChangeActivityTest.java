/*
 * Tests the change-password screen against the local backend. A confirmation that does not match
 * must leave an error on its field and send no change_password request. A matching confirmation
 * must make the activity finish and change the stored password on the server.
 */
package com.velvemex.brushlink.ui.main;

import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.velvemex.brushlink.R;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10 Change password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws InterruptedException {
        // A fresh server per test keeps the request log and the stored password from carrying over
        // between tests.
        server = MainScreens.startBackend();
        logIn();
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void passwordChangedOnTheServerAfterTheFormChecks() {
        PasswordChangeActivity activity = MainScreens.launch(PasswordChangeActivity.class, null);
        EditText oldPassword = activity.findViewById(R.id.old_password_input);
        EditText newPassword = activity.findViewById(R.id.new_password_input);
        EditText confirmation = activity.findViewById(R.id.password_confirmation_input);

        // a confirmation that differs stops the form, nothing is sent
        oldPassword.setText(MainScreens.PASSWORD);
        // The two values differ only in their last character, so only the equality check can
        // reject them.
        newPassword.setText("Smile2025!");
        confirmation.setText("Smile2025?");
        activity.findViewById(R.id.btn_register).performClick();
        MainScreens.idle();
        assertNotNull(confirmation.getError());
        // server.requests() is the list of logged requests. No entry may mention change_password
        // after the rejected submit.
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("change_password")));

        confirmation.setText("Smile2025!");
        activity.findViewById(R.id.btn_register).performClick();
        // The save comes back from loopback I/O onto the main thread. The activity finishing marks
        // success, and the server's account is checked only after that.
        waitFor(activity::isFinishing);
        assertEquals("Smile2025!", server.account(MainScreens.EMAIL).get("password").getAsString());
    }
}
