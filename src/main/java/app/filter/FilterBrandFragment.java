/*
 * Drives a three-level brand, model and sub-model picker that shares one grid. Tapping a grid item
 * looks up its row, records the id for that item's level, shows the level's label and fills the
 * grid with the item's children. Close buttons call navigateLevel, which hides the tapped level
 * and every level below it, then reloads the grid one level up. When a view is created,
 * setupGridView rebuilds every label from selectedId alone by walking up the parent ids.
 * buildBrandQuery turns selectedId into a filter term, and the single instance from getInstance
 * keeps all of this state between uses.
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

public class FilterBrandFragment extends Fragment {

	/**
	 * The inflated layout. It is set in onCreateView and cleared in onDestroyView, so every view
	 * lookup in this class needs the view to exist.
	 */
	private View rootView = null;
	/**
	 * Current position in the hierarchy. At 10, setupGridView and navigateLevel show the top list
	 * with icons and buildBrandQuery returns an empty string.
	 */
	private int selectedId = 10; 
	/**
	 * Ids chosen at the brand and model levels, or -1 when none is chosen; navigateLevel reads
	 * them to step back up one level.
	 */
	private int selectedBrandId = -1; 
	private int selectedModelId = -1; 
	/**
	 * Set only by a type 3 click, and 0 until then.
	 */
	private int selectedSubModelId; 
	
	/**
	 * Grid click handler shared by every level. The row's brandmodeltype (1, 2 or 3) decides which
	 * label is filled and whether the grid is reloaded with children.
	 */
	private AdapterView.OnItemClickListener itemClickListener = 
	new AdapterView.OnItemClickListener() {
		
        public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {        	
        	
    		try {
    			NameResolver nameResolver = new NameResolver();
    			// The adapter's item id serves as the row id for both resolver queries.
    			int itemId = (int) id;
    			
    			Cursor cursor = nameResolver.queryBrandModelCursor(itemId);
    			
    			// A missing or empty result leaves every field and view unchanged, selectedId
    			// included.
    			if ((cursor != null) && (cursor.getCount() > 0)) {
    				cursor.moveToFirst();
    				
    				String[] from = { "name" };
    				int[] to = { android.R.id.text1 };
    				
    				int type = cursor.getInt(cursor.getColumnIndexOrThrow("brandmodeltype"));
    				GridView gvItems = (GridView) rootView.findViewById(R.id.gvItems);
    				
    				switch (type) {
						case 1:
							
							selectedBrandId = itemId;
							TextView brandValue = (TextView)rootView.findViewById(R.id.txtBrandValue);
							brandValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
							
							View layBrand = rootView.findViewById(R.id.layBrand);	
							layBrand.setVisibility(View.VISIBLE);
							
							// The chosen brand's children become the new grid contents; if there
							// are none, the grid is hidden rather than left showing the brands.
							Cursor models = nameResolver.queryBrandModelIdCursor(itemId);
							
							if ((models != null) && (models.getCount() > 0)) {
								SimpleCursorAdapter modelAdapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_gridview_text, models, from, to, 0);
								gvItems.setAdapter(modelAdapter);
								gvItems.setVisibility(View.VISIBLE);
							
								QueryBuilder consts = new QueryBuilder();
								// Animates the refreshed grid with offset -160; navigateLevel
								// passes +160 when moving back up.
								consts.animateView("LL", gvItems, -160);
							}
							else {
								gvItems.setVisibility(View.GONE);								
							}
							
							break;
						case 2:
							
							selectedModelId = itemId;
							TextView modelValue = (TextView)rootView.findViewById(R.id.txtModelValue);
							modelValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
							
							View layModel = rootView.findViewById(R.id.layModel);	
							layModel.setVisibility(View.VISIBLE);
							
							// Same steps as the brand level: the model's children fill the grid,
							// or the grid is hidden when there are none.
							Cursor subModels = nameResolver.queryBrandModelIdCursor(itemId);
							if ((subModels != null) && (subModels.getCount() > 0)) {
								SimpleCursorAdapter modelAdapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_gridview_text, subModels, from, to, 0);
								gvItems.setAdapter(modelAdapter);
								gvItems.setVisibility(View.VISIBLE);
							
								QueryBuilder consts = new QueryBuilder();
								consts.animateView("LL", gvItems, -160);
							}
							else {
								gvItems.setVisibility(View.GONE);								
							}
							
							break;
						case 3:
							
							selectedSubModelId = itemId;							
							TextView subModelValue = (TextView)rootView.findViewById(R.id.txtSubModelValue);
							subModelValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
							
							View laySubModel = rootView.findViewById(R.id.laySubModel);	
							laySubModel.setVisibility(View.VISIBLE);
							// The sub-model is the deepest level, so nothing is left to pick and
							// the grid is hidden.
							gvItems.setVisibility(View.GONE);
							
							break;
						default:
							break;
					}
    				
    				// Set for any row that was found, even one of an unknown type, so a later
    				// setupGridView or buildBrandQuery starts from this item.
    				selectedId = itemId;
    				
    			}
    			
    		}
    		catch (Exception e) {

    		}
     		
        }
    }; 
    
    /**
     * Rebuilds the labels and grid from selectedId alone, so a recreated view shows the same
     * selection. It must run after rootView is inflated.
     */
    private void setupGridView() {
		
		try {
			
			String[] from = { "name" };
			int[] to = { android.R.id.text1 };
			
			GridView gvItems = (GridView) rootView.findViewById(R.id.gvItems);		
			gvItems.setOnItemClickListener(itemClickListener);
			
			NameResolver nameResolver = new NameResolver();
			
			Cursor cursor = null;
			
			// At the starting level the top list uses the icon adapter; deeper levels use plain
			// text cells.
			if (selectedId == 10) {
				cursor = nameResolver.queryBrandModelIdCursor(10);
				IconCursorAdapter adapter = new IconCursorAdapter(getActivity(), R.layout.layout_gridview_text_image, cursor, 0);
				gvItems.setAdapter(adapter);
			}
			else {
				
				cursor = nameResolver.queryBrandModelCursor(selectedId);
				
				if ((cursor != null) && (cursor.getCount() > 0)) {
					cursor.moveToFirst();
					
					int type = cursor.getInt(cursor.getColumnIndexOrThrow("brandmodeltype"));
					
						
					// The cases fall through from deep to shallow. Each level fills its own label,
					// then replaces cursor with its parent row through brandmodelid, so the next
					// case labels the parent. For a type 3 item, the sub-model label is filled
					// first; the cursor then moves to its model row for case 2, and then to that
					// model's brand row for case 1.
					switch (type) {
						case 3:	
						
							View laySubModel = rootView.findViewById(R.id.laySubModel);	
							laySubModel.setVisibility(View.VISIBLE);
							
							TextView subModelValue = (TextView)rootView.findViewById(R.id.txtSubModelValue);
							subModelValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
							
							// A sub-model has no children, so the grid is hidden, and the later
							// type checks keep it hidden.
							gvItems.setVisibility(View.GONE);
							
							selectedModelId = cursor.getInt(cursor.getColumnIndexOrThrow("brandmodelid"));
							cursor = nameResolver.queryBrandModelCursor(selectedModelId);
							
							cursor.moveToFirst();
						case 2:
						
							View layModel = rootView.findViewById(R.id.layModel);	
							layModel.setVisibility(View.VISIBLE);
							
							TextView modelValue = (TextView)rootView.findViewById(R.id.txtModelValue);
							modelValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
							
							// Only the level that was actually selected loads its children into
							// the grid; parent levels reached by fall-through only set their
							// labels.
							if (type == 2) {	
																
								selectedModelId = selectedId;								
								
								Cursor models = nameResolver.queryBrandModelIdCursor(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
								if ((models != null) && (models.getCount() > 0)) {
									SimpleCursorAdapter modelAdapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_gridview_text, models, from, to, 0);
									gvItems.setAdapter(modelAdapter);
									gvItems.setVisibility(View.VISIBLE);
								}
								else {
									gvItems.setVisibility(View.GONE);								
								}
															
							}
							
							// brandmodelid holds the parent's id; for a type 2 row that parent is
							// the brand.
							selectedBrandId = cursor.getInt(cursor.getColumnIndexOrThrow("brandmodelid"));
							cursor = nameResolver.queryBrandModelCursor(selectedBrandId);
							
							cursor.moveToFirst();
						case 1:
							
							View layBrand = rootView.findViewById(R.id.layBrand);	
							layBrand.setVisibility(View.VISIBLE);
							
							TextView brandValue = (TextView)rootView.findViewById(R.id.txtBrandValue);
							brandValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
						
							if (type == 1) {
								
								selectedBrandId = selectedId;
								
								Cursor models = nameResolver.queryBrandModelIdCursor(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
								if ((models != null) && (models.getCount() > 0)) {
									SimpleCursorAdapter modelAdapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_gridview_text, models, from, to, 0);
									gvItems.setAdapter(modelAdapter);
									gvItems.setVisibility(View.VISIBLE);
								}
								else {
									gvItems.setVisibility(View.GONE);								
								}
								
							}
							
							break;
						// An unknown type leaves the views as they were inflated.
						default:
							return;
					}
					
				}
				
			}
			
		}
		catch (Exception e) {

		}

    }
	
	// This makes this fragment a singleton
	public static FilterBrandFragment getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new FilterBrandFragment();
		}
		
		return sharedInstance;
	}
	
	private static FilterBrandFragment sharedInstance = null;

	// --------------------------  Overrides -----------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	// --------------------------  Methods -----------------------------------
	
	public void navigateLevel(String tag) {
		
		// The cases fall through, so closing a level also hides every level below it, and the tag
		// checks let only the tapped level choose the new selectedId. For example, btnModel hides
		// the model and sub-model labels, sets selectedModelId to -1 and sets selectedId to
		// selectedBrandId. An unknown tag changes nothing here and only reloads the grid for the
		// current selectedId.
		switch (tag) {
			case "btnBrand":	
				
				View layBrand = rootView.findViewById(R.id.layBrand);	
				layBrand.setVisibility(View.GONE);
					
				selectedBrandId = -1;
				
				if (tag.equals("btnBrand")) selectedId = 10;
				
			case "btnModel":
				
				View layModel = rootView.findViewById(R.id.layModel);	
				layModel.setVisibility(View.GONE);
				
				selectedModelId = -1;
				
				if (tag.equals("btnModel")) selectedId = selectedBrandId;
				
			case "btnSubModel":
				
				View laySubModel = rootView.findViewById(R.id.laySubModel);	
				laySubModel.setVisibility(View.GONE);
				
				if (tag.equals("btnSubModel")) selectedId = selectedModelId;
				
				break;
			default:
				break;
		}
				
		try {
		
			NameResolver nameResolver = new NameResolver();
			
			// Reloads the grid with the children of the new selectedId; an empty result hides the
			// grid.
			Cursor cursor = nameResolver.queryBrandModelIdCursor(selectedId);
			
			if ((cursor != null) && (cursor.getCount() > 0)) {		
			
				GridView gvItems = (GridView) rootView.findViewById(R.id.gvItems);
				
				if (selectedId == 10) {
					
					IconCursorAdapter adapter = new IconCursorAdapter(getActivity(), R.layout.layout_gridview_text_image, cursor, 0);
					gvItems.setAdapter(adapter);
					
				}
				else {
										
					String[] from = { "name" };
					int[] to = { android.R.id.text1 };
				
					SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_gridview_text, cursor, from, to, 0);
					gvItems.setAdapter(adapter);
				}
				
				gvItems.setVisibility(View.VISIBLE);
				
				// Returning to the top list is not animated.
				if (!tag.equals("btnBrand")) {
					QueryBuilder consts = new QueryBuilder();
					consts.animateView("LL", gvItems, 160);
				}

			}
			else {				
				rootView.findViewById(R.id.gvItems).setVisibility(View.GONE);
			}	
			
		}
		catch (Exception e) {

		}
		
	}
		
	/**
	 * Returns an empty string at the starting level; otherwise it returns a Brand term built by
	 * QueryBuilder.term from selectedId.
	 */
	public String buildBrandQuery() {
		
		String result = "";
		
		if (selectedId != 10) result = new QueryBuilder().term("Brand", Integer.toString(selectedId));
		
		return result;		
	}
	
	/**
	 * Only sets selectedId; the labels follow when onCreateView next runs setupGridView. A null
	 * map, or a map without a Brand key, returns to the starting level.
	 */
	public void restoreBrandSelection(Map<String, Integer> map) {
		
		if ((map != null) && (map.containsKey("Brand"))) {
			selectedId = map.get("Brand");
		}
		
		else {
			selectedId = 10;
		}

	}
	
	/**
	 * The close button's trimmed tag names the level to close: btnBrand, btnModel or btnSubModel.
	 */
	public void clickCloseBrandValue(View sender) {

		navigateLevel(sender.getTag().toString().trim());
		
	}

	// -------------------------- Life Cycle Methods -----------------------------------
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_filter_brand, container, false);
		
		// Runs each time the view is created, so the labels and grid match the stored selection.
		setupGridView();
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropped so the shared instance does not hold the old view; the selection fields are
		// kept.
		rootView = null;
	}

}
