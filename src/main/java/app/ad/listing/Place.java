package app.ad.listing;

import app.listing.QueryBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class Place
{
	public int index;
	public String province;
	public String city;
	public String address;
	public short rank;
	
	
	/**
	 * The private constructor means instances come only from fromJson.
	 */
	private Place() {}
	
	public static Place fromJson(JSONObject j) {
		Place p;
		try {
			p = new Place();
			QueryBuilder qb = new QueryBuilder();
			
			// An absent index defaults to 1 and an absent rank to -1. A rank beyond the short
			// range is truncated by the cast.
			p.index = j.optInt("I", 1);
			p.province = qb.getJsonString(j, "P", null);
			p.city = qb.getJsonString(j, "N", null);
			p.address = qb.getJsonString(j, "E", null);
			p.rank = (short)j.optInt("R", -1);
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
			json.put("P", place.province);
			json.put("N", place.city);
			json.put("E", place.address);
			json.put("R", place.rank);
        } catch (JSONException e) {
			return null;
        }
		
		return json;
	}
}
