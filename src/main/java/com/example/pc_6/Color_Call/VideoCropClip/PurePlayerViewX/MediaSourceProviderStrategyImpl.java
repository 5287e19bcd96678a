/*
 * Picks a provider by the URI's scheme and asks it for the MediaSource; both branches create a
 * DefaultMediaSourceProvider, so scheme-less and schemed URIs get the same progressive source.
 */
package com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.example.pc_6.Color_Call.CallerId.application.ColorPhoneApplication;
import com.google.android.exoplayer2.source.MediaSource;

public class MediaSourceProviderStrategyImpl implements IMediaSourceProvider {

    public Context getAppContext() {
        return ColorPhoneApplication.getContext();
    }

    /**
     *
     * @param uri
     * @return 需要注意，如果是多次播放同一个MediaSource，是不能使用同一个mediaSource对象的。
     */
    @Override
    public MediaSource getMediaSourceByUri(@Nullable Uri uri) {
        // A null URI returns null before any provider is created.
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        IMediaSourceProvider mediaSourceProvider;
        // A Uri parsed from a bare path with no scheme takes this branch.
        if (TextUtils.isEmpty(scheme)) {
            mediaSourceProvider = new DefaultMediaSourceProvider();
        } else {
            mediaSourceProvider = new DefaultMediaSourceProvider();
        }

        // A new provider is created on each call, so nothing carries over between requests.
        return mediaSourceProvider.getMediaSourceByUri(uri);
    }
}
