/*
 * Shows the stored items of one category in a two-column grid. The category name comes from the
 * intent. Its items are read from a JSON object saved in Preference under "list", sorted, and
 * passed to CatListAdapter together with the base URL stored under "url" and the contact number. A
 * child result with request code 9 makes this activity return result 200 and close.
 */
package com.example.pc_6.Color_Call;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pc_6.Color_Call.Adapter.CatListAdapter;
import com.example.pc_6.Color_Call.Utils.Preference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesVideoActivity extends AppCompatActivity {
    public Preference preference;
    public RecyclerView rcvTrend;
    public CatListAdapter catListAdapter;
    public RelativeLayout relTrendMain;
    public LinearLayout loutBack;
    public TextView myHeaderText;
    public String categoryName = "Funny";
    /**
     * Stays "checkNum" when the intent carries no ContactNumber extra.
     */
    public String contactNumber = "checkNum";

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Log.i("OnActivityResult", " : no");
            // Request code 9 closes this screen and reports 200 to its own caller, passing the
            // outcome one level further back.
            if (requestCode == 9) {
                Log.i("OnActivityResult", " : yes");
                setResult(200);
                this.finish();
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_video);
        rcvTrend = findViewById(R.id.rcvtrend);
        relTrendMain = findViewById(R.id.reltrendmain);
        loutBack = findViewById(R.id.loutBack);
        myHeaderText = findViewById(R.id.my_header_text);

        // Lays out the items two per row.
        GridLayoutManager homeLayoutManager = new GridLayoutManager(this, 2);
        rcvTrend.setLayoutManager(homeLayoutManager);
        rcvTrend.setVisibility(View.VISIBLE);
        // This outer catch swallows any other exception silently. An exception here skips every
        // remaining step, including attaching the back button listener.
        try {
            preference = new Preference(this);
            categoryName = getIntent().getStringExtra("categoryName");

            myHeaderText.setText(categoryName);
            if (getIntent().getStringExtra("ContactNumber") != null) {
                contactNumber = getIntent().getStringExtra("ContactNumber");
            }
            ArrayList<String> arrayList = new ArrayList<>();
            try {
                // Parses the JSON stored under "list" and takes the array for this category. A
                // missing category key or malformed text throws JSONException, which is printed
                // and leaves the grid without an adapter.
                JSONObject jsonObject = new JSONObject(preference.getStringEmpty("list"));
                JSONArray jsonArray = jsonObject.getJSONArray(categoryName);
                String url = preference.getString("url");

                for (int i = 0; i < jsonArray.length(); i++) {
                    arrayList.add(jsonArray.getString(i));
                }
                // Uses plain String.compareTo ordering, which is case-sensitive. For example,
                // "Zebra" sorts before "apple" because uppercase letters have lower char values.
                Collections.sort(arrayList, new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        return s1.compareTo(s2);
                    }
                });
                catListAdapter = new CatListAdapter(this, arrayList, url, relTrendMain, categoryName, contactNumber);
                rcvTrend.setAdapter(catListAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            loutBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {

        }


    }
}
