package com.example.pc_6.Color_Call.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store (one SharedPreferences file).
 */
public class Preference {
    private static final String PREF_NAME = "ColorCallPrefs";
    private final SharedPreferences prefs;

    public Preference(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Returns null when the key is unset. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /** Returns "" when the key is unset. */
    public String getStringEmpty(String key) {
        return prefs.getString(key, "");
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInteger(String key) {
        return prefs.getInt(key, 0);
    }

    public void setInteger(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
