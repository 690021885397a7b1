/*
 * Shows a saved-search screen for a filter query passed in the launching intent, lets the user
 * toggle alerts and edit filters, and then posts the query to the server. readIntentExtras reads
 * the query, search id and notify flag, moves any Place filter into placeId, and renders through
 * updateSearchView. clickSave puts the place back and hands the result to sendSaveRequest, which
 * queues a Volley POST; its two callbacks restore the button and progress bar that clickSave
 * changed. searchQuery, placeId, searchId and notifyEnabled carry state between these steps. Most
 * click handlers are layout onClick targets that forward to filter fragment instances or to the
 * dialog tagged DialogFragmentFilterSave.
 */
package com.norlaria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ad.listing.Attachment;
import app.ad.listing.StoredRecord;
import app.config.ApiUrls;
import app.filter.FilterBrandFragment;
import app.filter.FilterOptionFragment2;
import app.filter.FilterSpecFragment2;
import app.listing.QueryBuilder;
import app.listing.ValueHolder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.norlaria.Helper.AppController;

import java.util.Map;

import org.json.JSONObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivitySaveSearch extends AppCompatActivity
{
    /**
     * After readIntentExtras, searchQuery holds the query without its Place term; placeId stays -1
     * when the query had no Place filter.
     */
    String searchQuery = "";
    int placeId = -1;
    /**
     * A value of -1 marks a new search. The id is sent in the StoredRecord and also chooses which
     * success text showSaveSuccess shows.
     */
    int searchId = -1;
    /**
     * Starts true, is then overwritten by the SearchNotify extra, and afterwards follows the
     * checkbox through its listener.
     */
    boolean notifyEnabled = true;

    private void readIntentExtras()
    {
        // The listener is attached before the intent is read, so the setChecked call in
        // updateSearchView also fires it; it writes back the same value notifyEnabled already
        // holds.
        CheckBox chkAlert = (CheckBox) findViewById(R.id.chkAlert);
        chkAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                notifyEnabled = isChecked;
            }
        });

        Intent i = this.getIntent();
        if (null != i)
        {
            searchId = i.getIntExtra("SearchId", -1);
            // getStringExtra returns null when SF is missing; updateSearchView later turns a null
            // query into an empty one.
            searchQuery = i.getStringExtra("SF");
            notifyEnabled = i.getBooleanExtra("SearchNotify", true);

            QueryBuilder qb = new QueryBuilder();
            Map<String, Integer> filters = qb.parseFilters(searchQuery);
            // The place is kept apart from the rest of the query. If the parsed filters map Place
            // to 12, placeId becomes 12 and removePlace strips that term from searchQuery;
            // clickSave and updateSearchView add it back.
            if (null != filters && filters.containsKey("Place"))
            {
                placeId = filters.get("Place");
                searchQuery = qb.removePlace(searchQuery);
            }
        }
        // This runs even without an intent, so an empty query shows the no-filter layout.
        updateSearchView(searchQuery);
    }

    private void sendSaveRequest(final String query)
    {
        try
        {
            QueryBuilder queryBuilder = new QueryBuilder();
            CheckBox chkAlert = (CheckBox) findViewById(R.id.chkAlert);
            int deviceId = queryBuilder.getDeviceId();
            // A device id of -1 means none is known; in that case no request is built, a toast is
            // shown and the button is given back.
            if (deviceId != -1)
            {
                StoredRecord storedRecord = new StoredRecord(
                        searchId,
                        query,
                        notifyEnabled,
                        deviceId,
                        queryBuilder.getUserId(null));
                // The body carries searchId, the query with its place, the notify flag, the device
                // id and the user id.
                JSONObject jsonBody = StoredRecord.toJson(storedRecord);

                final JsonObjectRequest saveSearchRequest = new JsonObjectRequest(
                        Request.Method.POST,
                        ApiUrls.saveSearchUrl,
                        jsonBody,
                        new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                Attachment attachment = new Attachment();
                                attachment.id = response.optInt("I", -1);
                                if (attachment.id == -1)
                                {
                                    attachment.message = response.optString("M");
                                    attachment.detail = response.optString("MD");

                                    Toast.makeText(ActivitySaveSearch.this, attachment.message + System.getProperty("line.separator") + attachment.detail, Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    showSaveSuccess();
                                }
                                // Both outcomes hide the progress bar and re-enable the button
                                // that clickSave changed before sending.
                                findViewById(R.id.pbSavingSearch).setVisibility(View.GONE);
                                findViewById(R.id.btnSavingSearch).setEnabled(true);
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                QueryBuilder queryBuilder = new QueryBuilder();
                                // parseError turns the Volley error into a ValueHolder, and its
                                // text is shown to the user.
                                ValueHolder message = queryBuilder.parseError(error);
                                Toast.makeText(ActivitySaveSearch.this, message.text, Toast.LENGTH_LONG).show();
                                findViewById(R.id.pbSavingSearch).setVisibility(View.GONE);
                                findViewById(R.id.btnSavingSearch).setEnabled(true);
                            }
                        }
                );
                // The tag names the request inside the shared queue held by AppController.
                saveSearchRequest.setTag("TAG_SAVE_SEARCH");
                AppController.getInstance().addToRequestQueue(saveSearchRequest);
            }
            else
            {
                Toast.makeText(this, "ایراد، دستگاه نامعلوم !", Toast.LENGTH_LONG).show();
                findViewById(R.id.pbSavingSearch).setVisibility(View.GONE);
                findViewById(R.id.btnSavingSearch).setEnabled(true);
            }

        }
        catch (Exception e)
        {
        }
    }

    /**
     * Replaces the filter and no-filter panes with the end panel and the review prompt. The
     * message depends on searchId: -1 gets the added-to-list text, and any other id gets the
     * changed-and-saved text.
     */
    private void showSaveSuccess()
    {
        TextView txtSaveSearchEndDesc = (TextView) findViewById(R.id.txtSaveSearchEndDesc);
        txtSaveSearchEndDesc.setText(searchId == -1 ? "این جستجو، به لیست جستجوها اضافه شد." : "جستجو شما تغییر کرد و دوباره ذخیره شد.");

        findViewById(R.id.layFilters).setVisibility(View.GONE);
        findViewById(R.id.layNoFilter).setVisibility(View.GONE);
        findViewById(R.id.laySaveSearchEnd).setVisibility(View.VISIBLE);

        findViewById(R.id.icdMarketAppReview).setVisibility(View.VISIBLE);
    }

    /**
     * Null becomes an empty string, and a query of only whitespace counts as empty. The place is
     * joined in through withPlace for display only, so the shown condition includes it while
     * searchQuery stays without it.
     */
    public void updateSearchView(String query)
    {
        if (null == query)
        {
            query = "";
        }
        this.searchQuery = query;

        if (this.searchQuery.trim().isEmpty())
        {
            findViewById(R.id.layFilters).setVisibility(View.GONE);
            findViewById(R.id.layNoFilter).setVisibility(View.VISIBLE);
        }
        else
        {
            QueryBuilder queryBuilder = new QueryBuilder();
            String originalQuery = this.searchQuery;
            if (-1 != placeId)
            {
                originalQuery = queryBuilder.addPlace(this.placeId, this.searchQuery);
            }
            TextView txtSearchCondition = (TextView) findViewById(R.id.txtSearchCondition);
            txtSearchCondition.setText(queryBuilder.formatCondition(originalQuery));

            CheckBox chkAlert = (CheckBox) findViewById(R.id.chkAlert);
            // Keeps the checkbox in step with notifyEnabled each time a non-empty query is shown.
            chkAlert.setChecked(notifyEnabled);

            findViewById(R.id.layFilters).setVisibility(View.VISIBLE);
            findViewById(R.id.layNoFilter).setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating any items, so the options menu stays empty.
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Like the other click handlers below, this passes the clicked view to the instance returned
     * by the owning filter fragment's getInstance.
     */
    public void clickBodyType(View view)
    {
        FilterSpecFragment2 fragment = FilterSpecFragment2.getInstance();
        fragment.clickBodyType(view);
    }

    public void clickBuiltIn(View view)
    {
        FilterSpecFragment2 fragment = FilterSpecFragment2.getInstance();
        fragment.clickBuiltIn(view);
    }

    public void clickCloseBrandValue(View view)
    {
        FilterBrandFragment fragment = FilterBrandFragment.getInstance();
        fragment.clickCloseBrandValue(view);
    }

    public void clickCloseSpecValue(View view)
    {
        FilterSpecFragment2 fragment = FilterSpecFragment2.getInstance();
        fragment.clickCloseSpecValue(view);
    }

    /**
     * Does nothing when no dialog with the DialogFragmentFilterSave tag is attached.
     */
    public void clickFix(View view)
    {
        SaveFilterDialog filterDialog = (SaveFilterDialog) getSupportFragmentManager().findFragmentByTag("DialogFragmentFilterSave");
        if (null != filterDialog)
        {
            filterDialog.clickFix(view);
        }
    }

    public void clickFuel(View view)
    {
        FilterSpecFragment2 fragment = FilterSpecFragment2.getInstance();
        fragment.clickFuel(view);
    }

    public void clickGearbox(View view)
    {
        FilterSpecFragment2 fragment = FilterSpecFragment2.getInstance();
        fragment.clickGearbox(view);
    }

    /**
     * Both paths feed the dialog the filters parsed from the current searchQuery, which excludes
     * the place. A new dialog goes through the transaction under the DialogFragmentFilterSave tag,
     * so clickFix and onOptionsItemSelected can later find it by that tag. An existing dialog is
     * shown with show. The isAdded() check comes before either path.
     */
    public void clickOpenFilterDialog(View view)
    {
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        SaveFilterDialog filterDialog = (SaveFilterDialog) fm.findFragmentByTag("DialogFragmentFilterSave");
        if (null == filterDialog)
        {
            filterDialog = new SaveFilterDialog();
            filterDialog.applyFilters(new QueryBuilder().parseFilters(this.searchQuery));

            if (!filterDialog.isAdded())
            {
                ft.replace(android.R.id.content, filterDialog, "DialogFragmentFilterSave").addToBackStack(null).commit();
            }
        }
        else
        {
            filterDialog.applyFilters(new QueryBuilder().parseFilters(this.searchQuery));

            if (!filterDialog.isAdded())
            {
                filterDialog.show(ft, "DialogFragmentFilterSave");
            }
        }
    }

    /**
     * Tries the store app's market URI first; if no activity can handle it, the same package id
     * opens in a web store page instead.
     */
    public void clickOpenStore(View view)
    {
        final String appPackageName = getPackageName();

        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
        catch (ActivityNotFoundException anfe)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void clickOption(View view)
    {
        FilterOptionFragment2 fragment = FilterOptionFragment2.getInstance();
        fragment.clickOption(view);
    }

    public void clickPlate(View view)
    {
        FilterSpecFragment2.getInstance().clickPlate(view);
    }

    public void clickReturn(View view)
    {
        finish();
    }

    /**
     * The button is disabled and the progress bar shown before sending; the request callbacks,
     * or sendSaveRequest when no device id is known, undo this.
     */
    public void clickSave(View view)
    {
        findViewById(R.id.btnSavingSearch).setEnabled(false);
        findViewById(R.id.pbSavingSearch).setVisibility(View.VISIBLE);

        String appliedQuery = this.searchQuery;
        if (-1 != placeId)
        {
            QueryBuilder queryBuilder = new QueryBuilder();
            int placeCode = queryBuilder.getPlaceCode(this.placeId);
            // getPlaceCode maps placeId to the value that addPlace merges back into the query. The
            // stored searchQuery is left unchanged.
            appliedQuery = queryBuilder.addPlace(placeCode, this.searchQuery);
        }
        sendSaveRequest(appliedQuery);
    }

    public void clickSelectColor(View view)
    {
        FilterSpecFragment2 fragment = FilterSpecFragment2.getInstance();
        fragment.clickSelectColor(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must come after setContentView, because readIntentExtras and updateSearchView look up
        // views from that layout.
        readIntentExtras();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            SaveFilterDialog filterFragment = (SaveFilterDialog) getSupportFragmentManager().findFragmentByTag("DialogFragmentFilterSave");
            // While the filter dialog is attached and its isVisible() returns true, returning false
            // leaves the activity open instead of finishing it.
            if (null != filterFragment && filterFragment.isVisible())
            {
                return false;
            }

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
