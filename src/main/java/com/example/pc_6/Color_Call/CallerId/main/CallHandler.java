package com.example.pc_6.Color_Call.CallerId.main;

import android.content.Context;
import android.content.Intent;
import android.telecom.Call;
import android.text.format.DateUtils;

import com.example.pc_6.Color_Call.CallerId.main.model.CallModel;
import com.example.pc_6.Color_Call.Utils.Preference;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls CallService hands over, and the themed call screen that shows the latest one.
 */
public class CallHandler {
    public static CallHandler sharedInstance;
    public List<CallModel> calls = new ArrayList<>();
    /** The call screen while it is open. */
    public ParentCallAcitvity callScreen;

    /** Keeps the call and shows the call screen for it. */
    public static void onCallAdded(Context context, String number, Call call) {
        if (sharedInstance == null) {
            sharedInstance = new CallHandler();
        }
        CallModel callModel = new CallModel(call);
        callModel.setPhnNumber(number);
        sharedInstance.calls.add(callModel);
        context.startActivity(new Intent(context, ParentCallAcitvity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Stores how long the call was connected under "ChronometerValue" ("MM:SS", or "H:MM:SS"
     * from an hour; "00:00" for a call never answered) for the post-call popup, drops the call
     * and lets the call screen show the remaining call or close.
     */
    public static void onCallEnded(Context context, Call call) {
        long connectTime = call.getDetails().getConnectTimeMillis();
        long seconds = connectTime > 0 ? (System.currentTimeMillis() - connectTime) / 1000 : 0;
        new Preference(context).setString("ChronometerValue", DateUtils.formatElapsedTime(seconds));

        if (sharedInstance == null) {
            return;
        }
        CallModel callModel = CallModel.callModelForCall(sharedInstance.calls, call);
        if (callModel != null) {
            sharedInstance.calls.remove(callModel);
        }
        if (sharedInstance.callScreen != null) {
            sharedInstance.callScreen.showCurrentCall();
        }
    }
}
