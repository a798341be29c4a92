/*
 * Checks that the user type picks which Rewards tab fragment appears, and what each fragment does.
 * Each test starts its own backend with the account tweak it needs; rewardsTab then logs in, opens
 * the main screen and taps the tab. Dental rewards are checked end to end: the points header, the
 * claim buttons, a confirmed redemption that lowers both the shown and the stored points, and the
 * redeemed label. The insurance and online variants are checked for their company reward and for
 * the link that opens a browser.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import static com.velvemex.brushlink.ui.main.MainScreens.clickDialogButton;
import static com.velvemex.brushlink.ui.main.MainScreens.launchMain;
import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.shownTab;
import static com.velvemex.brushlink.ui.main.MainScreens.tapTab;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.main.MainActivity;
import com.velvemex.brushlink.ui.main.MainScreens;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23 Rewards tabs: the user type picks dental rewards (list, redeem), insurance rewards or the online page. */
@RunWith(RobolectricTestRunner.class)
public class RewardsFragmentsTest {

    private BackendServer server;

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void dentalRewardsListedAndRedeemed() throws InterruptedException {
        // The default account gets DentalRewardsFragment.
        server = MainScreens.startBackend();
        MainActivity activity = rewardsTab();
        assertTrue(shownTab(activity) instanceof DentalRewardsFragment);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TextView header = (TextView) waitForRow(list, 0);
        // The seeded account holds 650 points, and the header formats that number.
        waitFor(() -> header.getText().toString().equals(activity.getString(R.string.rewards_available_points_fmt, 650)));

        // rows: header, "available" title, offers by points (200, 500, 1500), "history" title
        Button claim = waitForRow(list, 2).findViewById(R.id.btn_claim);
        // Row 2 is the 200-point offer; 650 points cover it, so it shows the plain claim label.
        assertEquals(activity.getString(R.string.btn_claim), claim.getText().toString());
        // Row 4 is the 1500-point offer: 1500 - 650 = 850 points short, and that number is shown
        // on its button.
        assertEquals(activity.getString(R.string.btn_claim_more_points_fmt, 850),
                ((Button) waitForRow(list, 4).findViewById(R.id.btn_claim)).getText().toString());

        claim.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Redeeming the 200-point offer leaves 650 - 200 = 450, both in the header and in the
        // server's stored account.
        waitFor(() -> header.getText().toString().equals(activity.getString(R.string.rewards_available_points_fmt, 450)));
        assertEquals(450, server.account(MainScreens.EMAIL).get("points").getAsInt());
        // getChildAt(2) counts laid-out child rows, so it matches adapter position 2 while the
        // list is scrolled to the top.
        waitFor(() -> activity.getString(R.string.btn_claim_redeemed).equals(
                ((Button) list.getChildAt(2).findViewById(R.id.btn_claim)).getText().toString()));
    }

    @Test
    public void insuranceUserSeesTheCompanyReward() throws Exception {
        server = MainScreens.startBackend(account -> {
            // user_type 3 together with a company_id gives the insurance fragment for that
            // company.
            account.addProperty("user_type", 3);
            account.addProperty("company_id", "NWH-5580");
        });
        MainActivity activity = rewardsTab();
        assertTrue(shownTab(activity) instanceof InsuranceRewardsFragment);
        TextView rewardName = activity.findViewById(R.id.reward_name);
        waitFor(() -> rewardName.getText().toString().equals("Gold smile"));
        assertEquals("Northwind Health", ((TextView) activity.findViewById(R.id.company_name)).getText().toString());
        // the company average: Ana's session (82) and the five of the seeded Northwind accounts
        assertEquals("76", ((TextView) activity.findViewById(R.id.points)).getText().toString());
    }

    @Test
    public void onlineUserGetsTheRewardsPage() throws Exception {
        // user_type 1 gives the online rewards page.
        server = MainScreens.startBackend(account -> account.addProperty("user_type", 1));
        MainActivity activity = rewardsTab();
        assertTrue(shownTab(activity) instanceof OnlineRewardsFragment);
        MainScreens.forgetStarted(activity);
        activity.findViewById(R.id.link).performClick();
        // The link starts an ACTION_VIEW intent, which a browser handles.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
    }

    private MainActivity rewardsTab() throws InterruptedException {
        logIn();
        MainActivity activity = launchMain();
        tapTab(activity, R.id.action_rewards);
        return activity;
    }

    /**
     * waitFor retries until the row is bound, since rows appear only after the backend answers and
     * the list lays out; the second lookup then returns that row's view.
     */
    private static android.view.View waitForRow(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
