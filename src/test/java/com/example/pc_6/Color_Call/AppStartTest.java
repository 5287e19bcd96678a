/*
 * Robolectric test of the first-launch path from the launcher to the home screen. It first grants
 * the runtime permissions and enables the notification listener, so no permission or settings step
 * is triggered. It then follows each activity's next started intent. The splash screen must start
 * the daily service, open the ad screen and finish. The ad screen's start button must open the
 * home screen, and home must still be open after queued main-thread work has run.
 */
package com.example.pc_6.Color_Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.example.pc_6.Color_Call.CallerId.service.notification.ColorCallNotificationListenerService;
import com.example.pc_6.Color_Call.Service.DailyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start: launcher -> AdActivity -> start button -> HomeActivity, with the permissions granted. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesHomeThroughAdActivity() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The secure setting lists enabled listeners as package/class component names; registering
        // the app's listener here makes it count as enabled.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + ColorCallNotificationListenerService.class.getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher entry is SplashScreen before building it from that
        // same intent.
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        // The service start is read from the application shadow, while activity starts are read
        // from the activity that made them.
        assertEquals(DailyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), next.getComponent().getClassName());

        AdActivity ad = Robolectric.buildActivity(AdActivity.class, next).setup().get();
        ad.findViewById(R.id.loutStart).performClick();
        Intent home = shadowOf(ad).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Runs tasks posted to the main thread during setup, so anything queued that would finish
        // HomeActivity happens before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(homeActivity.isFinishing());
    }
}
