/*
 * Runs a dialog that walks a brand, model and sub-model hierarchy level by level in one grid and
 * reports the chosen id to the host activity. The grid first shows the children of level id 10
 * with icons. Each click looks up the clicked row and reads its type. If the row has children, the
 * grid is refilled with them and the dialog waits. If it has none, or the row is a sub-model, the
 * id goes to ActivitySell.setBrand and the dialog closes. The close buttons in the summary area
 * step back up and reload the matching level. The shared field currentLevelId decides which list
 * is shown and which id is sent.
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
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.listing.IconCursorAdapter;
import app.listing.NameResolver;

import com.norlaria.ActivitySell;
import com.norlaria.R;

public class BrandLookupFragment extends DialogFragment {
    private View rootView = null;
    /**
     * Id whose children fill the grid and which applySelection sends; 10 is the top level, as
     * clickCloseBrandValue resets to it and shows the icon adapter only for it.
     */
    short currentLevelId = 10;
    /**
     * Ids picked at the brand and model levels, with -1 meaning none is picked;
     * clickCloseBrandValue uses them to reload the parent level's children.
     */
    private short brandId = -1;
    private short modelId = -1;
    private short subModelId;

    //region Menu handling
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu so no items appear next to the toolbar's up arrow.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) { //For Back arrow button in action bar
            dismiss();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Initialization
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Toolbar toolbar;

        // The layout's toolbar becomes the activity's support action bar, so its up arrow reaches
        // onOptionsItemSelected and dismisses the dialog.
        rootView = inflater.inflate(R.layout.dialog_fragment_lookup_brand,
                container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        setHasOptionsMenu(true);

        // Any failure while building the grid is swallowed, leaving the dialog open with the
        // toolbar but without list items.
        try {
            GridView gridView = (GridView) rootView.findViewById(R.id.gvItems);
            gridView.setOnItemClickListener(itemClickListener);
            String brandText = "برند";
            // Sets the caption without animation; this must run before setCaption is used, because
            // setCaption relies on the view factory installed here.
            initCaptionSwitcher(brandText);

            // Top-level rows, the children of level 10, are shown with icons through
            // IconCursorAdapter; deeper levels use a plain text adapter.
            Cursor brandCursor = new NameResolver().queryBrandModelIdCursor(10);
            IconCursorAdapter listAdapter = new IconCursorAdapter(
                    getActivity(),
                    R.layout.layout_gridview_text_image,
                    brandCursor, 0);
            gridView.setAdapter(listAdapter);
        } catch (Exception ex) {
            //Could not create list view
        }

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    //endregion

    //region Item selection
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any exception, such as a missing column, makes the click do nothing.
            try {
                Cursor cursor;
                String[] from;
                int[] to;
                NameResolver nameResolver = new NameResolver();
                // Fetches the clicked row by its adapter id to learn its name and type; an empty
                // result leaves all state untouched.
                cursor = nameResolver.queryBrandModelCursor((int) id);
                if (cursor == null || cursor.getCount() <= 0) return;

                // Set before the switch, so the applied id is always the id of the last clicked
                // row.
                currentLevelId = (short) id;
                cursor.moveToFirst();
                from = new String[]{"name"};
                to = new int[]{android.R.id.text1};

                // The type chooses the branch: 1 brand, 2 model, 3 sub-model. Any other value
                // returns without applying anything, though currentLevelId has already changed.
                int modelType = cursor.getInt(cursor.getColumnIndexOrThrow("brandmodeltype"));
                String caption;
                GridView gvItems = rootView.findViewById(R.id.gvItems);
                switch (modelType) {
                    case 1://brand
                        caption = "مدل";
                        brandId = currentLevelId;
                        ((TextView) rootView.findViewById(R.id.txtBrandValue)).setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                        // Shows the chosen brand's name in the summary row that
                        // clickCloseBrandValue can later hide.
                        rootView.findViewById(R.id.layBrand).setVisibility(View.VISIBLE);
                        //Fill model list of corresponding brand
                        cursor.close();
                        // Queries the children of the clicked id. For example, a brand with models
                        // refills the grid and returns early to wait for the next click. A brand
                        // with no models hides the grid, clears the caption and falls through to
                        // applySelection.
                        cursor = nameResolver.queryBrandModelIdCursor((int) id);
                        if (cursor == null || cursor.getCount() <= 0) {
                            gvItems.setVisibility(View.GONE);
                            caption = "";
                        } else {
                            // The new cursor now backs the grid; its name column maps to text1 in
                            // each cell.
                            SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(
                                    getActivity(),
                                    R.layout.layout_gridview_text,
                                    cursor,
                                    from, to, 0);

                            gvItems.setAdapter(listAdapter);
                            gvItems.setVisibility(View.VISIBLE);
                            setCaption(caption);
                            //Wait for a model to be chosen
                            return;
                        }
                        setCaption(caption);
                        break;
                    case 2://model
                        caption = "تیپ";
                        modelId = currentLevelId;
                        ((TextView) rootView.findViewById(R.id.txtModelValue)).setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                        rootView.findViewById(R.id.layModel).setVisibility(View.VISIBLE);
                        //Fill submodel list of corresponding model
                        cursor.close();
                        // Same child lookup as for a brand: sub-models refill the grid, while a
                        // model without any is applied at once.
                        cursor = nameResolver.queryBrandModelIdCursor((int) id);
                        if (cursor == null || cursor.getCount() <= 0) {
                            gvItems.setVisibility(View.GONE);
                            caption = "";
                        } else {
                            SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(
                                    getActivity(),
                                    R.layout.layout_gridview_text,
                                    cursor,
                                    from, to, 0);

                            gvItems.setAdapter(listAdapter);
                            gvItems.setVisibility(View.VISIBLE);
                            setCaption(caption);
                            //Wait for a submodel to be chosen
                            return;
                        }
                        setCaption(caption);
                        break;
                    case 3://submodel
                        caption = "";
                        // Sub-models are the deepest level, so they are always applied without
                        // querying children.
                        subModelId = currentLevelId;
                        ((TextView) rootView.findViewById(R.id.txtSubModelValue)).setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                        rootView.findViewById(R.id.laySubModel).setVisibility(View.VISIBLE);

                        gvItems.setVisibility(View.GONE);
                        setCaption(caption);
                        break;
                    default:
                        return;
                }

                //Apply selected brand id
                applySelection();
            } catch (Exception ex) {
                //Ignore click
            }
        }
    };
    //endregion

    //region Brand filter overview
    public void clickCloseBrandValue(View view) {
        String caption;
        // The button's tag selects which level is cleared; a view without a tag throws here, since
        // this method has no try.
        String tag = view.getTag().toString();
        // The cases fall through on purpose. Closing the brand also hides model and sub-model, and
        // closing the model also hides the sub-model. So a level can never stay shown without its
        // parent.
        switch (tag) {
            case "btnBrand":
                rootView.findViewById(R.id.layBrand).setVisibility(View.GONE);
                brandId = -1;
            case "btnModel":
                rootView.findViewById(R.id.layModel).setVisibility(View.GONE);
                modelId = -1;
            case "btnSubModel":
                rootView.findViewById(R.id.laySubModel).setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // After hiding, the level is set to the parent of the closed one. Closing the brand goes
        // to 10, closing the model goes to brandId, and closing the sub-model goes to modelId. The
        // grid then lists the alternatives again.
        if (tag.contentEquals("btnBrand")) {
            caption = "برند";
            currentLevelId = 10;
            setCaption(caption);
        } else if (tag.contentEquals("btnModel")) {
            caption = "مدل";
            currentLevelId = brandId;
            setCaption(caption);
        } else if (tag.contentEquals("btnSubModel")) {
            caption = "تیپ";
            currentLevelId = modelId;
            setCaption(caption);
        }

        //Reload appropriate list items
        try {
            NameResolver nameResolver = new NameResolver();
            // Reloads the children of the level just restored; an empty or null cursor hides the
            // grid instead.
            Cursor cursor = nameResolver.queryBrandModelIdCursor(currentLevelId);
            if (cursor != null && cursor.getCount() > 0) {
                String[] from;
                int[] to;
                GridView gvItems = (GridView) rootView.findViewById(R.id.gvItems);
                // Only the top level uses the icon layout, matching the first list built in
                // onCreateView.
                if (currentLevelId == 10) {
                    IconCursorAdapter listAdapter = new IconCursorAdapter(
                            getActivity(),
                            R.layout.layout_gridview_text_image,
                            cursor, 0);
                    gvItems.setAdapter(listAdapter);
                } else {
                    from = new String[]{"name"};
                    to = new int[]{android.R.id.text1};
                    SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(
                            getActivity(),
                            R.layout.layout_gridview_text,
                            cursor,
                            from, to, 0);
                    gvItems.setAdapter(listAdapter);
                }
                gvItems.setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.gvItems).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
    }
    //endregion

    //region Change brand
    public void applySelection() {
        ((ActivitySell) getActivity()).setBrand(currentLevelId);
        // Runs after the cast call above hands currentLevelId to the host. The host must be an
        // ActivitySell or the cast fails, so the dialog closes only after the id is delivered.
        dismiss();
    }
    //endregion

    //region Caption
    private void setCaption(String caption) {
        ((TextSwitcher) rootView.findViewById(R.id.textSwitcherCaption)).setText(caption);
    }

    private void initCaptionSwitcher(String captionText) {
        TextSwitcher captionSwitcher;
        captionSwitcher = (TextSwitcher) rootView.findViewById(R.id.textSwitcherCaption);
        // Each of the switcher's two text views is built here with the same centered, bold, large
        // style, so the text keeps its look when the views swap.
        captionSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tv = new TextView(getActivity());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
                tv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/iranyekanweb_regular.ttf"), Typeface.BOLD);
                tv.setTextColor(ContextCompat.getColor(getActivity(),
                        R.color.colorSmoky));
                return tv;
            }
        });
        // The in and out animations play on each later setCaption call, while setCurrentText below
        // shows the first caption without animation.
        captionSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_vertical_in_bottom));
        captionSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_vertical_out_bottom));
        captionSwitcher.setCurrentText(captionText);
    }
    //endregion
}
