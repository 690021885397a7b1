/*
 * Opens ActivityDetail for ads held by the test backend, usually after startApp has run the app's
 * start. It checks what the screen shows, the intents it starts, its toasts and what reaches the
 * backend. Each case is steered by editing the backend's ad records before a screen opens and by
 * writing settings through QueryBuilder. localHour changes the default time zone, and restoreZone
 * puts back the zone saved when the test instance was made.
 */
package com.norlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.listing.QueryBuilder;
import backend.Backend;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The ad detail screen and its actions, each from the app's start against
 * the backend stand-in. Writes target/screens/detail-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1200dp")
public class DetailJobsTest extends StandInTest {
    /**
     * JUnit builds a new instance for each test, so this holds the zone that was the default
     * before the test ran.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The detail screen as a list row or a push opens it, once its load has ended. */
    private ActivityDetail open(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetail.class).putExtra("AdCode", code);
        ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, intent).setup().get();
        // The load has ended once the loading view is gone; the caller then checks whether the ad
        // or an error came up.
        Host.until(() -> detail.findViewById(R.id.lpLoadingData).getVisibility() == View.GONE);
        return detail;
    }

    /** The stand-in's own record of the ad. */
    private JSONObject ad(int code) {
        // The object returned is the backend's own record, so a put or remove on it changes what
        // the next load of that ad returns.
        for (JSONObject ad : backend.store.ads) {
            if (ad.optInt("AdCode") == code) return ad;
        }
        throw new AssertionError(code);
    }

    private int bookmarks() throws Exception {
        // Counts the bookmarks the backend holds for user 1 and the device id stored on this
        // device.
        return backend.store.bookmarks(1, new QueryBuilder().getDeviceId()).length();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(ActivityDetail detail, int id) {
        // Searching from the decor view reaches views anywhere in the window, the toolbar
        // included.
        return text(detail.getWindow().getDecorView(), id);
    }

    private static List<View> withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case, so
        // the list stays empty until such a message is on screen.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** Sets the default time zone so that the clock reads the given hour now. */
    private static void localHour(int hour) {
        // The offset is chosen in -12..11 so that UTC plus the offset reads the wanted hour. At 03
        // UTC, hour 12 gives floorMod(12 - 3 + 12, 24) - 12 = 9. Hour 22 gives floorMod(31, 24) -
        // 12 = -5, and 03 - 5 is 22 of the day before.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    @Test
    public void aListRowOpensTheAdWithItsPicturesAndPutsItFirstInTheRecentViews() throws Exception {
        ActivityList list = startApp();
        ListView rows = list.findViewById(R.id.listCar);
        Host.until(() -> rows.getChildCount() > 0);
        // The code is read off the first row as shown, then compared with what the screen stores.
        String code = text(rows.getChildAt(0), R.id.adCode).trim();
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        ActivityDetail detail = Host.next(list);
        Host.until(() -> detail.findViewById(R.id.fabContact).getVisibility() == View.VISIBLE);

        // The backend's copy of the ad as sent to user 1 on this device sets the expected title
        // and picture count.
        JSONObject shown = backend.store.ad(Integer.parseInt(code), 1, new QueryBuilder().getDeviceId());
        int pictures = shown.getJSONArray("PictureSpecificNames").length();
        ViewPager pager = detail.findViewById(R.id.viewPager);
        assertEquals(shown.getString("BrandModeFullname"), text(detail, R.id.toolbarTitle));
        assertEquals(pictures, pager.getAdapter().getCount());
        // The page indicator shows only for more than one picture.
        assertEquals(pictures > 1 ? View.VISIBLE : View.GONE, detail.findViewById(R.id.pageIndicatorView).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.lyrLoading).getVisibility());
        // The manage block stays hidden here; the manage test below shows what makes it appear.
        assertEquals(View.GONE, detail.findViewById(R.id.llManageAd).getVisibility());
        // Recent views are stored as codes joined by hyphens, with the newest first.
        assertEquals(code, new QueryBuilder().getString(detail.getString(R.string.key_user_recent_views), "").split("-")[0]);
        // The screenshot waits for the first page's picture to load.
        Host.until(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        Host.shot(detail, "detail-1-ad");
    }

    @Test
    public void thePriceBlocksOptionsAndPicturesFollowTheAd() throws Exception {
        startApp();
        ActivityDetail installment = open("120102");
        View options = installment.findViewById(R.id.optContainer);
        assertEquals("تومان (پیش پرداخت)", text(installment, R.id.priceCurrency));
        assertEquals(View.VISIBLE, installment.findViewById(R.id.layInstallment).getVisibility());
        assertEquals(View.VISIBLE, installment.findViewById(R.id.lblWarningInstallment).getVisibility());
        assertEquals(View.VISIBLE, options.findViewWithTag("RemoteControl").getVisibility());
        assertEquals("1", ((TextView) options.findViewWithTag("AirbagNumber")).getText().toString());
        assertEquals(View.GONE, options.findViewWithTag("Sunroof").getVisibility());

        ActivityDetail draft = open("120104");
        assertEquals("حواله", text(draft, R.id.txtDraftCartex));
        assertEquals(View.GONE, draft.findViewById(R.id.lay0km).getVisibility());
        assertEquals(View.GONE, draft.findViewById(R.id.pageIndicatorView).getVisibility());

        // A zero UsageKm switches the screen to the zero-km block and hides the draft block.
        ad(120101).put("UsageKm", 0);
        ActivityDetail zeroKm = open("120101");
        assertEquals(View.VISIBLE, zeroKm.findViewById(R.id.lay0km).getVisibility());
        assertEquals(View.GONE, zeroKm.findViewById(R.id.layDraftCartex).getVisibility());
        // A zero mileage prints as a word instead of the number 0.
        assertEquals("صفر", text(zeroKm, R.id.usageKm));

        ActivityDetail noImage = open("120106");
        // An ad without pictures shows the no-image view and no indicator.
        assertEquals(View.VISIBLE, noImage.findViewById(R.id.imgNoImage).getVisibility());
        assertEquals(View.GONE, noImage.findViewById(R.id.pageIndicatorView).getVisibility());
    }

    @Test
    public void theDeepLinkOpensTheAdOfItsPath() throws Exception {
        startApp();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://autolistings.example/car/ad/120105"));
        // Resolving the link through the package manager tests the app's declared link handling as
        // well as the screen itself.
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(ActivityDetail.class.getName(), target);

        ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, link.setClassName(RuntimeEnvironment.getApplication(), target)).setup().get();
        Host.until(() -> detail.findViewById(R.id.fabContact).getVisibility() == View.VISIBLE);
        // The title must match ad 120105, the last segment of the link's path.
        assertEquals(backend.store.ad(120105, 1, -1).getString("BrandModeFullname"), text(detail, R.id.toolbarTitle));
    }

    @Test
    public void anAdNotOnShowGivesTheMessageOfItsStatusInstead() throws Exception {
        startApp();
        // The status at index i must give messages[i]; the first two statuses share one message
        // and the next two share another.
        int[] statuses = {341, 342, 345, 349, 346, 347, 348};
        String waiting = "این آگهی به تایید ناظر نرسیده است.", suspended = "این آگهی توسط ناظر تعلیق شده است.";
        String[] messages = {waiting, waiting, suspended, suspended, "مدت این آگهی به پایان رسیده است.",
                "خودرو فروش رفته و این آگهی حذف شده است.", "این آگهی توسط آگهی دهنده حذف شده است."};
        for (int i = 0; i < statuses.length; i++) {
            ad(120101).put("AdStatus", statuses[i]);
            ActivityDetail detail = open("120101");
            assertEquals(messages[i], text(detail, R.id.txtErrorMessage));
            assertEquals(View.VISIBLE, detail.findViewById(R.id.lyrError).getVisibility());
            assertEquals(View.GONE, detail.findViewById(R.id.lyrRetry).getVisibility());
            assertEquals(View.GONE, detail.findViewById(R.id.fabContact).getVisibility());
            // Each of these statuses ends on the error overlay with no retry, no contact button
            // and no title.
            assertEquals("", text(detail, R.id.toolbarTitle));
        }
    }

    @Test
    public void theManageButtonShowsForThisDeviceOrUserWhileShowPotentialIsOn() throws Exception {
        startApp();
        QueryBuilder settings = new QueryBuilder();
        // Giving the ad this device's id is enough for the manage block to show.
        ad(120101).put("UserDeviceID", settings.getDeviceId());
        ActivityDetail detail = open("120101");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llManageAd).getVisibility());
        detail.findViewById(R.id.btmManageAd).performClick();
        Intent manage = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityProfileCarAdManage.class.getName(), manage.getComponent().getClassName());
        assertEquals("120101", manage.getStringExtra("AdCode"));
        // The button starts the manage screen with the ad code and closes the detail screen.
        assertTrue(detail.isFinishing());

        ad(120101).remove("UserDeviceID");
        // Without a device id on the ad, an AderID that matches the stored user id also shows the
        // block.
        settings.setInt(detail.getString(R.string.key_user_id), ad(120101).getInt("AderID"));
        assertEquals(View.VISIBLE, open("120101").findViewById(R.id.llManageAd).getVisibility());
        settings.setBoolean(detail.getString(R.string.key_show_potential_value), false);
        // Switching the show-potential setting off hides the block even for the ad's owner.
        assertEquals(View.GONE, open("120101").findViewById(R.id.llManageAd).getVisibility());
    }

    @Test
    public void theViewedCodeMovesToTheFrontOnceAndTheRecentViewsKeepTheirCap() throws Exception {
        startApp();
        QueryBuilder settings = new QueryBuilder();
        String key = RuntimeEnvironment.getApplication().getString(R.string.key_user_recent_views);
        int cap = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.config_recent_view_count);
        List<String> codes = new ArrayList<>();
        // The stored list is filled to its cap, with 120101 in sixth place.
        for (int i = 0; i < cap; i++) codes.add(i == 5 ? "120101" : String.valueOf(130000 + i));
        settings.putString(key, TextUtils.join("-", codes));

        open("120101");
        codes.remove("120101");
        // Viewing a code already in the list moves it to the front without a second copy, so the
        // length stays at the cap.
        codes.add(0, "120101");
        assertEquals(TextUtils.join("-", codes), settings.getString(key, ""));
        open("120102");
        codes.add(0, "120102");
        // A new code at the front makes the list cap + 1 long, and the last code is dropped.
        assertEquals(TextUtils.join("-", codes.subList(0, cap)), settings.getString(key, ""));
    }

    @Test
    public void withoutADeviceIdOrAServerTheOverlayShowsAndRetryLoadsTheAd() throws Exception {
        // The screen is opened before startApp has stored a device id, so the load fails into the
        // error overlay with its retry button.
        ActivityDetail detail = open("120101");
        View retry = ((ViewGroup) detail.findViewById(R.id.lyrRetry)).getChildAt(0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lyrError).getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        startApp();
        backend.stop();
        retry.performClick();
        // With the backend stopped, retry ends on the no-connection view instead.
        Host.until(() -> detail.findViewById(R.id.lyrNoConnection).getVisibility() == View.VISIBLE);
        Host.shot(detail, "detail-2-no-connection");
        // A new backend is assigned to the field, so later steps and lookups use the running one.
        backend = Backend.start();
        retry.performClick();
        Host.until(() -> detail.findViewById(R.id.fabContact).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.lyrLoading).getVisibility());

        ActivityDetail missing = open("999999");
        assertEquals(View.VISIBLE, missing.findViewById(R.id.lyrError).getVisibility());
        // An unknown code gives the general unknown-error message.
        assertEquals(missing.getString(R.string.message_error_unknown), text(missing, R.id.txtErrorMessage));
    }

    @Test
    @Config(qualifiers = "fa") // laid out right to left, as the app's users see it
    public void theContactDialogShowsTheNumbersAndCallsOnlyInsideTheSellersHours() throws Exception {
        startApp();
        ad(120101).put("Mobile", "09351112233");
        ActivityDetail detail = open("120101");
        detail.findViewById(R.id.fabContact).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each number is shown in groups split by spaces.
        assertEquals("0912 123 4567", text(dialog.getWindow().getDecorView(), R.id.phoneTextView));
        assertEquals("0935 111 2233", text(dialog.getWindow().getDecorView(), R.id.mobileTextView));
        assertEquals("021 8877 6655", text(dialog.getWindow().getDecorView(), R.id.telTextView));
        Host.until(() -> ((TextView) dialog.findViewById(R.id.telTextView)).getLayout() != null);
        Host.shot(dialog.getWindow().getDecorView(), "detail-contact");
        for (int number : new int[] {R.id.phoneTextView, R.id.mobileTextView, R.id.telTextView}) { // read as dialled
            // Inside the right-to-left dialog, each number's paragraph still runs left to right.
            assertEquals(Layout.DIR_LEFT_TO_RIGHT, ((TextView) dialog.findViewById(number)).getLayout().getParagraphDirection(0));
        }

        // Noon falls inside the seller's contact hours, so the call button starts a dial intent.
        localHour(12);
        dialog.findViewById(R.id.telButton).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled number drops its leading 0 and gains +98, as 021 8877 6655 becomes
        // +982188776655.
        assertEquals("tel:+982188776655", dial.getDataString());
        dialog.findViewById(R.id.smsMobileButton).performClick();
        assertEquals("sms:+989351112233", shadowOf(detail).getNextStartedActivity().getDataString());

        localHour(22);
        dialog.findViewById(R.id.phoneButton).performClick();
        // At 22 the phone button starts nothing, and a call-time warning appears instead.
        assertNull(shadowOf(detail).getNextStartedActivity());
        Host.until(() -> !withText(dialog.getWindow().getDecorView(), detail.getString(R.string.message_warn_call_time)).isEmpty());
        dialog.dismiss();

        ad(120101).put("IsHiddenAderMobile", true);
        ActivityDetail hidden = open("120101");
        hidden.findViewById(R.id.fabContact).performClick();
        // With IsHiddenAderMobile set, the dialog hides the phone row.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.phoneView).getVisibility());
    }

    @Test
    public void theBookmarkTogglesOnTheServerFromTheMenuAndTheDialogUpToTheLimit() throws Exception {
        startApp();
        ActivityDetail detail = open("120101");
        View screen = detail.getWindow().getDecorView();
        MenuItem item = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_book);
        assertTrue(item.isVisible());
        // The menu item books the ad on the backend, then shows the booked message and the
        // bookmarked icon.
        shadowOf(detail).clickMenuItem(R.id.action_book);
        Host.until(() -> !withText(screen, detail.getString(R.string.message_info_booked)).isEmpty());
        assertEquals(1, bookmarks());
        assertEquals(R.drawable.ic_menu_bookmarked, shadowOf(item.getIcon()).getCreatedFromResId());
        Host.shot(detail, "detail-3-bookmarked");

        // A second click removes the bookmark and restores the other icon.
        shadowOf(detail).clickMenuItem(R.id.action_book);
        Host.until(() -> !withText(screen, detail.getString(R.string.message_info_unbooked)).isEmpty());
        assertEquals(0, bookmarks());
        assertEquals(R.drawable.ic_menu_bookmark, shadowOf(item.getIcon()).getCreatedFromResId());

        detail.findViewById(R.id.fabContact).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's book button closes the dialog and books the ad, which the menu icon then
        // reflects.
        dialog.findViewById(R.id.bookButton).performClick();
        assertFalse(dialog.isShowing());
        Host.until(() -> shadowOf(item.getIcon()).getCreatedFromResId() == R.drawable.ic_menu_bookmarked);
        assertEquals(1, bookmarks());

        // The remaining bookmarks are written straight into the backend until this device holds
        // 10.
        for (int id = 2; bookmarks() < 10; id++) {
            backend.store.setBooked(id, 1, new QueryBuilder().getDeviceId());
        }
        ActivityDetail other = open("120111");
        shadowOf(other).clickMenuItem(R.id.action_book);
        // Booking one more ad at the limit gives the limit toast and leaves the count at 10.
        Host.until(() -> "تعداد مجاز زیرنظرهای شما تکمیل است.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, bookmarks());
    }

    @Test
    public void shareOffersTheAdsLinkInAChooser() throws Exception {
        startApp();
        ActivityDetail detail = open("120101");
        shadowOf(detail).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the ad's path with its code and no scheme.
        assertEquals("autosale.example/car/ad/120101", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theReportFormSendsTheReportForThisAdAndRefusesAnEmptyOne() throws Exception {
        startApp();
        ActivityDetail detail = open("120101");
        // The form is reached through its menu text, then found by the fragment tag it is added
        // under.
        withText(detail.getWindow().getDecorView(), "گزارش مشکل آگهی").get(0).performClick();
        Host.until(() -> detail.getSupportFragmentManager().findFragmentByTag("DialogFragmentAdReportProblem") != null);
        Fragment form = detail.getSupportFragmentManager().findFragmentByTag("DialogFragmentAdReportProblem");
        Host.until(() -> form.getView() != null && form.getView().isShown());
        View send = withText(form.getView(), "ارسال گزارش").get(0);

        send.performClick();
        // An empty report is refused on the device: a toast appears and nothing reaches the
        // backend.
        assertEquals(detail.getString(R.string.message_report_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store.reports.isEmpty());

        ((EditText) form.getView().findViewById(R.id.txtReportText)).setText("شماره تماس پاسخ نمی‌دهد");
        Host.shot(detail, "detail-4-report");
        send.performClick();
        // After a report is sent, the form removes itself from the fragment manager.
        Host.until(() -> detail.getSupportFragmentManager().findFragmentByTag("DialogFragmentAdReportProblem") == null);
        assertEquals(1, backend.store.reports.size());
        // The report carries the ad's ID field, not its AdCode.
        assertEquals(ad(120101).getInt("ID"), backend.store.reports.get(0).getInt("AdID"));
        assertEquals("شماره تماس پاسخ نمی‌دهد", backend.store.reports.get(0).getString("Description"));
    }
}
