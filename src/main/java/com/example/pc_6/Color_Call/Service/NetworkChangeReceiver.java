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
     * The home screen that waits for the network; it clears this when it is destroyed.
     */
    public static OnNetworkReadyListener mListener;
    @Override
    public void onReceive(final Context context, Intent intent) {
        boolean isConnected =Constant.isOnline(context);
        if(isConnected && mListener != null){
            mListener.onNetworkDataReady();
        }

    }
    public interface OnNetworkReadyListener {
        void onNetworkDataReady();
    }


}
