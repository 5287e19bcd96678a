/*
 * Keeps one lazily created instance per process. Creating it asks the speech recognizer, through
 * an ordered broadcast, which languages it supports, and the answer is stored when it arrives.
 */
package com.example.pc_6.Color_Call.CallerId.extra;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

/**
 * App-wide state of the speech part: the languages the installed recognizer supports.
 */
public class ColorCallSingleTon {
    private static ColorCallSingleTon instance;
    /** Null until the recognizer has answered (or when there is none). */
    public ArrayList<String> supportedLanguages;

    private ColorCallSingleTon(Context context) {
        Intent detailsIntent = RecognizerIntent.getVoiceDetailsIntent(context);
        // No details intent means no recognizer offers them, and the list stays null.
        if (detailsIntent != null) {
            context.sendOrderedBroadcast(detailsIntent, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // This receiver runs last in the ordered broadcast, so the result extras hold
                    // what the recognizer set.
                    supportedLanguages = getResultExtras(true).getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
                }
            }, null, Activity.RESULT_OK, null, null);
        }
    }

    public static synchronized ColorCallSingleTon getInstance(Context context) {
        if (instance == null) {
            instance = new ColorCallSingleTon(context.getApplicationContext());
        }
        return instance;
    }
}
