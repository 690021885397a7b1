/*
 * Shows a paged, sortable list of car ads fetched with Volley, and hosts the navigation drawer,
 * toolbar menu, sort dialog and the filter and region dialogs around it. onCreate wires the
 * toolbar, drawer and sort button, then setupViews reads the optional "SF" search extra, moves any
 * Place part into the stored place, and calls reloadAds. reloadAds cancels pending "AD_LIST"
 * requests, empties the shared cars list and starts page 1. loadAds builds the URL from the page,
 * the filter and sortQuery, and the response listeners append rows and switch the loading, empty
 * and no-connection views. Scrolling to the end asks for the next page, while pull-to-refresh,
 * sorting and retry start over.
 */
package com.norlaria;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.norlaria.Helper.AppController;

import app.ad.listing.AdSummary;
import app.config.ApiUrls;
import app.filter.BrandLookupFragment2;
import app.filter.FilterFragment;
import app.filter.FilterOptionFragment;
import app.filter.FilterSpecFragment;
import app.listing.AdListAdapter;
import app.listing.EndlessScrollListener;
import app.listing.NameResolver;
import app.listing.QueryBuilder;

import androidx.appcompat.app.ActionBarDrawerToggle;
import base.BaseActivity;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Registered in onCreate as the drawer NavigationView's item listener, so drawer menu taps arrive
 * in onNavigationItemSelected.
 */
public class ActivityList extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Number of the last requested page: reloadAds sets it to 1 and onLoadMore raises it by one
     * before each request, so the first scroll to the end asks for page 2.
     */
    private int currentPage;
    private ListView carListView;
    private AdListAdapter carAdapter;
    /**
     * Backing list shared with carAdapter. The listeners append to it and reloadAds clears it in
     * place, so the adapter must be notified after each change.
     */
    private List<AdSummary> cars;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Sort fragment added after the filter query in buildQueryString; empty means the server's
     * default order (sort item 0).
     */
    private String sortQuery = "";
    /**
     * Index of the checked sort item, preselected when the sort dialog opens again; it matches the
     * item order in sortClickListener.
     */
    private int sortIndex = 0;
    /**
     * Set by every loadAds call and read by adsErrorListener: false for a first page, true for a
     * following page.
     */
    private boolean showToastOnError = false;
    /**
     * Place label view of the toolbar action, stored when the place action is selected.
     */
    TextView placeNameView = null;

    /**
     * Holds the "SF" extra with its Place part removed, or stays empty when there is no usable
     * extra; used for every request and to seed the filter dialog.
     */
    public String searchQuery = "";   // when this activity started

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wraps the base context before it is attached, so views inflated by this activity go
        // through ViewPump and get the font set up in AppController.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Forwards to the FilterSpecFragment instance from getInstance; the other spec handlers
     * (built-in, spec value, fuel, gearbox, plate, color) work the same way.
     */
    public void clickBodyType(View v) {
        FilterSpecFragment.getInstance().clickBodyType(v);
    }

    public void clickBuiltIn(View v) {
        FilterSpecFragment.getInstance().clickBuiltIn(v);
    }

    /**
     * Forwards to the BrandLookupFragment2 instance from getInstance.
     */
    public void clickCloseBrandValue(View v) {

        BrandLookupFragment2.getInstance().clickCloseBrandValue(v);
    }

    /**
     * The region dialog is found by the same tag used when onOptionsItemSelected adds it; when it
     * is not in the fragment manager the click is ignored.
     */
    public void clickCloseRegionValue(View v) {

        RegionFilterDialog objRegionFilterDialog = (RegionFilterDialog)
                this.getSupportFragmentManager().findFragmentByTag("DialogFragmentFilterRegion");

        if(objRegionFilterDialog != null)
            objRegionFilterDialog.clickCloseRegionValue(v);
    }

    public void clickCloseSpecValue(View v) {
        FilterSpecFragment.getInstance().clickCloseSpecValue(v);
    }

    public void clickFuel(View v) {
        FilterSpecFragment.getInstance().clickFuel(v);
    }

    public void clickGearbox(View v) {
        FilterSpecFragment.getInstance().clickGearbox(v);
    }

    /**
     * Starts the profile screen, then closes the drawer only if it is open.
     */
    public void clickLogin(View v) {

        Intent intent = new Intent(this, ActivityProfile.class);
        startActivity(intent);

        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        if(drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
    }

    public void clickNotifyMe(View v) {

        Intent intent = new Intent(this, ActivitySaveSearch.class);
        // Passes the current filter query, without the sort part and without the "?q=" prefix, so
        // the saved search describes the filter alone.
        intent.putExtra("SF", buildFilterQuery(new QueryBuilder()));
        startActivity(intent);
    }

    public void clickOption(View v) {

        FilterOptionFragment.getInstance().clickOption(v);
    }

    public void clickPlate(View v) {
        FilterSpecFragment.getInstance().clickPlate(v);
    }

    /**
     * "CT" selects the content to show and "T" carries its title.
     */
    public void clickPrivacy(View view) {
        Intent intent = new Intent(this, ActivityContextIn.class);
        intent.putExtra("CT", "privacy");
        intent.putExtra("T", "حریم خصوصی");
        startActivity(intent);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    public void clickRetry(View v) {

        // Starts over from page 1 with the middle spinner and the word-search endpoint, like the
        // first load.
        reloadAds(false, true);
    }

    public void clickSearch(View v) {

        // The filter dialog is found by its tag; the click is ignored when it is not present.
        FilterFragment objFilterFragment = (FilterFragment)
                this.getSupportFragmentManager().findFragmentByTag("DialogFragmentFilter");

        if(objFilterFragment != null)
            objFilterFragment.clickSearch(v);
    }

    public void clickSelectColor(View v) {
        FilterSpecFragment.getInstance().clickSelectColor(v);
    }

    public void clickSelectRegion(View v) {

        RegionFilterDialog objRegionFilterDialog = (RegionFilterDialog)
                this.getSupportFragmentManager().findFragmentByTag("DialogFragmentFilterRegion");

        if(objRegionFilterDialog != null)
            objRegionFilterDialog.clickSelectRegion(v);
    }

    public void clickSell(View view) {

        Intent intent = new Intent(this, ActivitySell.class);
        startActivity(intent);
    }

    public void clickTerms(View view) {
        Intent intent = new Intent(this, ActivityContextIn.class);
        intent.putExtra("CT", "terms");
        intent.putExtra("T", "شرایط و قوانین");
        startActivity(intent);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    public void clickWireless(View v) {

        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // A new task flag is set on the system wireless settings intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Handles sell, contact and share; any other item only closes the drawer. Returning true marks
     * the tapped item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        Intent intent;
        //noinspection SimplifiableIfStatement
        int id = item.getItemId();

        if (id == R.id.nav_sell) {
            intent = new Intent(this, ActivitySell.class);
            startActivity(intent);
        } else if (id == R.id.nav_contact) {
            intent = new Intent(getBaseContext(), ActivityContact.class);
            startActivity(intent);
        } else if(id==R.id.nav_share_app){
            final Intent share = new Intent( Intent.ACTION_SEND);

            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "اپلیکیشن carmarket.example");

            // Two line separators leave an empty line between the shared message and the link.
            String shareBody = System.getProperty("line.separator") +
                               System.getProperty("line.separator") +
                               "https://www.carmarket.example/app/mobile";
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_to_share_app)+shareBody);
            // The chooser lets the user pick which app receives the text.
            startActivity(Intent.createChooser(share, "معرفی برنامه به دیگران"));

        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the selected place on the toolbar action view. Place id 1 shows the generic label, and
     * any other id is resolved through NameResolver. A null view is ignored. Any exception
     * leaves the previous text in place.
     */
    public void setPlaceName(TextView view) {

        if(view == null)
            return;

        try {
            QueryBuilder objQueryBuilder = new QueryBuilder();
            int placeId = objQueryBuilder.getSelectedPlaceId();

            String place = "مکان";

            // setupViews stores 1 when the search extra has no Place part, so an unplaced search
            // also shows the generic label.
            if(placeId != 1) {
                place = (new NameResolver()).getRegionName(placeId);
            }

            view.setText(place);
        } catch (Exception exp){

        }
    }

    /**
     * isRefresh is true only for pull-to-refresh, whose own spinner is already showing;
     * isWordSearch picks the endpoint that returns an object with a total count.
     */
    public void reloadAds(boolean isRefresh, boolean isWordSearch) {

        // A page still on its way belongs to the old list: cancelled, its rows never arrive.
        AppController.getInstance().getRequestQueue().cancelAll("AD_LIST");
        cars.clear();
        carAdapter.notifyDataSetChanged();  // empty views
        // The scroll listener is reset along with the list it watches.
        scrollListener.reset();

        if(!isRefresh){         // if refresh then we should use progressbar for list
            showMiddleLoading();
        }

        // With the page back at 1, the next onLoadMore asks for page 2.
        currentPage = 1;

        loadAds(1, isWordSearch, false);
    }

    /**
     * Back closes one layer at a time in a fixed priority: open drawer, visible filter dialog,
     * visible region dialog; only when none is showing does the default behavior run.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        FilterFragment objFragmentFilter = (FilterFragment) getSupportFragmentManager().
                findFragmentByTag("DialogFragmentFilter");

        RegionFilterDialog objRegionFragmentFilterRegion =(RegionFilterDialog) getSupportFragmentManager()
                .findFragmentByTag("DialogFragmentFilterRegion");


        if (drawer.isDrawerOpen(GravityCompat.START)) {

            drawer.closeDrawer(GravityCompat.START);

        } else if (objFragmentFilter != null && objFragmentFilter.isVisible()) {

            // revertFilters runs before dismiss so the fragment can act while it is still
            // attached.
            objFragmentFilter.revertFilters();
            objFragmentFilter.dismiss();

        } else if (objRegionFragmentFilterRegion != null && objRegionFragmentFilterRegion.isVisible()) {

            objRegionFragmentFilterRegion.dismiss();

        } else {
            super.onBackPressed();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters: the toolbar must be the support action bar before getSupportActionBar is
        // read, and setupViews runs last because it starts the first load and needs the list
        // views.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // requireNonNull throws at once if no action bar was set.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        FloatingActionButton fabSort = (FloatingActionButton) findViewById(R.id.fabSort);
        fabSort.setOnClickListener(sortClickListener);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                                       R.string.navigation_drawer_open,
                                       R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setupViews();
    }

    /**
     * Both action items use custom action views, which do not send clicks to onOptionsItemSelected
     * on their own, so each view's listener forwards the click through performIdentifierAction.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_list, menu);

            final MenuItem filterItem = menu.findItem(R.id.action_filter);
            filterItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.performIdentifierAction(filterItem.getItemId(), 0);
                }
            });

            final MenuItem placeItem = menu.findItem(R.id.action_place);
            placeItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.performIdentifierAction(placeItem.getItemId(), 0);
                }
            });

            // The place label is filled when the menu is created, from the stored selected place.
            setPlaceName((TextView) placeItem.getActionView().findViewById(R.id.placeName));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        if(id == R.id.action_filter) {

            FragmentManager     fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            // The filter dialog is looked up by tag, so it is created only the first time; later
            // taps reuse it.
            FilterFragment objFragmentFilter = (FilterFragment) fm.
                    findFragmentByTag("DialogFragmentFilter");

            if(objFragmentFilter == null) {

                objFragmentFilter = new FilterFragment();

                // The tabs are shared by every list: a null map clears the last list's filter (and
                // the brand that Up returns to) before this list's own search is laid on them.
                objFragmentFilter.restoreFilters(null);
                BrandLookupFragment2.getInstance().saveSelection();
                objFragmentFilter.restoreFilters(new QueryBuilder().
                        parseFilters(this.searchQuery));

                if(!objFragmentFilter.isAdded()) {

                    // It is placed in the drawer_layout container and added to the back stack, so
                    // it covers the whole screen including the drawer.
                    ft.replace(R.id.drawer_layout,
                            objFragmentFilter, "DialogFragmentFilter").
                            addToBackStack(null).
                            commit();
                }
            }
            else {

                // An existing dialog is shown again only when it is not already added; otherwise
                // the tap has no effect.
                if(!objFragmentFilter.isAdded()) {

                    objFragmentFilter.show(ft,"DialogFragmentFilter");
                }
            }

            return true;
        }
        else if(id == R.id.action_place) {

            FragmentManager     fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            RegionFilterDialog objRegionFragmentFilter = (RegionFilterDialog)
                    fm.findFragmentByTag("DialogFragmentFilterRegion");

            if(objRegionFragmentFilter == null) {

                Fragment newFragment = new RegionFilterDialog();
                if(!newFragment.isAdded()) {

                    ft.replace(R.id.drawer_layout,
                            newFragment, "DialogFragmentFilterRegion").
                            addToBackStack(null).
                            commit();
                }
            }
            else {

                if(!objRegionFragmentFilter.isAdded()) {

                    objRegionFragmentFilter.show(ft,"DialogFragmentFilterRegion");
                }
            }

            // Stored from the tapped item's action view so the place label can be updated after a
            // region is chosen.
            this.placeNameView = (TextView) item.getActionView().findViewById(R.id.placeName);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs at every start, so a name changed on the profile screen shows in the drawer header when
     * the user comes back.
     */
    @Override
    protected void onStart() {

        super.onStart();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        TextView lblUserFullName = (TextView) navigationView.getHeaderView(0).
                findViewById(R.id.lblUserFullName);

        String fullName = null;
        QueryBuilder objQueryBuilder = new QueryBuilder();

        // User type 1 gets the guest text and skips the stored name.
        if(objQueryBuilder.getUserType() == 1) {
            lblUserFullName.setText(getString(R.string.user_fullName_quest));
            return;
        }

        // The stored full name is read with the default name as fallback.
        fullName = objQueryBuilder.getString(getString(R.string.key_user_full_name),
                                     getString(R.string.user_fullName_default));


        if(fullName != null & !fullName.isEmpty())
            lblUserFullName.setText(fullName);
        else
            lblUserFullName.setText(getString(R.string.user_fullName_default));
    }

    // start listeners

    private EndlessScrollListener scrollListener = new EndlessScrollListener() {

        // Later pages always use the array endpoint and report errors with a toast, so the rows
        // already loaded stay in the list.
        @Override
        public boolean onLoadMore(int page, int totalItemsCount) {

            showFooterLoading();

            // Triggered only when new data needs to be appended to the list

            currentPage = currentPage + 1;
            loadAds(currentPage, false, true);

            return true;
        }
    }; // end scrollListener

    /**
     * The ad code is read from the tapped row's adCode text and trimmed, not looked up in cars by
     * position.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            TextView adCodeTextView = (TextView) view.findViewById(R.id.adCode);
            String adCode = adCodeTextView.getText().toString().trim();

            Intent intent = new Intent(ActivityList.this, ActivityDetail.class);
            intent.putExtra("AdCode", adCode);
            startActivity(intent);
        }
    }; // end itemClickListener

    /**
     * Passing true keeps the SwipeRefreshLayout spinner instead of showing the middle one.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {

            reloadAds(true, true);
        }
    }; // end refreshListener

    /**
     * Builds a new dialog on every tap; the item order must match the switch cases below. For
     * example, choosing the third item (index 2) sets sortQuery to the price-ascending fragment,
     * which buildQueryString then adds after the filter.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ArrayAdapter<String> itemsAdapter = new
                ArrayAdapter<String>(ActivityList.this,
                                     android.R.layout.simple_list_item_activated_1);

            itemsAdapter.add("صدرنشین‌ترین آگهی");
            itemsAdapter.add("جدیدترین آگهی");
            itemsAdapter.add("ارزان‌ترین");
            itemsAdapter.add("گـران‌ترین");
            itemsAdapter.add("کمترین کارکرد");
            itemsAdapter.add("جدیدترین سال تولید");

            AlertDialog.Builder objAlertDialogBuilder =
                    new AlertDialog.Builder(ActivityList.this);

            objAlertDialogBuilder.setSingleChoiceItems(itemsAdapter, sortIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Saved so the dialog opens with this item checked next time.
                            sortIndex = which;

                            switch (sortIndex) {

                                case 0: // صدرنشین ترین
                                    sortQuery = "";
                                    break;
                                case 1: // جدیدترین آگهی
                                    sortQuery = "SortBy-Date/SortDirection-Descending";
                                    break;
                                case 2: // ارزان ترین
                                    sortQuery = "SortBy-Price/SortDirection-Ascending";
                                    break;
                                case 3: // گران ترین
                                    sortQuery = "SortBy-Price/SortDirection-Descending";
                                    break;
                                case 4: // کمترین کارکرد
                                    sortQuery = "SortBy-Mileage/SortDirection-Ascending";
                                    break;
                                case 5: // جدیدترین سال تولید
                                    sortQuery = "SortBy-Year/SortDirection-Descending";
                                    break;
                                default:
                                    sortQuery = "";
                                    break;
                            }

                            // Sorting starts over from page 1 with the middle spinner.
                            reloadAds(false, true);

                            dialog.dismiss();
                        }
                    }
            );

            AlertDialog alertDialog = objAlertDialogBuilder.create();

            alertDialog.show();
        }

    }; // end sortClickListener

    /**
     * Handles first-page responses from the word-search endpoint: an object whose "AdCount" goes
     * to FilterFragment and whose "Ads" array is appended.
     */
    private Response.Listener<JSONObject> adsObjectListener =
        new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {

            // Each outcome stops whichever spinner was running: pull-to-refresh, middle or footer.
            if(refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);

            hideMiddleLoading();
            hideFooterLoading();

            parseAds(response);
            carAdapter.notifyDataSetChanged();

            // The empty layout shows only when no rows exist after the append, which can only
            // happen on a first page.
            if(cars.size() == 0)
                setNoItemHidden(false);
            else
                setNoItemHidden(true);
        }

    }; // end adsObjectListener

    /**
     * Handles following pages from the search endpoint, which returns a bare array of ads with no
     * count.
     */
    private Response.Listener<JSONArray> adsArrayListener =
            new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {

                    if(refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);

                    hideMiddleLoading();
                    hideFooterLoading();

                    addAds(response);
                    carAdapter.notifyDataSetChanged();

                    if(cars.size() == 0)
                        setNoItemHidden(false);
                    else
                        setNoItemHidden(true);
                }

            }; // end adsArrayListener

    /**
     * A failed first page shows the no-connection layout, whose retry restarts the load. A failed
     * later page shows only a toast and keeps the loaded rows.
     */
    private Response.ErrorListener adsErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            if(refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);

            hideMiddleLoading();
            hideFooterLoading();

            if(showToastOnError) {
                Toast.makeText(getApplicationContext(),
                        "مشکل اتصال به اینترنت !",
                        Toast.LENGTH_LONG).show();
            }
            else
                setNoConnectionVisible(true);
        }
    }; // end adsErrorListener

    // end listeners

    private void setupViews() {

        // Rows are opened by itemClickListener, and reaching the end of the list calls
        // scrollListener.onLoadMore.
        carListView = (ListView) findViewById(R.id.listCar);
        carListView.setOnItemClickListener(itemClickListener);
        carListView.setOnScrollListener(scrollListener);

        // The adapter keeps this same list instance, so later code must clear and fill it in place
        // rather than replace it.
        cars = new ArrayList<AdSummary>();
        carAdapter = new AdListAdapter(ActivityList.this, cars);
        carListView.setAdapter(carAdapter);

    	refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
    	refreshLayout.setColorSchemeResources(R.color.colorWhite);
    	refreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimary);
    	refreshLayout.setOnRefreshListener(refreshListener);

        // A null or empty extra leaves searchQuery empty and the stored place unchanged.
        String nullableQuery = getIntent().getStringExtra("SF");

        if(nullableQuery != null && !nullableQuery.isEmpty()) {

            QueryBuilder objQueryBuilder = new QueryBuilder();
            Map<String, Integer> filterParts = objQueryBuilder.parseFilters(nullableQuery);

            // When parseFilters returns null, the extra is ignored and searchQuery stays empty.
            if(filterParts != null) {

                // The Place value moves from the query into the stored selected place, and the
                // query keeps the other parts.
                if(filterParts.containsKey("Place")) {

                    objQueryBuilder.setInt(getString(R.string.key_user_selected_place),
                            filterParts.get("Place"));

                    nullableQuery = objQueryBuilder.removePlace(nullableQuery);
                }
                else {

                    // A search without a place stores 1, which setPlaceName shows as the generic
                    // label.
                    objQueryBuilder.setInt(getString(R.string.key_user_selected_place), 1);
                }

                this.searchQuery = nullableQuery;
            }
        }

        // First load: middle spinner, page 1, word-search endpoint.
        reloadAds(false, true);
    }

    // true means the list has items, so the "no item" layout is hidden
    private void setNoItemHidden(boolean hidden) {

        // The layout is looked up on every call rather than cached.
        LinearLayout incNoItem = (LinearLayout) findViewById(R.id.incNoItem);
        int visibility = hidden ? View.GONE : View.VISIBLE;
        incNoItem.setVisibility(visibility);
    }

    private void setNoConnectionVisible(boolean visible) {

        int visibility = visible ? View.VISIBLE : View.GONE;
        LinearLayout incNoConnection = (LinearLayout) findViewById(R.id.incNoConnection);
        incNoConnection.setVisibility(visibility);
    }

    private void addAds(JSONArray response) {

        // Null arrives when the response object has no "Ads" array, since optJSONArray returns
        // null then; nothing is added.
        if(response == null)
            return;

        for(int index = 0; index < response.length(); index = index + 1) {

            try {

                // A malformed item is logged and skipped; the items around it are still added.
                JSONObject responseItem = response.getJSONObject(index);
                AdSummary ad = AdSummary.fromJson(responseItem);
                cars.add(ad);

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    private void parseAds(JSONObject objJsonObject) {

        // optInt gives 0 when "AdCount" is missing; the count is stored statically on
        // FilterFragment.
        FilterFragment.setTotalCount(objJsonObject.optInt("AdCount"));
        addAds(objJsonObject.optJSONArray("Ads"));
    }

    private String buildQueryString() {

        // With no filter and no sort the result is "?q=nofilter". With a filter only, it is "?q="
        // followed by the filter; a sort is joined onto the filter by QueryBuilder.append.
        QueryBuilder objQueryBuilder = new QueryBuilder();

        String query = this.buildFilterQuery(objQueryBuilder);

        if(!sortQuery.isEmpty())
            query = objQueryBuilder.append(query, sortQuery);

        return query.isEmpty() ? "?q=nofilter" : "?q=" + query;
    }

    private String buildFilterQuery(QueryBuilder objQueryBuilder) {

        // Shared by the request URL and the saved-search extra, so both see the same filter.
        return objQueryBuilder.buildQuery(null, this.searchQuery);
    }

    /**
     * Both message layouts are hidden before each request. The URL is the endpoint base, the page
     * number and the query string: page 3 with no filter or sort gives the search base, "3" and
     * "?q=nofilter".
     */
    private void loadAds(int page, boolean isWordSearch, boolean showToastOnError) {

        // no connection message layout
        setNoConnectionVisible(false);

        // no item found messages layout
        setNoItemHidden(true);

        // Only the latest call's value is kept, so the error listener applies the flag of the most
        // recent request.
        this.showToastOnError = showToastOnError;
    	Request<?> request;

        if(isWordSearch) {

            request = new JsonObjectRequest(Request.Method.GET,
                        ApiUrls.wordSearchUrl + Integer.toString(page) + buildQueryString(),
                        null, adsObjectListener, adsErrorListener);
        }
        else {

            request = new JsonArrayRequest(ApiUrls.searchUrl + Integer.toString(page) +
                        buildQueryString(),adsArrayListener, adsErrorListener);
        }

        // All list requests share this tag, so reloadAds can cancel them together.
        request.setTag("AD_LIST");
        // The global queue in AppController runs the request; a response calls adsObjectListener
        // or adsArrayListener, and a failure calls adsErrorListener.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The middle spinner covers first-page loads; the footer spinner below covers following pages.
     */
    private void showMiddleLoading() {
        ProgressBar loadingMiddle = (ProgressBar) findViewById(R.id.loadingMiddle);
        loadingMiddle.setVisibility(View.VISIBLE);
    }

    private void hideMiddleLoading() {
        ProgressBar loadingMiddle = (ProgressBar) findViewById(R.id.loadingMiddle);
        loadingMiddle.setVisibility(View.GONE);
    }

    private void showFooterLoading() {
        ProgressBar loadingFooter = (ProgressBar) findViewById(R.id.loadingFooter);
        loadingFooter.setVisibility(View.VISIBLE);
    }

    private void hideFooterLoading() {
        ProgressBar loadingFooter = (ProgressBar) findViewById(R.id.loadingFooter);
        loadingFooter.setVisibility(View.GONE);
    }
}
