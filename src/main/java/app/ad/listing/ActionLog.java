/*
 * Records an ad-position event with the device and user type QueryBuilder reports at construction,
 * and converts it to a compact JSON object under short keys.
 */
package app.ad.listing;

import app.listing.QueryBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionLog {
	public int Position;
	public String PositionDescription;
	public int AdCount;
	public int DeviceType;
	public int UserType;
	
	public ActionLog(int position, String pdesc, int adCount) {
		Position = position;
		PositionDescription = pdesc;
		AdCount = adCount;
		
		QueryBuilder qb = new QueryBuilder();
		DeviceType = qb.getDeviceType();
		UserType = qb.getUserType();
	}
	
	public static JSONObject toJson(ActionLog actionLog) {
		
		JSONObject json = new JSONObject();

		try {
			json.put("P", actionLog.Position);
			json.put("PD", actionLog.PositionDescription);
			json.put("A", actionLog.AdCount);
			
			json.put("D", actionLog.DeviceType);
			json.put("U", actionLog.UserType);
			
        } catch (JSONException e) {
			// Any put failure yields null rather than a partial object, so callers must check the
			// result.
			return null;
        }
		
		return json;
	}
}
