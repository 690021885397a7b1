/*
 * Lists the bookmarked ads fetched for the user and device ids that QueryBuilder supplies, and
 * lets the user open one ad or share them all as text. Each time the activity starts, refresh
 * shows the progress panel and fetchAds queues a Volley GET. The response goes to showAds, which
 * parses it, fills the ListView and picks one of four panels through showState. showAds also
 * rebuilds adCodes, the dash-joined string that the share menu item later splits, so sharing has
 * content only after a load that produced items.
 */
package com.norlaria;

import com.android.volley.toolbox.JsonArrayRequest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norlaria.Helper.AppController;

import app.listing.AdListAdapter;
import app.listing.QueryBuilder;
import app.listing.ValueHolder;

import app.ad.listing.AdSummary;

import app.config.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ActivityProfileBookmark extends AppCompatActivity {
    /**
     * Dash-joined codes of the ads last shown, e.g. "12-34" for codes 12 and 34; showAds empties
     * it whenever it clears the list, and only the share action reads it.
     */
    String adCodes = "";


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The code comes from the row's adCode TextView rather than from position, so the
            // adapter's row layout must contain that view.
            String code = ((TextView) view.findViewById(R.id.adCode)).getText().toString().trim();
            Intent i = new Intent(ActivityProfileBookmark.this, ActivityDetail.class);
            i.putExtra("AdCode", code);
            startActivity(i);
        }
    };

    /**
     * Each element goes through AdSummary.fromJson; an element that throws JSONException is logged
     * and skipped, so the result can be shorter than the array but is never null.
     */
    private List<AdSummary> parseAds(JSONArray Ads) {
        List<AdSummary> result = new ArrayList();
        for (int i = 0; i < Ads.length(); i++) {
            try {
                JSONObject obj = Ads.getJSONObject(i);
                result.add(AdSummary.fromJson(obj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A null response, an empty one, or one whose entries all failed to parse clears the adapter
     * and adCodes and shows the empty panel.
     */
    private void showAds(JSONArray j_adSummary) {
        if (j_adSummary != null) {
            List<AdSummary> items = parseAds(j_adSummary);

            if (items != null && items.size() > 0) {
                // Adapter
                ListView listView = ((ListView) findViewById(R.id.lvItems));
                listView.setOnItemClickListener(itemClickListener);
                listView.setAdapter(new AdListAdapter(this, items));
                showState("List");

                // Rebuilt from scratch so codes from an earlier load do not carry over into the
                // share text.
                adCodes = "";
                for (AdSummary ad : items) {
                    // The first code is written bare and later ones get a leading dash, so there
                    // is no stray separator at either end.
                    if (adCodes.isEmpty())
                        adCodes = Integer.toString(ad.AdCode);
                    else
                        adCodes = adCodes + "-" + Integer.toString(ad.AdCode);
                }

            } else {
                showState("Empty");
                ((ListView) findViewById(R.id.lvItems)).setAdapter(null);
                adCodes = "";
            }
        } else {
            showState("Empty");
            ((ListView) findViewById(R.id.lvItems)).setAdapter(null);
            adCodes = "";
        }
    }

    /**
     * The request is asynchronous, so the progress panel set by refresh stays until showAds or the
     * error listener replaces it.
     */
    private void fetchAds() {
        QueryBuilder qb = new QueryBuilder();

        int userId = qb.getUserId();
        int deviceId = qb.getDeviceId();
        // A deviceId of -1 from QueryBuilder stops the request and shows the retry panel instead.
        if (deviceId == -1) {
            showState("Retry");
            ((ListView) findViewById(R.id.lvItems)).setAdapter(null);
            return;
        }

        // The request sends the user id and the device id as "?q=userId/deviceId"; e.g. user 1 on
        // device 20 gives "?q=1/20".
        JsonArrayRequest jsonReq = new JsonArrayRequest(Request.Method.GET,
                ApiUrls.bookmarksUrl + "?q=" + Integer.toString(userId) + "/" + Integer.toString(deviceId), null,
                new Response.Listener<JSONArray>() {
                    @Override public void onResponse(JSONArray response) { showAds(response);
                    }
                }, new Response.ErrorListener() {
            // parseError turns the Volley error into a message that is shown as a toast.
            @Override public void onErrorResponse(VolleyError error) {
                // تجزیه و تحلیل خطا
                QueryBuilder qb = new QueryBuilder();
                ValueHolder vh = qb.parseError(error);
                Toast.makeText(ActivityProfileBookmark.this, vh.text, Toast.LENGTH_SHORT).show();

                // On a failed request the list shows as empty, not the retry panel; only a -1
                // device id leads to retry.
                showState("Empty");
                ((ListView) findViewById(R.id.lvItems)).setAdapter(null);
            }
        });

        // The tag identifies this request in the Volley queue, so it can be cancelled by tag.
        jsonReq.setTag("PROFILE_BOOKMARKS");
        // اضافه کردن همان درخواست به صف
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Shows the progress panel before the fetch starts, so the user sees loading until a result or
     * an error arrives.
     */
    private void refresh() {
        showState("Progress");
        fetchAds();
    }

    /**
     * Hides all four panels, then shows the one whose name matches; any other string leaves every
     * panel hidden.
     */
    private void showState(String state) {
        View llList = findViewById(R.id.llList);
        llList.setVisibility(View.GONE);

        View llEmpty = findViewById(R.id.llEmpty);
        llEmpty.setVisibility(View.GONE);

        View llProgress = findViewById(R.id.pbProgressing);
        llProgress.setVisibility(View.GONE);

        View llRetry = findViewById(R.id.llRetry);
        llRetry.setVisibility(View.GONE);

        switch (state) {
            case "List":
                llList.setVisibility(View.VISIBLE);
                break;

            case "Empty":
                llEmpty.setVisibility(View.VISIBLE);
                break;

            case "Progress":
                llProgress.setVisibility(View.VISIBLE);
                break;
            case "Retry":
                llRetry.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so view inflation in this activity passes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Takes a View so it can serve as an android:onClick handler, and reloads the same way onStart
     * does.
     */
    public void clickRetry(View v) {
        refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_bookmark);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile_bookmark, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            // With no codes loaded, nothing is shared, but the item still counts as handled.
            if (!adCodes.isEmpty()) {
                String links = "خودروهای زیرنظر من:";
                // Starting from the heading text, each code becomes a link preceded by two line
                // separators, so codes 12 and 34 give the heading and then two links, each after a
                // blank line.
                for (String adCode : adCodes.split("-")) {
                    if (links.isEmpty()) {
                        links = "cars.example/car/ad/" + adCode;
                    }
                    else {
                        links = links + System.getProperty("line.separator") + System.getProperty("line.separator") + "cars.example/car/ad/" + adCode;
                    }
                }

                // The chooser lets the user pick any app that accepts plain text.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "خودوهای زیرنظر من");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, links);
                startActivity(Intent.createChooser(sharingIntent, "به اشتراک گذاری خودروهای زیرنظر من"));
            }

            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading in onStart refreshes the list each time the activity becomes visible again,
        // including after a return from ActivityDetail.
        refresh();
    }
}
