/*
 * Shows a full-screen overlay for an incoming call and answers or rejects the call from its two
 * buttons. onCreate takes the number from MyReceiver's static field and calls incomingDisplay.
 * That method builds the window, fills it through init and only then adds it to the WindowManager.
 * init looks up the contact, picks button images and a background video or image from preferences,
 * and wires the buttons. Accepting and declining both stop the video, wait 300 ms, act on the call
 * and hide the layout, while onDestroy releases the player and removes the overlay.
 */
package com.example.pc_6.Color_Call.Service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.example.pc_6.Color_Call.CallerId.service.notification.ColorCallNotificationListenerService;
import com.example.pc_6.Color_Call.CallerId.utils.ContactBean;
import com.example.pc_6.Color_Call.R;
import com.example.pc_6.Color_Call.Utils.Constant;
import com.example.pc_6.Color_Call.Utils.Preference;
import com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX.PurePlayerView;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class CallerService extends Service {
    public Context context;
    public WindowManager windowManager;
    public View incomingView;
    public WindowManager.LayoutParams layoutParams;

    /**
     * Copied from MyReceiver in onCreate; init appends a space to it before each lookup and for
     * display.
     */
    public String incomingNumber = "";
    public String name;
    public CircleImageView photoImage;
    public TextView nameTextView, numberTextView;
    public ImageView declineButton, acceptButton;
    public LinearLayout dataLayout,buttonLayout,nameLayout;
    public RelativeLayout videoLayout,incomingLayout;
    public PurePlayerView videoPlayer;
    public boolean callHandled;
    public Preference preference;
    /**
     * Null means no theme. init fills it from the global always-video setting, then from a
     * per-contact entry, with the per-contact value winning.
     */
    public String videoUri = null;
    public ContactBean contactBean = new ContactBean();
    public AudioManager audioManager;
    /**
     * Ringer mode put back on accept or decline, only when audioManager is non-null.
     */
    public int savedRingerMode;

    public View spaceView;
    public String greenImageUrl;
    public String redImageUrl;
    public ImageView themeBackground;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The service reads no start extras. It shows whatever number MyReceiver's static field
        // holds at creation, so that field must be set before the service starts.
        incomingNumber = MyReceiver.incomingNumber;
        preference = new Preference(this);
        Log.i("DK_CallNumber : ", " CallService : " + incomingNumber);
        incomingDisplay();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it. The new instance
        // runs onCreate again and rebuilds the overlay from the current static number.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        // The player is released first. The overlay is removed only when incomingDisplay created a
        // view.
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.onDestroy();
        }
        if (incomingView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            if (wm != null)
                wm.removeView(incomingView);
        }
    }


    /**
     * Sends a single headset-hook key-up as an ordered media-button broadcast that reaches only
     * receivers holding CALL_PRIVILEGED. acceptIncomingCall uses it below Marshmallow, together
     * with answerCall.
     */
    public static void acceptCall(Context context) {
        Intent answer = new Intent(Intent.ACTION_MEDIA_BUTTON);
        answer.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(answer, "android.permission.CALL_PRIVILEGED");
    }


    /**
     * Reaches the hidden telephony interface by reflection: getITelephony on the TelephonyManager
     * implementation, then endCall on the object it returns. Any failure in that chain, such as a
     * missing method or denied access, is caught and printed, and the call is left as it was.
     */
    private void rejectCall() {
        try {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> classTelephony = Class.forName(tManager.getClass().getName());
            Method m1 = classTelephony.getDeclaredMethod("getITelephony");
            m1.setAccessible(true);
            Object telephonyService = m1.invoke(tManager);
            Class<?> telephonyServiceClass = Class.forName(telephonyService.getClass().getName());
            Method endCallMethod = telephonyServiceClass.getDeclaredMethod("endCall");
            endCallMethod.invoke(telephonyService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null or blank number. Otherwise it returns a bean filled from the first
     * PhoneLookup row; with no matching row, setName and setNumber are never called on it.
     */
    public ContactBean getContactDisplayNameByNumber(String number, Context context) {
        if (number == null || number.trim().isEmpty()) return null;
        ContactBean bean = new ContactBean();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // The projection order fixes the indexes read below: 0 is the display name and 1 the
        // stored number.
        Cursor contactLookup = context.getContentResolver().query(uri, new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER}, null, null, null);
        if (contactLookup != null) {
            if (contactLookup.moveToFirst()) {
                String name = contactLookup.getString(0);
                String contactNumber = contactLookup.getString(1);
                Log.i("ContactNumber", " : Form Data " + name);
                bean.setName(name);
                bean.setNumber(contactNumber);
            }
            contactLookup.close();
        }
        return bean;
    }

    /**
     * Needs nameTextView and numberTextView, so it must run after the findViewById calls in
     * incomingDisplay.
     */
    private void setTypeface() {
        Typeface tfont = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        nameTextView.setTypeface(tfont);
        numberTextView.setTypeface(tfont);
    }


    public void incomingDisplay() {
        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        int LAYOUT_FLAG;
        // Apps may only add TYPE_APPLICATION_OVERLAY windows from Oreo on; earlier versions get
        // TYPE_SYSTEM_ERROR instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        // Full-screen window that turns the screen on, shows over the lock screen and keeps the
        // screen on while attached; TRANSLUCENT lets the layout use transparency.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // Inflated with no parent because the window manager becomes its parent on addView.
            incomingView = layoutInflater.inflate(R.layout.activity_incoming, null);
        }
        incomingLayout = incomingView.findViewById(R.id.incomingLay);
        nameTextView = incomingView.findViewById(R.id.nameTV);
        numberTextView = incomingView.findViewById(R.id.numberTV);
        videoLayout = incomingView.findViewById(R.id.videoLay);
        videoPlayer = incomingView.findViewById(R.id.videoView);
        declineButton = incomingView.findViewById(R.id.decline);
        acceptButton = incomingView.findViewById(R.id.accept);
        photoImage = incomingView.findViewById(R.id.photoIV);
        dataLayout = incomingView.findViewById(R.id.lineardata);
        buttonLayout = incomingView.findViewById(R.id.linearbtn);
        nameLayout = incomingView.findViewById(R.id.linearname);
        themeBackground = incomingView.findViewById(R.id.themeBG);
        spaceView = incomingView.findViewById(R.id.vspace);
        // The views are looked up, styled and filled by init before addView, so the overlay
        // appears already populated.
        setTypeface();
        init();
        if (windowManager != null) {
            if (incomingView != null)
                windowManager.addView(incomingView, layoutParams);
        }
    }

    public void init() {
            String callerName = "";
            try {
                // The appended space only matters to the blank check, which trims it; the lookup
                // itself receives the number with the space.
                contactBean = getContactDisplayNameByNumber(incomingNumber + " ", CallerService.this);
                // A hidden (blank) number gives no bean; it is shown as an unknown caller.
                if (contactBean == null) {
                    contactBean = new ContactBean();
                }
                callerName = contactBean.getName();
                // Any null name, from a contact without a display name or an unmatched bean, is
                // shown as Unknown.
                if (callerName == null) {
                    callerName = "Unknown";
                }
                nameTextView.setText(callerName);
                numberTextView.setText(incomingNumber + " ");
                // getContactsPhoto falls back to the default contact drawable, so null here means
                // even that decode gave nothing.
                Bitmap image = getContactsPhoto(incomingNumber + " ");
                if (image != null) {
                    photoImage.setImageBitmap(image);
                }

                // Default button images come from the assets folder named by Constant.callFolder.
                // A choice saved under Constant.cgreen or Constant.cred replaces them.
                greenImageUrl = "file:///android_asset/" + Constant.callFolder + "/c0/0.png";
                redImageUrl = "file:///android_asset/" + Constant.callFolder + "/c0/1.png";

                String chosenGreenUrl = preference.getString(Constant.cgreen, greenImageUrl);
                String chosenRedUrl = preference.getString(Constant.cred, redImageUrl);


                Glide.with(context).load(Uri.parse(chosenGreenUrl)).into(acceptButton);
                Glide.with(context).load(Uri.parse(chosenRedUrl)).into(declineButton);

                // The green image and the accept action stay together. With AnswerLeft true, the
                // default, the accept button shows green and answers. With false, both images and
                // both click actions swap, so whichever button shows green still answers.
                if (preference.getBoolean("AnswerLeft", true)) {
                    Glide.with(context).load(Uri.parse(chosenGreenUrl)).into(acceptButton);
                    Glide.with(context).load(Uri.parse(chosenRedUrl)).into(declineButton);
                } else {
                    Glide.with(context).load(Uri.parse(chosenRedUrl)).into(acceptButton);
                    Glide.with(context).load(Uri.parse(chosenGreenUrl)).into(declineButton);
                }

                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (preference.getBoolean("AnswerLeft", true)) {
                            acceptIncomingCall();
                        } else {
                            declineIncomingCall();
                        }
                    }
                });

                declineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (preference.getBoolean("AnswerLeft", true)) {
                            declineIncomingCall();
                        } else {
                            acceptIncomingCall();
                        }
                    }
                });

                // Global theme first: videoUri gets a value here only when always-video is on and
                // a URI is saved.
                Boolean alwaysVideo = preference.getBoolean("alvideo", false);
                if (alwaysVideo) {
                    String savedVideoUri = preference.getString("videouri", null);
                    if (savedVideoUri != null) {
                        videoUri = savedVideoUri;
                    }
                }

                try {
                    if (incomingNumber != null) {
                        SharedPreferences videoSavePrefs = getSharedPreferences("VideoSave", Context.MODE_PRIVATE);
                        // Per-contact videos are keyed by the contact number with spaces removed,
                        // so saving code must store keys the same way. An unknown caller has no
                        // contact number and keeps the global theme.
                        String contactVideoUri = contactBean.getNumber() == null ? null : videoSavePrefs.getString(contactBean.getNumber().replace(" ", ""), null);
                        Log.i("finalUri", " string2 : " + contactVideoUri);
                        if (contactVideoUri != null) {
                            videoUri = contactVideoUri;
                            Log.i("finalUri", " Number : " + videoUri);
                        }

                        if (videoUri != null) {
                            videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                            videoPlayer.onStart();
                            videoPlayer.setVideoPath(videoUri);
                        }

                        // URI of the bundled raw video. It is compared by string equality, so only
                        // this exact form counts as the default.
                        String defaultVideo = "android.resource://" + getPackageName() + "/" + R.raw.a5;

                        if (!videoUri.contains(".mp4") && !defaultVideo.equals(videoUri)) {
                            videoPlayer.setVisibility(View.GONE);
                            themeBackground.setImageURI(Uri.parse(videoUri));
                        } else {
                            videoPlayer.setVisibility(View.VISIBLE);
                            videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                            videoPlayer.onStart();
                            if (defaultVideo.equals(videoUri)) {
                                videoPlayer.setRawVideoPath(videoUri, context);
                            } else {
                                videoPlayer.setVideoPath(videoUri);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // One Animation instance is started on both buttons, so they share the same
                // timing.
                Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bounce_jump);

                // Use bounce interpolator with amplitude 0.2 and frequency 20
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                myAnim.setInterpolator(interpolator);

                // CheckGIF defaults to true, so the buttons bounce unless the setting is turned
                // off.
                Boolean bounceEnabled = preference.getBoolean("CheckGIF", true);
                if (bounceEnabled) {
                    acceptButton.startAnimation(myAnim);
                    declineButton.startAnimation(myAnim);
                }


            } catch (Exception e) {
                // A failure anywhere in setup is printed and ends init early; incomingDisplay
                // still adds the overlay afterwards.
                e.printStackTrace();
            }
    }

    /**
     * Stops video and vibration at once, then answers after 300 ms on the main thread. Marshmallow
     * and later answer through Accept_receiver on a worker thread; older versions use the
     * media-button broadcast plus answerCall. The layout is hidden, but the overlay window stays
     * attached until onDestroy.
     */
    public void acceptIncomingCall() {
        try {
            if (videoPlayer != null) {
                videoPlayer.onDestroy();
            }
            if (audioManager != null) {
                audioManager.setRingerMode(savedRingerMode);
            }
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.cancel();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Thread th = new Thread(new Accept_receiver(context));
                        th.start();
                        incomingLayout.setVisibility(View.GONE);
                        callHandled = false;
                    } else {
                        acceptCall(context);
                        answerCall();
                        callHandled = false;
                        incomingLayout.setVisibility(View.GONE);
                    }
                }
            }, 300);
        } catch (Exception e) {
            //ignore exception
        }
    }

    /**
     * Answers by sending a headset-hook press, key down then key up, to the active media session
     * owned by the telecom package. getActiveSessions only works while
     * ColorCallNotificationListenerService is an enabled notification listener; otherwise it
     * throws SecurityException, which is printed. With no telecom session the loop ends without
     * doing anything.
     */
    public class Accept_receiver implements Runnable {

        public final Context context;

        public Accept_receiver(Context context) {
            this.context = context;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MediaSessionManager m = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
                    List<MediaController> controllers = m.getActiveSessions(new ComponentName(context, ColorCallNotificationListenerService.class));
                    for (MediaController mediaController : controllers) {
                        if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                            mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                            mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                            // Stops at the first telecom controller so the press is sent only
                            // once.
                            return;
                        }
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the shell input command with the headset-hook key code. Only a failure to start the
     * process, an IOException, falls back to answerRingingCallWithIntent; a command that starts
     * but has no effect does not.
     */
    public void answerCall() {
        try {
            Runtime.getRuntime().exec("input keyevent " +
                    Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK)); //  KEYCODE_HEADSET_HOOK
        } catch (IOException e) {
            answerRingingCallWithIntent();
        }
    }

    /**
     * Mimics a wired headset with four broadcasts: plug, hook down, hook up, unplug. The key press
     * therefore arrives while a headset is reported as connected. FLAG_RECEIVER_REGISTERED_ONLY
     * limits the plug broadcasts to receivers registered at runtime, and every broadcast reaches
     * only receivers holding CALL_PRIVILEGED.
     */
    public void answerRingingCallWithIntent() {
        try {
            Intent headsetPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
            headsetPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headsetPluggedIntent.putExtra("state", 1);
            headsetPluggedIntent.putExtra("microphone", 1);
            headsetPluggedIntent.putExtra("name", "Headset");
            context.sendOrderedBroadcast(headsetPluggedIntent, "android.permission.CALL_PRIVILEGED");

            Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
            buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

            Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
            buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                    KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");

            Intent headsetUnpluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
            headsetUnpluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headsetUnpluggedIntent.putExtra("state", 0);
            headsetUnpluggedIntent.putExtra("microphone", 1);
            headsetUnpluggedIntent.putExtra("name", "Headset");
            context.sendOrderedBroadcast(headsetUnpluggedIntent, "android.permission.CALL_PRIVILEGED");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same cleanup as acceptIncomingCall. After 300 ms rejectCall runs, and the layout is hidden
     * even if rejecting failed.
     */
    public void declineIncomingCall() {
        try {
            if (videoPlayer != null) {
                videoPlayer.onDestroy();
            }
            if (audioManager != null) {
                audioManager.setRingerMode(savedRingerMode);
            }
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.cancel();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        rejectCall();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    callHandled = false;
                    incomingLayout.setVisibility(View.GONE);
                }
            }, 300);
        } catch (Exception e) {
            //ignore exception

        }
    }


    /**
     * Starts from the contdefault drawable and walks every PhoneLookup row. Each row with a
     * readable photo URI replaces the bitmap, so the last readable photo wins and an unreadable
     * one keeps the previous result. Any other exception returns whatever was decoded so far.
     */
    public Bitmap getContactsPhoto(String phnumber) {
        Bitmap photo = null;
        try {
            photo = BitmapFactory.decodeResource(getResources(),
                    R.drawable.contdefault);
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phnumber));

            if (uri != null) {
                Cursor query = getContentResolver().query(uri, null, null, null, null);
                if (query != null) {
                    while (query.moveToNext()) {
                        String path = query.getString(query.getColumnIndex(ContactsContract.Contacts.Photo.PHOTO_URI));
                        if (path != null) {
                            try {
                                photo = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(path));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    query.close();
                }
            }
        } catch (Exception e) {
            //ignore exception
        }
        return photo;
    }

    /**
     * Damped cosine 1 - e^(-t/amplitude)·cos(frequency·t). It starts at 0, oscillates around 1 and
     * settles there; a smaller amplitude damps faster and a larger frequency gives more bounces.
     */
    public class MyBounceInterpolator implements android.view.animation.Interpolator {
        public double mAmplitude = 1;
        public double mFrequency = 10;

        public MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        @Override
        public float getInterpolation(float time) {
            // With amplitude 0.2 and frequency 20, t=0 gives 1 - 1·1 = 0. At t=1 it gives about 1
            // - 0.0067·0.41 ≈ 0.997, so the animation ends almost at rest.
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
        }
    }
}
