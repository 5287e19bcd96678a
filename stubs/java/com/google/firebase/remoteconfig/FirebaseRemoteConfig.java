package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Remote Config (the service can't be reached from here): the members the
 * app calls. Values come from system properties "remoteconfig.KEY"; API_URL_V2 and PassWord
 * default to the stub theme server on this machine (stubs/java/stubserver, port "stub.port", 8089).
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Completes at once: the values are always those of the settings. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        String server = "http://127.0.0.1:" + System.getProperty("stub.port", "8089") + "/";
        String fallback = "API_URL_V2".equals(key) ? server + "themes"
                : "PassWord".equals(key) ? "colorcall" : "";
        return System.getProperty("remoteconfig." + key, fallback);
    }
}
