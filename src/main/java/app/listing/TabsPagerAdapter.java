/*
 * Supplies filter fragments to a ViewPager by tab index, each taken from its getInstance factory.
 * The caller passes the page count to the constructor, so it decides how many tabs appear.
 */
package app.listing;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.filter.BrandLookupFragment2;
import app.filter.FilterOptionFragment;
import app.filter.FilterSpecFragment;
import app.filter.FilterValueFragment;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    int tabCount;
    public TabsPagerAdapter(FragmentManager fm, int numberOfTabs)
    {
        super(fm);
        this.tabCount = numberOfTabs;

    }
    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem(int index) {
        // Indexes 0 to 3 map in order to the option, value, brand-lookup and spec fragments;
        // FragmentStatePagerAdapter calls this only when a page needs a new fragment.
        switch (index){
            case 0:{
                return FilterOptionFragment.getInstance();
            }
            case 1: {
                return FilterValueFragment.getInstance();
            }

            case 2: {
                return BrandLookupFragment2.getInstance();
            }
            case 3: {
                return FilterSpecFragment.getInstance();
            }

        }
        return null;    }
}
