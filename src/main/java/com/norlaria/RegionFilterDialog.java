/*
 * Lets the user drill down a three-level region hierarchy (province, city, locality) and keep one
 * place as the selection. restoreSelection rebuilds the screen from the stored place id by
 * climbing from that region up to its province. The item click listener moves one level down, and
 * clickCloseRegionValue moves back up. All three keep selectedPlaceId and the per-level ids in
 * step with the visible layouts and the one shared list view. Region rows come from NameResolver
 * cursors, and saveSelectedPlace stores the chosen id through QueryBuilder and asks the host
 * ActivityList to refresh.
 */
package com.norlaria;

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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.listing.NameResolver;
import app.listing.QueryBuilder;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class RegionFilterDialog extends DialogFragment
{
    /**
     * Layout inflated in onCreateView; every helper looks its views up here, so none of them may
     * run before onCreateView has set it.
     */
    private View rootView = null;
    /**
     * Id of the place currently chosen; 1 is the root, used both as the nothing-chosen default and
     * as the parent id whose rows form the province list. This is the value saveSelectedPlace
     * stores.
     */
    int selectedPlaceId = 1;
    /**
     * -1 means no province is chosen; clickCloseRegionValue resets it to -1, and closing the city
     * copies it into selectedPlaceId.
     */
    private int selectedProvinceId = -1;
    /**
     * -1 means no city is chosen; closing the province or the city resets it, and closing the
     * locality copies it into selectedPlaceId.
     */
    private int selectedCityId = -1;
    /**
     * Set only by the item click listener when a locality row is tapped.
     */
    private int selectedLocalityId;

    /**
     * Adds nothing to the bundle, so after recreation the selection comes back through
     * restoreSelection reading the stored place id, not from saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Uses the switcher's animated setText, which needs the view factory that animateCaption
     * installs; without it the switcher has no views to swap.
     */
    private void setCaption(String caption) {
        TextSwitcher switcher = rootView.findViewById(R.id.textSwitcherCaption);
        switcher.setText(caption);
    }

    /**
     * Prepares the caption switcher: the factory builds each TextView with centred 50dp bold text
     * in an asset typeface and the smoky colour, and the slide in and out animations are attached.
     * setCurrentText then shows the caption without playing them. restoreSelection uses this for
     * the first caption, and later changes go through setCaption.
     */
    private void animateCaption(String caption) {
        TextSwitcher switcher = rootView.findViewById(R.id.textSwitcherCaption);
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(getActivity());
                myText.setGravity(Gravity.CENTER);
                myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
                // The typeface is loaded from assets each time the factory builds a view.
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/iranyekanweb_bold.ttf");
                myText.setTypeface(typeface, Typeface.BOLD);
                myText.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),R.color.colorSmoky));

                return myText;
            }
        });
        Animation in = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_vertical_in_top);
        Animation out = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_vertical_out_bottom);

        switcher.setInAnimation(in);
        switcher.setOutAnimation(out);

        switcher.setCurrentText(caption);


    }

    /**
     * Hides all three marks, then shows the one for the given region type: 102 marks the province,
     * 105 the city, 107 the locality. 101, like any other value, leaves all three hidden.
     */
    private void updateSelectionMarks(int regionType) {
        rootView.findViewById(R.id.layProvinceMark).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.layCityMark).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.layLocalityMark).setVisibility(View.INVISIBLE);
        View view = null;
        switch (regionType) {
            case 101:
                break;
            case 102:
                view = rootView.findViewById(R.id.layProvinceMark);
                break;
            case 105:
                view = rootView.findViewById(R.id.layCityMark);
                break;
            case 107:
                view = rootView.findViewById(R.id.layLocalityMark);
                break;

        }
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the picker from the place id stored through QueryBuilder. For a non-root place it
     * reads that region's row and, through the fall-through switch, fills the layouts from that
     * level up to the province, re-querying the parent row at each step. Only the stored level
     * fills the list with its children. For the root it lists the provinces. Any exception is
     * swallowed, leaving the view as far as it got.
     */
    private void restoreSelection()
    {
        try {
            // GET SAVED USER SELECTED PLACE
            QueryBuilder queryBuilder = new QueryBuilder();
            // Replaces the default 1 with the stored selection, so saveSelectedPlace writes
            // nothing unless the selection is changed afterwards.
            selectedPlaceId = queryBuilder.getSelectedPlaceId();
            // ARRAY FOR LIST OF PLACES TO IN THE PLACE PICKER
            String[] fields = new String[] {
                    "name"
            };
            // SimpleCursorAdapter copies the name column into text1 of each row layout; it also
            // needs an _id column, whose value becomes the id handed to itemClickListener.
            int[] viewIds = new int[] {
                    android.R.id.text1
            };
            final ListView listView = rootView.findViewById(R.id.gvItems);
            // Set before any adapter, so taps on whichever list is shown below drill down one
            // level.
            listView.setOnItemClickListener(itemClickListener);
            // CREATE A CURSOR QUERY BUILDER OBJECT
            NameResolver nr = new NameResolver();
            // IF A REGION OTHER THAN THE ROOT WAS SELECTED
            if (selectedPlaceId != 1) {
                // FIRST GET THE REGION CODE OF THE SELECTED REGION (CITY, LOCALITY ESPECIALLY)
                Cursor cursor = nr.queryRegionCursor(selectedPlaceId);
                // IF CURSOR DID HAVE CONTENT
                if (cursor != null && cursor.getCount() > 0) {
                    // MOVE TO FIRST ROW
                    cursor.moveToFirst();
                    // GET THE INTEGER VALUE OF REGION TYPE, E-G CITY, PROVINCE OR LOCALITY
                    int regionType = cursor.getInt(cursor.getColumnIndexOrThrow("regiontype"));
                    // NOW USE A "SWITCH" TO FIGURE OUT REGION TYPE
                    switch (regionType) {
                        // Example: stored place L is a locality whose regionid is city C, and C's
                        // regionid is province P. This case shows L's name, hides the list and
                        // moves the cursor to C's row. Case 105 then shows C with selectedCityId C
                        // and sets selectedProvinceId to P, and case 102 shows P. No child list is
                        // built, because regionType stays 107.
                        case 107:
                            rootView.findViewById(R.id.layLocality).setVisibility(View.VISIBLE);
                            TextView txtLocalityValue = rootView.findViewById(R.id.txtLocalityValue);
                            txtLocalityValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                            // HIDE OPTIONAL LISTVIEW
                            listView.setVisibility(View.GONE);
                            rootView.findViewById(R.id.tvCaption).setVisibility(View.GONE);
                            // First caption goes through animateCaption so the switcher factory is
                            // installed; it is empty because no lower level is left to choose.
                            animateCaption("");
                            // The regionid column holds the parent region's id. The cursor is
                            // replaced by the parent's row, so the next case reads the city's
                            // name.
                            // MOVE UP TO THE PARENT CITY
                            selectedCityId = cursor.getInt(cursor.getColumnIndexOrThrow("regionid"));
                            // The old cursor is closed before the variable is reused, since only
                            // the last cursor is closed after the switch.
                            cursor.close();
                            cursor = nr.queryRegionCursor(selectedCityId);
                            cursor.moveToFirst();
                            // DONT ADD "break;" HERE BECAUSE THE CITY AND PROVINCE CASES STILL HAVE TO EXECUTE
                        case 105:
                            // MAKE CITY REGION VISIBLE
                            rootView.findViewById(R.id.layCity).setVisibility(View.VISIBLE);
                            TextView txtCityValue = rootView.findViewById(R.id.txtCityValue);
                            txtCityValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                            // Only a stored city lists its localities; when arriving from a
                            // locality the list stays hidden.
                            if (regionType == 105) {
                                // The stored place is the city itself, so its id is the city id.
                                selectedCityId = selectedPlaceId;
                                // NOW MAKE THE DROP DOWN LIST CONTENT ...
                                int cityId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                                // Not closed here: the adapter reads from this cursor while the
                                // list is shown.
                                Cursor localityCursor = nr.queryRegionIdCursor(cityId);
                                if (localityCursor != null && localityCursor.getCount() > 0) {
                                    ListAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_listview_text_place, localityCursor, fields, viewIds, 0);
                                    listView.setAdapter(adapter);
                                    listView.setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.tvCaption).setVisibility(View.VISIBLE);
                                    animateCaption("مــحله");
                                } else {
                                    // HIDE OPTIONAL LISTVIEW
                                    listView.setVisibility(View.GONE);
                                    rootView.findViewById(R.id.tvCaption).setVisibility(View.GONE);
                                    animateCaption("");
                                }
                            }
                            // Climb from the city to its province. The cursor now points at the
                            // province row for the next case.
                            // MOVE UP TO THE PARENT PROVINCE
                            selectedProvinceId = cursor.getInt(cursor.getColumnIndexOrThrow("regionid"));
                            cursor.close();
                            cursor = nr.queryRegionCursor(selectedProvinceId);
                            cursor.moveToFirst();
                        case 102:
                            // MAKE PROVINCE REGION VISIBLE
                            rootView.findViewById(R.id.layProvince).setVisibility(View.VISIBLE);
                            TextView txtProvinceValue = rootView.findViewById(R.id.txtProvinceValue);
                            txtProvinceValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                            // Only a stored province lists its cities; arriving from a city or
                            // locality leaves the list as set earlier.
                            if (regionType == 102) {
                                // The stored place is the province itself, so its id is the
                                // province id.
                                selectedProvinceId = selectedPlaceId;
                                int provinceId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                                Cursor cityCursor = nr.queryRegionIdCursor(provinceId);
                                if (cityCursor != null && cityCursor.getCount() > 0) {
                                    ListAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_listview_text_place, cityCursor, fields, viewIds, 0);
                                    listView.setAdapter(adapter);
                                    listView.setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.tvCaption).setVisibility(View.VISIBLE);
                                    animateCaption("شـــهر");
                                } else {
                                    // HIDE OPTIONAL LISTVIEW
                                    listView.setVisibility(View.GONE);
                                    rootView.findViewById(R.id.tvCaption).setVisibility(View.GONE);
                                    animateCaption("");
                                }
                            }
                        // Root type needs no layout; falling into it ends the switch.
                        case 101:

                    }
                    // Marks the level of the stored place itself, not the province reached by
                    // climbing.
                    updateSelectionMarks(regionType);
                }
                // Closes the row cursor current after the climb; earlier ones were closed as they
                // were replaced.
                if (cursor != null) cursor.close();
            } else {
                // normal behavior
                animateCaption("استان");
                // Rows listed under root id 1 form the province list; this cursor backs the
                // adapter and stays open.
                Cursor provinceCursor = nr.queryRegionIdCursor(1);
                listView.setAdapter(new SimpleCursorAdapter(getActivity(), R.layout.layout_listview_text_place, provinceCursor, fields, viewIds, 0));
                // 101 hides every mark, since nothing below the root is chosen.
                updateSelectionMarks(101);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Removes the dialog's title bar so the toolbar in the layout acts as the header.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow arrives as android.R.id.home and closes the dialog without
            // saving the selection.
            case android.R.id.home:
            {
                // APP ICON IN ACTION BAR CLICKED
                dismiss();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // NEED TO CLEAR EVERYTHING FIRST BECAUSE SUBFRAGMENTS ALSO TRY TO ADD
        menu.clear();
    }

    /**
     * Inflates the layout, installs its toolbar as the host's action bar with an up arrow, and
     * opts into the options menu so the up arrow reaches onOptionsItemSelected. The host must be
     * an AppCompatActivity for the casts. restoreSelection runs last because it needs rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.dialog_fragment_filter_region, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        setHasOptionsMenu(true);

        // RESTORE REGION, CITY, AND LOCALITY IF THEY EXIST
        restoreSelection();

        //  RETURN  INFLATED VIEW
        return rootView;
    }

    // SAVE SELECTED REGION ID INTO PREFERENCES
    public void saveSelectedPlace()
    {
        // FOR SAVING SETTINGS
        QueryBuilder queryBuilder = new QueryBuilder();
        // DO NOT RE-QUERY IF THE USER HAS NOT CHANGED THE PLACE SELECTION ON MAIN SCREEN
        if(selectedPlaceId != queryBuilder.getSelectedPlaceId() )
        {
            // Stores the id under the user-selected-place key before the host refreshes its place
            // name and reloads ads; the host must be an ActivityList for these casts.
            queryBuilder.setInt(getString(R.string.key_user_selected_place), selectedPlaceId);
            ((ActivityList)getActivity()).setPlaceName(((ActivityList)getActivity()).placeNameView);
            ((ActivityList)getActivity()).reloadAds(false, true);
        }
    }

    /**
     * Drills one level down when a row is tapped: the row id is the region's _id, and the region's
     * type decides which layout is filled. Provinces and cities also get their child list shown.
     * Any tapped region becomes selectedPlaceId and gets its mark, and exceptions are swallowed.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position,long id)
        {

            try {
                NameResolver nr = new NameResolver();
                // The adapter id is the long _id column, narrowed to int to match the region ids
                // used throughout.
                int regionId = (int) id;
                Cursor cursor = nr.queryRegionCursor(regionId);

                // IF CURSOR DID HAVE CONTENT
                if (cursor != null && cursor.getCount() > 0) {
                    // MOVE TO FIRST ROW
                    cursor.moveToFirst();
                    // ARRAY FOR LIST OF PLACES TO IN THE PLACE PICKER

                    String[] fields = new String[]{
                            "name"
                    };
                    int[] viewIds = new int[]{
                            android.R.id.text1
                    };
                    int regionType = cursor.getInt(cursor.getColumnIndexOrThrow("regiontype"));
                    final ListView listView = rootView.findViewById(R.id.gvItems);
                    switch (regionType) {
                        // A locality has no level below it, so the list and caption are hidden.
                        case 107:
                            selectedLocalityId = regionId;
                            TextView txtLocalityValue = rootView.findViewById(R.id.txtLocalityValue);
                            txtLocalityValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                            rootView.findViewById(R.id.layLocality).setVisibility(View.VISIBLE);
                            // HIDE OPTIONAL LISTVIEW
                            listView.setVisibility(View.GONE);
                            rootView.findViewById(R.id.tvCaption).setVisibility(View.GONE);
                            setCaption("");
                            break;
                        case 105:
                            selectedCityId = regionId;
                            TextView txtCityValue = rootView.findViewById(R.id.txtCityValue);
                            txtCityValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                            rootView.findViewById(R.id.layCity).setVisibility(View.VISIBLE);
                            // NOW MAKE THE DROP DOWN LIST CONTENT ...
                            // GET OPTIONAL CONTENT LIST OF LOCALITIES IN THE SELECTED CITY
                            Cursor localityCursor = nr.queryRegionIdCursor(regionId);

                            // IF CURSOR DID HAVE CONTENT
                            if (localityCursor != null && localityCursor.getCount() > 0) {
                                // The new adapter replaces the previous list; its cursor stays
                                // open to back it.
                                ListAdapter adapter = new SimpleCursorAdapter(RegionFilterDialog.this.getActivity(), R.layout.layout_listview_text_place, localityCursor,
                                        fields, viewIds, 0);
                                listView.setAdapter(adapter);
                                listView.setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.tvCaption).setVisibility(View.VISIBLE);
                                // Slides the new list in with offset -160; clickCloseRegionValue
                                // uses +160 when moving back up.
                                new QueryBuilder().animateView("RL", listView, -160);
                                setCaption("مــحله");
                            } else {
                                // HIDE OPTIONAL LISTVIEW
                                listView.setVisibility(View.GONE);
                                rootView.findViewById(R.id.tvCaption).setVisibility(View.GONE);
                                setCaption("");
                            }
                            break;
                        case 102:
                            selectedProvinceId = regionId;
                            TextView txtProvinceValue = rootView.findViewById(R.id.txtProvinceValue);
                            txtProvinceValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                            // MAKE PROVINCE REGION ELEMENT VISIBLE
                            rootView.findViewById(R.id.layProvince).setVisibility(View.VISIBLE);
                            // GET OPTIONAL CONTENT LIST OF CITIES IN THE SELECTED PROVINCE
                            Cursor cityCursor = nr.queryRegionIdCursor(regionId);

                            // IF CURSOR DID HAVE CONTENT
                            if (cityCursor != null && cityCursor.getCount() > 0) {
                                ListAdapter adapter = new SimpleCursorAdapter(RegionFilterDialog.this.getActivity(), R.layout.layout_listview_text_place, cityCursor,
                                        fields, viewIds, 0);
                                listView.setAdapter(adapter);
                                listView.setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.tvCaption).setVisibility(View.VISIBLE);
                                new QueryBuilder().animateView("RL", listView, -160);
                                setCaption("شـــهر");
                            } else {
                                // HIDE OPTIONAL LISTVIEW
                                listView.setVisibility(View.GONE);
                                rootView.findViewById(R.id.tvCaption).setVisibility(View.GONE);
                                setCaption("");
                            }
                            break;
                        // Root-type rows change no layout but still become the selected place
                        // below.
                        case 101:
                            break;

                    }
                    // Set after the switch, so every region type, 101 included, becomes the
                    // current selection.
                    RegionFilterDialog.this.selectedPlaceId = regionId;
                    updateSelectionMarks(regionType);

                }
                if (cursor != null) cursor.close();
            }
            catch (Exception ex) {

            }

        }
    };

    /**
     * Saves the selection if it changed, then closes the dialog; closing with the up arrow skips
     * the save.
     */
    public void clickSelectRegion(View v)
    {
        saveSelectedPlace();
        // REMOVE THE FRAGMENT FROM SCREEN
        dismiss();
    }

    /**
     * Closes one level, chosen by the tapped view's tag, and returns to its parent. The cases fall
     * through: closing the province also hides city and locality, and closing the city also hides
     * the locality. The tag checks let only the tapped level set selectedPlaceId, the mark and the
     * caption. Example: tag btnCity hides city and locality, resets selectedCityId to -1 and
     * selects the stored province, whose cities are then listed.
     */
    public void clickCloseRegionValue(View v)
    {
        // HIDE REGION LAYOUT
        switch(v.getTag().toString())
        {
            case "btnProvince":
                // CLOSE SELECTED PROVINCE
                rootView.findViewById(R.id.layProvince).setVisibility(View.GONE);
                selectedProvinceId = -1;
                if (v.getTag().toString().compareTo("btnProvince") == 0) {
                    // FALL BACK TO THE ROOT PLACE
                    selectedPlaceId = 1;
                    updateSelectionMarks(101);
                    setCaption("استان");
                }
            case "btnCity":
                // CLOSE SELECTED CITY
                rootView.findViewById(R.id.layCity).setVisibility(View.GONE);
                selectedCityId = -1;
                // False when reached by falling through from btnProvince, so the fallback to the
                // root is kept.
                if (v.getTag().toString().compareTo("btnCity") == 0) {
                    // FALL BACK TO THE SELECTED PROVINCE
                    selectedPlaceId = selectedProvinceId;
                    updateSelectionMarks(102);
                    setCaption("شـــهر");
                }
            case "btnLocality":
                // CLOSE SELECTED LOCALITY
                rootView.findViewById(R.id.layLocality).setVisibility(View.GONE);
                // Reached from all three cases; only a direct locality close selects the city.
                if (v.getTag().toString().compareTo("btnLocality") == 0) {
                    // FALL BACK TO THE SELECTED CITY
                    selectedPlaceId = selectedCityId;
                    updateSelectionMarks(105);
                    setCaption("مــحله");
                }
                break;
        }
        // Lists the rows under the place now selected, e.g. the provinces under root 1 after
        // closing the province; with no rows the list and caption are hidden.
        try {
            NameResolver nameResolver = new NameResolver();
            Cursor cursor = nameResolver.queryRegionIdCursor(selectedPlaceId);

            // IF CURSOR DID HAVE CONTENT
            if (cursor != null && cursor.getCount() > 0) {
                // ARRAY FOR LIST OF PLACES TO IN THE PLACE PICKER
                String[] fields = new String[]{
                        "name"
                };
                int[] viewIds = new int[]{
                        android.R.id.text1
                };
                // This cursor backs the adapter and stays open.
                ListAdapter adapter = new SimpleCursorAdapter(RegionFilterDialog.this.getActivity(), R.layout.layout_listview_text_place, cursor,
                        fields, viewIds, 0);
                final ListView listView = rootView.findViewById(R.id.gvItems);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tvCaption).setVisibility(View.VISIBLE);
                QueryBuilder queryBuilder = new QueryBuilder();
                // Positive offset, the opposite of the -160 used when drilling down.
                queryBuilder.animateView("RL", listView, 160);
            } else {
                // HIDE OPTIONAL LISTVIEW
                rootView.findViewById(R.id.gvItems).setVisibility(View.GONE);
                rootView.findViewById(R.id.tvCaption).setVisibility(View.GONE);
            }
        } catch (Exception ex)
        {
        }

    }

}
