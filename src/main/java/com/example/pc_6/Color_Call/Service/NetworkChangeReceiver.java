package com.example.pc_6.Color_Call.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.pc_6.Color_Call.Utils.Constant;

/**
 * Calls the shared listener each time a broadcast arrives while Constant.isOnline reports a
 * connection.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Must be assigned before a connected broadcast arrives, since it is called without a null
     * check.
     */
    public static OnNetworkReadyListener mListener;
    @Override
    public void onReceive(final Context context, Intent intent) {
        boolean isConnected =Constant.isOnline(context);
        if(isConnected){
            mListener.onNetworkDataReady();
        }

    }
    public interface OnNetworkReadyListener {
        void onNetworkDataReady();
    }


}
