package com.example.pc_6.Color_Call.CallerId.service.telephonic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Contact look-ups by phone number.
 */
public class ContactsHandler {

    /**
     * The display name of the first contact matching the number, or null when none matches or
     * the number is empty.
     */
    public static String contactNameFromNumber(String number, Context context) {
        if (number == null || number.isEmpty()) {
            return null;
        }
        String name = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }
}
