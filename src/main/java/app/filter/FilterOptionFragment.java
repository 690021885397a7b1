/*
 * Holds sixteen on/off equipment filters as two matching sets of flags: a working set that the
 * toggle buttons edit, and a saved snapshot. A tapped ToggleButton reaches clickOption, which
 * picks the flag by the button's tag, stores its checked state and asks the parent FilterFragment
 * to run searchCarAds again. applyOptions loads the working set from the keys of a map, copies it
 * into the snapshot and pushes it onto the buttons if a view exists, while backupOptions and
 * restoreOptions copy between the two sets. describeOptions turns either set into a string of tag
 * names through QueryBuilder. The tag strings are the shared key across the map keys, the layout's
 * button tags, the switch cases and the described output, so all four must be spelled alike.
 */
package app.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import app.listing.QueryBuilder;

import com.norlaria.R;

import java.util.Map;

public class FilterOptionFragment extends Fragment {

    /************************************************************************************************************
    *******************************************                        *******************************************
    *******************************************           新建           *******************************************
    *******************************************                        *******************************************
    ************************************************************************************************************/

    private static FilterOptionFragment instance;
    /**
     * Holds the inflated layout while a view exists and is null before the first onCreateView and
     * after onDestroyView. applyOptions tests it, so the flags can be changed while no view is
     * attached.
     */
    private View rootView = null;

    // 上次选择的原始数据
    private boolean savedAirbag = false;
    private boolean savedIsofix = false;
    private boolean savedEsp = false;
    private boolean savedLaneRadar = false;
    private boolean savedCruiseControl = false;
    private boolean savedParkSensor = false;
    private boolean savedAutoPark = false;
    private boolean savedAutoHold = false;
    private boolean savedPowerSeatSetting = false;
    private boolean savedHeatedSeat = false;
    private boolean savedAirConditionedSeat = false;
    private boolean savedSeatMassage = false;
    private boolean savedMonitor = false;
    private boolean savedNavigator = false;
    private boolean savedBluetooth = false;
    private boolean savedSubwoofer = false;

    // 本次选择的原始数据
    private boolean airbag = false;
    private boolean isofix = false;
    private boolean esp = false;
    private boolean laneRadar = false;
    private boolean cruiseControl = false;
    private boolean parkSensor = false;
    private boolean autoPark = false;
    private boolean autoHold = false;
    private boolean powerSeatSetting = false;
    private boolean heatedSeat = false;
    private boolean airConditionedSeat = false;
    private boolean seatMassage = false;
    private boolean monitor = false;
    private boolean navigator = false;
    private boolean bluetooth = false;
    private boolean subwoofer = false;

    /**
     * Creates one shared fragment on the first call and returns that same object on later calls.
     * Because of this, both sets of flags live as long as that object, across any number of
     * destroyed and recreated views.
     */
    public static FilterOptionFragment getInstance() {
        if (instance == null) {
            instance = new FilterOptionFragment();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /************************************************************************************************************
    *******************************************                        *******************************************
    *******************************************           公共           *******************************************
    *******************************************                        *******************************************
    ************************************************************************************************************/

    public void backupOptions() {
        // Copies each working flag into its saved twin, overwriting the previous snapshot. It
        // touches no views.
        savedAirbag = airbag;
        savedIsofix = isofix;
        savedEsp = esp;
        savedLaneRadar = laneRadar;
        savedCruiseControl = cruiseControl;
        savedParkSensor = parkSensor;
        savedAutoPark = autoPark;
        savedAutoHold = autoHold;
        savedPowerSeatSetting = powerSeatSetting;
        savedHeatedSeat = heatedSeat;
        savedAirConditionedSeat = airConditionedSeat;
        savedSeatMassage = seatMassage;
        savedMonitor = monitor;
        savedNavigator = navigator;
        savedBluetooth = bluetooth;
        savedSubwoofer = subwoofer;
    }

    /**
     * Does the reverse of backupOptions, putting the snapshot back into the working flags. Buttons
     * already on screen are not updated here, so they keep their checked state until applyOptions
     * or onCreateView sets them again.
     */
    public void restoreOptions() {
        airbag = savedAirbag;
        isofix  = savedIsofix;
        esp  = savedEsp;
        laneRadar  = savedLaneRadar;
        cruiseControl  = savedCruiseControl;
        parkSensor  = savedParkSensor;
        autoPark  = savedAutoPark;
        autoHold  = savedAutoHold;
        powerSeatSetting  = savedPowerSeatSetting;
        heatedSeat  = savedHeatedSeat;
        airConditionedSeat  = savedAirConditionedSeat;
        seatMassage  = savedSeatMassage;
        monitor  = savedMonitor;
        navigator  = savedNavigator;
        bluetooth  = savedBluetooth;
        subwoofer  = savedSubwoofer;
    }

    /**
     * Reads the working flags when current is true and the saved snapshot otherwise. It appends
     * the tag name of each set flag in a fixed order, so the result does not depend on the order
     * in which buttons were tapped. For example, with only esp and airbag set, "Airbag" is
     * appended first and "ESP" second, joined however QueryBuilder.append joins them.
     */
    public String describeOptions(boolean current) {
        // With no flag set, append is never called and this starting value is returned as is.
        String result = "";
        QueryBuilder queryBuilder = new QueryBuilder();
        // A new QueryBuilder is made per call, and result is threaded through each append, so
        // every appended name builds on the string returned by the one before.
        if (current) {
            if (airbag) result = queryBuilder.append(result, "Airbag");
            if (isofix) result = queryBuilder.append(result, "Isofix");
            if (esp) result = queryBuilder.append(result, "ESP");
            if (laneRadar) result = queryBuilder.append(result, "LaneRadar");
            if (cruiseControl) result = queryBuilder.append(result, "CruiseControl");
            if (parkSensor) result = queryBuilder.append(result, "ParkSensor");
            if (autoPark) result = queryBuilder.append(result, "AutoPark");
            if (autoHold) result = queryBuilder.append(result, "AutoHold");
            if (powerSeatSetting) result = queryBuilder.append(result, "PowerSeatSetting");
            if (heatedSeat) result = queryBuilder.append(result, "HeatedSeat");
            if (airConditionedSeat) result = queryBuilder.append(result, "AirConditionedSeat");
            if (seatMassage) result = queryBuilder.append(result, "SeatMassage");
            if (monitor) result = queryBuilder.append(result, "Monitor");
            if (navigator) result = queryBuilder.append(result, "Navigator");
            if (bluetooth) result = queryBuilder.append(result, "Bluetooth");
            if (subwoofer) result = queryBuilder.append(result, "Subwoofer");
        } else {
            // The same sixteen names in the same order as the branch above, but read from the
            // snapshot.
            if (savedAirbag) result = queryBuilder.append(result, "Airbag");
            if (savedIsofix) result = queryBuilder.append(result, "Isofix");
            if (savedEsp) result = queryBuilder.append(result, "ESP");
            if (savedLaneRadar) result = queryBuilder.append(result, "LaneRadar");
            if (savedCruiseControl) result = queryBuilder.append(result, "CruiseControl");
            if (savedParkSensor) result = queryBuilder.append(result, "ParkSensor");
            if (savedAutoPark) result = queryBuilder.append(result, "AutoPark");
            if (savedAutoHold) result = queryBuilder.append(result, "AutoHold");
            if (savedPowerSeatSetting) result = queryBuilder.append(result, "PowerSeatSetting");
            if (savedHeatedSeat) result = queryBuilder.append(result, "HeatedSeat");
            if (savedAirConditionedSeat) result = queryBuilder.append(result, "AirConditionedSeat");
            if (savedSeatMassage) result = queryBuilder.append(result, "SeatMassage");
            if (savedMonitor) result = queryBuilder.append(result, "Monitor");
            if (savedNavigator) result = queryBuilder.append(result, "Navigator");
            if (savedBluetooth) result = queryBuilder.append(result, "Bluetooth");
            if (savedSubwoofer) result = queryBuilder.append(result, "Subwoofer");
        }
        return result;
    }

    /**
     * Replaces the working set from a map in which only the presence of a key matters; the Integer
     * values are never read. For example, a map with keys "ESP" (value 0) and "Foo" leaves esp
     * true and every other flag false, because a value of 0 still counts and "Foo" matches no
     * flag.
     */
    public void applyOptions(Map<String, Integer> options) {
        // Clearing first means any flag whose key is absent ends up off, and a null map switches
        // every working flag off.
        airbag = false;
        isofix = false;
        esp = false;
        laneRadar = false;
        cruiseControl = false;
        parkSensor = false;
        autoPark = false;
        autoHold = false;
        powerSeatSetting = false;
        heatedSeat = false;
        airConditionedSeat = false;
        seatMassage = false;
        monitor = false;
        navigator = false;
        bluetooth = false;
        subwoofer = false;

        // 设置选装信息
        if (options != null) {
            // Keys are matched exactly and with case, so a key "esp" would not set esp. The
            // snapshot taken just below this block happens only for a non-null map, so after a
            // null map the saved set still holds the earlier choice while the working set is all
            // off.
            airbag = options.containsKey("Airbag") ? true : false;
            isofix = options.containsKey("Isofix") ? true : false;
            esp = options.containsKey("ESP") ? true : false;
            laneRadar = options.containsKey("LaneRadar") ? true : false;
            cruiseControl = options.containsKey("CruiseControl") ? true : false;
            parkSensor = options.containsKey("ParkSensor") ? true : false;
            autoPark = options.containsKey("AutoPark") ? true : false;
            autoHold = options.containsKey("AutoHold") ? true : false;
            powerSeatSetting = options.containsKey("PowerSeatSetting") ? true : false;
            heatedSeat = options.containsKey("HeatedSeat") ? true : false;
            airConditionedSeat = options.containsKey("AirConditionedSeat") ? true : false;
            seatMassage = options.containsKey("SeatMassage") ? true : false;
            monitor = options.containsKey("Monitor") ? true : false;
            navigator = options.containsKey("Navigator") ? true : false;
            bluetooth = options.containsKey("Bluetooth") ? true : false;
            subwoofer = options.containsKey("Subwoofer") ? true : false;

            // 备份当前状态
            backupOptions();
        }

        // Skipped while no view exists, because onCreateView copies the flags onto the buttons
        // when the view is next built. Each lookup is null-checked here, so a layout lacking one
        // of the tags just leaves that flag unshown.
        if (rootView != null) {
            ToggleButton toggleButton = (ToggleButton) rootView.findViewWithTag("Airbag");
            if (toggleButton != null) toggleButton.setChecked(airbag);
            toggleButton = (ToggleButton) rootView.findViewWithTag("Isofix");
            if (toggleButton != null) toggleButton.setChecked(isofix);
            toggleButton = (ToggleButton) rootView.findViewWithTag("ESP");
            if (toggleButton != null) toggleButton.setChecked(esp);
            toggleButton = (ToggleButton) rootView.findViewWithTag("LaneRadar");
            if (toggleButton != null) toggleButton.setChecked(laneRadar);
            toggleButton = (ToggleButton) rootView.findViewWithTag("CruiseControl");
            if (toggleButton != null) toggleButton.setChecked(cruiseControl);
            toggleButton = (ToggleButton) rootView.findViewWithTag("ParkSensor");
            if (toggleButton != null) toggleButton.setChecked(parkSensor);
            toggleButton = (ToggleButton) rootView.findViewWithTag("AutoPark");
            if (toggleButton != null) toggleButton.setChecked(autoPark);
            toggleButton = (ToggleButton) rootView.findViewWithTag("AutoHold");
            if (toggleButton != null) toggleButton.setChecked(autoHold);
            toggleButton = (ToggleButton) rootView.findViewWithTag("PowerSeatSetting");
            if (toggleButton != null) toggleButton.setChecked(powerSeatSetting);
            toggleButton = (ToggleButton) rootView.findViewWithTag("HeatedSeat");
            if (toggleButton != null) toggleButton.setChecked(heatedSeat);
            toggleButton = (ToggleButton) rootView.findViewWithTag("AirConditionedSeat");
            if (toggleButton != null) toggleButton.setChecked(airConditionedSeat);
            toggleButton = (ToggleButton) rootView.findViewWithTag("SeatMassage");
            if (toggleButton != null) toggleButton.setChecked(seatMassage);
            toggleButton = (ToggleButton) rootView.findViewWithTag("Monitor");
            if (toggleButton != null) toggleButton.setChecked(monitor);
            toggleButton = (ToggleButton) rootView.findViewWithTag("Navigator");
            if (toggleButton != null) toggleButton.setChecked(navigator);
            toggleButton = (ToggleButton) rootView.findViewWithTag("Bluetooth");
            if (toggleButton != null) toggleButton.setChecked(bluetooth);
            toggleButton = (ToggleButton) rootView.findViewWithTag("Subwoofer");
            if (toggleButton != null) toggleButton.setChecked(subwoofer);
        }
    }

    /**
     * Handles a tapped option button. The view must be a ToggleButton with a non-null tag, since
     * it is cast and its tag is read without checks. The fragment must sit inside a
     * FilterFragment, because the parent is cast to that type to start the new search.
     */
    public void clickOption(View view) {
        ToggleButton toggleButton = (ToggleButton) view;
        // Trimming lets a tag with leading or trailing spaces still match a case below.
        String tag = toggleButton.getTag().toString().trim();
        // A tag that matches no case changes no flag, but the search below still runs.
        switch (tag) {
            case "Airbag": airbag = toggleButton.isChecked(); break;
            case "Isofix": isofix = toggleButton.isChecked(); break;
            case "ESP": esp = toggleButton.isChecked(); break;
            case "LaneRadar": laneRadar = toggleButton.isChecked(); break;
            case "CruiseControl": cruiseControl = toggleButton.isChecked(); break;
            case "ParkSensor": parkSensor = toggleButton.isChecked(); break;
            case "AutoPark": autoPark = toggleButton.isChecked(); break;
            case "AutoHold": autoHold = toggleButton.isChecked(); break;
            case "PowerSeatSetting": powerSeatSetting = toggleButton.isChecked(); break;
            case "HeatedSeat": heatedSeat = toggleButton.isChecked(); break;
            case "AirConditionedSeat": airConditionedSeat = toggleButton.isChecked(); break;
            case "SeatMassage": seatMassage = toggleButton.isChecked(); break;
            case "Monitor": monitor = toggleButton.isChecked(); break;
            case "Navigator": navigator = toggleButton.isChecked(); break;
            case "Bluetooth": bluetooth = toggleButton.isChecked(); break;
            case "Subwoofer": subwoofer = toggleButton.isChecked(); break;
        }

        // The search starts only after the flag is stored, so anything it reads through
        // describeOptions(true) already includes this tap. The snapshot is not touched here.
        FilterFragment filterFragment = (FilterFragment) getParentFragment();
        filterFragment.searchCarAds();
    }

    /************************************************************************************************************
    *******************************************                        *******************************************
    *******************************************           视图           *******************************************
    *******************************************                        *******************************************
    ************************************************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in rootView so applyOptions can update the buttons later. attachToRoot
        // is false because the fragment framework adds the returned view to the container itself.
        rootView = inflater.inflate(R.layout.fragment_filter_option, container, false);

        // 恢复上次的选项信息
        ToggleButton toggleButton = (ToggleButton) rootView.findViewWithTag("Airbag");
        // Unlike applyOptions, these lookups have no null check, so the layout must carry a
        // ToggleButton for each of the sixteen tags or setChecked throws a NullPointerException.
        toggleButton.setChecked(airbag);
        toggleButton = (ToggleButton) rootView.findViewWithTag("Isofix");
        toggleButton.setChecked(isofix);
        toggleButton = (ToggleButton) rootView.findViewWithTag("ESP");
        toggleButton.setChecked(esp);
        toggleButton = (ToggleButton) rootView.findViewWithTag("LaneRadar");
        toggleButton.setChecked(laneRadar);
        toggleButton = (ToggleButton) rootView.findViewWithTag("CruiseControl");
        toggleButton.setChecked(cruiseControl);
        toggleButton = (ToggleButton) rootView.findViewWithTag("ParkSensor");
        toggleButton.setChecked(parkSensor);
        toggleButton = (ToggleButton) rootView.findViewWithTag("AutoPark");
        toggleButton.setChecked(autoPark);
        toggleButton = (ToggleButton) rootView.findViewWithTag("AutoHold");
        toggleButton.setChecked(autoHold);
        toggleButton = (ToggleButton) rootView.findViewWithTag("PowerSeatSetting");
        toggleButton.setChecked(powerSeatSetting);
        toggleButton = (ToggleButton) rootView.findViewWithTag("HeatedSeat");
        toggleButton.setChecked(heatedSeat);
        toggleButton = (ToggleButton) rootView.findViewWithTag("AirConditionedSeat");
        toggleButton.setChecked(airConditionedSeat);
        toggleButton = (ToggleButton) rootView.findViewWithTag("SeatMassage");
        toggleButton.setChecked(seatMassage);
        toggleButton = (ToggleButton) rootView.findViewWithTag("Monitor");
        toggleButton.setChecked(monitor);
        toggleButton = (ToggleButton) rootView.findViewWithTag("Navigator");
        toggleButton.setChecked(navigator);
        toggleButton = (ToggleButton) rootView.findViewWithTag("Bluetooth");
        toggleButton.setChecked(bluetooth);
        toggleButton = (ToggleButton) rootView.findViewWithTag("Subwoofer");
        toggleButton.setChecked(subwoofer);

        // The buttons were set from the working flags, not the snapshot, so after restoreOptions a
        // newly built view shows the restored choice.
        return rootView;
    }

    /**
     * Drops the reference to the old view so applyOptions stops writing to buttons that are no
     * longer shown. The fragment is one shared object, so it would otherwise keep the old view
     * between uses.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the superclass call. From here until onCreateView runs again, applyOptions
        // only changes the flags.
        rootView = null;
    }
}
