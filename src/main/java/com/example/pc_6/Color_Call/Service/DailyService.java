/*
 * Starts the hourly AlarmReceiver broadcasts as soon as the service is created, with the first one
 * due immediately.
 */
package com.example.pc_6.Color_Call.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Sticky service that schedules AlarmReceiver every hour with AlarmManager.
 */
public class DailyService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        registerAlarmReceiver();
        Log.i("Dev-alex : ","Daily Service");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterAlarmReceiver();
    }

    /**
     * RTC_WAKEUP wakes the device. The PendingIntent is the same each time (request code 0, equal
     * intent), so registering again replaces the alarm rather than adding one. Repeating alarms
     * are inexact from KitKat on, so broadcasts may drift within the hour.
     */
    public void registerAlarmReceiver() {
        Intent intent = new Intent(getBaseContext(), AlarmReceiver.class).putExtra("first","first");
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                AlarmManager.INTERVAL_HOUR, PendingIntent.getBroadcast(getBaseContext(), 0, intent, 0));
    }

    public void unregisterAlarmReceiver() {
    }
}
