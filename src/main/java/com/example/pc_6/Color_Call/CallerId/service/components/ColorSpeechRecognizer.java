/*
 * Wraps the platform SpeechRecognizer as a RecognitionListener that keeps listening and passes
 * filtered, lowercased transcripts to a SpeechRecognizerReciver. startVoiceRecgnozier runs
 * setUpVoiceRecgnozier on the main thread, which rebuilds the recognizer and its intent from the
 * offline flag, the language fields and stored preferences, and then starts listening. Errors,
 * final results and an "InternetStatusChanged" local broadcast can each loop back into
 * startVoiceRecgnozier, so the instance restarts itself until destory sets isWorkDone. A network
 * or server error while offline with a language other than en-US sets languageToUse to en-US and
 * retries; the same error in en-US is reported to the receiver.
 */
package com.example.pc_6.Color_Call.CallerId.service.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.pc_6.Color_Call.CallerId.application.ColorPhoneApplication;
import com.example.pc_6.Color_Call.CallerId.extra.ColorCallSingleTon;
import com.example.pc_6.Color_Call.CallerId.utils.PreferenceUtils;
import com.example.pc_6.Color_Call.CallerId.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ColorSpeechRecognizer implements RecognitionListener {
    /**
     * Holds the delayed re-setup posted by startTimerToRecheck. Each result callback and destory
     * clear it.
     */
    public Handler timerHanler;
    public boolean isGAEventSendForT2S=false;
    public Context context;
    public SpeechRecognizer speech;
    public String languageToUse;
    public Intent recognizerIntent;
    /**
     * Static, so every instance shares it; each constructor resets it to false for all live
     * instances, and setup sets it again for the branch it takes.
     */
    public static boolean isUsingGooleOnlineSpeechToText;
    public boolean canUseGoogleOnlineSpeechToText = true;
    /**
     * The constructor copies this from canUseGoogleOnlineSpeechToText. When it is true, setup
     * keeps shouldWorkOffline on and skips the default-locale language block.
     */
    public boolean isForDuringCall=true;

    public String perfLanguage;
    public boolean isGoogleSpeechTested = false;
    public boolean isObserverAdded = false;
    public boolean isOnlineGoogleGotResponse = false;
    /**
     * While true, startVoiceRecgnozier returns at once. Only destory sets it, and only
     * setSpecificLanguage with a reset clears it.
     */
    public boolean isWorkDone = false;

    /**
     * Language sent in the last built intent; onError compares it with "en-US" and
     * onPartialResults compares it with the default locale's language code.
     */
    public String currentLanguageInUse;

    /**
     * Tells the receiver which callback produced a result list; Error comes with null or empty
     * results.
     */
    public enum SpeechRecognizerResultType {
       PartialResult,
       FinalResult,
       Error

    }

    /**
     * Only RecognizerIntent is passed by the code in this class.
     */
    public enum SpeechRecognizerResultFrom  {
        GCD,
        RecognizerIntent,
        Unknown
    }

    /**
     * Every call passes this instance along, so one receiver can serve several recognizers and
     * tell them apart.
     */
    public interface SpeechRecognizerReciver {
        public void onSpeechRecognizerResult(ColorSpeechRecognizer recognizer, ArrayList<String> results, SpeechRecognizerResultType resultType, SpeechRecognizerResultFrom resultFrom, String language);
        public void onSpeechRecognizerError(ColorSpeechRecognizer recognizer, int error);
        public void onSpeachStarted(ColorSpeechRecognizer recognizer);
        public void onSpeachRestart(ColorSpeechRecognizer recognizer);
    }

    public SpeechRecognizerReciver speechRecognizerReciver;

    // MARK: - CTOR
    public ColorSpeechRecognizer(@NonNull Context context, boolean shouldRestart, boolean canUseGoogleOnlineSpeechToText, @NonNull SpeechRecognizerReciver speechRecognizerReciver) {
        this.context = context;
        // This writes the static flag, so it also resets the flag for any other live instance.
        this.isUsingGooleOnlineSpeechToText = false;
        this.shouldRestart = shouldRestart;
        this.speechRecognizerReciver = speechRecognizerReciver;
        this.canUseGoogleOnlineSpeechToText = canUseGoogleOnlineSpeechToText;
        this.isForDuringCall=canUseGoogleOnlineSpeechToText;
        // From here on, the instance listens for InternetStatusChanged until destory removes the
        // receiver.
        addObserver();
    }

    /**
     * Turns on the global noise_suppression audio parameter. From API 24 it also enables noise
     * suppression, gain control and echo cancelling on each active recording session where the
     * device offers that effect and creation returns non-null.
     */
    private void addNosieDedcustion() {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setParameters("noise_suppression=on");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<AudioRecordingConfiguration> audioRecordingList = audioManager.getActiveRecordingConfigurations();
            for (AudioRecordingConfiguration audioRecordingConfiguration : audioRecordingList) {
                int sessionId = audioRecordingConfiguration.getClientAudioSessionId();
                if (NoiseSuppressor.isAvailable()) {
                    NoiseSuppressor noiseSuppressor = NoiseSuppressor.create(sessionId);
                    if (noiseSuppressor != null) {
                        noiseSuppressor.setEnabled(true);
                    }
                }
                if (AutomaticGainControl.isAvailable()) {
                    AutomaticGainControl automaticGainControl = AutomaticGainControl.create(sessionId);
                    if (automaticGainControl != null) {
                        automaticGainControl.setEnabled(true);
                    }
                }
                if (AcousticEchoCanceler.isAvailable()) {
                    AcousticEchoCanceler acousticEchoCanceler = AcousticEchoCanceler.create(sessionId);
                    if (acousticEchoCanceler != null) {
                        acousticEchoCanceler.setEnabled(true);
                    }
                }
            }
        }
    }


    /**
     * The new language is stored and read only when the intent is next built. A reset tears the
     * recognizer down and starts it again at once, so the intent is rebuilt with the new language.
     */
    public void setSpecificLanguage(String specificLanguage, boolean isReset) {
        this.specificLanguage = specificLanguage;
        if (isReset) {
            // Held in a local because destory sets the context field to null, and setup would
            // otherwise take its context-null path.
            Context context = this.context;
            destory();
            // destory ends the work for good; a reset takes back its context and observer.
            this.context = context;
            // Both flags must be cleared: startVoiceRecgnozier returns while isWorkDone is set,
            // and addObserver does nothing while isObserverAdded is set.
            isWorkDone = false;
            isObserverAdded = false;
            addObserver();
            startVoiceRecgnozier(false);
        }
    }

    public void setUpVoiceRecgnozier() {
        Log.e("Sachgggin speed",""+this.shouldWorkOffline);


        // Any previous recognizer is destroyed first, so each start gets a fresh instance bound to
        // this listener; failures here are ignored.
        if(speech!=null) {
            try {
                speech.destroy();
                speech = null;
            }
            catch (Exception e)
            {}
        }

        if(context!=null)
        {
            Log.e("sach shouldWorkOffline",""+this.shouldWorkOffline);
            Log.e("sach canUseGoogleOnl",""+canUseGoogleOnlineSpeechToText);

            // The local recognizer is used when offline work is requested or online use is not
            // allowed. With canUseGoogleOnlineSpeechToText true and shouldWorkOffline false, the
            // else branch only sets the static flag and creates no recognizer, so
            // startVoiceRecgnozier finds speech null and starts nothing.
            if (this.shouldWorkOffline || !canUseGoogleOnlineSpeechToText) {

                // With the constructor's value, isForDuringCall equals
                // canUseGoogleOnlineSpeechToText, so this branch is reached only when
                // shouldWorkOffline was already true and it keeps the flag set.
                if(this.isForDuringCall)
                {
                    this.shouldWorkOffline = true;
                }
                //to sure that we are not using google online service
                isUsingGooleOnlineSpeechToText = false;

                // Both the platform check and the app-wide Utility flag must pass; otherwise the
                // receiver gets an Error result and then error code 1404.
                if (SpeechRecognizer.isRecognitionAvailable(context) && Utility.isVoiceRecogzinerAvailable) {

                    speech = SpeechRecognizer.createSpeechRecognizer(context);
                    speech.setRecognitionListener(this);

                    // The intent is built once and reused. destory nulls it, so the next setup
                    // after a reset builds a new one with the current specificLanguage.
                    if(recognizerIntent == null)
                    {
                        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                                "com.iApp.call.screen.theme");

                        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        recognizerIntent.putExtra("android.speech.extra.DICTATION_MODE",true);
                        // Requests a single hypothesis per result.
                        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,1);

                        if(ColorCallSingleTon.getInstance(context).supportedLanguages!=null)
                        {
                            recognizerIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES",ColorCallSingleTon.getInstance(context).supportedLanguages.toArray(new String[0]));
                        }

                        // specificLanguage feeds only the language preference extra;
                        // EXTRA_LANGUAGE is set again further down on every setup.
                        if(specificLanguage == null) {
                            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
                                    Locale.getDefault().toLanguageTag());
                        }
                        else
                        {
                            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
                                    specificLanguage);
                        }


                        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                                "");
                        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS,
                                true);
                        // This is only the initial value; the languageToUse or preference block
                        // below overwrites EXTRA_LANGUAGE on every pass.
                        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");


                    }

                    // Synced on every setup, so a change to shouldWorkOffline reaches the reused
                    // intent without rebuilding it.
                    if(recognizerIntent.getBooleanExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE,false) != this.shouldWorkOffline)
                    {
                        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, this.shouldWorkOffline);
                    }



                    // The block that follows this one sets EXTRA_LANGUAGE and currentLanguageInUse
                    // on every pass, so it replaces the values written here.
                    if(!isForDuringCall) {



                        if(languageToUse == null || languageToUse.isEmpty()) {
                            currentLanguageInUse = Locale.getDefault().getLanguage();
                            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                                    Locale.getDefault().toLanguageTag());
                        }
                    }

                    // An explicit languageToUse, such as the en-US fallback set in onError, takes
                    // priority over the stored preference. currentLanguageInUse must match what is
                    // sent, because onError and onPartialResults compare against it. The
                    // recognizer reads the language as a tag string, such as "en-US".
                    if (languageToUse!=null && !languageToUse.isEmpty())
                    {
                        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, this.languageToUse);
                        currentLanguageInUse = this.languageToUse;
                    }
                    else
                    {
                        // Without an explicit language, the stored preference is used, or the
                        // app's language code if none is stored.
                        currentLanguageInUse = getPerferedLangague();
                        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, currentLanguageInUse);
                    }

                }
                else
                {
                    // Results are null here, unlike the empty list that onError sends.
                    speechRecognizerReciver.onSpeechRecognizerResult(this,null,SpeechRecognizerResultType.Error,SpeechRecognizerResultFrom.RecognizerIntent, this.languageToUse);
                    speechRecognizerReciver.onSpeechRecognizerError(this, 1404);
                }
                if(!isGAEventSendForT2S)
                {
                    isGAEventSendForT2S = true;
                }
            }
            else {
                isUsingGooleOnlineSpeechToText = true;

            }
        }else
            destory();

    }

    private void addObserver()
    {
        // The guard stops repeated calls from registering the receiver twice. The flag is set even
        // when registration throws.
        if(!isObserverAdded)
            try {
                // Registers through the application, so registration does not depend on
                // this.context, which destory clears.
                LocalBroadcastManager.getInstance(ColorPhoneApplication.getApplication()).registerReceiver(localBroadcastReciver , new IntentFilter("InternetStatusChanged"));
            }
            catch (Exception e)
            {

            }

        isObserverAdded = true;
    }

    /**
     * Each broadcast matching the registered filter restarts recognition through
     * onNewBroadcastRecived.
     */
    public BroadcastReceiver localBroadcastReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNewBroadcastRecived(intent);
        }
    };

    private void removeObserver()
    {


        try {
            LocalBroadcastManager.getInstance(ColorPhoneApplication.getApplication()).unregisterReceiver(localBroadcastReciver);
        }
        catch (Exception e)
        {

        }

    }

    public void onNewBroadcastRecived(Intent intent)
    {
        try {

            // An intent with a null action throws here, and the catch swallows it, so such intents
            // are ignored.
            if (intent.getAction().equals("InternetStatusChanged"))
            {
                // Reruns the whole setup, so the online/offline choice is made again. After
                // destory this returns at once because isWorkDone is set.
                startVoiceRecgnozier(false);

                System.out.println(
                        "[Sachgggin] progress : onNewBroadcastRecived");
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Removes every pending callback and drops the handler. Results call this so that a pending
     * re-setup does not run after speech arrives.
     */
    private void cleanUpTimerHandler() {
        if (timerHanler != null) {
            timerHanler.removeCallbacksAndMessages(null);
            timerHanler = null;
        }
    }

    /**
     * Schedules one setUpVoiceRecgnozier call after 1000 ms, replacing any pending one. Only setup
     * is rerun and startListening is not called. new Handler() binds to the calling thread's
     * looper, so the caller's thread needs one.
     */
    private void startTimerToRecheck() {
        cleanUpTimerHandler();
        timerHanler = new Handler();
        timerHanler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setUpVoiceRecgnozier();
            }
        }, 1000);
    }

    /* Stops recognition and releases pending callbacks and resources */
    public void destory() {
        // Set first, so any restart requested during or after teardown returns at once.
        isWorkDone = true;
        if (googleTestMsgHandler!=null && googleTestMsgRunable!=null) {
            googleTestMsgHandler.removeCallbacks(googleTestMsgRunable);
        }

        removeObserver();
        if (speech != null) {
            try {
                Log.e("Sach", "destory");
                // The listener is detached before destroy so that this object stops receiving
                // recognizer callbacks.
                speech.setRecognitionListener(null);
                speech.destroy();
                speech = null;
            }
            catch (Exception e)
            {

            }

        }
        if (recognizerIntent != null) {
            // Dropping the intent forces the next setup to rebuild all extras.
            recognizerIntent = null;
        }
        cleanUpTimerHandler();


        // With context null, a later setup goes straight to its destory path.
        context = null;
    }

    public void startVoiceRecgnozier(final boolean isToTestGoogle) {
        if (isWorkDone) {
            return;
        }

            // The receiver is told of a restart on every call that passes the guard, even if no
            // recognizer ends up being created.
            speechRecognizerReciver.onSpeachRestart(this);
            // SpeechRecognizer must be used from the main thread, so setup and startListening
            // either run here directly or are posted to the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Current Thread is Main Thread.
                setUpVoiceRecgnozier();
                if (speech != null) {
                    speech.startListening(recognizerIntent);
                }
            }else {
                // Current Thread is not Main Thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setUpVoiceRecgnozier();
                        if (speech != null) {
                            speech.startListening(recognizerIntent);
                        }
                    }
                });
            }
    }

    public String specificLanguage = null;
    public Runnable googleTestMsgRunable;
    public Handler googleTestMsgHandler;



    @Override
    public void onReadyForSpeech(Bundle bundle) {
        speechRecognizerReciver.onSpeachStarted(this);

    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float v) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }
    /**
     * When true, each final result and each error outside the offline fallback starts listening
     * again.
     */
    public boolean shouldRestart  = false;
    /**
     * Sent as EXTRA_PREFER_OFFLINE, and it enables the en-US fallback in onError.
     */
    public boolean shouldWorkOffline = false;
    @Override
    public void onError(int errorCode) {
        Log.i("Sachgggin", "onError " + errorCode);

        // Handles a network or server error while offline: in en-US it is reported to the
        // receiver; in any other language the request is retried in en-US.
        if( (errorCode == android.speech.SpeechRecognizer.ERROR_SERVER || errorCode == android.speech.SpeechRecognizer.ERROR_NETWORK) && shouldWorkOffline)
        {
            if(currentLanguageInUse.equals("en-US"))
            {
                speechRecognizerReciver.onSpeechRecognizerResult(this,null,SpeechRecognizerResultType.Error,SpeechRecognizerResultFrom.RecognizerIntent, currentLanguageInUse);
                speechRecognizerReciver.onSpeechRecognizerError(this, errorCode);
            }
            else
            {
                // Records that the fallback ran; onPartialResults sets the flag back to false when
                // a partial result arrives in the default locale's language.
                PreferenceUtils.getInstance().putPreference("IsVoiceRecognizerUsingOnline",true);
                // In setup, languageToUse takes priority over the stored preference, so the retry
                // sends "en-US", and a second such error takes the reporting branch.
                languageToUse = "en-US";
                startVoiceRecgnozier(false);
            }


        }else{

            // The restart comes before the error reaches the receiver; on the main thread setup
            // runs synchronously, so the receiver sees onSpeachRestart first.
            if(shouldRestart) {
                startVoiceRecgnozier(false);
            }
            // An empty list, not null, is passed here.
            speechRecognizerReciver.onSpeechRecognizerResult(this,new ArrayList<String>(),SpeechRecognizerResultType.Error,SpeechRecognizerResultFrom.RecognizerIntent, currentLanguageInUse);
            speechRecognizerReciver.onSpeechRecognizerError(this, errorCode);
        }

    }

    @Override
    public void onPartialResults(Bundle bundle) {
        cleanUpTimerHandler();
        ArrayList<String> matches = bundle
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if(matches!=null)
            Log.e("Sachgggin partial", TextUtils.join(",",matches));


        speechRecognizerReciver.onSpeechRecognizerResult(this,udpateMatches(matches),SpeechRecognizerResultType.PartialResult,SpeechRecognizerResultFrom.RecognizerIntent, currentLanguageInUse);
        // Compares against the bare language code. With a default locale of en_US, "en" matches a
        // stored preference of "en" but not the "en-US" fallback, so after the fallback the flag
        // stays true.
        if (currentLanguageInUse.equals(Locale.getDefault().getLanguage())) {
            PreferenceUtils.getInstance().putPreference("IsVoiceRecognizerUsingOnline",false);
        }
    }

    @Override
    public void onResults(Bundle bundle) {
        cleanUpTimerHandler();
        ArrayList<String> matches = bundle
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Final results are skipped when the bundle holds none, but the restart below still runs.
        if(matches != null)
            speechRecognizerReciver.onSpeechRecognizerResult(this,udpateMatches(matches),SpeechRecognizerResultType.FinalResult,SpeechRecognizerResultFrom.RecognizerIntent, currentLanguageInUse);

        if(shouldRestart) {
            startVoiceRecgnozier(false);
        }
    }

    @Override
    public void onEvent(int i, Bundle bundle) {

    }

    /**
     * Lowercases each string, drops strings of one character or less and the words "are", "call"
     * and "oh" in any case, and removes duplicates, keeping the first. For example, ["Call",
     * "Hello", "hello", "a"] gives ["hello"]. A null input gives an empty list.
     */
    private ArrayList<String> udpateMatches(ArrayList<String> matches)
    {
        if(matches == null)
            return new ArrayList<>();
        ArrayList<String> new_matches = new ArrayList<>();

        for (String s : matches)
         {
             // toLowerCase uses the default locale, so the filtering and deduplication follow that
             // locale's case rules.
             if(s.length() <= 1 || s.toLowerCase().equals("are") || s.toLowerCase().equals("call") || s.toLowerCase().equals("oh"))
             {
                 // skip single characters and filler words
             }else
                 if(!new_matches.contains(s.toLowerCase())) {
                     new_matches.add(s.toLowerCase());
                 }
         }

        return new_matches;
    }

    private String getPerferedLangague()
    {
        // A missing or empty saved value falls back to the language part of
        // Utility.getLanguageCode().
        String selectedLanguage = PreferenceUtils.getInstance().getString("PreferredLanguage");
        return (selectedLanguage == null || selectedLanguage.isEmpty())? Utility.getLanguageCode().getLanguage():selectedLanguage;
    }
}
