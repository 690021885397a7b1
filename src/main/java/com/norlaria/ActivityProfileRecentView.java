/*
 * Shows the ads the user has recently viewed, using a string of ad codes kept in local storage
 * through QueryBuilder. loadRecentViews reads that string. If it is empty, the empty panel shows
 * at once; otherwise the progress panel shows and the recent-views API is asked for the ads. The
 * response is parsed into AdSummary rows for the list. Three panels (list, empty and progress)
 * share the screen, and each path leaves exactly one of them visible. Tapping a row opens
 * ActivityDetail for that ad, and the clear menu item empties the stored string after confirmation
 * and runs the load again.
 */
package com.norlaria;

import com.android.volley.toolbox.JsonArrayRequest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import com.norlaria.Helper.AppController;

import app.config.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.ad.listing.AdSummary;

import org.json.JSONArray;
import org.json.JSONException;

import app.listing.AdListAdapter;
import app.listing.QueryBuilder;
import app.listing.ValueHolder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ActivityProfileRecentView extends BaseActivity {
    /**
     * Reads the ad code from the row's adCode label, not from the adapter, so the row layout must
     * keep that TextView filled. The trimmed text goes to ActivityDetail as the AdCode extra.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> listView, View itemView, int i, long rowViewId) {
            String adSecureCode = ((TextView) itemView.findViewById(R.id.adCode)).getText().toString().trim();

            Intent adActivity = new Intent(ActivityProfileRecentView.this, ActivityDetail.class);
            adActivity.putExtra("AdCode", adSecureCode);
            ActivityProfileRecentView.this.startActivity(adActivity);
        }
    };

    /**
     * Converts each array element with AdSummary.fromJson. An element that throws JSONException is
     * logged and skipped, so a 5-element array with one bad entry yields 4 rows, and an array of
     * only bad entries yields an empty list.
     */
    private List<AdSummary> parseRecentViews(JSONArray jsonResponse) {
        List<AdSummary> recentViews = new ArrayList<>();

        for (int i = 0; i < jsonResponse.length(); i++) {
            try {
               AdSummary ad = AdSummary.fromJson(jsonResponse.getJSONObject(i));
                recentViews.add(ad);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return recentViews;
    }

    private void showRecentViews(JSONArray jsonResponse) {
        List<AdSummary> recentViews = null;

        if (jsonResponse != null) recentViews = parseRecentViews(jsonResponse);
        // A null response and a list that parses to nothing both fall to the empty panel. The
        // adapter is cleared so no rows from an earlier load stay behind.
        if (recentViews != null && recentViews.size() > 0) {
            ListView recentViewsList = (ListView) findViewById(R.id.lvItems);
            // The click listener is set again before the adapter each time a response arrives.
            recentViewsList.setOnItemClickListener(itemClickListener);
            recentViewsList.setAdapter(new AdListAdapter(this, recentViews));

            findViewById(R.id.llList).setVisibility(View.VISIBLE);
            findViewById(R.id.llEmpty).setVisibility(View.GONE);
            findViewById(R.id.llProgress).setVisibility(View.GONE);

        } else {
            findViewById(R.id.llList).setVisibility(View.GONE);
            findViewById(R.id.llEmpty).setVisibility(View.VISIBLE);
            findViewById(R.id.llProgress).setVisibility(View.GONE);
            ((ListView) findViewById(R.id.lvItems)).setAdapter(null);
        }
    }

    private void fetchRecentViews(final String adCodes) {
        String restUrl = ApiUrls.recentViewsUrl;
        // The stored string is appended as it is after ?q=, so a stored value of ABC requests
        // recentViewsUrl?q=ABC. Whatever separators the string holds pass through unchanged.
        restUrl += "?q=" + adCodes;

        Request<JSONArray> request = new JsonArrayRequest(Request.Method.GET, restUrl, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        showRecentViews(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the text from QueryBuilder.parseError is shown as a toast,
                        // and the screen falls back to the same empty state as an empty result.
                        QueryBuilder queryBuilder = new QueryBuilder();
                        ValueHolder errorObject = queryBuilder.parseError(error);

                        Toast.makeText(ActivityProfileRecentView.this, errorObject.text, Toast.LENGTH_SHORT).show();

                        findViewById(R.id.llList).setVisibility(View.GONE);
                        findViewById(R.id.llEmpty).setVisibility(View.VISIBLE);
                        findViewById(R.id.llProgress).setVisibility(View.GONE);
                        ((ListView) findViewById(R.id.lvItems)).setAdapter(null);
                    }
                });

        request.setTag("PROFILE_SAVED_SEARCHES");
        // The request goes on the shared AppController queue, and its callbacks update this
        // activity's panels when it completes.
        AppController.getInstance().addToRequestQueue(request);
    }

    private void loadRecentViews() {
        QueryBuilder queryBuilder = new QueryBuilder();
        String recentViews = queryBuilder.getString(getString(R.string.key_user_recent_views), "");

        // An empty stored string means nothing has been viewed, so no request is made.
        if (recentViews != null && !recentViews.isEmpty()) {
            findViewById(R.id.llList).setVisibility(View.GONE);
            findViewById(R.id.llEmpty).setVisibility(View.GONE);
            findViewById(R.id.llProgress).setVisibility(View.VISIBLE);
            fetchRecentViews(recentViews);

        } else {
            findViewById(R.id.llList).setVisibility(View.GONE);
            findViewById(R.id.llEmpty).setVisibility(View.VISIBLE);
            findViewById(R.id.llProgress).setVisibility(View.GONE);
            ((ListView) findViewById(R.id.lvItems)).setAdapter(null);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before loadRecentViews runs, since every path through it looks up
        // llList, llEmpty and llProgress.
        setContentView(R.layout.activity_profile_recent_view);

        // toolbar -----------------------------------------------------------------------------------------------------
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        // get recent views ads from api
        loadRecentViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates menu_clear, which supplies the action_clear_all item handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_clear, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_clear_all) {
            final QueryBuilder queryBuilder = new QueryBuilder();
            String recentViews = queryBuilder.getString(getString(R.string.key_user_recent_views), "").trim();

            // With nothing stored the item shows no dialog but still returns true, so the press
            // counts as handled.
            if (!recentViews.isEmpty()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityProfileRecentView.this);

                alertDialogBuilder.setMessage("لیست بازدیدها پاک شود؟");
                alertDialogBuilder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writing an empty string makes the following loadRecentViews take its
                        // empty branch, so the screen switches to the empty panel with no network
                        // call.
                        new QueryBuilder().putString(getString(R.string.key_user_recent_views), "");
                        loadRecentViews();
                        dialog.dismiss();
                    }
                });

                alertDialogBuilder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            return true;
        }

        // The toolbar's home arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
