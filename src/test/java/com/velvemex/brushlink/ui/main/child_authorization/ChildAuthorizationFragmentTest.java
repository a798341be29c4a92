/*
 * Tests the screen a child account sees until a guardian approves it. setUp logs in and saves a
 * year of birth twelve years back, so MainActivity shows ChildAuthorizationFragment instead of the
 * main screen. The first test sends the guardian's address, checks the server and the stored flag,
 * approves on the server, then moves the clock past the next poll. The second test starts in the
 * waiting state and checks that a failed poll shows an error and the next successful poll clears
 * it.
 */
package com.velvemex.brushlink.ui.main.child_authorization;

import static com.velvemex.brushlink.ui.main.MainScreens.launchMain;
import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.saveYearOfBirth;
import static com.velvemex.brushlink.ui.main.MainScreens.shown;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.prefs.ProfilePrefs;
import com.velvemex.brushlink.ui.main.MainActivity;
import com.velvemex.brushlink.ui.main.MainScreens;
import com.velvemex.brushlink.ui.main.main.MainFragment;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.Year;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8 Child authorization: the guardian's e-mail is sent, then the state is polled until approved. */
@RunWith(RobolectricTestRunner.class)
public class ChildAuthorizationFragmentTest {

    private static final String GUARDIAN = "guardian@example.test";

    private BackendServer server;

    @Before
    public void setUp() throws InterruptedException {
        server = MainScreens.startBackend();
        logIn();
        // Twelve years before the current year makes the logged-in account a child for the screens
        // that follow.
        saveYearOfBirth(Year.now().getValue() - 12);
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void guardianEmailSentThenApprovalPolledUntilMainScreen() {
        MainActivity activity = launchMain();
        // The failure message prints whichever fragment was shown instead.
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof ChildAuthorizationFragment);
        View emailContainer = activity.findViewById(R.id.email_container);
        // The e-mail form appears only after the screen has loaded the state, so the test waits
        // for it.
        waitFor(() -> emailContainer.getVisibility() == View.VISIBLE);

        // an invalid address is refused before any request
        EditText emailInput = activity.findViewById(R.id.email_input);
        emailInput.setText("not-an-address");
        activity.findViewById(R.id.btn_request_authorization).performClick();
        MainScreens.idle();
        // Only the field's error shows the refusal. No request is needed to reach that state.
        assertNotNull(emailInput.getError());

        emailInput.setText(GUARDIAN);
        activity.findViewById(R.id.btn_request_authorization).performClick();
        View waitingContainer = activity.findViewById(R.id.waiting_container);
        waitFor(() -> waitingContainer.getVisibility() == View.VISIBLE);
        // The server stored the address sent with the request, and the preference below records
        // that it was sent.
        assertEquals(GUARDIAN, server.account(MainScreens.EMAIL).get("guardian_email").getAsString());
        assertTrue(ProfilePrefs.get(App.getInstance()).isChildAuthorizationEmailSet());

        // the guardian approves; the next poll, 5 s later, lets the child in
        server.confirmGuardian(GUARDIAN);
        // idleFor moves the looper's clock by the 5 s poll interval so the next poll runs. waitFor
        // alone never moves the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> shown(activity) instanceof MainFragment);
        assertTrue(ProfileManager.INSTANCE.isInitialized());

        // the next child on this phone asks its own guardian
        ProfileManager.INSTANCE.logout();
        assertFalse(ProfileManager.INSTANCE.isInitialized());
    }

    @Test
    public void errorOfAFailedPollClearsWhenTheNextPollAnswers() throws IOException {
        // the guardian's e-mail went out before: the screen waits and polls
        ProfilePrefs.get(App.getInstance()).setChildAuthorizationEmailSet(true);
        MainActivity activity = launchMain();
        View waitingContainer = activity.findViewById(R.id.waiting_container);
        waitFor(() -> waitingContainer.getVisibility() == View.VISIBLE);

        // one poll reaches no backend, the next one does
        int closedPort;
        // Binding port 0 and closing the socket right away gives a local port nothing was
        // listening on a moment ago, so requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Same path layout as the server's base URL, with only the port changed, so the next poll
        // goes to the closed port.
        System.setProperty("brushlink.api.url", "http://127.0.0.1:" + closedPort + "/api/v1/");
        View errorContainer = activity.findViewById(R.id.error_container);
        // Moves the clock to the next poll, which fails and shows the error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> errorContainer.getVisibility() == View.VISIBLE);
        // Points requests back at the live server, so the poll after that succeeds.
        System.setProperty("brushlink.api.url", server.baseUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> errorContainer.getVisibility() == View.GONE);
        // The waiting view stays up through the error and its clearing, so the screen never leaves
        // the waiting state.
        assertEquals(View.VISIBLE, waitingContainer.getVisibility());
    }
}
