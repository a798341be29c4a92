/*
 * Checks how MainActivity picks its first screen from the region and the account. The locale
 * decides whether a region is set on its own or the region selector is shown, a chosen region also
 * stores the original locale, and with a region set the routing goes to onboarding, the main
 * screen or child authorization.
 */
package com.velvemex.brushlink.ui.main;

import static com.velvemex.brushlink.ui.main.MainScreens.launchMain;
import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.saveYearOfBirth;
import static com.velvemex.brushlink.ui.main.MainScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.prefs.ProfilePrefs;
import com.velvemex.brushlink.ui.main.child_authorization.ChildAuthorizationFragment;
import com.velvemex.brushlink.ui.main.main.MainFragment;
import com.velvemex.brushlink.ui.main.onboarding.OnboardingFragment;
import com.velvemex.brushlink.ui.main.region_selector.RegionSelectorFragment;

import java.time.Year;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J1 Start, J2 Region: App.onCreate, then MainActivity picks the screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // No login here; each test sets up the account state it needs.
        server = MainScreens.startBackend();
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void startWithoutRegionAsksForItAndTheChoiceLeadsToOnboarding() {
        // fr_FR is not a locale that picks its region, so the selector is shown.
        MainActivity activity = launchMain();
        assertTrue(shown(activity) instanceof RegionSelectorFragment);

        activity.findViewById(com.velvemex.brushlink.R.id.btn_region_uk).performClick();
        MainScreens.idle();

        ProfilePrefs prefs = ProfilePrefs.get(App.getInstance());
        assertEquals("uk", prefs.getRegionId());
        // The choice also stores the locale it was made under, which is what later lets a new
        // locale drop the region.
        assertEquals("fr_FR", prefs.getRegionOriginalLocale());
        assertTrue(shown(activity) instanceof OnboardingFragment);
    }

    @Test
    public void localeRule() {
        // en_US and en_GB pick their region themselves
        launchMain();
        // The default qualifiers give en_US, which sets the region to "us".
        assertEquals("us", ProfilePrefs.get(App.getInstance()).getRegionId());
        // Changing the qualifiers only takes effect on the next launch below.
        RuntimeEnvironment.setQualifiers("en-rGB");
        launchMain();
        assertEquals("uk", ProfilePrefs.get(App.getInstance()).getRegionId());

        // another locale drops the region that came from a different locale
        RuntimeEnvironment.setQualifiers("de-rDE");
        MainActivity activity = launchMain();
        // The "uk" region came from en_GB, so under de_DE it is dropped and the user is asked
        // again.
        assertFalse(App.getInstance().hasRegionId());
        assertTrue(shown(activity) instanceof RegionSelectorFragment);
    }

    @Test
    public void startRoutesByAccount() throws InterruptedException {
        // a region but no account
        MainActivity activity = launchMain();
        // The default locale sets the region on its own, and with no account the user lands on
        // onboarding.
        assertTrue(shown(activity) instanceof OnboardingFragment);

        // logged in
        logIn();
        activity = launchMain();
        assertTrue(shown(activity) instanceof MainFragment);

        // logged in as a child not yet authorized by a guardian
        saveYearOfBirth(Year.now().getValue() - 10);
        activity = launchMain();
        assertTrue(shown(activity) instanceof ChildAuthorizationFragment);
    }
}
