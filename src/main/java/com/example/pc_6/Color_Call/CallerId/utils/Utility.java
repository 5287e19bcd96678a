/*
 * Static helpers for a dialer and caller-ID app. They clean and prefix phone numbers, check
 * installed packages and device features, and keep flags and counters in PreferenceUtils. They
 * also read numbers and conference state from android.telecom Call objects held by CallService and
 * CallHandler, and fill CallModel fields on first use. Other helpers request or hand back the
 * default dialer role, run view animations, and add an overlay bar. Static state is shared across
 * calls: rotateView timers share count, bounceView and cancelBounce share animatorSet, and
 * checkAndUpdateVoiceRecognizerStatus sets isVoiceRecogzinerAvailable. The dialer requests need an
 * Activity context, and their results come back through that activity's onActivityResult under
 * DEFAULT_APP_REQ or SYSTEM_DIALER_REQ.
 */
package com.example.pc_6.Color_Call.CallerId.utils;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.speech.RecognitionService;
import android.telecom.Call;
import android.telecom.InCallService;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.example.pc_6.Color_Call.CallerId.application.ColorPhoneApplication;
import com.example.pc_6.Color_Call.CallerId.main.CallHandler;
import com.example.pc_6.Color_Call.CallerId.main.model.CallModel;
import com.example.pc_6.Color_Call.CallerId.service.CallService;
import com.example.pc_6.Color_Call.CallerId.service.images.UsersImageHandler;
import com.example.pc_6.Color_Call.CallerId.service.telephonic.ContactsHandler;
import com.example.pc_6.Color_Call.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds only static members, so every caller shares the same fields.
 */
public class Utility {

    /**
     * Builds a new list and leaves the input unchanged. Each element is lowercased with the
     * default locale, and a null element throws NullPointerException.
     */
    public static List<String> convertToLowerCase(List<String> from) {
        List<String> to = new ArrayList<>();
        for (int i = 0; i < from.size(); i++) {
            to.add(from.get(i).toLowerCase());
        }
        return to;
    }

    /**
     * Asking for the package info only tests whether the package exists. Any exception, not just
     * NameNotFoundException, is reported as not installed.
     */
    public static boolean isPackageInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Reads the stored count, logs the old value, then writes it plus one; a stored 4 logs 4 and
     * writes 5. The pre-increment matters, because count++ would write the old value back
     * unchanged.
     */
    public static void updateCallCount() {
        int count = Utility.getCallCount();
        Log.d("call_count", "updateCallCount: " + count);
        PreferenceUtils.getInstance().putPreference("_call_count", ++count);
    }

    public static int getCallCount() {
        return PreferenceUtils.getInstance().getInt("_call_count");
    }

    /**
     * Returns the empty string when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Two bitmaps are equal here only when they have the same size and identical ARGB ints at
     * every pixel. A size mismatch returns false before any pixels are copied. Otherwise two int
     * arrays of width times height are allocated, 10000 entries each for 100x100. A null bitmap
     * throws.
     */
    public static boolean compareBitmap(Bitmap a, Bitmap b) {

        if (a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight()) {
            int[] aPixels = new int[a.getWidth() * a.getHeight()];
            int[] bPixels = new int[b.getWidth() * b.getHeight()];

            a.getPixels(aPixels, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
            b.getPixels(bPixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());

            if (Arrays.equals(aPixels, bPixels)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the same "auto_rep_di" key that autoReplyDialogShow writes.
     */
    public static boolean isAutoReplyDialogShowed() {
        return PreferenceUtils.getInstance().getBoolean("auto_rep_di");
    }

    public static void autoReplyDialogShow(boolean value) {
        PreferenceUtils.getInstance().putPreference("auto_rep_di", value);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Below API P packageName stays null, so the method reports true. From P onward it is true
     * when no default dialer is set or when that dialer is this app's own package.
     */
    public static boolean isAppDefaultSet(Context context) {
        boolean isDefaultSet = true;
        String packageName = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager manager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            packageName = manager.getDefaultDialerPackage();
        }

        isDefaultSet = packageName == null || packageName.equals(context.getPackageName());


        return isDefaultSet;
    }

    /**
     * Strips separators first so the prefix checks below see the real first character. With a
     * leading "+", every non-digit is then removed, so "+1 (555) 12" becomes "1555 12" minus
     * spaces, "155512". With a leading "0", non-digits go, the zero is dropped and the SIM country
     * code is prepended; with code "44", "0-98765" becomes "4498765". Any other start gets the
     * code prepended as is. An empty string returns just the code. A null input throws inside the
     * try, which is swallowed, so null comes back.
     */
    public static String updatePhoneNumberWithISDCode(Context context, String origNum) {

        try {
            origNum = origNum.replace("?", "");
            origNum = origNum.replace("-", "");
            origNum = origNum.replace("(", "");
            origNum = origNum.replace(")", "");
            origNum = origNum.replace(" ", "");
            origNum = origNum.replace("/", "");
            origNum = origNum.replace(".", "");

            if (origNum.startsWith("+")) {
                origNum = origNum.replaceAll("[\\D]", "");
            } else if (origNum.startsWith("0")) {
                origNum = origNum.replaceAll("[\\D]", "");
                origNum = origNum.substring(1);
                String cc = getCountryZipCode(context);
                origNum = cc + origNum;
            } else {
                String cc = getCountryZipCode(context);
                origNum = cc + origNum;
            }

        } catch (Exception e) {
        }

        return origNum;

    }


    /**
     * Public and static, so every running rotateView timer and any other caller reads and writes
     * this one value.
     */
    public static int count = 0;

    /**
     * Starts a Timer that fires every 100 ms after a 200 ms delay, until the activity is
     * destroyed. Every call starts another Timer that shares the static count. The count runs 0,
     * 90, 180, and from then on 180 is knocked back to 90 before 90 is added, so it keeps returning
     * to 180. The UI runnable reads count when it runs, not when it is posted. The context must be
     * an Activity, or the cast throws on the timer thread.
     */
    public static void rotateView(Context context, View view) {
        // Resetting here also rewinds the sequence seen by timers started by earlier calls.
        count = 0;
        final Timer timer = new Timer();
        timer.schedule(
                new TimerTask() {

                    @Override
                    public void run() {
                        // The check runs before anything is posted, and cancel ends the timer
                        // thread. Without it the timer keeps firing against a finished activity.
                        if (((Activity) context).isDestroyed()) {
                            timer.cancel();
                            return;
                        }

                        if (count == 180) {
                            count -= 90;
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.setRotation(count);


                            }
                        });
                        count += 90;

                    }
                },
                200,
                100
        );
    }


    /**
     * Reports whether the device declares a camera flash feature; a flash that is present but busy
     * still counts as supported.
     */
    public static boolean isFlashlightSupport(Context context) {
        boolean isSupported = false;
        PackageManager packageManager = context.getPackageManager();
        isSupported = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        return isSupported;
    }

    /**
     * Each null check guards one step: no activity, no focused view, or a focused view without a
     * window leaves the keyboard as it is.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            if (activity.getCurrentFocus() != null) {
                if (activity.getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Encodes as PNG, which is lossless, so the quality argument of 0 has no effect on the result.
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    public static void resizeText(TextView textView, int widgetWidth, int widgetHeight) {
    }

    /**
     * The buffer is sized from available() and filled by a single read, then decoded as UTF-8. An
     * IOException while opening or reading returns null rather than partial text.
     */
    public static String loadJSONFromAsset(Context context, String file) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * API O and later use a one-shot VibrationEffect at default strength; older releases take the
     * long-duration overload.
     */
    public static void vibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 200 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(200);
        }
    }

    /**
     * The flag goes false only for the two sentinel strings from checkIfVoiceRecognizerEnabled;
     * any package/class string sets it true. The field starts true, so it reads true until this
     * runs.
     */
    public static void checkAndUpdateVoiceRecognizerStatus(Context context) {
        String voicerecognizer = Utility.checkIfVoiceRecognizerEnabled(context);
        isVoiceRecogzinerAvailable = voicerecognizer.equals("no_google_service") || voicerecognizer.equals("no_service") ? false : true;
    }

    /**
     * getIdentifier returns 0 when no string of that name exists, and getString(0) then throws
     * Resources.NotFoundException.
     */
    public static String getStringFromStringFile(Context context, String resourceName) {
        return context.getResources().getString(context.getResources().getIdentifier(resourceName, "string", context.getPackageName()));
    }

    /**
     * Returns 0 when no resource of that name and type exists in this package.
     */
    public static int getResourceByName(Context context, String resourceName, String resourceType) {
        return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
    }

    /**
     * Removes every colon, slash and dot; "a.b/c:d" becomes "abcd".
     */
    public static String createThemeName(String str) {
        return str.replaceAll("[:/.]", "");
    }

    /**
     * calendarTypeValue is a Calendar field constant. add(Calendar.HOUR, 2) gives a date two hours
     * from now, and a negative amount moves back in time.
     */
    public static Date dateAfterTime(int amountToAdd, int calendarTypeValue) {
        Calendar calendar = Calendar.getInstance();

        //Sets the Initial Date of Calendar with current date
        calendar.setTime(new Date());

        //Adds the Specific amount of time to the Calendar Instance.
        calendar.add(calendarTypeValue, amountToAdd);

        //Returns the Updated Date.
        return calendar.getTime();
    }

    /**
     * True when either of two package names matches. checkAppIsInstalledOrNot matches by
     * substring, and the first name is a prefix of the second, so the first check alone already
     * matches both.
     */
    public static boolean hasWhatsappInstalled(Context context) {
        return Utility.checkAppIsInstalledOrNot(context, "com.whatsapp") || Utility.checkAppIsInstalledOrNot(context, "com.whatsapp.w4b");
    }

    /**
     * Ignores the context argument and uses the application's PackageManager. Any installed
     * package whose name contains packageString counts, so "com.a" also matches "com.ab". The list
     * is scanned in full until the first match.
     */
    public static boolean checkAppIsInstalledOrNot(Context context, String packageString) {
        PackageManager pm = ColorPhoneApplication.getApplication().getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);

        for (ApplicationInfo packageInfo : apps) {
            if (packageInfo.packageName.contains(packageString)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the same result as the two-argument overload: it breaks on the first substring match
     * and otherwise ends false, also for an empty package list.
     */
    public static boolean checkAppIsInstalledOrNot(String packageString) {
        PackageManager pm = ColorPhoneApplication.getApplication().getPackageManager();
        boolean installed = false;
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);


        for (ApplicationInfo packageInfo : apps) {
            if (packageInfo.packageName.contains(packageString)) {
                installed = true;
                break;
            } else
                installed = false;
        }
        return installed;
    }

    /**
     * Targets a fixed component in another package. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start it. Any exception, such as the activity not existing, returns false instead of
     * throwing.
     */
    public static boolean showInstallOfflineVoiceFiles(@NonNull Context context) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(PACKAGE_NAME_GOOGLE_NOW,
                ACTIVITY_INSTALL_OFFLINE_FILES);
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Returns "no_service", "no_google_service", or "package/ServiceClass" for the chosen
     * recognition service. With exactly one service, that service is used if its toString contains
     * the lowercase "google". With several, the exact match on the literal below returns at once.
     * Otherwise the last service whose toString contains "google" wins, and "no_google_service" is
     * returned when none does.
     */
    public static String checkIfVoiceRecognizerEnabled(Context context) {
        String package_name = "";
        boolean isEnabled = false;
        PackageManager pm = context.getPackageManager();
        String voicerecognizer;
        List<ResolveInfo> intentServices = pm.queryIntentServices(new Intent(RecognitionService.SERVICE_INTERFACE), 0);
        if (intentServices != null && intentServices.size() == 0) {
            return "no_service";
        }
        if (intentServices != null && intentServices.size() == 1) {
            int indexOfGoogle = intentServices.get(0).toString().indexOf("google");
            isEnabled = indexOfGoogle != -1;

            if (isEnabled) {
                package_name = intentServices.get(0).serviceInfo.packageName + "/" + intentServices.get(0).serviceInfo.name;
                voicerecognizer = package_name;
            } else {
                voicerecognizer = "no_google_service";
            }

            return voicerecognizer;
        }

        for (ResolveInfo ri : intentServices) {
            int indexOfGoogle2 = ri.toString().indexOf("google");
            if (indexOfGoogle2 != -1) {
                package_name = ri.serviceInfo.packageName + "/" + ri.serviceInfo.name;

                if ("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService".equals(package_name)) {
                    return "com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService";
                }
            }
        }
        if (!package_name.equals("")) {
            return package_name;
        }

        return "no_google_service";
    }

    /**
     * A null context falls back to the application instance. Each call loads a new Typeface from
     * the fonts asset folder.
     */
    public static Typeface getNormalAppFont(Context context) {
        if (context == null) {
            context = ColorPhoneApplication.getApplication();
        }

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ui_normal.otf");
        return typeface;
    }

    /**
     * Unlike the normal and bold variants, this one has no null-context fallback, so null throws.
     */
    public static Typeface getMediumAppFont(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ui_medium.otf");
        return typeface;
    }

    public static Typeface getBoldAppFont(Context context) {
        if (context == null) {
            context = ColorPhoneApplication.getApplication();
        }

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ui_bold.otf");
        return typeface;
    }

    /**
     * Keeps the default locale only when its language is Portuguese, Spanish or Bengali; any other
     * language is mapped to English. Building each comparison through new
     * Locale(...).getLanguage() keeps it consistent with how Locale normalizes codes.
     */
    public static Locale getLanguageCode() {
        Locale myLocale = Locale.getDefault();
        if (myLocale.getLanguage().equals(new Locale("pt").getLanguage())
                || myLocale.getLanguage().equals(new Locale("es").getLanguage())
                || myLocale.getLanguage().equals(new Locale("bn").getLanguage())) {
            return myLocale;
        } else {
            return Locale.ENGLISH;
        }
    }

    public static boolean isConnectedToInternet = false;
    public static boolean isCheckingInternetInProcess = false;
    public static Thread thread = null;
    public static Snackbar snackbar = null;

    public static String path;


    /**
     * Returns "" below API M, for a null call, or when the call has no details or handle.
     * Otherwise it returns the handle URI's scheme-specific part, so "tel:+15551234" gives
     * "+15551234".
     */
    public static String numberFromCall(Call call) {
        @Nullable String phnNumber = "";
        Call.Details details = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && call != null) {
            details = call.getDetails();

            if (details != null
                    && details.getHandle() != null) {
                phnNumber = details.getHandle().getSchemeSpecificPart();
            }

        }

        return phnNumber;
    }

    /**
     * Same result as the Call overload, taken straight from details; "" when details or its handle
     * is missing.
     */
    public static String numberFromCall(Call.Details details) {
        @Nullable String phnNumber = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && details != null
                && details.getHandle() != null) {
            phnNumber = details.getHandle().getSchemeSpecificPart();
        }

        return phnNumber;
    }

    /**
     * Same behavior as numberFromCall(Call.Details), with the version and null checks nested
     * instead of combined.
     */
    public static String numberFromCallDetails(Call.Details details) {
        @Nullable String number = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (details != null
                    && details.getHandle() != null) {
                number = details.getHandle().getSchemeSpecificPart();
            }
        }
        return number;
    }

    /**
     * True only when the call has exactly one child call. A call with two children is false here
     * but true in isConfranceCall.
     */
    public static boolean isConfranceCall2(Call call) {
        boolean isConfrance = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && call != null) {
            if (call.getChildren() != null &&
                    call.getChildren().size() == 1) {
                isConfrance = true;
            }
        }
        return isConfrance;
    }

    /**
     * True for any call with at least one child call, which is how a conference parent appears in
     * the telecom API.
     */
    public static boolean isConfranceCall(Call call) {
        boolean isConfrance = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && call != null) {
            if (call.getChildren() != null
                    && !call.getChildren().isEmpty()) {
                isConfrance = true;
            }
        }
        return isConfrance;
    }

    /**
     * True when telecom lists at least one other call that can be merged into this one.
     */
    public static boolean canConference(Call call) {
        boolean canJoin = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && call != null) {
            if (!call.getConferenceableCalls().isEmpty()) {
                canJoin = true;
            }
        }
        return canJoin;
    }


    /**
     * Requires CallService.callService to be non-null. With more than one call, only the first
     * call's conferenceable list is checked.
     */
    public static boolean canMergeCall() {
        if (CallService.callService.getCalls().size() > 1) {
            return !CallService.callService.getCalls().get(0).getConferenceableCalls().isEmpty();
        } else {
            return false;
        }
    }

    /**
     * A missing service gives false; exactly one active call gives true, and zero or several give
     * false.
     */
    public static boolean canVideoCall() {
        InCallService callService = CallService.callService;
        return callService != null && callService.getCalls().size() == 1;
    }

    /**
     * Ignores the context argument and uses the application. The device counts as locked when the
     * keyguard reports it locked or the screen is not interactive. Any exception, such as a null
     * application, is treated as locked.
     */
    public static boolean isPhoneLocked(Context context) {

        @Nullable Application application = ColorPhoneApplication.getApplication();
        boolean locked;

        try {
            KeyguardManager km = (KeyguardManager) application.getSystemService(Context.KEYGUARD_SERVICE);
            locked = km.isDeviceLocked();

            if (!locked) {
                PowerManager pm = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
                locked = !pm.isInteractive();
            }

        } catch (Exception e) {
            locked = true;
        }

        return locked;


    }

    /**
     * Component and package used by showInstallOfflineVoiceFiles to open the offline language-pack
     * installer.
     */
    public static final String ACTIVITY_INSTALL_OFFLINE_FILES = "com.google.android.voicesearch.greco3.languagepack.InstallActivity";
    public static final String PACKAGE_NAME_GOOGLE_NOW = "com.google.android.googlequicksearchbox";
    /**
     * Starts true and is only recomputed by checkAndUpdateVoiceRecognizerStatus.
     */
    public static boolean isVoiceRecogzinerAvailable = true;
    /**
     * Request code for pickContacts. It is not final, so any caller can change it.
     */
    public static int PICK_CONTACT = 103;
    /**
     * Request codes that come back in onActivityResult: the first after openDefaultAppDialog, the
     * second after setSystemDailer.
     */
    public static final int DEFAULT_APP_REQ = 320;
    public static final int SYSTEM_DIALER_REQ = 321;

    /**
     * Preference key that openDefaultAppDialog sets to true when its request throws.
     */
    public static final String IS_DEFAULT_PACKAGE_NOT_FOUND = "default_dailer_failed";

    /**
     * Holds only the most recent bounce; a new bounceView replaces it, so cancelBounce reaches
     * only the latest animation.
     */
    public static AnimatorSet animatorSet;

    /**
     * The seven keyframes are spread evenly over one cycle: hold, rise 70 px (negative
     * translationY moves up), return, rise 25 px, return, hold. numOfBounces is a repeat count, so
     * the cycle plays numOfBounces plus one times; 2 bounces at 600 ms give three cycles, about
     * 1800 ms.
     */
    public static void bounceView(View view, int numOfBounces, long duration) {

        animatorSet = new AnimatorSet();

        //Create list of animations for example ObjectAnimator
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationY",
                0f, 0f, -70f, 0f, -25f, 0f, 0f)); // <-- values in pixels

        //create list of all animations and traverse them and call setRpeatCount
        for (Animator anim : animatorSet.getChildAnimations()) {
            // The repeat settings go on the child animators, because AnimatorSet itself has no
            // repeat count.
            if (anim instanceof ValueAnimator) {
                ((ValueAnimator) anim).setRepeatCount(numOfBounces);
                ((ValueAnimator) anim).setRepeatMode(ValueAnimator.RESTART);
            }
        }

        // AnimatorSet.setDuration applies this length to each child, so it is the length of one
        // cycle.
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    public static void cancelBounce() {
        if (animatorSet != null) {
            // Listeners are dropped first so none of them react to the stop. end() then jumps the
            // view to the last keyframe, a zero offset, rather than leaving it mid-bounce.
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
        }
    }

    public static void openContacts(Context context) {
        // Opens the contacts list as a view action; no result comes back.
        context.startActivity(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
    }

    public static void pickContacts(Activity context) {
        // The picked contact comes back to this activity's onActivityResult under PICK_CONTACT.
        context.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
    }

    /**
     * Checks in order: a null model gives the unknown label, a stored name is returned as is, and
     * a conference call gives the conference label. Otherwise the phone number is filled in if
     * missing and looked up in contacts. Without READ_CONTACTS the unknown label is returned. A
     * found name is cached on the model, so later calls stop at the second branch. The context
     * argument is not used.
     */
    public static String getNameFromCall(@Nullable CallModel callModel, Context context) {
        Application application = ColorPhoneApplication.getApplication();

        @Nullable String name = application.getString(R.string.unknown);

        if (callModel == null) {
            return name;
        } else if (callModel.getName() != null && !callModel.getName().isEmpty()) {
            name = callModel.getName();
            return name;
        } else if (callModel.getCall() != null &&
                Utility.isConfranceCall(callModel.getCall())) {
            name = ColorPhoneApplication.getApplication().getString(R.string.conference_call);
            return name;
        } else {
            if (callModel.getPhnNumber() == null) {
                callModel.setPhnNumber(Utility.numberFromCall(callModel.getCallDetails()));
            }
            if (ContextCompat.checkSelfPermission(application, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                return name;
            }

            @Nullable String contact_name = ContactsHandler.contactNameFromNumber(callModel.getPhnNumber(), application);
            if (contact_name != null && !contact_name.isEmpty()) {
                name = contact_name;
                callModel.setName(name);
            } else {
                name = application.getString(R.string.unknown);

            }
        }
        return name;
    }

    /**
     * The lookup runs at most once per model: the fetched flag is set even when no image is found.
     * After that, later calls return the stored value, which may be null, without looking up
     * again. The context argument is not used.
     */
    public static Bitmap getImageOfUserCall(@Nullable CallModel callModel, Context context) {
        @Nullable Bitmap bitmap = null;

        ColorPhoneApplication application = ColorPhoneApplication.getApplication();
        if (callModel == null) {
            return bitmap;
        } else if (callModel.getUserImg() != null) {
            return callModel.getUserImg();
        } else if (!callModel.isUserImgFetched()) {

            if (callModel.getPhnNumber() == null) {
                callModel.setPhnNumber(Utility.numberFromCall(callModel.getCallDetails()));
            }

            bitmap = UsersImageHandler.userImageForPhoneNumber(callModel.getPhnNumber(), application);

            callModel.setUserImgFetched(true);
            callModel.setUserImg(bitmap);
        } else {
            return callModel.getUserImg();
        }
        return callModel != null ? callModel.getUserImg() : null;
    }

    /**
     * Prefers the call details over the call when filling in the number, and caches the result on
     * the model. The result can be "" when neither source has a handle.
     */
    public static String getPhoneNumberOfCall(@Nullable CallModel callModel, Context context) {
        if (callModel == null) {
            return "";
        }

        if (callModel.getPhnNumber() == null) {
            if (callModel.getCallDetails() != null) {
                callModel.setPhnNumber(Utility.numberFromCall(callModel.getCallDetails()));
            } else {
                callModel.setPhnNumber(Utility.numberFromCall(callModel.getCall()));
            }
        }
        return callModel.getPhnNumber();
    }

    /**
     * Needs a non-null getCall(). The model is marked as part of a conference before the loop.
     * Each conferenceable call is then merged into this call, and its own CallModel in
     * CallHandler's list, if found, is marked too. Returns false only for a null model or when
     * nothing can be merged.
     */
    public static boolean mergeCall(@Nullable CallModel callModel) {

        if (callModel == null) {
            return false;
        }

        List<Call> calls = callModel.getCall().getConferenceableCalls();

        if (calls.size() <= 0) {
            return false;
        }
        callModel.setPartOfConfressCall(true);
        for (int i = 0; i < calls.size(); i++) {
            Call call = calls.get(i);
            callModel.getCall().conference(call);

            if (CallHandler.sharedInstance != null
                    && CallHandler.sharedInstance.calls != null) {
                CallModel mergedCallModel = CallModel.callModelForCall(CallHandler.sharedInstance.calls, call);
                if (mergedCallModel != null) {
                    mergedCallModel.setPartOfConfressCall(true);
                }
            }
        }
        return true;
    }

    /**
     * API 29 and later take the RoleManager path. API 28 and below use ACTION_CHANGE_DEFAULT_DIALER,
     * and only when this app is not already the default. Any exception, including the Activity
     * cast, stores the IS_DEFAULT_PACKAGE_NOT_FOUND flag.
     */
    public static void openDefaultAppDialog(Context context) {
        try {
            // Ask for the default phone handler permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
                Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER);
                ((Activity) context).startActivityForResult(roleRequestIntent, DEFAULT_APP_REQ);
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (!context.getPackageName().equals(telecomManager.getDefaultDialerPackage())) {
                    Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
                    intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                            context.getPackageName());
                    ((Activity) context).startActivityForResult(intent, DEFAULT_APP_REQ);
                }
            }
        } catch (Exception e) {
            PreferenceUtils.getInstance().putPreference(IS_DEFAULT_PACKAGE_NOT_FOUND, true);
        }
    }

    /**
     * Reads the deprecated int versionCode field and returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int version = 0;
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Uses the stored message whenever one exists, even an empty one; only a missing value falls
     * back to the default resource text.
     */
    public static String getAutoReplyMsg(Context context) {

        String msg = PreferenceUtils.getInstance().getString("auto_reply");
        if (msg == null) {
            msg = context.getResources().getString(R.string.auto_reply_txt);
        }

        return msg;
    }

    /**
     * The dialog cannot be dismissed and has only a positive button. Tapping it calls
     * openDefaultAppDialog with this same context, which therefore must be an Activity.
     */
    public static void showDialogForDefaultApp(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.yourConfirmDialog);
        alertDialogBuilder.setMessage(R.string.allow_default);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.set_default, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utility.openDefaultAppDialog(context);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The positive button first asks to hand the dialer role to the system dialer, then dismisses
     * the dialog.
     */
    public static void showDialogToSetSystemApp(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Click OK to change Dialer on next Pop up");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Got it", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utility.setSystemDailer(context);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Asks the platform to make the first system dialer found the default. A null package name is
     * passed along unchanged. Any exception, including the Activity cast failing, is swallowed,
     * and the result returns under SYSTEM_DIALER_REQ.
     */
    public static void setSystemDailer(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                intent.setAction(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
                intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, getSystemDialer(context));
                ((Activity) context).startActivityForResult(intent, SYSTEM_DIALER_REQ);
            }
        } catch (Exception e) {
        }
    }

    /**
     * setPackage limits the dial screen to the system dialer; a null package clears the limit, and
     * any app that handles ACTION_DIAL may open. Start failures are swallowed.
     */
    public static void openDialer(Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setPackage(Utility.getSystemDialer(context));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            //Todo: handle case in case dialer crash
        }
    }


    /**
     * Walks the ACTION_DIAL handlers in the order PackageManager returns them and takes the first
     * whose app has FLAG_SYSTEM. Returns null when no system app handles dialing.
     */
    public static String getSystemDialer(Context context) {
        String packagename = null;
        final PackageManager packageManager = context.getPackageManager();
        final Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        final List<ResolveInfo> dialerApps = packageManager.queryIntentActivities(dialIntent, 0);
        for (ResolveInfo dialerApp : dialerApps) {
            final ActivityInfo activityInfo = dialerApp.activityInfo;
            final boolean isSystemApp = (activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (isSystemApp) {
                packagename = activityInfo.packageName;
                Log.d("Dialer", "onStart: " + packagename);

                break;
            }
        }
        return packagename;
    }

    /**
     * Each R.array.CountryCodes entry is split on commas as "code,ISO", and the entry whose second
     * field equals the uppercased SIM country ISO gives its first field. For example, entry
     * "12,AB" with SIM ISO "ab" yields "12". No match, including an empty SIM ISO, returns "". Any
     * exception, such as an entry without a comma, returns the fixed fallback "91".
     */
    public static String getCountryZipCode(Context context) {
        String CountryID = "";
        String CountryZipCode = "";
        try {

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            CountryID = manager.getSimCountryIso().toUpperCase();
            String[] rl = context.getResources().getStringArray(R.array.CountryCodes);
            for (int i = 0; i < rl.length; i++) {
                String[] g = rl[i].split(",");
                if (g[1].trim().equals(CountryID.trim())) {
                    CountryZipCode = g[0];
                    break;
                }
            }

            return CountryZipCode;
        } catch (Exception e) {
            return "91";
        }

    }

    /**
     * The bar height is 25 dp rounded up; a density of 2.75 gives 68.75, which becomes 69 px. It
     * sits at the top right. The added view is not kept, so it cannot be removed from here. From O
     * TYPE_APPLICATION_OVERLAY is the only overlay type allowed for apps.
     */
    public static void showStatusBarCall(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        final WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                (int) Math.ceil(25 * context.getResources().getDisplayMetrics().density),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH), PixelFormat.TRANSLUCENT);

        localLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

        // Inflating with no parent means the layout's root parameters are ignored and only the
        // window parameters above apply.
        View view = LayoutInflater.from(context).inflate(R.layout.tap_to_return_call, null, false);

        FrameLayout bar = view.findViewById(R.id.bar);

        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the bar only writes a log line; it does not bring back the call screen.
                Log.d("testtttt", "click hua");
            }
        });
        // Adding an overlay window throws when the app lacks the draw-over-other-apps permission.
        windowManager.addView(view, localLayoutParams);
    }
}
