/*
 * Robolectric tests that drive the app's screens by tapping views found by text, tag or id, then
 * check what ActivitySaveSearch shows and what the test backend's store holds afterwards. After
 * each UI action a helper calls idle(), which moves the main looper on by 600 ms so that fragment
 * transactions, pager moves and list animations finish before the next lookup. The first two tests
 * follow one path: ad list, a filter or place dialog, the save screen, its edit dialog with
 * numbered tabs, the save, then the saved-searches screen reached through the profile. The third
 * test builds the save screen directly and covers a missing device id, a search id the store does
 * not hold, and a stopped backend.
 */
package com.norlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.ad.listing.AdSummary;
import app.filter.FilterBrandFragment;
import app.filter.FilterOptionFragment2;
import app.filter.FilterValueFragment2;
import app.listing.QueryBuilder;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Save a search ("notify me"): ActivitySaveSearch opened from the list's notify-me and from
 * the filter's save-search, its edit dialog (SaveFilterDialog, four tabs) and the save, against the
 * backend stand-in; then the saved search in the saved-searches screen. Writes target/screens/save-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveSearchJobsTest extends StandInTest {
    /**
     * The filter option tagged "28" is chosen so that the list comes back with no rows; the button
     * on the no-item panel then opens the save screen with that filter as its condition.
     */
    @Test
    public void notifyMeOnAnEmptyListSavesTheSearchAsEditedInTheFourTabs() throws Exception {
        ActivityList list = list();
        View filter = open(list, "فیلتر", "DialogFragmentFilter");
        click(filter, "28");
        text(filter, "نمایش آگهی‌ها").performClick();
        View noItem = list.findViewById(R.id.incNoItem);
        // The filtered list arrives after the click, so the test waits for the panel instead of
        // checking it at once.
        Host.until(() -> noItem.getVisibility() == View.VISIBLE);
        text(noItem, "خبرم کن").performClick();
        ActivitySaveSearch save = Host.next(list);
        TextView condition = save.findViewById(R.id.txtSearchCondition);
        assertEquals("کروک", condition.getText().toString());
        Host.shot(save, "save-1-notify-me");

        View dialog = edit(save);
        // Tapping the view tagged BodyType in the dialog's first view changes the body-type choice
        // carried over from the list's filter.
        click(dialog, "BodyType");
        tab(dialog, 2);
        AdapterView<?> brands = FilterBrandFragment.getInstance().getView().findViewById(R.id.gvItems);
        // Picking id 100 and then 110 walks from a brand into its list; the stored query checked
        // at the end holds only Brand-110.
        pick(brands, 100);
        pick(brands, 110);
        tab(dialog, 1);
        View mileage = FilterValueFragment2.getInstance().getView().findViewById(R.id.rangeUsage);
        // The drag goes from the last pixel of the range bar to its middle, so the right-hand
        // thumb moves (for a 400 px bar, from x 399 to x 200); the stored query then carries
        // MaxMileage-100.
        drag(mileage, mileage.getWidth() - 1, mileage.getWidth() / 2f);
        tab(dialog, 0);
        click(FilterOptionFragment2.getInstance().getView(), "Airbag");
        Host.shot(save, "save-2-edit-options");
        fix(dialog);
        assertEquals("پژو، ۲۰۶، حداکثر کارکرد ۱۰۰، ایربگ", condition.getText().toString());
        Host.shot(save, "save-3-edited");

        // The expected query joins the filters with "/" in brand, mileage, option order, and the
        // notify flag is turned off before saving.
        savedUnnotified(save, "این جستجو، به لیست جستجوها اضافه شد.", "save-4-saved", "Brand-110/MaxMileage-100/Airbag");
        closeList(list);
    }

    @Test
    public void saveSearchOfTheFilterKeepsThePlaceAndTheSavedSearchEditsAndRuns() throws Exception {
        ActivityList list = list();
        // The region dialog is opened and confirmed before the filter dialog, so the place is
        // chosen outside the filter itself.
        View places = open(list, "مکان", "DialogFragmentFilterRegion");
        AdapterView<?> regions = places.findViewById(R.id.gvItems);
        // Ids 2 and then 20 are picked one after the other in the same grid; the stored query
        // later carries only Place-20.
        pick(regions, 2);
        pick(regions, 20);
        text(places, "تایید").performClick();
        idle();
        View filter = open(list, "فیلتر", "DialogFragmentFilter");
        click(filter, "201");
        // The menu item is clicked through the shadow while the filter dialog is still open.
        shadowOf(list).clickMenuItem(R.id.action_save_search);
        ActivitySaveSearch save = Host.next(list);
        list.onBackPressed(); // the list's filter is closed, its tabs free for the next filter
        TextView condition = save.findViewById(R.id.txtSearchCondition);
        assertEquals("تهران، تهران، اتوماتیک", condition.getText().toString());
        // searchQuery holds only the gearbox even though the condition text also shows the place;
        // the place first appears in the stored query after the edit below.
        assertEquals("Gearbox-201", save.searchQuery);
        saved(save, "این جستجو، به لیست جستجوها اضافه شد.", "save-5-from-filter");

        ActivityProfileSearches searches = searches(list);
        ListView rows = searches.findViewById(R.id.lvItems);
        TextView row = rows.getChildAt(0).findViewById(R.id.btnSearch);
        assertEquals("تهران، تهران، اتوماتیک", row.getText().toString());
        Host.shot(searches, "save-6-saved-searches");
        rows.getChildAt(0).findViewById(R.id.imgBtnEdit).performClick();
        ActivitySaveSearch edited = Host.next(searches);
        // The first save kept the notify box as it was, so the edit screen opens with it ticked.
        assertTrue(((CheckBox) edited.findViewById(R.id.chkAlert)).isChecked());
        View dialog = edit(edited);
        tab(dialog, 0);
        click(FilterOptionFragment2.getInstance().getView(), "Airbag");
        fix(dialog);
        // The store must still hold exactly one search, so saving an edited search replaces it
        // rather than adding a second one.
        savedUnnotified(edited, "جستجو شما تغییر کرد و دوباره ذخیره شد.", "save-7-edited-saved", "Place-20/Gearbox-201/Airbag");

        searches = searches(list);
        rows = searches.findViewById(R.id.lvItems);
        // Tapping the row's text, unlike the edit icon, runs the saved search and opens a new
        // ActivityList with its results.
        rows.getChildAt(0).findViewById(R.id.btnSearch).performClick();
        ActivityList results = Host.next(searches);
        ListView ads = results.findViewById(R.id.listCar);
        Host.until(() -> ads.getAdapter().getCount() > 0);
        Host.shot(results, "save-8-run");
        assertEquals(1, ads.getAdapter().getCount());
        // Only ad 120105 in the backend's data matches the place, gearbox and airbag together.
        assertEquals(120105, ((AdSummary) ads.getAdapter().getItem(0)).AdCode);
        closeList(list);
    }

    @Test
    public void withoutDeviceIdOrServerConsentNothingIsSavedAndTheScreenSaysWhy() throws Exception {
        // A user id is stored but no device id, which the first save attempt refuses.
        QueryBuilder settings = new QueryBuilder();
        settings.setInt(RuntimeEnvironment.getApplication().getString(R.string.key_user_id), 2);
        // An empty "SF" extra gives the no-filter panel, whose button opens the same edit dialog.
        ActivitySaveSearch save = screen(new Intent().putExtra("SF", ""));
        assertEquals(View.VISIBLE, save.findViewById(R.id.layNoFilter).getVisibility());
        View dialog = edit(save);
        tab(dialog, 0);
        click(FilterOptionFragment2.getInstance().getView(), "Airbag");
        fix(dialog);
        assertEquals(View.VISIBLE, save.findViewById(R.id.layFilters).getVisibility());
        save.findViewById(R.id.btnSavingSearch).performClick();
        idle();
        assertEquals("ایراد، دستگاه نامعلوم !", ShadowToast.getTextOfLatestToast());
        // After the refusal the button is enabled again and the progress bar hidden, so the screen
        // can be tried again.
        assertTrue(save.findViewById(R.id.btnSavingSearch).isEnabled());
        assertEquals(View.GONE, save.findViewById(R.id.pbSavingSearch).getVisibility());

        // With a device id now stored, a fresh screen is opened for search id 99, which the store
        // does not hold.
        settings.setInt(save.getString(R.string.key_device_id), 7);
        // an edit of a search the server no longer holds
        save = screen(new Intent().putExtra("SearchId", 99).putExtra("SF", "Airbag").putExtra("SearchNotify", false));
        assertFalse(((CheckBox) save.findViewById(R.id.chkAlert)).isChecked());
        View button = save.findViewById(R.id.btnSavingSearch);
        button.performClick();
        // The button is disabled while the request runs, so waiting for it to be enabled again
        // waits for the reply.
        Host.until(button::isEnabled);
        assertEquals("جستجو ذخیره نشد.\nجستجو خالی است یا پیدا نشد.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, save.findViewById(R.id.laySaveSearchEnd).getVisibility());
        // The store still lists no saved search for user 2, so a failed edit adds nothing.
        assertEquals(0, backend.store.savedSearches(2, -1).length());

        // With the backend stopped, the same click ends in the no-response toast rather than a
        // server message.
        backend.stop();
        button.performClick();
        Host.until(button::isEnabled);
        assertEquals(save.getString(R.string.no_response), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, save.findViewById(R.id.pbSavingSearch).getVisibility());
    }

    /** From the app's start to the ad list, with the device registered. */
    private static ActivityList list() throws Exception {
        // startApp comes from the base class; the list counts as ready once its adapter has its
        // first rows.
        ActivityList list = startApp();
        ListView rows = list.findViewById(R.id.listCar);
        Host.until(() -> rows.getAdapter().getCount() > 0);
        return list;
    }

    private static ActivitySaveSearch screen(Intent extras) {
        // setup() runs the activity through create, start and resume, so its views exist when the
        // test reads them.
        return Robolectric.buildActivity(ActivitySaveSearch.class, extras.setClass(RuntimeEnvironment.getApplication(), ActivitySaveSearch.class)).setup().get();
    }

    /** The saved-searches screen as the drawer's profile opens it, with its list shown. */
    private static ActivityProfileSearches searches(ActivityList list) throws Exception {
        // The profile is reached by tapping the user's name label in the list screen, and the next
        // started activity is taken as the profile.
        list.findViewById(R.id.lblUserFullName).performClick();
        Activity profile = Host.next(list);
        text(profile.findViewById(android.R.id.content), "جستجوهای ذخیره شده").performClick();
        ActivityProfileSearches searches = Host.next(profile);
        ListView rows = searches.findViewById(R.id.lvItems);
        // The list is returned only once it has child views, since callers read rows through
        // getChildAt.
        Host.until(() -> rows.getChildCount() > 0);
        return searches;
    }

    /** Taps the toolbar item with the label and gives the view of the dialog it opens. */
    private static View open(ActivityList list, String label, String tag) {
        // The label may be a bare TextView inside a clickable container; when it has no click
        // listener its parent is clicked instead.
        View item = text(list.findViewById(R.id.toolbar), label);
        (item.hasOnClickListeners() ? item : (View) item.getParent()).performClick();
        // The fragment is awaited by its tag and the looper run once more, so its view exists and
        // is laid out before it is returned.
        Host.until(() -> list.getSupportFragmentManager().findFragmentByTag(tag) != null);
        idle();
        return list.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Opens the edit dialog of the save screen and gives its view. */
    private static View edit(ActivitySaveSearch save) {
        // An empty searchQuery means the screen shows layNoFilter with its own button text;
        // otherwise layFilters is shown with a different one.
        View panel = save.findViewById(save.searchQuery.isEmpty() ? R.id.layNoFilter : R.id.layFilters);
        text(panel, save.searchQuery.isEmpty() ? "انتخاب فیلترها" : "ویرایش فیلترها").performClick();
        idle();
        return save.getSupportFragmentManager().findFragmentByTag("DialogFragmentFilterSave").getView();
    }

    private static void saved(ActivitySaveSearch save, String message, String shot) throws Exception {
        save.findViewById(R.id.btnSavingSearch).performClick();
        // The save is finished once the end panel is visible; its description then says whether
        // the search was added or changed.
        Host.until(() -> save.findViewById(R.id.laySaveSearchEnd).getVisibility() == View.VISIBLE);
        assertEquals(message, ((TextView) save.findViewById(R.id.txtSaveSearchEndDesc)).getText().toString());
        Host.shot(save, shot);
    }

    /** Saves with the notify switch turned off; the stand-in then holds that one search so. */
    private void savedUnnotified(ActivitySaveSearch save, String message, String shot, String query) throws Exception {
        // A click toggles the box, so this turns notifying off only when the screen starts with it
        // ticked.
        save.findViewById(R.id.chkAlert).performClick();
        saved(save, message, shot);
        // The store is read for user 1 and the device id that QueryBuilder holds.
        JSONArray stored = backend.store.savedSearches(1, new QueryBuilder().getDeviceId());
        assertEquals(1, stored.length());
        assertEquals(query, stored.getJSONObject(0).getString("S"));
        assertFalse(stored.getJSONObject(0).getBoolean("N"));
    }

    /** Confirms the edit dialog's filters. */
    private static void fix(View dialog) {
        text(dialog, "تایید فیلترها").performClick();
        idle();
    }

    private static void tab(View dialog, int index) {
        ((TabLayout) dialog.findViewById(R.id.tabFilter)).getTabAt(index).select();
        idle();
    }

    private static void click(View root, String tag) {
        // A tag that no view carries makes findViewWithTag return null, so the click fails with a
        // NullPointerException.
        root.findViewWithTag(tag).performClick();
        idle();
    }

    /** Taps the row of the grid or list whose id is the given one. */
    private static void pick(AdapterView<?> items, long id) {
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItemId(i) == id) {
                // An AdapterView has children only for its visible rows, so the child index is the
                // position minus the first visible one: position 5 with row 3 at the top is child
                // 2.
                items.performItemClick(items.getChildAt(i - items.getFirstVisiblePosition()), i, id);
                idle();
                return;
            }
        }
        // When no row has the id, the test fails with that id in the message.
        throw new AssertionError("no row " + id);
    }

    /** Drags a thumb of a range bar from one x to another. */
    private static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Only a down and an up event are sent, with no move between them, so the bar's thumb ends
        // where the up event lands.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    /** The view under root that shows the text (the buttons have no id). */
    private static View text(View root, String text) {
        // The search is depth-first and matches the whole text exactly, so the first match in
        // child order wins and null comes back when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Lets the main looper run pager and list animations and pending fragment transactions. */
    private static void idle() {
        // idleFor also moves the clock, so delayed runnables posted for up to 600 ms run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
