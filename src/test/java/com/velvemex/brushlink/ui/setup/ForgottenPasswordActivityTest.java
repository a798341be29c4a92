/*
 * Opens the forgotten-password screen with the email that the login step passes in its "email"
 * extra. It sends the reset and checks the confirmation toast and the request the backend
 * received. The backend started in setUp is stopped after each test.
 */
package com.velvemex.brushlink.ui.setup;

import static com.velvemex.brushlink.ui.main.MainScreens.EMAIL;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.velvemex.brushlink.ui.main.MainScreens;
import com.velvemex.brushlink.R;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J4 Forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class ForgottenPasswordActivityTest {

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
    public void sendsTheResetForTheEmailTheLoginStepHandedOver() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgottenPasswordActivity.class).putExtra("email", EMAIL);
        ForgottenPasswordActivity activity = Robolectric.buildActivity(ForgottenPasswordActivity.class, intent).setup().get();
        View send = activity.findViewById(R.id.btn_send_password_reset);
        // The send button is enabled straight away, because the email came with the intent.
        assertTrue(send.isEnabled());

        send.performClick();
        // The screen closes itself once the request is answered, and only then is the toast
        // checked.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.password_reset_sent), ShadowToast.getTextOfLatestToast());
        // The email travels as a query parameter, with its @ percent-encoded as %40.
        assertTrue(server.requests().contains("POST /api/v1/users/forgot_password?email=ana.demo%40example.test"));
    }
}
