/*
 * Implements the provider contract by handing every request to a MediaSourceProviderStrategyImpl
 * created in the constructor.
 */
package com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX;

import android.content.Context;
import android.net.Uri;

import com.example.pc_6.Color_Call.CallerId.application.ColorPhoneApplication;
import com.google.android.exoplayer2.source.MediaSource;

/**
 * 一个代理类，持有MediaSourceProviderStrategyImpl对象的实例。
 */
public class MediaSourceProviderProxy implements IMediaSourceProvider {

    /**
     * Public and non-final, so callers may assign another provider; getMediaSourceByUri then
     * forwards to whatever is held here.
     */
    public IMediaSourceProvider mediaSourceProvider;

    public MediaSourceProviderProxy() {
        mediaSourceProvider = new MediaSourceProviderStrategyImpl();
    }

    public Context getAppContext() {
        return ColorPhoneApplication.getContext();
    }


    /**
     *
     * @param uri
     * @return 需要注意，如果是多次播放同一个MediaSource，是不能使用同一个mediaSource对象的。
     */
    @Override
    public MediaSource getMediaSourceByUri(Uri uri) {
        // No null check here; null handling is left to the delegate, and the default one returns
        // null for a null URI.
        return mediaSourceProvider.getMediaSourceByUri(uri);
    }
}
