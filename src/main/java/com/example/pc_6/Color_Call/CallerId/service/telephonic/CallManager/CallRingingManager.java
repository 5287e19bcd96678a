package com.example.pc_6.Color_Call.CallerId.service.telephonic.CallManager;

/**
 * How the user responded to a ringing call.
 */
public class CallRingingManager {
    public enum CallResponseGesture {
        Hand
    }
}
