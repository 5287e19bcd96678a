/*
 * Process-wide Application that forces the dark theme and keeps a static handle to itself for code
 * without a Context. In onCreate it sets up preferences and starts ad loading. It also passes the
 * system's memory callbacks on to Glide's image cache.
 */
package com.example.pc_6.Color_Call.CallerId.application;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.example.pc_6.Color_Call.CallerId.utils.PreferenceUtils;
import com.example.pc_6.Color_Call.googlead.GoogleNativeAdManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class ColorPhoneApplication extends MultiDexApplication {

    static {
        // Runs when the class loads, before onCreate, so every activity starts in night mode
        // whatever the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }

    /**
     * Stays null until onCreate assigns it, so getContext throws NullPointerException if called
     * earlier.
     */
    public static ColorPhoneApplication applicationInstance;

    public static ColorPhoneApplication getApplication() {
        return applicationInstance;
    }

    public static Context getContext() {

        return applicationInstance.getApplicationContext();
    }


    private void loadAd() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Requested right away; because the listener is empty, the native ad load does not wait
        // for MobileAds initialization to finish.
        GoogleNativeAdManager.getInstance().loadAd(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the calls below so they, and anything they reach, can already use
        // getApplication().
        applicationInstance = this;
        PreferenceUtils.getInstance().init(applicationInstance);
        loadAd();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(getContext()).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(getContext()).trimMemory(level);
    }

}
