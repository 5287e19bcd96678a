package com.example.pc_6.Color_Call.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the contacts permission on behalf of a screen that needs it, then starts that screen
 * again. The caller's pending result is forwarded both ways, so whoever started the screen for
 * a result still receives it.
 */
public class RequestPermissionsActivity extends Activity {
    public static final String PREVIOUS_ACTIVITY_INTENT = "previous_intent";
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    private static final int PERMISSIONS_REQUEST = 1;

    private Intent previousActivityIntent;

    /**
     * If a permission is missing, finishes the activity, opens this screen in its place and
     * returns true; otherwise returns false.
     */
    public static boolean startPermissionActivity(Activity activity) {
        if (hasPermissions(activity)) {
            return false;
        }
        Intent intent = new Intent(activity, RequestPermissionsActivity.class);
        intent.putExtra(PREVIOUS_ACTIVITY_INTENT, activity.getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
        activity.finish();
        return true;
    }

    private static boolean hasPermissions(Activity activity) {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previousActivityIntent = getIntent().getParcelableExtra(PREVIOUS_ACTIVITY_INTENT);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasPermissions(this)) {
            Intent intent = new Intent(previousActivityIntent);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Contacts permission is required", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
