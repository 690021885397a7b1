package app.ad.listing;

import app.listing.QueryBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class Place
{
	public int index;
	public String phoneNumber;
	public String fullName;
	public String email;
	public short regionId;
	
	
	/**
	 * The private constructor means instances come only from fromJson.
	 */
	private Place() {}
	
	public static Place fromJson(JSONObject j) {
		Place p;
		try {
			p = new Place();
			QueryBuilder qb = new QueryBuilder();
			
			// An absent index defaults to 1 and an absent region id to -1. A region id beyond the short
			// range is truncated by the cast.
			p.index = j.optInt("I", 1);
			p.phoneNumber = qb.getJsonString(j, "P", null);
			p.fullName = qb.getJsonString(j, "N", null);
			p.email = qb.getJsonString(j, "E", null);
			p.regionId = (short)j.optInt("R", -1);
        } catch (Exception e) {
			return null;
        }
		
		return p;
	}
	
	/**
	 * Null text fields are left out of the JSON, and fromJson reads them back as null.
	 */
	public static JSONObject toJson(Place place) {
		JSONObject json = new JSONObject();
		
		try {
			json.put("I", place.index);
			json.put("P", place.phoneNumber);
			json.put("N", place.fullName);
			json.put("E", place.email);
			json.put("R", place.regionId);
        } catch (JSONException e) {
			return null;
        }
		
		return json;
	}
}
