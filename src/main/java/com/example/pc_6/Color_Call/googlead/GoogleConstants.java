/*
 * Lists the load states a native ad loader records across its requests.
 */
package com.example.pc_6.Color_Call.googlead;

public class GoogleConstants {
    public enum LoadState{
        DEFAULT,
        LOADING,
        SUCCESS,
        FAILURE
    }
}
