/*
 * Builds a compact ad card from a JSON object keyed by short codes, using QueryBuilder for
 * optional strings, Persian digits and the picture URL. The price text and its currency label
 * depend on the installment flag, and the title is assembled from the brand name and the built
 * year. Any exception during the pass yields null.
 */
package app.ad.listing;

import app.listing.QueryBuilder;

import org.json.JSONObject;

public class AdSummary
{
	public int AdCode;
	public short AdStatus;
	
	public String CreateDateInitial;
	public String CreateDateLasting;
	
	public boolean PriceInstallable;
	public boolean IsPriceOnAgree;
	public int BuiltYear;
	
	public int UsageKm;
	public String InsuranceExpireText;
	
	public String BuiltStatusName;
	
	public int BuiltPlace;
	public int PlateType;
	
	public String PlateTypeName;
	public String PlateZoneName;
	public boolean PlateNotInstalled;
	
	public String TitleText;
	public String RegionFullName;
	public String BrandName;
	
	public int FuelType;
	public String FuelTypeName;
	
	public String PriceString;
	public String PriceCurrency;
	
	public boolean IsDraft;
	public boolean CartexAvailable;
	
	public String PictureSpecificName;
	public String AdPath;
	
	
	public static AdSummary fromJson(JSONObject jShortAd) {
		AdSummary adSummary;
		
		try {
			adSummary = new AdSummary();
			QueryBuilder qb = new QueryBuilder();
			
			adSummary.AdCode = jShortAd.optInt("AC");
			adSummary.AdStatus = (short)jShortAd.optInt("AS");
			
			adSummary.CreateDateInitial = jShortAd.optString("CDI");
			jShortAd.optString("CD");
			jShortAd.optString("LD");
			adSummary.CreateDateLasting = jShortAd.optString("CDL");
			
			adSummary.PriceInstallable = jShortAd.optBoolean("PI");
			adSummary.IsPriceOnAgree = jShortAd.optBoolean("POA");
			// PI selects both the price key and, on the next line, the label: PIDStr with one
			// fixed label when true, PStr with the other when false.
			adSummary.PriceString = jShortAd.optString((adSummary.PriceInstallable ? "PIDStr" : "PStr"));
			adSummary.PriceCurrency = adSummary.PriceInstallable ? "\u067e\u06cc\u0634 \u067e\u0631\u062f\u0627\u062e\u062a" : "\u062a\u0648\u0645\u0627\u0646";
			
			adSummary.BuiltYear = jShortAd.optInt("BY");
			adSummary.UsageKm = jShortAd.optInt("UK");
			jShortAd.optString("BCN");
			
			// Absent, JSON-null and empty values all become "...", and BSN below follows the same
			// rule.
			adSummary.InsuranceExpireText = jShortAd.has("IEStr") && !jShortAd.isNull("IEStr") && !jShortAd.optString("IEStr").isEmpty() ? jShortAd.optString("IEStr") : "...";
			
			jShortAd.optInt("BS", -1);
			adSummary.BuiltStatusName = jShortAd.has("BSN") && !jShortAd.isNull("BSN") && !jShortAd.optString("BSN").isEmpty() ? jShortAd.optString("BSN") : "...";
			
			adSummary.BuiltPlace = jShortAd.optInt("BP");
			
			adSummary.PlateType = jShortAd.optInt("PT");
			adSummary.PlateTypeName = jShortAd.optString("PTN");
			adSummary.PlateZoneName = jShortAd.optString("PZN");
			adSummary.PlateNotInstalled = jShortAd.optBoolean("PNI");
			
			adSummary.RegionFullName = qb.getJsonString(jShortAd, "RN", "");
			adSummary.BrandName = jShortAd.optString("BN");
			
			// Up to three comma-separated parts are joined from the last one backwards
			String[] split = adSummary.BrandName.split("\u060c");
			// Cases 3 and 2 have no break, so each falls into the next. Example with parts A, B
			// and C: case 3 gives " C", case 2 gives " B C", and case 1 gives the separator, a
			// space and "A B C". Zero parts, as from a name made only of separators, or more than
			// three parts reach default, which sets a fixed title.
			switch (split.length) {
			case 3:
				adSummary.TitleText = " " + split[2].trim();
		        
			case 2:
				adSummary.TitleText = " " + split[1].trim() + (adSummary.TitleText != null && !adSummary.TitleText.isEmpty() ? adSummary.TitleText : "");
				
			case 1:
				adSummary.TitleText = "\u060c " + split[0].trim() + (adSummary.TitleText != null && !adSummary.TitleText.isEmpty() ? adSummary.TitleText : "");
				break;
				
			default:
	        	adSummary.TitleText = "\u060c \u0628\u0631\u0646\u062f \u0645\u062f\u0644 \u062a\u0631\u06cc\u0645";
        }
        // The built year, converted to Persian digits, goes in front of the title. A missing BY
        // gives 0, so the title still starts with one digit.
        adSummary.TitleText = qb.toPersianDigits(String.valueOf(adSummary.BuiltYear)) + (adSummary.TitleText != null && !adSummary.TitleText.isEmpty() ? adSummary.TitleText : "");
        
			adSummary.FuelType = jShortAd.optInt("FT");
			adSummary.FuelTypeName = jShortAd.optString("FTN");
			
			adSummary.IsDraft = jShortAd.optBoolean("DR");
			adSummary.CartexAvailable = jShortAd.optBoolean("CTX");
			
			adSummary.PictureSpecificName = qb.getJsonString(jShortAd, "PSN", null);
			
			
			// This runs after PictureSpecificName is set, because the path is built from the date
			// folder, ad code and picture name. PictureSpecificName may be null.
			adSummary.AdPath = new QueryBuilder().getPictureUrl(adSummary.CreateDateInitial, true, adSummary.AdCode, adSummary.PictureSpecificName);
		} catch (Exception e) {
			// Catches Exception, not just JSONException, so a null argument, which fails on the
			// first read, also returns null.
			return null;
        }
		
		return adSummary;
	}
}
