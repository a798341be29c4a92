/*
 * Stores the push device token in the "device" preference file, shared app-wide through one lazily
 * created instance.
 */
package com.velvemex.brushlink.prefs;

import android.content.Context;

import com.common.preferences.core.BasePreferences;

/**
 * Device preferences
 */
public final class DevicePrefs extends BasePreferences {

    private static volatile DevicePrefs instance;

    public DevicePrefs(Context context) {
        init(context, "device");
    }

    /**
     * Only the call that creates the instance uses its context; later calls return the existing
     * instance whatever context they pass.
     */
    public static DevicePrefs getInstance(Context context){
        if (instance != null) return instance;
        synchronized (DevicePrefs.class) {
            if (instance == null) instance = new DevicePrefs(context);
        }
        return instance;
    }

    public static DevicePrefs get(Context context){
        return getInstance(context);
    }

    public String getDeviceToken() {
        return getString("device_token", "");
    }

    public void setDeviceToken(String value){
        putString("device_token", value);
    }

    /**
     * Lets the caller choose the result when no token is stored, where getDeviceToken returns an
     * empty string.
     */
    public String getDeviceTokenOr(String def){
        return getString("device_token", def);
    }
}
