/*
 * Holds an item record with a state, a notify flag and an optional user id, and converts it to and
 * from JSON under one- and two-letter keys so that a record survives a round trip.
 */
package app.ad.listing;

import org.json.JSONException;
import org.json.JSONObject;

public class StoredRecord
{
	public int ItemID;
	public String Code;
	
	public int UserDeviceID;
	public boolean Notify;
	public String State;
	public Integer UserID;
	
	public StoredRecord() {}
	
	/**
	 * Code always starts as null here. org.json drops a key that is put with a null value, so
	 * toJson omits "C" and fromJson reads it back as null.
	 */
	public StoredRecord(int itemID, String state, boolean notify, int userDeviceID, Integer userID) {
		ItemID = itemID;
		Code = null;
		UserDeviceID = userDeviceID;
		Notify = notify;
		State = state;
		UserID = userID;
	}
	
	public static StoredRecord fromJson(JSONObject j) {
		StoredRecord item = null;
		
		try {
	        item = new StoredRecord();
			
			item.ItemID = j.optInt("I", -1);
			
			item.Code = j.optString("C", null);
			item.UserDeviceID = j.optInt("UD", -1);
			// An absent N means notify.
			item.Notify = j.optBoolean("N", true);
			// S is the only required key: getString throws JSONException when it is absent, and
			// the method then returns null.
			item.State = j.getString("S");
			
			// A U that is absent or equal to -1 becomes a null UserID, which toJson writes back by
			// omitting the key.
			item.UserID = Integer.valueOf(j.optInt("U", -1));
			if (item.UserID == -1) item.UserID = null;
        } catch (JSONException e) {
        	item = null;
        }
		
		return item;
	}
	
	public static JSONObject toJson(StoredRecord record) {
		
		JSONObject json = new JSONObject();
		
		try {
			json.put("I", record.ItemID);
			json.put("C", record.Code);
			json.put("UD", record.UserDeviceID);
			json.put("N", record.Notify);
			json.put("S", record.State);
			
			json.put("U", record.UserID);
        } catch (JSONException e) {
			return null;
        }
		
		return json;
	}
}
