package com.example.pc_6.Color_Call.VideoCropClip;

import android.util.TypedValue;

import com.example.pc_6.Color_Call.CallerId.application.ColorPhoneApplication;

public class DimenUtil {

    /**
     * Rounds to the nearest whole pixel rather than truncating, so 1.7dp on a 1.5x density screen
     * (2.55px) gives 3px.
     */
    public static int pxFromDp(float dipValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, ColorPhoneApplication.getContext()
                .getResources().getDisplayMetrics()));
    }
    public static int getScreenWidth() {
        return ColorPhoneApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
