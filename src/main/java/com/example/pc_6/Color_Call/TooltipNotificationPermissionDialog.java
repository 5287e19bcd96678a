/*
 * Holds an activity field, an image view field and a DismissListener whose onDismiss does nothing,
 * so a dialog given this listener does nothing on dismissal.
 */
package com.example.pc_6.Color_Call;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ImageView;

public class TooltipNotificationPermissionDialog {

    public Activity activity;
    public ImageView imgSetToolTip;

    public static class DismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }
}
