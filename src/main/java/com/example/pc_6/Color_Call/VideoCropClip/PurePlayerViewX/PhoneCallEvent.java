/*
 * Carries one int call state, set once at construction and readable through the field or the
 * getter.
 */
package com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX;

public class PhoneCallEvent {

    public int callState;

    public PhoneCallEvent(int callState) {
        this.callState = callState;
    }

    public int getCallState() {
        return callState;
    }
}
