/*
 * Hosts an ExoPlayer surface together with a mask image, a thumbnail and a progress bar, and
 * builds a looping SimpleExoPlayer for the stored video path on demand. Host lifecycle calls build
 * the player in onStart/onResume and release it in onPause/onStop/onDestroy. Settings such as
 * playWhenReady, silence and the external listener live in fields so each rebuilt player gets them
 * again. Player callbacks drive a self-rescheduling progress loop that reports times to an
 * OnVideoProgressListener and switch the thumbnail, progress bar and mask. EventBus phone-call and
 * test-call-dialog events release or rebuild the player; registration happens lazily in
 * isAttachedToWindow and ends on detach.
 */
package com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.pc_6.Color_Call.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.video.VideoListener;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：仅有播放界面的播放控件
 */
public class PurePlayerView extends FrameLayout implements
        Player.EventListener,
        VideoListener {

    public static final String TAG = "PurePlayerView";

    /**
     * init uses the XML scale-type integer directly as an index here, so 6 selects CENTER_CROP;
     * usable values are 0 to 7.
     */
    public static final ImageView.ScaleType[] sScaleTypeArray = new ImageView.ScaleType[]{
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE,
    };
    /**
     * Marks that no scale-type attribute was given; init skips setScaleType for any negative
     * value.
     */
    private static final int DEFAULT_VALUE = -1;

    public PlayerView playerView;
    /**
     * Turns the path string into a Uri and then a MediaSource each time a source is prepared.
     */
    public MediaSourceProviderProxy mMediaSourceProviderProxy = new MediaSourceProviderProxy();
    /**
     * Null until initializePlayer and again after releasePlayer, so each setter checks for null
     * and only stores its value when there is no player.
     */
    public SimpleExoPlayer player;
    public ImageView thumbnailView;
    public ImageView maskView;
    public ProgressBar progressBar;
    /**
     * Kept across releases so initializePlayer can prepare it again, and compared against the path
     * in a TestCallDialogEvent.
     */
    public String videoPath;
    public OnVideoProgressListener mOnVideoProgressListener;
    /**
     * Only the latest external listener is stored; initializePlayer adds it to every newly built
     * player.
     */
    public Player.EventListener mPlayerEventListener;

    /**
     * Created with the player and cleared with it, then passed to the audio manager once playback
     * is ready.
     */
    public DefaultTrackSelector trackSelector;
    public AudioTrackSelectorUpdateManager mAudioTrackSelectorUpdateManager;

    /**
     * Scratch objects that updateProgress fills on each tick instead of allocating new ones.
     */
    public final Timeline.Period period;
    public final Timeline.Window window;

    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending tick before the next one
     * is posted.
     */
    public final Runnable updateProgressAction = this::updateProgress;

    public boolean playWhenReady = true;
    public boolean isSilent = false;
    public Context context;
    /**
     * When set to 3, phone-call events are ignored.
     */
    public int mPreviewType = 0;
    /**
     * Set by the public init and release methods but left unchanged by the call-driven variants,
     * so it records whether playback was wanted before a call interrupted it.
     */
    public boolean isVideoPlaying = false;
    public boolean testCallDialogHidden = true;
    /**
     * When false, TestCallDialogEvent is ignored entirely.
     */
    public boolean responseForTestCallDialogEvent = true;

    public PurePlayerView(@NonNull Context context) {
        this(context, null);
    }

    public PurePlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init runs before the final period and window fields are assigned, so nothing in init may
     * reach updateProgress.
     */
    public PurePlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);

        period = new Timeline.Period();
        window = new Timeline.Window();
    }

    /**
     * Reads the mask attributes, inflates the layout into this view and looks up the child views
     * by id. The later lookups depend on the layout providing maskView, exoPlayerView, pbar and
     * ivthumb.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        int scaleTypeInt = DEFAULT_VALUE;
        Drawable backgroundDrawable = null;
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PurePlayerView);
            backgroundDrawable = typedArray.getDrawable(R.styleable.PurePlayerView_pt_mask_view_background);
            scaleTypeInt = typedArray.getInt(R.styleable.PurePlayerView_pt_mask_view_scale_type, DEFAULT_VALUE);
            // The TypedArray must be recycled after reading and must not be used after this call.
            typedArray.recycle();
        }

        LayoutInflater.from(getContext()).inflate(R.layout.view_pure_player, this, true);

        maskView = findViewById(R.id.maskView);

        if (backgroundDrawable != null) {
            maskView.setBackground(backgroundDrawable);
        }

        if (scaleTypeInt >= 0) {
            maskView.setScaleType(sScaleTypeArray[scaleTypeInt]);
        }
        playerView = findViewById(R.id.exoPlayerView);
        progressBar = findViewById(R.id.pbar);
        thumbnailView = findViewById(R.id.ivthumb);

        mAudioTrackSelectorUpdateManager = new AudioTrackSelectorUpdateManager();

    }

    /**
     * A null listener throws. If a player already exists the listener is attached immediately;
     * otherwise it is attached when the player is built.
     */
    public void addPlayerEventListener(Player.EventListener playerEventListener) {
        if (playerEventListener == null) {
            throw new IllegalArgumentException("Player.EventListener must be not null!");
        }

        this.mPlayerEventListener = playerEventListener;

        if (player != null) {
            player.addListener(mPlayerEventListener);
        }
    }

    public int getResizeMode() {
        return playerView.getResizeMode();
    }

    /**
     * Marks playback as wanted, so a later phone-call event may resume it.
     */
    public void initializePlayer() {
        initializePlayer(true);
    }

    @Override
    public boolean isAttachedToWindow() {
        // Each attachment check registers this view with EventBus if it is attached and not
        // already registered. updateProgress calls this method, so the progress loop keeps the
        // view subscribed while attached; a detached view stays unregistered. The registered check
        // prevents a double registration, which EventBus would reject.
        if (super.isAttachedToWindow() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return super.isAttachedToWindow();
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Reports the current times, then posts itself again with a delay that follows the playback
     * speed. The loop stops on idle or ended states, or when the view is detached or has no
     * listener, until a player callback calls it again.
     */
    @SuppressWarnings("ConstantConditions")
    public void updateProgress() {
        if (!isAttachedToWindow() || mOnVideoProgressListener == null) {
            return;
        }

        long duration = 0;
        long bufferedPosition = 0;
        long position = 0;

        if (player != null) {

            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                int currentWindowIndex = player.getCurrentWindowIndex();
                // Duration comes from the current window's durationUs converted to milliseconds.
                timeline.getWindow(currentWindowIndex, window);
                for (int i = window.firstPeriodIndex; i <= window.lastPeriodIndex; i++) {
                    timeline.getPeriod(i, period);
                }
                duration += window.durationUs;
            }
            duration = C.usToMs(duration);

            // This offset is zero, so position and buffered position are the player's own values.
            long contentWindowStartPositionMs = C.usToMs(0);
            position = player.getCurrentPosition() + contentWindowStartPositionMs;
            bufferedPosition = contentWindowStartPositionMs + player.getBufferedPosition();
        }

        if (mOnVideoProgressListener != null) {
            mOnVideoProgressListener.onVideoProgress(duration, bufferedPosition, position);
        }

        // Remove scheduled updates.
        removeCallbacks(updateProgressAction);
        // Schedule an update if necessary.
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        // playbackState can only be non-idle when player is non-null, so the player calls below
        // cannot hit null.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            long delayMs;
            if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                delayMs = 1000;
                float playbackSpeed = player.getPlaybackParameters().speed;
                if (playbackSpeed <= 0.1f) {
                    delayMs = 1000L;
                } else if (playbackSpeed <= 5.0f) {
                    // At speed 1 the period is 1000 / round(1) = 1000 ms. At speed 0.5 it is 1000
                    // / round(2) = 500 ms. At speed 2, round(0.5) is 1, so the period is 1000 ms.
                    long mediaTimeUpdatePeriodMs = 1000 / Math.max(1, Math.round(1 / playbackSpeed));
                    // Aligns the next tick with the next whole period of media time: at position
                    // 2300 and a 1000 ms period, the delay is 700.
                    long mediaTimeDelayMs = mediaTimeUpdatePeriodMs - (position % mediaTimeUpdatePeriodMs);
                    // Delays shorter than a fifth of the period skip ahead one period: at position
                    // 2850 the delay of 150 is below 200, so it becomes 1150.
                    if (mediaTimeDelayMs < (mediaTimeUpdatePeriodMs / 5)) {
                        mediaTimeDelayMs += mediaTimeUpdatePeriodMs;
                    }
                    // Converts the media-time delay to wall-clock time: at speed 0.5, a media
                    // delay of 200 becomes 400 ms.
                    delayMs = playbackSpeed == 1 ? mediaTimeDelayMs : (long) (mediaTimeDelayMs / playbackSpeed);
                } else {
                    delayMs = 200;
                }
            } else {
                delayMs = 1000;
            }
            postDelayed(updateProgressAction, delayMs);
        }
    }

    public void onDestroy() {
        releasePlayer();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here balances the lazy registration above. A later isAttachedToWindow call
        // registers the view again once it is attached again.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. State 1 releases the player but keeps isVideoPlaying. State 0
     * rebuilds the player only if that flag is still set, so a player the host stopped stays
     * stopped. Other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneCallEvent event) {
        if (event != null && mPreviewType != 3) {
            switch (event.getCallState()) {
                case 0:
                    if (isVideoPlaying) {
                        initializePlayer(false);
                    }
                    break;
                case 1:
                    releasePlayer(false);
                    break;
                default:
                    break;
            }
        }
    }

    public void onPause() {
        releasePlayer();
    }

    /**
     * Any playback error shows a fixed toast. The player is neither released nor retried here, and
     * the composed message is not displayed.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {

        error.printStackTrace();
        try
        {
            if (error!=null)
            {
                String message;

                if (error.getSourceException() != null) {
                    message = "SourceException-->" + error.getSourceException().toString();
                } else if (error.getRendererException() != null) {
                    message = "RendererException-->" + error.getRendererException().toString();
                } else if (error.getUnexpectedException() != null) {
                    message = "UnexpectedException-->" + error.getUnexpectedException().toString();
                }
                Toast.makeText(context, "PLease Wait, Downloading Progressing Video!", Toast.LENGTH_SHORT).show();
            } }
        catch (Exception e)
        {
            e.printStackTrace(); }
 }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * Each state change restarts the progress loop. The progress bar is only ever hidden here,
     * once the player reaches READY.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        updateProgress();

        if (playbackState == Player.STATE_READY) {
            // Hands the live player and its selector to the audio manager each time playback
            // becomes ready.
            mAudioTrackSelectorUpdateManager.updateAudioTrackSelector(player, trackSelector);
        }
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                thumbnailView.setVisibility(View.VISIBLE);
                Log.i("PurePlayerViewSet", " : STATE_BUFFERING");
                break;
            case Player.STATE_ENDED:
                thumbnailView.setVisibility(View.VISIBLE);
                Log.i("PurePlayerViewSet", " : STATE_ENDED");
                break;
            case Player.STATE_IDLE:
                thumbnailView.setVisibility(View.VISIBLE);
                Log.i("PurePlayerViewSet", " : STATE_IDLE");

                break;
            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);
                thumbnailView.setVisibility(View.GONE);
                Log.i("PurePlayerViewSet", " : STATE_READY");

                break;
            default:
                break;
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        // Refreshes progress right away instead of waiting for the next scheduled tick.
        updateProgress();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        updateProgress();
    }

    /**
     * The mask is shown again whenever initializePlayer or the clipping setVideoPath prepares a
     * source, so it covers the surface until a frame is drawn.
     */
    @Override
    public void onRenderedFirstFrame() {
        maskView.setVisibility(View.GONE);
    }

    public void onResume() {
        initializePlayer();
    }

    public void onStart() {
        initializePlayer();
    }

    public void onStop() {
        releasePlayer();
    }

    public void releasePlayer() {
        releasePlayer(true);
    }

    /**
     * A full release followed by a rebuild, which prepares videoPath again from the start.
     */
    public void retryStart() {
        releasePlayer();
        initializePlayer();
    }

    public void setMaskViewColor(@ColorInt int color) {
        maskView.setBackgroundColor(color);
    }

    public void setMaskViewScaleType(ImageView.ScaleType scaleType) {
        maskView.setScaleType(scaleType);
    }

    public void setOnAudioTrackSelectorGottenListener(AudioTrackSelectorUpdateManager.OnAudioTrackSelectorGottenListener onAudioTrackSelectorGottenListener) {
        mAudioTrackSelectorUpdateManager.setOnAudioTrackSelectorGottenListener(onAudioTrackSelectorGottenListener);
    }

    public void setOnVideoProgressListener(OnVideoProgressListener onVideoProgressListener) {
        this.mOnVideoProgressListener = onVideoProgressListener;
    }

    /**
     * Stored so the value survives player rebuilds, and applied immediately when a player exists.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Treats the last '/' segment of the path as an integer raw resource id, so ".../123" plays
     * raw resource 123. Parse or build failures are caught and printed. The path is not stored in
     * videoPath, so a rebuild does not replay it.
     */
    public void setRawVideoPath(String path, Context context) {
        try {

            String[] pathSegments=path.trim().split("/");
            Log.i("VideoPathUriVVV"," Final : "+Integer.parseInt(pathSegments[pathSegments.length - 1]));
            Uri mp4VideoUri = RawResourceDataSource.buildRawResourceUri(Integer.parseInt(pathSegments[pathSegments.length - 1]));
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, "MyExoplayer");
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            // This is the MediaSource representing the media to be played.
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mp4VideoUri);

            if (player != null) {
                player.prepare(videoSource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setResizeMode(int resizeMode) {
        playerView.setResizeMode(resizeMode);
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
        if (player != null) {
            // Volume 0 mutes and volume 1 restores full player volume; the flag is reapplied when
            // the next player is built.
            player.setVolume(isSilent ? 0 : 1);
        }
    }

    public void setSkinPreviewType(int previewType) {
        mPreviewType = previewType;
    }

    /**
     * Empty or null paths are ignored. The path is stored even without a player, so the next
     * initializePlayer prepares it. Unlike the other prepare paths, this one leaves the mask as it
     * is.
     */
    public void setVideoPath(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            this.videoPath = videoPath;
            if (player != null) {
                player.prepare(mMediaSourceProviderProxy.getMediaSourceByUri(mMediaSourceProviderProxy.uriParse(videoPath)));


            }
        }
    }

    /**
     * The clip bounds are in microseconds and passed to ClippingMediaSource. Only the path is
     * stored, so a later rebuild through initializePlayer plays the whole video without clipping.
     */
    public void setVideoPath(String videoPath, long clipStartPositionUs, long clipEndPositionUs) {
        if (!TextUtils.isEmpty(videoPath)) {
            this.videoPath = videoPath;
            if (player != null) {
                maskView.setVisibility(View.VISIBLE);
                player.prepare(new ClippingMediaSource(
                        mMediaSourceProviderProxy.getMediaSourceByUri(mMediaSourceProviderProxy.uriParse(videoPath)),
                        clipStartPositionUs,
                        clipEndPositionUs));
            }
        }
    }

    /**
     * Builds the player only when none exists. Every call re-prepares videoPath, which restarts
     * playback on an existing player. The boolean lets call-driven rebuilds leave isVideoPlaying
     * untouched.
     */
    private void initializePlayer(boolean updatePlayingFlag) {
        if (updatePlayingFlag) {
            isVideoPlaying = true;
        }
        if (player == null) {
            trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
            // In order: minimum buffer 15 s, maximum buffer 50 s, 1.5 s buffered before playback
            // starts, and 5 s buffered after a rebuffer.
            LoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                            15000,
                            50000,
                            1500,
                            5000)
                    .build();
            player = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).setLoadControl(loadControl)
                    .setBandwidthMeter(IMediaSourceProvider.BANDWIDTH_METER).build();
            // REPEAT_MODE_ONE loops the current item, so STATE_ENDED is not reached while looping.
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            player.setPlayWhenReady(playWhenReady);
            player.setVolume(isSilent ? 0 : 1);
            player.addVideoListener(this);
            player.addListener(this);
            if (mPlayerEventListener != null) {
                player.addListener(mPlayerEventListener);
            }
            playerView.setPlayer(player);
        }
        // With no path the player is still built but nothing is prepared, and it stays idle.
        if (!TextUtils.isEmpty(videoPath)) {
            maskView.setVisibility(View.VISIBLE);
            Log.i("DevPurePlayer"," 1 : "+ mMediaSourceProviderProxy.uriParse(videoPath));
            player.prepare(mMediaSourceProviderProxy.getMediaSourceByUri(mMediaSourceProviderProxy.uriParse(videoPath)));

        }
    }

    /**
     * Releasing and nulling the player and selector makes the next initializePlayer build fresh
     * ones. Passing false keeps isVideoPlaying so a call-driven resume can tell whether playback
     * was wanted.
     */
    private void releasePlayer(boolean updatePlayingFlag) {
        if (updatePlayingFlag) {
            isVideoPlaying = false;
        }
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * Runs on the main thread and reacts only to events whose path matches this view's non-empty
     * videoPath. A show event pauses and releases the player. A hide event resumes only after an
     * earlier show paused this view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TestCallDialogEvent event) {
        if (responseForTestCallDialogEvent && event != null
                && !TextUtils.isEmpty(event.getVideoPath())
                && TextUtils.equals(videoPath, event.getVideoPath())) {
            if (event.isShow()) {
                testCallDialogHidden = false;
                setPlayWhenReady(false);
                releasePlayer();
            } else {
                // testCallDialogHidden ensures resume happens only after this view was paused by a
                // show event, not on a stray hide event.
                if (!testCallDialogHidden) {
                    testCallDialogHidden = true;
                    setPlayWhenReady(true);
                    initializePlayer();
                }
            }
        }
    }

    /**
     * All three values are in milliseconds; the total comes from the current window's duration.
     */
    public interface OnVideoProgressListener {
        void onVideoProgress(long videoTotalDuration, long videoBufferedDuration, long videoCurrentPosition);
    }
}
