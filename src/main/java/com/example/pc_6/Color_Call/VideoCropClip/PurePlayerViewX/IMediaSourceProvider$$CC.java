package com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.example.pc_6.Color_Call.CallerId.application.ColorPhoneApplication;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public abstract class IMediaSourceProvider$$CC {
    // Touches a static field so the interface gets initialized.
    public static void $$triggerInterfaceInit() {
        // The local is never read; only the static field access matters.
        DefaultBandwidthMeter meter = IMediaSourceProvider.BANDWIDTH_METER;
    }

    public static Uri uriParse(IMediaSourceProvider _this, @Nullable String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        } else if (!uri.startsWith("http") && !uri.startsWith("asset:///") && !uri.startsWith("content://")) {
            return Uri.fromFile(new File(uri));
        } else {
            return Uri.parse(uri);
        }
    }

    /**
     * Requires the application context to be available already, or this throws on the null
     * context.
     */
    public static String getUserAgent(IMediaSourceProvider _this) {
        Context context = ColorPhoneApplication.getContext();
        return Util.getUserAgent(context, context.getPackageName());
    }
}
