/*
 * Asks MediaUtil whether the player and track selector offer an audio track selection and reports
 * the yes/no answer to one registered listener. The listener has to be set before
 * updateAudioTrackSelector is called, because updates that arrive with no listener are dropped.
 */
package com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX;

import androidx.annotation.Nullable;

import com.example.pc_6.Color_Call.VideoCropClip.Util.MediaUtil;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class AudioTrackSelectorUpdateManager {

    public OnAudioTrackSelectorGottenListener mIOnAudioTrackSelectorGotten;

    public void setOnAudioTrackSelectorGottenListener(OnAudioTrackSelectorGottenListener iOnAudioTrackSelectorGotten) {
        mIOnAudioTrackSelectorGotten = iOnAudioTrackSelectorGotten;
    }

    public void updateAudioTrackSelector(@Nullable Player player, @Nullable DefaultTrackSelector trackSelector) {
        // Any null among player, selector or listener makes the call a silent no-op; nothing is
        // queued, so the answer is not delivered later.
        if (player != null && trackSelector != null && mIOnAudioTrackSelectorGotten != null) {
            boolean hasAudioTrackSelector = MediaUtil.hasAudioTrackSelector(player, trackSelector);
            mIOnAudioTrackSelectorGotten.onAudioTrackSelectorGotten(hasAudioTrackSelector);
        }
    }

    public interface OnAudioTrackSelectorGottenListener {
        void onAudioTrackSelectorGotten(boolean hasAudioTrackSelector);
    }

}
