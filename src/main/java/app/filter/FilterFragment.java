/*
 * Hosts a tabbed search-filter dialog and keeps a live count of matching car ads. Four child
 * filter fragments, reached through their static getInstance, each add a query part;
 * collectFilterQuery joins them in a fixed order. Edits ask the server for a new count, which is
 * animated in the header. Search commits every fragment's state and reloads the list if the query
 * changed. Back reverts every fragment to its last committed state. The two static counts are
 * shared by all instances and mirror that commit and revert cycle.
 */
package app.filter;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.config.ApiUrls;
import app.listing.QueryBuilder;
import app.listing.TabsPagerAdapter;
import app.listing.ValueHolder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.material.tabs.TabLayout;
import com.norlaria.ActivityList;
import com.norlaria.ActivitySaveSearch;
import com.norlaria.Helper.AppController;
import com.norlaria.R;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

public class FilterFragment extends DialogFragment {
    View rootView = null;
    TextView totalCountView = null;

    /**
     * totalCount follows the latest server count, and savedTotalCount is the count at the last
     * commit. Both are static, so a new dialog starts with savedTotalCount.
     */
    private static int totalCount;
    private static int savedTotalCount;
    /**
     * Held so a newer count can cancel an animation that is still running.
     */
    CountDownTimer countTimer = null;

    //region Menu handling
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Replaces any existing items with the filter menu, which has refresh and save-search
        // actions.
        getActivity().getMenuInflater().inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            //Clear selected filters
            String filterText = collectFilterQuery(true);
            if (!filterText.isEmpty()) {
                AlertDialog.Builder warningDialog = new AlertDialog.Builder(getActivity());
                warningDialog.setMessage("فیلترهای جستجو، پاک شوند؟");
                warningDialog.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Clear filters via restoreFilters
                        restoreFilters(null);
                        // restoreFilters(null) clears all four fragments, then a new count is
                        // requested for the empty filter.
                        searchCarAds();
                        dialog.dismiss();
                    }
                });
                warningDialog.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog confirm = warningDialog.create();
                confirm.show();
            }

            return true;
        }

        if (id == R.id.action_save_search) {
            Intent requestIntent = new Intent(getActivity(), ActivitySaveSearch.class);
            // Builds the full query from the editable selection, base query included, and passes
            // it to the save-search screen.
            String searchSpec = buildQueryString(true);
            requestIntent.putExtra("SF", searchSpec);//search filter
            startActivity(requestIntent);
            return true;
        }

        //For back arrow button in action bar
        if (id == android.R.id.home) {
            // Back discards uncommitted edits in all fragments and restores the committed count
            // before closing.
            revertFilters();
            dismiss();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Merges the base query template with the joined filter parts; editQuery picks the editable
     * selection or the committed one.
     */
    private String buildQueryString(boolean editQuery) {
        QueryBuilder queryBuilder = new QueryBuilder();
        String queryStrTemplate = queryBuilder.buildBaseQuery(null);
        String filterText = collectFilterQuery(editQuery);
        return queryBuilder.append(queryStrTemplate, filterText).trim();
    }
    //endregion

    //region Initialization
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Toolbar toolbar;

        rootView = inflater.inflate(R.layout.dialog_fragment_filter,
                container, false);

        toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        setHasOptionsMenu(true);

        final TabLayout tabLayout = rootView.findViewById(R.id.tabFilter);

        final ViewPager viewPager = rootView.findViewById(R.id.pager);
        // One page per tab in the layout. The two listeners keep tab and page in step both ways,
        // and the last page is shown first.
        final TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        //Display last tab by default
        viewPager.setCurrentItem(pagerAdapter.getCount() - 1);

        totalCountView = rootView.findViewById(R.id.txtTotalCount);
        // Shows the committed count with US grouping, such as 12,345. animateTotalCount later
        // strips the commas to read this text back.
        totalCountView.setText(NumberFormat.getNumberInstance(Locale.US).format(savedTotalCount));

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    //endregion

    //region Filter operations

    private void commitFilters() {
        // Commits each fragment's current selection as the new point that revertFilters returns
        // to. The displayed count is committed along with it.
        savedTotalCount = totalCount;
        FilterSpecFragment.getInstance().commitSelection();
        BrandLookupFragment2.getInstance().saveSelection();
        FilterValueFragment.getInstance().saveFilterState();
        FilterOptionFragment.getInstance().backupOptions();
    }

    public void revertFilters() {
        // Reverses commitFilters: the count and all four fragments go back to their last committed
        // state.
        totalCount = savedTotalCount;
        FilterSpecFragment.getInstance().discardSelection();
        BrandLookupFragment2.getInstance().restoreSelection();
        FilterValueFragment.getInstance().restoreFilterState();
        FilterOptionFragment.getInstance().restoreOptions();//ONLY FOR OPTION FRAGMENT
    }

    public void restoreFilters(Map<String, Integer> filters) {
        // Pushes one filter map into all four fragments; a null map clears them, as the refresh
        // action uses.
        FilterSpecFragment.getInstance().bindFilters(filters);
        BrandLookupFragment2.getInstance().applyFilter(filters);
        FilterValueFragment.getInstance().applyFilterMap(filters);
        FilterOptionFragment.getInstance().applyOptions(filters);
    }

    public void clickSearch(View view) {
        // Commits before reading the query, so the query is built from the committed selection
        // (editQuery false).
        commitFilters();
        ActivityList listActivity = (ActivityList)getActivity();
        String query = collectFilterQuery(false);
        // The list reloads only when the query text differs from the activity's current query;
        // either way the dialog closes.
        if (listActivity.searchQuery.compareTo(query) != 0) {
            listActivity.searchQuery = query;
            listActivity.reloadAds(false, false);
        }
        dismiss();
    }

    public void searchCarAds() {
        //Fetch car ads corresponding to current filter selection
        try {
            String queryStr = buildQueryString(true);
            // An empty filter is sent as the literal value nofilter, so the count request always
            // carries a q parameter.
            queryStr = queryStr.isEmpty() ? "?q=nofilter" : "?q=" + queryStr;
            requestCarAdCount(queryStr);
        } catch (Exception ex) {
        }
    }

    public String collectFilterQuery(boolean editQuery) {
        QueryBuilder queryBuilder = new QueryBuilder();
        String queryStr = "";
        // The parts are joined in a fixed order: brand, spec, value, option. Empty parts come from
        // fragments with no selection.
        queryStr = queryBuilder.append(queryStr, BrandLookupFragment2.getInstance().getFilterParam(editQuery));
        queryStr = queryBuilder.append(queryStr, FilterSpecFragment.getInstance().buildQuery(editQuery));
        queryStr = queryBuilder.append(queryStr, FilterValueFragment.getInstance().buildQueryString(editQuery));
        queryStr = queryBuilder.append(queryStr, FilterOptionFragment.getInstance().describeOptions(editQuery));
        return queryStr.trim();
    }
    //endregion

    //region Carcount request
    private void requestCarAdCount(String queryString) {
        // Cancels any count request still pending, so only the newest filter's reply updates the
        // display.
        AppController.getInstance().getRequestQueue().cancelAll("CAR_AD_COUNT");

        Request<String> serviceRequest = new StringRequest(Request.Method.GET,
                ApiUrls.howManyUrl + queryString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response that is not an integer, such as an error page, counts as
                        // negative. Negative values are shown as an unknown error instead of being
                        // animated, while the dialog is still attached to its activity.
                        int count = -1;
                        try {
                            count = Integer.valueOf(response.trim());
                        } catch (NumberFormatException ex) {
                        }
                        if (count >= 0)
                            animateTotalCount(count);
                        else if (getActivity() != null)
                            Toast.makeText(getActivity(), getString(R.string.message_error_unknown), Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        QueryBuilder queryBuilder = new QueryBuilder();
                        ValueHolder errValue = queryBuilder.parseError(error);
                        // Errors show the text from parseError, and only while the dialog is
                        // attached to an activity.
                        if (getActivity() != null) Toast.makeText(getActivity(), errValue.text, Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return super.getParams();
            }
        };

        //Tag the request so a newer count request can cancel it
        serviceRequest.setTag("CAR_AD_COUNT");

        AppController.getInstance().addToRequestQueue(serviceRequest);
    }

    public static void setTotalCount(int count) {
        // Sets both counts, so a later revertFilters does not bring back an older saved count.
        totalCount = count;
        savedTotalCount = count;
    }

    private void animateTotalCount(final int count) {
        if (countTimer != null)
            countTimer.cancel();

        totalCount = count;
        // Starts from the number now shown, so a new count continues from a partly run animation.
        final int currentCount = Integer.valueOf(totalCountView.getText().toString().replace(",", "").trim());
        final int finalCount = count;
        final int diffCount = finalCount - currentCount;
        // Runs 1500 ms with a tick every 50 ms, moving the shown value linearly from the current
        // number to the new one.
        countTimer = new CountDownTimer(1500, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The still-missing share of the difference is diff × time left / 1500. For
                // example, going from 1,000 to 1,600 with 750 ms left gives 600 × 750 / 1500 =
                // 300, so 1,300 is shown.
                long remainingCount = diffCount * millisUntilFinished;
                remainingCount /= 1500;
                long val = finalCount - remainingCount;
                totalCountView.setText(NumberFormat.getNumberInstance(Locale.US).format(val));
            }

            @Override
            public void onFinish() {
                // Sets the exact final value, since the last tick can come before the remaining
                // time reaches zero.
                totalCountView.setText(NumberFormat.getNumberInstance(Locale.US).format(finalCount));
            }
        }.start();
    }
    //endregion
}
