package com.example.pc_6.Color_Call.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Sticky service whose register and unregister hooks build no receiver and register nothing.
 */
public class DailyService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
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

    public void registerAlarmReceiver() {
        // The intent is created but not sent or scheduled, so no alarm results from this call.
        Intent intent = new Intent(getBaseContext(), AlarmReceiver.class).putExtra("first","first");
    }

    public void unregisterAlarmReceiver() {
    }
}
