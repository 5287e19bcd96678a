package com.example.pc_6.Color_Call;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Holds an activity and an image view, with no behaviour of its own.
 */
public class TooltipNotificationPermissionDialog {

    public Activity activity;
    public ImageView imgSetToolTip;
}
