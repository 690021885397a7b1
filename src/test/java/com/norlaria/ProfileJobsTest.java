/*
 * Robolectric tests for the profile lists (bookmarks, my ads, recent views and saved searches) and
 * for the ad-manage screen's lead-up, edit, renew and delete. Each test starts the app through
 * listShown and opens screens the way the app does, through profile, detail and manage. It then
 * checks both the screen and the backend's store, whose bookmarks, ads and saved searches are read
 * for user 1 and this device's id. logIn stores a user id in settings so later screens act as that
 * user. Asynchronous loads are awaited with Host.until and chained screens picked up with
 * Host.next.
 */
package com.norlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.norlaria.Helper.AppController;

import app.ad.listing.AdSummary;
import app.listing.QueryBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Bookmarks, my ads, managing an ad, recent views and saved
 * searches, from the app's start and its profile hub against the stand-in. A logged-in user
 * is the user id stored the way ActivityLogin stores it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends StandInTest {
    @Test
    public void bookmarksShowWhatTheDetailScreenBookmarkedOpenItShareItsCodeAndFollowTheStandIn() throws Exception {
        // Opens the first ad's detail and bookmarks it from its menu. The call passes a
        // RoboMenuItem straight to onOptionsItemSelected.
        ActivityList list = listShown();
        ActivityDetail detail = detail(list, 0);
        String code = detail.getIntent().getStringExtra("AdCode");
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_book));
        // Waits until the backend's store holds exactly one bookmark for user 1 on this device.
        Host.until(() -> bookmarks() == 1);

        ActivityProfile profile = profile(list);
        profile.clickBookmarks(null);
        ActivityProfileBookmark screen = Host.next(profile);
        ListView rows = loaded(screen);
        Host.shot(screen, "profile-1-bookmarks");
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(code, code(rows, 0));

        tap(rows, 0);
        ActivityDetail opened = Host.next(screen);
        assertEquals(code, opened.getIntent().getStringExtra("AdCode"));
        // The share menu starts a chooser. The real share intent is read from the chooser's
        // EXTRA_INTENT, and its text ends with the ad's /car/ad/ path.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/car/ad/" + code));

        // Waits for the opened detail to load its title before pressing bookmark again. The second
        // press removes the bookmark, so a fresh bookmarks screen shows its empty panel.
        Host.until(() -> ((TextView) opened.findViewById(R.id.toolbarTitle)).getText().length() > 0);
        opened.onOptionsItemSelected(new RoboMenuItem(R.id.action_book));
        Host.until(() -> bookmarks() == 0);
        profile.clickBookmarks(null);
        ActivityProfileBookmark again = Host.next(profile);
        Host.until(() -> again.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void myAdsListTheUsersAdsWithStatusBadgesAndATapOpensTheManageScreen() throws Exception {
        ActivityList list = listShown();
        // User 2's ads are what the my-ads screen lists once this id is stored.
        logIn(2);
        ActivityProfile profile = profile(list);
        profile.clickCarAds(null);
        ActivityProfileCarAd screen = Host.next(profile);
        ListView rows = loaded(screen);
        Host.shot(screen, "profile-2-my-ads");
        cardsShowTheirCode(rows);
        // Builds one string of code, space, status and a bar for every row. This checks the order
        // and every status badge with a single assertion.
        String shown = "";
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            shown += ((TextView) row.findViewById(R.id.adCode)).getText() + " " + ((TextView) row.findViewById(R.id.lblAdStatus)).getText() + "|";
        }
        // Four ads for user 2, highest code first.
        assertEquals("120112 حذف - فروخته شد|120108 معلق|120105 فعال|120101 فعال|", shown);

        // Row 1 is 120108, the suspended ad, so the manage screen shows its reason layer.
        tap(rows, 1);
        ActivityProfileCarAdManage manage = Host.next(screen);
        // The manage screen is ready once its ad field is set and its progress layer is gone.
        Host.until(() -> manage.ad != null && manage.findViewById(R.id.llProgressing).getVisibility() == View.GONE);
        Host.shot(manage, "profile-3-manage-suspended");
        assertEquals(120108, manage.ad.AdCode);
        // Mercedes-Benz: the logo is the drawable mercedes_benz
        assertNotNull(((ImageView) manage.findViewById(R.id.imgBrand)).getDrawable());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.layReason).getVisibility());
    }

    @Test
    public void managingAnAdLeadsItUpEditsItAndDeletesItWithAReason() throws Exception {
        ActivityList list = listShown();
        logIn(2);
        ActivityProfile profile = profile(list);
        // Records the ad's lead-up date before the lead-up, so the change can be detected.
        String leadUp = backend.store.ad(120105, 1, -1).getString("LeadupDate");
        ActivityProfileCarAdManage manage = manage(profile, "120105");
        assertEquals(manage.getString(R.string.message_profile_ad_approved), ((TextView) manage.findViewById(R.id.lblStatusNote)).getText().toString());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.btnLeadUp).getVisibility());

        manage.clickLeadUp(null);
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("آگهی صدرنشین شد."));
        assertNotEquals(leadUp, backend.store.ad(120105, 1, -1).getString("LeadupDate"));

        // Edit starts ActivitySell with the ad's id, 5, which is not its code 120105. The sell
        // screen then loads that ad.
        manage.clickEdit(null);
        ActivitySell sell = Host.next(manage);
        assertEquals(5, sell.getIntent().getIntExtra("ID", -1));
        Host.until(() -> sell.ad != null && sell.ad.id == 5);

        // Deleting this approved ad first asks for a reason in the DialogFragmentDeleteReason
        // fragment.
        manage.clickDelete(null);
        Host.until(() -> reasons(manage) != null && reasons(manage).isVisible());
        Fragment reasons = reasons(manage);
        Host.shot(manage, "profile-4-delete-reason");
        // Goes up from the reason group to the form that holds it and clicks that form's last
        // view. That completes the delete: a toast, a finished screen and a new status in the
        // store.
        ViewGroup form = (ViewGroup) reasons.getView().findViewById(R.id.rgDeleteReason).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick();
        Host.until(manage::isFinishing);
        assertEquals("آگهی حذف شد.", ShadowToast.getTextOfLatestToast().toString());
        assertEquals(347, backend.store.ad(120105, 1, -1).getInt("AdStatus"));
    }

    @Test
    public void anExpiredAdRenewsAfterAConfirmAndAWaitingOneIsDeletedWithoutAReason() throws Exception {
        ActivityList list = listShown();
        // User 3 owns the expired ad 120110. Its screen offers renew and hides edit.
        logIn(3);
        ActivityProfile profile = profile(list);
        ActivityProfileCarAdManage expired = manage(profile, "120110");
        Host.shot(expired, "profile-5-manage-expired");
        assertEquals(View.VISIBLE, expired.findViewById(R.id.btnRenew).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.btnEdit).getVisibility());
        expired.clickRenew(null);
        // Renew waits for the confirm dialog's positive button.
        confirm();
        // After renewing, the ad takes the same status as the active ads here. The screen swaps
        // renew for lead-up.
        Host.until(() -> expired.ad.AdStatus == 344 && expired.findViewById(R.id.llProgressing).getVisibility() == View.GONE);
        assertEquals(344, backend.store.ad(120110, 1, -1).getInt("AdStatus"));
        assertEquals(View.GONE, expired.findViewById(R.id.btnRenew).getVisibility());
        assertEquals(View.VISIBLE, expired.findViewById(R.id.btnLeadUp).getVisibility());

        // User 4's waiting ad hides lead-up with INVISIBLE, not GONE.
        logIn(4);
        ActivityProfileCarAdManage waiting = manage(profile, "120107");
        assertEquals(View.INVISIBLE, waiting.findViewById(R.id.btnLeadUp).getVisibility());
        waiting.clickDelete(null);
        // A waiting ad is deleted without the reason fragment, after a plain confirm dialog.
        assertNull(reasons(waiting));
        confirm();
        Host.until(waiting::isFinishing);
        assertEquals(348, backend.store.ad(120107, 1, -1).getInt("AdStatus"));
    }

    @Test
    public void aGuestIsSentToLoginAndAnAdOfAnotherUserIsRefused() throws Exception {
        ActivityList list = listShown();
        // an ad this device created as a guest, as the sell screen sends it
        JSONObject sent = new JSONObject().put("BrandModelID", 311).put("RegionID", 40).put("AderID", 1)
                .put("UserDeviceID", new QueryBuilder().getDeviceId());
        // createBegin returns the new ad's id under I, and createEnd finishes that ad. In this
        // data it gets code 120113, the next after 120112.
        backend.store.createEnd(backend.store.createBegin(sent).getInt("I"));
        ActivityProfile profile = profile(list);
        ActivityProfileCarAdManage manage = manage(profile, "120113");
        String leadUp = backend.store.ad(120113, 1, -1).getString("LeadupDate");

        // With no user stored, lead-up on the guest's ad shows a dialog whose positive button is
        // for logging in.
        manage.clickLeadUp(null);
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ورود", login.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        logIn(2);
        // As user 2, who does not own the ad, delete shows a refusal dialog and no reason
        // fragment.
        manage.clickDelete(null);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) refused.findViewById(android.R.id.message)).getText().toString().startsWith("محدودیت دسترسی"));
        assertNull(reasons(manage));
        // Neither refused action reached the store: the lead-up date and the status are unchanged.
        assertEquals(leadUp, backend.store.ad(120113, 1, -1).getString("LeadupDate"));
        assertEquals(344, backend.store.ad(120113, 1, -1).getInt("AdStatus"));
    }

    @Test
    public void recentViewsListTheViewedAdsNewestFirstAndClearEmptiesThem() throws Exception {
        ActivityList list = listShown();
        ActivityProfile profile = profile(list);
        profile.clickViews(null);
        ActivityProfileRecentView none = Host.next(profile);
        // Before any detail has been opened, the recent-views screen shows its empty panel.
        assertEquals(View.VISIBLE, none.findViewById(R.id.llEmpty).getVisibility());

        // Opening rows 0 and 2 records both as viewed. The list shows them newest first, so the
        // second appears in row 0.
        String first = detail(list, 0).getIntent().getStringExtra("AdCode");
        String second = detail(list, 2).getIntent().getStringExtra("AdCode");
        profile.clickViews(null);
        ActivityProfileRecentView screen = Host.next(profile);
        ListView rows = loaded(screen);
        Host.shot(screen, "profile-6-recent-views");
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(second, code(rows, 0));
        assertEquals(first, code(rows, 1));
        tap(rows, 1);
        assertEquals(first, Host.<ActivityDetail>next(screen).getIntent().getStringExtra("AdCode"));

        // Clear-all needs a confirm. It leaves the stored recent-views setting as an empty string,
        // not absent.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_all));
        confirm();
        Host.until(() -> screen.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
        assertEquals("", new QueryBuilder().getString(screen.getString(R.string.key_user_recent_views), null));
    }

    @Test
    public void savedSearchesShowReadablyToggleTheBellDeleteEditAndRunWithTheirPlace() throws Exception {
        ActivityList list = listShown();
        // Saves two searches through ActivitySaveSearch, passing each raw query as the SF extra.
        // Each save is done once its end layer appears.
        for (String query : new String[] {"Place-20/Brand-100", "Gearbox-201/MinPrice-100"}) {
            ActivitySaveSearch save = Robolectric.buildActivity(ActivitySaveSearch.class,
                    new Intent(list, ActivitySaveSearch.class).putExtra("SF", query)).setup().get();
            save.clickSave(null);
            Host.until(() -> save.findViewById(R.id.laySaveSearchEnd).getVisibility() == View.VISIBLE);
        }
        ActivityProfile profile = profile(list);
        profile.clickSearches(null);
        ActivityProfileSearches screen = Host.next(profile);
        ListView rows = loaded(screen);
        Host.shot(screen, "profile-7-saved-searches");
        String first = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnSearch)).getText().toString();
        // The row text shows names instead of the raw Place-20/Brand-100 tokens, so no hyphen is
        // left.
        assertTrue(first, first.contains("تهران") && first.contains("پژو") && !first.contains("-"));

        // The bell turns the first search's notifications off. That shows as N false in the store
        // and as false in the button's tag on a fresh row view.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.imgBtnNotification).performClick();
        Host.until(() -> !searches().optJSONObject(0).optBoolean("N") && screen.findViewById(R.id.llList).getVisibility() == View.VISIBLE);
        assertEquals(false, rows.getAdapter().getView(0, null, rows).findViewById(R.id.imgBtnNotification).getTag(R.id.saved_search_notification));

        rows.getAdapter().getView(1, null, rows).findViewById(R.id.imgBtnEdit).performClick();
        ActivitySaveSearch edit = Host.next(screen);
        // Edit opens ActivitySaveSearch with the saved search's id from the store and its raw
        // query.
        assertEquals(searches().getJSONObject(1).getInt("I"), edit.searchId);
        assertEquals("Gearbox-201/MinPrice-100", edit.searchQuery);

        // Delete needs a confirm. It leaves one search in the store and one row in the adapter.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.imgBtnDelete).performClick();
        confirm();
        Host.until(() -> searches().length() == 1 && screen.findViewById(R.id.llList).getVisibility() == View.VISIBLE);
        assertEquals(1, rows.getAdapter().getCount());

        // Running a search finishes the searches screen, opens the ad list, stores place 20 as the
        // selected place and shows the one matching ad, 120101.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnSearch).performClick();
        ActivityList filtered = Host.next(screen);
        assertTrue(screen.isFinishing());
        ListView ads = filtered.findViewById(R.id.listCar);
        Host.until(() -> ads.getAdapter().getCount() > 0);
        Host.shot(filtered, "profile-8-search-run");
        assertEquals(20, new QueryBuilder().getSelectedPlaceId());
        assertEquals(1, ads.getAdapter().getCount());
        assertEquals("120101", code(ads, 0));
    }

    @Test
    public void withoutADeviceTheListsOfferRetryAndAFailedFetchShowsTheEmptyPanel() throws Exception {
        // The hub is started without the splash, so no device id is registered. Bookmarks, my ads
        // and searches then each show their retry panel.
        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        profile.clickBookmarks(null);
        assertEquals(View.VISIBLE, Host.next(profile).findViewById(R.id.llRetry).getVisibility());
        profile.clickCarAds(null);
        assertEquals(View.VISIBLE, Host.next(profile).findViewById(R.id.llRetry).getVisibility());
        profile.clickSearches(null);
        assertEquals(View.VISIBLE, Host.next(profile).findViewById(R.id.llRetry).getVisibility());

        // With the backend stopped, fetching the one stored recent view fails. The screen shows
        // its empty panel and the no_response toast.
        backend.stop();
        new QueryBuilder().putString(profile.getString(R.string.key_user_recent_views), "120101");
        profile.clickViews(null);
        ActivityProfileRecentView views = Host.next(profile);
        Host.until(() -> views.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
        assertEquals(profile.getString(R.string.no_response), ShadowToast.getTextOfLatestToast().toString());
    }

    // ---- the app's own way to the screens

    private ActivityList listShown() throws Exception {
        ActivityList list = startApp();
        ListView rows = list.findViewById(R.id.listCar);
        // More than two rows are needed because detail(list, 2) opens the third row.
        Host.until(() -> rows.getAdapter().getCount() > 2);
        return list;
    }

    private ActivityProfile profile(ActivityList list) throws Exception {
        // The list's login button opens the profile hub.
        list.clickLogin(null);
        return Host.next(list);
    }

    private ActivityDetail detail(ActivityList list, int row) throws Exception {
        tap(list.findViewById(R.id.listCar), row);
        ActivityDetail detail = Host.next(list);
        // A detail counts as loaded once its toolbar title has text.
        Host.until(() -> ((TextView) detail.findViewById(R.id.toolbarTitle)).getText().length() > 0);
        return detail;
    }

    private ActivityProfileCarAdManage manage(ActivityProfile profile, String code) throws Exception {
        profile.clickCarAds(null);
        ActivityProfileCarAd myAds = Host.next(profile);
        ListView rows = loaded(myAds);
        // Taps the row whose code matches. Host.next then returns the manage screen that tap
        // started.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (code.equals(code(rows, i))) tap(rows, i);
        }
        ActivityProfileCarAdManage manage = Host.next(myAds);
        Host.until(() -> manage.ad != null && manage.findViewById(R.id.llProgressing).getVisibility() == View.GONE);
        return manage;
    }

    private static Fragment reasons(ActivityProfileCarAdManage manage) {
        // The delete-reason dialog fragment, or null when the screen has not shown it.
        return manage.getSupportFragmentManager().findFragmentByTag("DialogFragmentDeleteReason");
    }

    private static ListView loaded(android.app.Activity screen) {
        ListView rows = screen.findViewById(R.id.lvItems);
        // The list has rows to read once the screen has set its adapter.
        Host.until(() -> rows.getAdapter() != null);
        return rows;
    }

    private static String code(ListView rows, int position) {
        // Adapter items are AdSummary objects. The int AdCode is compared as a string.
        return String.valueOf(((AdSummary) rows.getAdapter().getItem(position)).AdCode);
    }

    private static void tap(ListView rows, int position) {
        // Builds the row view from the adapter and clicks it with id 0. Handlers that use the
        // position still get the right ad.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
    }

    /** As ActivityLogin stores the user id on login. */
    private static void logIn(int userId) {
        // Writes the user id under the same settings key the app reads, for example 2 for the user
        // who owns four ads here.
        new QueryBuilder().setInt(AppController.getInstance().getString(R.string.key_user_id), userId);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the dialog click runs before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int bookmarks() {
        try {
            // Bookmarks held in the store for user 1 and this device's id. The checked exception
            // is rethrown so the method can sit inside a Host.until lambda.
            return backend.store.bookmarks(1, new QueryBuilder().getDeviceId()).length();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private org.json.JSONArray searches() {
        // Saved searches held in the store for user 1 and this device's id.
        return backend.store.savedSearches(1, new QueryBuilder().getDeviceId());
    }
}
