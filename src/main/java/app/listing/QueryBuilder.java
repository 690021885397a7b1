package app.listing;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.norlaria.Helper.AppController;
import com.norlaria.R;

import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import app.config.ApiUrls;

/**
 * Settings, the filter query ("Key-value" segments and bare flags joined by "/") and small text
 * helpers. The context comes from the application on each use, so construction never fails.
 * User id 1 stands for a guest, device id -1 for no registered device, place 1 for the whole
 * country.
 */
public class QueryBuilder {
	private static final String SETTINGS = "settings";
	private static final String KEY_USER_PHONE = "user_phone";
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	// Labels of the range keys and flags that formatCondition shows; other keys carry a lookup id.
	private static final Map<String, String> LABELS = new HashMap<String, String>();

	static {
		String[] labels = {
				"MinPrice", "حداقل قیمت", "MaxPrice", "حداکثر قیمت",
				"MinInsurance", "حداقل بیمه", "MaxInsurance", "حداکثر بیمه",
				"FromYear", "از سال", "ToYear", "تا سال",
				"MinMileage", "حداقل کارکرد", "MaxMileage", "حداکثر کارکرد",
				"Installment", "اقساطی", "Draft", "حواله", "Cartex", "کارتکس", "Picture", "عکس دار",
				"Airbag", "ایربگ", "Isofix", "ایزوفیکس", "LaneRadar", "رادار بین خطوط",
				"CruiseControl", "کروز کنترل", "ParkSensor", "سنسور پارک", "AutoPark", "اتو پارک",
				"AutoHold", "اتو هلد", "PowerSeatSetting", "صندلی برقی", "HeatedSeat", "گرمکن صندلی",
				"AirConditionedSeat", "تهویه صندلی", "SeatMassage", "ماساژور", "Monitor", "مانیتور",
				"Navigator", "مسیریاب", "Bluetooth", "بلوتوث", "Subwoofer", "ساب ووفر"};
		for (int i = 0; i < labels.length; i += 2)
			LABELS.put(labels[i], labels[i + 1]);
	}

	public QueryBuilder() {}

	private Context context() {
		return AppController.getInstance().getApplicationContext();
	}

	private SharedPreferences settings() {
		return context().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}

	// ---- settings

	public int getInt(String key, int def) {
		return settings().getInt(key, def);
	}

	public void setInt(String key, int value) {
		settings().edit().putInt(key, value).apply();
	}

	public void saveVersions(Map<String, Integer> versions) {
		SharedPreferences.Editor editor = settings().edit();
		for (Map.Entry<String, Integer> entry : versions.entrySet())
			editor.putInt(entry.getKey(), entry.getValue());
		editor.apply();
	}

	public String getString(String key, String def) {
		return settings().getString(key, def);
	}

	public void putString(String key, String value) {
		settings().edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean def) {
		return settings().getBoolean(key, def);
	}

	public void setBoolean(String key, boolean value) {
		settings().edit().putBoolean(key, value).apply();
	}

	public int getSelectedPlaceId() {
		return getInt(context().getString(R.string.key_user_selected_place), 1);
	}

	public int getUserId() {
		return getInt(context().getString(R.string.key_user_id), 1);
	}

	/** The stored user id, or valueForGuest while the user is a guest. */
	public Integer getUserId(Integer valueForGuest) {
		int userId = getUserId();
		return userId == 1 ? valueForGuest : Integer.valueOf(userId);
	}

	/** 1 for a guest, 2 for a registered user. */
	public int getUserType() {
		return getUserId() == 1 ? 1 : 2;
	}

	/** The platform code the app sends as PlatformType. */
	public int getDeviceType() {
		return 762;
	}

	public int getDeviceId() {
		return getInt(context().getString(R.string.key_device_id), -1);
	}

	public String getUserPhone() {
		return getString(KEY_USER_PHONE, "");
	}

	public void savePhoneNumber(String phone) {
		putString(KEY_USER_PHONE, phone);
	}

	public void initDatabase() {
		LiteDbHelper.getInstance().getWritableDatabase();
	}

	// ---- filter query

	/** Joins two query parts with "/", leaving out an empty part. */
	public String append(String query, String part) {
		if (query.isEmpty())
			return part;
		return part.isEmpty() ? query : query + "/" + part;
	}

	public String term(String key, String value) {
		return key + "-" + value;
	}

	/**
	 * Reads "Key-value" segments as integers and bare flags as 1; empty segments and values that are
	 * no integer are skipped. A null query gives null.
	 */
	public Map<String, Integer> parseFilters(String query) {
		if (query == null)
			return null;

		Map<String, Integer> parts = new LinkedHashMap<String, Integer>();
		for (String segment : query.split("/")) {
			int dash = segment.indexOf('-');
			if (segment.isEmpty()) {
				continue;
			} else if (dash < 0) {
				parts.put(segment, 1);
			} else {
				try {
					parts.put(segment.substring(0, dash), Integer.valueOf(segment.substring(dash + 1)));
				} catch (NumberFormatException e) {
					// not a filter value (e.g. a sort word)
				}
			}
		}
		return parts;
	}

	public String removePlace(String query) {
		String result = "";
		for (String segment : query.split("/")) {
			if (!segment.isEmpty() && !segment.startsWith("Place-"))
				result = append(result, segment);
		}
		return result;
	}

	public int getPlaceCode(int placeId) {
		return placeId;
	}

	public String addPlace(int placeCode, String query) {
		return append(term("Place", String.valueOf(placeCode)), query);
	}

	/** The place part of a query: empty for the whole country (1). */
	public String buildBaseQuery(Integer placeOverride) {
		int place = placeOverride != null ? placeOverride : getSelectedPlaceId();
		return place == 1 ? "" : term("Place", String.valueOf(place));
	}

	public String buildQuery(Integer placeOverride, String filterQuery) {
		return append(buildBaseQuery(placeOverride), filterQuery);
	}

	/** A readable description of a query: names for places, brands and lookup values. */
	public String formatCondition(String query) {
		NameResolver names = new NameResolver();
		Map<String, Integer> parts = parseFilters(query);
		String text = "";
		for (String segment : query.split("/")) {
			int dash = segment.indexOf('-');
			String key = dash < 0 ? segment : segment.substring(0, dash);
			Integer value = parts.get(key);
			String label = LABELS.get(key);
			if (value == null)
				continue;
			else if (dash < 0)
				text = appendCaption(text, label != null ? label : key);
			else if (key.equals("Place"))
				text = appendCaption(text, names.getRegionChainName(value));
			else if (key.equals("Brand"))
				text = appendCaption(text, names.getBrandModelName(value));
			else if (label != null)
				text = appendCaption(text, label + " " + toPersianDigits(String.valueOf(value)));
			else
				text = appendCaption(text, names.getNameValueName(value));
		}
		return text;
	}

	// ---- text

	public String getJsonString(JSONObject json, String key, String def) {
		return json.has(key) && !json.isNull(key) ? json.optString(key) : def;
	}

	/** ASCII digits become Persian digits (U+06F0..U+06F9). */
	public String toPersianDigits(String text) {
		if (text == null)
			return null;
		StringBuilder result = new StringBuilder(text);
		for (int i = 0; i < result.length(); i++) {
			char c = result.charAt(i);
			if (c >= '0' && c <= '9')
				result.setCharAt(i, (char) ('\u06f0' + (c - '0')));
		}
		return result.toString();
	}

	/** ASCII digits grouped by thousands with R.string.constant_thousand_separator. */
	public String formatNumber(long number) {
		String separator = context().getString(R.string.constant_thousand_separator);
		String digits = String.valueOf(Math.abs(number));
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && (digits.length() - i) % 3 == 0)
				result.append(separator);
			result.append(digits.charAt(i));
		}
		return (number < 0 ? "-" : "") + result;
	}

	public String appendCaption(String caption, String label) {
		return caption.isEmpty() ? label : caption + "\u060c " + label;
	}

	public String formatMessage(String previous, String message, String separator) {
		return previous.isEmpty() ? message : previous + separator + message;
	}

	public String formatDate(Date date) {
		return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
	}

	/** Null when the text is no date written by formatDate. */
	public Date parseDate(String text) {
		try {
			return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * valid marks a missing connection; otherwise text and detail are the message and sub-message,
	 * "M" and "MD" of the server's error body when it sends them.
	 */
	public ValueHolder parseError(VolleyError error) {
		Context context = context();
		if (error instanceof NetworkError || error instanceof TimeoutError)
			return new ValueHolder(true, context.getString(R.string.no_response), null);

		JSONObject body = null;
		try {
			body = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
		} catch (Exception e) {
			// no response or no JSON body
		}
		String text = context.getString(error instanceof ParseError ? R.string.message_error_response_pars : R.string.message_error_unknown);
		if (body == null)
			return new ValueHolder(false, text, null);
		return new ValueHolder(false, getJsonString(body, "M", text), getJsonString(body, "MD", null));
	}

	/** The first IPv4 address of the device that is not a loopback one, or "". */
	public String getDeviceIp() {
		try {
			for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(network.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			// no network interfaces readable
		}
		return "";
	}

	// ---- views, pictures, notifications

	public void hideKeyboard(View view) {
		if (view == null)
			return;
		InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Slides the view in from offset pixels beside its place; the parent kind plays no part. */
	public void animateView(String parentKind, View view, int offset) {
		view.setTranslationX(offset);
		view.animate().translationX(0).setDuration(250).start();
	}

	public String buildPictureBaseUrl(String folder, boolean thumbnail, int adCode) {
		return ApiUrls.cdnPictureUrl + folder + "/" + adCode + "/" + (thumbnail ? "t/" : "");
	}

	/** Null when the ad has no picture name. */
	public String getPictureUrl(String folder, boolean thumbnail, int adCode, String name) {
		if (name == null || name.isEmpty())
			return null;
		return buildPictureBaseUrl(folder, thumbnail, adCode) + name + ".jpg";
	}

	/** A notification on channelId; the large icon is a drawable named largeIconName, if any. */
	public Notification build(Context context, int id, String title, String body, boolean autoCancel, int smallIcon,
			String largeIconName, int colorRes, int priority, String channelId, String category, int badgeIconType,
			PendingIntent contentIntent, PendingIntent deleteIntent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setContentTitle(title)
				.setContentText(body)
				.setAutoCancel(autoCancel)
				.setSmallIcon(smallIcon)
				.setColor(ContextCompat.getColor(context, colorRes))
				.setPriority(priority)
				.setCategory(category)
				.setBadgeIconType(badgeIconType)
				.setContentIntent(contentIntent)
				.setDeleteIntent(deleteIntent);
		int largeIcon = largeIconName == null || largeIconName.isEmpty() ? 0
				: context.getResources().getIdentifier(largeIconName, "drawable", context.getPackageName());
		if (largeIcon != 0)
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
		return builder.build();
	}
}
