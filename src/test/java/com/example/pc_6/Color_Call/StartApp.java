package com.example.pc_6.Color_Call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.pc_6.Color_Call.CallerId.service.notification.ColorCallNotificationListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The README's start command (not a test: `mvn test -Dtest=StartApp`). Starts the stub server,
 * launches the launcher activity of the manifest as Android would, follows each screen the app
 * starts (tapping Start and granting the permission screen's rows as a user would) until one stays,
 * writes a PNG of every screen reached to target/screens/ and prints its visible text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The stub catalogue and "more apps" server (stubs/java/stubserver), on stub.port (8089).
        StubServer stub = StubServer.start();
        System.out.println("stub server on " + stub.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // Android keeps the connectivity broadcast sticky while a network is up.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File folder = new File("target/screens");
        folder.mkdirs();
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            settle();
            show(activity, new File(folder, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            boolean tapped = actAsUser(app, activity);
            intent = shadowOf(activity).getNextStartedActivity();
            if (!activity.isFinishing() && !tapped) {
                break;
            }
        }
        stub.stop();
    }

    /**
     * What a user does on the screens that wait for a tap: Start on AdActivity; on the permission
     * screen, grant what its rows ask (runtime permissions, notification access, overlay), tap the
     * rows and then Start. Returns whether it tapped.
     */
    static boolean actAsUser(Application app, Activity activity) {
        if (activity instanceof AdActivity) {
            activity.findViewById(R.id.loutStart).performClick();
            return true;
        }
        if (activity instanceof ColorCallPermissionActivity) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                    Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    app.getPackageName() + "/" + ColorCallNotificationListenerService.class.getName());
            ShadowSettings.setCanDrawOverlays(true);
            for (int row : new int[]{R.id.loutPhonePer, R.id.loutDrawVideoPer, R.id.loutCallerID, R.id.loutGeneralPer}) {
                activity.findViewById(row).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            View start = activity.findViewById(R.id.btn_start);
            if (start.getVisibility() == View.VISIBLE) {
                start.performClick();
                return true;
            }
        }
        return false;
    }

    /** Lets background work (AsyncTasks, the stub server's answers, Glide's images) reach the screen. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectText(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")");
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    static void collectText(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
