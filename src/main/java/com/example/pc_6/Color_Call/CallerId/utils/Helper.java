package com.example.pc_6.Color_Call.CallerId.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.TelecomManager;

import com.example.pc_6.Color_Call.CallerId.service.telephonic.CallManager.AcceptDeclineCallManager;
import com.example.pc_6.Color_Call.CallerId.service.telephonic.CallManager.CallRingingManager;

/**
 * Call actions (answer, reject) and the follow-up intents (SMS, WhatsApp, new contact).
 */
public class Helper {
    /**
     * While false, CallService checks ringing calls against the ORMLite block list.
     */
    public static boolean isCallScreeiningDone = false;

    public static void acceptCall(CallRingingManager.CallResponseGesture gesture, boolean sendSms, Context context, Call call) {
        AcceptDeclineCallManager.acceptCall(sendSms, context, call);
    }

    /**
     * A ringing call is rejected, with sms as the reply text when it is not null; a call already
     * dialing or in progress is hung up. Without a Call the ringing call is ended through
     * TelecomManager (Android 9+).
     */
    public static void declineCall(CallRingingManager.CallResponseGesture gesture, Context context, Call call, String sms) {
        if (call == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                telecomManager.endCall();
            }
            return;
        }
        if (call.getState() == Call.STATE_RINGING) {
            call.reject(sms != null, sms);
        } else {
            call.disconnect();
        }
    }

    /**
     * Opens a WhatsApp chat with the number in international form, with msg typed in when given.
     */
    public static void sendWhatsAppMsg(Context context, String number, String msg) {
        String url = "https://api.whatsapp.com/send?phone=" + Utility.updatePhoneNumberWithISDCode(context, number);
        if (msg != null) {
            url += "&text=" + Uri.encode(msg);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the SMS composer for the number. */
    public static void sendSms(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the contacts app's new-contact form with the number (and name, when given) filled in. */
    public static void addToContact(Context context, String number, String name) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        if (name != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
