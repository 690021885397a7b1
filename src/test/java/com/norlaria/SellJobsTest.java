/*
 * Robolectric tests that fill ActivitySell section by section as a user would, pressing btnNext to
 * move on, reading the error labels a step shows, and finally sending and checking the result in
 * the list, detail and my-ads screens. Spinners and lookup grids are chosen by item id, dialog
 * fragments are awaited by tag until resumed, and alert dialogs are answered through ShadowDialog.
 * Here idle() runs the main looper until it is empty, and shot() runs it before each screenshot.
 * The backend field comes from the base class, and the tests stop and restart it to reach the
 * no-connection and error panels.
 */
package com.norlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ad.listing.AdSummary;
import app.listing.QueryBuilder;
import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sell form, run section by section as a user fills it: a guest's new ad with a photo, an
 * owner's edit that deletes a photo, the rules that stop a step and the refusals the form shows.
 * Writes target/screens/sell-*.png and edit-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellJobsTest extends StandInTest {
    @Test
    public void guestCreatesADraftCarOfThisYearWithAPhoto() throws Exception {
        // The splash screen leads to the list; clickSell is called directly with a null view.
        ActivityList list = Host.next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
        list.clickSell(null);
        ActivitySell sell = Host.next(list);

        fillCar(sell);
        // The year is reset to YEAR after fillCar's 1398, because the third test shows a 1398 car
        // cannot be sent as a draft.
        type(sell, R.id.txtBuildYear, String.valueOf(YEAR));
        click(sell, R.id.lkpOption);
        ViewGroup options = (ViewGroup) fragment(sell, "DialogFragmentLookupOption").getView();
        options.findViewById(R.id.optBluetooth).performClick();
        // The options dialog is closed by tapping its last child once the option is ticked.
        click(options.getChildAt(options.getChildCount() - 1));
        assertEquals("بلوتوث", text(sell, R.id.lkpOption));
        shot(sell, "sell-1-car");
        click(sell, R.id.btnNext);
        click(sell, R.id.rdoUsageDraft);
        type(sell, R.id.txtPrice, "420000000");
        // The price field formats its text as it is set: 420000000 shows as 420,000,000.
        assertEquals("420,000,000", text(sell, R.id.txtPrice));
        shot(sell, "sell-2-price");
        click(sell, R.id.btnNext);
        // The draft flag is set on sell.ad once the price step is passed with the draft radio
        // chosen.
        assertTrue(sell.ad.isDraft);
        fillStatus(sell);
        shot(sell, "sell-3-status");
        click(sell, R.id.btnNext);
        fillContact(sell);
        shot(sell, "sell-4-contact");
        click(sell, R.id.btnNext);
        addPhoto(sell);
        Bitmap thumb = ((BitmapDrawable) ((ImageView) sell.findViewById(R.id.imgPhoto1)).getDrawable()).getBitmap();
        // The 1600 x 900 picture is scaled to a 120 px wide thumbnail: 900 × 120 / 1600 = 67.5,
        // which shows as 67 px high.
        assertEquals("120x67", thumb.getWidth() + "x" + thumb.getHeight());
        shot(sell, "sell-5-photo");
        click(sell, R.id.btnSend);
        // The positive button of the confirmation dialog sends the ad; only after that does the
        // end screen start.
        answer(DialogInterface.BUTTON_POSITIVE);
        ActivitySellEnd end = Host.next(sell);
        shot(end, "sell-6-end");

        // The ad's code is set on sell.ad by the send and is read here to find the ad elsewhere.
        String code = String.valueOf(sell.ad.code);
        assertEquals("کد آگهی: " + new QueryBuilder().toPersianDigits(code), text(end, R.id.lblAdCode));
        // Brand-131 is the sub-model picked in fillCar (100, 130, 131), so the new ad is expected
        // as the first row of that search.
        Intent search = new Intent().putExtra("SF", "Brand-131");
        ListView rows = Robolectric.buildActivity(ActivityList.class, search).setup().get().findViewById(R.id.listCar);
        Host.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        AdSummary listed = (AdSummary) rows.getAdapter().getItem(0);
        // The row's title starts with the year in Persian digits, which QueryBuilder converts the
        // same way for the expected text.
        assertEquals(code + " " + new QueryBuilder().toPersianDigits(String.valueOf(YEAR)) + "، پژو پارس ELX", listed.AdCode + " " + listed.TitleText);
        assertNotNull(listed.AdPath);
        ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, new Intent().putExtra("AdCode", code)).setup().get();
        ViewPager pictures = detail.findViewById(R.id.viewPager);
        Host.until(() -> pictures.getAdapter() != null);
        assertEquals(1, pictures.getAdapter().getCount());
        // The detail screen shows the price with comma groups in Persian digits.
        assertEquals("۴۲۰,۰۰۰,۰۰۰", text(detail, R.id.price));
        ListView mine = Robolectric.buildActivity(ActivityProfileCarAd.class).setup().get().findViewById(R.id.lvItems);
        Host.until(() -> mine.getAdapter() != null);
        // The my-ads list of the signed-in guest has the new ad as its first row.
        assertEquals(sell.ad.code, ((AdSummary) mine.getAdapter().getItem(0)).AdCode);
    }

    @Test
    public void ownerEditsAnAdAndDeletesAPhoto() throws Exception {
        Host.next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
        ActivitySell sell = openEdit();
        // The stored ad loads into the form, so the brand lookup shows its brand, model and
        // sub-model text.
        assertEquals("پژو، ۲۰۶، تیپ ۲", text(sell, R.id.lkpBrand));
        click(sell, R.id.lkpBodyColor);
        // Colour tag 560 replaces the stored colour; the detail screen later shows its name.
        click(fragment(sell, "DialogFragmentLookupColor").getView().findViewWithTag("560"));
        shot(sell, "edit-1-car");
        toPhotos(sell);
        assertEquals("85,000", text(sell, R.id.txtUsage));
        // The stored photos load after the section opens, so the test waits for the third
        // thumbnail.
        Host.until(() -> ((ImageView) sell.findViewById(R.id.imgPhoto3)).getDrawable() != null);
        shot(sell, "edit-2-photos");
        // The view tagged "2" inside the second photo box deletes that photo; the later ones move
        // up, so the third box is hidden.
        click(sell.findViewById(R.id.lyPhoto2).findViewWithTag("2"));
        Host.until(() -> sell.findViewById(R.id.lyPhoto3).getVisibility() == View.GONE);
        shot(sell, "edit-3-deleted");
        click(sell, R.id.btnSend);
        answer(DialogInterface.BUTTON_POSITIVE);
        shot(Host.next(sell), "edit-4-end");

        ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, new Intent().putExtra("AdCode", "120101")).setup().get();
        ViewPager pictures = detail.findViewById(R.id.viewPager);
        Host.until(() -> pictures.getAdapter() != null);
        // Of the three stored photos, two remain on the server after the send.
        assertEquals(2, pictures.getAdapter().getCount());
        assertEquals("مشکی", text(detail, R.id.colorBody));
    }

    @Test
    public void eachStepStopsOnItsInvalidFieldsAndSendingNeedsTheServer() throws Exception {
        ActivityList list = Host.next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
        list.clickSell(null);
        ActivitySell sell = Host.next(list);

        // Next on an empty first section shows five errors in field order, and the section stays
        // open.
        click(sell, R.id.btnNext);
        assertEquals("چه برند و مدلی ؟|سال تولید ؟|دستی یا اتومات ؟|رنگ بدنه ؟|نوع سوخت ؟", errors(sell, R.id.lkpBrand,
                R.id.txtBuildYear, R.id.spnGearbox, R.id.lkpBodyColor, R.id.spnFuelType));
        assertEquals(View.VISIBLE, sell.findViewById(R.id.sec_1_Info).getVisibility());
        fillCar(sell);
        // With a year like 2019, a build-place row appears and has to be chosen before the step
        // passes.
        type(sell, R.id.txtBuildYear, "2019");
        assertEquals(View.VISIBLE, sell.findViewById(R.id.rlBuildPlace).getVisibility());
        click(sell, R.id.btnNext);
        assertEquals("شرکتی یا وارداتی ؟", errors(sell, R.id.spnBuildPlace));
        // The year 1398 needs no build place, so Next moves on to the price section.
        type(sell, R.id.txtBuildYear, "1398");
        click(sell, R.id.btnNext);

        click(sell, R.id.rdoUsageDraft);
        type(sell, R.id.txtDraftProfitPercent, "5");
        click(sell, R.id.btnNext);
        assertEquals("تولید 1398 نمیتونه حواله باشه !", text(sell, R.id.valNewCartexDraft));
        // The profit percent is already stored on sell.ad even though the step stops with the
        // draft error.
        assertEquals(5, sell.ad.draftProfitPercent);
        assertEquals(View.VISIBLE, sell.findViewById(R.id.sec_2_UsagePrice).getVisibility());
        click(sell, R.id.rdoUsageUsed);
        type(sell, R.id.txtUsage, "1000");
        type(sell, R.id.txtPrice, "500000");
        click(sell, R.id.btnNext);
        // The minimum usage in the first message varies, so it is matched by pattern while the
        // price message is fixed.
        assertTrue(errors(sell, R.id.txtUsage, R.id.txtPrice).matches("تولید 1398 دست کم [0-9,]+ تا کارکرد داره !\\|بنظر میاد، رقم مناسب نیست !"));
        type(sell, R.id.txtUsage, "85000");
        click(sell, R.id.rdoPriceInstallment);
        type(sell, R.id.txtPriceInstallmentDeposit, "3000000000");
        type(sell, R.id.txtPriceInstallmentDeposit2, "2500000000");
        type(sell, R.id.txtPriceInstallmentEachAmount, "10000000");
        type(sell, R.id.txtPriceInstallmentCount, "12");
        pick(sell, R.id.spnPriceInstallmentPeriod, 1);
        click(sell, R.id.btnNext);
        // The installment price is the two deposits plus each amount times the count:
        // 3,000,000,000 + 2,500,000,000 + 10,000,000 × 12 = 5,620,000,000.
        assertEquals(5620000000L, sell.ad.price);

        // Plate type 12 is refused for this car, while fillStatus's 11 is accepted.
        pick(sell, R.id.spnPlateType, 12);
        click(sell, R.id.btnNext);
        assertEquals("خودرو داخلی، پلاک منطقه آزاد نمیشه !|وضعیت بدنه ؟|لاستیک ها ؟|سال و ماه بیمه ؟|نوع بیمه ؟", errors(sell,
                R.id.spnPlateType, R.id.spnBodyStatus, R.id.spnTirePercent, R.id.spnInsuranceExpireYear, R.id.spnInsuranceType));
        assertEquals(View.VISIBLE, sell.findViewById(R.id.sec_3_Status).getVisibility());
        fillStatus(sell);
        click(sell, R.id.btnNext);

        // Hours from 21 to 9 are refused; a guest also has to give a mobile number and a region.
        pick(sell, R.id.spnContactHourFrom, 21);
        pick(sell, R.id.spnContactHourTo, 9);
        click(sell, R.id.btnNext);
        assertEquals("تلفن همراه لازمه !|این که زمانی نمیشه !|محل بازدید ؟", errors(sell, R.id.txtMobile, R.id.spnContactHourFrom, R.id.lkpRegion));
        assertEquals(View.VISIBLE, sell.findViewById(R.id.sec_4_Contact).getVisibility());
        fillContact(sell);
        click(sell, R.id.btnNext);

        click(sell, R.id.btnSend);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Sending a used car with no photo sends it back to the photo section with an error under
        // the add button.
        assertEquals("برای خودروی کارکرده، عکس لازمه !", errors(sell, R.id.btnPhotoAdd));
        assertEquals(View.VISIBLE, sell.findViewById(R.id.sec_5_Photo).getVisibility());
        addPhoto(sell);
        backend.stop();
        click(sell, R.id.btnSend);
        answer(DialogInterface.BUTTON_POSITIVE);
        Host.until(() -> sell.findViewById(R.id.lyrNoConnection).getVisibility() == View.VISIBLE);
        shot(sell, "sell-no-connection");
        // Retry from the no-connection panel returns to the photo section without sending again.
        sell.clickRetry(null);
        assertEquals(View.VISIBLE, sell.findViewById(R.id.sec_5_Photo).getVisibility());

        // The picked file is gone by the time it is sent: the error panel, not an endless wait.
        backend = Backend.start();
        // This deletes the file addPhoto wrote, which the form still refers to.
        new File(sell.getCacheDir(), "car.jpg").delete();
        click(sell, R.id.btnSend);
        answer(DialogInterface.BUTTON_POSITIVE);
        Host.until(() -> sell.findViewById(R.id.lyrError).getVisibility() == View.VISIBLE);
    }

    @Test
    public void editIsRefusedToAnotherUserTypeAndAPhotoGoneFromTheServerStays() throws Exception {
        Host.next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
        // No user id is stored yet, so opening ad 1 for editing as a guest finishes the screen
        // with a toast; this has to come before openEdit, which stores user id 2.
        ActivitySell guest = Robolectric.buildActivity(ActivitySell.class, new Intent().putExtra("ID", 1)).setup().get();
        Host.until(guest::isFinishing);
        assertEquals("شما دسترسی به این بخش ندارید.", ShadowToast.getTextOfLatestToast());

        // Two forms are opened on the same ad, so the second still shows a photo the first
        // deletes.
        ActivitySell first = toPhotos(openEdit()), second = toPhotos(openEdit());
        click(first.findViewById(R.id.lyPhoto1).findViewWithTag("1"));
        Host.until(() -> first.findViewById(R.id.lyPhoto3).getVisibility() == View.GONE);
        click(second.findViewById(R.id.lyPhoto1).findViewWithTag("1"));
        // The server no longer has the photo the first form deleted, so the second form shows a
        // toast and keeps all its boxes.
        Host.until(() -> "این عکس پیدا نشد.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, second.findViewById(R.id.lyPhoto3).getVisibility());
    }

    /** Section 1: brand, model and sub-model, year, gearbox, body colour, fuel. */
    private static void fillCar(ActivitySell sell) {
        // The brand lookup is walked in three taps: brand 100, model 130, sub-model 131.
        lookup(sell, R.id.lkpBrand, "DialogFragmentLookupBrand", 100, 130, 131);
        type(sell, R.id.txtBuildYear, "1398");
        pick(sell, R.id.spnGearbox, 202);
        click(sell, R.id.lkpBodyColor);
        click(fragment(sell, "DialogFragmentLookupColor").getView().findViewWithTag("580"));
        pick(sell, R.id.spnFuelType, 211);
    }

    /** Section 3: national plate, body, tyres, insurance. */
    private static void fillStatus(ActivitySell sell) {
        // Every status spinner gets a valid id so the third section passes; YEAR is used for the
        // insurance year.
        pick(sell, R.id.spnPlateType, 11);
        pick(sell, R.id.spnBodyStatus, 701);
        pick(sell, R.id.spnTirePercent, 80);
        pick(sell, R.id.spnInsuranceExpireMonth, 2);
        pick(sell, R.id.spnInsuranceExpireYear, YEAR);
        pick(sell, R.id.spnInsuranceType, 241);
    }

    /** Section 4: a guest's mobile, the hours, the region (province, city, locality), a description. */
    private static void fillContact(ActivitySell sell) {
        // A guest has no stored number, so the mobile field has to be typed in.
        type(sell, R.id.txtMobile, "09351234567");
        pick(sell, R.id.spnContactHourFrom, 9);
        pick(sell, R.id.spnContactHourTo, 21);
        // The region lookup is walked from province 2 to city 20 to locality 200.
        lookup(sell, R.id.lkpRegion, "DialogFragmentLookupRegion", 2, 20, 200);
        type(sell, R.id.txtDescription, "سالم و بی رنگ");
    }

    /** Section 5: the storage permission asked for and given, then a wide JPEG the test writes picked. */
    private static void addPhoto(ActivitySell sell) throws Exception {
        // The JPEG goes into the activity's cache directory, the same file the third test deletes
        // before its last send.
        File jpeg = new File(sell.getCacheDir(), "car.jpg");
        Bitmap bitmap = Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(sell, R.id.btnPhotoAdd);
        // The neutral button of the photo dialog starts the gallery path, which first asks for the
        // storage permission.
        answer(DialogInterface.BUTTON_NEUTRAL);
        // Robolectric records the permission request as a started intent with this action, which
        // has to come before the pick intent.
        started(sell, "android.content.pm.action.REQUEST_PERMISSIONS");
        shadowOf(sell.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is passed to the activity directly with request code 1, which leads it to
        // start the pick intent.
        sell.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The pick result returns the file's Uri, and the first photo box then becomes visible.
        shadowOf(sell).receiveResult(started(sell, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        assertEquals(View.VISIBLE, sell.findViewById(R.id.lyPhoto1).getVisibility());
    }

    /** The owner of ad 120101 (ID 1, user 2) logged in, its sell form opened as the manage screen opens it. */
    private static ActivitySell openEdit() {
        QueryBuilder q = new QueryBuilder();
        // The user id and phone number stay stored for the rest of the test, so later screens open
        // as this user.
        q.setInt(RuntimeEnvironment.getApplication().getString(R.string.key_user_id), 2);
        q.savePhoneNumber("09121234567");
        ActivitySell sell = Robolectric.buildActivity(ActivitySell.class, new Intent().putExtra("ID", 1)).setup().get();
        // The stored ad loads after setup, so the form is returned only once section 1 is visible.
        Host.until(() -> sell.findViewById(R.id.sec_1_Info).getVisibility() == View.VISIBLE);
        return sell;
    }

    /** Through the loaded sections, each valid as stored, to the photos. */
    private static ActivitySell toPhotos(ActivitySell sell) {
        // From section 1, four Next presses reach section 5; each stored section has to pass its
        // checks.
        for (int i = 0; i < 4; i++) click(sell, R.id.btnNext);
        assertEquals(View.VISIBLE, sell.findViewById(R.id.sec_5_Photo).getVisibility());
        return sell;
    }

    /** The error labels under the fields ("" where none shows), joined with "|". */
    private static String errors(Activity a, int... fields) {
        StringBuilder all = new StringBuilder();
        for (int field : fields) {
            // Each field's error label is the last child of the field's parent.
            ViewGroup box = (ViewGroup) a.findViewById(field).getParent();
            TextView label = (TextView) box.getChildAt(box.getChildCount() - 1);
            // A separator is added only once the text is non-empty, so a hidden first label and a
            // shown second one give "x" rather than "|x", while "x" then hidden gives "x|".
            all.append(all.length() > 0 ? "|" : "").append(label.getVisibility() == View.VISIBLE ? label.getText() : "");
        }
        return all.toString();
    }

    private static void lookup(ActivitySell sell, int field, String tag, long... ids) {
        click(sell, field);
        AdapterView<?> items = fragment(sell, tag).getView().findViewById(R.id.gvItems);
        for (long id : ids) {
            int at = 0;
            while (items.getItemIdAtPosition(at) != id) assertTrue("no item " + id, ++at < items.getCount());
            // The item click is made with a null view; the dialog reads the position and id.
            items.performItemClick(null, at, id);
            idle();
        }
    }

    private static void pick(Activity a, int spinner, long id) {
        Spinner s = a.findViewById(spinner);
        int at = 0;
        while (s.getItemIdAtPosition(at) != id) assertTrue("no item " + id, ++at < s.getCount());
        // setSelection's listener runs on the looper, so idle follows.
        s.setSelection(at);
        idle();
    }

    private static Fragment fragment(ActivitySell a, String tag) {
        Fragment[] f = new Fragment[1];
        // The one-element array carries the found fragment out of the lambda; the wait ends only
        // once it is resumed, so getView is not null.
        Host.until(() -> (f[0] = a.getSupportFragmentManager().findFragmentByTag(tag)) != null && f[0].isResumed());
        return f[0];
    }

    /** The next screen the activity started with the action, those before it passed over. */
    private static Intent started(Activity a, String action) {
        // Started intents are taken in order, so any skipped over here cannot be found by a later
        // call.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) return i;
        }
        throw new AssertionError("not started: " + action);
    }

    /** Presses a button of the dialog on screen. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Unlike idleFor, idle does not move the clock; it runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void shot(Activity a, String name) throws Exception {
        // The looper is run first so the screenshot shows pending layout and images.
        idle();
        Host.shot(a, name);
    }
}
