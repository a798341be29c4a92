/*
 * Robolectric tests of the rules that setup screens must keep, run against the local backend with
 * region "uk" and no one logged in. Login must reject a malformed email on the field itself
 * without sending any request, and must show the server's refusal as a toast and stay open.
 * EditProfileActivity with no user must close at once. RegistrationActivity must keep its current
 * step and email through recreation.
 */
package com.velvemex.brushlink.ui.setup;

import static com.velvemex.brushlink.ui.main.MainScreens.EMAIL;
import static com.velvemex.brushlink.ui.main.MainScreens.idle;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The checks, error paths and saved state the setup screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class SetupRulesTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = SetupScreens.startBackend();
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void loginStopsAtABadEmailAndShowsTheServerRefusal() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Skipping leads to the email and password fields, which exist only after this step.
        shadowOf(activity).clickMenuItem(R.id.action_skip);
        idle();
        EditText email = activity.findViewById(R.id.email_input);
        EditText password = activity.findViewById(R.id.password_input);

        // "ana.demo@" has no domain, so the check fails before the network: the error is set on
        // the field and the server records no request.
        email.setText("ana.demo@");
        password.setText("whatever");
        activity.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals(activity.getString(R.string.invalid_email_address), email.getError().toString());
        assertTrue(server.requests().isEmpty());

        // With a valid email and the password "whatever" still set, the request reaches the
        // server, which refuses it.
        email.setText(EMAIL);
        activity.findViewById(R.id.btn_login).performClick();
        // The toast appears only after the server answers, so the test polls for it instead of a
        // single idle().
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("email or password is invalid", ShadowToast.getTextOfLatestToast());
        // After a refusal the screen stays open and starts no other activity.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void editProfileWithoutAUserCloses() {
        // No one is logged in here, so the activity finishes during setup().
        assertTrue(Robolectric.buildActivity(EditProfileActivity.class).setup().get().isFinishing());
    }

    @Test
    public void registrationKeepsItsStepAcrossRecreation() {
        ActivityController<RegistrationActivity> controller = Robolectric.buildActivity(RegistrationActivity.class).setup();
        controller.get().findViewById(R.id.btn_accept).performClick();
        idle();
        shadowOf(controller.get()).clickMenuItem(R.id.action_skip);
        idle();
        ((EditText) controller.get().findViewById(R.id.email_input)).setText("eve.new@example.test");
        controller.get().findViewById(R.id.btn_validate).performClick();
        idle();

        // recreate() destroys the activity and builds a new one from its saved state. The new
        // instance is read from controller.get() below, because the old one is gone.
        controller.recreate();
        idle();
        RegistrationActivity activity = controller.get();
        assertEquals(activity.getString(R.string.setup_password_title), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The typed email must survive recreation along with the password step and its
        // confirmation field.
        assertEquals("eve.new@example.test", activity.getEmail());
        assertNotNull(activity.findViewById(R.id.password_confirmation_input));
    }
}
