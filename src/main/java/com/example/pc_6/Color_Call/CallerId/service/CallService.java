/*
 * Screens each call the system hands to this in-call service and cleans up after it ends. On a new
 * call it may disconnect the call when the caller is not a contact, is in the local block
 * database, or is a ringing, unscreened number that BlockHelper lists; any other call goes to
 * CallHandler. On removal it notifies CallHandler, may show a post-call AskPopup, may restore the
 * normal ringer mode, and always broadcasts that the call ended. The phone number, preference and
 * blocked list set in onCallAdded are read again in onCallRemoved, so the two are meant to run in
 * that order.
 */
package com.example.pc_6.Color_Call.CallerId.service;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.pc_6.Color_Call.BlockContact.BlockDataBase;
import com.example.pc_6.Color_Call.CallerId.application.ColorPhoneApplication;
import com.example.pc_6.Color_Call.CallerId.extra.AskPopup;
import com.example.pc_6.Color_Call.CallerId.extra.BlockHelper;
import com.example.pc_6.Color_Call.CallerId.main.CallHandler;
import com.example.pc_6.Color_Call.CallerId.utils.ContactBean;
import com.example.pc_6.Color_Call.CallerId.utils.Helper;
import com.example.pc_6.Color_Call.CallerId.utils.Utility;
import com.example.pc_6.Color_Call.Utils.Preference;

import java.util.ArrayList;

@RequiresApi(api = Build.VERSION_CODES.M)
public class CallService extends InCallService {
    /**
     * The post-call popup on screen now; replaced in onCallRemoved and dropped by cleanUpAskPop.
     */
    public static AskPopup askPopup;
    /**
     * Number of the most recently added call; onCallRemoved uses it to decide whether to show the
     * popup.
     */
    public String phoneNumber;
    /**
     * True from onCallAdded until onCallRemoved resets it.
     */
    public boolean isOnCallAddedCalled = false;
    /**
     * Set in both onCreate and onCallAdded so other code can reach the running service.
     */
    public static CallService callService;
    public Preference preference;
    /**
     * Refilled on each onCallAdded and read in onCallRemoved, so callers found in it get no popup.
     */
    public ArrayList<String> blockedNumbers = new ArrayList<>();
    /**
     * Overwritten by each added call and not cleared when a call is removed.
     */
    public static Call call;
    /**
     * Replaced only when BlockNotContact is on, and may then become null.
     */
    public ContactBean contact = new ContactBean();


    /**
     * The popup shown now is finished and cleared on a new thread; it is taken before the thread
     * starts, so a popup created right after this returns is left alone.
     */
    static public void cleanUpAskPop(boolean keepDynamicView) {
        final AskPopup popup = askPopup;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (popup != null) {
                        // With keepDynamicView true the popup stays open but the static reference
                        // is still dropped.
                        if (!keepDynamicView) {
                            popup.finishActivity();
                        }
                        if (askPopup == popup) askPopup = null;
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for a null or blank number; otherwise a bean filled from the first PhoneLookup
     * row, with name and number left unset when nothing matches.
     */
    public ContactBean getContactDisplayNameByNumber(String number, Context context) {

        ContactBean contactBean = new ContactBean();
        if (number == null || number.trim().isEmpty()) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        String displayName = null;
        String contactNumber = null;
        // Uri.encode escapes characters such as '+' so the whole number forms one path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    displayName = cursor.getString(0);
                    contactNumber = cursor.getString(1);
                    Log.i("ContactNumber", " : " + " Form Data " + displayName);

                    contactBean.setName(displayName);
                    contactBean.setNumber(contactNumber);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactBean;
    }

    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        Log.i("ReceiverFirstCall", " : " + "InCallerService");
        CallService.call = call;

        // Created per call; onCallRemoved reads this same object.
        preference = new Preference(getApplicationContext());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isOnCallAddedCalled = true;
                callService = this;
                // The number used by every check below and kept for onCallRemoved.
                phoneNumber = Utility.numberFromCall(call);
                boolean disconnected = false;
                if (preference.getBoolean("BlockNotContact")) {
                    contact = getContactDisplayNameByNumber(phoneNumber, getApplicationContext());
                    // A number with no contact row yields a bean with a null name, and a hidden
                    // (null or blank) number yields no bean; either disconnects the call.
                    if (contact == null || contact.getName() == null) {
                        call.disconnect();
                        disconnected = true;
                    }
                }

                BlockDataBase blockDataBase = new BlockDataBase(getApplicationContext());
                // The list is read afresh for each call, so a number unblocked since the last call
                // is no longer in it.
                blockedNumbers.clear();
                Cursor cursor = blockDataBase.RetiveData();
                // Moves onto the first row; each pass then reads the current row and advances, so
                // getCount rows are read and an empty table skips the loop.
                cursor.moveToNext();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String blockedNumber = cursor.getString(0);
                    String blockedName = cursor.getString(1);
                    // Spaces are stripped so stored numbers compare equal to the call's number.
                    blockedNumbers.add(blockedNumber.replace(" ", ""));
                    Log.d("Dev-k", " : Retrive the data: " + blockedNumber.replace(" ", "") + " Name :  " + blockedName);
                    cursor.moveToNext();

                }
                cursor.close();
                // Exact match on the space-stripped stored number: a stored "555 123" matches a
                // call from "555123" but not "+1555123".
                if (blockedNumbers.contains(phoneNumber) && preference.getBoolean("BlockInContact")) {
                    call.disconnect();
                    disconnected = true;
                }

                // This path runs only for a ringing call not already screened; any other call
                // not disconnected above goes to CallHandler.
                if (phoneNumber != null &&
                        Helper.isCallScreeiningDone == false &&
                        call.getState() == Call.STATE_RINGING &&
                        BlockHelper.isPhoneNumberInBlockedList(phoneNumber, this)) {
                    // Not marked disconnected, yet the else branch already keeps this call from
                    // CallHandler.
                    call.disconnect();
                } else if (!disconnected) {
                    CallHandler.onCallAdded(this, phoneNumber, call);
                }
            }
        } catch (Exception e) {
            // A failure anywhere above leaves the call connected and never passed to CallHandler.
            e.printStackTrace();
        }
    }


    @Override
    public void onCallAudioStateChanged(CallAudioState audioState) {
        super.onCallAudioStateChanged(audioState);
        // The intent has no extras, so receivers must read the new audio route themselves.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CallAudioRouteChanged"));
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);

        try {
            Log.i("OnReceiveVvvv", " : " + "CallRemove");

            isOnCallAddedCalled = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CallHandler.onCallEnded(this, call);
            }
            // PostCallScreen counts as on when it was never stored.
            if (preference.getBoolean("PostCallScreen", true)) {

                // Hidden numbers and numbers in the block database get no popup.
                if (phoneNumber != null && !blockedNumbers.contains(phoneNumber)) {
                    // Any earlier popup is finished first; it is captured before the new one is
                    // assigned below, so the new one is not cleared.
                    cleanUpAskPop(false);
                    askPopup = new AskPopup(ColorPhoneApplication.getApplication(), phoneNumber);
                    askPopup.setAsWindow();
                }

            }

            NotificationManager notimanager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // Changing the ringer mode needs notification policy access on recent Android, so
            // without it this step is skipped.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && notimanager != null && notimanager.isNotificationPolicyAccessGranted()) {
                Log.i("AndroidMutedPhone", " onReceiving Notify");

                // With DefaultAudioRingtone set the ringer is left as it is; otherwise it goes
                // back to normal.
                if (preference.getBoolean("DefaultAudioRingtone")) {
                } else {
                    AudioManager amanager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
                    amanager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
            }

        } catch (Exception ignored) {
        } finally {
            // Sent even when the handling above fails, so listeners always learn the call ended.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CallDisconnected"));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned here as well so the instance is reachable before any call arrives.
        callService = this;
    }
}
