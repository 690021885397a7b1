/*
 * Holds the price, insurance, year and mileage ranges of a filter, shows them on four range
 * seekbars and turns them into query terms. Each range has an active pair, changed when a bar is
 * released, and a saved pair that saveFilterState writes and restoreFilterState reads back. Price
 * and year bounds come from app settings through getDefaultValueFromAppSettings, while insurance
 * is fixed at 0 to 12 and mileage at 0 to 200. buildQueryString emits a term only for a bound that
 * differs from its default, and applyFilterMap loads a map with the same keys. Each bar release
 * asks the parent FilterFragment to search again.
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

public class FilterValueFragment extends Fragment {

	private View rootView = null;
	
	//Saved values, starting at the defaults
	private Number savedMinPrice = getDefaultValueFromAppSettings(R.string.key_price_min_value, 10);
	private Number savedMaxPrice = getDefaultValueFromAppSettings(R.string.key_price_max_value, 300);
	
	private Number savedMinYear = getDefaultValueFromAppSettings(R.string.key_year_min_value, 1380); // 1380 shamsi
	private Number savedMaxYear = getDefaultValueFromAppSettings(R.string.key_year_max_value, 1401); // 1401 shamsi

	//Save values
	private Number savedMinInsurance = 0;
	/**
	 * Insurance and mileage have fixed bounds, 0 to 12 and 0 to 200, and the same numbers appear
	 * again in updateSeekBars, buildQueryString and applyFilterMap.
	 */
	private Number savedMaxInsurance = 12;
	private Number savedMinMileage = 0;
	private Number savedMaxMileage = 200;
	
	//Active values
	private Number priceMin = savedMinPrice;
	/**
	 * Active values start out as the saved values and are replaced by seekbar releases and by
	 * applyFilterMap.
	 */
	private Number priceMax = savedMaxPrice;
	
	private Number yearMin = savedMinYear;
	private Number yearMax = savedMaxYear;
	
	private Number insuranceMin = savedMinInsurance;
	private Number insuranceMax = savedMaxInsurance;
	
	private Number mileageMin = savedMinMileage;
	private Number mileageMax = savedMaxMileage;
	
	/**
	 * Backs getInstance, so one instance and its ranges are shared by every caller.
	 */
	private static FilterValueFragment sharedInstance = null;
		
	/**
	 * Reads an int setting through QueryBuilder.getInt, using as the key the string resource with
	 * the given id. Only the four price and year ids are looked up. Any other id, or any exception
	 * such as a missing application context, yields def.
	 */
	private int getDefaultValueFromAppSettings(int keyId, int def) {
		
		int result = def;
		
		try {
			
			Context context = AppController.getInstance().getApplicationContext();
			QueryBuilder consts = new QueryBuilder();
			
			switch (keyId) {
				case R.string.key_price_min_value:
					result = consts.getInt(context.getString(R.string.key_price_min_value), def);
					break;
				case R.string.key_price_max_value:
					result = consts.getInt(context.getString(R.string.key_price_max_value), def);
					break;
				case R.string.key_year_min_value:
					result = consts.getInt(context.getString(R.string.key_year_min_value), def);
					break;
				case R.string.key_year_max_value:
					result = consts.getInt(context.getString(R.string.key_year_max_value), def);
					break;
			
				default:
					break;
			
			}
			
			return result;

		}
		catch (Exception e) {

		}
		
		return def;
	}
	
	private void updateSeekBars() {
		
		QueryBuilder consts = new QueryBuilder();
		
		// -- Price ---
		CrystalRangeSeekbar rangePrice = (CrystalRangeSeekbar) rootView.findViewById(R.id.rangePrice);
		
		// The price bounds are re-read from settings on each call, so a changed setting moves the
		// ends of the bar.
		int def = getDefaultValueFromAppSettings(R.string.key_price_max_value, 300);
		rangePrice.setMinValue(getDefaultValueFromAppSettings(R.string.key_price_min_value, 10)).setMaxValue(def).apply();
		 
		// A start value equal to the maximum is moved one step below it
		int startMin = priceMin.intValue();
		// For example, with a maximum of 300 and a priceMin of 300, the left thumb starts at 299.
		if (startMin == def) startMin = def - 1;
		rangePrice.setMinStartValue(startMin).setMaxStartValue(priceMax.floatValue()).apply();
		
		((TextView)rootView.findViewById(R.id.lblPriceMin)).setText(consts.toPersianDigits(priceMin.toString()));
		((TextView)rootView.findViewById(R.id.lblPriceMax)).setText(consts.toPersianDigits(priceMax.toString()));
		
		// -- Insurance ---
		CrystalRangeSeekbar rangeInsurance = (CrystalRangeSeekbar) rootView.findViewById(R.id.rangeInsurance);
		// Same rule as price, but with the fixed maximum 12: an insuranceMin of 12 starts the left
		// thumb at 11. This bar's bounds are not set here.
		rangeInsurance.setMinStartValue(insuranceMin.intValue() == 12 ? 11 : insuranceMin.intValue()).setMaxStartValue(insuranceMax.floatValue()).apply();
		
		((TextView)rootView.findViewById(R.id.lblInsuranceMin)).setText(consts.toPersianDigits(insuranceMin.toString()));
		((TextView)rootView.findViewById(R.id.lblInsuranceMax)).setText(consts.toPersianDigits(insuranceMax.toString()));
		
		// -- Year ---
		CrystalRangeSeekbar rangeYear = (CrystalRangeSeekbar) rootView.findViewById(R.id.rangeYear);
		
		// The year bar follows the price pattern, with bounds from settings and defaults of 1380
		// to 1401.
		def = getDefaultValueFromAppSettings(R.string.key_year_max_value, 1401); // 1401 shamsi
		rangeYear.setMinValue(getDefaultValueFromAppSettings(R.string.key_year_min_value, 1380)).setMaxValue(def).apply(); // 1380 shamsi -  1401 shamsi
		 
		startMin = yearMin.intValue();
		if (startMin == def) startMin = def - 1;
		// Besides the digit labels, each year is also shown plus 621 in the En labels, so 1380
		// shows as 2001.
		rangeYear.setMinStartValue(startMin).setMaxStartValue(yearMax.floatValue()).apply();
		
		((TextView)rootView.findViewById(R.id.lblYearMin)).setText(consts.toPersianDigits(yearMin.toString()));
		((TextView)rootView.findViewById(R.id.lblYearMax)).setText(consts.toPersianDigits(yearMax.toString()));
		((TextView)rootView.findViewById(R.id.lblYearMinEn)).setText(String.valueOf(621 + yearMin.intValue()));
		((TextView)rootView.findViewById(R.id.lblYearMaxEn)).setText(String.valueOf(621 + yearMax.intValue()));
		
		// -- Mileage ---
		CrystalRangeSeekbar rangeUsage = (CrystalRangeSeekbar) rootView.findViewById(R.id.rangeUsage);
		// Mileage uses the fixed maximum 200, so a mileageMin of 200 starts the left thumb at 199.
		rangeUsage.setMinStartValue(mileageMin.intValue() == 200 ? 199 : mileageMin.intValue()).setMaxStartValue(mileageMax.floatValue()).apply();
		
		((TextView)rootView.findViewById(R.id.lblUsageMin)).setText(consts.toPersianDigits(mileageMin.toString()));
		((TextView)rootView.findViewById(R.id.lblUsageMax)).setText(consts.toPersianDigits(mileageMax.toString()));
	}
	
	// This makes this fragment a singleton
	public static FilterValueFragment getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new FilterValueFragment();
		}
		
		return sharedInstance;
	}

	// --------------------------  Overrides -----------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	// --------------------------  Methods -----------------------------------
	
	public void saveFilterState() {
		
		// Copies the active ranges into the saved fields. After this call the saved price and year
		// fields no longer hold the settings defaults.
		savedMinPrice = priceMin;
		savedMaxPrice = priceMax;
		
		savedMinInsurance = insuranceMin;
		savedMaxInsurance = insuranceMax;
		
		savedMinYear = yearMin;
		savedMaxYear = yearMax;
		
		savedMinMileage = mileageMin;
		savedMaxMileage = mileageMax;
	}
	
	/**
	 * Discards the active changes made since the last save. Only fields change here; the bars show
	 * the values once updateSeekBars runs, as it does in applyFilterMap and onCreateView.
	 */
	public void restoreFilterState() {
		
		priceMin = savedMinPrice;
		priceMax = savedMaxPrice;
		
		insuranceMin = savedMinInsurance;
		insuranceMax = savedMaxInsurance;
		
		yearMin = savedMinYear;
		yearMax = savedMaxYear;
		
		mileageMin = savedMinMileage;
		mileageMax = savedMaxMileage;
		
	}
	
	/**
	 * When current is true the active pairs are read; when false, the saved pairs. Terms are
	 * joined with QueryBuilder.append in a fixed order: price, insurance, year, mileage. For
	 * example, a price range of 10 to 250 with settings defaults of 10 and 300, and every other
	 * bound at its default, gives only the MaxPrice term; all defaults give an empty string.
	 */
	public String buildQueryString(boolean current) {
		
		String result = "";
		QueryBuilder consts = new QueryBuilder();
		
		Number minPrice = savedMinPrice;
		Number maxPrice = savedMaxPrice;
		
		Number minInsurance = savedMinInsurance;
		Number maxInsurance = savedMaxInsurance;
		
		Number minYear = savedMinYear;
		Number maxYear = savedMaxYear;
		
		Number minMileage = savedMinMileage;
		Number maxMileage = savedMaxMileage;
		
		if (current) {
			minPrice = priceMin;
			maxPrice = priceMax;
			
			minInsurance = insuranceMin;
			maxInsurance = insuranceMax;
			
			minYear = yearMin;
			maxYear = yearMax;
			
			minMileage = mileageMin;
			maxMileage = mileageMax;
		}

		
		// Compared against the settings each time, not against savedMinPrice, because
		// saveFilterState overwrites that field.
		if (minPrice.intValue() != getDefaultValueFromAppSettings(R.string.key_price_min_value, 10)) {
			result = consts.append(result, consts.term("MinPrice", minPrice.toString()));
		}
		
		if (maxPrice.intValue() != getDefaultValueFromAppSettings(R.string.key_price_max_value, 300)) {
			result = consts.append(result, consts.term("MaxPrice", maxPrice.toString()));
		}
		
		// Insurance and mileage compare against the fixed bounds 0, 12, 0 and 200. Every
		// comparison uses intValue, so a fractional value counts by its integer part.
		if (minInsurance.intValue() != 0) {
			result = consts.append(result, consts.term("MinInsurance", minInsurance.toString()));
		}
		
		if (maxInsurance.intValue() != 12) {
			result = consts.append(result, consts.term("MaxInsurance", maxInsurance.toString()));
		}
		
		if (minYear.intValue() != getDefaultValueFromAppSettings(R.string.key_year_min_value, 1380)) {
			result = consts.append(result, consts.term("FromYear", minYear.toString()));
		}
		
		if (maxYear.intValue() != getDefaultValueFromAppSettings(R.string.key_year_max_value, 1401)) {
			result = consts.append(result, consts.term("ToYear", maxYear.toString()));
		}
		
		if (minMileage.intValue() != 0) {
			result = consts.append(result, consts.term("MinMileage", minMileage.toString()));
		}
		
		if (maxMileage.intValue() != 200) {
			result = consts.append(result, consts.term("MaxMileage", maxMileage.toString()));
		}

		return result;

	}
	
	/**
	 * Resets every active bound to its default, then overrides each one whose key is in the map.
	 * The keys are the same names that buildQueryString writes.
	 */
	public void applyFilterMap(Map<String, Integer> map) {
		
		priceMin = getDefaultValueFromAppSettings(R.string.key_price_min_value, 10);
		priceMax = getDefaultValueFromAppSettings(R.string.key_price_max_value, 300);
		
		yearMin = getDefaultValueFromAppSettings(R.string.key_year_min_value, 1380);
		yearMax = getDefaultValueFromAppSettings(R.string.key_year_max_value, 1401);
		
		insuranceMin = 0;
		insuranceMax = 12;
		
		mileageMin = 0;
		mileageMax = 200;
			
		if (map != null) {
			
			if (map.containsKey("MinPrice")) priceMin = map.get("MinPrice");
			if (map.containsKey("MaxPrice")) priceMax = map.get("MaxPrice");
			
			if (map.containsKey("MinInsurance")) insuranceMin = map.get("MinInsurance");
			if (map.containsKey("MaxInsurance")) insuranceMax = map.get("MaxInsurance");
			
			if (map.containsKey("FromYear")) yearMin = map.get("FromYear");
			if (map.containsKey("ToYear")) yearMax = map.get("ToYear");
			
			if (map.containsKey("MinMileage")) mileageMin = map.get("MinMileage");
			if (map.containsKey("MaxMileage")) mileageMax = map.get("MaxMileage");
			
			// A non-null map also becomes the saved state, so restoreFilterState returns to it.
			// With a null map, the active fields are reset but the saved fields keep their earlier
			// values.
			saveFilterState();
			
		}	
			
		// Without a view the fields still change, and the bars pick them up in onCreateView.
		if (rootView == null) return;

		updateSeekBars();
	
	}

	// -------------------------- Life Cycle Methods -----------------------------------
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_filter_value, container, false);
		
		// -- Price ---
		CrystalRangeSeekbar rangePrice = (CrystalRangeSeekbar) rootView.findViewById(R.id.rangePrice);
		// While dragging, only the labels are updated; the active fields change on release, in the
		// final-value listener.
		rangePrice.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
			@Override
			public void valueChanged(Number minValue, Number maxValue) {
				QueryBuilder consts = new QueryBuilder();
				((TextView)rootView.findViewById(R.id.lblPriceMin)).setText(consts.toPersianDigits(minValue.toString()));
				((TextView)rootView.findViewById(R.id.lblPriceMax)).setText(consts.toPersianDigits(maxValue.toString()));
			}
		});
		
		rangePrice.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
			@Override
			public void finalValue(Number minValue, Number maxValue) {
				// Stores the released range and asks the parent to search again. The parent
				// fragment must be a FilterFragment, or the cast throws.
				priceMin = minValue;
				priceMax = maxValue;	
				FilterFragment parentFragment = (FilterFragment)getParentFragment();
				parentFragment.searchCarAds();
			}
		});
		
		// -- Insurance ---
		CrystalRangeSeekbar rangeInsurance = (CrystalRangeSeekbar) rootView.findViewById(R.id.rangeInsurance);
		rangeInsurance.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
			@Override
			public void valueChanged(Number minValue, Number maxValue) {
				QueryBuilder consts = new QueryBuilder();
				((TextView)rootView.findViewById(R.id.lblInsuranceMin)).setText(consts.toPersianDigits(minValue.toString()));
				((TextView)rootView.findViewById(R.id.lblInsuranceMax)).setText(consts.toPersianDigits(maxValue.toString()));
			}
		});
		
		rangeInsurance.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
			@Override
			public void finalValue(Number minValue, Number maxValue) {
				insuranceMin = minValue;
				insuranceMax = maxValue;	
				FilterFragment parentFragment = (FilterFragment)getParentFragment();
				parentFragment.searchCarAds();
			}
		});
		
		// -- Year ---
		CrystalRangeSeekbar rangeYear = (CrystalRangeSeekbar) rootView.findViewById(R.id.rangeYear);
		// The year labels also show each value plus 621, matching updateSeekBars.
		rangeYear.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
			@Override
			public void valueChanged(Number minValue, Number maxValue) {
				QueryBuilder consts = new QueryBuilder();
				((TextView)rootView.findViewById(R.id.lblYearMin)).setText(consts.toPersianDigits(minValue.toString()));
				((TextView)rootView.findViewById(R.id.lblYearMax)).setText(consts.toPersianDigits(maxValue.toString()));
				((TextView)rootView.findViewById(R.id.lblYearMinEn)).setText(String.valueOf(621 + minValue.intValue()));
				((TextView)rootView.findViewById(R.id.lblYearMaxEn)).setText(String.valueOf(621 + maxValue.intValue()));
			}
		});
		
		rangeYear.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
			@Override
			public void finalValue(Number minValue, Number maxValue) {
				yearMin = minValue;
				yearMax = maxValue;	
				FilterFragment parentFragment = (FilterFragment)getParentFragment();
				parentFragment.searchCarAds();
			}
		});
		
		// -- Mileage ---
		CrystalRangeSeekbar rangeUsage = (CrystalRangeSeekbar) rootView.findViewById(R.id.rangeUsage);
		// Mileage uses the same pair of listeners: labels while dragging, fields and a new search
		// on release.
		rangeUsage.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
			@Override
			public void valueChanged(Number minValue, Number maxValue) {
				QueryBuilder consts = new QueryBuilder();
				((TextView)rootView.findViewById(R.id.lblUsageMin)).setText(consts.toPersianDigits(minValue.toString()));
				((TextView)rootView.findViewById(R.id.lblUsageMax)).setText(consts.toPersianDigits(maxValue.toString()));
			}
		});
		
		rangeUsage.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
			@Override
			public void finalValue(Number minValue, Number maxValue) {
				mileageMin = minValue;
				mileageMax = maxValue;	
				FilterFragment parentFragment = (FilterFragment)getParentFragment();
				parentFragment.searchCarAds();
			}
		});
	
		// Runs after the listeners are attached, so the bars and labels show the values the shared
		// instance kept when the view is recreated.
		updateSeekBars();
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that applyFilterMap skips view updates while no view exists.
		rootView = null;
	}

}
