/*
 * Manages the blocked-number list and two blocking toggles on one screen. Blocked entries are
 * stored in BlockDataBase and mirrored in listContact, which the adapter displays. Each add or
 * remove path updates both the database and the list, then notifies the adapter and refreshes the
 * empty-state view. Entries arrive three ways: a manual name and number dialog,
 * ContactListActivity started for a result, and the adapter's delete callback. The two toggles
 * keep their state in Preference under "BlockNotContact" and "BlockInContact", and each icon is
 * set from the stored value on create and after every tap.
 */
package com.example.pc_6.Color_Call;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pc_6.Color_Call.BlockContact.BlockContact;
import com.example.pc_6.Color_Call.BlockContact.BlockDataBase;
import com.example.pc_6.Color_Call.BlockContact.BlockListAdapter;
import com.example.pc_6.Color_Call.BlockContact.Interface_Block;
import com.example.pc_6.Color_Call.Utils.Preference;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;

public class BlockActivity extends AppCompatActivity {

    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabFromContact;
    public FloatingActionButton fabEnterNumber;
    public LinearLayout loutBack;
    public TextView my_header_text;
    /**
     * Request code for the contact picker; onActivityResult reloads the list only when it sees
     * this code.
     */
    public static final int REQUEST_BLOCK_CONTACT = 102;
    public BlockDataBase database;
    public RecyclerView rcvBlockList;
    public BlockListAdapter blockListAdapter;
    /**
     * Backing list handed to the adapter. It must be changed in place and followed by
     * notifyDataSetChanged, not replaced with a new list, or the adapter keeps showing the old
     * one.
     */
    public ArrayList<BlockContact> listContact = new ArrayList<>();
    public LinearLayout loutEmptyBlockList;
    public RelativeLayout layoutNumberInContact, layoutNumberNotInContact;
    public ImageView imgSetValue, imgNumberInBlock, imgNumberNotInBlock;
    public Preference preference;

    /**
     * Looks up views from activity_block, so it must run after setContentView. It also sets the
     * header title.
     */
    private void init() {


        fabMenu = (FloatingActionMenu) findViewById(R.id.fabMenu);
        fabFromContact = (FloatingActionButton) findViewById(R.id.fabFromContact);
        fabEnterNumber = (FloatingActionButton) findViewById(R.id.fabEnterNumber);
        my_header_text = findViewById(R.id.my_header_text);
        rcvBlockList = findViewById(R.id.rcvBlockList);
        loutBack = findViewById(R.id.loutBack);
        loutEmptyBlockList = findViewById(R.id.loutEmptyBlockList);
        my_header_text.setText(getResources().getString(R.string.block_List));

        layoutNumberInContact = findViewById(R.id.rLoutNumberInCon);
        layoutNumberNotInContact = findViewById(R.id.rLoutNumberNotCont);
        imgNumberInBlock = findViewById(R.id.NumberInBlock);
        imgNumberNotInBlock = findViewById(R.id.NumberNotContact);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Collapses the floating menu with animation as the activity is destroyed.
        fabMenu.close(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);

        preference = new Preference(this);
        init();

        database = new BlockDataBase(this);
        // The database must exist before loadBlockList runs. The list is filled before the adapter
        // is built, so the first layout already shows the stored entries.
        loadBlockList();
        blockListAdapter = new BlockListAdapter(this, listContact, new Interface_Block.OnBlockDeleteClick() {
            @Override
            public void onRowClick(int position) {
                // The number is read before listContact.remove, because removing first would shift
                // this position onto a different entry and delete the wrong number.
                database.deleteNumber(listContact.get(position).getNumber());
                Toast.makeText(BlockActivity.this, "Contact Unblock", Toast.LENGTH_SHORT).show();
                listContact.remove(position);
                blockListAdapter.notifyDataSetChanged();
                updateEmptyState();

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rcvBlockList.setLayoutManager(layoutManager);
        rcvBlockList.setAdapter(blockListAdapter);
        fabEnterNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                final Dialog dialog = new Dialog(BlockActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_block_contact);

                try {
                    // getWindow can return null, so setting the transparent background is wrapped.
                    // If it fails, the dialog still shows with its default background.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                final TextView txtCancel = dialog.findViewById(R.id.txtCancel);
                final TextView txtSave = dialog.findViewById(R.id.txtSave);
                final EditText edtName = dialog.findViewById(R.id.edtName);
                final EditText edtNumber = dialog.findViewById(R.id.edtNumber);

                txtSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = edtName.getText().toString();
                        String number = edtNumber.getText().toString();

                        // Name is checked before number, so when both are empty only the name
                        // toast appears.
                        if (name.isEmpty()) {
                            Toast.makeText(BlockActivity.this, "Name cannot be empty!", Toast.LENGTH_SHORT).show();
                        } else if (number.isEmpty()) {
                            Toast.makeText(BlockActivity.this, "Number cannot be empty!", Toast.LENGTH_SHORT).show();
                        } else {

                            // The new row is stored and then appended locally instead of reloading
                            // the whole list from the database.
                            database.InsertData(number, name);
                            Toast.makeText(BlockActivity.this, "Contact Block Successfully", Toast.LENGTH_SHORT).show();
                            BlockContact contact = new BlockContact();
                            contact.setNumber(number);
                            contact.setName(name);
                            listContact.add(contact);
                            blockListAdapter.notifyDataSetChanged();
                            updateEmptyState();
                            dialog.dismiss();


                        }
                    }
                });

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                dialog.show();
                fabMenu.close(true);


            }
        });

        fabFromContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The boolean extra tells ContactListActivity it was opened for blocking. Its
                // result comes back under REQUEST_BLOCK_CONTACT.
                startActivityForResult(new Intent(BlockActivity.this, ContactListActivity.class)
                        .putExtra("CheckBlockActivity", true), REQUEST_BLOCK_CONTACT);
                fabMenu.close(true);

            }
        });

        // The icon reflects the stored flag; this read relies on Preference's own default when the
        // key is unset.
        if (preference.getBoolean("BlockNotContact")) {
            imgNumberNotInBlock.setImageResource(R.drawable.ic_on1);
        } else {
            imgNumberNotInBlock.setImageResource(R.drawable.ic_off1);
        }

        layoutNumberNotInContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preference.getBoolean("BlockNotContact")) {
                    preference.setBoolean("BlockNotContact", false);
                    imgNumberNotInBlock.setImageResource(R.drawable.ic_off1);
                } else {
                    preference.setBoolean("BlockNotContact",  true);
                    imgNumberNotInBlock.setImageResource(R.drawable.ic_on1);
                }
            }
        });


        // Defaults to true when the key is unset. Writing true back stores that default on first
        // launch.
        if (preference.getBoolean("BlockInContact", true)) {
            imgNumberInBlock.setImageResource(R.drawable.ic_on1);
            preference.setBoolean("BlockInContact", true);
        } else {
            imgNumberInBlock.setImageResource(R.drawable.ic_off1);
        }

        layoutNumberInContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the stored flag and swaps the icon to match, using the same
                // default of true as above.
                if (preference.getBoolean("BlockInContact", true)) {
                    preference.setBoolean("BlockInContact", false);
                    imgNumberInBlock.setImageResource(R.drawable.ic_off1);
                } else {
                    preference.setBoolean("BlockInContact", true);
                    imgNumberInBlock.setImageResource(R.drawable.ic_on1);
                }
            }
        });


        loutBack.setOnClickListener(v -> onBackPressed());

    }

    /**
     * Reads every row, taking column 0 as the number and column 1 as the name. The single
     * moveToNext before the loop moves the cursor from before-first onto row 0. The loop then runs
     * getCount times, so an empty cursor adds nothing. Rows are appended to whatever is already in
     * listContact, so any caller that reloads must clear the list first.
     */
    public void loadBlockList() {
        Cursor cursor = database.RetiveData();
        cursor.moveToNext();
        for (int num = 0; num < cursor.getCount(); num++) {

            BlockContact contact = new BlockContact();
            String number = cursor.getString(0);
            String name = cursor.getString(1);
            contact.setNumber(number);
            contact.setName(name);
            listContact.add(contact);
            Log.d("Dev-k", " : Retrive the data: " + number + " Name :  " + name);
            cursor.moveToNext();
        }
        cursor.close();
        updateEmptyState();

    }

    /**
     * Shows the empty placeholder only when listContact has no entries and hides it otherwise.
     */
    public void updateEmptyState() {
        if (listContact.isEmpty()) {
            loutEmptyBlockList.setVisibility(View.VISIBLE);

        } else {

            loutEmptyBlockList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for the picker request with a result code of -2; any other result leaves
        // the list unchanged. Clearing first keeps loadBlockList from duplicating every entry.
        if (resultCode == -2 && requestCode == REQUEST_BLOCK_CONTACT) {
            listContact.clear();
            loadBlockList();
            blockListAdapter.notifyDataSetChanged();

        }
    }
}
