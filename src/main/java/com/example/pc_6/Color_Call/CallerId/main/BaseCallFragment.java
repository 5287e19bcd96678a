package com.example.pc_6.Color_Call.CallerId.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.pc_6.Color_Call.CallerId.main.model.CallModel;
import com.example.pc_6.Color_Call.CallerId.utils.Utility;

/**
 * Base of the call screens: holds the call and its views, and fills name, number, photo and SIM
 * from the call. A subclass inflates fragmentView and binds the views in initViewInstance.
 */
public abstract class BaseCallFragment extends Fragment {
    public View fragmentView;
    public View circleBlack;
    public View placeholderView;
    public TextView simNameView;
    public TextView nameView;
    public TextView numberView;
    public ImageView userImgView;
    public View circleRippleView;
    public Context context;
    public CallModel callModel;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (this.context == null) {
            this.context = context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewInstance();
    }

    /** Binds the views of fragmentView; runs once the view is created. */
    public void initViewInstance() {
    }

    public void setCallModel(CallModel model, Context context) {
        this.context = context;
        this.callModel = model;
    }

    public void setData(CallModel data) {
        callModel = data;
        setName(Utility.getNameFromCall(data, context));
        setNumber(Utility.getPhoneNumberOfCall(data, context));
        setUserImg(Utility.getImageOfUserCall(data, context), null);
        setSimName(data);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setNumber(String num) {
        numberView.setText(num);
    }

    public void setUserImg(Bitmap img, String path) {
        if (img != null) {
            userImgView.setImageBitmap(img);
        }
    }

    /** Shows the label of the SIM (phone account) the call came in on, if it has one. */
    private void setSimName(CallModel data) {
        CharSequence label = null;
        PhoneAccountHandle handle = data.getCallDetails().getAccountHandle();
        if (handle != null) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            PhoneAccount account = telecomManager.getPhoneAccount(handle);
            if (account != null) {
                label = account.getLabel();
            }
        }
        simNameView.setText(label);
        simNameView.setVisibility(label == null ? View.GONE : View.VISIBLE);
    }

    public abstract void answerCall(boolean sendSms);

    public abstract void declineCall(boolean sendSms);

    /** Called when the screen stops showing this call. */
    public void cleanUp() {
        callModel = null;
    }
}
