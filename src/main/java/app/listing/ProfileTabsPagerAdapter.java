/*
 * Supplies filter fragments to a ViewPager by tab index, taking each from its getInstance factory.
 * The page count is the number the caller passes to the constructor, so the caller decides how
 * many tabs appear.
 */
package app.listing;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.filter.FilterBrandFragment;
import app.filter.FilterOptionFragment2;
import app.filter.FilterSpecFragment2;
import app.filter.FilterValueFragment2;

public class ProfileTabsPagerAdapter extends FragmentStatePagerAdapter {

    int tabCount;
    public ProfileTabsPagerAdapter(FragmentManager fm, int numberOfTabs)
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
        // Indexes 0 to 3 map in order to the option, value, brand and spec fragments;
        // FragmentStatePagerAdapter calls this only when a page needs a new fragment.
        switch (index){
            case 0:{
                return FilterOptionFragment2.getInstance();
            }
            case 1: {
                return FilterValueFragment2.getInstance();
            }

            case 2: {
                return FilterBrandFragment.getInstance();
            }
            case 3: {
                return FilterSpecFragment2.getInstance();
            }

        }
        return null;    }
}
