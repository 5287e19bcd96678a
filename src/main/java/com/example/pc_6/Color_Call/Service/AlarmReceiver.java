/*
 * Posts a reminder notification once per run of matching hours. Each broadcast makes onReceive
 * compare the current hour of day with the comma-separated hours in the notification_time string.
 * It calls showNotification only when the hour matches and the stored "daily" flag is false. That
 * flag in Preference is the only state kept between broadcasts: a notification sets it, and a
 * broadcast in any non-matching hour clears it.
 */
package com.example.pc_6.Color_Call.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.example.pc_6.Color_Call.R;
import com.example.pc_6.Color_Call.SplashScreen;
import com.example.pc_6.Color_Call.Utils.Preference;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String daily_pref = "daily";
    /**
     * Hour numbers from the notification_time resource, refilled on every broadcast before
     * containsHour reads them.
     */
    public String[] timeSlots;


    /**
     * Linear scan of timeSlots, which must already be filled. Every entry must parse as a plain
     * integer: a blank or spaced entry such as " 9" makes Integer.parseInt throw
     * NumberFormatException out of onReceive.
     */
    public boolean containsHour( int h) {
        for(String s:timeSlots){
            if(Integer.parseInt(s)==h){
                return true;
            }
        }
        return false;
    }

    public Preference preference;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Dev-alex : ","Alarm Receiver");

        Log.d("RRR","Receiver");
        timeSlots = context.getString(R.string.notification_time).split(",");
        preference = new Preference(context);
            String receiverString = intent.getStringExtra("first");
        Intent receiverIntent = new Intent(context, AlarmReceiver.class).putExtra("first","second");

            Calendar currentTime = Calendar.getInstance();
            // HOUR_OF_DAY runs 0 to 23 in the device time zone, so the resource hours must use
            // that range.
            int hour = currentTime.get(Calendar.HOUR_OF_DAY);
            // A missing key reads as false, so the first matching hour after install notifies.
            Boolean preference_daily = preference.getBoolean("daily", false);

            Log.d("HHH",""+hour);
            if(containsHour(hour)) {
                Log.d("HHH","Hour matched");

                // Example with slots "9,10": at 9 the flag is false, so it notifies and sets true.
                // At 10 the flag is still true, so nothing shows. At 11 the else branch clears it,
                // so 9 can notify again the next day.
                if (preference_daily == false) {
                    showNotification(context, context.getString(R.string.notification_tital), context.getString(R.string.notification_message));
                    preference.setBoolean("daily", true);
                }
            }
            else {
                preference.setBoolean("daily", false);
            }

        Log.d("HHH","func end");
    }

    /**
     * Builds and posts one notification that opens SplashScreen when tapped and is removed
     * afterwards.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification(Context context, String title, String message) {
        Intent intent = new Intent(context, SplashScreen.class);
        // Request code 0 with flags 0 yields the same PendingIntent each time for this
        // SplashScreen intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        Notification.Builder builder;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // From Oreo on, a notification only shows on an existing channel, so the channel
                // is created before notify below. Creating it again with the same id is allowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // code for notifications in Android Oreo Start here

            String CHANNEL_ID = "notification_id"; // The id of the channel.
            CharSequence name = "notification"; // The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            builder = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher_background)
                    .setChannelId(CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true);
                    builder.build().flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;

            if(manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }

        }else {
            // code for notifications below Android Oreo Start here
            builder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher_background)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true);
                    builder.build().flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        }


        // code for notifications in Android Lollipop and above Start here
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        builder.setSmallIcon(R.drawable.ic_launcher_background);
                        int colors = context.getResources().getColor(R.color.black);
                        builder.setColor(colors);
                        builder.build().flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL ;

                    } else {
                builder.setSmallIcon(R.drawable.ic_launcher_background);
                        builder.build().flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL ;
                    }
        Notification builder_notification = builder.build();
        // These flags are set on the notification that is actually posted: it alerts only once and
        // is dismissed when tapped.
        builder_notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;

            // Casting the millisecond clock to int keeps its low 32 bits. Each post gets a new id,
            // so it does not replace an earlier notification still showing.
            int id = (int) System.currentTimeMillis();
            if(manager != null) {
                manager.notify(id, builder_notification);

            }

        }
}
