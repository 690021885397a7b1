/*
 * Lists the user's saved searches and lets each one be run, edited, deleted or have its
 * notifications switched on or off. onResume calls loadSearches, which shows the progress panel
 * and fetches the searches for the stored user and device ids. The JSON array is parsed into
 * StoredRecord rows for SavedSearchAdapter. Delete and notification changes are POST requests
 * whose plain-text reply must be 1; after success the whole list is fetched again rather than
 * updated in place. showState switches among the list, empty, progress and retry panels, and each
 * network path ends by calling it.
 */
package com.norlaria;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import com.norlaria.Helper.AppController;

import app.config.ApiUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.ad.listing.StoredRecord;

import org.json.JSONArray;
import org.json.JSONException;

import app.listing.QueryBuilder;
import app.listing.SavedSearchAdapter;
import app.listing.ValueHolder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ActivityProfileSearches extends BaseActivity {
    /**
     * Dispatches on the clicked view's id and reads the search's data from tags on that view. The
     * notification and edit branches use the keyed tags saved_search_id, saved_search_notification
     * and saved_search_string, while the delete and search branches read the plain tag. Each cast
     * requires the tag to hold that exact type.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> listView, View itemView, int i, long rowViewId) {
            int viewId = itemView.getId();

            if (viewId == R.id.imgBtnNotification) {
                int searchId = (int) itemView.getTag(R.id.saved_search_id);
                boolean notification = (boolean) itemView.getTag(R.id.saved_search_notification);
                // Sends the opposite of the current flag, so a search with notifications on is
                // switched off.
                toggleNotification(searchId, !notification);

            } else if (viewId == R.id.imgBtnDelete) {
                final int searchId = (int) itemView.getTag();

                // Deletion waits for confirmation; only the positive button calls deleteSearch.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityProfileSearches.this);

                alertDialogBuilder.setMessage("این جستجو حذف شود؟");
                alertDialogBuilder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSearch(searchId);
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

            } else if (viewId == R.id.imgBtnEdit) {
                Intent activitySaveSearch = new Intent(getBaseContext(), ActivitySaveSearch.class);
                // ActivitySaveSearch receives the id, the search string and the current
                // notification flag. The list is fetched again when this activity resumes after it
                // closes.
                activitySaveSearch.putExtra("SearchId", (int) itemView.getTag(R.id.saved_search_id));
                activitySaveSearch.putExtra("SF", (String) itemView.getTag(R.id.saved_search_string));
                activitySaveSearch.putExtra("SearchNotify", (boolean) itemView.getTag(R.id.saved_search_notification));
                startActivity(activitySaveSearch);

            } else if (viewId == R.id.btnSearch) {
                Intent initActivity = new Intent(ActivityProfileSearches.this, ActivityList.class);
                // NEW_TASK together with CLEAR_TASK starts ActivityList as the root of a fresh
                // task, removing the activities already in it. finish is still called on this
                // instance.
                initActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                initActivity.putExtra("SF", itemView.getTag().toString().trim());
                startActivity(initActivity);

                finish();
            }
        }
    };

    /**
     * Skips any element whose conversion throws JSONException, so a bad entry shortens the list
     * rather than failing it.
     */
    private List<StoredRecord> parseSearches(JSONArray jsonResponse) {
        List<StoredRecord> searches = new ArrayList<>();

        for (int i = 0; i < jsonResponse.length(); i++) {
            try {
                StoredRecord search = StoredRecord.fromJson(jsonResponse.getJSONObject(i));
                searches.add(search);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return searches;
    }

    private void deleteSearch(int searchId) {
        showState("Progress");

        String restUrl = ApiUrls.deleteSearchUrl;
        // The id is appended straight to deleteSearchUrl, so id 42 posts to deleteSearchUrl
        // followed by 42.
        restUrl += Integer.toString(searchId);

        Request<String> request = new StringRequest(Request.Method.POST, restUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is trimmed and read as an integer. Only 1 counts as success
                        // and triggers a full reload.
                        if (Integer.valueOf(response.trim()) == 1) {
                            loadSearches();
                        } else {
                            Toast.makeText(ActivityProfileSearches.this, "اشکالی مانع انجام شد !", Toast.LENGTH_SHORT).show();
                            showState("Empty");
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        QueryBuilder queryBuilder = new QueryBuilder();
                        ValueHolder errorObject = queryBuilder.parseError(error);

                        Toast.makeText(ActivityProfileSearches.this, errorObject.text, Toast.LENGTH_SHORT).show();
                        // A failed delete request returns to the list panel, whose adapter still
                        // holds the previous rows.
                        showState("List");
                    }
                }) {

            // define parameters to be send to the server
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError
            {
                // Returns Volley's default, so the request carries no form parameters; everything
                // it needs is in the URL.
                return super.getParams();
            }
        };

        request.setTag("PROFILE_SEARCH_DELETE");
        AppController.getInstance().addToRequestQueue(request);
    }

    private void showSearches(JSONArray jsonResponse) {
        List<StoredRecord> searches = null;

        // A null response and an empty parse both end on the empty panel with the adapter cleared.
        if (jsonResponse != null) searches = parseSearches(jsonResponse);
        if (searches != null && searches.size() > 0) {
            ListView searchList = (ListView) findViewById(R.id.lvItems);
            searchList.setOnItemClickListener(itemClickListener);
            searchList.setAdapter(new SavedSearchAdapter(this, searches));

            showState("List");

        } else {
            showState("Empty");
            ((ListView) findViewById(R.id.lvItems)).setAdapter(null);
        }
    }

    private void fetchSearches() {
        QueryBuilder queryBuilder = new QueryBuilder();

        int userId = queryBuilder.getUserId();
        int deviceId = queryBuilder.getDeviceId();

        // A device id of -1 stops the fetch and shows the retry panel. clickRetry then runs
        // loadSearches, which reads both ids again through a new QueryBuilder.
        if (deviceId == -1) {
            showState("Retry");
            ((ListView) findViewById(R.id.lvItems)).setAdapter(null);

        } else {
            String restUrl = ApiUrls.profileSavedSearchesUrl;
            // For user 12 on device 7 the URL ends in ?q=12/7.
            restUrl += "?q=" + Integer.toString(userId) + "/" + Integer.toString(deviceId);

            Request<JSONArray> request = new JsonArrayRequest(Request.Method.GET, restUrl, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            showSearches(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            QueryBuilder queryBuilder = new QueryBuilder();
                            ValueHolder errorObject = queryBuilder.parseError(error);

                            Toast.makeText(ActivityProfileSearches.this, errorObject.text, Toast.LENGTH_SHORT).show();

                            // A failed fetch shows the empty panel, not the retry panel.
                            showState("Empty");
                            ((ListView) findViewById(R.id.lvItems)).setAdapter(null);
                        }
                    });

            request.setTag("PROFILE_SEARCHES");
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    private void loadSearches() {
        // Progress shows first; fetchSearches then replaces it with the retry, list or empty
        // panel.
        showState("Progress");
        fetchSearches();
    }

    /**
     * Hides all four panels before showing the one named. The names must match exactly, case
     * included, and an unknown name leaves every panel hidden.
     */
    private void showState(String state) {
        findViewById(R.id.llList).setVisibility(View.GONE);
        findViewById(R.id.llEmpty).setVisibility(View.GONE);
        findViewById(R.id.pbProgressing).setVisibility(View.GONE);
        findViewById(R.id.llRetry).setVisibility(View.GONE);

        switch (state) {
            case "Progress":
                findViewById(R.id.pbProgressing).setVisibility(View.VISIBLE);
                break;
            case "List":
                findViewById(R.id.llList).setVisibility(View.VISIBLE);
                break;
            case "Empty":
                findViewById(R.id.llEmpty).setVisibility(View.VISIBLE);
                break;
            case "Retry":
                findViewById(R.id.llRetry).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void toggleNotification(int searchId, boolean notification) {
        showState("Progress");

        String restUrl = ApiUrls.turnNotifyUrl;
        restUrl += Integer.toString(searchId);
        restUrl += "?q=";
        // Enabling notifications on search 42 posts to turnNotifyUrl followed by 42?q=1; disabling
        // them sends ?q=0.
        restUrl += (notification) ? "1" : "0";

        Request<String> request = new StringRequest(Request.Method.POST, restUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Integer.valueOf(response.trim()) == 1) {
                            loadSearches();
                        } else {
                            Toast.makeText(ActivityProfileSearches.this, "اشکالی مانع انجام شد !", Toast.LENGTH_SHORT).show();
                            // Any reply other than 1 shows a toast and the empty panel without
                            // reloading, so the old rows stay in the adapter but hidden.
                            showState("Empty");
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        QueryBuilder queryBuilder = new QueryBuilder();
                        ValueHolder errorObject = queryBuilder.parseError(error);

                        Toast.makeText(ActivityProfileSearches.this, errorObject.text, Toast.LENGTH_SHORT).show();
                        // Unlike a failed delete, a failed request here ends on the empty panel
                        // rather than the list.
                        showState("Empty");
                    }
                }) {

            // define parameters to be send to the server
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError
            {
                return super.getParams();
            }
        };

        request.setTag("PROFILE_SEARCH_TURN_NOTIFY");
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Has the signature a layout onClick attribute needs, and restarts the full load with its
     * progress panel.
     */
    public void clickRetry(View sender) {
        loadSearches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_searches);

        // toolbar -----------------------------------------------------------------------------------------------------
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // No load starts here. onResume, which runs after onCreate and on every return to the
        // screen, starts it.
        setupToolbar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume refreshes the list after ActivitySaveSearch returns or a toggle
        // or delete changes it.
        loadSearches();
    }
}
