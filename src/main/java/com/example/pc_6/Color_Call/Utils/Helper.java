package com.example.pc_6.Color_Call.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.example.pc_6.Color_Call.Contact.Contact;

import java.util.ArrayList;
import java.util.HashSet;

public class Helper {

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context context) {
        return Constant.isOnline(context);
    }

    /**
     * Every phone number in the address book with its contact's name, one entry per distinct
     * number. A contact without a name is listed under its number.
     */
    public static ArrayList<Contact> populateContacts(Context context) {
        ArrayList<Contact> contacts = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number == null || !seen.add(number)) {
                    continue;
                }
                Contact contact = new Contact();
                contact.setName(name != null ? name : number);
                contact.setNumber(number);
                contacts.add(contact);
            }
            cursor.close();
        }
        return contacts;
    }
}
