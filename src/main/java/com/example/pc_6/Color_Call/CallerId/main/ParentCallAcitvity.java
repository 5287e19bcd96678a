package com.example.pc_6.Color_Call.CallerId.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.Call;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.pc_6.Color_Call.CallerId.main.incoming_call.IncomingDetailFragView;
import com.example.pc_6.Color_Call.CallerId.main.model.CallModel;
import com.example.pc_6.Color_Call.CallerId.service.CallService;
import com.example.pc_6.Color_Call.CallerId.utils.ContactBean;
import com.example.pc_6.Color_Call.CallerId.utils.Utility;
import com.example.pc_6.Color_Call.R;
import com.example.pc_6.Color_Call.Utils.Preference;
import com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX.PurePlayerView;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.util.List;

/**
 * The themed call screen (the app as default dialer): the caller's theme video or photo behind
 * IncomingDetailFragView, for the latest call in CallHandler. It closes when no call is left.
 */
public class ParentCallAcitvity extends AppCompatActivity {
    public static String incomingNumber;
    public PurePlayerView videoPlayer;
    public ImageView themeBackground;
    public IncomingDetailFragView callFragment;
    public CallModel callModel;
    public Preference preference;

    /** Once the shown call is answered the theme video stops, as CallerService does on accept. */
    private final Call.Callback callCallback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            if (state == Call.STATE_ACTIVE) {
                videoPlayer.onDestroy();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_call);
        preference = new Preference(this);
        videoPlayer = findViewById(R.id.callThemeVideo);
        themeBackground = findViewById(R.id.callThemeImage);
        if (CallHandler.sharedInstance != null) {
            CallHandler.sharedInstance.callScreen = this;
        }
        showCurrentCall();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showCurrentCall();
    }

    /** Shows the latest call CallHandler holds, or closes the screen when there is none. */
    public void showCurrentCall() {
        List<CallModel> calls = CallHandler.sharedInstance == null ? null : CallHandler.sharedInstance.calls;
        if (calls == null || calls.isEmpty()) {
            finish();
            return;
        }
        CallModel latest = calls.get(calls.size() - 1);
        if (latest == callModel) {
            return;
        }
        if (callModel != null) {
            callModel.getCall().unregisterCallback(callCallback);
        }
        if (callFragment != null) {
            callFragment.cleanUp();
        }
        callModel = latest;
        callModel.getCall().registerCallback(callCallback);
        incomingNumber = Utility.getPhoneNumberOfCall(callModel, this);

        callFragment = new IncomingDetailFragView();
        callFragment.setCallModel(callModel, this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.callFragmentContainer, callFragment)
                .commitAllowingStateLoss();
        showTheme();
    }

    /**
     * Picks the theme as CallerService does: the global video when "alvideo" is on, overridden by
     * the caller's "VideoSave" entry (keyed by the contact's number without spaces); anything
     * that is neither an .mp4 nor the bundled video is a photo. With no theme stored, the bundled
     * video plays.
     */
    private void showTheme() {
        String videoUri = null;
        if (preference.getBoolean("alvideo", false)) {
            videoUri = preference.getString("videouri", null);
        }
        String contactNumber = contactNumberOf(incomingNumber);
        if (contactNumber != null) {
            String saved = getSharedPreferences("VideoSave", MODE_PRIVATE).getString(contactNumber.replace(" ", ""), null);
            if (saved != null) {
                videoUri = saved;
            }
        }
        String defaultVideo = "android.resource://" + getPackageName() + "/" + R.raw.a5;
        if (videoUri == null) {
            videoUri = defaultVideo;
        }

        if (!videoUri.contains(".mp4") && !defaultVideo.equals(videoUri)) {
            videoPlayer.onDestroy();
            videoPlayer.setVisibility(View.GONE);
            themeBackground.setVisibility(View.VISIBLE);
            themeBackground.setImageURI(Uri.parse(videoUri));
        } else {
            themeBackground.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            videoPlayer.onStart();
            if (defaultVideo.equals(videoUri)) {
                videoPlayer.setRawVideoPath(videoUri, this);
            } else {
                videoPlayer.setVideoPath(videoUri);
            }
        }
    }

    /**
     * The number as stored in the first matching contact, found by CallService's lookup, or null
     * (also without READ_CONTACTS).
     */
    private String contactNumberOf(String number) {
        if (CallService.callService == null
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        ContactBean contact = CallService.callService.getContactDisplayNameByNumber(number, this);
        return contact == null ? null : contact.getNumber();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.onDestroy();
        if (callModel != null) {
            callModel.getCall().unregisterCallback(callCallback);
        }
        if (callFragment != null) {
            callFragment.cleanUp();
        }
        if (CallHandler.sharedInstance != null && CallHandler.sharedInstance.callScreen == this) {
            CallHandler.sharedInstance.callScreen = null;
        }
    }
}
