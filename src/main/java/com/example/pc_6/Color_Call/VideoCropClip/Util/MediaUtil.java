/*
 * Reports whether the media a DefaultTrackSelector has mapped contains audio, by scanning the
 * renderer mapping from its latest selection.
 */
package com.example.pc_6.Color_Call.VideoCropClip.Util;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public class MediaUtil {

    /**
     * True when the selector's current mapping has an audio renderer with at least one track group.
     */
    public static boolean hasAudioTrackSelector(Player player, DefaultTrackSelector trackSelector) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        // No mapping exists until the selector has made a track selection, so the answer is false
        // before then.
        if (mappedTrackInfo == null) {
            return false;
        }
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            // An audio renderer with no track groups means the media offered it nothing, so both
            // tests are needed.
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO
                    && mappedTrackInfo.getTrackGroups(i).length != 0) {
                return true;
            }
        }
        return false;
    }
}
