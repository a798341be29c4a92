package com.velvemex.brushlink;

import android.text.TextUtils;

import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.prefs.DevicePrefs;
import com.velvemex.brushlink.prefs.ProfilePrefs;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.jakewharton.threetenabp.AndroidThreeTen;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;

import java.util.Locale;

/**
 * Application subclass holding the process-wide instance and the region, access-token and
 * paired-device values kept in ProfilePrefs.
 */
public class App extends MultiDexApplication {

    private static App instance;

    private boolean lowBatteryDialogShown;

    @Override
    public void onCreate() {
        // The steps below run in order: instance is only assigned after the first two, so
        // getInstance() returns null to anything they call back into.
        super.onCreate();

        // Bootstrap SDK libraries
        Fabric.with(this, new Crashlytics());

        ServiceBootstrap.initializeApp(this);

        // Save 'this' instance to static var
        instance = this;

        // Init Realm database
        Realm.init(this);

        // Runs after Realm init, so any defaults it may write can use the database.
        AppBootstrap.initDefaults();

        // Init icon library
        Iconify.with(new FontAwesomeModule());

        AndroidThreeTen.init(this);
    }

    /**
     * @return the App instance.
     */
    public static App getInstance() {
        return instance;
    }

    /**
     * @return true when a forced or a regular region id is set.
     */
    public boolean hasRegionId() {
        // Checks only that a value is present; getActiveRegionId also treats an empty value as
        // absent.
        return ProfilePrefs.getInstance(this).hasForcedRegionId()
                || ProfilePrefs.getInstance(this).hasRegionId();
    }

    /**
     * @return forced region id, or null when none is set
     */
    public String getForcedRegionId() {
        if (!ProfilePrefs.getInstance(this).hasForcedRegionId())
            return null;

        String regionId = ProfilePrefs.getInstance(this).getForcedRegionId();
        if (TextUtils.isEmpty(regionId))
            return null;

        return regionId;
    }

    /**
     * @return region id, or null when none is set
     */
    public String getRegionId() {
        if (!ProfilePrefs.getInstance(this).hasRegionId())
            return null;

        String regionId = ProfilePrefs.getInstance(this).getRegionId();
        if (TextUtils.isEmpty(regionId))
            return null;

        return regionId;
    }

    /**
     * @return active region id, the forced region id if set, else the region id
     */
    public String getActiveRegionId() {
        String forcedRegionId = getForcedRegionId();
        if (forcedRegionId != null)
            return forcedRegionId;
        return getRegionId();
    }

    /**
     * Sets the forced region id, or clears it when the region id is empty.
     *
     * @param regionId forced region id
     */
    public void setForcedRegionId(String regionId) {
        // Captured before the write so logoutIfRegionChanged can compare the before and after
        // values.
        String oldRegionId = getActiveRegionId();
        if (!TextUtils.isEmpty(regionId)) {
            ProfilePrefs.getInstance(this).setForcedRegionId(regionId);
        } else {
            ProfilePrefs.getInstance(this).clearForcedRegionId();
        }
        // May log the user out if the active region id changes as a result.
        logoutIfRegionChanged(oldRegionId);
    }

    /**
     * Removes the region id and its original locale.
     */
    public void clearRegionId() {
        // Does not call logoutIfRegionChanged, so clearing here never triggers a logout.
        ProfilePrefs.getInstance(this).clearRegionId();
        ProfilePrefs.getInstance(this).clearRegionOriginalLocale();
    }

    /**
     * Stores the region id together with its original locale.
     */
    public void setRegionId(String regionId, Locale locale) {
        // Read before writing for the same comparison as in setForcedRegionId.
        String oldRegionId = getActiveRegionId();
        ProfilePrefs.getInstance(this).setRegionId(regionId);
        // A null locale throws here, after the region id has already been stored.
        ProfilePrefs.getInstance(this).setRegionOriginalLocale(locale.toString());
        logoutIfRegionChanged(oldRegionId);
    }

    /**
     * Logs out only when the active region id differs and an access token is stored.
     */
    private void logoutIfRegionChanged(String oldRegionId) {
        String newRegionId = getActiveRegionId();

        // An empty or null old region id counts as "uk", so moving from nothing to "uk" is not a
        // change, while moving from nothing to null is.
        if (TextUtils.isEmpty(oldRegionId))
            oldRegionId = "uk";

        if (!oldRegionId.equals(newRegionId)) {
            if (getAccessToken() == null)
                return;

            // Log out when the active region changes
            ProfileManager.INSTANCE.logout();
        }
    }

    /**
     * @return true when an access token is stored and the profile manager has a stored user
     */
    public boolean isReadyToSync() {
        // Both a non-empty access token and a stored user are required.
        if (TextUtils.isEmpty(getAccessToken()))
            return false;

        if (!ProfileManager.INSTANCE.isUserStored())
            return false;

        return true;
    }

    /**
     * @return stored access token, or null when none is set
     */
    public String getAccessToken() {
        // Not named getUserId: that name is taken by Context's own (int) user id.
        String token = ProfilePrefs.getInstance(this).getAccessToken();
        return TextUtils.isEmpty(token) ? null : token;
    }

    public void setAccessToken(String accessToken) {
        ProfilePrefs.getInstance(this).setAccessToken(accessToken);
    }

    public boolean hasPairedDeviceAddress() {
        return !TextUtils.isEmpty(getPairedDeviceAddress());
    }

    public String getPairedDeviceAddress() {
        // The Bluetooth address of the paired device, as the scan compares it.
        return ProfilePrefs.getInstance(this).getPairedDeviceAddress();
    }

    public void setPairedDeviceAddress(String pairedDeviceAddress) {
        ProfilePrefs.getInstance(this).setPairedDeviceAddress(pairedDeviceAddress);
    }

    public void setLowBatteryDialogShown(boolean shown) {
        // Held only in memory; resets to false when the process restarts.
        lowBatteryDialogShown = shown;
    }

    public boolean isLowBatteryDialogShown() {
        return lowBatteryDialogShown;
    }

    public String getDeviceToken() {
        // Uses the static instance, so it fails if called before onCreate assigns it. An empty
        // token is returned as null.
        String token = DevicePrefs.getInstance(getInstance()).getDeviceTokenOr(null);
        if (token == null || token.isEmpty())
            return null;
        return token;
    }
}
