/*
 * Handles phone-state broadcasts below API 28: it may end an incoming call, and otherwise drives a
 * caller screen and a blinking flash through the call's states. When the "BlockNotContact" setting
 * is on, a number with no contact match is ended through reflection. A number stored in
 * BlockDataBase is ended when "BlockInContact" is on. Any other call, while "inCall" is on, moves
 * through RINGING, OFFHOOK and IDLE. RINGING starts CallerService and the flash loop; OFFHOOK and
 * IDLE stop both. The last state is kept under "laststate" in Preference so that it carries from
 * one broadcast to the next, and HomeActivity.call is the flag the flash loop polls to know when
 * to stop.
 */
package com.example.pc_6.Color_Call.Service;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.example.pc_6.Color_Call.BlockContact.BlockDataBase;
import com.example.pc_6.Color_Call.CallerId.utils.ContactBean;
import com.example.pc_6.Color_Call.HomeActivity;
import com.example.pc_6.Color_Call.Utils.FlashHelper;
import com.example.pc_6.Color_Call.Utils.Preference;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/**
 * Every branch of onReceive sits inside the below-API-28 path, so on Android 9 and later a
 * broadcast is received and ignored.
 */
public class MyReceiver extends BroadcastReceiver {

    /**
     * Static, so the last number seen is shared by every instance. It is set from the
     * "incoming_number" extra and set again when a ringing call is handled.
     */
    public static String incomingNumber;

    /**
     * Created in onReceive only while "inCall" is on. It is built with the no-argument constructor
     * on the broadcast thread, so flashRunnable runs on that thread's looper.
     */
    public Handler handler;
    public Runnable flashRunnable;

    public Preference preference;
    /**
     * Loaded from the "laststate" preference at the start of each broadcast and written back after
     * each handled state. The default "default" matches none of the three call states.
     */
    public String lastState;
    public String callState;
    /**
     * Runtime permissions that hasPermissions must all find granted before the caller screen
     * starts on API 23 and later.
     */
    public String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Block-list numbers with spaces removed. They are compared to incomingNumber by exact string
     * equality, so a stored "98 765 43210" becomes "9876543210" and matches that incoming number
     * but not "+919876543210".
     */
    public ArrayList<String> arrayListNumber = new ArrayList<>();
    public ContactBean contactBean = new ContactBean();

    /**
     * Returns null for a null or blank number. Otherwise it returns a bean whose name and number
     * stay null when no contact matches, and onReceive relies on that null name to decide whether
     * to block.
     */
    public ContactBean getContactDisplayNameByNumber(String number, Context context) {
        ContactBean contact = new ContactBean();
        if (number == null || number.trim().isEmpty())
            return null;
        // Uri.encode keeps characters such as '+' and '#' in the number from breaking the lookup
        // path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER}, null, null, null);
        if (cursor != null) {
            // Only the first row that PhoneLookup returns is used when several contacts match.
            if (cursor.moveToFirst()) {
                String name = cursor.getString(0);
                String contactNumber = cursor.getString(1);
                Log.i("ContactNumber", " : Form Data "+name);
                contact.setName(name);
                contact.setNumber(contactNumber);
            }
            cursor.close();
        }
        return contact;
    }


    /**
     * Returns true when context or the permission array is null, and also for an empty array,
     * because the loop never runs.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                // Any result other than granted fails the whole check.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        // The branch for API 28 and later is empty, so on those versions neither blocking nor the
        // caller screen is handled here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){

        }else {
            try {
                preference = new Preference(context);
                // The extra may be absent on some broadcasts, which leaves incomingNumber null
                // until the ringing branch reads it again.
                incomingNumber = intent.getStringExtra("incoming_number");
                Log.i("DK_CallNumber : ", " CallReceiver : " + incomingNumber);
                lastState = preference.getString("laststate", "default");
                // Defaults to false here, unlike "inCall", which is read with an explicit default
                // of true.
                if (preference.getBoolean("BlockNotContact")) {
                    contactBean = getContactDisplayNameByNumber(incomingNumber, context);
                    // A null name means no contact matched the number, so the call is ended
                    // through the hidden ITelephony endCall method. A ringing call from a hidden
                    // number (no bean) is ended too; any other state without a number goes on to
                    // the state handling below.
                    if (contactBean == null ? TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
                            : contactBean.getName() == null) {
                        // If the hidden method is missing or its call throws, the error is only
                        // logged, and the return below still skips the rest of onReceive.
                        try {
                            Class<?> telephonyClass;
                            Method telephonyEndCall;
                            Object telephonyObject;

                            Log.i("BlockTrue", " : true");
                            // reflection
                            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            Method getITelephonyMethod = telephony.getClass().getDeclaredMethod("getITelephony");
                            getITelephonyMethod.setAccessible(true); // Make it possible to access a private method
                            telephonyObject = getITelephonyMethod.invoke(telephony);
                            telephonyClass = Class.forName(telephonyObject.getClass().getName()); // Get its class
                            telephonyEndCall = telephonyClass.getDeclaredMethod("endCall"); // Get the "endCall()" method
                            telephonyEndCall.invoke(telephonyObject); // Invoke it
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A blocked call gets no flash and no caller screen, as for a listed number.
                        return;
                    }
                }
                BlockDataBase blockDataBase = new BlockDataBase(context);
                // Rows are read with the stored number in column 0 and the name in column 1.
                Cursor cursor = blockDataBase.RetiveData();
                // A new cursor sits before the first row. This move puts it on row 0, so the loop
                // reads exactly getCount rows, and an empty table skips the loop.
                cursor.moveToNext();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String number = cursor.getString(0);
                    String name = cursor.getString(1);
                    arrayListNumber.add(number.replace(" ", ""));
                    Log.d("Dev-k", " : Retrive the data: " + number.replace(" ", "") + " Name :  " + name);
                    cursor.moveToNext();
                }
                cursor.close();
                // Both conditions are needed: a listed number with "BlockInContact" off gets the
                // normal caller handling.
                if (arrayListNumber.contains(incomingNumber) && preference.getBoolean("BlockInContact")) {
                    // A failed reflection call is logged only. Because of the else-if, a listed
                    // number never reaches the caller screen, whether or not the call actually
                    // ended.
                    try {
                        Class<?> telephonyClass;
                        Method telephonyEndCall;
                        Object telephonyObject;

                        Log.i("BlockTrue", " : true");
                        // reflection
                        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        Method getITelephonyMethod = telephony.getClass().getDeclaredMethod("getITelephony");
                        getITelephonyMethod.setAccessible(true); // Make it possible to access a private method
                        telephonyObject = getITelephonyMethod.invoke(telephony);
                        telephonyClass = Class.forName(telephonyObject.getClass().getName()); // Get its class
                        telephonyEndCall = telephonyClass.getDeclaredMethod("endCall"); // Get the "endCall()" method
                        telephonyEndCall.invoke(telephonyObject); // Invoke it
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (preference.getBoolean("inCall", true)) {

                    // The flag is cleared before any state is handled, so a runnable still pending
                    // from an earlier broadcast stops on its next tick unless RINGING sets the
                    // flag again.
                    HomeActivity.call = false;
                    FlashHelper flashHelper = new FlashHelper(context);

                    // The "flash" setting decides whether startAction is called on RINGING; the
                    // runnable is built either way.
                    final boolean on_off = preference.getBoolean("flash");

                    if (preference.getBoolean("inCall", true)) {

                        HomeActivity.call = false;
                        handler = new Handler();

                        // Each pass toggles the flash while HomeActivity.call is true and then
                        // schedules itself again. Once the flag turns false, it removes every
                        // pending callback on the handler and stops.
                        flashRunnable = new Runnable() {
                            @Override
                            public void run() {

                                if (HomeActivity.call) {
                                    if (FlashHelper.isFlashOn) {
                                        FlashHelper.turnOffFlash();
                                        Log.i("FlashLight", " : OffFlash");
                                    } else {
                                        FlashHelper.turnOnFlash();
                                        Log.i("FlashLight", " : OnFlash");
                                    }
                                } else {
                                    handler.removeCallbacks(flashRunnable);
                                    handler.removeCallbacksAndMessages(null);
                                    return;
                                }
                                // A 400 ms delay gives 400 ms on and 400 ms off, a full blink
                                // every 800 ms.
                                handler.postDelayed(this, 400);

                            }
                        };
                    }
                    // Without extras there is no call state, so nothing below runs.
                    if (intent.getExtras() != null) {
                        callState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                        // By default the caller screen runs for every call. The VideoSave loop
                        // below handles the state only when that setting is off, for the numbers
                        // with a saved entry.
                        if (preference.getBoolean("checkAllConService", true)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // On API 23 and later, three things must all hold: the overlay
                                // permission, this package enabled as a notification listener, and
                                // every entry in permissions granted. If any is missing, no state
                                // is handled and lastState is not updated.
                                if (Settings.canDrawOverlays(context) && NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName()) && hasPermissions(context, permissions)) {
                                    if (callState != null) {
                                        if (callState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                                            // A RINGING that follows OFFHOOK is a second call
                                            // during an active one. It gets no flash or screen,
                                            // but lastState still becomes RINGING.
                                            if (!lastState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                                                HomeActivity.call = true;
                                                if (on_off) {
                                                    startAction();
                                                }
                                                // The number is taken again from the extras so that
                                                // CallerService, started next, sees the current
                                                // caller in incomingNumber.
                                                incomingNumber = intent.getExtras().getString("incoming_number");
                                                Log.i("DK_CallNumber : ", " CallReceiver : " + incomingNumber);

                                                Intent callerIdService = new Intent(context, CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                context.startService(callerIdService);
                                            }

                                            // Saved even when the screen was skipped. For example,
                                            // RINGING then OFFHOOK then IDLE leaves "laststate" as
                                            // IDLE, ready for the next call.
                                            lastState = TelephonyManager.EXTRA_STATE_RINGING;

                                            preference.setString("laststate", lastState);

                                        } else if (callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                                            // With the flag false, a running flash loop removes
                                            // itself on its next 400 ms tick. FlashHelper.destroy
                                            // is then called at once.
                                            HomeActivity.call = false;

                                            lastState = TelephonyManager.EXTRA_STATE_OFFHOOK;

                                            preference.setString("laststate", lastState);

                                            FlashHelper.destroy(context);

                                            Intent callerIdService = new Intent(context, CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            context.stopService(callerIdService);

                                        } else if (callState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                                            // IDLE is handled the same way as OFFHOOK: the flag is
                                            // cleared, the state is saved, the flash is released
                                            // and CallerService is stopped.
                                            HomeActivity.call = false;

                                            lastState = TelephonyManager.EXTRA_STATE_IDLE;

                                            preference.setString("laststate", lastState);

                                            FlashHelper.destroy(context);

                                            Intent callerIdService = new Intent(context, CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            context.stopService(callerIdService);
                                        }
                                    }
                                }
                            } else {
                                // Below API 23 the overlay, listener and runtime-permission checks
                                // are skipped. Settings.canDrawOverlays only exists from API 23.
                                if (callState != null) {
                                    if (callState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                                        if (!lastState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                                            HomeActivity.call = true;
                                            if (on_off) {
                                                startAction();
                                            }
                                            incomingNumber = intent.getExtras().getString("incoming_number");
                                            Log.i("DK_CallNumber : ", " CallReceiver : " + incomingNumber);

                                            Intent callerIdService = new Intent(context, CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            context.startService(callerIdService);
                                        }

                                        lastState = TelephonyManager.EXTRA_STATE_RINGING;

                                        preference.setString("laststate", lastState);

                                    } else if (callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                                        HomeActivity.call = false;

                                        lastState = TelephonyManager.EXTRA_STATE_OFFHOOK;

                                        preference.setString("laststate", lastState);

                                        FlashHelper.destroy(context);

                                        Intent callerIdService = new Intent(context, CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        context.stopService(callerIdService);

                                    } else if (callState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                                        HomeActivity.call = false;

                                        lastState = TelephonyManager.EXTRA_STATE_IDLE;

                                        preference.setString("laststate", lastState);

                                        FlashHelper.destroy(context);

                                        Intent callerIdService = new Intent(context, CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        context.stopService(callerIdService);
                                    }
                                }
                            }
                        }
                        // Keys in VideoSave are phone numbers. An entry whose key exactly equals
                        // the incoming number runs the same state handling for that caller, unless
                        // the handling for every caller above has already run it.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("VideoSave", Context.MODE_PRIVATE);
                        Map<String, ?> allEntries = sharedPreferences.getAll();
                        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                            // Each saved entry is logged with the current number before the key
                            // comparison.
                            Log.i("D-K-SharedPreferences", ": " + entry.getKey() + " : " + entry.getValue().toString());
                            Log.i("D-K-SharedPreferences", " : " + incomingNumber);
                            // SharedPreferences keys are unique, so at most one entry can match
                            // and the state handling runs at most once here.
                            if (entry.getKey().equals(incomingNumber) && !preference.getBoolean("checkAllConService", true)) {
                                Log.i("D-K-SharedPreferences", "D_K");
                                // The same version split, permission checks and state steps as the
                                // handling for every caller above.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                    if (Settings.canDrawOverlays(context) && NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName()) && hasPermissions(context, permissions)) {
                                        if (callState != null) {
                                            if (callState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                                                if (!lastState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                                                    HomeActivity.call = true;
                                                    if (on_off) {
                                                        startAction();
                                                    }
                                                    incomingNumber = intent.getExtras().getString("incoming_number");
                                                    Log.i("DK_CallNumber : ", " CallReceiver : " + incomingNumber);

                                                    Intent callerIdService = new Intent(context, CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    context.startService(callerIdService);
                                                }

                                                lastState = TelephonyManager.EXTRA_STATE_RINGING;

                                                preference.setString("laststate", lastState);

                                            } else if (callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                                                HomeActivity.call = false;

                                                lastState = TelephonyManager.EXTRA_STATE_OFFHOOK;

                                                preference.setString("laststate", lastState);

                                                FlashHelper.destroy(context);

                                                Intent callerIdService = new Intent(context, CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                context.stopService(callerIdService);

                                            } else if (callState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                                                HomeActivity.call = false;

                                                lastState = TelephonyManager.EXTRA_STATE_IDLE;

                                                preference.setString("laststate", lastState);

                                                FlashHelper.destroy(context);

                                                Intent callerIdService = new Intent(context, CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                context.stopService(callerIdService);
                                            }
                                        }

                                    }

                                } else {
                                    // Below API 23 the matching entry's state handling runs with
                                    // no permission or overlay checks.
                                    if (callState != null) {
                                        if (callState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                                            if (!lastState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                                                HomeActivity.call = true;
                                                if (on_off) {
                                                    startAction();
                                                }
                                                incomingNumber = intent.getExtras().getString("incoming_number");
                                                Log.i("DK_CallNumber : ", " CallReceiver : " + incomingNumber);

                                                Intent callerIdService = new Intent(context, CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                context.startService(callerIdService);
                                            }

                                            // As above, lastState is saved for every RINGING,
                                            // including one that follows OFFHOOK.
                                            lastState = TelephonyManager.EXTRA_STATE_RINGING;

                                            preference.setString("laststate", lastState);

                                        } else if (callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                                            HomeActivity.call = false;

                                            lastState = TelephonyManager.EXTRA_STATE_OFFHOOK;

                                            preference.setString("laststate", lastState);

                                            FlashHelper.destroy(context);

                                            Intent callerIdService = new Intent(context, CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            context.stopService(callerIdService);

                                        } else if (callState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                                            HomeActivity.call = false;

                                            lastState = TelephonyManager.EXTRA_STATE_IDLE;

                                            preference.setString("laststate", lastState);

                                            FlashHelper.destroy(context);

                                            Intent callerIdService = new Intent(context, CallerService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            context.stopService(callerIdService);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the handler, such as a null cursor or a null stored value, is
                // logged and swallowed, and the broadcast ends normally.
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs handler and flashRunnable, which onReceive creates in the same branch just before any
     * call here. A delay of 0 runs the first toggle on the next pass of the looper.
     */
    public void startAction() {
        handler.postDelayed(flashRunnable, 0);
    }

}
