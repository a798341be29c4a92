/*
 * Checks that the intro tips start only on the first launch of MainActivity after the flag is
 * reset, that showing them sets the flag, and that their three-page pager finishes on the last
 * page.
 */
package com.velvemex.brushlink.ui.main;

import static com.velvemex.brushlink.ui.main.MainScreens.launchMain;
import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.prefs.ProfilePrefs;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J26 Intro tips: shown once, on the first start of the main screen; the empty last page closes them. */
@RunWith(RobolectricTestRunner.class)
public class IntroTipsActivityTest {

    /**
     * Started and logged into before each test, and stopped after it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws InterruptedException {
        server = MainScreens.startBackend();
        logIn();
        // The flag is cleared after the login so the next launch counts as the first start.
        ProfilePrefs.get(App.getInstance()).setIntroTipsShown(false);
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void shownOnFirstStartAndClosedByTheLastPage() {
        MainActivity main = launchMain();
        Intent intro = null;
        // Drains every started intent, because the main screen may start more than one; a null
        // component is treated as not the intro.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (IntroTipsActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
                intro = started;
            }
        }
        assertNotNull(intro);
        // Starting the intro tips sets the flag that keeps them from showing again.
        assertTrue(ProfilePrefs.get(App.getInstance()).getIntroTipsShown());

        // not again on the next start
        MainActivity again = launchMain();
        // On the second launch no started intent may target IntroTipsActivity.
        for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertFalse(IntroTipsActivity.class.getName().equals(
                    started.getComponent() == null ? null : started.getComponent().getClassName()));
        }

        // The intent captured on the first launch is reused to open the tips screen.
        IntroTipsActivity tips = MainScreens.launch(IntroTipsActivity.class, intro);
        ViewPager pager = tips.findViewById(R.id.pager);
        // Three pages, the last one empty; reaching index 2 closes the screen.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertFalse(tips.isFinishing());
        pager.setCurrentItem(2);
        assertTrue(tips.isFinishing());
    }
}
