/*
 * Downloads the settings and three lookup tables from the test backend with HttpFetcher, stores
 * the tables with LookupDao and reads names back with NameResolver. The second test shows that a
 * failed fetch returns null and that replacing a table with null keeps its stored rows.
 */
package app.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.ApiUrls;
import com.norlaria.StandInTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash screen's lookup download: HttpFetcher from the stand-in, LookupDao, NameResolver. */
@RunWith(RobolectricTestRunner.class)
public class LookupDownloadTest extends StandInTest {
    @Test
    public void downloadsTheLookupTablesAndReadsNamesBack() throws Exception {
        HttpFetcher fetcher = new HttpFetcher();
        JSONObject config = new JSONObject(fetcher.httpGet(ApiUrls.preferenceUrl));
        assertEquals(1380, config.optInt("YearMin"));
        assertTrue(config.optBoolean("ShowPotential"));

        LookupDao dao = new LookupDao();
        dao.replaceRegions(new JSONArray(fetcher.httpGet(ApiUrls.regionUrl)));
        dao.replaceBrandModels(new JSONArray(fetcher.httpGet(ApiUrls.brandModelUrl)));
        dao.replaceNameValues(new JSONArray(fetcher.httpGet(ApiUrls.nameValueUrl)));

        NameResolver names = new NameResolver();
        // The chain name joins three region names with Arabic commas.
        assertEquals("تهران، تهران، ونک", names.getRegionChainName(200));
        assertEquals("Peugeot", names.getCodename(111));
        assertEquals("پژو، ۲۰۶، تیپ ۲", names.getBrandModelName(111));
        assertEquals("دستی", names.getNameValueName(202));
        assertEquals("نامشخص", names.getNameValueName(9));
    }

    @Test
    public void aFailedCallGivesNullAndLeavesTheTableAlone() throws Exception {
        LookupDao dao = new LookupDao();
        dao.replaceRegions(new JSONArray(new HttpFetcher().httpGet(ApiUrls.regionUrl)));
        // A path the backend does not serve gives null.
        assertNull(new HttpFetcher().httpGet(ApiUrls.regionUrl.replace("region", "nothing")));
        // With the backend stopped, the same request fails and also returns null.
        backend.stop();
        String response = new HttpFetcher().httpGet(ApiUrls.regionUrl);
        assertNull(response);
        // Passing that null response on leaves the regions stored above in place, so region 200
        // still has its name.
        dao.replaceRegions(null);
        assertEquals("ونک", new NameResolver().getRegionName(200));
    }
}
