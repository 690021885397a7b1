/*
 * Runs a dialog that lets the user pick a place by walking down three region levels, shown in the
 * province, city and locality rows, starting from the rows under region 1. Each tap looks up the
 * row's regiontype, records the id in selectedRegionId and in that level's field, and shows the
 * name. It then either lists the row's children under a new caption or, when there are none, hands
 * selectedRegionId to the host activity chosen by source and dismisses. clickCloseRegionValue
 * undoes a level and those below it, then relists the parent's children.
 */
package app.filter;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.listing.NameResolver;
import app.listing.QueryBuilder;
import com.norlaria.ActivityProfileUserInfo;
import com.norlaria.ActivitySell;
import com.norlaria.R;

public class RegionLookupFragment extends DialogFragment {
    private View rootView = null;
    /**
     * The region whose children are listed and whose id is returned; 1 is the top level the list
     * starts from, and closing the province level resets to it. It is package-private, so other
     * classes in app.filter can set it.
     */
    short selectedRegionId = 1;
    /**
     * -1 when not chosen; clickCloseRegionValue lists this province's children when the city level
     * is closed.
     */
    private short selectedProvinceId = -1;
    /**
     * -1 when not chosen; used as the parent to relist when the locality level is closed.
     */
    private short selectedCityId = -1;
    private short selectedLocality;
    /**
     * Chooses the activity that receives the result in returnSelection; only "Sell" and "UserInfo"
     * pass anything back, and the empty default just closes.
     */
    public String source = "";

    /**
     * Every tap whose row is found becomes the selection, even when its type matches no case; the
     * three known types differ in which row they fill and whether the list continues.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            try {
                NameResolver nameResolver = new NameResolver();
                Cursor cur = nameResolver.queryRegionCursor((int) rowId);
                if (cur != null && cur.getCount() > 0) {
                    // Narrowed to short to match the selection fields.
                    short regionId = (short) rowId;
                    selectedRegionId = regionId;
                    cur.moveToFirst();
                    String[] fromColumns = {"name"};
                    int[] toViews = {android.R.id.text1};
                    int type = cur.getInt(cur.getColumnIndexOrThrow("regiontype"));
                    ListView gvItems = rootView.findViewById(R.id.gvItems);
                    switch (type) {
                        // Type 102 fills the province row. If it has children, they replace the
                        // list and the method returns without closing; otherwise the province
                        // itself is returned.
                        case 102:
                            selectedProvinceId = regionId;
                            ((TextView)rootView.findViewById(R.id.txtProvinceValue)).setText(cur.getString(cur.getColumnIndexOrThrow("name")));
                            rootView.findViewById(R.id.layProvince).setVisibility(View.VISIBLE);
                            Cursor cur2 = nameResolver.queryRegionIdCursor((int) rowId);
                            if (cur2 != null && cur2.getCount() > 0){
                                gvItems.setAdapter(new androidx.cursoradapter.widget.SimpleCursorAdapter(getActivity(), R.layout.layout_listview_text_place, cur2, fromColumns, toViews, 0));
                                gvItems.setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.tvCaption).setVisibility(View.VISIBLE);
                                QueryBuilder qb = new QueryBuilder();
                                qb.animateView("RL", gvItems, -160);
                                setCaption("\u0634\u0640\u0640\u0640\u0647\u0631");
                                return;
                            }else{
                                gvItems.setVisibility(View.GONE);
                                rootView.findViewById(R.id.tvCaption).setVisibility(View.GONE);
                                setCaption("");
                            }
                            returnSelection();
                            break;
                        // Type 105 fills the city row in the same way, and also shows the locality
                        // note while localities are listed.
                        case 105:
                            selectedCityId = regionId;
                            ((TextView)rootView.findViewById(R.id.txtCityValue)).setText(cur.getString(cur.getColumnIndexOrThrow("name")));
                            rootView.findViewById(R.id.layCity).setVisibility(View.VISIBLE);
                            Cursor cur3 = nameResolver.queryRegionIdCursor((int) rowId);
                            if (cur3 != null && cur3.getCount() > 0){
                                gvItems.setAdapter(new androidx.cursoradapter.widget.SimpleCursorAdapter(getActivity(), R.layout.layout_listview_text_place, cur3, fromColumns, toViews, 0));
                                gvItems.setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.tvCaption).setVisibility(View.VISIBLE);
                                QueryBuilder qb = new QueryBuilder();
                                qb.animateView("RL", gvItems, -160);
                                setCaption("\u0645\u0640\u0640\u062d\u0644\u0647");
                                rootView.findViewById(R.id.layLocalityNote).setVisibility(View.VISIBLE);
                                return;
                            }else{
                                gvItems.setVisibility(View.GONE);
                                rootView.findViewById(R.id.tvCaption).setVisibility(View.GONE);
                                setCaption("");
                                rootView.findViewById(R.id.layLocalityNote).setVisibility(View.GONE);
                            }
                            returnSelection();
                            break;
                        // Type 107 is the last level: the list, caption and note are hidden, and
                        // the locality is returned at once.
                        case 107:
                            selectedLocality = regionId;
                            ((TextView)rootView.findViewById(R.id.txtLocalityValue)).setText(cur.getString(cur.getColumnIndexOrThrow("name")));
                            rootView.findViewById(R.id.layLocality).setVisibility(View.VISIBLE);
                            gvItems.setVisibility(View.GONE);
                            rootView.findViewById(R.id.tvCaption).setVisibility(View.GONE);
                            setCaption("");
                            rootView.findViewById(R.id.layLocalityNote).setVisibility(View.GONE);
                            returnSelection();
                            break;
                    }
                }
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Changes the switcher text, so the caption animates with the in and out animations set in
     * setupCaptionSwitcher.
     */
    private void setCaption(String value){
        ((TextSwitcher)rootView.findViewById(R.id.textSwitcherCaption)).setText(value);
    }
    /**
     * Must run before any setCaption call, since the factory builds the TextViews the switcher
     * alternates between; setCurrentText shows the first caption without animating.
     */
    private void setupCaptionSwitcher(String initial){
        TextSwitcher switcher = rootView.findViewById(R.id.textSwitcherCaption);
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(getActivity());
                myText.setGravity(Gravity.CENTER);
                myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
                // The font is loaded from assets each time the switcher asks for a new view.
                Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iranyekanweb_regular.ttf");
                myText.setTypeface(typeFace, Typeface.BOLD);
                myText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSmoky));
                return myText;
            }
        });
        Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_vertical_in_top);
        Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_vertical_out_bottom);
        switcher.setInAnimation(in);
        switcher.setOutAnimation(out);
        switcher.setCurrentText(initial);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreateView, closes the dialog without returning a
        // region.
        if (item.getItemId() == android.R.id.home) {
            dismiss();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the dialog's title so only the toolbar in the layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Hides the tagged level and, by falling through the switch, every level below it, then points
     * selectedRegionId at the parent and relists its children. Example: btnCity hides the city and
     * locality rows, clears selectedCityId, sets selectedRegionId to selectedProvinceId and lists
     * that province's cities.
     */
    public void clickCloseRegionValue(View view){
        final String tag = view.getTag().toString();
        // Closing a level also clears every level below it
        switch (tag){
            case "btnProvince":
                rootView.findViewById(R.id.layProvince).setVisibility(View.GONE);
                selectedProvinceId = -1;
            case "btnCity":
                rootView.findViewById(R.id.layCity).setVisibility(View.GONE);
                selectedCityId = -1;
            case "btnLocality":
                rootView.findViewById(R.id.layLocality).setVisibility(View.GONE);
                // Compares against the tag itself, so this branch acts for the level actually
                // closed, not for the cases fallen into.
                if (tag.contentEquals("btnProvince")){
                    selectedRegionId = 1;
                    setCaption("\u0627\u0633\u062a\u0627\u0646");
                    rootView.findViewById(R.id.layLocalityNote).setVisibility(View.GONE);
                } else if (tag.contentEquals("btnCity")) {
                    selectedRegionId = selectedProvinceId;
                    setCaption("\u0634\u0640\u0640\u0640\u0647\u0631");
                    rootView.findViewById(R.id.layLocalityNote).setVisibility(View.GONE);
                } else if (tag.contentEquals("btnLocality")) {
                    selectedRegionId = selectedCityId;
                    setCaption("\u0645\u0640\u0640\u062d\u0644\u0647");
                    rootView.findViewById(R.id.layLocalityNote).setVisibility(View.VISIBLE);
                }
                break;
        }
        try {
            NameResolver nameResolver = new NameResolver();
            // An unknown tag skips the switch and relists the children of the current
            // selectedRegionId.
            Cursor cur = nameResolver.queryRegionIdCursor(selectedRegionId);
            if (cur != null && cur.getCount() > 0) {
                String[] fromColumns = {"name"};
                int[] toViews = {android.R.id.text1};
                androidx.cursoradapter.widget.SimpleCursorAdapter adapter = new androidx.cursoradapter.widget.SimpleCursorAdapter(getActivity(), R.layout.layout_listview_text_place, cur, fromColumns, toViews, 0);

                ListView listView = rootView.findViewById(R.id.gvItems);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);

                rootView.findViewById(R.id.tvCaption).setVisibility(View.VISIBLE);
                QueryBuilder qb = new QueryBuilder();
                // 160 here, against -160 on a forward tap.
                qb.animateView("RL", listView, 160);
            }else{
                rootView.findViewById(R.id.gvItems).setVisibility(View.GONE);
                rootView.findViewById(R.id.tvCaption).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Casts getActivity to the type named by source and passes it selectedRegionId; the dialog is
     * dismissed in every case, even when no source matches.
     */
    public void returnSelection(){
        switch (source){
            case "Sell":
                ((ActivitySell)getActivity()).setRegion(selectedRegionId);
                break;
            case "UserInfo":
                ((ActivityProfileUserInfo)getActivity()).setRegion(selectedRegionId);
                break;
        }
        dismiss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu so no items appear on the toolbar set up in onCreateView.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.dialog_fragment_lookup_region, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((androidx.appcompat.app.AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        setHasOptionsMenu(true);

        try {
            String[] fromColumns = {"name"};
            int[] toViews = {android.R.id.text1};

            ListView gvItems = rootView.findViewById(R.id.gvItems);
            gvItems.setOnItemClickListener(itemClickListener);

            // Set up before the first list, so that later setCaption calls have views to switch.
            setupCaptionSwitcher("\u0627\u0633\u062a\u0627\u0646");
            NameResolver nameResolver = new NameResolver();
            // Rows under region 1, the same level selectedRegionId starts at.
            Cursor cur = nameResolver.queryRegionIdCursor(1);

            androidx.cursoradapter.widget.SimpleCursorAdapter adapter = new androidx.cursoradapter.widget.SimpleCursorAdapter(getActivity(), R.layout.layout_listview_text_place, cur, fromColumns, toViews, 0);
            gvItems.setAdapter(adapter);
        } catch (Exception ex) {
        }

        return rootView;
    }
}
