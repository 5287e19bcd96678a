package com.example.pc_6.Color_Call.VideoCropClip.Config;

import com.example.pc_6.Color_Call.R;

/**
 * Styleable arrays and indexes read by RangeSeekBar, Endpoint and PurePlayerView (res/values/attrs.xml).
 */
public final class ResourceIds {

    public static final class styleable {
        public static final int[] RangeSeekBar = R.styleable.RangeSeekBar;
        public static final int[] PurePlayerView = R.styleable.PurePlayerView;
        public static final int PurePlayerView_pt_mask_view_background = R.styleable.PurePlayerView_pt_mask_view_background;
        public static final int PurePlayerView_pt_mask_view_scale_type = R.styleable.PurePlayerView_pt_mask_view_scale_type;
    }
}
