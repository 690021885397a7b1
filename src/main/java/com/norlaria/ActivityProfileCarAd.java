/*
 * Lists the current user's own ads, fetched for the user and device ids from QueryBuilder, and
 * opens the management screen for the ad tapped. On each start, refresh shows the progress panel
 * and fetchAds queues a Volley GET. The response reaches showAds, which parses it into AdSummary
 * items, binds them through AdProfileListAdapter and picks one of four panels with showState.
 * clickRetry, clickLogin and clickSell take a View, matching android:onClick handlers; they reload
 * the list or open the login or sell screens.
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

import app.listing.AdProfileListAdapter;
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

public class ActivityProfileCarAd extends AppCompatActivity {
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The ad code is read from the row's adCode TextView, not from position, and passed on
            // as a string extra under "AdCode".
            String code = ((TextView) view.findViewById(R.id.adCode)).getText().toString().trim();
            Intent i = new Intent(ActivityProfileCarAd.this, ActivityProfileCarAdManage.class);
            i.putExtra("AdCode", code);
            startActivity(i);
        }
    };

    /**
     * Elements that throw JSONException are logged and skipped, so the list may be shorter than
     * the array but is never null.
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
     * A null response, an empty one, or one with no parsable entries clears the adapter and shows
     * the empty panel.
     */
    private void showAds(JSONArray j_adSummary) {
        if (j_adSummary != null) {
            List<AdSummary> items = parseAds(j_adSummary);

            if (items != null && items.size() > 0) {
                // Adapter
                ListView listView = ((ListView) findViewById(R.id.lvItems));
                listView.setOnItemClickListener(itemClickListener);
                listView.setAdapter(new AdProfileListAdapter(this, items));
                showState("List");
            } else {
                showState("Empty");
                ((ListView) findViewById(R.id.lvItems)).setAdapter(null);
            }
        } else {
            showState("Empty");
            ((ListView) findViewById(R.id.lvItems)).setAdapter(null);
        }
    }

    /**
     * A device id of -1 ends here; otherwise the GET runs asynchronously and the progress panel
     * stays until a listener replaces it.
     */
    private void fetchAds() {
        QueryBuilder qb = new QueryBuilder();

        int userId = qb.getUserId();
        int deviceId = qb.getDeviceId();
        // A deviceId of -1 from QueryBuilder skips the network call and shows the retry panel.
        if (deviceId == -1) {
            showState("Retry");
            ((ListView) findViewById(R.id.lvItems)).setAdapter(null);
            return;
        }

        // The user id and the device id are sent as "?q=userId/deviceId", e.g. "?q=1/20" for user
        // 1 on device 20.
        JsonArrayRequest jsonReq = new JsonArrayRequest(Request.Method.GET,
                ApiUrls.profileAdsUrl + "?q=" + Integer.toString(userId) + "/" + Integer.toString(deviceId), null,
                new Response.Listener<JSONArray>() {
                    @Override public void onResponse(JSONArray response) { showAds(response);
                    }
                }, new Response.ErrorListener() {
            // A failed request shows parseError's message as a toast and then the empty panel, not
            // the retry panel.
            @Override public void onErrorResponse(VolleyError error) {
                // تجزیه و تحلیل خطا
                QueryBuilder qb = new QueryBuilder();
                ValueHolder vh = qb.parseError(error);
                Toast.makeText(ActivityProfileCarAd.this, vh.text, Toast.LENGTH_SHORT).show();

                showState("Empty");
                ((ListView) findViewById(R.id.lvItems)).setAdapter(null);
            }
        });
        // The tag marks this request in the Volley queue so it can be cancelled by tag.
        jsonReq.setTag("PROFILE_AdS");
        // اضافه کردن همان درخواست به صف
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Progress is shown first so the user sees loading until the response or error arrives.
     */
    private void refresh() {
        showState("Progress");
        fetchAds();
    }

    /**
     * Every panel is hidden first, then only the named one is shown; an unknown name leaves all
     * four hidden.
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
        // ViewPump wraps the context so inflation in this activity passes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void clickLogin(View v) {
        Intent i = new Intent(ActivityProfileCarAd.this, ActivityLogin.class);
        startActivity(i);
    }

    /**
     * Retries use the same path as onStart: progress panel, then a new fetch.
     */
    public void clickRetry(View v) {
        refresh();
    }

    public void clickSell(View v) {
        Intent i = new Intent(getBaseContext(), ActivitySell.class);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_car_ad);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    /**
     * Returns true without inflating a menu, so the menu has no items; the up button is still
     * handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up button finishes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every start shows the list again after a return from
        // ActivityProfileCarAdManage, ActivityLogin or ActivitySell.
        refresh();
    }
}
