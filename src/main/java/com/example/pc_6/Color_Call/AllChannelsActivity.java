/*
 * Shows a two-column grid of categories, handed in through the launching Intent together with a
 * url and a contact number, and closes when the close button is tapped. The activity does no
 * loading of its own; it passes the extras as they arrive to AllChannelAdapter.
 */
package com.example.pc_6.Color_Call;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pc_6.Color_Call.Adapter.AllChannelAdapter;

import java.util.ArrayList;

public class AllChannelsActivity extends AppCompatActivity {

    public AllChannelAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayout closeVew;
    public ArrayList<String> categories = new ArrayList<>();
    public ArrayList<String> categoriesWithThumb = new ArrayList<>();
    public String url, contactNumber;

    public void initViews() {
        recyclerView = findViewById(R.id.rcvAllChannel);
        closeVew = findViewById(R.id.loutClose);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_channel_activity);

        initViews();

        // Any extra that the launching Intent lacks comes back null and replaces the empty list
        // the field started with.
        categories = getIntent().getStringArrayListExtra("listCategories");
        categoriesWithThumb = getIntent().getStringArrayListExtra("listCategoriesWithOneThumb");
        url = getIntent().getStringExtra("myUrl");
        contactNumber = getIntent().getStringExtra("ContactNumber");

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives both lists, the url and the contact number exactly as they came
        // from the Intent.
        adapter = new AllChannelAdapter(AllChannelsActivity.this, categories, categoriesWithThumb, url, contactNumber);
        recyclerView.setAdapter(adapter);
        // The close button runs the normal back path and then finishes the activity, so the screen
        // does not remain on the back stack.
        closeVew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllChannelsActivity.this.onBackPressed();
                finish();
            }
        });
    }
}
