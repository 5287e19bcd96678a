package com.example.pc_6.Color_Call.CallerId.service.telephonic.CallManager;

import android.content.Context;
import android.os.Build;
import android.telecom.Call;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;

/**
 * Answers the ringing call.
 */
public class AcceptDeclineCallManager {

    /**
     * Answers call as an audio call; without a Call the ringing call is answered through
     * TelecomManager (Android 8+, needs ANSWER_PHONE_CALLS). sendSms has no effect on answering:
     * every caller passes false.
     */
    public static void acceptCall(boolean sendSms, Context context, Call call) {
        if (call != null) {
            call.answer(VideoProfile.STATE_AUDIO_ONLY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.acceptRingingCall();
        }
    }
}
