/*
 * Contract for turning a URI into an ExoPlayer MediaSource, plus shared helpers: one bandwidth
 * meter held as an interface constant, string-to-Uri conversion and a user agent built from the
 * application context. Implementations call these helpers while building sources, and the static
 * overloads repeat the default methods' logic.
 */
package com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.example.pc_6.Color_Call.CallerId.application.ColorPhoneApplication;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public interface IMediaSourceProvider {

    /**
     * Interface fields are implicitly static final, so every implementation and every source built
     * with it share this one meter instance.
     */
    DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * @param uri
     * @return 需要注意，如果是多次播放同一个MediaSource，是不能使用同一个mediaSource对象的。
     */
    MediaSource getMediaSourceByUri(Uri uri);

    default Uri uriParse(@Nullable String uri) {
        // Null and empty strings both return null.
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        // Strings with none of these prefixes are treated as file paths, e.g. "/sdcard/a.mp4"
        // becomes a file Uri; anything starting with "http", https included, is parsed as it is.
        if (!uri.startsWith("http") && !uri.startsWith("asset:///") && !uri.startsWith("content://")) {
            return Uri.fromFile(new File(uri));
        }

        return Uri.parse(uri);
    }

    default String getUserAgent() {
        Context context = ColorPhoneApplication.getContext();
        // Util.getUserAgent combines the package name with the app version and platform details
        // into the user agent string.
        return Util.getUserAgent(context, context.getPackageName());
    }

    // Touches a static field so the interface gets initialized.
    static void triggerInterfaceInit() {
        DefaultBandwidthMeter meter = IMediaSourceProvider.BANDWIDTH_METER;
    }

    static Uri uriParse(IMediaSourceProvider provider, @Nullable String uri) {
        // Same branching as the default uriParse: empty gives null, strings without an http, asset
        // or content prefix become file Uris, and the rest are parsed.
        if (TextUtils.isEmpty(uri)) {
            return null;
        } else if (!uri.startsWith("http") && !uri.startsWith("asset:///") && !uri.startsWith("content://")) {
            return Uri.fromFile(new File(uri));
        } else {
            return Uri.parse(uri);
        }
    }

    static String getUserAgent(IMediaSourceProvider provider) {
        Context context = ColorPhoneApplication.getContext();
        return Util.getUserAgent(context, context.getPackageName());
    }
}
