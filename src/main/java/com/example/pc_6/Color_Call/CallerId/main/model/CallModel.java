/*
 * Pairs a telecom Call with the caller's name, number and photo as they are found, plus the
 * userImgFetched and partOfConfressCall flags; the lists CallHandler keeps hold these models, and
 * callModelForCall maps a Call back to its model.
 */
package com.example.pc_6.Color_Call.CallerId.main.model;

import android.graphics.Bitmap;
import android.telecom.Call;

import java.util.List;

/**
 * One call known to CallHandler, with what has been found about its caller.
 */
public class CallModel {
    public Call call;
    public String name;
    public String phnNumber;
    public Bitmap userImg;
    /**
     * Starts false and changes only through setUserImgFetched; userImg stays null both before any
     * lookup and when none found a photo.
     */
    public boolean userImgFetched = false;
    public boolean partOfConfressCall = false;

    public CallModel(Call call) {
        this.call = call;
    }

    /** The model in calls that holds call, or null. */
    public static CallModel callModelForCall(List<CallModel> calls, Call call) {
        for (CallModel model : calls) {
            // Compares references, so only the very same Call object matches; an empty list gives
            // null.
            if (model.getCall() == call) {
                return model;
            }
        }
        return null;
    }

    public Call getCall() {
        return call;
    }

    public Call.Details getCallDetails() {
        // Reads the Call's details each time it is called, not a copy kept at construction.
        return call.getDetails();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhnNumber() {
        return phnNumber;
    }

    public void setPhnNumber(String phnNumber) {
        this.phnNumber = phnNumber;
    }

    public Bitmap getUserImg() {
        return userImg;
    }

    public void setUserImg(Bitmap userImg) {
        this.userImg = userImg;
    }

    public boolean isUserImgFetched() {
        return userImgFetched;
    }

    public void setUserImgFetched(boolean userImgFetched) {
        this.userImgFetched = userImgFetched;
    }

    public void setPartOfConfressCall(boolean partOfConfressCall) {
        this.partOfConfressCall = partOfConfressCall;
    }
}
