/*
 * Robolectric tests for the settings switches, the call-button style picker, the home drawer and
 * its dialogs, the permission setup screen, and the app's flows when ads cannot load. Shared
 * helpers build the pieces: preview() places an empty video file where the preview screen looks
 * for downloads so no network is needed, ring() builds a telecom Call by reflection and hands it
 * to the in-call service, and tapRow sends a raw down/up pair to a grid. Preferences are read back
 * through Preference to check what each screen stored. setUp clears the notification-listener
 * setting so each test starts with listener access off.
 */
package com.example.pc_6.Color_Call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telecom.Call;
import android.telecom.TelecomManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pc_6.Color_Call.CallerId.main.ParentCallAcitvity;
import com.example.pc_6.Color_Call.CallerId.service.CallService;
import com.example.pc_6.Color_Call.CallerId.service.notification.ColorCallNotificationListenerService;
import com.example.pc_6.Color_Call.Utils.Preference;
import com.example.pc_6.Color_Call.googlead.GoogleConstants;
import com.example.pc_6.Color_Call.googlead.GoogleNativeAdLoader;
import com.example.pc_6.Color_Call.googlead.GoogleNativeAdManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;

/** Permission setup, call buttons, settings, drawer and dialogs, ads offline. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Order matters: the grant-result arrays in the tests line up with it, so {0, 0, 0, -1, -1}
     * denies contacts and call-phone.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
    /**
     * Button images are stored as this prefix plus the style folder, with 0 for the accept image
     * and 1 for the decline image, e.g. c2/0.png.
     */
    private static final String BTN = "file:///android_asset/callbutton/";
    private Application app;
    private Preference pref;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pref = new Preference(app);
        // NotificationManagerCompat caches the listener list across tests until the setting changes.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(PERMS);
        // home() relies on this so the home screen opens with every permission and listener access
        // already in place.
        listenerOn();
    }

    private void listenerOn() {
        // The secure setting lists enabled listeners as package/class component names.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + ColorCallNotificationListenerService.class.getName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a grid row the way a finger does (the RecyclerTouchListener reads raw touches). */
    private static void tapRow(RecyclerView rv, int position) {
        View child = rv.getLayoutManager().findViewByPosition(position);
        // Aims at the centre of the row so the touch lands inside that child.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart, well under the long-press timeout, so the
        // listener sees a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String started(Activity a) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // launches.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the preview of a theme whose video is already downloaded (no network needed). */
    private PreviewSetActivity preview() throws Exception {
        File dir = app.getDir(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        // An empty file named after the title, in the directory named after app_name, is enough
        // for the screen to treat the video as downloaded.
        new File(dir, "Rose.mp4").createNewFile();
        // The URLs point at loopback port 1, so any fetch fails at once instead of reaching the
        // network.
        Intent i = new Intent(app, PreviewSetActivity.class).putExtra("title", "Rose").putExtra("path", "http://127.0.0.1:1/Rose.mp4")
                .putExtra("thumb", "http://127.0.0.1:1/Rose.jpg").putExtra("ContactNumber", "checkNum");
        PreviewSetActivity p = Robolectric.buildActivity(PreviewSetActivity.class, i).setup().get();
        idle();
        return p;
    }

    @Test
    public void settingsOpensButtonsAndEachSwitchDrivesItsReader() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // The flash feature and a camera with id "0" let the preview light a torch whose mode can
        // be read back.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.txtCallButton).performClick();
        assertEquals(SelectButtonActivity.class.getName(),
                shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Defaults shown as the readers use them; flip each one.
        int[] ids = {R.id.switchFlash, R.id.switchAnswerLeft, R.id.switchPostCall, R.id.switchDefaultAudio};
        // Expected checked states in the order of ids: flash off, answer-left on, post-call on,
        // default audio off.
        boolean[] before = {false, true, true, false};
        for (int k = 0; k < ids.length; k++) {
            android.widget.CompoundButton s = settings.findViewById(ids[k]);
            assertEquals(before[k], s.isChecked());
            s.performClick();
        }
        assertTrue(pref.getBoolean("flash"));
        // Changing a switch sets RESULT_OK for the screen that opened settings.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Torch blink and button sides: the preview lights the torch and swaps the button images.
        PreviewSetActivity p = preview();
        // Flash was switched on, so opening the preview turns on camera 0's torch.
        assertEquals(Boolean.TRUE, shadowOf(cameras).getTorchMode("0"));
        // The answer-left switch was flipped, so each default image appears on the other side.
        assertEquals(Uri.parse(p.declineDefaultUrl), PreviewApplyTest.glideModel(p.acceptIV));
        assertEquals(Uri.parse(p.acceptDefaultUrl), PreviewApplyTest.glideModel(p.declineIV));

        // Post-call popup off and ringer kept: a call that ends shows no popup and leaves the ringer.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        endCall();
        // Cleared by endCall before the call, so null means this call showed no popup.
        assertNull(CallService.askPopup);
        // The ringer stays silent while the flipped default-audio switch is in its changed state.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // Switches back: the popup shows and the ringer is reset.
        settings.<android.widget.CompoundButton>findViewById(R.id.switchPostCall).performClick();
        settings.<android.widget.CompoundButton>findViewById(R.id.switchDefaultAudio).performClick();
        endCall();
        assertNotNull(CallService.askPopup);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    /** A call from 555 0100 comes to the in-call service. */
    private static Call ring(CallService service) {
        // Call has no public constructor; reflection calls a hidden one with null phone and
        // adapter, string id "1", package string "p" and int 29.
        Call call = ReflectionHelpers.callConstructor(Call.class, ClassParameter.from(android.telecom.Phone.class, null),
                ClassParameter.from(String.class, "1"), ClassParameter.from(android.telecom.InCallAdapter.class, null),
                ClassParameter.from(String.class, "p"), ClassParameter.from(int.class, 29));
        // Details is created without a constructor and given the handle tel:5550100, the number
        // the service reads from the call.
        Call.Details details = Shadow.newInstanceOf(Call.Details.class);
        ReflectionHelpers.setField(details, "mHandle", Uri.parse("tel:5550100"));
        ReflectionHelpers.setField(call, "mDetails", details);
        service.onCallAdded(call);
        return call;
    }

    private void endCall() {
        CallService service = Robolectric.buildService(CallService.class).create().get();
        // askPopup is static, so it is cleared before each call to tell this call's popup apart
        // from any earlier one.
        CallService.askPopup = null;
        // Adding and then removing the call straight away stands in for a call that ends.
        service.onCallRemoved(ring(service));
        idle();
    }

    private SelectButtonActivity buttons() {
        // visible() attaches the window so the grid lays out and findViewByPosition can return
        // rows.
        SelectButtonActivity s = Robolectric.buildActivity(SelectButtonActivity.class).setup().visible().get();
        idle();
        return s;
    }

    private static boolean marked(SelectButtonActivity s, int position) {
        View row = s.recyclerView.getLayoutManager().findViewByPosition(position);
        // A row counts as marked when its selection overlay is visible.
        return row.findViewById(R.id.loutSelected).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tappedButtonStyleIsSavedMarkedAndShownInPreview() throws Exception {
        SelectButtonActivity s = buttons();
        // Five button styles; thumbs holds asset-relative paths.
        assertEquals(5, s.recyclerView.getAdapter().getItemCount());
        assertEquals("callthumb/c2.png", s.thumbs.get(2));
        // With nothing saved yet, row 0 carries the mark.
        assertTrue(marked(s, 0));
        assertFalse(marked(s, 2));

        tapRow(s.recyclerView, 2);
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // Tapping row 2 stores the full asset URI of its thumb and its png accept and decline
        // images.
        assertEquals("file:///android_asset/callthumb/c2.png", pref.getString("scall"));
        assertEquals(BTN + "c2/0.png", pref.getString("cgreen"));
        assertEquals(BTN + "c2/1.png", pref.getString("cred"));
        // Stored true for the png style here and false for the gif style in gifStyleIsSavedAsGifs.
        assertTrue(pref.getBoolean("CheckGIF", false));

        SelectButtonActivity again = buttons();
        assertTrue(marked(again, 2));
        assertFalse(marked(again, 0));

        // The preview shows the chosen buttons.
        PreviewSetActivity p = preview();
        assertEquals(Uri.parse(BTN + "c2/0.png"), PreviewApplyTest.glideModel(p.acceptIV));
        assertEquals(Uri.parse(BTN + "c2/1.png"), PreviewApplyTest.glideModel(p.declineIV));

        // So does the call screen of the next call.
        ring(Robolectric.buildService(CallService.class).create().get());
        // ring() made the service launch the call screen; that launch intent is used to build it.
        ParentCallAcitvity screen = Robolectric.buildActivity(ParentCallAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(Uri.parse(BTN + "c2/0.png"), PreviewApplyTest.glideModel(screen.callFragment.acceptIcon));
        assertEquals(Uri.parse(BTN + "c2/1.png"), PreviewApplyTest.glideModel(screen.callFragment.declineIcon));
    }

    @Test
    public void gifStyleIsSavedAsGifs() throws Exception {
        // Row 1 is the gif style, so both stored images end in .gif.
        tapRow(buttons().recyclerView, 1);
        assertEquals(BTN + "c1/0.gif", pref.getString("cgreen"));
        assertEquals(BTN + "c1/1.gif", pref.getString("cred"));
        // The default true is passed so false proves a stored value.
        assertFalse(pref.getBoolean("CheckGIF", true));

        PreviewSetActivity p = preview();
        assertEquals(Uri.parse(BTN + "c1/0.gif"), PreviewApplyTest.glideModel(p.acceptIV));
    }

    private HomeActivity home() {
        // Permissions and listener access are granted first so the home screen opens without the
        // setup flow.
        grantAll();
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return h;
    }

    @Test
    public void drawerItemsSwitchAndDialogs() {
        HomeActivity h = home();
        // Notification-policy dialog (Android 9+, access not granted): okay opens the settings screen.
        Dialog policy = ShadowDialog.getLatestDialog();
        // The latest dialog at this point is the notification-policy one, shown because access was
        // not granted.
        assertTrue(policy.isShowing());
        policy.findViewById(R.id.okay).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(h).getNextStartedActivity().getAction());

        h.findViewById(R.id.loutSetting).performClick();
        assertEquals(SettingsActivity.class.getName(), started(h));
        h.findViewById(R.id.lout_CallBlock).performClick();
        assertEquals(BlockActivity.class.getName(), started(h));
        h.findViewById(R.id.lout_Share).performClick();
        Intent chooser = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the package id used for the store links.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.iApp.call.screen.theme"));
        h.findViewById(R.id.lout_Privacy_Policy).performClick();
        assertEquals(Uri.parse(h.getString(R.string.policy_url)), shadowOf(h).getNextStartedActivity().getData());

        // Rate: the market first; with no market app the web page.
        h.findViewById(R.id.lout_RateUs).performClick();
        // Without activity checking the market intent is only recorded, so the market link is what
        // starts.
        assertEquals("market://details?id=com.iApp.call.screen.theme", shadowOf(h).getNextStartedActivity().getDataString());
        // With checking on, starting an intent that nothing resolves throws, so the market intent
        // fails and the web fallback runs; a browser is registered only for the web intent.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(h.getString(R.string.menu_share_link) + "com.iApp.call.screen.theme"));
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        h.findViewById(R.id.lout_RateUs).performClick();
        assertEquals(web.getData(), shadowOf(h).getNextStartedActivity().getData());
        // Turned back off so later starts in this test are not checked.
        shadowOf(app).checkActivities(false);

        // Caller-id switch: on by default, a tap turns it off and hands calls to the system dialer,
        // the next tap turns it on and asks for the default-dialer role (request 320).
        ImageView icon = h.findViewById(R.id.img_callerIdIV);
        h.findViewById(R.id.lout_CallerId).performClick();
        // The default true is passed so false proves the tap stored off.
        assertFalse(pref.getBoolean("inCall", true));
        assertEquals(R.drawable.ic_off1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Turning caller id off starts the change-default-dialer intent that hands calls to the
        // system dialer.
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, shadowOf(h).getNextStartedActivityForResult().intent.getAction());
        h.findViewById(R.id.lout_CallerId).performClick();
        assertTrue(pref.getBoolean("inCall", false));
        assertEquals(R.drawable.ic_on1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(320, shadowOf(h).getNextStartedActivityForResult().requestCode);

        // First back: rating dialog; "cancel" closes the app.
        h.onBackPressed();
        // Back with no rating given shows the rating dialog, told apart by its okay button.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate.findViewById(R.id.okay));
        rate.findViewById(R.id.cancel).performClick();
        assertTrue(h.isFinishing());
    }

    @Test
    public void ratingDialogComesBackEveryRateCntBacksAndExitYesFinishes() {
        HomeActivity h = home();
        int rateCnt = com.example.pc_6.Color_Call.CallerId.extra.Constants.rateCnt;
        StringBuilder seen = new StringBuilder();
        // 2 * rateCnt + 1 backs cover two full cycles and the start of a third.
        for (int back = 1; back <= 2 * rateCnt + 1; back++) {
            h.onBackPressed();
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the exit dialog has txtYes, so each back is logged as E for exit or R for
            // rating.
            seen.append(d.findViewById(R.id.txtYes) != null ? 'E' : 'R');
            // Dismissed so the next back opens a new dialog rather than finding this one.
            d.dismiss();
        }
        // R, then rateCnt-1 exits, R, ... (the counter runs 1..rateCnt).
        String cycle = "R" + "E".repeat(rateCnt - 1);
        // With rateCnt 3, for example, the cycle is "REE" and seven backs give "REEREER".
        String want = cycle + cycle + "R";
        assertEquals(want, seen.toString());

        // After a rating is given only the exit dialog shows; "yes" finishes.
        pref.setBoolean("ratingGiven", true);
        // With ratingGiven set, back shows the exit dialog.
        h.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.txtNo).performClick();
        // No dismisses the exit dialog and the activity keeps running.
        assertFalse(h.isFinishing());
        h.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
        assertTrue(h.isFinishing());
    }

    @Test
    public void autoStartDialogBeforeAndroid9() {
        ShadowBuild.setManufacturer("Xiaomi");
        int sdk = Build.VERSION.SDK_INT;
        // Forces an SDK level below Android 9; the finally block restores it so later tests see
        // the real level even if home() throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        HomeActivity h;
        try {
            h = home();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((android.widget.CheckBox) d.findViewById(R.id.skip)).setChecked(true);
        // The skip box is ticked first so allowing also stores the skip choice.
        d.findViewById(R.id.tvallow).performClick();
        // On this manufacturer, allow opens its auto-start management screen.
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity",
                started(h));
        assertEquals("checked", pref.getString("skipMessage"));
        // The default true is passed so false proves a stored value.
        assertFalse(pref.getBoolean("Device_check", true));
    }

    private ColorCallPermissionActivity permissionScreen() {
        ColorCallPermissionActivity a = Robolectric.buildActivity(ColorCallPermissionActivity.class).setup().get();
        idle();
        return a;
    }

    private static boolean done(ColorCallPermissionActivity a, int imageId, int textId) {
        // A step is done when its tick image is visible and its prompt text is gone.
        return a.findViewById(imageId).getVisibility() == View.VISIBLE && a.findViewById(textId).getVisibility() == View.GONE;
    }

    @Test
    public void permissionRowsLeadToStartButton() {
        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        // Another package holds the dialer role, so the caller-id step starts out not done.
        shadowOf(telecom).setDefaultDialerPackage("com.android.dialer");
        ColorCallPermissionActivity a = permissionScreen();
        // The start button stays hidden until every step is done.
        assertEquals(View.GONE, a.btn_start.getVisibility());

        // Notification access (request 410).
        a.phonePermissionLayout.performClick();
        Intent notif = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", notif.getAction());
        // Access is switched on before the result arrives, because the result handler checks the
        // setting.
        listenerOn();
        shadowOf(a).receiveResult(notif, Activity.RESULT_OK, null);
        assertTrue(done(a, R.id.imgPhonePermission, R.id.txtPhonePermission));

        // Overlay (request 420), checked a second later behind a progress dialog.
        a.drawVideoLayout.performClick();
        Intent overlay = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(a).receiveResult(overlay, Activity.RESULT_OK, null);
        // The overlay check is delayed, so the main looper is advanced by a second before reading
        // the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(done(a, R.id.imgDrawVideo, R.id.txtDrawVideo));

        // General permissions (request 1), all granted.
        a.generalPermissionLayout.performClick();
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(PERMS);
        // 0 is PackageManager.PERMISSION_GRANTED for each of the five permissions.
        a.onRequestPermissionsResult(1, PERMS, new int[]{0, 0, 0, 0, 0});
        assertTrue(done(a, R.id.imgGeneralPer, R.id.txtGeneralPer));
        // Still hidden because the caller-id step is not done.
        assertEquals(View.GONE, a.btn_start.getVisibility());

        // Default dialer (request 320): the start button appears once the app holds the role.
        a.callerIdLayout.performClick();
        Intent role = shadowOf(a).getNextStartedActivityForResult().intent;
        // The app now holds the dialer role, which the result handler checks.
        shadowOf(telecom).setDefaultDialerPackage(app.getPackageName());
        shadowOf(a).receiveResult(role, Activity.RESULT_OK, null);
        assertTrue(done(a, R.id.imgCallerId, R.id.txtCallerId));
        assertEquals(View.VISIBLE, a.btn_start.getVisibility());
        a.btn_start.performClick();
        assertEquals(HomeActivity.class.getName(), started(a));
        // Start opens home and finishes the permission screen.
        assertTrue(a.isFinishing());

        // opened again with every step stored, the start button shows at once
        assertEquals(View.VISIBLE, permissionScreen().btn_start.getVisibility());
    }

    @Test
    public void partialGrantAsksAgainThenOffersSettingsOnceDeniedForGood() {
        ColorCallPermissionActivity a = permissionScreen();
        // The first three permissions are really granted; partial reports the last two, contacts
        // and call-phone, as denied.
        String[] granted = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        int[] partial = {0, 0, 0, -1, -1};
        PackageManager pm = app.getPackageManager();
        // as on a device, only a denied permission that may be asked again has a rationale
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        // Both denied permissions start out askable again.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);

        // Denied but still askable: the row asks again.
        a.generalPermissionLayout.performClick();
        shadowOf(app).grantPermissions(granted);
        a.onRequestPermissionsResult(1, PERMS, partial);
        // With both denials still askable, neither isDenied nor SetGen is stored.
        assertFalse(pref.getBoolean("isDenied", false));
        assertFalse(pref.getBoolean("SetGen", false));
        Object asked = shadowOf(a).getLastRequestedPermission();
        a.generalPermissionLayout.performClick();
        // A different request object shows the tap asked again.
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());

        // Denied for good: isDenied, and the next tap offers the settings screen naming what is missing.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false);
        // Call-phone now has no rationale, so it counts as denied for good.
        a.onRequestPermissionsResult(1, PERMS, partial);
        assertTrue(pref.getBoolean("isDenied", false));
        a.generalPermissionLayout.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Telephone or Phone") && message.contains("Contact,"));
        // Storage was granted, so the media group is left out of the message.
        assertFalse(message, message.contains("Media"));
        // Clears earlier launches so the next started activity is the one from the dialog button.
        shadowOf(a).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The positive button opens the app's details settings and finishes the screen.
        assertTrue(a.isFinishing());
    }

    /** Own sandbox (any extra instrumented package gives one): the Ads SDK's static state left by
     *  earlier tests would hold every new load, so it must start fresh here. */
    @Test
    @Config(instrumentedPackages = "com.example.pc_6.Color_Call.googlead")
    public void adsFailOfflineAndEveryFlowGoesOn() throws Exception {
        // With a rating given, back on home shows the exit dialog, which carries the exit ad
        // placement.
        pref.setBoolean("ratingGiven", true);
        // Home (button and home placements), its exit dialog (exit placement), the button screen
        // and the preview (interstitials).
        home().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        SelectButtonActivity buttons = buttons();
        PreviewSetActivity preview = preview();
        // Starts at -1 so a value is only replaced once the listener reports a failure; both must
        // end at 0.
        final int[] failures = {-1, -1};
        InterstitialAd[] iads = {buttons.iad, preview.iad};
        for (int k = 0; k < 2; k++) {
            // A final copy of k for the anonymous listener to capture.
            final int slot = k;
            iads[k].setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int code) {
                    failures[slot] = code;
                }
            });
        }
        GoogleNativeAdManager ads = GoogleNativeAdManager.getInstance();
        // Up to 45 steps, each advancing the main looper 3 simulated seconds and then sleeping 30
        // ms of real time so background work can finish, until all three native loaders have
        // failed.
        for (int step = 0; step < 45 && !failed(ads.getNativeAd1(), ads.getNativeAd2(), ads.getNativeAd3()); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            Thread.sleep(30);
        }
        assertTrue(failed(ads.getNativeAd1(), ads.getNativeAd2(), ads.getNativeAd3()));
        assertArrayEquals(new int[]{0, 0}, failures);
        // The button screen's interstitial never loaded.
        assertFalse(buttons.iad.isLoaded());

        // With no ad the button tap saves at once, and the preview's apply goes on.
        tapRow(buttons.recyclerView, 3);
        // Row 3 is a png style, and with no ad to show the choice is saved right away.
        assertEquals(BTN + "c3/0.png", pref.getString("cgreen"));
        assertTrue(buttons.isFinishing());
        preview.btnSetForAll.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.loutAllContacts).performClick();
        // Applying to all contacts stores the preview's video URI even with no ad.
        assertEquals(preview.videoUri, pref.getString("videouri"));
        assertTrue(preview.isFinishing());
    }

    private static boolean failed(GoogleNativeAdLoader... loaders) {
        // Returns false at the first loader not in FAILURE; with no loaders given it returns true.
        for (GoogleNativeAdLoader l : loaders) if (l.loadState != GoogleConstants.LoadState.FAILURE) return false;
        return true;
    }
}
