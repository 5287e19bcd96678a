/*
 * Starts the splash screen, confirms it launches the daily service, and runs that service so it
 * schedules an hourly repeating broadcast alarm aimed at the alarm receiver. The alarm's pending
 * intent is then fired by hand while the default time zone is shifted, so that the local hour
 * either is or is not the first hour listed in the notification_time resource. The posted
 * notifications are counted after each firing. localHour changes the JVM-wide default zone, so
 * restoreZone puts back the zone captured at construction after every test.
 */
package com.example.pc_6.Color_Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.pc_6.Color_Call.Service.AlarmReceiver;
import com.example.pc_6.Color_Call.Service.DailyService;
import com.example.pc_6.Color_Call.Utils.Preference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, before any localHour call, so it holds the untouched
     * zone that restoreZone reinstates.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the clock's zone so that the local hour is the given one. */
    private static void localHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The +36 keeps the dividend positive, since hour - utcHour is at least -23; the result
        // falls in -12..11. Example: wanted hour 9 at UTC hour 20 gives (9 - 20 + 36) % 24 = 1,
        // minus 12 is -11, and 20 - 11 = 9.
        int offset = ((hour - utcHour + 36) % 24) - 12;
        TimeZone.setDefault(new SimpleTimeZone(offset * 3600_000, "test"));
        // Confirms the shift took effect; it would fail if the UTC hour ticked over between the
        // two reads.
        assertEquals(hour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashStartsHourlyReminderThatNotifiesOncePerMatchingHour() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DailyService.class.getName(), service.getComponent().getClassName());
        // The started-service intent is only recorded, so the service is created and given its
        // start command here (flags 0, start id 1) to make it schedule the alarm.
        Robolectric.buildService(DailyService.class, service).create().startCommand(0, 1);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        PendingIntent operation = alarm.operation;
        assertTrue(shadowOf(operation).isBroadcast());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());

        String[] hours = app.getString(R.string.notification_time).split(",");
        // The resource is a comma-separated list of hours; the first entry, trimmed, is used as an
        // hour that should notify.
        int matching = Integer.parseInt(hours[0].trim());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Two alarms in a matching hour: one notification.
        localHour(matching);
        operation.send();
        idle();
        operation.send();
        idle();
        // The second firing in the same hour adds nothing, so at most one notification is posted
        // per matching hour.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // A non-matching hour posts nothing and re-arms; the next matching hour notifies again.
        int other = matching;
        while (java.util.Arrays.asList(hours).contains(String.valueOf(other))) other = (other + 1) % 24;
        // other is the first hour after matching, wrapping at 24, whose text is not in the list.
        localHour(other);
        operation.send();
        idle();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The default true is passed so the assertion proves a stored false: the non-matching
        // firing clears the "daily" flag, which lets the next matching hour post again.
        assertFalse(new Preference(app).getBoolean("daily", true));
        localHour(matching);
        operation.send();
        idle();
        assertEquals(2, shadowOf(nm).getAllNotifications().size());

        // Tapping the notification opens the splash screen.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_tital), shadowOf(n).getContentTitle().toString());
        // The saved intent is what the notification's content intent would launch on tap.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
    }
}
