/*
 * Floating, draggable, centered window shown for a phone number, offering call, SMS, WhatsApp,
 * add-contact and block actions. The constructor fills the views bound in findViews with the
 * number, the call duration saved under the ChronometerValue preference, and the contact name
 * looked up by number. Each action button runs its action through helpers and then closes the
 * window through finishActivity. The close button and a tap on the parent layout close it the same
 * way.
 */
package com.example.pc_6.Color_Call.CallerId.extra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pc_6.Color_Call.BlockActivity;
import com.example.pc_6.Color_Call.BlockContact.BlockDataBase;
import com.example.pc_6.Color_Call.CallerId.application.ColorPhoneApplication;
import com.example.pc_6.Color_Call.CallerId.service.CallService;
import com.example.pc_6.Color_Call.CallerId.service.telephonic.ContactsHandler;
import com.example.pc_6.Color_Call.CallerId.utils.Helper;
import com.example.pc_6.Color_Call.CallerId.utils.Utility;
import com.example.pc_6.Color_Call.R;
import com.example.pc_6.Color_Call.Utils.Preference;

import de.hdodenhof.circleimageview.CircleImageView;


public class AskPopup extends WindowViewer implements View.OnClickListener {
    public Context context;
    /**
     * Null or empty when the number has no contact; both cases count as unknown, in the name label
     * and when blocking.
     */
    public String contactName;
    public String number;
    public TextView number_tv;
    public TextView msg;
    public TextView whatsapp;
    public TextView addcont;
    public TextView txtContName;
    public TextView txtTimeDuration;
    public CircleImageView user_img;
    public LinearLayout addContactBtn;
    public ImageView closeBtn;
    public LinearLayout whatsappBtn, smsBtn, callBtn, loutBlock;
    public Preference preference;

    public AskPopup(Context context, String number) {
        super(context);
        this.context = context;
        this.number = number;

        // The superclass constructor ran findViews before the number was set, so it is shown here.
        if (number_tv != null) {
            number_tv.setText(number);
        }
        // Must be created before setTimeDuration, which reads it.
        preference = new Preference(context);
        // Both steps share one try, so an exception in setTimeDuration also skips the name lookup;
        // errors are only printed and the window still shows.
        try {
            setTimeDuration();
            getNameFromNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A number with no match (null or empty name) shows Unknown and reveals the add-contact
     * button; a found name is shown and the button is hidden.
     */
    private void getNameFromNumber() {

        contactName = ContactsHandler.contactNameFromNumber(number, ColorPhoneApplication.getApplication());
        if (contactName != null) {
            if (contactName.equals("")) {
                addContactBtn.setVisibility(View.VISIBLE);
                txtContName.setText("Unknown");
            } else {
                addContactBtn.setVisibility(View.GONE);
                txtContName.setText(contactName);
            }
        } else {
            addContactBtn.setVisibility(View.VISIBLE);
            txtContName.setText("Unknown");
        }
    }

    /**
     * The WhatsApp button is hidden only when both the consumer and the business package are
     * missing; either one keeps it.
     */
    private void hideWhatsappIconIfNotFound() {
        if (!Utility
                .checkAppIsInstalledOrNot(context, "com.whatsapp") && !
                Utility
                        .checkAppIsInstalledOrNot(context, "com.whatsapp.w4b")) {
            whatsappBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the saved duration, or 00:00 when none is stored or it holds the Empty marker. It then
     * writes Empty back so a later popup does not show this call's time again.
     */
    private void setTimeDuration() {
        String chronometerValue = preference.getString("ChronometerValue");
        if (chronometerValue == null || chronometerValue.equals("Empty")) {
            txtTimeDuration.setText("00:00");
        } else {
            txtTimeDuration.setText("" + chronometerValue);
        }
        preference.setString("ChronometerValue", "Empty");
    }

    @Override
    public View initView(LayoutInflater inflater) {
        @SuppressLint("InflateParams")
        View v = inflater.inflate(R.layout.activity_ask_popup_new, null, false);


        return v;
    }

    @Override
    public int animationStyle() {
        return R.style.ZoomInOutAnimation;
    }

    @Override
    public void findViews(View rootView) {
        msg = (TextView) rootView.findViewById(R.id.message);
        whatsapp = (TextView) rootView.findViewById(R.id.whatsapp);
        addcont = (TextView) rootView.findViewById(R.id.add);
        txtContName = (TextView) rootView.findViewById(R.id.txtContName);
        txtTimeDuration = (TextView) rootView.findViewById(R.id.txtTimeDuration);
        number_tv = (TextView) rootView.findViewById(R.id.number_tv);
        closeBtn = (ImageView) rootView.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        whatsappBtn = (LinearLayout) rootView.findViewById(R.id.whatsappBtn);
        whatsappBtn.setOnClickListener(this);
        loutBlock = (LinearLayout) rootView.findViewById(R.id.loutBlock);
        loutBlock.setOnClickListener(this);
        smsBtn = (LinearLayout) rootView.findViewById(R.id.smsBtn);
        callBtn = (LinearLayout) rootView.findViewById(R.id.callBtn);
        callBtn.setOnClickListener(this);
        smsBtn.setOnClickListener(this);
        addContactBtn = (LinearLayout) rootView.findViewById(R.id.addcontact_btn);
        addContactBtn.setOnClickListener(this);
        // Guarded because number may not be assigned yet when this runs; the constructor sets the
        // text again.
        if (number != null) {
            number_tv.setText(number);
        }
        // Tapping the parent layout closes the window the same way as the close button.
        LinearLayout linearRelativeContainer = (LinearLayout) rootView.findViewById(R.id.parent);
        linearRelativeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        hideWhatsappIconIfNotFound();

    }


    /**
     * Calls finishWindow directly, without the CallService cleanup that finishActivity does.
     */
    @Override
    public void onWindowClick() {
        finishWindow();
    }

    private boolean handleFacebookAds() {
        return false;
    }

    private void loadGoogleBannerAd() {
    }

    @Override
    public int getWindowGravity() {
        return Gravity.CENTER;
    }

    @Override
    public boolean dragEnable() {
        return true;
    }

    @Override
    public void onWindowCreated() {
    }

    /**
     * Tells CallService to clean up the popup only on Android M (API 23) and above, then closes
     * the window; any exception is ignored.
     */
    public void finishActivity() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CallService.cleanUpAskPop(true);
            }

            cleanUp();
            finishWindow();
        } catch (Exception e) {
        }
    }

    /**
     * Each action uses the application context rather than the window's context and then closes
     * the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smsBtn: {
                Helper.sendSms(ColorPhoneApplication.getApplication(), number);
                finishActivity();
            }
            break;
            case R.id.callBtn: {
                CallLogUtils.makeCall(ColorPhoneApplication.getApplication(), number);
                finishActivity();
            }
            break;
            case R.id.whatsappBtn: {
                Helper.sendWhatsAppMsg(ColorPhoneApplication.getApplication(), number, null);
                finishActivity();
            }
            break;
            case R.id.addcontact_btn: {
                Helper.addToContact(ColorPhoneApplication.getApplication(), number, null);
                finishActivity();
            }

            break;
            case R.id.loutBlock: {

                // A number with no contact name is stored under Unknown.
                BlockDataBase db = new BlockDataBase(context);
                if (contactName == null || contactName.equals("")) {
                    db.InsertData(number, "Unknown");
                } else {
                    db.InsertData(number, contactName);
                }
                Toast.makeText(context, context.getResources().getString(R.string.Contact_Block_Success), Toast.LENGTH_SHORT).show();
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity,
                // such as a service.
                context.startActivity(new Intent(context, BlockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finishActivity();
            }

            break;
            default:
                break;
        }
    }

    public void cleanUp() {

    }
}
