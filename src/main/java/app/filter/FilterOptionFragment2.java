/*
 * Keeps sixteen on/off vehicle option choices as boolean flags and moves them between three forms:
 * toggle buttons in the inflated layout, a map of option names, and a string built by
 * QueryBuilder. Button taps reach clickOption, which copies one button's state into its flag.
 * onCreateView pushes every flag back onto the matching buttons, so choices survive the view being
 * destroyed and rebuilt. restoreOptions loads the flags from a map's keys, and getSelectedOptions
 * turns the set flags into a string in a fixed order. The flags live on the instance, and
 * getInstance hands out one shared instance, so callers using it see the same choices.
 */
package app.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.listing.QueryBuilder;

import com.norlaria.R;

import java.util.Map;

public class FilterOptionFragment2 extends Fragment {

    /**
     * Holds the inflated layout only between onCreateView and onDestroyView; it is null outside
     * that span.
     */
    private View rootView = null;
    /**
     * Shared instance handed out by getInstance; it is created on the first call and then kept in
     * this static field.
     */
    private static FilterOptionFragment2 instance = null;

    /**
     * Lazily creates the instance on the first call and returns that same object on every later
     * call, so flags set through it are seen by every caller of this method.
     */
    public static FilterOptionFragment2 getInstance() {
        if (instance == null) {
            instance = new FilterOptionFragment2();
        }
        return instance;
    }

    /**
     * One flag per option, each false until set by clickOption or restoreOptions; each name pairs
     * with the tag string used by the other methods. The two inline comments mark where two groups
     * start, at airbag and at powerSeatSetting.
     */
    private boolean  airbagChecked = false, //안전
                     isofixChecked = false,
                     espChecked = false,
                     laneRadarChecked = false,
                     cruiseControlChecked = false,
                     parkSensorChecked = false,
                     autoParkChecked = false,
                     autoHoldChecked = false,
                     powerSeatSettingChecked = false, //편의
                     heatedSeatChecked = false,
                     airConditionedSeatChecked = false,
                     seatMassageChecked = false,
                     monitorChecked = false,
                     navigatorChecked = false,
                     bluetoothChecked = false,
                     subwooferChecked = false;

    /**
     * Public no-argument constructor, which the fragment framework needs in order to recreate the
     * fragment.
     */
    public FilterOptionFragment2(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the option string by threading it through QueryBuilder.append once per set flag,
     * always in declaration order. With only airbag and ESP set, append first gets the empty
     * string and "Airbag", then its result and "ESP". With no flags set, the empty string is
     * returned and append is never called.
     */
    public String getSelectedOptions() {
        String selectedOptions = "";
        QueryBuilder queryBuilder = new QueryBuilder();
        if (airbagChecked) {selectedOptions = queryBuilder.append(selectedOptions, "Airbag");}
        if (isofixChecked) {selectedOptions = queryBuilder.append(selectedOptions, "Isofix");}
        if (espChecked) {selectedOptions = queryBuilder.append(selectedOptions, "ESP");}
        if (laneRadarChecked) {selectedOptions = queryBuilder.append(selectedOptions, "LaneRadar");}
        if (cruiseControlChecked) {selectedOptions = queryBuilder.append(selectedOptions, "CruiseControl");}
        if (parkSensorChecked) {selectedOptions = queryBuilder.append(selectedOptions, "ParkSensor");}
        if (autoParkChecked) {selectedOptions = queryBuilder.append(selectedOptions, "AutoPark");}
        if (autoHoldChecked) {selectedOptions = queryBuilder.append(selectedOptions, "AutoHold");}
        if (powerSeatSettingChecked) {selectedOptions = queryBuilder.append(selectedOptions, "PowerSeatSetting");}
        if (heatedSeatChecked) {selectedOptions = queryBuilder.append(selectedOptions, "HeatedSeat");}
        if (airConditionedSeatChecked) {selectedOptions = queryBuilder.append(selectedOptions, "AirConditionedSeat");}
        if (seatMassageChecked) {selectedOptions = queryBuilder.append(selectedOptions, "SeatMassage");}
        if (monitorChecked) {selectedOptions = queryBuilder.append(selectedOptions, "Monitor");}
        if (navigatorChecked) {selectedOptions = queryBuilder.append(selectedOptions, "Navigator");}
        if (bluetoothChecked) {selectedOptions = queryBuilder.append(selectedOptions, "Bluetooth");}
        if (subwooferChecked) {selectedOptions = queryBuilder.append(selectedOptions, "Subwoofer");}

        return selectedOptions;
    }

    /**
     * Only the presence of each key matters; the Integer values are ignored. Every flag is
     * overwritten, so an option missing from the map is cleared rather than kept, and a null map
     * clears all sixteen.
     */
    public void restoreOptions(Map<String, Integer> selectedOptions) {
        if (selectedOptions != null) {
            airbagChecked = selectedOptions.containsKey("Airbag");
            isofixChecked = selectedOptions.containsKey("Isofix");
            espChecked = selectedOptions.containsKey("ESP");
            laneRadarChecked = selectedOptions.containsKey("LaneRadar");
            cruiseControlChecked = selectedOptions.containsKey("CruiseControl");
            parkSensorChecked = selectedOptions.containsKey("ParkSensor");
            autoParkChecked = selectedOptions.containsKey("AutoPark");
            autoHoldChecked = selectedOptions.containsKey("AutoHold");
            powerSeatSettingChecked = selectedOptions.containsKey("PowerSeatSetting");
            heatedSeatChecked = selectedOptions.containsKey("HeatedSeat");
            airConditionedSeatChecked = selectedOptions.containsKey("AirConditionedSeat");
            seatMassageChecked = selectedOptions.containsKey("SeatMassage");
            monitorChecked = selectedOptions.containsKey("Monitor");
            navigatorChecked = selectedOptions.containsKey("Navigator");
            bluetoothChecked = selectedOptions.containsKey("Bluetooth");
            subwooferChecked = selectedOptions.containsKey("Subwoofer");
        } else {
            // The chained assignment sets every flag to false in one statement.
            airbagChecked = isofixChecked = espChecked = laneRadarChecked = cruiseControlChecked = parkSensorChecked =
                    autoParkChecked = autoHoldChecked = powerSeatSettingChecked = heatedSeatChecked = airConditionedSeatChecked =
                    seatMassageChecked = monitorChecked = navigatorChecked = bluetoothChecked = subwooferChecked = false;
        }
    }

    /**
     * Expects a ToggleButton whose tag names an option; the tag is trimmed, so a tag such as " ESP
     * " still matches. The button's current checked state is copied into that one flag, and a tag
     * matching no case leaves all flags unchanged.
     */
    public void clickOption(View view) {
        ToggleButton tb = (ToggleButton) view;
        String trimmedTag = tb.getTag().toString().trim();
        switch (trimmedTag) {
            case "Airbag":
                airbagChecked = tb.isChecked();
                break;
            case "Isofix":
                isofixChecked = tb.isChecked();
                break;
            case "ESP":
                espChecked = tb.isChecked();
                break;
            case "LaneRadar":
                laneRadarChecked = tb.isChecked();
                break;
            case "CruiseControl":
                cruiseControlChecked = tb.isChecked();
                break;
            case "ParkSensor":
                parkSensorChecked = tb.isChecked();
                break;
            case "AutoPark":
                autoParkChecked = tb.isChecked();
                break;
            case "AutoHold":
                autoHoldChecked = tb.isChecked();
                break;
            case "PowerSeatSetting":
                powerSeatSettingChecked = tb.isChecked();
                break;
            case "HeatedSeat":
                heatedSeatChecked = tb.isChecked();
                break;
            case "AirConditionedSeat":
                airConditionedSeatChecked = tb.isChecked();
                break;
            case "SeatMassage":
                seatMassageChecked = tb.isChecked();
                break;
            case "Monitor":
                monitorChecked = tb.isChecked();
                break;
            case "Navigator":
                navigatorChecked = tb.isChecked();
                break;
            case "Bluetooth":
                bluetoothChecked = tb.isChecked();
                break;
            case "Subwoofer":
                subwooferChecked = tb.isChecked();
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_filter_option, container, false);

        // Each button is looked up by its tag and set from its flag, so a rebuilt view shows the
        // choices made before. A tag absent from the layout gives null and is skipped.
        ToggleButton t;
        t = rootView.findViewWithTag("Airbag");
        if (t != null) t.setChecked(airbagChecked);
        t = rootView.findViewWithTag("Isofix");
        if (t != null) t.setChecked(isofixChecked);
        t = rootView.findViewWithTag("ESP");
        if (t != null) t.setChecked(espChecked);
        t = rootView.findViewWithTag("LaneRadar");
        if (t != null) t.setChecked(laneRadarChecked);
        t = rootView.findViewWithTag("CruiseControl");
        if (t != null) t.setChecked(cruiseControlChecked);
        t = rootView.findViewWithTag("ParkSensor");
        if (t != null) t.setChecked(parkSensorChecked);
        t = rootView.findViewWithTag("AutoPark");
        if (t != null) t.setChecked(autoParkChecked);
        t = rootView.findViewWithTag("AutoHold");
        if (t != null) t.setChecked(autoHoldChecked);

        t = rootView.findViewWithTag("PowerSeatSetting");
        if (t != null) t.setChecked(powerSeatSettingChecked);
        t = rootView.findViewWithTag("HeatedSeat");
        if (t != null) t.setChecked(heatedSeatChecked);
        t = rootView.findViewWithTag("AirConditionedSeat");
        if (t != null) t.setChecked(airConditionedSeatChecked);
        t = rootView.findViewWithTag("SeatMassage");
        if (t != null) t.setChecked(seatMassageChecked);

        t = rootView.findViewWithTag("Monitor");
        if (t != null) t.setChecked(monitorChecked);
        t = rootView.findViewWithTag("Navigator");
        if (t != null) t.setChecked(navigatorChecked);
        t = rootView.findViewWithTag("Bluetooth");
        if (t != null) t.setChecked(bluetoothChecked);
        t = rootView.findViewWithTag("Subwoofer");
        if (t != null) t.setChecked(subwooferChecked);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed view hierarchy; the flags stay on the instance and are applied
        // again on the next onCreateView.
        rootView = null;
    }

}
