/*
 * Builds an ExoPlayer progressive media source for a URI, reading through a
 * DefaultDataSourceFactory that uses the application context, the interface's user agent and the
 * shared bandwidth meter.
 */
package com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX;

import android.net.Uri;

import com.example.pc_6.Color_Call.CallerId.application.ColorPhoneApplication;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class DefaultMediaSourceProvider implements IMediaSourceProvider {

    @Override
    public MediaSource getMediaSourceByUri(Uri uri) {
        // A null URI returns null instead of throwing, so callers must check the result.
        if (uri == null) {
            return null;
        }
        // A new factory and source are built on every call, so each call returns a fresh
        // MediaSource.
        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(ColorPhoneApplication.getContext() /* context */, getUserAgent(), BANDWIDTH_METER);
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        return mediaSource;
    }
}
