/*
 * Feeds hand-written server JSON to the fromJson methods of AdSummary, AdListing, StoredRecord and
 * Place. It checks both the copied fields and the fallbacks each model uses for a null, empty or
 * missing key.
 */
package app.ad.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The models read from JSON as the server sends it. */
@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    @Test
    public void adSummaryFromASearchResult() throws Exception {
        AdSummary ad = AdSummary.fromJson(new JSONObject("{\"AC\":1045,\"AS\":344,\"CDI\":\"1403-02\","
                + "\"CDL\":\"2 days\",\"PI\":false,\"POA\":false,\"PStr\":\"850\",\"PIDStr\":\"300\",\"BY\":1398,"
                + "\"UK\":42000,\"IEStr\":null,\"BSN\":\"\",\"BP\":751,\"PT\":11,\"RN\":\"Tehran\","
                + "\"BN\":\"Peugeot\u060c 206\u060c T2\",\"FT\":211,\"FTN\":\"petrol\",\"DR\":false,\"CTX\":true,\"PSN\":\"p1\"}"));
        assertEquals(1045, ad.AdCode);
        assertEquals("850", ad.PriceString);
        // A JSON null (IEStr) and an empty string (BSN) both read back as the "..." placeholder.
        assertEquals("...", ad.InsuranceExpireText);
        assertEquals("...", ad.BuiltStatusName);
        assertEquals("Tehran", ad.RegionFullName);
        // The title puts BY in Persian digits before an Arabic comma, then BN with its own Arabic
        // commas replaced by spaces.
        assertEquals("\u06f1\u06f3\u06f9\u06f8\u060c Peugeot 206 T2", ad.TitleText);
        // The picture path is built from CDI, AC, a t segment and PSN, with a .jpg ending.
        assertEquals("https://cdn.autolistings.example/picture/ad/car/1403-02/1045/t/p1.jpg", ad.AdPath);

        // A null PSN gives no path at all, and a missing RN gives an empty region rather than the
        // placeholder.
        AdSummary noPicture = AdSummary.fromJson(new JSONObject("{\"AC\":7,\"BN\":\"Kia\",\"PSN\":null}"));
        assertNull(noPicture.AdPath);
        assertEquals("", noPicture.RegionFullName);
    }

    @Test
    public void adListingFromAnAdDetail() throws Exception {
        String json = "{\"ID\":88,\"AdCode\":1045,\"AdStatus\":344,\"AderID\":42,\"CreateDateInitial\":\"1403-02\","
                + "\"Price\":850000000,\"ContactHourFrom\":null,\"UserDeviceID\":7,\"BuiltYear\":1398,"
                + "\"BrandModelID\":111,\"IndoorColor\":510,\"Airbag\":\"2\",\"ESP\":true,\"Region\":null,"
                + "\"PictureSpecificNames\":[\"p1\",\"p2\"]}";
        AdListing ad = AdListing.fromJson(new JSONObject(json));
        assertEquals(88, ad.AdID);
        assertEquals(42, ad.AderID);
        assertEquals(850000000L, ad.Price);
        // A null ContactHourFrom falls back to 9, and the absent ContactHourTo falls back to 21.
        assertEquals(9, ad.ContactHourFrom);
        assertEquals(21, ad.ContactHourTo);
        assertEquals(7, ad.UserDeviceID);
        assertEquals(510, ad.IndoorColor);
        assertEquals(-1, ad.BodyStatus);
        // Airbag arrives as the string "2" and is read as the number 2.
        assertEquals(2, ad.Airbag);
        assertTrue(ad.ESP);
        assertEquals("...", ad.Region);
        assertEquals("[p1, p2]", ad.PictureSpecificNames.toString());
        // Without PictureSpecificNames the list is empty, not null.
        assertTrue(AdListing.fromJson(new JSONObject("{\"ID\":88}")).PictureSpecificNames.isEmpty());
    }

    @Test
    public void savedSearchAndAccountInfo() throws Exception {
        StoredRecord search = StoredRecord.fromJson(new JSONObject(
                "{\"I\":5,\"C\":\"s5\",\"UD\":7,\"N\":false,\"S\":\"Place-12/Brand-57\"}"));
        assertEquals(5, search.ItemID);
        assertEquals(7, search.UserDeviceID);
        assertFalse(search.Notify);
        assertEquals("Place-12/Brand-57", search.State);
        // UserID is absent from the record, so it stays null.
        assertNull(search.UserID);
        // A record sent through toJson and read back keeps its State.
        StoredRecord sent = StoredRecord.fromJson(StoredRecord.toJson(new StoredRecord(-1, "Brand-57", true, 7, null)));
        assertEquals("Brand-57", sent.State);
        // Without UD, N and S the record is not built, and fromJson returns null.
        assertNull(StoredRecord.fromJson(new JSONObject("{\"I\":5,\"C\":\"s5\"}")));

        Place account = Place.fromJson(new JSONObject("{\"I\":42,\"P\":\"09123456789\",\"N\":\"Sara\",\"E\":null,\"R\":200}"));
        assertEquals(42, account.index);
        assertEquals("09123456789", account.phoneNumber);
        assertEquals("Sara", account.fullName);
        // E is null in the account JSON, so email stays null rather than holding text.
        assertNull(account.email);
        assertEquals(200, account.regionId);
    }
}
