/*
 * Accepts one invitation and declines another for the same logged-in account, checking the toast
 * and the server state after each. Each invitation is first registered on the backend with
 * addInvitation and then opened through open, which passes an Invitation carrying its identifier
 * and company name. Accepting sets the account's company_id. Declining sends a decline request and
 * must leave the company accepted earlier in place.
 */
package com.velvemex.brushlink.ui.setup;

import static com.velvemex.brushlink.ui.main.MainScreens.EMAIL;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.velvemex.brushlink.ui.main.MainScreens;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.entities.Invitation;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J6 Pending invitation. */
@RunWith(RobolectricTestRunner.class)
public class PendingInvitationActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = SetupScreens.startBackend();
        SetupScreens.logIn();
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void acceptJoinsTheCompanyAndDeclineAnswersTheOther() {
        // The invitation must exist on the server for this email before the screen can answer it.
        server.addInvitation("INV-1", EMAIL, "NWH-5580");
        PendingInvitationActivity accepting = open("INV-1", "Northwind Health");
        assertEquals("Northwind Health", ((TextView) accepting.findViewById(R.id.company_name)).getText().toString());
        accepting.findViewById(R.id.btn_accept).performClick();
        waitFor(accepting::isFinishing);
        assertEquals(accepting.getString(R.string.invitation_accepted), ShadowToast.getTextOfLatestToast());
        // Accepting stores the invitation's company id on the account.
        assertEquals("NWH-5580", server.account(EMAIL).get("company_id").getAsString());

        server.addInvitation("INV-2", EMAIL, "RIV-2041");
        PendingInvitationActivity declining = open("INV-2", "Riverside Dental Care");
        declining.findViewById(R.id.btn_decline).performClick();
        waitFor(declining::isFinishing);
        assertEquals(declining.getString(R.string.invitation_declined), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /api/v1/users/decline_invitation")));
        // Still the first company: declining the second invitation leaves the account unchanged.
        assertEquals("NWH-5580", server.account(EMAIL).get("company_id").getAsString());
    }

    /**
     * Builds the screen for one invitation; only the identifier and the company name are set, and
     * the other fields keep their defaults.
     */
    private static PendingInvitationActivity open(String identifier, String companyName) {
        Invitation invitation = new Invitation();
        invitation.identifier = identifier;
        invitation.companyName = companyName;
        // putExtra accepts the Invitation, so it is Serializable or Parcelable and travels inside
        // the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PendingInvitationActivity.class)
                .putExtra("invitation", invitation);
        return Robolectric.buildActivity(PendingInvitationActivity.class, intent).setup().get();
    }
}
