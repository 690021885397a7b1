/*
 * Holds the car-specification part of a search filter as a set of selected codes and on/off flags,
 * shows them in an inflated layout, and turns them into a query string through QueryBuilder.
 * Selections arrive in one of two ways: click handlers read each clicked view's tag, or
 * restoreState copies them from a map of earlier terms. Each setter stores its code, and only
 * while a view exists it swaps a section's prompt row for its value row and fills in a label.
 * onCreateView replays the stored fields through the setters and switches, so values set while no
 * view existed appear once the layout is built. buildQuery reads the same fields, so it reflects
 * the selection whether or not a view is shown.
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

import com.norlaria.R;

import app.listing.NameResolver;
import app.listing.QueryBuilder;

import java.util.Map;

/**
 * <p>Fragment کادر "مشخصات خودرو" در قسمت جستجو
 */
public class FilterSpecFragment2 extends Fragment {

    /**
     * getInstance lazily creates one shared instance and returns it on every later call, so the
     * selection fields below outlive any single view of the fragment.
     */
    private static FilterSpecFragment2 instance = null;

    /**
     * Null before onCreateView and after onDestroyView; each setter checks it and, while it is
     * null, only stores its value.
     */
    private View rootView = null;

    /**
     * Each string holds the selected code for one section, and the empty string means no
     * selection; buildQuery skips empty ones and the setters show the section's prompt row for
     * them.
     */
    private String bodyType = "";
    private String bodyColor = "";
    private String gearbox = "";
    private String madeIn = "";
    private String fuelType = "";
    private String plate = "";
    /**
     * Flags driven by the four switches; only a true flag adds its bare word to the query.
     */
    private boolean installment = false;
    private boolean draft = false;
    private boolean cartex = false;
    private boolean picture = false;

    public static FilterSpecFragment2 getInstance(){
        if (instance == null){
            instance = new FilterSpecFragment2();
        }
        return instance;
    }

    public FilterSpecFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Adds one term per non-empty code, then one bare word per true flag, in this fixed order,
     * each through qb.append onto the running result. With nothing selected it returns the empty
     * string. For example, bodyType "22" with draft on gives append("", term("BodyType","22")),
     * then an append of that result with "Draft".
     */
    public String buildQuery () {

        QueryBuilder qb = new QueryBuilder();
        String qres = "";

        if (!bodyType.isEmpty()) {
            // qres is still empty at this point, so passing "" is the same as passing qres.
            qres = qb.append("", qb.term("BodyType",bodyType));
        }

        if (!bodyColor.isEmpty()) {
            qres = qb.append(qres, qb.term("Color", bodyColor));
        }

        if (!gearbox.isEmpty()) {
            qres = qb.append(qres, qb.term("Gearbox", gearbox));
        }

        if (!madeIn.isEmpty()) {
            qres = qb.append(qres, qb.term("MadeIn", madeIn));
        }

        if (!fuelType.isEmpty()) {
            qres = qb.append(qres, qb.term("FuelType", fuelType));
        }

        if (!plate.isEmpty()) {
            qres = qb.append(qres, qb.term("Plate", plate));
        }

        if (installment) {
            qres = qb.append(qres, "Installment");
        }

        if (draft) {
            qres = qb.append(qres, "Draft");
        }

        if (cartex) {
            qres = qb.append(qres, "Cartex");
        }

        if (picture) {
            qres = qb.append(qres, "Picture");
        }

        return qres;
    }

    /**
     * The code is stored before the view check, so a call made with no view still takes effect for
     * buildQuery and for the next onCreateView.
     */
    public void setBodyColor (String code) {
        bodyColor = code;
        if (rootView == null) return;

        // All nine color wells are hidden before one is shown, so moving from one color to another
        // never leaves two wells visible.
        View v = rootView.findViewById(R.id.secBodyColorWhite);
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        }


        v = rootView.findViewById(R.id.secBodyColorGray);
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        }


        v = rootView.findViewById(R.id.secBodyColorBlack);
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        }


        v = rootView.findViewById(R.id.secBodyColorPurple);
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        }


        v = rootView.findViewById(R.id.secBodyColorRed);
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        }


        v = rootView.findViewById(R.id.secBodyColorBrown);
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        }


        v = rootView.findViewById(R.id.secBodyColorYellow);
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        }

        v = rootView.findViewById(R.id.secBodyColorGreen);
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        }

        v = rootView.findViewById(R.id.secBodyColorBlue);
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        }


        // An empty code, as sent by clickCloseSpecValue, brings back the prompt row and hides the
        // value row.
        if (bodyColor.isEmpty()) {
            rootView.findViewById(R.id.secBodyColorCat).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.secBodyColorValue).setVisibility(View.GONE);

        } else {
            View well;

            v = rootView.findViewById(R.id.secBodyColorCat);
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.GONE);
            }

            // Each of the nine listed codes shows one well; any other code shows no well but still
            // shows the value row and its label.
            switch (bodyColor) {
                case "500":
                    well = rootView.findViewById(R.id.secBodyColorBlue);
                    well.setVisibility(View.VISIBLE);
                    break;

                case "510":
                    well = rootView.findViewById(R.id.secBodyColorGreen);
                    well.setVisibility(View.VISIBLE);
                    break;

                case "520":
                    well = rootView.findViewById(R.id.secBodyColorYellow);
                    well.setVisibility(View.VISIBLE);
                    break;

                case "530":
                    well = rootView.findViewById(R.id.secBodyColorBrown);
                    well.setVisibility(View.VISIBLE);
                    break;

                case "540":
                    well = rootView.findViewById(R.id.secBodyColorRed);
                    well.setVisibility(View.VISIBLE);
                    break;

                case "550":
                    well = rootView.findViewById(R.id.secBodyColorPurple);
                    well.setVisibility(View.VISIBLE);
                    break;

                case "560":
                    well = rootView.findViewById(R.id.secBodyColorBlack);
                    well.setVisibility(View.VISIBLE);
                    break;

                case "570":
                    well = rootView.findViewById(R.id.secBodyColorGray);
                    well.setVisibility(View.VISIBLE);
                    break;

                case "580":
                    well = rootView.findViewById(R.id.secBodyColorWhite);
                    well.setVisibility(View.VISIBLE);
                    break;
            }

            rootView.findViewById(R.id.secBodyColorValue).setVisibility(View.VISIBLE);

            String text = "";
            try {
                // The code is parsed as an integer and looked up by NameResolver. Codes ending in
                // 0, such as all nine above, get the name wrapped in a fixed prefix and "..",
                // while a code such as "501" would get the plain name.
                text = new NameResolver().getNameValueName(Integer.valueOf(bodyColor));
                if (bodyColor.endsWith("0")) {
                    text = "طیف "+text+" ..";
                }
            } catch (Exception ignored) {}  // a non-numeric code leaves the label empty

            TextView txtColorValue = rootView.findViewById(R.id.txtBodyColorValue);
            txtColorValue.setText(text);
        }
    }

    /**
     * Same pattern as the other setters: store the code, return if there is no view, then either
     * show the prompt row or hide it and show the value row with a label from the switch.
     */
    public void setBodyType (String input) {

        bodyType = input;
        if (rootView == null) return;

        if (bodyType.isEmpty()) {
            rootView.findViewById(R.id.secBodyType).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.secBodyTypeValue).setVisibility(View.GONE);

        } else {
            rootView.findViewById(R.id.secBodyType).setVisibility(View.GONE);
            rootView.findViewById(R.id.secBodyTypeValue).setVisibility(View.VISIBLE);

            /* شبه کدگشایی ساده*/
            String text = "";
            // There is no default branch, so an unlisted code leaves the label empty while the
            // value row stays visible.
            switch (bodyType) {
                case "21":
                    text = "صندوقدار";
                    break;

                case "22":
                    text = "هاچ بک";
                    break;

                case "23":
                    text = "استیشن";
                    break;

                case "24":
                    text = "شاسی بلند";
                    break;

                case "25":
                    text = "ون";
                    break;

                case "26":
                    text = "وانت";
                    break;

                case "27":
                    text = "کوپه";
                    break;

                case "28":
                    text = "کروک";
                    break;

            }

            TextView txtTypeValue = rootView.findViewById(R.id.txtBodyTypeValue);
            txtTypeValue.setText(text);
        }


    }

    /**
     * Stores into madeIn; the section ids and the close tag use the name BuiltIn, while the query
     * key is MadeIn.
     */
    public void setBuiltIn (String input) {

        madeIn = input;
        if (rootView == null) return;

        if (madeIn.isEmpty()) {
            rootView.findViewById(R.id.secBuiltIn).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.secBuiltInValue).setVisibility(View.GONE);

        } else {
            rootView.findViewById(R.id.secBuiltIn).setVisibility(View.GONE);
            rootView.findViewById(R.id.secBuiltInValue).setVisibility(View.VISIBLE);

            /* شبه کدگشایی ساده*/
            String text = "";
            switch (madeIn) {
                case "751":
                    text = "داخلی (ساخت یا مونتاژ)";
                    break;

                case "752":
                    text = "خارجی (شرکتی)";
                    break;

                case "753":
                    text = "خارجی (وارداتی)";
                    break;
            }

            TextView txtTypeValue = rootView.findViewById(R.id.txtBuiltInValue);
            txtTypeValue.setText(text);
        }
    }

    /**
     * Stores into fuelType, whose close tag is "Fuel" and whose query key is "FuelType"; an
     * unlisted code leaves the label empty.
     */
    public void setFuelType (String input) {

        fuelType = input;
        if (rootView == null) return;

        if (fuelType.isEmpty()) {
            rootView.findViewById(R.id.secFuel).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.secFuelValue).setVisibility(View.GONE);

        } else {
            rootView.findViewById(R.id.secFuel).setVisibility(View.GONE);
            rootView.findViewById(R.id.secFuelValue).setVisibility(View.VISIBLE);

            /* شبه کدگشایی ساده*/
            String text = "";
            switch (fuelType) {
                case "211":
                    text = "بنزین";
                    break;

                case "212":
                    text = "دوگانه سوز";
                    break;

                case "213":
                    text = "هیبرید";
                    break;

                case "214":
                    text = "دیزل";
                    break;

                case "215":
                    text = "الکتریکی";
                    break;
            }

            TextView txtTypeValue = rootView.findViewById(R.id.txtFuelValue);
            txtTypeValue.setText(text);
        }

    }

    /**
     * Only the two listed codes get a label; any other non-empty code shows an empty value row.
     */
    public void setGearbox (String input) {

        gearbox = input;
        if (rootView == null) return;

        if (gearbox.isEmpty()) {
            rootView.findViewById(R.id.secGearbox).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.secGearboxValue).setVisibility(View.GONE);

        } else {
            rootView.findViewById(R.id.secGearbox).setVisibility(View.GONE);
            rootView.findViewById(R.id.secGearboxValue).setVisibility(View.VISIBLE);

            /* شبه کدگشایی ساده*/
            String text = "";
            switch (gearbox) {
                case "201":
                    text = "دنده اتومات";
                    break;

                case "202":
                    text = "دنده دستی";
                    break;
            }

            TextView txtTypeValue = rootView.findViewById(R.id.txtGearboxValue);
            txtTypeValue.setText(text);
        }
    }

    public void setPlate (String input) {

        plate = input;
        if (rootView == null) return;

        if (plate.isEmpty()) {
            rootView.findViewById(R.id.secPlate).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.secPlateValue).setVisibility(View.GONE);

        } else {
            rootView.findViewById(R.id.secPlate).setVisibility(View.GONE);
            rootView.findViewById(R.id.secPlateValue).setVisibility(View.VISIBLE);

            /* شبه کدگشایی ساده*/
            String text = "";
            // Unlike the other setters this switch has a default, so any unlisted non-empty code
            // still gets a fixed label rather than an empty one.
            switch (plate) {
                case "11":
                    text = "ملی";
                    break;

                case "12":
                    text = "منطقه آزاد";
                    break;

                default:
                    text = "نامشخص";
            }

            TextView txtTypeValue = rootView.findViewById(R.id.txtPlateValue);
            txtTypeValue.setText(text);
        }

    }

    /**
     * Sets only the fields, turning each Integer value into its decimal string, and touches no
     * views or switches; they show the new state when onCreateView next replays the fields. A null
     * map clears every selection and flag.
     */
    public void restoreState (Map<String, Integer> QueryMap){

        if (QueryMap == null) {
            bodyType = "";
            bodyColor = "";
            gearbox = "";
            fuelType = "";
            madeIn = "";
            plate = "";

            installment = false;
            draft = false;
            cartex = false;
            picture = false;

        } else {

            // A missing key clears its field, so the map replaces the whole selection rather than
            // merging into it.
            if (QueryMap.containsKey("BodyType")) {
                bodyType = QueryMap.get("BodyType").toString();

            } else {
                bodyType = "";
            }


            if (QueryMap.containsKey("Color")) {
                bodyColor = QueryMap.get("Color").toString();

            } else {
                bodyColor = "";
            }


            if (QueryMap.containsKey("Gearbox")) {
                gearbox = QueryMap.get("Gearbox").toString();

            } else {
                gearbox = "";
            }


            if (QueryMap.containsKey("FuelType")) {
                fuelType = QueryMap.get("FuelType").toString();

            } else {
                fuelType = "";
            }


            if (QueryMap.containsKey("MadeIn")) {
                madeIn = QueryMap.get("MadeIn").toString();

            } else {
                madeIn = "";
            }


            if (QueryMap.containsKey("Plate")) {
                plate = QueryMap.get("Plate").toString();

            } else {
                plate = "";
            }

            // Each flag depends only on whether its key is present; the mapped value is ignored.
            installment = QueryMap.containsKey("Installment");

            draft = QueryMap.containsKey("Draft");

            cartex = QueryMap.containsKey("Cartex");

            picture = QueryMap.containsKey("Picture");
        }

    }

    /**
     * The clicked view's tag carries the code; it is trimmed and passed straight to the setter, so
     * the tag text becomes both the shown state and the query value.
     */
    public void clickBodyType (View view) {
        String s = view.getTag().toString().trim();
        setBodyType(s);
    }

    public void clickBuiltIn (View view) {
        String s = view.getTag().toString().trim();
        setBuiltIn(s);
    }

    /**
     * Here the tag names the section to clear rather than a code, and an unknown tag does nothing.
     * The tags BuiltIn and Fuel differ from the query keys MadeIn and FuelType.
     */
    public void clickCloseSpecValue (View view) {

        String s = view.getTag().toString().trim();
        switch (s) {
            case "BodyType":
                setBodyType("");
                break;

            case "BuiltIn":
                setBuiltIn("");
                break;

            case "BodyColor":
                setBodyColor("");
                break;

            case "Gearbox":
                setGearbox("");
                break;

            case "Fuel":
                setFuelType("");
                break;

            case "Plate":
                setPlate("");
                break;
        }
    }

    public void clickFuel (View view) {
        String s = view.getTag().toString().trim();
        setFuelType(s);
    }

    public void clickGearbox (View view) {
        String s = view.getTag().toString().trim();
        setGearbox(s);
    }

    public void clickPlate (View view) {
        String s = view.getTag().toString().trim();
        setPlate(s);
    }

    public void clickSelectColor (View view) {
        String s = view.getTag().toString().trim();
        setBodyColor(s);
    }

    // "Draft" and "Cartex" exclude each other: turning one on turns the other off
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {

            // The switch's tag both picks the field to update and matches the tag onCreateView
            // uses to find that switch.
            String s = v.getTag().toString().trim();
            SwitchCompat other;

            switch (s) {

                case "Installment":
                    installment = isChecked;
                    break;


                case "Draft":
                    draft = isChecked;
                    // When Draft turns on while Cartex is on, the Cartex switch is unchecked; that
                    // setChecked runs this listener again with tag Cartex and false, and that
                    // second call is what sets cartex to false.
                    if (draft) {
                        if (cartex) {
                            other = rootView.findViewWithTag("Cartex");
                            if (other != null){
                                other.setChecked(false);
                            }
                            return;
                        }
                    }
                    break;

                case "Cartex":
                    cartex = isChecked;
                    // Mirror of the Draft case: unchecking the Draft switch calls back into this
                    // listener, which clears draft.
                    if (cartex) {
                        if (draft) {
                            other = rootView.findViewWithTag("Draft");
                            if (other != null){
                                other.setChecked(false);
                            }
                            return;
                        }
                    }
                    break;

                case "Picture":
                    picture = isChecked;
                    break;

            }
        }
    };

    /**
     * The setters are run only after inflation because each one returns early while rootView is
     * null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_filter_spec, container, false);

        SwitchCompat sw;
        setBodyType(bodyType);
        setBodyColor(bodyColor);
        setGearbox(gearbox);
        setBuiltIn(madeIn);
        setFuelType(fuelType);
        setPlate(plate);

        sw = rootView.findViewWithTag("Installment");
        // Each switch is set from its field before its listener is attached, so restoring the
        // saved state does not fire onCheckedChanged.
        sw.setChecked(installment);
        sw.setOnCheckedChangeListener(checkedListener);

        sw = rootView.findViewWithTag("Draft");
        sw.setChecked(draft);
        sw.setOnCheckedChangeListener(checkedListener);

        sw = rootView.findViewWithTag("Cartex");
        sw.setChecked(cartex);
        sw.setOnCheckedChangeListener(checkedListener);

        sw = rootView.findViewWithTag("Picture");
        sw.setChecked(picture);
        sw.setOnCheckedChangeListener(checkedListener);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view reference makes later setter calls store values only, until
        // onCreateView builds a new view.
        rootView = null;
    }



}
