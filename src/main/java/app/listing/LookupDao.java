/*
 * Stores server lookup lists in local SQLite tables and reads them back as Cursors. Each replace
 * method swaps a table's contents for a JSON array in one transaction, mapping short JSON keys to
 * columns; the query methods fetch by primary key, list rows sharing a grouping id, or build UNION
 * queries that mix literal rows with database rows. All go through the shared LiteDbHelper, and
 * callers must close the returned Cursors.
 */
package app.listing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookupDao {

	public LookupDao() {
    }

    /**
     * A null array leaves the table untouched; an empty array empties it.
     */
    public void replaceRegions(JSONArray regions) {
    	if (regions == null) {
    		return;
    	}
    	
    	SQLiteDatabase db = LiteDbHelper.getInstance().getWritableDatabase();

    	// The delete runs inside the transaction, so a failed insert keeps the old rows.
    	try {
        	db.beginTransaction();
        	db.execSQL("delete from region");
        	
			for (int i = 0; i < regions.length(); ++i) {
				JSONObject jsonObject 	= regions.getJSONObject(i);
				ContentValues values 	= new ContentValues();

				// optInt gives 0 and optString an empty string for a missing key, so incomplete
				// objects still insert.
				values.put("_id", jsonObject.optInt("I"));
				values.put("name", jsonObject.optString("N"));
				// The stored type is offset by 100: an RT of 2 is saved as 102.
				values.put("regiontype", jsonObject.optInt("RT") + 100);
				// A missing or JSON null RI is stored as SQL NULL rather than 0.
				values.put("regionid", (jsonObject.has("RI") && !jsonObject.isNull("RI")) ? jsonObject.optInt("RI") : null);

				// insert returns -1 instead of throwing on a constraint error, so a duplicate _id
				// skips only that row and the rest still commit.
				db.insert("region", null, values);
			}		
			
			db.setTransactionSuccessful();
		}
		catch (JSONException je) {
		}
		finally {
			db.endTransaction();
		}
	}
    
    public void replaceBrandModels(JSONArray brandModels) {
    	if (brandModels == null) {
    		return;
    	}
    	
		SQLiteDatabase db = LiteDbHelper.getInstance().getWritableDatabase();

		// As in replaceRegions, a JSONException skips setTransactionSuccessful, so the delete
		// rolls back and the old rows remain.
		try {
	    	db.beginTransaction();
	    	db.execSQL("delete from brandmodel");
	    	
			for (int i = 0; i < brandModels.length(); ++i) {
				JSONObject jsonObject 	= brandModels.getJSONObject(i);
				ContentValues values 	= new ContentValues();

				values.put("_id", jsonObject.optInt("I"));
				values.put("name", jsonObject.optString("N"));
				values.put("codename", jsonObject.optString("C"));
				values.put("brandmodeltype",jsonObject.optInt("BT"));
				values.put("brandmodelid",(jsonObject.has("BI") && !jsonObject.isNull("BI"))?jsonObject.optInt("BI"):null);
				
				db.insert("brandmodel", null, values);
			}
			
			db.setTransactionSuccessful();
		}
		catch (JSONException je) {
		}
		finally {
			db.endTransaction();
		}
	}
    
    public void replaceNameValues(JSONArray nameValues) {
    	if (nameValues == null) {
    		return;
    	}
    	
		SQLiteDatabase db = LiteDbHelper.getInstance().getWritableDatabase();

		try {
	    	db.beginTransaction();
	    	db.execSQL("delete from namevalue");
	    	
			for (int i = 0; i < nameValues.length(); ++i) {
				JSONObject jsonObject 	= nameValues.getJSONObject(i);
				ContentValues values 	= new ContentValues();

				values.put("_id", jsonObject.optInt("I"));
				values.put("name", jsonObject.optString("N"));
				values.put("codename", jsonObject.optString("C"));
				values.put("possiblevalue", jsonObject.optString("PV"));
				values.put("namevalueid", (jsonObject.has("NI") && !jsonObject.isNull("NI")) ? jsonObject.optInt("NI") : null);
				
				db.insert("namevalue", null, values);
			}
			
			db.setTransactionSuccessful();
		}
		catch (JSONException je) {
		}
		finally {
			db.endTransaction();
		}
	}
    
    /**
     * Matches the primary key, so the cursor holds zero or one row.
     */
    public Cursor queryBrandModel(Integer _id) {
		return LiteDbHelper.
			getInstance().
				getReadableDatabase().
					query(	"brandmodel",
							new String[] {"_id", "name", "codename", "brandmodeltype", "brandmodelid"},
							"_id=?", new String[] { _id.toString() },
							null, null, null);
    }
    
    public Cursor queryBrandModelById(Integer brandmodelid) {
		return LiteDbHelper.
				getInstance().
					getReadableDatabase().
						query(	"brandmodel",
								new String[] {"_id", "name", "codename"},
								"brandmodelid=?", new String[] { brandmodelid.toString() },
								null, null, "name COLLATE UNICODE ASC");
    }
    
    public Cursor queryNameValue(Integer _id) {
		return LiteDbHelper.
				getInstance().
					getReadableDatabase().
						query(	"namevalue",
								new String[] {"_id", "name", "codename", "possiblevalue", "namevalueid"},
								"_id=?", new String[] { _id.toString() },
								null, null, null);
    }
    
    /**
     * first and second must be non-null. A nonempty first adds a literal row with _id -1; each
     * namevalue row in the group gets second and a space before its name, so second Size turns L
     * into Size L. There is no ORDER BY, so row order is left to SQLite.
     */
    public Cursor queryNameValueWithPrefix(Integer namevalueid,String first,String second) {
    	String query = "";

    	// Quotes are doubled so the texts stay valid SQL string literals
    	if (first.isEmpty() == false)
    		query = "SELECT " + -1 + " AS " + "_id" + ", '" + first.replace("'", "''") + "' AS name UNION ";

		return LiteDbHelper.
				getInstance().
					getReadableDatabase().
						rawQuery(query + "SELECT _id, '" + second.replace("'", "''") + " ' || name AS name FROM namevalue WHERE namevalueid=?", 
			                            new String[] { namevalueid.toString() });
    }
    
    public Cursor queryRegion(Integer _id) {
		return LiteDbHelper.
				getInstance().
					getReadableDatabase().
						query(	"region",
								new String[] {"_id", "name", "regiontype", "regionid"},
								"_id=?", new String[] { _id.toString() },
								null, null, null);
    }

    public Cursor queryRegionById(Integer regionid) {
		return LiteDbHelper.
				getInstance().
					getReadableDatabase().
						query(	"region",
								new String[] {"_id", "name"},
								"regionid=?", new String[] { regionid.toString() },
								null, null, "name COLLATE UNICODE ASC");
    }
    
    /**
     * Example: elements {3:a, 5:b}, firstElement All and desc false yield rows (-1, All), (3, a),
     * (5, b) sorted by _id; with desc true the placeholder takes 9999 and leads the DESC order
     * while every other id is smaller. An empty firstElement omits the placeholder.
     */
    public Cursor queryNameValueList(Map<Integer, String> elements, boolean desc, String firstElement) {
    	SQLiteDatabase db = LiteDbHelper.
								getInstance().
									getReadableDatabase();
    	
    	String query = "";
    	String aid = "_id";
    	String aname = "name";
    	String primarycolumn = "_id";

		// Quotes are doubled so the texts stay valid SQL string literals
		if (firstElement.isEmpty() == false)
    		query = "SELECT " 	+ (desc ? 9999 : -1) + " AS " 	+ aid + ", " 	+
										  "'" 	+ firstElement.replace("'", "''") 	+ "' AS " 	+ aname;

    	query += ((query.isEmpty()) ? "" : " UNION ") + "SELECT * FROM (";
    	
    	Iterator it = elements.entrySet().iterator();
    	
    	while (it.hasNext()) {
    		Map.Entry e = (Map.Entry) it.next();

    		// Keys are Integers and go in unquoted; values are quoted with their quotes doubled.
    		query += "SELECT " + e.getKey() + " AS " + aid + ", '" + String.valueOf(e.getValue()).replace("'", "''") + "' AS " + aname + " UNION ";
    	}
    	
		// Every entry ends in UNION, so this select closes the chain, and with an empty map it
		// stands alone; bound to -1, it adds only a namevalue row whose _id is -1.
		query += "SELECT _id, name AS name FROM namevalue WHERE _id=?";

		query += ") T ORDER BY " + primarycolumn + (desc ? " DESC" : "");

    	return db.rawQuery(	query, 
    						new String[] { String.valueOf(-1) });
    }
}
