/*
 * Hosts the filter pages in a tabbed dialog and turns their selections into one search query. The
 * tabs and the ViewPager are wired both ways. buildFilterString gathers query pieces from four
 * singleton filter fragments through QueryBuilder.append, and applyFilters pushes one saved map
 * into each of them. clickFix sends the built query to the host ActivitySaveSearch only when it
 * differs from the current one, then closes the dialog.
 */
package com.norlaria;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.filter.FilterBrandFragment;
import app.filter.FilterOptionFragment2;
import app.filter.FilterSpecFragment2;
import app.filter.FilterValueFragment2;

import app.listing.ProfileTabsPagerAdapter;
import app.listing.QueryBuilder;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

public class SaveFilterDialog extends DialogFragment
{
    View rootView = null;

    /**
     * Removes the title bar so the toolbar in the layout acts as the header.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up arrow closes the dialog without applying any filter.
            case android.R.id.home:
            {
                // APP ICON IN ACTION BAR CLICKED
                dismiss();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // NEED TO CLEAR EVERYTHING FIRST BECAUSE SUBFRAGMENTS ALSO TRY TO ADD
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.dialog_fragment_filter_save, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        setHasOptionsMenu(true);

        TabLayout tabs = rootView.findViewById(R.id.tabFilter);
        final ViewPager pager = rootView.findViewById(R.id.pager);
        // Child fragment manager, because the pages live inside this dialog fragment; the adapter
        // gets the number of tabs declared in the layout.
        ProfileTabsPagerAdapter pagerAdapter = new ProfileTabsPagerAdapter(getChildFragmentManager(), tabs.getTabCount());
        pager.setAdapter(pagerAdapter);
        // Swipes update the selected tab, and the tab listener below moves the pager, so both stay
        // in step.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // START ON THE LAST PAGE
        pager.setCurrentItem(pagerAdapter.getCount() - 1);
        //  RETURN  INFLATED VIEW
        return rootView;
    }

    /**
     * Appends the pieces in a fixed order (brand, specifications, value filters, options) starting
     * from an empty string, then trims the result. The fragments are reached through getInstance,
     * not through this dialog's pager.
     */
    public String buildFilterString()
    {
        QueryBuilder queryBuilder = new QueryBuilder();

        String filter = "";

        filter = queryBuilder.append(filter, FilterBrandFragment.getInstance().buildBrandQuery());

        // FILTER BY SPECIFICATIONS
        filter = queryBuilder.append(filter, FilterSpecFragment2.getInstance().buildQuery());

        // FILTER BY EXCELLENT SPECIFICATIONS
        filter = queryBuilder.append(filter, FilterValueFragment2.getInstance().buildFilterQuery());

        // FILTER BY OPTIONS
        filter = queryBuilder.append(filter, FilterOptionFragment2.getInstance().getSelectedOptions());

        return filter.trim();
    }

    /**
     * Every filter fragment gets the same map and restores its own part of it.
     */
    public void applyFilters( Map<String, Integer> maplist)
    {
        FilterSpecFragment2.getInstance().restoreState(maplist);
        FilterBrandFragment.getInstance().restoreBrandSelection(maplist);
        FilterValueFragment2.getInstance().restoreFilters(maplist);
        FilterOptionFragment2.getInstance().restoreOptions(maplist);
    }

    /**
     * Updates the host's view only when compareTo shows the built query differs from the host's
     * current one; the host must be an ActivitySaveSearch. The dialog is dismissed either way.
     */
    public void clickFix(View view)
    {
        ActivitySaveSearch activity = (ActivitySaveSearch)getActivity();
        String searchQueryLocal = buildFilterString();
        if(activity.searchQuery.compareTo(searchQueryLocal)!= 0) {
            // NOW UPDATE THE MAIN VIEW WITH THE FILTERED RESULTS
            activity.updateSearchView(searchQueryLocal);
        }

        // DISMISS THIS DIALOG
        dismiss();

    }

}
