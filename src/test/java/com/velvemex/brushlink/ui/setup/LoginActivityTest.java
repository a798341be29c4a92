/*
 * Follows the login screen from skipping pairing to the main screen. Skipping leads to the login
 * step, and logging in with the seeded credentials finishes the activity and starts MainActivity.
 * The app is then ready to sync, with the profile loaded into ProfileManager. The backend's
 * request log confirms that a login call went out, and tearDown stops the backend after each test.
 */
package com.velvemex.brushlink.ui.setup;

import static com.velvemex.brushlink.ui.main.MainScreens.EMAIL;
import static com.velvemex.brushlink.ui.main.MainScreens.PASSWORD;
import static com.velvemex.brushlink.ui.main.MainScreens.idle;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.velvemex.brushlink.ui.main.MainScreens;
import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.ui.main.MainActivity;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3 Log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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
    public void skipsPairingLogsInAndOpensTheMainScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The skip item in the options menu bypasses pairing and brings up the login form.
        shadowOf(activity).clickMenuItem(R.id.action_skip);
        // idle lets the step change settle before the title is read.
        idle();
        assertEquals(activity.getString(R.string.setup_login_title), ((TextView) activity.findViewById(R.id.title)).getText().toString());

        ((EditText) activity.findViewById(R.id.email_input)).setText(EMAIL);
        ((EditText) activity.findViewById(R.id.password_input)).setText(PASSWORD);
        activity.findViewById(R.id.btn_login).performClick();

        // the seeded profile is complete, so the profile steps are left out
        waitFor(activity::isFinishing);
        // MainActivity comes straight after login, since no profile steps are needed.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(App.getInstance().isReadyToSync());
        assertEquals("Ana", ProfileManager.INSTANCE.getCurrentUser().firstName);
        // findFirst().orElse(null) turns a missing login request into a failed assertNotNull.
        assertNotNull(server.requests().stream().filter(r -> r.startsWith("POST /api/v1/users/login")).findFirst().orElse(null));
    }
}
