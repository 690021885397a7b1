/*
 * Builds ActivitySplash against the test backend and follows it to the ActivityList it opens. It
 * then waits until a device id is stored and the list has rows. A shot is taken of the splash and
 * of the filled list, and each row's code, title, region and price are printed.
 */
package com.norlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import app.ad.listing.AdSummary;
import app.listing.NameResolver;
import app.listing.QueryBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as its host runs it: the backend stand-in, then ActivitySplash until it opens
 * the ad list. Writes target/screens/start-*.png and prints what the list shows
 * (README: mvn test -Dtest=AppStartTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends StandInTest {
    @Test
    public void splashStoresTheDataRegistersTheDeviceAndOpensTheList() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Host.shot(splash, "start-1-splash");
        ActivityList list = Host.next(splash);

        // The lookup tables are already stored by the time the list opens.
        assertEquals("تهران، تهران، ونک", new NameResolver().getRegionChainName(200));
        // Device registration can end after the list opens, so the test waits for the stored id to
        // leave its -1 default.
        Host.until(() -> new QueryBuilder().getDeviceId() != -1);
        ListView rows = list.findViewById(R.id.listCar);
        Host.until(() -> rows.getAdapter().getCount() > 0);
        Host.shot(list, "start-2-list");

        ListAdapter ads = rows.getAdapter();
        for (int i = 0; i < ads.getCount(); i++) {
            AdSummary ad = (AdSummary) ads.getItem(i);
            System.out.println("list: " + ad.AdCode + " " + ad.TitleText + " | " + ad.RegionFullName + " | " + ad.PriceString + " " + ad.PriceCurrency);
        }
        assertNotEquals(-1, new QueryBuilder().getDeviceId());
        assertTrue(ads.getCount() > 0);
    }
}
