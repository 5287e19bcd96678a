package com.example.pc_6.Color_Call.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.pc_6.Color_Call.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Shared names, Glide options and small helpers.
 */
public class Constant {
    public static final String TAG = "ColorCall";

    /** Asset folders: call buttons under callFolder/c&lt;N&gt;/, their thumbnails in cthumbFolder. */
    public static final String callFolder = "callbutton";
    public static final String cthumbFolder = "callthumb";

    /** Preference keys of the chosen call-button theme: thumbnail, answer and decline images. */
    public static final String scall = "scall";
    public static final String cgreen = "cgreen";
    public static final String cred = "cred";
    /** Preference key cleared once the catalogue has been fetched. */
    public static final String data = "data";

    /** Catalogue video (file name without extension) marked as in use while none is chosen. */
    public static final String defaultVidName = "a5";

    public static final RequestOptions thumoption = new RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    public static final RequestOptions thumbVideoPrepare = thumoption;

    public static final RequestOptions albumoption = new RequestOptions()
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /** Tells the user there is no connection and offers the network settings. */
    public static void open(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.check_net)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }
}
