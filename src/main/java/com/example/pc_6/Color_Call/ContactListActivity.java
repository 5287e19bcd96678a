/*
 * Lists the device's contacts so the user can pick some of them, in one of two modes chosen by the
 * "CheckBlockActivity" extra. Block mode collects number and name pairs and saves them through
 * BlockDataBase. Ringtone mode returns the chosen numbers to the caller for the video passed as
 * "SetVideoURI". LoadTask builds the list in three steps: it pre-selects numbers saved for that
 * video, loads and sorts contacts on a worker thread, then creates the adapter. That adapter's row
 * callback, the select-all toggle and the set button all read and edit the same selection lists
 * and the contacts field.
 */
package com.example.pc_6.Color_Call;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pc_6.Color_Call.BlockContact.BlockContact;
import com.example.pc_6.Color_Call.BlockContact.BlockDataBase;
import com.example.pc_6.Color_Call.Contact.Contact;
import com.example.pc_6.Color_Call.Contact.ContactAdapter;
import com.example.pc_6.Color_Call.Interface.InterfaceVideoRingtone;
import com.example.pc_6.Color_Call.Utils.Helper;
import com.example.pc_6.Color_Call.Utils.Preference;
import com.example.pc_6.Color_Call.Utils.RequestPermissionsActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class ContactListActivity extends AppCompatActivity {
    public LinearLayout backLayout, doneLayout, optionLayout;
    public TextView headerText;
    public RelativeLayout toolbar, progressLayout;
    public RecyclerView contactRecycler;
    public String videoUri;
    /**
     * Replaced by LoadTask.doInBackground with the list Helper.populateContacts returns; every
     * select-all and all-selected check compares against its size.
     */
    public ArrayList<Contact> contacts = new ArrayList<>();
    public ContactAdapter contactAdapter;
    /**
     * Numbers chosen in ringtone mode. LoadTask.onPreExecute pre-fills this with every number
     * whose saved "VideoSave" value equals videoUri.
     */
    public ArrayList<String> selectedNumbers = new ArrayList<>();
    public Context context;
    /**
     * Number of the row last tapped, written by the row callback before it toggles that row.
     */
    public String selectedNumber;
    public AdView adView;
    public ImageView headerImage, checkAllImage;
    public Button btnSetForAll;

    /**
     * blockSelectedNumbers and blockSelectedNames are parallel lists, and btnSetForAll reads them
     * pairwise by index. Every add, remove or clear must touch both lists so that entry i of one still
     * belongs to entry i of the other.
     */
    public ArrayList<String> blockSelectedNumbers = new ArrayList<>();
    public ArrayList<String> blockSelectedNames = new ArrayList<>();
    public ArrayList<BlockContact> blockContacts = new ArrayList<>();
    public InterstitialAd iad;
    /**
     * True selects block mode; each click handler and the adapter branch on it.
     */
    public Boolean checkBlockActivity = false;


    public LinearLayout loutCheckClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        context = ContactListActivity.this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later, a true return here ends onCreate before any view is bound
            // or any contact is loaded.
            if (RequestPermissionsActivity.startPermissionActivity(this)) {
                return;
            }
        }


        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        headerText = (TextView) findViewById(R.id.my_header_text);
        backLayout = (LinearLayout) findViewById(R.id.ivBack);
        optionLayout = (LinearLayout) findViewById(R.id.ivoption);
        doneLayout = (LinearLayout) findViewById(R.id.loutDone);
        progressLayout = (RelativeLayout) findViewById(R.id.relpbar);
        contactRecycler = (RecyclerView) findViewById(R.id.rcvclist);
        headerImage = (ImageView) findViewById(R.id.imgHeader);
        btnSetForAll = (Button) findViewById(R.id.btnSetForAll);
        checkAllImage = findViewById(R.id.checkAll);
        loutCheckClick = findViewById(R.id.loutCheckClick);

        new Preference(this);
        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.ad_full));
        AdRequest iadRequest = new AdRequest.Builder().build();
        iad.loadAd(iadRequest);

        // Both extras must be read before init runs, because starting LoadTask compares saved
        // preference values with videoUri at once.
        checkBlockActivity = getIntent().getBooleanExtra("CheckBlockActivity", false);
        videoUri = getIntent().getStringExtra("SetVideoURI");

        init();
        final BlockDataBase blockDataBase = new BlockDataBase(this);


        // Hidden until LoadTask.onPostExecute shows it, so select-all cannot run before
        // contactAdapter exists.
        loutCheckClick.setVisibility(View.GONE);
        loutCheckClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {


                    // Select-all is a toggle decided by counts alone: with 5 contacts, 5 selected
                    // entries are all cleared, while 3 are cleared and replaced by all 5 numbers.
                    if (checkBlockActivity) {
                        if (blockSelectedNumbers.size() == contacts.size()) {
                            blockSelectedNumbers.clear();
                            blockSelectedNames.clear();
                            blockContacts.clear();
                            // The getDrawable overload that takes a theme needs API 21, so older
                            // versions use the single-argument call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                checkAllImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_unselected, context.getApplicationContext().getTheme()));
                            } else {
                                checkAllImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_unselected));
                            }

                        } else {
                            // Both parallel lists are rebuilt in one loop, so entry i of each
                            // comes from contacts.get(i).
                            blockSelectedNumbers.clear();
                            blockSelectedNames.clear();
                            for (int i = 0; i < contacts.size(); i++) {
                                blockSelectedNumbers.add(contacts.get(i).getNumber());
                                blockSelectedNames.add(contacts.get(i).getName());
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                checkAllImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_selected, context.getApplicationContext().getTheme()));
                            } else {
                                checkAllImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_selected));
                            }
                        }

                    } else {

                        // Ringtone mode keeps numbers only, so just selectedNumbers is toggled
                        // here.
                        if (selectedNumbers.size() == contacts.size()) {
                            selectedNumbers.clear();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                checkAllImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_unselected, context.getApplicationContext().getTheme()));
                            } else {
                                checkAllImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_unselected));
                            }

                        } else {
                            selectedNumbers.clear();
                            for (int i = 0; i < contacts.size(); i++) {
                                selectedNumbers.add(contacts.get(i).getNumber());
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                checkAllImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_selected, context.getApplicationContext().getTheme()));
                            } else {
                                checkAllImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_selected));
                            }
                        }
                    }


                    // Asks the adapter to rebind all rows after the selection lists change.
                    contactAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                }

            }
        });


        btnSetForAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // Block mode passes each selected number and name pair to
                    // blockDataBase.InsertData and finishes with result code -2. Ringtone mode
                    // instead returns an intent with RESULT_OK.
                    if (checkBlockActivity) {
                        if (blockSelectedNumbers.size() != 0) {
                            for (int i = 0; i < blockSelectedNumbers.size(); i++) {

                                String ContactSelectedNumber = blockSelectedNumbers.get(i);
                                String ContactSelectedName = blockSelectedNames.get(i);

                                Log.i("ContactGetData", " : " + ContactSelectedNumber + " : " + ContactSelectedName);

                                blockDataBase.InsertData(ContactSelectedNumber, ContactSelectedName);

                            }

                            setResult(-2);
                            finish();


                        } else {
                            Toast.makeText(context, "Please Select Any Contact", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (selectedNumbers.size() != 0) {
                            Intent intent = new Intent();

                            // When every contact is selected, the caller gets CheckAllSelect true
                            // and no Data_V list, since the list is cleared first. Otherwise
                            // CheckAllSelect is false and Data_V carries the chosen numbers; for
                            // example, 2 picked out of 10 sends those 2.
                            if (selectedNumbers.size() == contacts.size()) {
                                selectedNumbers.clear();
                                intent.putExtra("CheckAllSelect", true);
                            } else {
                                intent.putExtra("CheckAllSelect", false);
                                intent.putExtra("Data_V", selectedNumbers);
                            }
                            setResult(RESULT_OK, intent);


                            finish();
                        } else {
                            Toast.makeText(context, "Please Select Any Contact", Toast.LENGTH_SHORT).show();
                        }
                    }


                } catch (Exception e) {
                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });


    }

    private void init() {
        try {

            headerText.setText(R.string.contact_list);

            contactRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            contactRecycler.setVisibility(View.GONE);

            // execute runs onPreExecute right away on this thread, so videoUri and
            // checkBlockActivity must already be set.
            new LoadTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    public void nothing(View v) {

    }


    /**
     * onPreExecute runs on the main thread and seeds selectedNumbers, then shows the progress
     * view. doInBackground fills and sorts contacts on a worker thread. onPostExecute, back on the
     * main thread, builds the adapter and reveals the list.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            try {


                // "VideoSave" maps a contact number to the video URI string saved for it. For
                // example, if the key "555" holds the current videoUri, then "555" starts out
                // selected.
                Map<String, ?> allEntries = getSharedPreferences("VideoSave", MODE_PRIVATE).getAll();

                // Cleared first so that a repeated load keeps no numbers from an earlier run.
                selectedNumbers.clear();
                for (Map.Entry<String, ?> entry : allEntries.entrySet()) {

                    Log.i("D-K-SharedPreferences ", entry.getKey() + " : " + entry.getValue().toString());
                    // The stored value is compared by its toString text, so a value of any stored
                    // type matches when that text equals videoUri.
                    if (entry.getValue().toString().equals(videoUri)) {

                        selectedNumbers.add(entry.getKey());
                    }
                }

                contactRecycler.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                contacts.clear();

            } catch (Exception e) {
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // The returned list replaces the field. If the call throws, contacts stays the
                // empty list cleared in onPreExecute.
                contacts = Helper.populateContacts(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (contacts != null) {

                // Sorts by name, ignoring case: "bob", "Alice", "carl" become "Alice", "bob",
                // "carl".
                Collections.sort(contacts, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact p1, Contact p2) {

                        return p1.getName().compareToIgnoreCase(p2.getName());
                    }
                });
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Saved keys are numbers without spaces: each one selects its contact's number as listed.
            for (Contact contact : contacts)
                if (selectedNumbers.remove(contact.getNumber().replace(" ", "")))
                    selectedNumbers.add(contact.getNumber());

            // The adapter gets the contacts and selectedNumbers fields, the mode and videoUri,
            // plus a callback that toggles a tapped row in the active mode's lists and swaps that
            // row's check icon.
            contactAdapter = new ContactAdapter(context, contacts, selectedNumbers, checkBlockActivity, videoUri, new InterfaceVideoRingtone.OnSelectAllCheck() {
                @Override
                public void onRow(View view, int position) {
                    try {
                        selectedNumber = contacts.get(position).getNumber();
                        String ContactSelectedName = contacts.get(position).getName();

                        ImageView image = view.findViewById(R.id.checkContact);

                        if (checkBlockActivity) {

                            if (blockSelectedNumbers.contains(selectedNumber)) {

                                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck_row));
                                // The name is removed by the number's position before the number
                                // itself goes, because once the number is gone indexOf can no
                                // longer find it. remove(int) here drops by position, while
                                // remove(String) on the next line drops by value.
                                blockSelectedNames.remove(blockSelectedNumbers.indexOf(selectedNumber));
                                blockSelectedNumbers.remove(selectedNumber);

                                Log.i("onClick", " Block: False");
                                Log.i("onClick", " Block:  contactNumber " + selectedNumber);
                                Log.i("onClick", " Block:  contactNumber size " + blockSelectedNumbers.size());


                            } else {
                                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked_row_fill));
                                blockSelectedNumbers.add(selectedNumber);
                                blockSelectedNames.add(ContactSelectedName);

                                Log.i("onClick", " Block: True");
                                Log.i("onClick", " Block:  contactNumber " + selectedNumber);
                                Log.i("onClick", " Block:  contactNumber size " + blockSelectedNumbers.size());


                            }


                            // The header check icon shows as selected only when the selection
                            // count equals the contact count, for example 10 of 10.
                            if (blockSelectedNumbers.size() == contacts.size()) {
                                checkAllImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_selected));
                            } else {
                                checkAllImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_unselected));

                            }

                        } else {

                            // Ringtone mode toggles only the number; remove(String) drops the
                            // first entry equal to it.
                            if (selectedNumbers.contains(selectedNumber)) {
                                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck_row));
                                selectedNumbers.remove(selectedNumber);
                                Log.i("onClick", " : False");
                            } else {
                                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked_row_fill));
                                selectedNumbers.add(selectedNumber);
                                Log.i("onClick", " : True");
                            }

                            if (selectedNumbers.size() == contacts.size()) {
                                checkAllImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_selected));
                            } else {
                                checkAllImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_unselected));

                            }

                        }

                    } catch (Exception e) {

                    }
                }

                @Override
                public void onAllCheck(ArrayList<Contact> selected) {

                }
            });
            contactRecycler.setAdapter(contactAdapter);
            contactRecycler.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);

            loutCheckClick.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Does no background work: it shows the progress view, then hides it and calls onBackPressed,
     * which finishes the activity.
     */
    public class SaveTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressLayout.setVisibility(View.GONE);
            onBackPressed();
        }
    }

}
