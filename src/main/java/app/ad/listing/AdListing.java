/*
 * Builds a full ad record from a server JSON object in one static pass, copying the keys it uses
 * into public fields of the same or similar name. Missing or JSON-null keys get field-specific
 * defaults: false for flags, 0 or -1 for numeric codes, empty text for contact fields and fixed
 * placeholder text for description and region. Numeric codes are read as text and parsed into
 * short or byte fields, so those types bound the values the JSON may carry. The resulting object
 * only holds these values and has no behavior of its own.
 */
package app.ad.listing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are public and written directly by fromJson. Only PictureSpecificNames has an initial
 * value, so a default-constructed instance has zeroes, false and null everywhere else.
 */
public class AdListing
{
	public int AdID;
	public int AdCode;
	public short AdStatus;
	public int AderID;
	public String CreateDateInitial;
	public String AdTime;
	public String AdTimeUp;
	public String Tel;
	public String Mobile;
	public boolean HideAderMobile;
	public byte ContactHourFrom;
	public byte ContactHourTo;
	public long Price;
	public boolean IsPriceOnAgree;
	public boolean IsPriceInstallable;
	public long PriceInstallmentDeposit;
	public long PriceInstallmentDeposit2;
	public byte PriceInstallmentCount;
	public int PriceInstallmentEachAmount;
	public byte PriceInstallmentPeriod;
	
	public short GivingDurationType;
	public byte GivingDuration;
	
	public boolean IsCartex;
	public boolean IsDraft;
	public byte DraftProfitPercent;
	public short DraftDeliveryLocation;
	public short DraftPlateCostResponsible;
	
	public String AdDescription;
	public String Region;
	public String AdderMobile;
	
	public boolean IsBookmarked;
	public int UserDeviceID;
	public String PendingReason;
	
	public short PlateType;
	public short PlateRegionFreeZone;
	public boolean PlateNotInstalled;
	public short BrandModelID;
	public String BrandModeFullname;
	public short BuiltYear;
	public short BuiltPlace;
	public int UsageKm;
	public short BodyColor;
	public short IndoorColor;
	public short Gearbox;
	public short FuelType;
	public short BodyStatus;
	public byte TirePercent;
	public short InsuranceType;
	public short InsuranceExpireYear;
	public byte InsuranceExpireMonth;
	public byte InsuranceDiscountYear;
	public byte Airbag;
	public byte Monitor;
	
	public boolean TurboCharge;
	public boolean WirelessCharger;
	public boolean XenonLight;
	public boolean AutoHold;
	
	public boolean NightVision;
	public boolean Daylight;
	public boolean AutoLight;
	public boolean AdaptiveLight;
	
	public boolean Tiptronic;
	public boolean DiffLock;
	public boolean EcoMode;
	public boolean HeightLevel;
	
	public boolean RadarFront;
	public boolean RadarSide;
	public boolean RadarLane;
	
	public boolean Refrigerator;
	public boolean LightWash;
	
	public boolean IndoorLeather;
	public boolean ParkSensor;
	public boolean AutoPark;
	public boolean PowerSideMirror;
	public boolean PowerSideMirrorFold;
	public boolean Bluetooth;
	public boolean CruiseControl;
	public boolean DigitalCooler;
	public boolean PowerHandBrake;
	public boolean Navigator;
	public boolean TiltWheel;
	public boolean TripOdometer;
	public boolean OutdoorTemperature;
	public boolean RemoteControl;
	public boolean CompactDisc;
	public boolean EngineStartButton;
	public boolean ESP;
	public boolean Isofix;
	
	public boolean RearGearCam;
	public boolean PoweredRearDoor;
	
	public boolean SeatMassage;
	public boolean GearBehindWheel;
	public boolean WheelHeat;
	public boolean RainSensor;
	public boolean AntennaShark;
	
	public boolean Subwoofer;
	public boolean Sunroof;
	public boolean Panorama;
	
	public boolean Headup;
	
	public byte PowerSeatSetting;
	public byte MemorySeatSetting;
	public byte HeatedSeat;
	public byte AirConditionedSeat;
	
	/**
	 * Created with the object, so it is never null after construction; fromJson only appends to
	 * it, in array order.
	 */
	public ArrayList<String> PictureSpecificNames = new ArrayList<String>();
	
	/**
	 * Returns null for a null argument, or when the library raises JSONException, which discards
	 * the partly filled object. Keys are read in two ways: opt* calls take the library default
	 * when a key is absent, while the has/isNull guard parses the key's text with Short, Byte or
	 * Integer valueOf and otherwise uses a chosen fallback. A NumberFormatException from valueOf
	 * is not a JSONException, so it reaches the caller instead of producing null.
	 */
	public static AdListing fromJson(JSONObject jShortAd) {
		
		AdListing listItem = null;
		
		try {
			listItem = new AdListing();
			
			// Checked after construction, so a null input returns null without reading any key.
			if (jShortAd == null)
				return null;
			
			listItem.AdID = jShortAd.optInt("ID");
			listItem.AdCode = jShortAd.optInt("AdCode");
			// Both has and isNull must pass, so a key that is present with a JSON null value also
			// takes the fallback, here 0.
			listItem.AdStatus = jShortAd.has("AdStatus") && !jShortAd.isNull("AdStatus") ? Short.valueOf(jShortAd.getString("AdStatus")) : 0;
			// The plan type is parsed but not kept
			if (jShortAd.has("PlanType") && !jShortAd.isNull("PlanType"))
				Short.valueOf(jShortAd.getString("PlanType"));
			// An absent or null advertiser id becomes 1, not 0 like most other ids here.
			listItem.AderID = jShortAd.has("AderID") && !jShortAd.isNull("AderID") ? Integer.valueOf(jShortAd.getString("AderID")) : 1;
	
			listItem.CreateDateInitial = jShortAd.optString("CreateDateInitial");
			jShortAd.optString("CreateDate");
			jShortAd.optString("LeadupDate", jShortAd.optString("CreateDate"));
			listItem.AdTime = jShortAd.optString("AdTime");
			listItem.AdTimeUp = jShortAd.optString("AdTimeUp");
			
			// Contact numbers fall back to an empty string, so these fields are non-null after a
			// successful parse.
			listItem.Tel = jShortAd.has("Tel") && !jShortAd.isNull("Tel") ? jShortAd.optString("Tel") : "";
			listItem.Mobile = jShortAd.has("Mobile") && !jShortAd.isNull("Mobile") ? jShortAd.optString("Mobile") : "";
			listItem.HideAderMobile = jShortAd.optBoolean("IsHiddenAderMobile");
			jShortAd.optBoolean("IsHiddenAderEmail");
			// Example: a value of "8" gives 8 and an absent key gives 9, while "300" exceeds the
			// byte range of -128 to 127, so Byte.valueOf throws NumberFormatException.
			listItem.ContactHourFrom = jShortAd.has("ContactHourFrom") && !jShortAd.isNull("ContactHourFrom") ? Byte.valueOf(jShortAd.getString("ContactHourFrom")) : 9;
			// Falls back to 21 when absent or null, paired with the 9 above.
			listItem.ContactHourTo = jShortAd.has("ContactHourTo") && !jShortAd.isNull("ContactHourTo") ? Byte.valueOf(jShortAd.getString("ContactHourTo")) : 21;
			jShortAd.optBoolean("ContactConsumerOnly");
			
			// optLong yields 0 when the key is missing, so a zero price cannot be told apart from
			// an absent one here; IsPriceOnAgree is read separately.
			listItem.Price = jShortAd.optLong("Price");
			listItem.IsPriceOnAgree = jShortAd.optBoolean("IsPriceOnAgree");
			listItem.IsPriceInstallable = jShortAd.optBoolean("IsPriceInstallable");
			listItem.PriceInstallmentDeposit = jShortAd.optLong("PriceInstallmentDeposit");
			listItem.PriceInstallmentDeposit2 = jShortAd.optLong("PriceInstallmentDeposit2");
			// Installment count and period default to 0, while the each-amount relies on optInt's
			// own 0.
			listItem.PriceInstallmentCount = jShortAd.has("PriceInstallmentCount") && !jShortAd.isNull("PriceInstallmentCount") ? Byte.valueOf(jShortAd.getString("PriceInstallmentCount")) : 0;
			listItem.PriceInstallmentEachAmount = jShortAd.optInt("PriceInstallmentEachAmount");
			listItem.PriceInstallmentPeriod = jShortAd.has("PriceInstallmentPeriod") && !jShortAd.isNull("PriceInstallmentPeriod") ? Byte.valueOf(jShortAd.getString("PriceInstallmentPeriod")) : 0;
			// Duration type and duration use -1 when absent or null, which keeps that case apart
			// from a real 0.
			listItem.GivingDurationType = jShortAd.has("GivingDurationType") && !jShortAd.isNull("GivingDurationType") ? Short.valueOf(jShortAd.getString("GivingDurationType")) : -1;
			listItem.GivingDuration = jShortAd.has("GivingDuration") && !jShortAd.isNull("GivingDuration") ? Byte.valueOf(jShortAd.getString("GivingDuration")) : -1;
			
			listItem.IsCartex = jShortAd.optBoolean("IsCartex");
			listItem.IsDraft = jShortAd.optBoolean("IsDraft");
			// The three draft codes default to -1 in the same way; IsCartex and IsDraft above
			// default to false.
			listItem.DraftProfitPercent = jShortAd.has("DraftProfitPercent") && !jShortAd.isNull("DraftProfitPercent") ? Byte.valueOf(jShortAd.getString("DraftProfitPercent")) : -1;
			listItem.DraftDeliveryLocation = jShortAd.has("DraftDeliveryLocation") && !jShortAd.isNull("DraftDeliveryLocation") ? Short.valueOf(jShortAd.getString("DraftDeliveryLocation")) : -1;
			listItem.DraftPlateCostResponsible = jShortAd.has("DraftPlateCostResponsible") && !jShortAd.isNull("DraftPlateCostResponsible") ? Short.valueOf(jShortAd.getString("DraftPlateCostResponsible")) : -1;
			jShortAd.optBoolean("IsExchangeable");
			
			// A missing or null description falls back to a fixed text rather than to an empty
			// string.
			listItem.AdDescription = jShortAd.has("AdDescription") && !jShortAd.isNull("AdDescription") ? jShortAd.optString("AdDescription") : "\u0641\u0631\u0648\u0634\u0646\u062f\u0647 \u062a\u0648\u0636\u06cc\u062d\u06cc \u0646\u062f\u0627\u062f\u0647 \u0627\u0633\u062a.";
			// Region uses "..." as its placeholder; AdderMobile below uses an empty string.
			listItem.Region = jShortAd.has("Region") && !jShortAd.isNull("Region") ? jShortAd.optString("Region") : "...";
			listItem.AdderMobile = jShortAd.has("AdderMobile") && !jShortAd.isNull("AdderMobile") ? jShortAd.optString("AdderMobile") : "";
			
			
			listItem.IsBookmarked = jShortAd.optBoolean("IsBookmarked");
			// UserDeviceID defaults to -1, and PendingReason to an empty string.
			listItem.UserDeviceID = jShortAd.has("UserDeviceID") && !jShortAd.isNull("UserDeviceID") ? Integer.valueOf(jShortAd.getString("UserDeviceID")) : -1;
			listItem.PendingReason = jShortAd.has("PendingReason") && !jShortAd.isNull("PendingReason") ? jShortAd.optString("PendingReason") : "";
			
			// optString supplies "0" for a missing key and the text is then parsed, so a missing
			// key gives 0 while non-numeric text throws NumberFormatException out of the method.
			// BrandModelID, BuiltYear, BuiltPlace, BodyColor and Gearbox follow the same pattern.
			listItem.PlateType = Short.valueOf(jShortAd.optString("PlateType", "0"));
			listItem.PlateRegionFreeZone = jShortAd.has("PlateRegionFreeZone") && !jShortAd.isNull("PlateRegionFreeZone") ? Short.valueOf(jShortAd.getString("PlateRegionFreeZone")) : 0;
			listItem.PlateNotInstalled = jShortAd.optBoolean("PlateNotInstalled");
			listItem.BrandModelID = Short.valueOf(jShortAd.optString("BrandModelID", "0"));
			listItem.BrandModeFullname = jShortAd.optString("BrandModeFullname");
			listItem.BuiltYear = Short.valueOf(jShortAd.optString("BuiltYear", "0"));
			listItem.BuiltPlace = Short.valueOf(jShortAd.optString("BuiltPlace", "0"));
			// Unlike the short fields around it, UsageKm is read with optInt and never parsed from
			// text; a missing key gives 0.
			listItem.UsageKm = jShortAd.optInt("UsageKm", 0);
			listItem.BodyColor = Short.valueOf(jShortAd.optString("BodyColor", "0"));
			// IndoorColor falls back to -1 while BodyColor above falls back to 0, so the two
			// colors treat absence differently.
			listItem.IndoorColor = jShortAd.has("IndoorColor") && !jShortAd.isNull("IndoorColor") ? Short.valueOf(jShortAd.getString("IndoorColor")) : -1;
			listItem.Gearbox = Short.valueOf(jShortAd.optString("Gearbox", "0"));
			listItem.FuelType = jShortAd.has("FuelType") && !jShortAd.isNull("FuelType") ? Short.valueOf(jShortAd.getString("FuelType")) : 0;
			// Body status, tire percent and insurance type default to -1; the insurance expiry
			// year and month below default to 0.
			listItem.BodyStatus = jShortAd.has("BodyStatus") && !jShortAd.isNull("BodyStatus") ? Short.valueOf(jShortAd.getString("BodyStatus")) : -1;
			listItem.TirePercent = jShortAd.has("TirePercent") && !jShortAd.isNull("TirePercent") ? Byte.valueOf(jShortAd.getString("TirePercent")) : -1;
			listItem.InsuranceType = jShortAd.has("InsuranceType") && !jShortAd.isNull("InsuranceType") ? Short.valueOf(jShortAd.getString("InsuranceType")) : -1;
			listItem.InsuranceExpireYear = jShortAd.has("InsuranceExpireYear") && !jShortAd.isNull("InsuranceExpireYear") ? Short.valueOf(jShortAd.getString("InsuranceExpireYear")) : 0;
			listItem.InsuranceExpireMonth = jShortAd.has("InsuranceExpireMonth") && !jShortAd.isNull("InsuranceExpireMonth") ? Byte.valueOf(jShortAd.getString("InsuranceExpireMonth")) : 0;
			// Discount years default to -1; Airbag and Monitor below default to 0.
			listItem.InsuranceDiscountYear = jShortAd.has("InsuranceDiscountYear") && !jShortAd.isNull("InsuranceDiscountYear") ? Byte.valueOf(jShortAd.getString("InsuranceDiscountYear")) : -1;
			listItem.Airbag = jShortAd.has("Airbag") && !jShortAd.isNull("Airbag") ? Byte.valueOf(jShortAd.getString("Airbag")) : 0;
			listItem.Monitor = jShortAd.has("Monitor") && !jShortAd.isNull("Monitor") ? Byte.valueOf(jShortAd.getString("Monitor")) : 0;
			
			// Every equipment flag from here to Headup uses optBoolean, so an absent key reads as
			// false.
			listItem.TurboCharge = jShortAd.optBoolean("TurboCharge");
			listItem.WirelessCharger = jShortAd.optBoolean("WirelessCharger");
			listItem.XenonLight = jShortAd.optBoolean("XenonLight");
			listItem.AutoHold = jShortAd.optBoolean("AutoHold");
			
			listItem.NightVision = jShortAd.optBoolean("NightVision");
			listItem.Daylight = jShortAd.optBoolean("Daylight");
			listItem.AutoLight = jShortAd.optBoolean("AutoLight");
			listItem.AdaptiveLight = jShortAd.optBoolean("AdaptiveLight");
			
			listItem.Tiptronic = jShortAd.optBoolean("Tiptronic");
			listItem.DiffLock = jShortAd.optBoolean("DiffLock");
			listItem.EcoMode = jShortAd.optBoolean("EcoMode");
			listItem.HeightLevel = jShortAd.optBoolean("HeightLevel");
			
			listItem.RadarFront = jShortAd.optBoolean("RadarFront");
			listItem.RadarSide = jShortAd.optBoolean("RadarSide");
			listItem.RadarLane = jShortAd.optBoolean("RadarLane");
			
			listItem.Refrigerator = jShortAd.optBoolean("Refrigerator");
			listItem.LightWash = jShortAd.optBoolean("LightWash");
			
			listItem.IndoorLeather = jShortAd.optBoolean("IndoorLeather");
			listItem.ParkSensor = jShortAd.optBoolean("ParkSensor");
			listItem.AutoPark = jShortAd.optBoolean("AutoPark");
			listItem.PowerSideMirror = jShortAd.optBoolean("PowerSideMirror");
			listItem.PowerSideMirrorFold = jShortAd.optBoolean("PowerSideMirrorFold");
			listItem.Bluetooth = jShortAd.optBoolean("Bluetooth");
			listItem.CruiseControl = jShortAd.optBoolean("CruiseControl");
			listItem.DigitalCooler = jShortAd.optBoolean("DigitalCooler");
			listItem.PowerHandBrake = jShortAd.optBoolean("PowerHandBrake");
			listItem.Navigator = jShortAd.optBoolean("Navigator");
			listItem.TiltWheel = jShortAd.optBoolean("TiltWheel");
			listItem.TripOdometer = jShortAd.optBoolean("TripOdometer");
			listItem.OutdoorTemperature = jShortAd.optBoolean("OutdoorTemperature");
			listItem.RemoteControl = jShortAd.optBoolean("RemoteControl");
			listItem.CompactDisc = jShortAd.optBoolean("CompactDisc");
			listItem.EngineStartButton = jShortAd.optBoolean("EngineStartButton");
			listItem.ESP = jShortAd.optBoolean("ESP");
			listItem.Isofix = jShortAd.optBoolean("Isofix");
			
			listItem.RearGearCam = jShortAd.optBoolean("RearGearCam");
			listItem.PoweredRearDoor = jShortAd.optBoolean("PoweredRearDoor");
			
			listItem.SeatMassage = jShortAd.optBoolean("SeatMassage");
			listItem.GearBehindWheel = jShortAd.optBoolean("GearBehindWheel");
			listItem.WheelHeat = jShortAd.optBoolean("WheelHeat");
			listItem.RainSensor = jShortAd.optBoolean("RainSensor");
			listItem.AntennaShark = jShortAd.optBoolean("AntennaShark");
			
			listItem.Subwoofer = jShortAd.optBoolean("Subwoofer");
			listItem.Sunroof = jShortAd.optBoolean("Sunroof");
			listItem.Panorama = jShortAd.optBoolean("Panorama");
			
			listItem.Headup = jShortAd.optBoolean("Headup");
			
			// The four seat settings are bytes parsed from text, each defaulting to 0 when absent
			// or null.
			listItem.PowerSeatSetting = jShortAd.has("PowerSeatSetting") && !jShortAd.isNull("PowerSeatSetting") ? Byte.valueOf(jShortAd.getString("PowerSeatSetting")) : 0;
			listItem.MemorySeatSetting = jShortAd.has("MemorySeatSetting") && !jShortAd.isNull("MemorySeatSetting") ? Byte.valueOf(jShortAd.getString("MemorySeatSetting")) : 0;
			listItem.HeatedSeat = jShortAd.has("HeatedSeat") && !jShortAd.isNull("HeatedSeat") ? Byte.valueOf(jShortAd.getString("HeatedSeat")) : 0;
			listItem.AirConditionedSeat = jShortAd.has("AirConditionedSeat") && !jShortAd.isNull("AirConditionedSeat") ? Byte.valueOf(jShortAd.getString("AirConditionedSeat")) : 0;
			

			// An ad without PictureSpecificNames (no photos) keeps an empty list.
			JSONArray jArray = jShortAd.optJSONArray("PictureSpecificNames");
	        if (jArray != null) { 
				for (int i=0; i < jArray.length(); i++) {
					// Elements are added in array order; a JSONException here discards the whole
					// ad through the catch below.
					listItem.PictureSpecificNames.add(jArray.getString(i));
				} 
			}
        } catch (JSONException e) {
			return null;
        }
		
		// Reached only when every read succeeded, so the returned ad is fully populated.
		return listItem;
	}
}
