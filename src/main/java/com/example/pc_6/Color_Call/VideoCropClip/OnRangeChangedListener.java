package com.example.pc_6.Color_Call.VideoCropClip;

/**
 * Callbacks report pixel positions offset by the bar's left edge on screen, not view-local
 * coordinates.
 */
public interface OnRangeChangedListener {

    /**
     *
     * @param view RangeSeekBar view
     * @param leftPercent Start percentage
     * @param rightPercent End percentage
     * @param leftPx Start point px
     * @param rightPx End point px
     * @param isLeftReference reference flag; RangeSeekBar always passes true
     */
    void onRangeChanged(RangeSeekBar view, float leftPercent, float rightPercent,
                        float leftPx, float rightPx, boolean isLeftReference);

    void onInitComplete(RangeSeekBar rangeSeekBar, float leftPx, float rightPx);

    /**
     * margin is half of the bar width minus realWidth, in whole pixels.
     */
    void setContentWidth(int realWidth, int margin);

    void onStopTrackingTouch(RangeSeekBar rangeSeekBar, boolean isLeftReference);

}
