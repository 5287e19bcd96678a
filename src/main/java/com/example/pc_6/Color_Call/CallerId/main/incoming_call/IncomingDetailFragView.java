package com.example.pc_6.Color_Call.CallerId.main.incoming_call;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telecom.Call;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.example.pc_6.Color_Call.CallerId.application.ColorPhoneApplication;
import com.example.pc_6.Color_Call.CallerId.main.BaseCallFragment;
import com.example.pc_6.Color_Call.CallerId.main.model.CallModel;
import com.example.pc_6.Color_Call.CallerId.service.telephonic.CallManager.AcceptDeclineCallManager;
import com.example.pc_6.Color_Call.CallerId.service.telephonic.CallManager.CallRingingManager;
import com.example.pc_6.Color_Call.CallerId.utils.Helper;
import com.example.pc_6.Color_Call.CallerId.utils.Utility;
import com.example.pc_6.Color_Call.R;
import com.example.pc_6.Color_Call.Utils.Constant;
import com.example.pc_6.Color_Call.Utils.Preference;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class IncomingDetailFragView extends BaseCallFragment {
    public FrameLayout rootLayout;
    public LinearLayout loutSendMsg;
    public View acceptArea, declineArea;
    public ImageView declineIcon, acceptIcon, msgIcon, speakerIcon, whatsApp, block;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.incoming_call_new_ui, container, false);
        return fragmentView;
    }

    @Override
    public void initViewInstance() {
        super.initViewInstance();
        // Every exception during view setup is swallowed, so a missing view or a failed load
        // leaves the screen partly bound and nothing is reported.
        try {
            Log.i("IncomingCallReceiver", " : Incoming");
            if (fragmentView != null) {
                circleBlack = fragmentView.findViewById(R.id.ballFrame);
                acceptArea = fragmentView.findViewById(R.id.acceptArea);
                declineArea = fragmentView.findViewById(R.id.declineArea);
                acceptIcon = fragmentView.findViewById(R.id.imageView16);
                declineIcon = fragmentView.findViewById(R.id.imageView17);
                msgIcon = fragmentView.findViewById(R.id.imageView14);
                speakerIcon = fragmentView.findViewById(R.id.imageView15);
                placeholderView = fragmentView.findViewById(R.id.textView);
                simNameView = fragmentView.findViewById(R.id.sim_name);
                whatsApp = fragmentView.findViewById(R.id.whatsappBtn);
                if (!Utility.hasWhatsappInstalled(context)) {
                    whatsApp.setVisibility(View.GONE);
                }
                block = fragmentView.findViewById(R.id.block);
                nameView = fragmentView.findViewById(R.id.textView5);
                numberView = fragmentView.findViewById(R.id.textView7);
                userImgView = fragmentView.findViewById(R.id.user_img);
                rootLayout = fragmentView.findViewById(R.id.rootLayout);
                loutSendMsg = fragmentView.findViewById(R.id.loutSendMsg);
                circleRippleView = fragmentView.findViewById(R.id.content);
                // callModel can be set through setCallModel before the view exists. In that case
                // it is applied here once the views are found.
                if (callModel != null) {
                    setData(callModel);
                }

                Preference preference = new Preference(getActivity());

                // Defaults used when no accept or decline image has been stored under
                // Constant.cgreen or Constant.cred. Both point into the same asset folder "c0", as
                // 0.png for accept and 1.png for decline.
                String localUrlAcceptImage = "file:///android_asset/" + Constant.callFolder + "/c0/0.png";
                String localUrlDeclineImage = "file:///android_asset/" + Constant.callFolder + "/c0/1.png";
                String acceptUrl = preference.getString(Constant.cgreen, localUrlAcceptImage);
                String declineUrl = preference.getString(Constant.cred, localUrlDeclineImage);

                // When "AnswerLeft" is false the two icons swap images, so the accept image shows
                // on the decline icon and the reverse. The click listeners below read the same
                // preference and swap answer and decline to match, so image and action stay
                // paired. Changing one side without the other would make an icon do the opposite
                // of what it shows.
                if (preference.getBoolean("AnswerLeft", true)) {
                    Glide.with(context).load(Uri.parse(acceptUrl)).into(acceptIcon);
                    Glide.with(context).load(Uri.parse(declineUrl)).into(declineIcon);
                } else {
                    Glide.with(context).load(Uri.parse(declineUrl)).into(acceptIcon);
                    Glide.with(context).load(Uri.parse(acceptUrl)).into(declineIcon);
                }

                Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bounce_jump);
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                myAnim.setInterpolator(interpolator);
                // Both icons share one Animation instance, so they bounce in step. The bounce runs
                // only when "CheckGIF" is true, which is the default.
                if (preference.getBoolean("CheckGIF", true)) {
                    acceptIcon.startAnimation(myAnim);
                    declineIcon.startAnimation(myAnim);
                }
                acceptIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // This is read again at click time rather than taken from the value
                            // used at setup, so the choice follows the preference's value at the
                            // moment of the tap.
                            if (preference.getBoolean("AnswerLeft", true)) {
                                answerCall(false);
                            } else {
                                declineCall(false);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });

                declineIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (preference.getBoolean("AnswerLeft", true)) {
                                declineCall(false);
                            } else {
                                answerCall(false);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                Log.i("VVVVOnSendMSG", " : OnSendMSG");

                loutSendMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Silencing the ringer is only tried on API 23 (M) or later and only when
                        // notification policy access is granted. Without that access, changing the
                        // ringer mode can be refused while Do Not Disturb is on. Either way the
                        // message layout is hidden and the reply sheet is shown. The mode it had
                        // is kept and set back in cleanUp.
                        NotificationManager n = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (n != null)
                                if (n.isNotificationPolicyAccessGranted()) {
                                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                    if (audioManager != null) {
                                        if (ringerModeBeforeReply == -1) {
                                            ringerModeBeforeReply = audioManager.getRingerMode();
                                        }
                                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                    }
                                }
                        }
                        // Hidden while the reply sheet is open. The "ignore/cancel" option in the
                        // sheet makes it visible again.
                        loutSendMsg.setVisibility(View.INVISIBLE);
                        sendSelectedSMS();
                    }
                });


            }
        } catch (Exception ignored) {
        }
    }


    @Override
    public void setCallModel(CallModel model, Context context) {
        this.context = context;
        this.callModel = model;
    }

    @Override
    public void setData(CallModel data) {
        if (data != null) {
            super.setData(data);

        }
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        // Applied after the base class sets the text, so the fitting works on the final name. The
        // numbers 30 and 14 are handed straight to Utility.resizeText.
        Utility.resizeText(nameView, 30, 14);
    }

    @Override
    public void setNumber(String num) {
        numberView.setText(num);
        // Kept so the "customize" option in the reply sheet can open an SMS composer for this
        // number.
        this.phoneNumber = num;
    }

    @Override
    public void setUserImg(Bitmap img, String path) {
        // Does nothing when both image and path are null. A bitmap is shown only when there is no
        // path; with a path, the image view is hidden and the placeholder is left as it is.
        if (img != null || path != null) {
            if (path == null) {
                userImgView.setImageBitmap(img);
                placeholderView.setVisibility(View.GONE);
            } else {
                userImgView.setVisibility(View.GONE);
            }
        }
    }

    public class MyBounceInterpolator implements android.view.animation.Interpolator {
        public double mAmplitude = 1;
        public double mFrequency = 10;

        public MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        @Override
        public float getInterpolation(float time) {
            // Damped cosine: f(t) = 1 - e^(-t/mAmplitude)·cos(mFrequency·t). f(0) = 0, and f(t)
            // tends to 1 as the oscillation dies out. With amplitude 0.2 and frequency 20, at t =
            // 0.2 the envelope is e^-1 ≈ 0.37 and cos(4) ≈ -0.65, so f ≈ 1.24, an overshoot past
            // the end value before it settles.
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

    @Override
    public void answerCall(boolean sendSms) {
        // Without a Call object, acceptance goes through AcceptDeclineCallManager with a null call
        // instead of Helper.
        if (callModel != null && callModel.getCall() != null)
            Helper.acceptCall(CallRingingManager.CallResponseGesture.Hand, sendSms, context, callModel.getCall());
        else
            AcceptDeclineCallManager.acceptCall(sendSms, context, null);
    }

    @Override
    public void declineCall(boolean sendSms) {
        Call call = null;
        if (callModel != null)
            call = callModel.getCall();
        // When sendSms is true, the decline carries the auto-reply text. When it is false, null is
        // passed and no message goes with it.
        if (sendSms)
            Helper.declineCall(CallRingingManager.CallResponseGesture.Hand, context, call, Utility.getAutoReplyMsg(ColorPhoneApplication.getApplication()));
        else
            Helper.declineCall(CallRingingManager.CallResponseGesture.Hand, context, call, null);
    }

    public void handleWhatsapp() {
        // callModel is used here without a null check, unlike declineCall.
        Helper.declineCall(CallRingingManager.CallResponseGesture.Hand, context, callModel.getCall(), null);

        Helper.sendWhatsAppMsg(ColorPhoneApplication.getApplication(), Utility.getPhoneNumberOfCall(callModel, ColorPhoneApplication.getApplication()), Utility.getAutoReplyMsg(ColorPhoneApplication.getApplication()));
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Clearing the background when paused is best effort, and a failure is ignored.
            rootLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        } catch (Exception e) {
        }
    }

    public String phoneNumber = null;

    private void sendSelectedSMS() {
        View view = getLayoutInflater().inflate(R.layout.incoming_msg_bottom_sheet, null);

        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.SheetDialog);

        dialog.setContentView(view);


        TextView txtMeeting = dialog.findViewById(R.id.txtMeeting);
        TextView txtDriving = (TextView) dialog.findViewById(R.id.txtDriving);
        TextView txtBusy = (TextView) dialog.findViewById(R.id.txtBusy);
        TextView txtNotConvenient = (TextView) dialog.findViewById(R.id.txtConvenient);
        TextView txtCustomizeSms = (TextView) dialog.findViewById(R.id.txtCustomizeSms);
        TextView txtIgnoreCancel = (TextView) dialog.findViewById(R.id.txtIgnoreCancel);


        txtMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset declines the call with that string as the message. The dialog is not
                // dismissed here.
                callRejectedWithSMS(true, getString(R.string.meeting_right_now));
            }
        });

        txtDriving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callRejectedWithSMS(true, getString(R.string.driving_right_now));
            }
        });

        txtBusy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callRejectedWithSMS(true, getString(R.string.busy_right_now));
            }
        });


        txtNotConvenient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callRejectedWithSMS(true, getString(R.string.not_convenient));
            }
        });


        txtCustomizeSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declines with isManual false, so no text goes with the decline. The composer is
                // then opened with an empty body for the user to write in, but only when a number
                // is known.
                callRejectedWithSMS(false, getString(R.string.customize_sms));

                if (phoneNumber != null)
                    sendSMSMessage(phoneNumber, "");
            }
        });


        txtIgnoreCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loutSendMsg.setVisibility(View.VISIBLE);
            }
        });


        dialog.show();

    }


    private void trySendMessageAgain(String phoneNumber, String message) {
        try {
            Uri uri = Uri.fromParts("sms", phoneNumber, null);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK with CLEAR_TASK starts the messaging app in a fresh task with nothing from
            // an older task under it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Tries ACTION_SENDTO with an "sms_body" extra first. If starting that activity throws, it
     * falls back to ACTION_VIEW on the same sms: URI, which carries no body.
     */
    public void sendSMSMessage(String phoneNumber, String message) {
        try {
            Uri uri = Uri.fromParts("sms", phoneNumber, null);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("sms_body", message);
            startActivity(intent);
        } catch (Exception ex) {
            trySendMessageAgain(phoneNumber, message);
            ex.printStackTrace();
        }
    }

    private void callRejectedWithSMS(boolean isManual, String sms) {
        // The vibrator is stopped before declining so it does not keep running after the call is
        // rejected. getActivity() must be attached here, or this throws.
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.cancel(); // stop vibrating as the call is rejected
        Call call = null;
        if (callModel != null)
            call = callModel.getCall();
        // Only manual presets send their text with the decline; otherwise null is passed.
        if (isManual)
            Helper.declineCall(CallRingingManager.CallResponseGesture.Hand, context, call, sms);
        else
            Helper.declineCall(CallRingingManager.CallResponseGesture.Hand, context, call, null);
    }

    /** The ringer mode before the reply sheet silenced it, or -1 while it has not. */
    public int ringerModeBeforeReply = -1;

    @Override
    public void cleanUp() {
        super.cleanUp();
        if (ringerModeBeforeReply != -1) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerModeBeforeReply);
            ringerModeBeforeReply = -1;
        }
    }


}
