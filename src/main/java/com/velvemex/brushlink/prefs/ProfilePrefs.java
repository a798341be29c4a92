/*
 * Keeps the profile's state in the "profile" preference file: forced and stored region, access
 * token, paired device address and serial, user id, sync progress, tip and screen flags, and data
 * for a pending logout. A single lazily created instance serves the app, and each accessor reads
 * or writes one key through BasePreferences. Getters return a fixed default, or the caller's, when
 * a key is absent, so the has* methods are what tell an absent key from one stored with the
 * default value.
 */
package com.velvemex.brushlink.prefs;

import android.content.Context;

import com.common.preferences.core.BasePreferences;

/**
 * Profile preferences
 */
public final class ProfilePrefs extends BasePreferences {

    private static volatile ProfilePrefs instance;

    public ProfilePrefs(Context context) {
        init(context, "profile");
    }

    /**
     * The volatile field plus the class lock make concurrent first calls share one instance; only
     * the first caller's context is used.
     */
    public static ProfilePrefs getInstance(Context context){
        if (instance != null) return instance;
        synchronized (ProfilePrefs.class) {
            if (instance == null) {
                instance = new ProfilePrefs(context);
            }
        }
        return instance;
    }

    public static ProfilePrefs get(Context context){
        return getInstance(context);
    }

    /**
     * Forced region id
     */
    public String getForcedRegionId() {
        // Returns an empty string both when unset and when that value was stored, so
        // hasForcedRegionId is needed to know whether a value was set.
        return getString("forced_region_id", "");
    }

    public void setForcedRegionId(String value){
        putString("forced_region_id", value);
    }

    public boolean hasForcedRegionId(){
        return contains("forced_region_id");
    }

    /**
     * After removal the getter falls back to its default again.
     */
    public void clearForcedRegionId(){
        remove("forced_region_id");
    }

    /**
     * Region id
     */
    public String getRegionId() {
        return getString("region_id", "");
    }

    public void setRegionId(String value){
        putString("region_id", value);
    }

    public boolean hasRegionId(){
        return contains("region_id");
    }

    public void clearRegionId(){
        remove("region_id");
    }

    /**
     * Original locale stored with the region
     */
    public String getRegionOriginalLocale() {
        return getString("region_original_locale", "");
    }

    public void setRegionOriginalLocale(String value){
        putString("region_original_locale", value);
    }

    public void clearRegionOriginalLocale(){
        remove("region_original_locale");
    }

    /**
     * Access token
     */
    public String getAccessToken() {
        return getString("access_token", "");
    }

    public void setAccessToken(String value){
        putString("access_token", value);
    }

    /**
     * Address of the paired device
     */
    public String getPairedDeviceAddress() {
        return getString("paired_device_address", "");
    }

    public void setPairedDeviceAddress(String value){
        putString("paired_device_address", value);
    }

    /**
     * Serial number of the paired device
     */
    public void setPairedSerialNumber(String value){
        putString("paired_serial_number", value);
    }

    /**
     * User id
     */
    public int getUserId(int def){
        return getInt("user_id", def);
    }

    public void setUserId(int value){
        putInt("user_id", value);
    }

    public void clearUserId(){
        remove("user_id");
    }

    /**
     * @return time of the last sync
     */
    public long getLastSyncTime(){
        // 0 is returned while the key has never been written.
        return getLong("last_sync_time", 0L);
    }

    public void setLastSyncTime(long value){
        putLong("last_sync_time", value);
    }

    /**
     * @return id of the last sync session
     */
    public int getLastSyncSessionId(){
        // 0 is returned while no session id has been stored.
        return getInt("last_sync_session_id", 0);
    }

    public void setLastSyncSessionId(int value){
        putInt("last_sync_session_id", value);
    }

    /**
     * @return timestamp of the last sent data
     */
    public long getLastSentTimestamp(){
        return getLong("last_sent_timestamp", 0L);
    }

    public void setLastSentTimestamp(long value){
        putLong("last_sent_timestamp", value);
    }

    /**
     * The tip flags default to false, so tips count as not shown until set.
     */
    public boolean getIntroTipsShown(){
        return getBoolean("intro_tips_shown", false);
    }

    public void setIntroTipsShown(boolean value){
        putBoolean("intro_tips_shown", value);
    }

    public boolean getBrushingTipsShown(){
        return getBoolean("brushing_tips_shown", false);
    }

    public void setBrushingTipsShown(boolean value){
        putBoolean("brushing_tips_shown", value);
    }

    /**
     * Same key as isDeviceTokenSent but with the caller's default; PushListenerService.onNewToken
     * writes false here whenever a new token arrives.
     */
    public boolean getDeviceTokenSentOr(boolean def){
        return getBoolean("device_token_sent", def);
    }

    public boolean isDeviceTokenSent(){
        return getBoolean("device_token_sent", false);
    }

    public void setDeviceTokenSent(boolean value){
        putBoolean("device_token_sent", value);
    }

    /**
     * Date when the user was registered
     */
    public long getUserRegistrationDate() {
        return getLong("user_registration_date", 0L);
    }

    public void setUserRegistrationDate(long value) {
        putLong("user_registration_date", value);
    }

    public void setPlacementScreensShown(boolean value) {
        putBoolean("placement_screens_shown", value);
    }

    public boolean isChildAuthorizationEmailSet() {
        return getBoolean("child_authorization_email_set", false);
    }

    public void setChildAuthorizationEmailSet(boolean value) {
        putBoolean("child_authorization_email_set", value);
    }

    public boolean isLogoutPending() {
        return getBoolean("is_logout_pending", false);
    }

    public void setLogoutPending(boolean value) {
        putBoolean("is_logout_pending", value);
    }

    /**
     * Kept under keys separate from access_token and region_id, so writing new values there leaves
     * the pending logout's token and region intact.
     */
    public String getLogoutAccessToken() {
        return getString("logout_access_token", "");
    }

    public void setLogoutAccessToken(String value){
        putString("logout_access_token", value);
    }

    public String getLogoutRegionId() {
        return getString("logout_region_id", "");
    }

    public void setLogoutRegionId(String value){
        putString("logout_region_id", value);
    }
}
