/*
 * Keeps the sell form's ad as public fields and turns it into the server's JSON and back. fromJson
 * builds a new SellAd from an edit record and fills the picture list from two parallel arrays. Any
 * key that is absent gets the field's "none" value. toJson goes the other way for create and edit:
 * it skips "none" numbers through putChoice and takes the user id and device id from
 * QueryBuilder's settings. Both methods return null on a JSONException, so callers must check the
 * result. Between the two calls the form reads and writes the fields directly.
 */
package app.ad.listing;

import app.listing.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad being written in the sell form, new or loaded for editing. Every choice starts at its
 * "none" value: -1, or 9999 for the tyre percent. The JSON keys are the ones AdListing reads for
 * the same data, so one ad record serves the form, the detail screen and the lists. A value at its
 * "none" is left out of the JSON and read back as "none" when absent.
 */
public class SellAd
{
	/**
	 * Stays -1 for a new ad, and putChoice then leaves "ID" out of the request; the same holds for
	 * code and "AdCode".
	 */
	public int id = -1;
	public int code = -1;
	/**
	 * When still -1 at send time, toJson puts QueryBuilder.getUserId() in its place, which is 1
	 * for a guest.
	 */
	public int userId = -1;
	public int userType = -1;
	
	public int brandId = -1;
	public int buildYear = -1;
	public int buildPlace = -1;
	public int gearbox = -1;
	public int fuelType = -1;
	public int bodyColor = -1;
	public int indoorColor = -1;
	
	public int usage = -1;
	/**
	 * Booleans have no "none" value: they read as false when the key is absent, and toJson always
	 * writes them.
	 */
	public boolean isDraft;
	public int givingDuration = -1;
	public int givingDurationType = -1;
	public int draftDeliveryLocation = -1;
	public int draftPlateCostResponsible = -1;
	public int draftProfitPercent = -1;
	
	public boolean isInstallment;
	/**
	 * The money fields are long, and putChoice takes a long, so the int fields widen into the same
	 * check. Example: price -1 is left out of the JSON, while price 0 is sent as 0.
	 */
	public long price = -1;
	public long installmentDeposit = -1;
	public long installmentDeposit2 = -1;
	public int installmentEachAmount = -1;
	public int installmentCount = -1;
	public int installmentPeriod = -1;
	
	public int plateTypeId = -1;
	public int plateFreeZone = -1;
	public boolean plateNotInstalled;
	public int bodyStatus = -1;
	/**
	 * toJson tests this field against 9999 before putChoice, and putChoice also drops -1. So both
	 * 9999 and -1 leave "TirePercent" out, and 0 is sent.
	 */
	public int tirePercent = 9999;
	public int insuranceType = -1;
	public int insuranceExpireMonth = -1;
	public int insuranceExpireYear = -1;
	public int insuranceDiscountYears = -1;
	
	/** Checked in the form when the account's phone is kept off the ad (struck through). */
	public boolean phoneIsHidden;
	/**
	 * Null when the record has no number. toJson writes null through put, which org.json treats as
	 * removing the key, so a null mobile, tel or description is not sent.
	 */
	public String mobile;
	public String tel;
	public int contactHourFrom = -1;
	public int contactHourTo = -1;
	public int regionId = -1;
	public String description;
	
	public int airbag = -1;
	public int monitor = -1;
	public int powerSeatSetting = -1;
	public int memorySeatSetting = -1;
	public int heatedSeat = -1;
	public int airConditionedSeat = -1;
	
	public boolean indoorLeather, isofix, powerSideMirror, powerSideMirrorFold, sunroof, panorama,
			navigator, compactDisc, subwoofer, remoteControl, bluetooth, wirelessCharger, antennaShark,
			parkSensor, rearGearCam, cruiseControl, engineStart, digitalCooler, seatMassage, wheelHeat,
			gearBehindWheel, rearDoor, powerHandbrake, autoHold, autoPark, xenonLight, nightVision,
			dayLight, autoLight, adaptiveLight, rainSensor, lightWash, esp, ecoMode, headup, radarFront,
			radarSide, laneRadar, heightLevel, tiltWheel, tiptronic, diffLock, turboCharge,
			outdoorTemperature, tripMeter, refrigerator;
	
	/** Pictures already on the server, in slot order, and the folder their addresses use. */
	public List<Picture> pictures = new ArrayList<Picture>();
	/**
	 * Filled from "CreateDateInitial". optString makes it "" when that key is absent. toJson never
	 * writes it back.
	 */
	public String photoFolder;
	
	/**
	 * One server picture. id and fileName come from the same index of the two picture arrays.
	 */
	public static class Picture
	{
		public int id;
		public String fileName;
	}
	
	/**
	 * Reads the ad sent for editing, or returns null when there is none or its picture lists are
	 * malformed.
	 */
	public static SellAd fromJson(JSONObject j) {
		// A null record gives null at once, before any SellAd is made.
		if (j == null)
			return null;
		
		SellAd ad = new SellAd();
		try {
			// optInt returns the given default when the key is absent or its value is not a
			// number, so each field falls back to its own "none" value.
			ad.id = j.optInt("ID", -1);
			ad.code = j.optInt("AdCode", -1);
			ad.userId = j.optInt("AderID", -1);
			ad.userType = j.optInt("UserType", -1);
			
			ad.brandId = j.optInt("BrandModelID", -1);
			ad.buildYear = j.optInt("BuiltYear", -1);
			ad.buildPlace = j.optInt("BuiltPlace", -1);
			ad.gearbox = j.optInt("Gearbox", -1);
			ad.fuelType = j.optInt("FuelType", -1);
			ad.bodyColor = j.optInt("BodyColor", -1);
			ad.indoorColor = j.optInt("IndoorColor", -1);
			
			ad.usage = j.optInt("UsageKm", -1);
			// optBoolean gives false for an absent key.
			ad.isDraft = j.optBoolean("IsDraft");
			ad.givingDuration = j.optInt("GivingDuration", -1);
			ad.givingDurationType = j.optInt("GivingDurationType", -1);
			ad.draftDeliveryLocation = j.optInt("DraftDeliveryLocation", -1);
			ad.draftPlateCostResponsible = j.optInt("DraftPlateCostResponsible", -1);
			ad.draftProfitPercent = j.optInt("DraftProfitPercent", -1);
			
			ad.isInstallment = j.optBoolean("IsPriceInstallable");
			ad.price = j.optLong("Price", -1);
			ad.installmentDeposit = j.optLong("PriceInstallmentDeposit", -1);
			ad.installmentDeposit2 = j.optLong("PriceInstallmentDeposit2", -1);
			ad.installmentEachAmount = j.optInt("PriceInstallmentEachAmount", -1);
			ad.installmentCount = j.optInt("PriceInstallmentCount", -1);
			ad.installmentPeriod = j.optInt("PriceInstallmentPeriod", -1);
			
			ad.plateTypeId = j.optInt("PlateType", -1);
			ad.plateFreeZone = j.optInt("PlateRegionFreeZone", -1);
			ad.plateNotInstalled = j.optBoolean("PlateNotInstalled");
			ad.bodyStatus = j.optInt("BodyStatus", -1);
			// Falls back to 9999, not -1, to match the field's own "none" value.
			ad.tirePercent = j.optInt("TirePercent", 9999);
			ad.insuranceType = j.optInt("InsuranceType", -1);
			ad.insuranceExpireMonth = j.optInt("InsuranceExpireMonth", -1);
			ad.insuranceExpireYear = j.optInt("InsuranceExpireYear", -1);
			ad.insuranceDiscountYears = j.optInt("InsuranceDiscountYear", -1);
			
			ad.phoneIsHidden = j.optBoolean("IsHiddenAderMobile");
			// has and isNull are checked first, so an absent or JSON-null value stays null and
			// does not turn into text.
			ad.mobile = j.has("Mobile") && !j.isNull("Mobile") ? j.optString("Mobile") : null;
			ad.tel = j.has("Tel") && !j.isNull("Tel") ? j.optString("Tel") : null;
			ad.contactHourFrom = j.optInt("ContactHourFrom", -1);
			ad.contactHourTo = j.optInt("ContactHourTo", -1);
			ad.regionId = j.optInt("RegionID", -1);
			ad.description = j.has("AdDescription") && !j.isNull("AdDescription") ? j.optString("AdDescription") : null;
			
			ad.airbag = j.optInt("Airbag", -1);
			ad.monitor = j.optInt("Monitor", -1);
			ad.powerSeatSetting = j.optInt("PowerSeatSetting", -1);
			ad.memorySeatSetting = j.optInt("MemorySeatSetting", -1);
			ad.heatedSeat = j.optInt("HeatedSeat", -1);
			ad.airConditionedSeat = j.optInt("AirConditionedSeat", -1);
			
			ad.indoorLeather = j.optBoolean("IndoorLeather");
			ad.isofix = j.optBoolean("Isofix");
			ad.powerSideMirror = j.optBoolean("PowerSideMirror");
			ad.powerSideMirrorFold = j.optBoolean("PowerSideMirrorFold");
			ad.sunroof = j.optBoolean("Sunroof");
			ad.panorama = j.optBoolean("Panorama");
			ad.navigator = j.optBoolean("Navigator");
			ad.compactDisc = j.optBoolean("CompactDisc");
			ad.subwoofer = j.optBoolean("Subwoofer");
			ad.remoteControl = j.optBoolean("RemoteControl");
			ad.bluetooth = j.optBoolean("Bluetooth");
			ad.wirelessCharger = j.optBoolean("WirelessCharger");
			ad.antennaShark = j.optBoolean("AntennaShark");
			ad.parkSensor = j.optBoolean("ParkSensor");
			ad.rearGearCam = j.optBoolean("RearGearCam");
			ad.cruiseControl = j.optBoolean("CruiseControl");
			ad.engineStart = j.optBoolean("EngineStartButton");
			ad.digitalCooler = j.optBoolean("DigitalCooler");
			ad.seatMassage = j.optBoolean("SeatMassage");
			ad.wheelHeat = j.optBoolean("WheelHeat");
			ad.gearBehindWheel = j.optBoolean("GearBehindWheel");
			ad.rearDoor = j.optBoolean("PoweredRearDoor");
			ad.powerHandbrake = j.optBoolean("PowerHandBrake");
			ad.autoHold = j.optBoolean("AutoHold");
			ad.autoPark = j.optBoolean("AutoPark");
			ad.xenonLight = j.optBoolean("XenonLight");
			ad.nightVision = j.optBoolean("NightVision");
			ad.dayLight = j.optBoolean("Daylight");
			ad.autoLight = j.optBoolean("AutoLight");
			ad.adaptiveLight = j.optBoolean("AdaptiveLight");
			ad.rainSensor = j.optBoolean("RainSensor");
			ad.lightWash = j.optBoolean("LightWash");
			ad.esp = j.optBoolean("ESP");
			ad.ecoMode = j.optBoolean("EcoMode");
			ad.headup = j.optBoolean("Headup");
			ad.radarFront = j.optBoolean("RadarFront");
			ad.radarSide = j.optBoolean("RadarSide");
			ad.laneRadar = j.optBoolean("RadarLane");
			ad.heightLevel = j.optBoolean("HeightLevel");
			ad.tiltWheel = j.optBoolean("TiltWheel");
			ad.tiptronic = j.optBoolean("Tiptronic");
			ad.diffLock = j.optBoolean("DiffLock");
			ad.turboCharge = j.optBoolean("TurboCharge");
			ad.outdoorTemperature = j.optBoolean("OutdoorTemperature");
			ad.tripMeter = j.optBoolean("TripOdometer");
			ad.refrigerator = j.optBoolean("Refrigerator");
			
			// The picture names and their ids are two lists of the same length, in slot order.
			ad.photoFolder = j.optString("CreateDateInitial");
			// optJSONArray gives null when the key is absent or not an array.
			JSONArray names = j.optJSONArray("PictureSpecificNames");
			JSONArray ids = j.optJSONArray("PictureIDs");
			// Unless both arrays are present, the list stays empty.
			if (names != null && ids != null) {
				// The loop runs over the names' length and reads ids at the same index with
				// getInt, which throws when that entry is missing or not an int. Example: 3 names
				// and 2 ids throw at i = 2, and the whole ad comes back as null.
				for (int i = 0; i < names.length(); i++) {
					Picture picture = new Picture();
					picture.id = ids.getInt(i);
					picture.fileName = names.getString(i);
					ad.pictures.add(picture);
				}
			}
		} catch (JSONException e) {
			// Any JSONException drops the partly filled ad, so the caller gets null rather than a
			// half-read one.
			return null;
		}
		
		return ad;
	}
	
	/**
	 * Writes the form's data for create and edit. Pictures and their folder are not sent: the
	 * server keeps them through their own upload and delete calls. A new ad is sent with the user
	 * and device of this app.
	 */
	public static JSONObject toJson(SellAd ad) {
		// Each call builds a new object, so the form's ad is never changed by sending it.
		JSONObject j = new JSONObject();
		
		try {
			// QueryBuilder takes the application context on each use, so it can be made here
			// without a context argument.
			QueryBuilder qb = new QueryBuilder();
			
			putChoice(j, "ID", ad.id);
			putChoice(j, "AdCode", ad.code);
			// put is used rather than putChoice so that AderID is always present: the form's user
			// if set, otherwise the stored one.
			j.put("AderID", ad.userId != -1 ? ad.userId : qb.getUserId());
			// The device id is always sent, as -1 when no device is registered, because it
			// bypasses putChoice.
			j.put("UserDeviceID", qb.getDeviceId());
			putChoice(j, "UserType", ad.userType);
			
			putChoice(j, "BrandModelID", ad.brandId);
			putChoice(j, "BuiltYear", ad.buildYear);
			putChoice(j, "BuiltPlace", ad.buildPlace);
			putChoice(j, "Gearbox", ad.gearbox);
			putChoice(j, "FuelType", ad.fuelType);
			putChoice(j, "BodyColor", ad.bodyColor);
			putChoice(j, "IndoorColor", ad.indoorColor);
			
			putChoice(j, "UsageKm", ad.usage);
			// IsDraft is written on every call, including false.
			j.put("IsDraft", ad.isDraft);
			putChoice(j, "GivingDuration", ad.givingDuration);
			putChoice(j, "GivingDurationType", ad.givingDurationType);
			putChoice(j, "DraftDeliveryLocation", ad.draftDeliveryLocation);
			putChoice(j, "DraftPlateCostResponsible", ad.draftPlateCostResponsible);
			putChoice(j, "DraftProfitPercent", ad.draftProfitPercent);
			
			// IsPriceInstallable is always sent, while the installment amounts after it are sent
			// only when set.
			j.put("IsPriceInstallable", ad.isInstallment);
			putChoice(j, "Price", ad.price);
			putChoice(j, "PriceInstallmentDeposit", ad.installmentDeposit);
			putChoice(j, "PriceInstallmentDeposit2", ad.installmentDeposit2);
			putChoice(j, "PriceInstallmentEachAmount", ad.installmentEachAmount);
			putChoice(j, "PriceInstallmentCount", ad.installmentCount);
			putChoice(j, "PriceInstallmentPeriod", ad.installmentPeriod);
			
			putChoice(j, "PlateType", ad.plateTypeId);
			putChoice(j, "PlateRegionFreeZone", ad.plateFreeZone);
			j.put("PlateNotInstalled", ad.plateNotInstalled);
			putChoice(j, "BodyStatus", ad.bodyStatus);
			// Example: tirePercent 80 passes the 9999 test and putChoice writes 80. The default
			// 9999 writes nothing.
			if (ad.tirePercent != 9999) putChoice(j, "TirePercent", ad.tirePercent);
			putChoice(j, "InsuranceType", ad.insuranceType);
			putChoice(j, "InsuranceExpireMonth", ad.insuranceExpireMonth);
			putChoice(j, "InsuranceExpireYear", ad.insuranceExpireYear);
			putChoice(j, "InsuranceDiscountYear", ad.insuranceDiscountYears);
			
			// Always written, so turning the hidden phone back off sends false rather than leaving
			// the key out.
			j.put("IsHiddenAderMobile", ad.phoneIsHidden);
			j.put("Mobile", ad.mobile);
			j.put("Tel", ad.tel);
			putChoice(j, "ContactHourFrom", ad.contactHourFrom);
			putChoice(j, "ContactHourTo", ad.contactHourTo);
			putChoice(j, "RegionID", ad.regionId);
			// A null description leaves "AdDescription" out, the same way as mobile and tel above.
			j.put("AdDescription", ad.description);
			
			putChoice(j, "Airbag", ad.airbag);
			putChoice(j, "Monitor", ad.monitor);
			putChoice(j, "PowerSeatSetting", ad.powerSeatSetting);
			putChoice(j, "MemorySeatSetting", ad.memorySeatSetting);
			putChoice(j, "HeatedSeat", ad.heatedSeat);
			putChoice(j, "AirConditionedSeat", ad.airConditionedSeat);
			
			// Every feature flag is written, so an unchecked one goes to the server as false.
			j.put("IndoorLeather", ad.indoorLeather);
			j.put("Isofix", ad.isofix);
			j.put("PowerSideMirror", ad.powerSideMirror);
			j.put("PowerSideMirrorFold", ad.powerSideMirrorFold);
			j.put("Sunroof", ad.sunroof);
			j.put("Panorama", ad.panorama);
			j.put("Navigator", ad.navigator);
			j.put("CompactDisc", ad.compactDisc);
			j.put("Subwoofer", ad.subwoofer);
			j.put("RemoteControl", ad.remoteControl);
			j.put("Bluetooth", ad.bluetooth);
			j.put("WirelessCharger", ad.wirelessCharger);
			j.put("AntennaShark", ad.antennaShark);
			j.put("ParkSensor", ad.parkSensor);
			j.put("RearGearCam", ad.rearGearCam);
			j.put("CruiseControl", ad.cruiseControl);
			j.put("EngineStartButton", ad.engineStart);
			j.put("DigitalCooler", ad.digitalCooler);
			j.put("SeatMassage", ad.seatMassage);
			j.put("WheelHeat", ad.wheelHeat);
			j.put("GearBehindWheel", ad.gearBehindWheel);
			j.put("PoweredRearDoor", ad.rearDoor);
			j.put("PowerHandBrake", ad.powerHandbrake);
			j.put("AutoHold", ad.autoHold);
			j.put("AutoPark", ad.autoPark);
			j.put("XenonLight", ad.xenonLight);
			j.put("NightVision", ad.nightVision);
			j.put("Daylight", ad.dayLight);
			j.put("AutoLight", ad.autoLight);
			j.put("AdaptiveLight", ad.adaptiveLight);
			j.put("RainSensor", ad.rainSensor);
			j.put("LightWash", ad.lightWash);
			j.put("ESP", ad.esp);
			j.put("EcoMode", ad.ecoMode);
			j.put("Headup", ad.headup);
			j.put("RadarFront", ad.radarFront);
			j.put("RadarSide", ad.radarSide);
			j.put("RadarLane", ad.laneRadar);
			j.put("HeightLevel", ad.heightLevel);
			j.put("TiltWheel", ad.tiltWheel);
			j.put("Tiptronic", ad.tiptronic);
			j.put("DiffLock", ad.diffLock);
			j.put("TurboCharge", ad.turboCharge);
			j.put("OutdoorTemperature", ad.outdoorTemperature);
			j.put("TripOdometer", ad.tripMeter);
			j.put("Refrigerator", ad.refrigerator);
		} catch (JSONException e) {
			// Any put failure gives null instead of a partial request body.
			return null;
		}
		
		return j;
	}
	
	/**
	 * Writes the value only when it is not -1; 0 and every other number, negatives included, are
	 * kept. Declared with throws so the single catch in toJson handles its failures too.
	 */
	private static void putChoice(JSONObject j, String key, long value) throws JSONException {
		if (value != -1)
			j.put(key, value);
	}
}
