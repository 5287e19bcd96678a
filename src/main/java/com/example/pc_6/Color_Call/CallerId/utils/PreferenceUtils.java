package com.example.pc_6.Color_Call.CallerId.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings store of the caller-id part; init is called once from the Application.
 */
public class PreferenceUtils {
    private static final String PREF_NAME = "CallerIdPrefs";
    private static PreferenceUtils instance;
    private SharedPreferences preferences;

    public static synchronized PreferenceUtils getInstance() {
        if (instance == null) {
            instance = new PreferenceUtils();
        }
        return instance;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** False when the key is unset. */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /** Null when the key is unset. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /** 0 when the key is unset. */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putPreference(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
