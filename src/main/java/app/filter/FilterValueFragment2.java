/*
 * Shows four min/max range filters (price, insurance, year, mileage) on range seekbars and turns
 * the chosen ranges into a filter query string. The eight fields hold the committed values. Each
 * slider's change listener only rewrites its labels while dragging, and its final-value listener
 * stores the released values into the fields. buildFilterQuery reads those fields, and
 * restoreFilters resets and overwrites them from a map. updateViews pushes field values back onto
 * the widgets and needs rootView, which exists only between onCreateView and onDestroyView.
 * getInstance hands out one shared fragment object.
 */
package app.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.listing.QueryBuilder;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.norlaria.Helper.AppController;
import com.norlaria.R;

import java.util.Map;

public class FilterValueFragment2 extends Fragment {

    private View rootView = null;
    /**
     * Price and year defaults run loadSetting during construction, so they take the stored setting
     * when one can be read and the literal fallback otherwise.
     */
    private Number minPrice = loadSetting(R.string.key_price_min_value, 10);
    private Number maxPrice = loadSetting(R.string.key_price_max_value, 300);
    /**
     * Insurance and mileage bounds are fixed constants rather than settings; 0/12 and 0/200 are
     * repeated in updateViews, buildFilterQuery and restoreFilters and must stay in step.
     */
    private Number minInsurance = 0;
    private Number maxInsurance =12;
    private Number minYear = loadSetting(R.string.key_year_min_value, 1380);
    private Number maxYear = loadSetting(R.string.key_year_max_value, 1401);
    private Number minMileage = 0;
    private Number maxMileage =200;

    /**
     * Created lazily on the first getInstance call; every later call returns this same object.
     */
    private static FilterValueFragment2 instance;

    /**
     * Resolves a resource id to its key string through the application context and asks
     * QueryBuilder.getInt for it, passing the fallback along. Only the four price and year keys
     * are recognised; any other id returns defvalue, as does any exception, for example when
     * AppController or its context cannot be reached.
     */
    private int loadSetting(int key_id, int defvalue) {
        try {
            Context c = AppController.getInstance().getApplicationContext();
            QueryBuilder builder = new QueryBuilder();

            switch (key_id) {
                case R.string.key_price_min_value:
                    return builder.getInt(c.getString(R.string.key_price_min_value), defvalue);
                case R.string.key_price_max_value:
                    return builder.getInt(c.getString(R.string.key_price_max_value), defvalue);
                case R.string.key_year_min_value:
                    return builder.getInt(c.getString(R.string.key_year_min_value), defvalue);
                case R.string.key_year_max_value:
                    return builder.getInt(c.getString(R.string.key_year_max_value), defvalue);
            }
            return defvalue;
        } catch (Exception ex) {
            return defvalue;
        }
    }

    /**
     * Must only run while rootView is set. Price and year bounds are re-read from settings on
     * every call, so a changed setting reshapes those sliders; insurance and mileage get no bounds
     * here.
     */
    private void updateViews() {
        QueryBuilder builder = new QueryBuilder();

        CrystalRangeSeekbar rangePrice = rootView.findViewById(R.id.rangePrice);
        int range_min = loadSetting(R.string.key_price_min_value, 10);
        int range_max = loadSetting(R.string.key_price_max_value, 300);

        // Bounds are applied in one call before the thumb start values are placed.
        rangePrice.setMinValue(range_min).setMaxValue(range_max).apply();

        // A start value equal to the maximum would make both thumbs overlap
        if (minPrice.intValue() == range_max)
            rangePrice.setMinStartValue(range_max - 1).setMaxStartValue(maxPrice.floatValue()).apply();
        else
            rangePrice.setMinStartValue(minPrice.intValue()).setMaxStartValue(maxPrice.floatValue()).apply();

        // Labels show the committed field values passed through QueryBuilder.toPersianDigits.
        TextView lblPriceMin = rootView.findViewById(R.id.lblPriceMin);
        lblPriceMin.setText(builder.toPersianDigits(minPrice.toString()));
        TextView lblPriceMax = rootView.findViewById(R.id.lblPriceMax);
        lblPriceMax.setText(builder.toPersianDigits(maxPrice.toString()));

        CrystalRangeSeekbar rangeInsurance = (CrystalRangeSeekbar) rootView.findViewById(R.id.rangeInsurance);
        // 12 is used only for the overlap check below: with minInsurance at 12 the lower thumb
        // starts at 11 and the upper at maxInsurance.
        range_max = 12;

        if (minInsurance.intValue() == range_max)
            rangeInsurance.setMinStartValue(range_max - 1).setMaxStartValue(maxInsurance.floatValue()).apply();
        else
            rangeInsurance.setMinStartValue(minInsurance.intValue()).setMaxStartValue(maxInsurance.floatValue()).apply();
        TextView lblInsuranceMin = (TextView) rootView.findViewById(R.id.lblInsuranceMin);
        lblInsuranceMin.setText(builder.toPersianDigits(minInsurance.toString()));
        TextView lblInsuranceMax = (TextView) rootView.findViewById(R.id.lblInsuranceMax);
        lblInsuranceMax.setText(builder.toPersianDigits(maxInsurance.toString()));

        CrystalRangeSeekbar rangeYear = (CrystalRangeSeekbar) rootView.findViewById(R.id.rangeYear);
        // Year bounds come from settings, defaulting to 1380..1401, and are checked the same way
        // as price, so a minYear of 1401 starts the lower thumb at 1400.
        range_min = loadSetting(R.string.key_year_min_value, 1380);
        range_max = loadSetting(R.string.key_year_max_value, 1401);
        rangeYear.setMinValue(range_min).setMaxValue(range_max).apply();

        if (minYear.intValue() == range_max)
            rangeYear.setMinStartValue(range_max - 1).setMaxStartValue(maxYear.floatValue()).apply();
        else
            rangeYear.setMinStartValue(minYear.intValue()).setMaxStartValue(maxYear.floatValue()).apply();
        TextView lblYearMin = (TextView) rootView.findViewById(R.id.lblYearMin);
        lblYearMin.setText(builder.toPersianDigits(minYear.toString()));
        TextView lblYearMax = (TextView) rootView.findViewById(R.id.lblYearMax);
        lblYearMax.setText(builder.toPersianDigits(maxYear.toString()));

        // The En labels show each year plus 621; with the defaults, 1380 shows as 2001 and 1401 as
        // 2022.
        TextView lblYearMinEn = (TextView) rootView.findViewById(R.id.lblYearMinEn);
        lblYearMinEn.setText(String.valueOf(minYear.intValue() + 621));
        TextView lblYearMaxEn = (TextView) rootView.findViewById(R.id.lblYearMaxEn);
        lblYearMaxEn.setText(String.valueOf(maxYear.intValue() + 621));

        CrystalRangeSeekbar rangeUsage = (CrystalRangeSeekbar) rootView.findViewById(R.id.rangeUsage);
        // 200 is used only for the overlap check; a minMileage of 200 starts the lower thumb at
        // 199.
        range_max = 200;

        if (minMileage.intValue() == range_max)
            rangeUsage.setMinStartValue(range_max - 1).setMaxStartValue(maxMileage.floatValue()).apply();
        else
            rangeUsage.setMinStartValue(minMileage.intValue()).setMaxStartValue(maxMileage.floatValue()).apply();
        TextView lblUsageMin = (TextView) rootView.findViewById(R.id.lblUsageMin);
        lblUsageMin.setText(builder.toPersianDigits(minMileage.toString()));
        TextView lblUsageMax = (TextView) rootView.findViewById(R.id.lblUsageMax);
        lblUsageMax.setText(builder.toPersianDigits(maxMileage.toString()));
    }


    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static FilterValueFragment2 getInstance() {
        if (instance == null)
            instance = new FilterValueFragment2();
        return instance;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public FilterValueFragment2() {
        // Required empty public constructor
    }

    /**
     * Only delegates; the eight filter fields are not written to the bundle, so a re-created
     * fragment starts from the field defaults.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Appends a term only for values that differ from their default, so an untouched filter yields
     * an empty string. Example: minPrice 50 against a stored minimum of 10 adds a MinPrice term
     * with "50", while maxPrice 300 against a default of 300 adds nothing.
     */
    public String buildFilterQuery() {
        QueryBuilder builder = new QueryBuilder();
        String result="";
        // Compares against the current setting rather than a cached value, so a later setting
        // change shifts which values count as default. The comparison uses intValue, but the term
        // text comes from toString.
        if (minPrice.intValue()!= loadSetting(R.string.key_price_min_value, 10))
            result = builder.append(result,builder.term("MinPrice", minPrice.toString()));
        if (maxPrice.intValue()!= loadSetting(R.string.key_price_max_value, 300))
            result = builder.append(result,builder.term("MaxPrice", maxPrice.toString()));
        // Insurance and mileage compare against the fixed constants.
        if (minInsurance.intValue()!=0)
            result = builder.append(result,builder.term("MinInsurance",  minInsurance.toString()));
        if (maxInsurance.intValue()!=12)
            result = builder.append(result,builder.term("MaxInsurance",  maxInsurance.toString()));
        if (minYear.intValue() != loadSetting(R.string.key_year_min_value, 1380))
            result = builder.append(result,builder.term("FromYear",  minYear.toString()));
        if (maxYear.intValue() != loadSetting(R.string.key_year_max_value, 1401))
            result = builder.append(result,builder.term("ToYear",  maxYear.toString()));
        if (minMileage.intValue()!=0)
            result = builder.append(result,builder.term("MinMileage",  minMileage.toString()));
        if (maxMileage.intValue()!=200)
            result = builder.append(result,builder.term("MaxMileage",  maxMileage.toString()));
        return result;
    }

    /**
     * Resets all eight fields to defaults before reading the map, so keys absent from the map
     * never keep earlier values. A null map just resets. The keys match the term names
     * buildFilterQuery writes.
     */
    public void restoreFilters(Map<String, Integer> values) {
        minPrice = loadSetting(R.string.key_price_min_value, 10);
        maxPrice = loadSetting(R.string.key_price_max_value, 300);
        minInsurance = 0;
        maxInsurance =12;
        minYear = loadSetting(R.string.key_year_min_value, 1380);
        maxYear = loadSetting(R.string.key_year_max_value, 1401);
        minMileage = 0;
        maxMileage =200;
        if (values != null) {
            if (values.containsKey("MinPrice"))
                minPrice = values.get("MinPrice");
            if (values.containsKey("MaxPrice"))
                maxPrice = values.get("MaxPrice");
            if (values.containsKey("MinInsurance"))
                minInsurance = values.get("MinInsurance");
            if (values.containsKey("MaxInsurance"))
                maxInsurance = values.get("MaxInsurance");
            if (values.containsKey("FromYear"))
                minYear = values.get("FromYear");
            if (values.containsKey("ToYear"))
                maxYear = values.get("ToYear");
            if (values.containsKey("MinMileage"))
                minMileage = values.get("MinMileage");
            if (values.containsKey("MaxMileage"))
                maxMileage = values.get("MaxMileage");
        }
        // Without a view, the fields are kept and onCreateView draws them later through
        // updateViews.
        if (rootView != null)
            updateViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored so the listeners, updateViews and restoreFilters can reach the widgets. It is
        // cleared again in onDestroyView.
        rootView = inflater.inflate(R.layout.fragment_filter_value, container, false);
        CrystalRangeSeekbar rangePrice = rootView.findViewById(R.id.rangePrice);
        // Fires while the thumbs move and only rewrites labels; the fields change only in the
        // final-value listener, so buildFilterQuery sees released positions.
        rangePrice.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener(){

            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                QueryBuilder builder = new QueryBuilder();
                TextView lblPriceMin = (TextView) rootView.findViewById(R.id.lblPriceMin);
                lblPriceMin.setText(builder.toPersianDigits(minValue.toString()));
                TextView lblPriceMax = (TextView) rootView.findViewById(R.id.lblPriceMax);
                lblPriceMax.setText(builder.toPersianDigits(maxValue.toString()));
            }
        });
        // Stores the Number objects exactly as the widget reports them; buildFilterQuery later
        // uses intValue for comparison and toString for the term text.
        rangePrice.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener(){

            @Override
            public void finalValue(Number minValue, Number maxValue) {
                minPrice = minValue;
                maxPrice = maxValue;
            }
        });
        // Insurance follows the same split: labels on change, fields on release.
        CrystalRangeSeekbar rangeInsurance = (CrystalRangeSeekbar) rootView.findViewById(R.id.rangeInsurance);
        rangeInsurance.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener(){

            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                QueryBuilder builder = new QueryBuilder();
                TextView lblInsuranceMin = (TextView) rootView.findViewById(R.id.lblInsuranceMin);
                lblInsuranceMin.setText(builder.toPersianDigits(minValue.toString()));
                TextView lblInsuranceMax = (TextView) rootView.findViewById(R.id.lblInsuranceMax);
                lblInsuranceMax.setText(builder.toPersianDigits(maxValue.toString()));
            }
        });
        rangeInsurance.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener(){

            @Override
            public void finalValue(Number minValue, Number maxValue) {
                minInsurance = minValue;
                maxInsurance = maxValue;
            }
        });
        // The year change listener also rewrites the two En labels with the year plus 621.
        CrystalRangeSeekbar rangeYear = (CrystalRangeSeekbar) rootView.findViewById(R.id.rangeYear);
        rangeYear.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener(){

            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                QueryBuilder builder = new QueryBuilder();
                TextView lblYearMin = (TextView) rootView.findViewById(R.id.lblYearMin);
                lblYearMin.setText(builder.toPersianDigits(minValue.toString()));
                TextView lblYearMax = (TextView) rootView.findViewById(R.id.lblYearMax);
                lblYearMax.setText(builder.toPersianDigits(maxValue.toString()));

                TextView lblYearMinEn = (TextView) rootView.findViewById(R.id.lblYearMinEn);
                lblYearMinEn.setText(String.valueOf(minValue.intValue() + 621));
                TextView lblYearMaxEn = (TextView) rootView.findViewById(R.id.lblYearMaxEn);
                lblYearMaxEn.setText(String.valueOf(maxValue.intValue() + 621));
            }
        });
        // Commits the released year range into minYear and maxYear.
        rangeYear.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener(){

            @Override
            public void finalValue(Number minValue, Number maxValue) {
                minYear = minValue;
                maxYear = maxValue;
            }
        });
        // Mileage uses the rangeUsage widget and the lblUsage labels, with the values stored in
        // the mileage fields.
        CrystalRangeSeekbar rangeUsage = (CrystalRangeSeekbar) rootView.findViewById(R.id.rangeUsage);
        rangeUsage.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener(){

            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                QueryBuilder builder = new QueryBuilder();
                TextView lblUsageMin = (TextView) rootView.findViewById(R.id.lblUsageMin);
                lblUsageMin.setText(builder.toPersianDigits(minValue.toString()));
                TextView lblUsageMax = (TextView) rootView.findViewById(R.id.lblUsageMax);
                lblUsageMax.setText(builder.toPersianDigits(maxValue.toString()));
            }
        });
        rangeUsage.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener(){

            @Override
            public void finalValue(Number minValue, Number maxValue) {
                minMileage = minValue;
                maxMileage = maxValue;
            }
        });

        // These labels use plain toString text and start values without bounds; the updateViews
        // call at the end rewrites all of them.
        TextView lblPriceMin = (TextView) rootView.findViewById(R.id.lblPriceMin);
        lblPriceMin.setText(minPrice.toString());
        TextView lblPriceMax = (TextView) rootView.findViewById(R.id.lblPriceMax);
        lblPriceMax.setText(maxPrice.toString());
        // Start values are applied without the overlap adjustment that updateViews performs.
        rangePrice.setMinStartValue(minPrice.floatValue()).setMaxStartValue(maxPrice.floatValue()).apply();

        TextView lblInsuranceMin = (TextView) rootView.findViewById(R.id.lblInsuranceMin);
        lblInsuranceMin.setText(minInsurance.toString());
        TextView lblInsuranceMax = (TextView) rootView.findViewById(R.id.lblInsuranceMax);
        lblInsuranceMax.setText(maxInsurance.toString());
        rangeInsurance.setMinStartValue(minInsurance.floatValue()).setMaxStartValue(maxInsurance.floatValue()).apply();

        TextView lblYearMin = (TextView) rootView.findViewById(R.id.lblYearMin);
        lblYearMin.setText(minYear.toString());
        TextView lblYearMax = (TextView) rootView.findViewById(R.id.lblYearMax);
        lblYearMax.setText(maxYear.toString());

        // Same plus-621 year conversion as in the year change listener.
        TextView lblYearMinEn = (TextView) rootView.findViewById(R.id.lblYearMinEn);
        lblYearMinEn.setText(String.valueOf(minYear.intValue() + 621));
        TextView lblYearMaxEn = (TextView) rootView.findViewById(R.id.lblYearMaxEn);
        lblYearMaxEn.setText(String.valueOf(maxYear.intValue() + 621));
        rangeYear.setMinStartValue(minYear.floatValue()).setMaxStartValue(maxYear.floatValue()).apply();

        TextView lblUsageMin = (TextView) rootView.findViewById(R.id.lblUsageMin);
        lblUsageMin.setText(minMileage.toString());
        TextView lblUsageMax = (TextView) rootView.findViewById(R.id.lblUsageMax);
        lblUsageMax.setText(maxMileage.toString());

        rangeUsage.setMinStartValue(minMileage.floatValue()).setMaxStartValue(maxMileage.floatValue()).apply();

        // Runs after all listeners are attached. It applies the setting-based price and year
        // bounds, rewrites every label through toPersianDigits, and places thumbs with the overlap
        // adjustment.
        updateViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference makes restoreFilters skip updateViews while no view exists, and
        // the destroyed view hierarchy is no longer held.
        rootView = null;
    }


}
