package com.example.pc_6.Color_Call;

import android.content.DialogInterface;

/**
 * Dismiss listener that takes no action when the dialog closes.
 */
public class TooltipNotificationPermissionDialog$1 implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
