package com.example.pc_6.Color_Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.pc_6.Color_Call.CallerId.service.notification.ColorCallNotificationListenerService;
import com.example.pc_6.Color_Call.Service.AlarmReceiver;
import com.example.pc_6.Color_Call.Service.DailyService;
import com.example.pc_6.Color_Call.Utils.Preference;
import com.example.pc_6.Color_Call.googlead.GoogleConstants;
import com.example.pc_6.Color_Call.googlead.GoogleNativeAdManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** J18 daily reminder and J19 ads offline. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the clock's zone so that the local hour is the given one. */
    private static void localHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((hour - utcHour + 36) % 24) - 12;
        TimeZone.setDefault(new SimpleTimeZone(offset * 3600_000, "test"));
        assertEquals(hour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- J18

    @Test
    public void splashStartsHourlyReminderThatNotifiesOncePerMatchingHour() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DailyService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DailyService.class, service).create().startCommand(0, 1);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        PendingIntent operation = alarm.operation;
        assertTrue(shadowOf(operation).isBroadcast());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());

        String[] hours = app.getString(R.string.notification_time).split(",");
        int matching = Integer.parseInt(hours[0].trim());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Two alarms in a matching hour: one notification.
        localHour(matching);
        operation.send();
        idle();
        operation.send();
        idle();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // A non-matching hour posts nothing and re-arms; the next matching hour notifies again.
        int other = matching;
        while (java.util.Arrays.asList(hours).contains(String.valueOf(other))) other = (other + 1) % 24;
        localHour(other);
        operation.send();
        idle();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertFalse(new Preference(app).getBoolean("daily", true));
        localHour(matching);
        operation.send();
        idle();
        assertEquals(2, shadowOf(nm).getAllNotifications().size());

        // Tapping the notification opens the splash screen.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_tital), shadowOf(n).getContentTitle().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
    }

    // ---------------------------------------------------------------- J19

    @Test
    public void adsFailOfflineAndEveryFlowGoesOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + ColorCallNotificationListenerService.class.getName());
        new Preference(app).setBoolean("ratingGiven", true);

        // Home (button and home placements), its exit dialog (exit placement), the button screen and
        // the preview (interstitials).
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        SelectButtonActivity buttons = Robolectric.buildActivity(SelectButtonActivity.class).setup().visible().get();
        File dir = app.getDir(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        new File(dir, "Rose.mp4").createNewFile();
        PreviewSetActivity preview = Robolectric.buildActivity(PreviewSetActivity.class, new Intent(app, PreviewSetActivity.class)
                .putExtra("title", "Rose").putExtra("path", "http://127.0.0.1:1/Rose.mp4")
                .putExtra("thumb", "http://127.0.0.1:1/Rose.jpg").putExtra("ContactNumber", "checkNum")).setup().get();
        final int[] failures = {-1, -1};
        watch(buttons.iad, failures, 0);
        watch(preview.iad, failures, 1);

        GoogleNativeAdManager ads = GoogleNativeAdManager.getInstance();
        for (int step = 0; step < 45 && ads.getNativeAd3().dconst != GoogleConstants.eConst.FAILURE; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(30);
        }
        assertEquals(GoogleConstants.eConst.FAILURE, ads.getNativeAd1().dconst);
        assertEquals(GoogleConstants.eConst.FAILURE, ads.getNativeAd2().dconst);
        assertEquals(GoogleConstants.eConst.FAILURE, ads.getNativeAd3().dconst);
        assertEquals(0, failures[0]);
        assertEquals(0, failures[1]);
        assertFalse(buttons.iad.isLoaded());

        // With no ad the button tap saves at once, and the preview's apply goes on.
        RecyclerView rv = buttons.recyclerView;
        View row = rv.getLayoutManager().findViewByPosition(3);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("file:///android_asset/callbutton/c3/0.png", new Preference(app).getString("cgreen"));
        assertTrue(buttons.isFinishing());

        preview.btnSetForAll.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.loutAllContacts).performClick();
        assertEquals(preview.videoUri, new Preference(app).getString("videouri"));
        assertTrue(preview.isFinishing());
    }

    private static void watch(InterstitialAd ad, final int[] failures, final int slot) {
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int code) {
                failures[slot] = code;
            }
        });
    }
}
