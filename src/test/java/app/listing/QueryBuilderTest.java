/*
 * Exercises QueryBuilder's filter-path strings, the settings it stores and reads back with
 * defaults, its digit and thousands formatting, and its JSON string reads. Settings written in one
 * test do not reach the next, as Robolectric gives each test a fresh application.
 */
package app.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norlaria.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The filter query, the stored settings behind it, digits and JSON text. */
@RunWith(RobolectricTestRunner.class)
public class QueryBuilderTest {
    private final QueryBuilder qb = new QueryBuilder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aQueryBuiltFromPartsParsesBack() {
        // Appending "" adds no segment, and a bare name such as Installment is a segment without a
        // value.
        String query = qb.append(qb.append(qb.append("", qb.term("Brand", "57")), ""), "Installment");
        query = qb.append(query, qb.term("MinMileage", "-1"));
        // A negative value keeps its minus after the hyphen, which gives a double hyphen.
        assertEquals("Brand-57/Installment/MinMileage--1", query);

        Map<String, Integer> parts = qb.parseFilters(query + "//SortBy-Price");
        // Parsing reads the bare flag as 1 and the double hyphen as -1, and the SortBy part after
        // the empty segment is not in the map.
        assertEquals("{Brand=57, Installment=1, MinMileage=-1}", parts.toString());
        assertTrue(qb.parseFilters("").isEmpty());
        // An empty query gives an empty map, but null gives null.
        assertNull(qb.parseFilters(null));
    }

    @Test
    public void thePlaceIsRemovedAndAddedBack() {
        assertEquals("Brand-57/Installment", qb.removePlace("Place-12/Brand-57/Installment"));
        // The Place segment is removed together with its slash, whether it comes first or last.
        assertEquals("Brand-57", qb.removePlace("Brand-57/Place-12"));
        assertEquals("Place-12/Brand-57", qb.addPlace(qb.getPlaceCode(12), "Brand-57"));
        // On an empty query the place is added with no trailing slash.
        assertEquals("Place-5", qb.addPlace(5, ""));
    }

    @Test
    public void buildQueryAddsTheStoredPlaceButNotTheRoot() {
        assertEquals(1, qb.getSelectedPlaceId());
        // The default place 1 adds nothing to the query.
        assertEquals("", qb.buildQuery(null, ""));
        assertEquals("Brand-57", qb.buildQuery(null, "Brand-57"));

        qb.setInt(context.getString(R.string.key_user_selected_place), 12);
        assertEquals(12, qb.getSelectedPlaceId());
        assertEquals("Place-12", qb.buildBaseQuery(null));
        // Once 12 is stored, the place leads the query as its first segment.
        assertEquals("Place-12/Brand-57", qb.buildQuery(null, "Brand-57"));
    }

    @Test
    public void settingsReadBackWithTheirDefaults() {
        // With no user id stored, getUserId() returns 1 while getUserId(null) returns its
        // argument.
        assertEquals(1, qb.getUserId());
        assertNull(qb.getUserId(null));
        assertEquals(1, qb.getUserType());
        assertEquals(-1, qb.getDeviceId());
        assertEquals("", qb.getUserPhone());
        assertEquals(300, qb.getInt("key_price_max_value", 300));
        assertNull(qb.getString("key_registration_token", null));
        assertTrue(qb.getBoolean("key_show_potential_value", true));

        qb.setInt(context.getString(R.string.key_user_id), 42);
        qb.putString("key_registration_token", "t");
        qb.setBoolean("key_show_potential_value", false);
        qb.savePhoneNumber("09123456789");
        assertEquals(Integer.valueOf(42), qb.getUserId(null));
        // A fresh instance reads user type 2 once a user id is stored, so the type comes from the
        // stored settings.
        assertEquals(2, new QueryBuilder().getUserType());
        assertEquals("t", qb.getString("key_registration_token", null));
        assertFalse(qb.getBoolean("key_show_potential_value", true));
        assertEquals("09123456789", qb.getUserPhone());
    }

    @Test
    public void digitsAndThousands() {
        assertEquals("\u06f1\u06f4\u06f0\u06f1 km", qb.toPersianDigits("1401 km"));
        assertEquals("1,234,567", qb.formatNumber(1234567));
        // The minus sign stays in front of the grouped digits.
        assertEquals("-123,456", qb.formatNumber(-123456));
        assertEquals("999", qb.formatNumber(999));
    }

    @Test
    public void getJsonStringFallsBackOnMissingAndNullKeys() throws Exception {
        JSONObject reply = new JSONObject("{\"M\":\"done\",\"MD\":null,\"I\":\"\"}");
        assertEquals("done", qb.getJsonString(reply, "M", "x"));
        // A JSON null falls back to the default just as a missing key does, but an empty string is
        // returned as it is.
        assertEquals("x", qb.getJsonString(reply, "MD", "x"));
        assertNull(qb.getJsonString(reply, "P", null));
        assertEquals("", qb.getJsonString(reply, "I", null));
    }
}
