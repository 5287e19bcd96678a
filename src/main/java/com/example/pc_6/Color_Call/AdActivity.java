/*
 * Shows a horizontal strip and a three-column grid of other apps, both filled from a JSON document
 * cached in Preference under AdJson, and routes the start button to either a permission screen or
 * the home screen. onCreate builds both adapters from the cached document, then starts
 * AdsOperation when the cache is missing or its stored next-fetch time has passed. AdsOperation
 * posts a form body to a server, and its onPostExecute pushes the parsed reply into both adapters
 * before saving it together with a new next-fetch time. The grid sits in a panel that slides up on
 * See All; the back button and ivBack close that panel before they leave the activity.
 */
package com.example.pc_6.Color_Call;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.pc_6.Color_Call.Utils.Constant;
import com.example.pc_6.Color_Call.Utils.Preference;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdActivity extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView recyclerView, moreRecyclerView;
    public AdViewAdapter adapter;
    public AdViewAdapterMore moreAdapter;
    public JSONArray items;
    public String url, shareLink;
    public Preference preference;
    public LinearLayout startButton, seeAllButton;
    public ImageView policyButton;
    public LinearLayout adLayout;
    public LinearLayout ivBack, moreAppsLayout;
    public TextView allHeaderText, txtSeeAll;
    public Animation slideUp, slideDown;
    /**
     * Formats nextCallDate when it is stored and parses it again in onCreate, so both sides must
     * keep this pattern; a stored value that no longer parses means no refresh is started.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());

    /**
     * Checked as one group by hasPermissions on every Android version except 9; if any one of
     * these is not granted, the start button opens ColorCallPermissionActivity.
     */
    public String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Must run after setContentView, since every lookup reads the inflated layout, and before
     * onCreate touches preference, recyclerView or moreAppsLayout.
     */
    public void initViews() {
        policyButton = findViewById(R.id.policyBtn);
        policyButton.setOnClickListener(this);
        preference = new Preference(AdActivity.this);
        startButton = findViewById(R.id.loutStart);
        seeAllButton = findViewById(R.id.loutSeeAll);
        startButton.setOnClickListener(this);
        adLayout = findViewById(R.id.adLayout);
        recyclerView = findViewById(R.id.recycler_view);
        moreAppsLayout = findViewById(R.id.loutMoreApps);
        ivBack = findViewById(R.id.ivBack);
        moreRecyclerView = findViewById(R.id.recyclerViewMore);
        allHeaderText = findViewById(R.id.allHeaderText);
        txtSeeAll = findViewById(R.id.txtSeeAll);

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        allHeaderText.setTypeface(myTypeface);
        txtSeeAll.setTypeface(myTypeface);

        slideUp = AnimationUtils.loadAnimation(AdActivity.this, R.anim.action_up);
        slideDown = AnimationUtils.loadAnimation(AdActivity.this, R.anim.action_down);

        // The panel starts hidden, and both back handlers test for VISIBLE to decide whether to
        // close the panel or leave the screen.
        moreAppsLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Holds the cached ad document that is handed to both adapters; it stays null only if the
     * stored string is not valid JSON.
     */
    public JSONObject adJson = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ad);

        initViews();

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        try {
            // With nothing cached, the "{}" default gives an empty object, so the adapters'
            // getJSONArray("list") throws and they fall back to an empty list.
            adJson = new JSONObject(preference.getString("AdJson", "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new AdViewAdapter(AdActivity.this, adJson);
        recyclerView.setAdapter(adapter);

        try {
            // The strip is shown only when the document has a list with at least one entry; a
            // missing list key hides it as well.
            if (adJson.getJSONArray("list").length() > 0) {
                adLayout.setVisibility(View.VISIBLE);
            } else {
                adLayout.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            adLayout.setVisibility(View.INVISIBLE);
        }

        moreRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        moreAdapter = new AdViewAdapterMore(AdActivity.this, adJson);
        moreRecyclerView.setAdapter(moreAdapter);
        // A fetch starts when either cache key is absent, and otherwise only when the current time
        // is strictly after nextCallDate; one minute before the stored time, the cached list is
        // still used.
        if (preference.getString("AdJson", null) == null || preference.getString("nextCallDate", null) == null) {
            // The argument to execute is never read, because doInBackground takes its address from
            // the url passed to the constructor.
            new AdsOperation(getResources().getString(R.string.ads_json)).execute("");
        } else {
            String nextCallDate = preference.getString("nextCallDate", null);
            Date currentDate = new Date();
            try {
                if (currentDate.compareTo(sdf.parse(nextCallDate)) > 0) {
                    new AdsOperation(getResources().getString(R.string.ads_json)).execute("");
                }
            } catch (ParseException e) {
                // An unparsable nextCallDate starts no fetch, so the cached list stays in use.
                e.printStackTrace();
            }
        }

        seeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreAppsLayout.startAnimation(slideUp);
                moreAppsLayout.setVisibility(View.VISIBLE);
            }
        });

        // Mirrors onBackPressed: it closes an open panel first, and otherwise hands over to the
        // activity's own back handling.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreAppsLayout.getVisibility() == View.VISIBLE) {
                    moreAppsLayout.startAnimation(slideDown);
                    moreAppsLayout.setVisibility(View.INVISIBLE);
                } else {
                    AdActivity.this.onBackPressed();
                    finish();
                }
            }
        });
    }

    /**
     * The first back press only slides the grid panel away; only a press while the panel is hidden
     * leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (moreAppsLayout.getVisibility() == View.VISIBLE) {
            moreAppsLayout.startAnimation(slideDown);
            moreAppsLayout.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Builds an application/x-www-form-urlencoded body by joining URL-encoded key=value pairs with
     * &, in the order given by params.keys(); for example, {"a":"x y"} becomes "a=x+y", and an
     * empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Runs the request on a background thread and returns the reply body, or null on any failure;
     * onPostExecute then runs on the main thread, where it may touch the adapters and views.
     */
    public class AdsOperation extends AsyncTask<String, Void, String> {
        public String url;

        public AdsOperation(String strUrl) {
            this.url = strUrl;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public String doInBackground(String... params) {
            HttpURLConnection urlConnection;
            StringBuffer buffer;
            try {
                // This local URL hides the url field of the task, and it is built from the address
                // that the constructor received.
                URL url = new URL(this.url);

                // Create the request, and open the connection
                urlConnection = (HttpURLConnection) url.openConnection();
                // Writing to the output stream makes HttpURLConnection send the request as a POST
                // carrying the form body below.
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);

                JSONObject postParams = new JSONObject();

                // The request body carries only this one appId field.
                postParams.put("appId", "com.iApp.call.screen.theme");

                // The body has to be fully written and the stream closed before the response is
                // read, since reading the response ends the request phase of the connection.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postParams));

                writer.flush();
                writer.close();
                os.close();

                // The status code is not checked here; for an error status, getInputStream throws,
                // and that exception ends in the catch below and yields null.
                urlConnection.getResponseCode();

                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                buffer = new StringBuffer();
                String line;
                // readLine drops the line breaks, so the body is rebuilt without them, which does
                // not change how it parses as JSON.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();

                return buffer.toString();
            } catch (Exception e) {
                // Any failure is only printed, and the null result leaves the cache and
                // nextCallDate unchanged, so the next launch tries again.
                System.out.println(
                        "MainActivity.LongOperation.doInBackground()"
                                + e);
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // The reply is applied and cached only if it parses as a JSON object; a reply without
            // a list still replaces the cache, though it hides the strip.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    adapter.refresh(jsonObject);
                    moreAdapter.refresh(jsonObject);
                    try {
                        if (jsonObject.getJSONArray("list").length() > 0) {
                            adLayout.setVisibility(View.VISIBLE);
                        } else {
                            adLayout.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        adLayout.setVisibility(View.INVISIBLE);
                    }
                    preference.setString("AdJson", result);
                    // Stores the next-fetch time computed by Constant.addDays from now with 3, in
                    // the sdf pattern that onCreate parses back.
                    preference.setString("nextCallDate", sdf.format(Constant.addDays(new Date(), 3)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onProgressUpdate(Void... params) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.policyBtn:
                Intent openURL = new Intent(Intent.ACTION_VIEW);
                openURL.setData(Uri.parse(getString(R.string.policy_url)));
                startActivity(openURL);
                break;
            case R.id.loutStart:
                // On Android 9, only notification-listener access decides the route; the five
                // runtime permissions and the overlay permission are not checked here.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) { // for Android 9
                    if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
                        Intent intent = new Intent(AdActivity.this, ColorCallPermissionActivity.class);
                        startActivity(intent);
                    } else {
                        Log.i("Activity_Permission", "else");
                        Intent intent = new Intent(AdActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // On other versions, three gates are checked in order: all five permissions,
                    // then notification-listener access, then the overlay permission on API 23 to
                    // 27. For example, API 26 without overlay access goes to the permission
                    // screen, while API 30 with the first two gates passed goes straight to
                    // HomeActivity.
                    if (!hasPermissions(AdActivity.this, permissions)) {
                        Intent intent = new Intent(AdActivity.this, ColorCallPermissionActivity.class);
                        startActivity(intent);
                    } else {
                        if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
                            Intent intent = new Intent(AdActivity.this, ColorCallPermissionActivity.class);
                            startActivity(intent);
                        } else {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || Settings.canDrawOverlays(AdActivity.this)) {
                                Log.i("Activity_Permission", "else");
                                Intent intent = new Intent(AdActivity.this, HomeActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(AdActivity.this, ColorCallPermissionActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
                // The start button always closes this screen after launching the next one, so back
                // from that screen does not return here.
                finish();
                break;
        }
    }

    /**
     * Returns false at the first permission that is not granted; a null context, a null array or
     * an empty array all give true.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Backs the horizontal strip, but it reads and writes the activity's items, url and shareLink
     * fields rather than fields of its own.
     */
    public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolder> {

        public Context context;
        public LayoutInflater inflater;
        public int itemSize;
        public float density;

        // Fills the activity's ad list and computes the item size from the screen width.

        public AdViewAdapter(Context context, JSONObject adsJson) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            try {
                items = adsJson.getJSONArray("list");
                // If list is present but url is missing, the catch still resets items to empty, so
                // the strip shows nothing.
                url = adsJson.getString("url");
            } catch (JSONException e) {
                items = new JSONArray();
            }
            shareLink = context.getString(R.string.menu_share_link);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            density = getResources().getDisplayMetrics().density;
            // Screen width minus 170dp, split three ways: at 1080px wide and density 3, that gives
            // (1080 - 510) / 3 = 190px.
            itemSize = (metrics.widthPixels - (int) (170 * density)) / 3;

        }

        @Override
        public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.ad_item, parent, false);
            return new AdViewHolder(view);
        }

        // bind data, load the icon and set the click action

        @Override
        public void onBindViewHolder(AdViewHolder holder, final int position) {
            try {
                JSONObject itemjson = items.getJSONObject(position);
                // Each icon address is the document's url with the entry's ic appended, and each
                // click target is shareLink with the entry's id appended; a base of "B/" with an
                // ic of "a.png" gives "B/a.png".
                final String imageUrl = url + itemjson.getString("ic");
                final String link = shareLink + itemjson.getString("id");
                holder.name.setText(itemjson.getString("nm"));

                // Glide loads the icon off the main thread and applies the request options shared
                // in Constant.albumoption.
                Glide.with(context).load(imageUrl).apply(Constant.albumoption).into(holder.icon);

                holder.cardView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the built link with ACTION_VIEW, so any app that handles that
                        // address may receive it.
                        Intent playStore = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        context.startActivity(playStore);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return items.length();
        }

        // update data
        public void refresh(JSONObject adsJson) {
            try {
                items = adsJson.getJSONArray("list");
                url = adsJson.getString("url");
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the views of one ad_item row, looked up once so that rebinding a recycled row skips
     * findViewById.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public RelativeLayout imageLayout;
        public CardView cardView;

        public AdViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            icon = itemView.findViewById(R.id.appIcon);
            name = itemView.findViewById(R.id.appName);
            imageLayout = itemView.findViewById(R.id.rLoutImage);
        }
    }

    /**
     * Backs the See All grid with its own items and url fields, which hide the activity's fields
     * of the same names, while it still writes the activity's shareLink.
     */
    public class AdViewAdapterMore extends RecyclerView.Adapter<AdViewHolderMore> {
        public Context context;
        public JSONArray items;
        public String url;
        public LayoutInflater inflater;

        public AdViewAdapterMore(Context context, JSONObject adsJson) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            try {
                // As in the strip adapter, a missing url also empties the list, because the catch
                // replaces items.
                items = adsJson.getJSONArray("list");
                url = adsJson.getString("url");
            } catch (JSONException e) {
                items = new JSONArray();
            }
            shareLink = context.getString(R.string.menu_share_link);
        }

        @Override
        public AdViewHolderMore onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.ad_item_more, parent, false);
            return new AdViewHolderMore(view);
        }

        // bind data, load the icon and set the click action

        @Override
        public void onBindViewHolder(AdViewHolderMore holder, final int position) {
            try {
                JSONObject itemjson = items.getJSONObject(position);
                final String imageUrl = url + itemjson.getString("ic");
                final String link = shareLink + itemjson.getString("id");
                holder.name.setText(itemjson.getString("nm"));

                Glide.with(context).load(imageUrl).apply(Constant.albumoption).into(holder.icon);

                holder.cardView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent playStore = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        context.startActivity(playStore);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return items.length();
        }

        // update data
        public void refresh(JSONObject adsJson) {
            try {
                items = adsJson.getJSONArray("list");
                url = adsJson.getString("url");
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the views of one ad_item_more grid cell, using the ids that are specific to that
     * layout.
     */
    public class AdViewHolderMore extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public CardView cardView;

        public AdViewHolderMore(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view_more);
            icon = itemView.findViewById(R.id.appIconMore);
            name = itemView.findViewById(R.id.appNameMore);
        }
    }
}
