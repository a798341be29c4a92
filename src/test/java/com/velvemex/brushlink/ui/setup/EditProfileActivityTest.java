/*
 * Walks the edit-profile flow for a logged-in account: name, year of birth, one button on each
 * choice screen, and the session length last. Each click is followed by idle so the next step's
 * views exist before they are looked up. Once the activity finishes, the stored server account and
 * ProfileManager's current user are checked against the choices made. setUp starts the backend
 * with user_type 1, which is the account type that also gets the session length step.
 */
package com.velvemex.brushlink.ui.setup;

import static com.velvemex.brushlink.ui.main.MainScreens.EMAIL;
import static com.velvemex.brushlink.ui.main.MainScreens.idle;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.velvemex.brushlink.ui.main.MainScreens;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.brushing.ProfileManager;

import backend.BackendServer;

import me.philio.pinentry.PinEntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J7 Edit profile. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // a consumer account (neither dental nor insurance), which also picks a session length
        server = SetupScreens.startBackend(account -> account.addProperty("user_type", 1));
        SetupScreens.logIn();
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void stepsThroughTheProfileThenSavesItAndTheSessionLength() {
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.name_input);
        // The name field starts out filled with the stored first name.
        assertEquals("Ana", name.getText().toString());
        name.setText("Anna");
        activity.findViewById(R.id.btn_next).performClick();
        idle();

        // the stored year stays filled in
        PinEntryView year = activity.findViewById(R.id.year_of_birth_input);
        assertEquals("1990", year.getText().toString());
        activity.findViewById(R.id.btn_next).performClick();
        idle();
        // Each of these buttons answers one step and moves on, so their order must match the order
        // of the steps.
        for (int button : new int[] {R.id.btn_male, R.id.btn_manual, R.id.btn_left_hand, R.id.btn_lower_center}) {
            activity.findViewById(button).performClick();
            idle();
        }

        // The session length step shows only after the last choice has been handled.
        waitFor(() -> activity.findViewById(R.id.btn_three_minutes) != null);
        activity.findViewById(R.id.btn_three_minutes).performClick();
        waitFor(activity::isFinishing);

        JsonObject account = server.account(EMAIL);
        assertEquals("Anna", account.get("first_name").getAsString());
        assertEquals("male", account.get("gender").getAsString());
        // These numbers are what the manual, left-hand and lower-center choices store.
        assertEquals(1, account.get("brush_type").getAsInt());
        assertEquals(0, account.get("brushing_hand").getAsInt());
        assertEquals(0, account.get("start_brush_position").getAsInt());
        // Three minutes is saved as 180 seconds, that is 3 × 60.
        assertEquals(180, account.getAsJsonObject("brushing_plan").get("overall_time").getAsInt());
        // The in-memory profile is updated too, not only the server copy.
        assertEquals("Anna", ProfileManager.INSTANCE.getCurrentUser().firstName);
    }
}
