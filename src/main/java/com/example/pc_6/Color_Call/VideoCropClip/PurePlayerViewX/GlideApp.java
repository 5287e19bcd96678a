/*
 * Thin static wrapper that forwards each call to Glide's own static methods, so callers get,
 * replace or reset the single global Glide instance through this class.
 */
package com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public final class GlideApp {

    @NonNull
    public static Glide get(@NonNull Context context) {
        return Glide.get(context);
    }

    @Deprecated
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(Glide glide) {
        Glide.init(glide);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        // Clears Glide's global instance; a later get builds a new one.
        Glide.tearDown();
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Builds the global instance from the given builder's options instead of the defaults that
        // get would use.
        Glide.init(context, builder);
    }
}
