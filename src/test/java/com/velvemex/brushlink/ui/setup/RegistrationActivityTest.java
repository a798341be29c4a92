/*
 * Robolectric test of the whole registration path on one activity against the local backend. Each
 * step is reached by a click or menu item, and the current page is recognised by its title text.
 * The steps are: accept, skip, enter an email and validate it, then set and confirm a password and
 * register. After that the name page must show, and the server must hold the new account with the
 * typed password.
 */
package com.velvemex.brushlink.ui.setup;

import static com.velvemex.brushlink.ui.main.MainScreens.idle;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.velvemex.brushlink.ui.main.MainScreens;
import com.velvemex.brushlink.R;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J5 Register. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Uses SetupScreens rather than MainScreens, so the region is chosen before any screen
        // runs. No one logs in, because the account is created here.
        server = SetupScreens.startBackend();
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void createsTheAccountThenAsksForTheProfile() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.title);
        // Each click or menu item is followed by idle(), so the page it leads to is showing before
        // the next input.
        activity.findViewById(R.id.btn_accept).performClick();
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_skip);
        idle();

        ((EditText) activity.findViewById(R.id.email_input)).setText("eve.new@example.test");
        activity.findViewById(R.id.btn_validate).performClick();
        idle();
        // Validating the new address moves to the password page, with the same title view reused.
        assertEquals(activity.getString(R.string.setup_password_title), title.getText().toString());

        ((EditText) activity.findViewById(R.id.password_input)).setText("Brush2025!");
        ((EditText) activity.findViewById(R.id.password_confirmation_input)).setText("Brush2025!");
        // Registering does not finish within a single idle(), so the test waits until the name
        // page's title appears.
        activity.findViewById(R.id.btn_register).performClick();

        waitFor(() -> activity.getString(R.string.setup_name_title).equals(title.getText().toString()));
        assertNotNull(activity.findViewById(R.id.name_input));
        // Reads the account the backend stored under that email and checks that the password it
        // got is the typed one.
        assertEquals("Brush2025!", server.account("eve.new@example.test").get("password").getAsString());
    }
}
