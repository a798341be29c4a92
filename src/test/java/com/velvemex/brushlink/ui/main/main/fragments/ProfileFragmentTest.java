/*
 * Covers the Profile tab and logging out for a logged-in default account. setUp starts the
 * backend, logs in, opens the main screen on the Profile tab and clears the recorded started
 * activities, so both tests begin from that state. The first test follows the tab's buttons to the
 * screens they start. The second confirms the log-out dialog, checks the state left for a deferred
 * server logout, and then runs LogoutService by hand to complete it.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import static com.velvemex.brushlink.ui.main.MainScreens.clickDialogButton;
import static com.velvemex.brushlink.ui.main.MainScreens.launchMain;
import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.shown;
import static com.velvemex.brushlink.ui.main.MainScreens.shownTab;
import static com.velvemex.brushlink.ui.main.MainScreens.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.prefs.ProfilePrefs;
import com.velvemex.brushlink.services.LogoutService;
import com.velvemex.brushlink.ui.main.DentistChangeActivity;
import com.velvemex.brushlink.ui.main.MainActivity;
import com.velvemex.brushlink.ui.main.MainScreens;
import com.velvemex.brushlink.ui.main.SupportActivity;
import com.velvemex.brushlink.ui.main.onboarding.OnboardingFragment;
import com.velvemex.brushlink.ui.setup.PairDeviceActivity;

import java.lang.reflect.Method;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J25 Profile tab and J9 Log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private BackendServer server;
    /**
     * Shared by both tests and set in setUp, already showing the Profile tab.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws InterruptedException {
        server = MainScreens.startBackend();
        logIn();
        activity = launchMain();
        tapTab(activity, R.id.action_profile);
        MainScreens.forgetStarted(activity);
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void profileTabShowsTheUserAndOpensItsScreens() {
        // The message argument prints the fragment that is shown, so a failure names the wrong
        // tab.
        assertTrue(String.valueOf(shownTab(activity)), shownTab(activity) instanceof ProfileFragment);
        assertEquals("Ana Silva", ((TextView) activity.findViewById(R.id.name)).getText().toString());

        // no paired device: the sync button leads to pairing
        Button syncNow = activity.findViewById(R.id.btn_sync_now);
        // With no paired device, the sync button carries the pairing label.
        assertEquals(activity.getString(R.string.btn_pair_brushlink_device), syncNow.getText().toString());
        syncNow.performClick();
        assertEquals(PairDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Runs pending work so the next click starts from a settled screen.
        MainScreens.idle();

        activity.findViewById(R.id.btn_connect_dentist).performClick();
        assertEquals(DentistChangeActivity.class.getName(), nextStarted().getComponent().getClassName());
        MainScreens.idle();

        activity.findViewById(R.id.btn_support).performClick();
        assertEquals(SupportActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logOutClearsTheAccountAndTheServiceEndsTheServerSession() throws Exception {
        // Read before logging out, because the log-out clears the account and only the
        // pending-logout record keeps this token.
        String token = App.getInstance().getAccessToken();
        activity.findViewById(R.id.btn_log_out).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ProfilePrefs prefs = ProfilePrefs.get(App.getInstance());
        assertFalse(App.getInstance().isReadyToSync());
        // The logout is left pending with the old token, so the server session can still be ended
        // after the local account is gone.
        assertTrue(prefs.isLogoutPending());
        assertEquals(token, prefs.getLogoutAccessToken());
        assertTrue(shown(activity) instanceof OnboardingFragment);

        // the queued LogoutService ends the session on the server
        LogoutService service = Robolectric.setupService(LogoutService.class);
        // onHandleWork is reached by reflection with setAccessible, because it cannot be called
        // from this package. Calling it directly runs the job at once instead of waiting for the
        // queued one.
        Method onHandleWork = LogoutService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, new Intent(activity, LogoutService.class));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /api/v1/users/logout")));
        // The pending flag is cleared once the server call has gone out, so the logout is not sent
        // twice.
        assertFalse(prefs.isLogoutPending());
    }

    /**
     * Returns and removes the oldest recorded started intent, so repeated calls see successive
     * screens.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }
}
