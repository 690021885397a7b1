/*
 * Drives the ad list screen end to end under Robolectric with native graphics, against the backend
 * from the base class, which tests stop and restart to lose and regain the connection. Every step
 * that waits on the network or an animation goes through Host.until, which pumps the main looper
 * until a condition holds, so replies and timers land before the next assertion. The helpers read
 * the list's ad codes, reach toolbar action views and filter widgets, and step pagers and drawers
 * frame by frame, while Host.shot saves screenshots along the way. QueryBuilder is created fresh
 * at each check yet reads the selected place and user data, so that state outlives any one
 * instance.
 */
package com.norlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import app.ad.listing.AdSummary;
import app.filter.FilterFragment;
import app.listing.QueryBuilder;
import backend.Backend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ad list, sort, filter, place, drawer and static pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListJobsTest extends StandInTest {
    /** The list as the app opens it for a saved search or a push: with the search in "SF". */
    private static ActivityList openList(String searchFilter) throws Exception {
        // startApp runs first and its own list is discarded, so the app's launch path has run
        // before the list carrying the search in "SF" is built.
        startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityList.class).putExtra("SF", searchFilter);
        return Robolectric.buildActivity(ActivityList.class, intent).setup().get();
    }

    /**
     * Reads the AdCode of every adapter item in adapter order, including rows not on screen, so
     * comparisons check order as well as membership.
     */
    private static List<Integer> codes(ActivityList list) {
        ListView rows = list.findViewById(R.id.listCar);
        List<Integer> codes = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) codes.add(((AdSummary) rows.getAdapter().getItem(i)).AdCode);
        return codes;
    }

    private static void rows(ActivityList list, Integer... codes) {
        // Polls until the codes equal the given ones in the same order; a list still loading
        // passes once it matches, and a mismatch fails after Host.until's timeout.
        Host.until(() -> codes(list).equals(List.of(codes)));
    }

    private static void visible(View view) {
        // A width above zero is also required because a view can be made visible before its layout
        // pass, and a screenshot taken then would not show it.
        Host.until(() -> view.getVisibility() == View.VISIBLE && view.getWidth() > 0);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static View action(ActivityList list, int id) {
        return ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(id).getActionView();
    }

    /**
     * Runs the toolbar item's handler as if it were tapped, with no flags.
     */
    private static void menu(FilterFragment filter, int id) {
        ((Toolbar) filter.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls must follow the
     * order the activities were started in.
     */
    private static String started(ActivityList list) {
        return shadowOf(list).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Clicking the filter action commits the fragment through the main looper, so the test waits
     * until the fragment tagged "DialogFragmentFilter" is both added and visible.
     */
    private static FilterFragment openFilter(ActivityList list) {
        action(list, R.id.action_filter).performClick();
        FilterFragment[] filter = new FilterFragment[1];
        Host.until(() -> (filter[0] = (FilterFragment) list.getSupportFragmentManager().findFragmentByTag("DialogFragmentFilter")) != null
                && filter[0].isVisible());
        return filter[0];
    }

    private static void count(FilterFragment filter, String count) {
        // The live count comes back from the server, so its text is polled rather than read once.
        Host.until(() -> text(filter.getView().findViewById(R.id.txtTotalCount)).equals(count));
    }

    /** Selects a tab; the pager slides a step with each frame drawn (computeScroll) until it stands still. */
    private static void tab(FilterFragment filter, int index) {
        ((TabLayout) filter.getView().findViewById(R.id.tabFilter)).getTabAt(index).select();
        ViewPager pager = filter.getView().findViewById(R.id.pager);
        // Starting at Integer.MIN_VALUE means the first poll can never count as still. With scroll
        // positions 0, 240, 480, 480, the pager counts as settled on the fourth poll, provided its
        // current item is the chosen tab.
        int[] last = {Integer.MIN_VALUE};
        Host.until(() -> {
            pager.computeScroll();
            boolean still = pager.getScrollX() == last[0];
            last[0] = pager.getScrollX();
            return pager.getCurrentItem() == index && still;
        });
    }

    /**
     * Rows exist only after layout, so the helper waits for children before searching by item id
     * across every adapter position.
     */
    private static void tapRow(AdapterView<?> grid, long id) {
        Host.until(() -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemIdAtPosition(i) == id) {
                // The grid holds views only for visible rows, so the child index is the position
                // minus the first visible position; for example, position 7 with 4 first visible
                // gives child 3.
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, id);
                return;
            }
        }
        // Reaching here means no position carries that id.
        throw new AssertionError("no row " + id);
    }

    @Test
    public void browseLoadsPageOneThenPageTwoAndOpensARow() throws Exception {
        ActivityList list = startApp();
        // Both pages together yield these eight codes in this exact order, which the sort test
        // below also uses as its position-0 order.
        rows(list, 120103, 120102, 120105, 120101, 120109, 120111, 120106, 120104);
        Host.shot(list, "list");
        ListView rows = list.findViewById(R.id.listCar);
        cardsShowTheirCode(rows);
        // The row at position 1 is 120102, the second expected code, and it reaches the detail
        // screen as a string extra.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("120102", detail.getStringExtra("AdCode"));
    }

    @Test
    public void emptyResultsAndFailedPagesShowTheirPanels() throws Exception {
        ActivityList list = startApp();
        Host.until(() -> codes(list).size() == 8);
        // With the server down, a refresh fails as a whole and shows the full no-connection panel
        // instead of the rows.
        backend.stop();
        list.refreshListener.onRefresh();
        visible(list.findViewById(R.id.incNoConnection));
        Host.shot(list, "list-no-connection");
        backend = Backend.start();
        // Retrying after the restart reloads all eight rows and hides the panel again.
        list.clickRetry(null);
        Host.until(() -> codes(list).size() == 8);
        assertEquals(View.GONE, list.findViewById(R.id.incNoConnection).getVisibility());

        // Page 1 arrives, then the server goes before the list lays it out and asks for page 2:
        // a toast, and the rows stay.
        list.refreshListener.onRefresh();
        // Stepping one task at a time, instead of idling a whole interval, lets the loop stop as
        // soon as five rows are in, before the next page's request runs. Sleeping while idle gives
        // Volley's threads time to deliver.
        while (codes(list).size() < 5) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        backend.stop();
        // Waits for the connection-problem toast text rather than the panel.
        Host.until(() -> "مشکل اتصال به اینترنت !".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, codes(list).size());
        assertEquals(View.GONE, list.findViewById(R.id.incNoConnection).getVisibility());
        backend = Backend.start();

        // The search for place 31 matches no ads, so the empty panel shows with zero rows.
        ActivityList none = openList("Place-31");
        visible(none.findViewById(R.id.incNoItem));
        assertEquals(0, codes(none).size());
        Host.shot(none, "list-no-item");
    }

    @Test
    public void eachSortOrderReloadsTheList() throws Exception {
        ActivityList list = startApp();
        Host.until(() -> codes(list).size() == 8);
        // Row i of this table is the expected order after choosing position i in the sort dialog;
        // row 0 equals the initial load, so position 0 is the default sort.
        Integer[][] orders = {
                {120103, 120102, 120105, 120101, 120109, 120111, 120106, 120104},
                {120111, 120109, 120106, 120105, 120104, 120103, 120102, 120101},
                {120102, 120111, 120109, 120104, 120101, 120106, 120103, 120105},
                {120103, 120106, 120101, 120104, 120109, 120111, 120102, 120105},
                {120104, 120106, 120111, 120103, 120101, 120105, 120102, 120109},
                {120104, 120106, 120111, 120101, 120103, 120102, 120105, 120109}};
        // A refresh's page 1 is in; page 2 is on its way (the store held) when the sort changes: it never lands.
        list.refreshListener.onRefresh();
        while (codes(list).size() < 5) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // While this monitor is held the test sees the loading footer, meaning the next page is
        // still outstanding, and picks sort position 5 before that reply can be delivered.
        synchronized (backend.store) {
            Host.until(() -> list.findViewById(R.id.loadingFooter).getVisibility() == View.VISIBLE);
            list.findViewById(R.id.fabSort).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        }
        // Only the position-5 order appears, with no rows from the abandoned page appended.
        rows(list, orders[5]);
        // Walks the remaining positions from 4 down to 0, so the run ends back on the default
        // order.
        for (int which : new int[] {4, 3, 2, 1, 0}) {
            list.findViewById(R.id.fabSort).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            View window = dialog.getWindow().getDecorView();
            // Waits for the dialog's window to be laid out so the screenshot and the item click
            // both act on a drawn dialog.
            Host.until(() -> window.getWidth() > 0);
            if (which == 2) Host.shot(window, "list-sort");
            dialog.getListView().performItemClick(null, which, which);
            rows(list, orders[which]);
        }
    }

    @Test
    public void theFilterTabsChangeTheLiveCountAndSearchShowsTheMatches() throws Exception {
        ActivityList list = startApp();
        Host.until(() -> codes(list).size() == 8);
        FilterFragment filter = openFilter(list);
        // With no filter the count is 8, the whole list.
        count(filter, "8");

        tab(filter, 0);
        // Each choice narrows the count in turn: Bluetooth gives 4, the price drag gives 3, body
        // type 21 gives 2, and brand 400 gives 1.
        filter.getView().findViewWithTag("Bluetooth").performClick();
        count(filter, "4");
        tab(filter, 1);
        View price = filter.getView().findViewById(R.id.rangePrice);
        // The drag runs from x = 0 to the bar's full width at y = 10. It is the only price change,
        // so the MinPrice-300 in the saved search comes from it.
        price.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        price.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, price.getWidth(), 10, 0));
        count(filter, "3");
        tab(filter, 3);
        filter.getView().findViewWithTag("21").performClick();
        count(filter, "2");
        tab(filter, 2);
        GridView brands = filter.getView().findViewById(R.id.gvItems);
        // Tapping brand 400 moves the grid on to that brand's models, and id 410 is then picked
        // among them.
        tapRow(brands, 400);
        count(filter, "1");
        tapRow(brands, 410);
        visible(filter.getView().findViewById(R.id.txtModelValue));
        assertEquals("کمری", text(filter.getView().findViewById(R.id.txtModelValue)));
        Host.shot(list, "filter-brand");

        menu(filter, R.id.action_save_search);
        Intent save = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivitySaveSearch.class.getName(), save.getComponent().getClassName());
        // The saved search joins its parts with "/" in the order brand, body type, price, option,
        // which is not the order of the tabs; the model id 410 fills the Brand slot.
        assertEquals("Brand-410/BodyType-21/MinPrice-300/Bluetooth", save.getStringExtra("SF"));
        // Searching commits the filter, and the list reloads to the single match.
        list.clickSearch(null);
        rows(list, 120103);
        Host.shot(list, "filtered-list");

        // Clear asks first and resets every tab; Up discards that, and the filter keeps what search committed.
        FilterFragment again = openFilter(list);
        count(again, "1");
        // Clearing first raises a confirmation; only its positive button resets the count to 8.
        menu(again, R.id.action_refresh);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        count(again, "8");
        // Host.until advances the looper clock 50 ms per poll, so this wait takes about thirty
        // polls.
        long end = SystemClock.uptimeMillis() + 1500;
        Host.until(() -> SystemClock.uptimeMillis() > end);
        shadowOf(list).clickMenuItem(android.R.id.home);
        Host.until(() -> !again.isVisible());
        // The reopened filter shows 1 again, so the uncommitted reset was dropped and the searched
        // filter kept.
        count(openFilter(list), "1");
        menu(again, R.id.action_save_search);
        assertEquals("Brand-410/BodyType-21/MinPrice-300/Bluetooth", shadowOf(list).getNextStartedActivity().getStringExtra("SF"));
        assertEquals(List.of(120103), codes(list));

        // Back until the app closes, then the app opened anew in the same process: the new list's tabs
        // start with no filter, and Up keeps them so.
        closeList(list);
        ActivityList next = startApp();
        FilterFragment fresh = openFilter(next);
        shadowOf(next).clickMenuItem(android.R.id.home);
        Host.until(() -> !fresh.isVisible());
        // The list from the new launch counts all 8, and its saved search below is the empty
        // string.
        count(openFilter(next), "8");
        tab(fresh, 2);
        Host.shot(next, "filter-new-list");
        menu(fresh, R.id.action_save_search);
        assertEquals("", shadowOf(next).getNextStartedActivity().getStringExtra("SF"));
        tab(fresh, 0);
        // Navigator alone matches two ads, 120103 and 120105.
        fresh.getView().findViewWithTag("Navigator").performClick();
        next.clickSearch(null);
        rows(next, 120103, 120105);
        closeList(next);
    }

    @Test
    public void aSearchWithAPlaceAndABrandFiltersTheListAndTheFilterShowsTheBrand() throws Exception {
        ActivityList list = openList("Place-2/Brand-100");
        rows(list, 120102, 120101);
        // The place from "SF" becomes the stored selected place, and its name fills the toolbar's
        // place action.
        assertEquals(2, new QueryBuilder().getSelectedPlaceId());
        Host.until(() -> text(action(list, R.id.action_place).findViewById(R.id.placeName)).equals("تهران"));

        FilterFragment filter = openFilter(list);
        count(filter, "2");
        tab(filter, 2);
        visible(filter.getView().findViewById(R.id.txtBrandValue));
        assertEquals("پژو", text(filter.getView().findViewById(R.id.txtBrandValue)));
        Host.shot(list, "filter-from-sf");
        menu(filter, R.id.action_save_search);
        // The saved search reproduces the incoming "SF" string exactly, brand and place included.
        assertEquals("Place-2/Brand-100", shadowOf(list).getNextStartedActivity().getStringExtra("SF"));
        list.clickSearch(null);
        // Searching with the filter unchanged keeps the same two rows, checked at once with no
        // wait.
        assertEquals(List.of(120102, 120101), codes(list));
        closeList(list);
    }

    @Test
    public void thePlaceDialogDrillsDownAndBackAndFiltersTheList() throws Exception {
        ActivityList list = startApp();
        Host.until(() -> codes(list).size() == 8);
        action(list, R.id.action_place).performClick();
        RegionFilterDialog[] place = new RegionFilterDialog[1];
        Host.until(() -> (place[0] = (RegionFilterDialog) list.getSupportFragmentManager().findFragmentByTag("DialogFragmentFilterRegion")) != null
                && place[0].isVisible());
        View dialog = place[0].getView();
        ListView regions = dialog.findViewById(R.id.gvItems);
        // Drills from region 2 to 20 to 200; the labels then show both the locality and its city.
        tapRow(regions, 2);
        tapRow(regions, 20);
        tapRow(regions, 200);
        visible(dialog.findViewById(R.id.txtLocalityValue));
        assertEquals("ونک", text(dialog.findViewById(R.id.txtLocalityValue)));
        assertEquals("تهران", text(dialog.findViewById(R.id.txtCityValue)));
        Host.shot(list, "place-locality");
        // The city button goes back up one level, so the grid again lists cities and 21 can be
        // chosen.
        dialog.findViewWithTag("btnCity").performClick();
        tapRow(regions, 21);
        list.clickSelectRegion(null);

        // The stored place is 21, the city chosen last, not the locality 200 chosen earlier.
        assertEquals(21, new QueryBuilder().getSelectedPlaceId());
        rows(list, 120102);
        assertEquals("شهریار", text(action(list, R.id.action_place).findViewById(R.id.placeName)));
        Host.shot(list, "place-list");

        action(list, R.id.action_place).performClick();
        Host.until(() -> place[0].isVisible());
        // Reopening the dialog shows the committed city, and Back then closes only the dialog.
        assertEquals("شهریار", text(place[0].getView().findViewById(R.id.txtCityValue)));
        list.onBackPressed();
        Host.until(() -> !place[0].isVisible());
    }

    /** The drawer slides a step with each frame drawn (computeScroll) until it is open or shut. */
    private static void slid(DrawerLayout drawer, boolean open) {
        // computeScroll advances the drawer's slide one step per poll until its open state matches
        // the one asked for.
        Host.until(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    @Test
    public void theDrawerOpensItsScreensAndBackClosesDrawerThenFilter() throws Exception {
        ActivityList list = startApp();
        NavigationView nav = list.findViewById(R.id.nav_view);
        ViewGroup header = (ViewGroup) nav.getHeaderView(0);
        // With no stored user, the first header child shows the guest label.
        assertEquals("مهمان", text(header.getChildAt(0)));
        DrawerLayout drawer = list.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        slid(drawer, true);
        Host.shot(list, "drawer");

        // Each menu item starts its screen at once, so started() can take the intents in order.
        nav.getMenu().performIdentifierAction(R.id.nav_sell, 0);
        assertEquals(ActivitySell.class.getName(), started(list));
        nav.getMenu().performIdentifierAction(R.id.nav_contact, 0);
        assertEquals(ActivityContact.class.getName(), started(list));
        nav.getMenu().performIdentifierAction(R.id.nav_share_app, 0);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text begins with the app's share message.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(list.getString(R.string.message_to_share_app)));
        header.getChildAt(0).performClick();
        assertEquals(ActivityProfile.class.getName(), started(list));
        header.getChildAt(1).performClick();
        assertEquals("privacy", shadowOf(list).getNextStartedActivity().getStringExtra("CT"));
        header.getChildAt(2).performClick();
        assertEquals("terms", shadowOf(list).getNextStartedActivity().getStringExtra("CT"));

        FilterFragment filter = openFilter(list);
        drawer.openDrawer(GravityCompat.START);
        slid(drawer, true);
        // Back closes the open drawer first and leaves the filter showing.
        list.onBackPressed();
        slid(drawer, false);
        assertTrue(filter.isVisible());
        // A count that is no number shows the unknown error; one that fails after Back closed the filter and
        // Back again dropped it shows nothing.
        backend.get("/api/xcar/howmany", (rest, q, body) -> "");
        tab(filter, 0);
        filter.getView().findViewWithTag("Navigator").performClick();
        Host.until(() -> list.getString(R.string.message_error_unknown).equals(ShadowToast.getTextOfLatestToast()));
        backend.stop();
        filter.getView().findViewWithTag("Navigator").performClick();
        list.onBackPressed();
        // Running pending transactions applies the removal from Back before the fragment's
        // visibility is asserted.
        list.getSupportFragmentManager().executePendingTransactions();
        assertTrue(!filter.isVisible());
        list.onBackPressed();
        // The wait gives the failed count request time to finish after the filter is gone.
        long end = SystemClock.uptimeMillis() + 1500;
        Host.until(() -> SystemClock.uptimeMillis() > end);
        backend = Backend.start();
        closeList(list);

        // A logged-in user's stored name takes the guest label's place.
        new QueryBuilder().setInt(list.getString(R.string.key_user_id), 2);
        new QueryBuilder().putString(list.getString(R.string.key_user_full_name), "سارا رحیمی");
        ActivityList again = Robolectric.buildActivity(ActivityList.class).setup().get();
        assertEquals("سارا رحیمی", text(again.findViewById(R.id.lblUserFullName)));
    }

    private void page(ActivityContextIn page, String key, String title, String shot) throws Exception {
        // Waits for the page's text to arrive, then checks it equals the server's text for that
        // key and that the toolbar title matches.
        Host.until(() -> text(page.findViewById(R.id.txtContext)).length() > 0);
        assertEquals(backend.store.page(key), text(page.findViewById(R.id.txtContext)));
        assertEquals(title, ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        Host.shot(page, shot);
    }

    @Test
    public void theStaticPagesShowTheServersText() throws Exception {
        ActivityList list = startApp();
        ViewGroup header = (ViewGroup) ((NavigationView) list.findViewById(R.id.nav_view)).getHeaderView(0);
        header.getChildAt(1).performClick();
        page(Host.next(list), "privacy", "حریم خصوصی", "page-privacy");
        header.getChildAt(2).performClick();
        page(Host.next(list), "terms", "شرایط و قوانین", "page-terms");
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_contact, 0);
        page(Host.next(list), "contact", "تماس با ما", "page-contact");

        // Waits until a device id other than -1 is stored and all eight rows are in before opening
        // the first ad.
        Host.until(() -> new QueryBuilder().getDeviceId() != -1 && codes(list).size() == 8);
        ListView rows = list.findViewById(R.id.listCar);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ActivityDetail detail = Host.next(list);
        // Clicks repeatedly until a start is queued; peek leaves the intent in place for Host.next
        // to take.
        Host.until(() -> {
            detail.clickSafeDeal(null);
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        page(Host.next(detail), "termsSafe", "نکته و توصیه‌های امن", "page-safe-deal");

        backend.stop();
        header.getChildAt(2).performClick();
        ActivityContextIn failed = Host.next(list);
        // With the server down, the page shows the no_response string in place of its text.
        Host.until(() -> text(failed.findViewById(R.id.txtContext)).equals(list.getString(R.string.no_response)));
        backend = Backend.start();
    }
}
