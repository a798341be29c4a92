// Stand-in for com.common.preferences.core.BasePreferences (an in-house library not served by any
// registry): a thin wrapper over one SharedPreferences file, with the members prefs/ and
// ProfileManager call.
package com.common.preferences.core;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BasePreferences {

    private SharedPreferences preferences;

    protected void init(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    protected void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    protected boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    protected void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    protected int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    protected void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    protected long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    protected void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
