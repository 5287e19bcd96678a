/*
 * Process-wide map of configuration objects, created on the first getInstance call through the
 * lazy holder. getLatteConfigs hands out the live map, so writes through it reach every reader.
 * getConfiguration casts to whatever type the caller expects, so a wrong type fails at the
 * caller's assignment.
 */
package com.example.pc_6.Color_Call.VideoCropClip.Config;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Configurator {

    private static final HashMap<Object, Object> LATTE_CONFIGS = new HashMap<>();

    /** Key 7 holds the main-thread Handler that Latte.getHandler reads. */
    private Configurator() {
        LATTE_CONFIGS.put(7, new Handler(Looper.getMainLooper()));
    }

    public static Configurator getInstance() {
        return Holder.INSTANCE;
    }

    public final HashMap<Object, Object> getLatteConfigs() {
        return LATTE_CONFIGS;
    }

    @SuppressWarnings("unchecked")
    public final <T> T getConfiguration(Object key) {
        return (T) LATTE_CONFIGS.get(key);
    }

    private static class Holder {
        private static final Configurator INSTANCE = new Configurator();
    }
}
