package com.example.pc_6.Color_Call.CallerId.extra;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PermissionCenter {
    public static boolean isOverlayPermissionEnabled(Context context) {
        // Overlay permission is a runtime grant only from API 23 (M); older devices hold it from
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
