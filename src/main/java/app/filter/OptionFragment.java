/*
 * Shows the feature options of the ad held by the hosting ActivitySell in a dialog, lets the user
 * change them, and writes them back. onCreateView inflates the layout, installs its toolbar as the
 * activity's action bar and calls bindOptions, which fills six spinners from lookup cursors and
 * sets the toggle buttons from sell.ad. Each cursor comes from a CursorLoadTask that reads the
 * shared fields optionLabels and headerLabel, so bindOptions must set those fields before each
 * task and wait for it before changing them again. clickSelectOption reads every widget back into
 * sell.ad, asks the activity to refresh with showOptions, and closes the dialog; it relies on
 * rootView, which exists only after onCreateView.
 */
package app.filter;

import android.app.Dialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import app.listing.LookupDao;

import com.norlaria.ActivitySell;
import com.norlaria.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The hosting activity must be an ActivitySell for reading and writing options and an
 * AppCompatActivity for the toolbar; both casts happen at run time, and a failed cast in
 * bindOptions or clickSelectOption is absorbed by their catch blocks.
 */
public class OptionFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Maps each item id to the label the next lookup query turns into a spinner row. It is
     * replaced before the airbag, monitor and power seat spinners, and the memory, heated and
     * air-conditioned seat spinners reuse the power seat map unchanged.
     */
    Map<Integer, String> optionLabels;
    /**
     * Stays null until onCreateView runs; bindOptions and clickSelectOption find every widget
     * through it.
     */
    private View rootView = null;
    /**
     * Passed as the third argument of queryNameValueList together with optionLabels, and set
     * before each spinner's query.
     */
    private String headerLabel = "";

    /**
     * Adds nothing to the superclass, so widget state is not saved by this fragment beyond what
     * the framework keeps for the views.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removes the dialog window's own title bar; the toolbar inside the inflated layout takes
        // its place as the header.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Copies the state of every spinner and toggle button into sell.ad. For a spinner,
     * getSelectedItemId returns the row id of the selected cursor row, which populateSpinner also
     * matches against stored values, so a row id is what gets stored. With no selection it returns
     * Long.MIN_VALUE, and the int cast of that is 0. The assignments run in order, so an exception
     * partway through leaves the fields before it updated, skips showOptions and dismiss, and
     * keeps the dialog open.
     */
    public void clickSelectOption(View v) {
        try {
            ActivitySell sell = (ActivitySell) getActivity();

            sell.ad.airbag = (int) ((Spinner)rootView.findViewById(R.id.optAirbag)).getSelectedItemId();
            sell.ad.monitor = (int) ((Spinner)rootView.findViewById(R.id.optMonitor)).getSelectedItemId();
            sell.ad.powerSeatSetting = (int) ((Spinner)rootView.findViewById(R.id.optPowerSeatSetting)).getSelectedItemId();
            sell.ad.memorySeatSetting = (int) ((Spinner)rootView.findViewById(R.id.optMemorySeatSetting)).getSelectedItemId();
            sell.ad.heatedSeat = (int) ((Spinner)rootView.findViewById(R.id.optHeatedSeat)).getSelectedItemId();
            sell.ad.airConditionedSeat = (int) ((Spinner)rootView.findViewById(R.id.optAirConditionedSeat)).getSelectedItemId();

            sell.ad.indoorLeather = ((ToggleButton)rootView.findViewById(R.id.optIndoorLeather)).isChecked();
            sell.ad.isofix = ((ToggleButton)rootView.findViewById(R.id.optIsofix)).isChecked();
            sell.ad.powerSideMirror = ((ToggleButton)rootView.findViewById(R.id.optPowerSideMirror)).isChecked();
            sell.ad.powerSideMirrorFold = ((ToggleButton)rootView.findViewById(R.id.optPowerSideMirrorFold)).isChecked();
            sell.ad.sunroof = ((ToggleButton)rootView.findViewById(R.id.optSunroof)).isChecked();
            sell.ad.panorama = ((ToggleButton)rootView.findViewById(R.id.optPanorama)).isChecked();
            sell.ad.navigator = ((ToggleButton)rootView.findViewById(R.id.optNavigator)).isChecked();
            sell.ad.compactDisc = ((ToggleButton)rootView.findViewById(R.id.optCompactDisc)).isChecked();
            sell.ad.subwoofer = ((ToggleButton)rootView.findViewById(R.id.optSubwoofer)).isChecked();
            sell.ad.remoteControl = ((ToggleButton)rootView.findViewById(R.id.optRemoteControl)).isChecked();
            sell.ad.bluetooth = ((ToggleButton)rootView.findViewById(R.id.optBluetooth)).isChecked();
            sell.ad.wirelessCharger = ((ToggleButton)rootView.findViewById(R.id.optWirelessCharger)).isChecked();
            sell.ad.antennaShark = ((ToggleButton)rootView.findViewById(R.id.optAntennaShark)).isChecked();

            sell.ad.parkSensor = ((ToggleButton)rootView.findViewById(R.id.optParkSensor)).isChecked();
            sell.ad.rearGearCam = ((ToggleButton)rootView.findViewById(R.id.optRearGearCam)).isChecked();
            sell.ad.cruiseControl = ((ToggleButton)rootView.findViewById(R.id.optCruiseControl)).isChecked();
            sell.ad.engineStart = ((ToggleButton)rootView.findViewById(R.id.optEngineStart)).isChecked();
            sell.ad.digitalCooler = ((ToggleButton)rootView.findViewById(R.id.optDigitalCooler)).isChecked();
            sell.ad.seatMassage = ((ToggleButton)rootView.findViewById(R.id.optSeatMassage)).isChecked();
            sell.ad.wheelHeat = ((ToggleButton)rootView.findViewById(R.id.optWheelHeat)).isChecked();
            sell.ad.gearBehindWheel = ((ToggleButton)rootView.findViewById(R.id.optGearBehindWheel)).isChecked();
            sell.ad.rearDoor = ((ToggleButton)rootView.findViewById(R.id.optRearDoor)).isChecked();
            sell.ad.powerHandbrake = ((ToggleButton)rootView.findViewById(R.id.optPowerHandbrake)).isChecked();
            sell.ad.autoHold = ((ToggleButton)rootView.findViewById(R.id.optAutoHold)).isChecked();
            sell.ad.autoPark = ((ToggleButton)rootView.findViewById(R.id.optAutoPark)).isChecked();
            sell.ad.xenonLight = ((ToggleButton)rootView.findViewById(R.id.optXenonLight)).isChecked();
            sell.ad.nightVision = ((ToggleButton)rootView.findViewById(R.id.optNightVision)).isChecked();
            sell.ad.dayLight = ((ToggleButton)rootView.findViewById(R.id.optDayLight)).isChecked();
            sell.ad.autoLight = ((ToggleButton)rootView.findViewById(R.id.optAutoLight)).isChecked();
            sell.ad.adaptiveLight = ((ToggleButton)rootView.findViewById(R.id.optAdaptiveLight)).isChecked();
            sell.ad.rainSensor = ((ToggleButton)rootView.findViewById(R.id.optRainSensor)).isChecked();
            sell.ad.lightWash = ((ToggleButton)rootView.findViewById(R.id.optLightWash)).isChecked();
            sell.ad.esp = ((ToggleButton)rootView.findViewById(R.id.optESP)).isChecked();
            sell.ad.ecoMode = ((ToggleButton)rootView.findViewById(R.id.optEcoMode)).isChecked();
            sell.ad.headup = ((ToggleButton)rootView.findViewById(R.id.optHeadup)).isChecked();
            sell.ad.radarFront = ((ToggleButton)rootView.findViewById(R.id.optRadarFront)).isChecked();
            sell.ad.radarSide = ((ToggleButton)rootView.findViewById(R.id.optRadarSide)).isChecked();
            sell.ad.laneRadar = ((ToggleButton)rootView.findViewById(R.id.optLaneRadar)).isChecked();
            sell.ad.heightLevel = ((ToggleButton)rootView.findViewById(R.id.optHeightLevel)).isChecked();
            sell.ad.tiltWheel = ((ToggleButton)rootView.findViewById(R.id.optTiltWheel)).isChecked();
            sell.ad.tiptronic = ((ToggleButton)rootView.findViewById(R.id.optTiptronic)).isChecked();
            sell.ad.diffLock = ((ToggleButton)rootView.findViewById(R.id.optDiffLock)).isChecked();
            sell.ad.turboCharge = ((ToggleButton)rootView.findViewById(R.id.optTurboCharge)).isChecked();
            sell.ad.outdoorTemperature = ((ToggleButton)rootView.findViewById(R.id.optOutdoorTemperature)).isChecked();
            sell.ad.tripMeter = ((ToggleButton)rootView.findViewById(R.id.optTripMeter)).isChecked();
            sell.ad.refrigerator = ((ToggleButton)rootView.findViewById(R.id.optRefrigerator)).isChecked();

            // Called only after all fields are written, so the activity shows the new values; the
            // dialog is dismissed afterwards.
            sell.showOptions();
            dismiss();
        } catch (Exception e) {
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the activity or other fragments have already put into the shared menu,
        // which now belongs to this fragment's toolbar.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button here is the up arrow enabled in onCreateView; pressing it closes the
        // dialog without copying any widget state into sell.ad.
        if (item.getItemId() == android.R.id.home) {
            dismiss();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the dialog fragment attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.dialog_fragment_lookup_option, container,
                false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        androidx.appcompat.app.AppCompatActivity act = (androidx.appcompat.app.AppCompatActivity) getActivity();
        // Makes this toolbar the host activity's support action bar, which is why the menu
        // callbacks above run for it.
        act.setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar ab = act.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        // The menu is cleared in onCreateOptionsMenu, so the fragment adds no items of its own.
        // Only the toolbar's home button is handled, and it dismisses the dialog.
        setHasOptionsMenu(true);
        // Must run after rootView is assigned, because every widget lookup in bindOptions goes
        // through it.
        bindOptions();

        return rootView;
    }

    /**
     * Fills the spinners one at a time: set headerLabel and optionLabels, run a CursorLoadTask and
     * wait for its cursor, then bind it with the matching sell.ad value as the preselected id.
     * Afterwards it sets each toggle button from the boolean field of the same name. Any exception
     * stops the remaining steps, leaving later widgets at their layout defaults.
     */
    private void bindOptions() {
        try {
            ActivitySell sell = (ActivitySell) getActivity();

            // Header and map for the airbag list; they must be set before the task below runs,
            // since the task reads them.
            headerLabel = "ایربگ ...";
            optionLabels = new HashMap<>();
            optionLabels.put(1, "1 ایربگ (راننده)");
            optionLabels.put(2, "2 ایربگ (راننده و شاگرد)");
            optionLabels.put(3, "3 ایربگ");
            optionLabels.put(4, "4 ایربگ");
            optionLabels.put(6, "6 ایربگ");
            optionLabels.put(7, "7 ایربگ");
            optionLabels.put(8, "8 ایربگ");
            optionLabels.put(9, "9 ایربگ");
            optionLabels.put(10, "10 ایربگ");
            optionLabels.put(11, "11 ایربگ");
            optionLabels.put(12, "12 ایربگ");

            // get() blocks until doInBackground has returned its cursor. Only then is it valid to
            // overwrite optionLabels and headerLabel for the next spinner.
            Cursor c = new CursorLoadTask().execute().get();
            // sell.ad.airbag is the row id to preselect; -1 leaves the spinner's default
            // selection.
            populateSpinner(c, (Spinner)rootView.findViewById(R.id.optAirbag), sell.ad.airbag);

            headerLabel = "مانیتور ...";
            optionLabels = new HashMap<>();
            optionLabels.put(1, "1 مانیتور");
            optionLabels.put(2, "2 مانیتور");
            optionLabels.put(3, "3 مانیتور");

            c = new CursorLoadTask().execute().get();
            populateSpinner(c, (Spinner)rootView.findViewById(R.id.optMonitor), sell.ad.monitor);

            headerLabel = "صندلی برقی ...";
            optionLabels = new HashMap<>();
            optionLabels.put(1, "1 صندلی (راننده)");
            optionLabels.put(2, "2 صندلی");
            optionLabels.put(4, "4 صندلی");
            optionLabels.put(5, "5 صندلی");
            optionLabels.put(7, "7 صندلی");

            c = new CursorLoadTask().execute().get();
            populateSpinner(c, (Spinner)rootView.findViewById(R.id.optPowerSeatSetting), sell.ad.powerSeatSetting);

            // The memory seat list uses the map built for the power seat spinner, with ids 1, 2,
            // 4, 5 and 7; only the header label changes. The heated and air-conditioned seat lists
            // below do the same.
            headerLabel = "حافظه صندلی ...";
            c = new CursorLoadTask().execute().get();
            populateSpinner(c, (Spinner)rootView.findViewById(R.id.optMemorySeatSetting), sell.ad.memorySeatSetting);

            headerLabel = "گرمکن صندلی ...";
            c = new CursorLoadTask().execute().get();
            populateSpinner(c, (Spinner)rootView.findViewById(R.id.optHeatedSeat), sell.ad.heatedSeat);

            headerLabel = "تهویه صندلی (سردکن) ...";
            c = new CursorLoadTask().execute().get();
            populateSpinner(c, (Spinner)rootView.findViewById(R.id.optAirConditionedSeat), sell.ad.airConditionedSeat);

            ((ToggleButton)rootView.findViewById(R.id.optIndoorLeather)).setChecked(sell.ad.indoorLeather);
            ((ToggleButton)rootView.findViewById(R.id.optIsofix)).setChecked(sell.ad.isofix);
            ((ToggleButton)rootView.findViewById(R.id.optPowerSideMirror)).setChecked(sell.ad.powerSideMirror);
            ((ToggleButton)rootView.findViewById(R.id.optPowerSideMirrorFold)).setChecked(sell.ad.powerSideMirrorFold);
            ((ToggleButton)rootView.findViewById(R.id.optSunroof)).setChecked(sell.ad.sunroof);
            ((ToggleButton)rootView.findViewById(R.id.optPanorama)).setChecked(sell.ad.panorama);
            ((ToggleButton)rootView.findViewById(R.id.optNavigator)).setChecked(sell.ad.navigator);
            ((ToggleButton)rootView.findViewById(R.id.optCompactDisc)).setChecked(sell.ad.compactDisc);
            ((ToggleButton)rootView.findViewById(R.id.optSubwoofer)).setChecked(sell.ad.subwoofer);
            ((ToggleButton)rootView.findViewById(R.id.optRemoteControl)).setChecked(sell.ad.remoteControl);
            ((ToggleButton)rootView.findViewById(R.id.optBluetooth)).setChecked(sell.ad.bluetooth);
            ((ToggleButton)rootView.findViewById(R.id.optWirelessCharger)).setChecked(sell.ad.wirelessCharger);
            ((ToggleButton)rootView.findViewById(R.id.optAntennaShark)).setChecked(sell.ad.antennaShark);

            ((ToggleButton)rootView.findViewById(R.id.optParkSensor)).setChecked(sell.ad.parkSensor);
            ((ToggleButton)rootView.findViewById(R.id.optRearGearCam)).setChecked(sell.ad.rearGearCam);
            ((ToggleButton)rootView.findViewById(R.id.optCruiseControl)).setChecked(sell.ad.cruiseControl);
            ((ToggleButton)rootView.findViewById(R.id.optEngineStart)).setChecked(sell.ad.engineStart);
            ((ToggleButton)rootView.findViewById(R.id.optDigitalCooler)).setChecked(sell.ad.digitalCooler);
            ((ToggleButton)rootView.findViewById(R.id.optSeatMassage)).setChecked(sell.ad.seatMassage);
            ((ToggleButton)rootView.findViewById(R.id.optWheelHeat)).setChecked(sell.ad.wheelHeat);
            ((ToggleButton)rootView.findViewById(R.id.optGearBehindWheel)).setChecked(sell.ad.gearBehindWheel);
            ((ToggleButton)rootView.findViewById(R.id.optRearDoor)).setChecked(sell.ad.rearDoor);
            ((ToggleButton)rootView.findViewById(R.id.optPowerHandbrake)).setChecked(sell.ad.powerHandbrake);
            ((ToggleButton)rootView.findViewById(R.id.optAutoHold)).setChecked(sell.ad.autoHold);
            ((ToggleButton)rootView.findViewById(R.id.optAutoPark)).setChecked(sell.ad.autoPark);
            ((ToggleButton)rootView.findViewById(R.id.optXenonLight)).setChecked(sell.ad.xenonLight);
            ((ToggleButton)rootView.findViewById(R.id.optNightVision)).setChecked(sell.ad.nightVision);
            ((ToggleButton)rootView.findViewById(R.id.optDayLight)).setChecked(sell.ad.dayLight);
            ((ToggleButton)rootView.findViewById(R.id.optAutoLight)).setChecked(sell.ad.autoLight);
            ((ToggleButton)rootView.findViewById(R.id.optAdaptiveLight)).setChecked(sell.ad.adaptiveLight);
            ((ToggleButton)rootView.findViewById(R.id.optRainSensor)).setChecked(sell.ad.rainSensor);
            ((ToggleButton)rootView.findViewById(R.id.optLightWash)).setChecked(sell.ad.lightWash);
            ((ToggleButton)rootView.findViewById(R.id.optESP)).setChecked(sell.ad.esp);
            ((ToggleButton)rootView.findViewById(R.id.optEcoMode)).setChecked(sell.ad.ecoMode);
            ((ToggleButton)rootView.findViewById(R.id.optHeadup)).setChecked(sell.ad.headup);
            ((ToggleButton)rootView.findViewById(R.id.optRadarFront)).setChecked(sell.ad.radarFront);
            ((ToggleButton)rootView.findViewById(R.id.optRadarSide)).setChecked(sell.ad.radarSide);
            ((ToggleButton)rootView.findViewById(R.id.optLaneRadar)).setChecked(sell.ad.laneRadar);
            ((ToggleButton)rootView.findViewById(R.id.optHeightLevel)).setChecked(sell.ad.heightLevel);
            ((ToggleButton)rootView.findViewById(R.id.optTiltWheel)).setChecked(sell.ad.tiltWheel);
            ((ToggleButton)rootView.findViewById(R.id.optTiptronic)).setChecked(sell.ad.tiptronic);
            ((ToggleButton)rootView.findViewById(R.id.optDiffLock)).setChecked(sell.ad.diffLock);
            ((ToggleButton)rootView.findViewById(R.id.optTurboCharge)).setChecked(sell.ad.turboCharge);
            ((ToggleButton)rootView.findViewById(R.id.optOutdoorTemperature)).setChecked(sell.ad.outdoorTemperature);
            ((ToggleButton)rootView.findViewById(R.id.optTripMeter)).setChecked(sell.ad.tripMeter);
            ((ToggleButton)rootView.findViewById(R.id.optRefrigerator)).setChecked(sell.ad.refrigerator);

            // Both fields are cleared only after every spinner has been filled. A CursorLoadTask
            // started after this point would pass null labels and a null header label to the
            // lookup query.
            headerLabel = null;
            // After this no query label data remains on the fragment; bindOptions is the only code
            // that sets these fields.
            optionLabels = null;

        } catch (Exception e) {
        }
    }

    // Builds a lookup cursor from the current optionLabels and headerLabel.
    private class CursorLoadTask extends AsyncTask<Integer, Void, Cursor> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Cursor doInBackground(Integer... params) {
            // The task reads the fragment's current optionLabels and headerLabel when it runs,
            // not when it is created. The caller waits on get() before changing either field, so
            // each query sees the labels set just before it.
            LookupDao dao = new LookupDao();
            // Returns the cursor handed to populateSpinner; each call creates its own LookupDao.
            return dao.queryNameValueList(optionLabels, false, headerLabel);
        }

        @Override
        protected void onPostExecute(Cursor result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Binds the cursor's name column to text1 of the platform dropdown row layout, then selects
     * the row whose id equals value. CursorAdapter takes row ids from the cursor's _id column, so
     * the query must provide one. For example, with ids 1, 2, 3, 4, 6 and value 4, the loop stops
     * at position 3. If no id matches, the adapter's default first row stays selected.
     */
    private void populateSpinner(Cursor data, Spinner spinner, int value) {
        String[] from = { "name" };
        int[] to = new int[] { android.R.id.text1 };

        androidx.cursoradapter.widget.CursorAdapter adapter = null;
        // A null or empty cursor gets no adapter, so the spinner keeps whatever adapter it had
        // before.
        if (data != null && data.getCount() > 0) {
            // Flag 0 means the adapter neither registers a content observer nor requeries the
            // cursor automatically.
            adapter = new androidx.cursoradapter.widget.SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, data, from, to, 0);
            spinner.setAdapter(adapter);
        }

        // -1 marks a value with nothing to preselect.
        if (value != -1) {
            // A linear scan that stops at the first matching id, so if ids repeat, the earliest
            // row wins.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItemId(i) == value) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
    }
}
