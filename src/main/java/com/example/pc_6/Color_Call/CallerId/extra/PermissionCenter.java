package com.example.pc_6.Color_Call.CallerId.extra;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PermissionCenter {
    public static boolean isOverlayPermissionEnabled(Context context) {
        // Overlay permission exists only from API 23 (M), so older devices always get false here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return false;
    }
}
