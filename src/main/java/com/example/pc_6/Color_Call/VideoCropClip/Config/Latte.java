/*
 * Static facade over the shared Configurator singleton: init stores the application context in the
 * configurator's map under key 3, and each getter reads a value back from that map by its key.
 */
package com.example.pc_6.Color_Call.VideoCropClip.Config;

import android.content.Context;

import android.os.Handler;

public class Latte {

    public static Configurator init(Context context){
        // getApplicationContext() is stored rather than the passed context, so passing an Activity
        // does not keep that Activity alive in the static map.
        getConfigurator().getLatteConfigs().put(3,context.getApplicationContext());
        return Configurator.getInstance();
    }

    public static Configurator getConfigurator() {
        return Configurator.getInstance();
    }

    public static Context getApplicationContext() {
        return getConfiguration(3);
    }

    public static Handler getHandler() {
        return getConfiguration(7);
    }

    public static <T> T getConfiguration(Object key) {
        return getConfigurator().getConfiguration(key);
    }
}
