/*
 * Starts a direct call to a tel URI built from the number; NEW_TASK lets a non-activity context
 * such as a service start it.
 */
package com.example.pc_6.Color_Call.CallerId.extra;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CallLogUtils {

    /** Places a call to the number (needs CALL_PHONE). */
    public static void makeCall(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
