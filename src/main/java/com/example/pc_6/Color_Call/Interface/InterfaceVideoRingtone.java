/*
 * Callback contract for a contact list: one call reports a select-all action with the contacts,
 * the other a tap on a row by position.
 */
package com.example.pc_6.Color_Call.Interface;

import android.view.View;

import com.example.pc_6.Color_Call.Contact.Contact;

import java.util.ArrayList;

public class InterfaceVideoRingtone {

    public interface OnSelectAllCheck {
        void onAllCheck(ArrayList<Contact> mylist);

        void onRow(View view, int position);
    }

}
