/*
 * Robolectric tests that run the app's start against the backend StandInTest starts for each test,
 * mostly by building ActivitySplash and following it with Host.next to whichever screen it opens.
 * Each test first changes the backend's store or the emulated device (config properties, region
 * rows, network state, resolvable intents). It then checks the stored preferences, the screen
 * reached, the intent started or the toast shown. Values read back through QueryBuilder and
 * NameResolver outlast a splash run within one test, which lets a second start be compared with
 * the first. mottoCycles and mottoStopsAtDestroy check the motto timer on the update and
 * no-connection screens.
 */
package com.norlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.listing.NameResolver;
import app.listing.QueryBuilder;
import base.BaseActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The app's start, its gates, and the no-connection and new-version screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest extends StandInTest {
    private static int stored(String key) {
        // -7 is the fallback, so a key that was never written fails the assertion instead of
        // reading as 0.
        return new QueryBuilder().getInt(key, -7);
    }

    /**
     * The stored data version decides a reload. With AppDbInitialDataVersion unchanged, the
     * renamed region keeps its stored name; raising it to 2 replaces the stored regions and stores
     * 2.
     */
    @Test
    public void firstStartStoresEverythingAndASecondStartSkipsTheReload() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        ImageSwitcher brands = splash.findViewById(R.id.imgSwcBrands);
        // Waits until the brand switcher holds a drawable, so the screenshot shows a loaded brand
        // image.
        Host.until(() -> ((ImageView) brands.getCurrentView()).getDrawable() != null);
        Host.shot(splash, "start-splash-brand");
        Host.next(splash);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imgLogo).getVisibility());

        assertEquals("تهران، تهران، ونک", new NameResolver().getRegionChainName(200));
        assertEquals(10, stored("key_price_min_value"));
        assertEquals(YEAR, stored("key_year_max_value"));
        assertTrue(new QueryBuilder().getBoolean("key_show_potential_value", false));
        assertEquals(1, stored("key_app_installed_version"));
        assertEquals(1, stored("key_db_initial_data_version"));
        // Device registration ends after the screens move on, so the test waits for an id other
        // than -1 before it changes the backend's data.
        Host.until(() -> new QueryBuilder().getDeviceId() != -1);

        // The server renames a region: a second start keeps the stored data, a new data version reloads it.
        backend.store.regions.stream().filter(r -> r[0].equals("200")).findFirst().get()[3] = "ونک نو";
        Host.next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
        assertEquals("ونک", new NameResolver().getRegionName(200));
        backend.store.config.setProperty("AppDbInitialDataVersion", "2");
        Host.next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
        assertEquals("ونک نو", new NameResolver().getRegionName(200));
        assertEquals(2, stored("key_db_initial_data_version"));
    }

    /** Waits for the motto to show a text, then for the cycle to show the next one. */
    private static void mottoCycles(BaseActivity screen) {
        TextSwitcher motto = screen.findViewById(R.id.txtSwcMotto);
        String[] first = new String[1];
        // A one-element array keeps the first text because the lambda cannot assign a local. This
        // wait stores that text and returns once it is non-empty.
        Host.until(() -> !(first[0] = ((TextView) motto.getCurrentView()).getText().toString()).isEmpty());
        Host.until(() -> !((TextView) motto.getCurrentView()).getText().toString().equals(first[0]));
    }

    /** The host destroys the finished screen: its motto stands still from then on. */
    private static void mottoStopsAtDestroy(BaseActivity screen) {
        // Destroys the screen directly, as the host would after it finishes, so the cycle must
        // already be stopped once onDestroy has run.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        TextSwitcher motto = screen.findViewById(R.id.txtSwcMotto);
        String shown = ((TextView) motto.getCurrentView()).getText().toString();
        // Sixteen steps of 250 ms move the main looper on by 4 s. The text is compared after every
        // step, so any tick of the cycle in that time would fail the test.
        for (int i = 0; i < 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            assertEquals(shown, ((TextView) motto.getCurrentView()).getText().toString());
        }
    }

    /** The button the layout binds to a click handler: the screen's children in layout order. */
    private static void click(BaseActivity screen, int child) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(child).performClick();
    }

    @Test
    public void aConfigAboveTheAppVersionForcesTheUpdateAndItsButtonOpensTheStore() throws Exception {
        // Version 2 is above the installed version the first start stores (1), so the splash opens
        // ActivityNewVersion instead of the list.
        backend.store.config.setProperty("AppForceUpdateToVersion", "2");
        ActivityNewVersion update = Host.next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
        mottoCycles(update);
        Host.shot(update, "start-new-version");

        // No store app: the web store opens instead; with one, the store app.
        Application app = RuntimeEnvironment.getApplication();
        // With activity checks on, starting an intent that nothing resolves throws, so only
        // intents registered here can open.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/com.norlaria"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // Child 3 is the update button. With only the web intent resolvable, the click must open
        // the web store page and finish the screen.
        click(update, 3);
        assertEquals(web.getData(), shadowOf(update).getNextStartedActivity().getData());
        assertTrue(update.isFinishing());
        mottoStopsAtDestroy(update);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norlaria"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        // A second screen is built directly, with the market intent now resolvable too, and its
        // button must pick the market intent.
        ActivityNewVersion again = Robolectric.buildActivity(ActivityNewVersion.class).setup().get();
        click(again, 3);
        assertEquals(market.getData(), shadowOf(again).getNextStartedActivity().getData());
    }

    @Test
    public void noNetworkOpensTheNoConnectionScreenWithSettingsAndRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash open ActivityNoConnection.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityNoConnection offline = Host.next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
        mottoCycles(offline);
        Host.shot(offline, "start-no-connection");
        // Child 4 must start the wireless settings action. Child 3 must start ActivitySplash again
        // and finish this screen.
        click(offline, 4);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(offline).getNextStartedActivity().getAction());
        click(offline, 3);
        assertEquals(ActivitySplash.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offline.isFinishing());
        mottoStopsAtDestroy(offline);
    }

    @Test
    public void aBrokenConfigShowsTheParseError() throws Exception {
        // An empty PriceMin breaks the config. The test waits for the first toast and expects the
        // parse-error message.
        backend.store.config.setProperty("PriceMin", "");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Host.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(splash.getString(R.string.message_error_response_pars), ShadowToast.getTextOfLatestToast());
    }
}
