/*
 * Checks that ProfilePrefs and DevicePrefs persist their values. A fresh instance reads what
 * another instance wrote, and clearing the profile preferences leaves the device token, which is
 * stored apart, in place.
 */
package com.velvemex.brushlink.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile and device preferences, each in its own file. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePrefsTest {

    @Test
    public void valuesReadBackByANewInstanceAndClearedPerFile() {
        Context context = RuntimeEnvironment.getApplication();
        ProfilePrefs profilePrefs = new ProfilePrefs(context);
        profilePrefs.setAccessToken("token-1");
        profilePrefs.setUserId(7);
        profilePrefs.setForcedRegionId("us");
        // After the region is set and then cleared, a later instance must report that no forced
        // region exists.
        profilePrefs.clearForcedRegionId();
        new DevicePrefs(context).setDeviceToken("fcm-1");

        ProfilePrefs reread = new ProfilePrefs(context);
        assertEquals("token-1", reread.getAccessToken());
        assertEquals(7, reread.getUserId(-1));
        assertFalse(reread.hasForcedRegionId());

        // a logout clears the profile file; the device token is kept in its own
        reread.clear();
        // getUserId returns its argument when nothing is stored, so getting -1 after clear shows
        // that the id was removed.
        assertEquals(-1, new ProfilePrefs(context).getUserId(-1));
        assertEquals("fcm-1", new DevicePrefs(context).getDeviceToken());
    }
}
