/*
 * Keeps a car-ad filter panel's specification choices in two copies: an editable set and a
 * committed set. Each choice is shown in an inflated layout by switching between a "pick" section
 * and a "value" section. Click handlers and the switch listener change the editable set, then ask
 * the parent FilterFragment to run searchCarAds. commitSelection copies the editable set into the
 * committed one, and discardSelection copies it back. buildQuery turns either set into a query
 * string through QueryBuilder, and bindFilters loads a map of codes into both sets. Each setter
 * checks rootView, so it can run before the view exists; onCreateView later replays the values
 * into the new view.
 */
package app.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.listing.NameResolver;
import app.listing.QueryBuilder;

import com.norlaria.R;

import java.util.Map;

/**
 * Filter state lives in plain fields, not in the view, so it outlasts onDestroyView and is shown
 * again by the next onCreateView.
 */
public class FilterSpecFragment extends Fragment {
    /**
     * Filled lazily by getInstance, so every later call gets the same object and the same filter
     * state.
     */
    private static FilterSpecFragment instance;
    /**
     * Non-null only between onCreateView and onDestroyView; every setter and bindFilters test it
     * before touching widgets.
     */
    private View rootView = null;
    // Last committed filter values
    private String
            savedBodyType = "",
            savedColor = "",
            savedGearbox = "",
            savedMadeIn = "",
            savedFuelType = "",
            savedPlate = "";
    /**
     * Committed switch states, copied to and from the four editable flags below by commitSelection
     * and discardSelection.
     */
    private boolean
            savedInstallment = false,
            savedDraft = false,
            savedCartex = false,
            savedPicture = false;
    // Values currently being edited
    private String
            bodyType = "",
            color = "",
            gearbox = "",
            madeIn = "",
            fuelType = "",
            plate = "";
    /**
     * Editable switch states, written by checkedListener and bindFilters and read by
     * buildQuery(true).
     */
    private boolean
            installment = false,
            draft = false,
            cartex = false,
            picture = false;

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static FilterSpecFragment getInstance() {
        if (instance == null) {
            instance = new FilterSpecFragment();
        }
        return instance;
    }

    /**
     * Only calls the base class; no filter field is written into the bundle, so the filter values
     * exist only as fields of the shared instance.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Copies every editable field over its committed twin, so afterwards buildQuery(false) returns
     * the same string as buildQuery(true); bindFilters calls this after loading a non-null map.
     */
    public void commitSelection() {
        savedBodyType = bodyType;
        savedColor = color;
        savedGearbox = gearbox;
        savedMadeIn = madeIn;
        savedFuelType = fuelType;
        savedPlate = plate;
        savedInstallment = installment;
        savedDraft = draft;
        savedCartex = cartex;
        savedPicture = picture;
    }

    /**
     * Restores the editable fields from the committed ones. It assigns fields directly instead of
     * calling the setters, so the visible sections keep showing the old edits until a setter runs
     * or the view is rebuilt.
     */
    public void discardSelection() {
        bodyType = savedBodyType;
        color = savedColor;
        gearbox = savedGearbox;
        madeIn = savedMadeIn;
        fuelType = savedFuelType;
        plate = savedPlate;
        installment = savedInstallment;
        draft = savedDraft;
        cartex = savedCartex;
        picture = savedPicture;
    }

    /**
     * Builds the query string by folding terms into result one at a time through
     * QueryBuilder.append, in a fixed order: BodyType, Color, Gearbox, MadeIn, FuelType, Plate,
     * then the four flags. Example: editable bodyType "22", color "" and picture true give
     * append(append("", term("BodyType", "22")), "Picture"). If every value is empty or false, the
     * method returns "".
     */
    public String buildQuery(boolean pending) {
        QueryBuilder qb = new QueryBuilder();
        String result = "";

        // true reads the values being edited, and false reads the last committed values.
        if (pending) {
            // Empty codes mean "no filter" and add no term.
            if (!bodyType.isEmpty()) {
                result = qb.append(result, qb.term("BodyType", bodyType));
            }
            if (!color.isEmpty()) {
                result = qb.append(result, qb.term("Color", color));
            }
            if (!gearbox.isEmpty()) {
                result = qb.append(result, qb.term("Gearbox", gearbox));
            }
            if (!madeIn.isEmpty()) {
                result = qb.append(result, qb.term("MadeIn", madeIn));
            }
            if (!fuelType.isEmpty()) {
                result = qb.append(result, qb.term("FuelType", fuelType));
            }
            if (!plate.isEmpty()) {
                result = qb.append(result, qb.term("Plate", plate));
            }
            // Flags add only their bare name, with no value, and only when true.
            if (installment) {
                result = qb.append(result, "Installment");
            }
            if (draft) {
                result = qb.append(result, "Draft");
            }
            if (cartex) {
                result = qb.append(result, "Cartex");
            }
            if (picture) {
                result = qb.append(result, "Picture");
            }
        } else {
            // Same order and rules as the pending branch, applied to the committed copies.
            if (!savedBodyType.isEmpty()) {
                result = qb.append(result, qb.term("BodyType", savedBodyType));
            }
            if (!savedColor.isEmpty()) {
                result = qb.append(result, qb.term("Color", savedColor));
            }
            if (!savedGearbox.isEmpty()) {
                result = qb.append(result, qb.term("Gearbox", savedGearbox));
            }
            if (!savedMadeIn.isEmpty()) {
                result = qb.append(result, qb.term("MadeIn", savedMadeIn));
            }
            if (!savedFuelType.isEmpty()) {
                result = qb.append(result, qb.term("FuelType", savedFuelType));
            }
            if (!savedPlate.isEmpty()) {
                result = qb.append(result, qb.term("Plate", savedPlate));
            }
            if (savedInstallment) {
                result = qb.append(result, "Installment");
            }
            if (savedDraft) {
                result = qb.append(result, "Draft");
            }
            if (savedCartex) {
                result = qb.append(result, "Cartex");
            }
            if (savedPicture) {
                result = qb.append(result, "Picture");
            }
        }
        return result;
    }

    /**
     * Stores the editable colour code and, if a view exists, redraws the colour section to match.
     * The code goes to buildQuery whether or not it maps to a swatch.
     */
    public void setColor(String color) {
        this.color = color;
        if (rootView != null) {
            // All nine swatch sections are hidden first, so that at most one is visible after the
            // switch below.
            View sub = rootView.findViewById(R.id.secBodyColorWhite);
            if (sub.getVisibility() == View.VISIBLE) {
                sub.setVisibility(View.GONE);
            }
            sub = rootView.findViewById(R.id.secBodyColorGray);
            if (sub.getVisibility() == View.VISIBLE) {
                sub.setVisibility(View.GONE);
            }
            sub = rootView.findViewById(R.id.secBodyColorBlack);
            if (sub.getVisibility() == View.VISIBLE) {
                sub.setVisibility(View.GONE);
            }
            sub = rootView.findViewById(R.id.secBodyColorPurple);
            if (sub.getVisibility() == View.VISIBLE) {
                sub.setVisibility(View.GONE);
            }
            sub = rootView.findViewById(R.id.secBodyColorRed);
            if (sub.getVisibility() == View.VISIBLE) {
                sub.setVisibility(View.GONE);
            }
            sub = rootView.findViewById(R.id.secBodyColorBrown);
            if (sub.getVisibility() == View.VISIBLE) {
                sub.setVisibility(View.GONE);
            }
            sub = rootView.findViewById(R.id.secBodyColorYellow);
            if (sub.getVisibility() == View.VISIBLE) {
                sub.setVisibility(View.GONE);
            }
            sub = rootView.findViewById(R.id.secBodyColorGreen);
            if (sub.getVisibility() == View.VISIBLE) {
                sub.setVisibility(View.GONE);
            }
            sub = rootView.findViewById(R.id.secBodyColorBlue);
            if (sub.getVisibility() == View.VISIBLE) {
                sub.setVisibility(View.GONE);
            }
            // No colour is chosen, so the category picker comes back and the value row is hidden.
            if (color.isEmpty()) {
                sub = rootView.findViewById(R.id.secBodyColorCat);
                sub.setVisibility(View.VISIBLE);
                sub = rootView.findViewById(R.id.secBodyColorValue);
                sub.setVisibility(View.GONE);
            } else {
                sub = rootView.findViewById(R.id.secBodyColorCat);
                if (sub.getVisibility() == View.VISIBLE) {
                    sub.setVisibility(View.GONE);
                }
                // Each code shows its named swatch section: "500" Blue, "510" Green, "520" Yellow,
                // "530" Brown, "540" Red, "550" Purple, "560" Black, "570" Gray, "580" White.
                switch (color) {
                    case "500":
                        sub = rootView.findViewById(R.id.secBodyColorBlue);
                        sub.setVisibility(View.VISIBLE);
                        break;
                    case "510":
                        sub = rootView.findViewById(R.id.secBodyColorGreen);
                        sub.setVisibility(View.VISIBLE);
                        break;
                    case "520":
                        sub = rootView.findViewById(R.id.secBodyColorYellow);
                        sub.setVisibility(View.VISIBLE);
                        break;
                    case "530":
                        sub = rootView.findViewById(R.id.secBodyColorBrown);
                        sub.setVisibility(View.VISIBLE);
                        break;
                    case "540":
                        sub = rootView.findViewById(R.id.secBodyColorRed);
                        sub.setVisibility(View.VISIBLE);
                        break;
                    case "550":
                        sub = rootView.findViewById(R.id.secBodyColorPurple);
                        sub.setVisibility(View.VISIBLE);
                        break;
                    case "560":
                        sub = rootView.findViewById(R.id.secBodyColorBlack);
                        sub.setVisibility(View.VISIBLE);
                        break;
                    case "570":
                        sub = rootView.findViewById(R.id.secBodyColorGray);
                        sub.setVisibility(View.VISIBLE);
                        break;
                    case "580":
                        sub = rootView.findViewById(R.id.secBodyColorWhite);
                        sub.setVisibility(View.VISIBLE);
                        break;
                    // Any other code leaves all swatches hidden, but the value row below is still
                    // shown.
                    default:
                }
                sub = rootView.findViewById(R.id.secBodyColorValue);
                sub.setVisibility(View.VISIBLE);
                // The label comes from NameResolver using the integer form of the code; for
                // example "530" calls getNameValueName(530). A non-numeric code makes
                // Integer.valueOf throw, the catch swallows it, and the label stays "".
                String value = "";
                try {
                    NameResolver nr = new NameResolver();
                    value = nr.getNameValueName(Integer.valueOf(color));
                    // Codes ending in 0 stand for a whole colour range
                    if (color.endsWith("0")) {
                        // All nine codes in the switch end in 0, so each of them gets this fixed
                        // prefix and the trailing dots around the resolved name.
                        value = "\u0637\u06cc\u0641 " + value + " ..";
                    }
                } catch (Exception ignored) {
                }
                // Runs for every non-empty code, so an unresolved code clears any label left from
                // before.
                TextView txt = rootView.findViewById(R.id.txtBodyColorValue);
                txt.setText(value);
            }
        }
    }

    /**
     * Stores the editable body-type code and switches between the picker (empty code) and the
     * value row. Codes "21" to "28" pick a fixed label; any other non-empty code shows the value
     * row with an empty label.
     */
    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
        if (rootView != null) {
            if (bodyType.isEmpty()) {
                View sub = rootView.findViewById(R.id.secBodyType);
                sub.setVisibility(View.VISIBLE);
                sub = rootView.findViewById(R.id.secBodyTypeValue);
                sub.setVisibility(View.GONE);
            } else {
                View sub = rootView.findViewById(R.id.secBodyType);
                sub.setVisibility(View.GONE);
                sub = rootView.findViewById(R.id.secBodyTypeValue);
                sub.setVisibility(View.VISIBLE);
                String value;
                switch (bodyType) {
                    case "21":
                        value = "\u0635\u0646\u062f\u0648\u0642\u062f\u0627\u0631";
                        break;
                    case "22":
                        value = "\u0647\u0627\u0686 \u0628\u06a9";
                        break;
                    case "23":
                        value = "\u0627\u0633\u062a\u06cc\u0634\u0646";
                        break;
                    case "24":
                        value = "\u0634\u0627\u0633\u06cc \u0628\u0644\u0646\u062f";
                        break;
                    case "25":
                        value = "\u0648\u0646";
                        break;
                    case "26":
                        value = "\u0648\u0627\u0646\u062a";
                        break;
                    case "27":
                        value = "\u06a9\u0648\u067e\u0647";
                        break;
                    case "28":
                        value = "\u06a9\u0631\u0648\u06a9";
                        break;
                    default:
                        value = "";
                }
                TextView txt = rootView.findViewById(R.id.txtBodyTypeValue);
                txt.setText(value);
            }
        }
    }

    /**
     * Same pattern for the origin filter, using codes "751", "752" and "753". Its views use the
     * BuiltIn ids, and clickBuiltIn and the close tag "BuiltIn" lead here.
     */
    public void setMadeIn(String madeIn) {
        this.madeIn = madeIn;
        if (rootView != null) {
            if (madeIn.isEmpty()) {
                View sub = rootView.findViewById(R.id.secBuiltIn);
                sub.setVisibility(View.VISIBLE);
                sub = rootView.findViewById(R.id.secBuiltInValue);
                sub.setVisibility(View.GONE);
            } else {
                View sub = rootView.findViewById(R.id.secBuiltIn);
                sub.setVisibility(View.GONE);
                sub = rootView.findViewById(R.id.secBuiltInValue);
                sub.setVisibility(View.VISIBLE);
                String value;
                switch (madeIn) {
                    case "751":
                        value = "\u062f\u0627\u062e\u0644\u06cc (\u0633\u0627\u062e\u062a \u06cc\u0627 \u0645\u0648\u0646\u062a\u0627\u0698)";
                        break;
                    case "752":
                        value = "\u062e\u0627\u0631\u062c\u06cc (\u0634\u0631\u06a9\u062a\u06cc)";
                        break;
                    case "753":
                        value = "\u062e\u0627\u0631\u062c\u06cc (\u0648\u0627\u0631\u062f\u0627\u062a\u06cc)";
                        break;
                    default:
                        value = "";
                }
                TextView txt = rootView.findViewById(R.id.txtBuiltInValue);
                txt.setText(value);
            }
        }
    }

    /**
     * Same pattern for fuel, using codes "211" to "215". Any other non-empty code gives an empty
     * label.
     */
    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
        if (rootView != null) {
            if (fuelType.isEmpty()) {
                View sub = rootView.findViewById(R.id.secFuel);
                sub.setVisibility(View.VISIBLE);
                sub = rootView.findViewById(R.id.secFuelValue);
                sub.setVisibility(View.GONE);
            } else {
                View sub = rootView.findViewById(R.id.secFuel);
                sub.setVisibility(View.GONE);
                sub = rootView.findViewById(R.id.secFuelValue);
                sub.setVisibility(View.VISIBLE);
                String value;
                switch (fuelType) {

                    case "211":
                        value = "\u0628\u0646\u0632\u06cc\u0646";
                        break;
                    case "212":
                        value = "\u062f\u0648\u06af\u0627\u0646\u0647 \u0633\u0648\u0632";
                        break;
                    case "213":
                        value = "\u0647\u06cc\u0628\u0631\u06cc\u062f";
                        break;
                    case "214":
                        value = "\u062f\u06cc\u0632\u0644";
                        break;
                    case "215":
                        value = "\u0627\u0644\u06a9\u062a\u0631\u06cc\u06a9\u06cc";
                        break;
                    default:
                        value = "";
                }
                TextView txt = rootView.findViewById(R.id.txtFuelValue);
                txt.setText(value);
            }
        }
    }

    /**
     * Same pattern for the gearbox, using codes "201" and "202".
     */
    public void setGearbox(String gearbox) {
        this.gearbox = gearbox;
        if (rootView != null) {
            if (gearbox.isEmpty()) {
                View sub = rootView.findViewById(R.id.secGearbox);
                sub.setVisibility(View.VISIBLE);
                sub = rootView.findViewById(R.id.secGearboxValue);
                sub.setVisibility(View.GONE);
            } else {
                View sub = rootView.findViewById(R.id.secGearbox);
                sub.setVisibility(View.GONE);
                sub = rootView.findViewById(R.id.secGearboxValue);
                sub.setVisibility(View.VISIBLE);
                String value;
                switch (gearbox) {
                    case "201":
                        value = "\u062f\u0646\u062f\u0647 \u0627\u062a\u0648\u0645\u0627\u062a";
                        break;
                    case "202":
                        value = "\u062f\u0646\u062f\u0647 \u062f\u0633\u062a\u06cc";
                        break;
                    default:
                        value = "";
                }
                TextView txt = rootView.findViewById(R.id.txtGearboxValue);
                txt.setText(value);
            }
        }
    }

    /**
     * Same pattern for the plate, using codes "11" and "12". Unlike the other setters, an unknown
     * non-empty code gets a fixed fallback label instead of an empty one.
     */
    public void setPlate(String plate) {
        this.plate = plate;
        if (rootView != null) {
            if (plate.isEmpty()) {
                View sub = rootView.findViewById(R.id.secPlate);
                sub.setVisibility(View.VISIBLE);
                sub = rootView.findViewById(R.id.secPlateValue);
                sub.setVisibility(View.GONE);
            } else {
                View sub = rootView.findViewById(R.id.secPlate);
                sub.setVisibility(View.GONE);
                sub = rootView.findViewById(R.id.secPlateValue);
                sub.setVisibility(View.VISIBLE);
                String value;
                switch (plate) {
                    case "11":
                        value = "\u0645\u0644\u06cc";
                        break;
                    case "12":
                        value = "\u0645\u0646\u0637\u0642\u0647 \u0622\u0632\u0627\u062f";
                        break;
                    default:
                        value = "\u0646\u0627\u0645\u0634\u062e\u0635";
                }
                TextView txt = rootView.findViewById(R.id.txtPlateValue);
                txt.setText(value);
            }
        }
    }

    /**
     * Loads filter codes from a map into the editable fields through the setters, so the view
     * updates too. Each Integer is turned into its decimal string: {"Color": 540} calls
     * setColor("540"). A key that is missing leaves that field's earlier value in place instead of
     * clearing it.
     */
    public void bindFilters(Map<String, Integer> data) {
        if (data != null) {
            if (data.containsKey("BodyType")) {
                setBodyType(data.get("BodyType").toString());
            }
            if (data.containsKey("Color")) {
                setColor(data.get("Color").toString());
            }
            if (data.containsKey("Gearbox")) {
                setGearbox(data.get("Gearbox").toString());
            }
            if (data.containsKey("FuelType")) {
                setFuelType(data.get("FuelType").toString());
            }
            if (data.containsKey("MadeIn")) {
                setMadeIn(data.get("MadeIn").toString());
            }
            if (data.containsKey("Plate")) {
                setPlate(data.get("Plate").toString());
            }

            // Only the presence of a flag key counts and its value is ignored, so {"Draft": 0}
            // still sets draft to true.
            installment = data.containsKey("Installment");
            draft = data.containsKey("Draft");
            cartex = data.containsKey("Cartex");
            picture = data.containsKey("Picture");
            // A non-null map is committed at once, so buildQuery(false) reflects it straight away.
            commitSelection();
        } else {
            // A null map clears every editable value but does not commit, so the committed set
            // keeps its earlier values until commitSelection runs.
            setBodyType("");
            setColor("");
            setGearbox("");
            setMadeIn("");
            setFuelType("");
            setPlate("");

            installment = false;
            draft = false;
            cartex = false;
            picture = false;
        }

        // The switches are synced after both branches, because the flags above were assigned
        // directly and not through the listener.
        if (rootView != null) {
            // Detach the listener while updating so no search is triggered
            SwitchCompat switcher = rootView.findViewWithTag("Installment");
            switcher.setOnCheckedChangeListener(null);
            switcher.setChecked(installment);
            switcher.setOnCheckedChangeListener(checkedListener);
            switcher = rootView.findViewWithTag("Draft");
            switcher.setOnCheckedChangeListener(null);
            switcher.setChecked(draft);
            switcher.setOnCheckedChangeListener(checkedListener);
            switcher = rootView.findViewWithTag("Cartex");
            switcher.setOnCheckedChangeListener(null);
            switcher.setChecked(cartex);
            switcher.setOnCheckedChangeListener(checkedListener);
            switcher = rootView.findViewWithTag("Picture");
            switcher.setOnCheckedChangeListener(null);
            switcher.setChecked(picture);
            switcher.setOnCheckedChangeListener(checkedListener);
        }
    }

    /**
     * Shared by all four switches; it works out which flag changed from the view's tag, then
     * starts a search.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The tag is trimmed before matching. A tag outside the four cases changes no flag but
            // still leads to the search.
            switch (compoundButton.getTag().toString().trim()) {
                case "Installment":
                    installment = isChecked;
                    break;
                case "Draft":
                    draft = isChecked;
                    // Draft and Cartex exclude each other; unchecking the other switch re-enters this listener
                    if (draft && cartex) {
                        SwitchCompat toggle = rootView.findViewWithTag("Cartex");
                        if (toggle != null) {
                            toggle.setChecked(false);
                        }
                        // Returning avoids a second search: the nested setChecked(false) call
                        // above runs this listener for Cartex, and that call reaches the search
                        // itself.
                        return;
                    }
                    break;
                case "Cartex":
                    cartex = isChecked;
                    // Mirror of the Draft case: checking Cartex unchecks Draft, and the search
                    // runs from the nested call.
                    if (cartex && draft) {
                        SwitchCompat toggle = rootView.findViewWithTag("Draft");
                        if (toggle != null) {
                            toggle.setChecked(false);
                        }
                        return;
                    }
                    break;
                case "Picture":
                    picture = isChecked;
                    break;
            }
            ((FilterFragment) getParentFragment()).searchCarAds();
        }
    };

    /**
     * The clicked view's trimmed tag holds the body-type code; it becomes the editable value and a
     * search runs at once, without a commit.
     */
    public void clickBodyType(View sender) {
        setBodyType(sender.getTag().toString().trim());
        ((FilterFragment) getParentFragment()).searchCarAds();
    }


    /**
     * The tag holds an origin code ("751" to "753"), which goes into madeIn.
     */
    public void clickBuiltIn(View sender) {
        setMadeIn(sender.getTag().toString().trim());
        ((FilterFragment) getParentFragment()).searchCarAds();
    }


    /**
     * The tag names a section, not a code, and some names differ from the query keys: "BodyColor",
     * "BuiltIn" and "Fuel" clear color, madeIn and fuelType. An unmatched tag clears nothing but
     * still searches.
     */
    public void clickCloseSpecValue(View sender) {
        switch (sender.getTag().toString().trim()) {
            case "BodyType":
                setBodyType("");
                break;
            case "BodyColor":
                setColor("");
                break;
            case "BuiltIn":
                setMadeIn("");
                break;
            case "Fuel":
                setFuelType("");
                break;
            case "Gearbox":
                setGearbox("");
                break;
            case "Plate":
                setPlate("");
                break;
        }
        ((FilterFragment) getParentFragment()).searchCarAds();
    }


    /**
     * The tag holds a fuel code such as "211"; it is stored and searched with straight away.
     */
    public void clickFuel(View sender) {
        setFuelType(sender.getTag().toString().trim());
        ((FilterFragment) getParentFragment()).searchCarAds();
    }

    /**
     * The tag holds a gearbox code, "201" or "202".
     */
    public void clickGearbox(View sender) {
        setGearbox(sender.getTag().toString().trim());
        ((FilterFragment) getParentFragment()).searchCarAds();
    }


    /**
     * The tag holds a plate code. Codes other than "11" and "12" still store and search, and show
     * the fallback label.
     */
    public void clickPlate(View sender) {
        setPlate(sender.getTag().toString().trim());
        ((FilterFragment) getParentFragment()).searchCarAds();
    }


    /**
     * The tag holds a colour code, for example "540", which shows the Red swatch and a resolved
     * label.
     */
    public void clickSelectColor(View sender) {
        setColor(sender.getTag().toString().trim());
        ((FilterFragment) getParentFragment()).searchCarAds();
    }

    /**
     * Inflates a fresh layout and replays the editable values kept in the fields, so a rebuilt
     * view shows the same selections as before.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_filter_spec, container, false);


        // rootView must be set before these calls; otherwise the setters would only store values
        // and skip the UI.
        setBodyType(bodyType);
        setColor(color);
        setGearbox(gearbox);
        setMadeIn(madeIn);
        setFuelType(fuelType);
        setPlate(plate);

        // Each switch is checked before its listener is attached, so restoring state does not
        // change any flag or trigger a search.
        SwitchCompat switcher = rootView.findViewWithTag("Installment");
        switcher.setChecked(installment);
        switcher.setOnCheckedChangeListener(checkedListener);
        switcher = rootView.findViewWithTag("Draft");
        switcher.setChecked(draft);
        switcher.setOnCheckedChangeListener(checkedListener);
        switcher = rootView.findViewWithTag("Cartex");
        switcher.setChecked(cartex);
        switcher.setOnCheckedChangeListener(checkedListener);
        switcher = rootView.findViewWithTag("Picture");
        switcher.setChecked(picture);
        switcher.setOnCheckedChangeListener(checkedListener);

        return rootView;
    }

    /**
     * Clearing rootView makes later setter calls update only the fields, while the filter values
     * stay for the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }
}
