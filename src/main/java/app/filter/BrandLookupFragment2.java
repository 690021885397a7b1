/*
 * Drives a three-level brand, model and sub-model picker inside a parent FilterFragment. It shows
 * one grid of candidate rows at a time, plus a row for each level already chosen. A grid tap looks
 * up the tapped row's level, fills that level's row, loads the rows beneath it and asks the parent
 * to rerun its search; resetLevel hides a level and every level below it, then reloads the grid
 * for what remains. The picked id lives in currentId, where 10 means nothing is chosen;
 * saveSelection and restoreSelection copy it to and from savedBrandId, and getFilterParam and
 * applyFilter turn it into or out of a Brand filter term. restoreGridState rebuilds the view from
 * currentId alone, so it needs rootView to be inflated first.
 */
package app.filter;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.listing.IconCursorAdapter;
import app.listing.NameResolver;
import app.listing.QueryBuilder;
import com.norlaria.R;

import java.util.Map;

public class BrandLookupFragment2 extends Fragment {

    private View rootView = null;
    /**
     * Id stored by saveSelection and read by getFilterParam(false); it starts at 10, the same
     * no-selection value as currentId, so a fragment that was never saved yields an empty filter.
     */
    private int savedBrandId = 10; // saved
    /**
     * Id of the deepest level the user has picked, or 10 when none; grid reloads and the filter
     * term are all derived from it.
     */
    private int currentId = 10; // current
    /**
     * -1 means no brand is chosen; resetLevel reads this when the model level is closed, so that
     * currentId can fall back to the brand.
     */
    private int selectedBrandId = -1;
    /**
     * -1 means no model is chosen; resetLevel falls back to this when the sub-model level is
     * closed.
     */
    private int selectedModelId = -1;
    private int selectedSubModelId;
    /**
     * Holds the one object handed out by getInstance, so every caller shares the same selection
     * fields.
     */
    private static BrandLookupFragment2 instance = null;

    /**
     * Handles a grid tap: the tapped id is looked up to learn its brandmodeltype, which decides
     * which level row to fill. Types 1 and 2 then load that row's children into the grid; type 3
     * hides the grid. Any exception is swallowed and leaves the view as it was.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                NameResolver nameResolver = new NameResolver();
                // Returns the tapped row itself; its name and brandmodeltype columns are read
                // below.
                Cursor cur = nameResolver.queryBrandModelCursor((int) id);
                if (cur != null && cur.getCount() > 0) {
                    QueryBuilder qb;
                    cur.moveToFirst();
                    String[] fromColumns = {"name"};
                    int[] toViews = {android.R.id.text1};
                    // By the views each case fills, 1, 2 and 3 are the brand, model and sub-model
                    // levels.
                    int type = cur.getInt(cur.getColumnIndexOrThrow("brandmodeltype"));
                    GridView gvItems = rootView.findViewById(R.id.gvItems);
                    switch (type) {
                        case 1:
                            selectedBrandId = (int) id;
                            TextView txtBrandValue = rootView.findViewById(R.id.txtBrandValue);
                            txtBrandValue.setText(cur.getString(cur.getColumnIndexOrThrow("name")));
                            rootView.findViewById(R.id.layBrand).setVisibility(View.VISIBLE);
                            // Children of the chosen brand are listed next; if there are none, the
                            // grid is hidden and the brand stays the final choice.
                            Cursor cur2 = nameResolver.queryBrandModelIdCursor((int) id);
                            if (cur2 != null && cur2.getCount() > 0) {
                                SimpleCursorAdapter adapter2 = new SimpleCursorAdapter(getActivity(), R.layout.layout_gridview_text, cur2, fromColumns, toViews, 0);
                                gvItems.setAdapter(adapter2);
                                gvItems.setVisibility(View.VISIBLE);
                                qb = new QueryBuilder();
                                // The offset is -160 on a forward tap, while resetLevel uses 160
                                // when going back up a level.
                                qb.animateView("LL", gvItems, -160);
                            } else {
                                gvItems.setVisibility(View.GONE);
                            }
                            break;
                        case 2:
                            selectedModelId = (int) id;
                            TextView txtModelValue = rootView.findViewById(R.id.txtModelValue);
                            txtModelValue.setText(cur.getString(cur.getColumnIndexOrThrow("name")));
                            rootView.findViewById(R.id.layModel).setVisibility(View.VISIBLE);
                            Cursor cur3 = nameResolver.queryBrandModelIdCursor((int) id);
                            if (cur3 != null && cur3.getCount() > 0) {
                                SimpleCursorAdapter adapter3 = new SimpleCursorAdapter(getActivity(), R.layout.layout_gridview_text, cur3, fromColumns, toViews, 0);
                                gvItems.setAdapter(adapter3);
                                gvItems.setVisibility(View.VISIBLE);
                                qb = new QueryBuilder();
                                qb.animateView("LL", gvItems, -160);
                            } else {
                                gvItems.setVisibility(View.GONE);
                            }
                            break;
                        case 3:
                            selectedSubModelId = (int) id;
                            TextView txtSubModelValue = rootView.findViewById(R.id.txtSubModelValue);
                            txtSubModelValue.setText(cur.getString(cur.getColumnIndexOrThrow("name")));
                            rootView.findViewById(R.id.laySubModel).setVisibility(View.VISIBLE);
                            gvItems.setVisibility(View.GONE);
                            break;
                    }
                    cur.close();
                    // currentId becomes the tapped id only when the lookup returned a row; an
                    // exception earlier in this block leaves the previous value in place and skips
                    // the parent search.
                    currentId = (int) id;
                    ((FilterFragment)getParentFragment()).searchCarAds();
                }
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static BrandLookupFragment2 getInstance() {
        if (instance == null) {
            instance = new BrandLookupFragment2();
        }
        return instance;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Copies the live pick into savedBrandId; applyFilter calls this right after setting
     * currentId.
     */
    public void saveSelection(){
        savedBrandId = currentId;
    }

    public void restoreSelection(){
        // Drops an unapplied pick by returning to the last saved id; the grid and level rows are
        // not redrawn here.
        currentId = savedBrandId;
    }

    /**
     * Rebuilds the level rows and the grid from currentId, both on view creation and after
     * applyFilter. With no selection, the rows under id 10 are shown with icons. Otherwise the
     * selected row is read, and the switch falls through from its level upward, finding each
     * parent through brandmodelid.
     */
    private void restoreGridState() {
        try {
            String[] fromColumns = {"name"};
            int[] toViews = {android.R.id.text1};
            GridView gvItems = rootView.findViewById(R.id.gvItems);
            gvItems.setOnItemClickListener(itemClickListener);

            NameResolver nameResolver = new NameResolver();
            Cursor cur;
            if (currentId != 10) {
                cur = nameResolver.queryBrandModelCursor(currentId);
                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();
                    int type = cur.getInt(cur.getColumnIndexOrThrow("brandmodeltype"));
                    // Walk up from the selected level, filling in each parent level on the way
                    switch (type) {
                        // Example: if currentId is a sub-model, its row is shown and the grid
                        // hidden; brandmodelid then gives the model id, whose row is loaded so
                        // case 2 shows the model and case 1 shows the brand. There are no breaks
                        // between these cases.
                        case 3:
                            rootView.findViewById(R.id.laySubModel).setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.txtSubModelValue)).setText(cur.getString(cur.getColumnIndexOrThrow("name")));
                            gvItems.setVisibility(View.GONE);
                            selectedModelId = cur.getInt(cur.getColumnIndexOrThrow("brandmodelid"));
                            cur.close();
                            cur = nameResolver.queryBrandModelCursor(selectedModelId);
                            cur.moveToFirst();
                        case 2:
                            rootView.findViewById(R.id.layModel).setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.txtModelValue)).setText(cur.getString(cur.getColumnIndexOrThrow("name")));
                            // Only the deepest chosen level loads its children into the grid;
                            // parent levels reached by falling through only show their names.
                            if (type == 2) {
                                selectedModelId = currentId;
                                Cursor cur3 = nameResolver.queryBrandModelIdCursor(cur.getInt(cur.getColumnIndexOrThrow("_id")));
                                if (cur3 != null && cur3.getCount() > 0) {
                                    SimpleCursorAdapter adapter2 = new SimpleCursorAdapter(getActivity(), R.layout.layout_gridview_text, cur3, fromColumns, toViews, 0);
                                    gvItems.setAdapter(adapter2);
                                    gvItems.setVisibility(View.VISIBLE);
                                } else {
                                    gvItems.setVisibility(View.GONE);
                                }
                            }
                            // On a model row, brandmodelid holds the brand's id, so the next
                            // cursor feeds case 1.
                            selectedBrandId = cur.getInt(cur.getColumnIndexOrThrow("brandmodelid"));
                            cur.close();
                            cur = nameResolver.queryBrandModelCursor(selectedBrandId);
                            cur.moveToFirst();
                        case 1:
                            rootView.findViewById(R.id.layBrand).setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.txtBrandValue)).setText(cur.getString(cur.getColumnIndexOrThrow("name")));
                            if (type == 1) {
                                selectedBrandId = currentId;
                                Cursor cur2 = nameResolver.queryBrandModelIdCursor(cur.getInt(cur.getColumnIndexOrThrow("_id")));
                                if (cur2 != null && cur2.getCount() > 0) {
                                    SimpleCursorAdapter adapter2 = new SimpleCursorAdapter(getActivity(), R.layout.layout_gridview_text, cur2, fromColumns, toViews, 0);
                                    gvItems.setAdapter(adapter2);
                                    gvItems.setVisibility(View.VISIBLE);
                                } else {
                                    gvItems.setVisibility(View.GONE);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    cur.close();
                }
            } else {
                // With nothing chosen, the rows under 10 use IconCursorAdapter and the image
                // layout, which deeper levels do not use.
                cur = nameResolver.queryBrandModelIdCursor(10);
                IconCursorAdapter adapter = new IconCursorAdapter(getActivity(), R.layout.layout_gridview_text_image, cur, 0);
                gvItems.setAdapter(adapter);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The current flag picks between the live and the saved id. Either one gives an empty string
     * when it is 10, and otherwise a Brand term built by QueryBuilder.
     */
    public String getFilterParam(boolean current){
        if (current){
            if (currentId == 10) return "";
            return new QueryBuilder().term("Brand", Integer.toString(currentId));
        }else{
            if (savedBrandId == 10) return "";
            return new QueryBuilder().term("Brand", Integer.toString(savedBrandId));
        }
    }

    /**
     * A Brand entry sets the selection; without a view, the id is only stored, and onCreateView's
     * restoreGridState draws it later. A map without Brand changes nothing, and a null map clears
     * the selection.
     */
    public void applyFilter(Map<String,Integer> parameters){
        if (parameters != null){
            if (parameters.containsKey("Brand")){
                if (rootView != null){
                    // The levels shown for the last selection are cleared first, as a null map does.
                    resetLevel("btnBrand", true);
                    // Assigned after the reset, which had set currentId to 10, then saved so that
                    // getFilterParam(false) reports the same id.
                    currentId = parameters.get("Brand");
                    saveSelection();
                    restoreGridState();
                }else{
                    currentId = parameters.get("Brand");
                    saveSelection();
                }
            }
        } else {
            if (rootView != null){
                // Passing true keeps resetLevel from calling the parent's search.
                resetLevel("btnBrand", true);
            }else{
                // Without a view, only the live id is cleared; savedBrandId keeps its value.
                currentId = 10;
            }
        }
    }

    /**
     * The button's tag names the level to close, e.g. btnModel; only the three names handled in
     * resetLevel hide anything.
     */
    public void clickCloseBrandValue(View view){
        String tag = view.getTag().toString().trim();
        resetLevel(tag, false);
    }

    /**
     * Hides the tagged level and every level below it by falling through the switch, then moves
     * currentId up one level. Example: btnModel hides the model and sub-model rows, clears
     * selectedModelId and sets currentId to selectedBrandId, so the grid lists that brand's
     * models. An unknown tag hides nothing and reloads the grid for the unchanged currentId.
     */
    public void resetLevel(String tag, boolean updateDto){
        switch (tag){
            case "btnBrand":
                rootView.findViewById(R.id.layBrand).setVisibility(View.GONE);
                selectedBrandId = -1;
                if (tag.equals("btnBrand")) currentId = 10;
            case "btnModel":
                rootView.findViewById(R.id.layModel).setVisibility(View.GONE);
                selectedModelId = -1;
                // selectedBrandId is still set here, because only the btnBrand case clears it.
                if (tag.equals("btnModel")) currentId = selectedBrandId;
            case "btnSubModel":
                rootView.findViewById(R.id.laySubModel).setVisibility(View.GONE);
                if (tag.equals("btnSubModel")) currentId = selectedModelId;
                break;
        }
        try {
            NameResolver nameResolver = new NameResolver();
            Cursor cur = nameResolver.queryBrandModelIdCursor(currentId);
            if (cur != null && cur.getCount() > 0) {
                GridView listView = rootView.findViewById(R.id.gvItems);
                // The top level keeps its icon layout; deeper levels use the text-only grid.
                if (currentId == 10) {
                    IconCursorAdapter adapter = new IconCursorAdapter(getActivity(), R.layout.layout_gridview_text_image, cur, 0);
                    listView.setAdapter(adapter);
                }else{
                    String[] fromColumns = {"name"};
                    int[] toViews = {android.R.id.text1};
                    SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_gridview_text, cur, fromColumns, toViews, 0);
                    listView.setAdapter(adapter);
                }
                listView.setVisibility(View.VISIBLE);
                // A return to the top level is not animated; other levels slide in with 160, the
                // opposite sign of a forward tap.
                if (!tag.equals("btnBrand")){
                    QueryBuilder qb = new QueryBuilder();
                    qb.animateView("LL", listView, 160);
                }
            }else{
                rootView.findViewById(R.id.gvItems).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
        // applyFilter passes true so it can set a new id before any search; a close button passes
        // false, which reruns the parent's search at once.
        if (!updateDto) ((FilterFragment)getParentFragment()).searchCarAds();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_filter_brand, container, false);
        // Reapplies whatever currentId holds, since the shared instance keeps its fields when the
        // view is recreated.
        restoreGridState();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that applyFilter sees the view is gone and only stores the id.
        rootView = null;
    }
}
