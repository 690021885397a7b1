/*
 * Robolectric tests that walk the login, profile hub and edit-profile screens by calling their
 * click handlers and menu items directly, the way a user would move through them. Each screen is
 * reached from the one before it through Host.next, and Host.until waits for network-driven
 * changes. Host.shot saves screenshots along the way. The field q shares the stored settings with
 * the activities, so a test can seed a user id or activation code before a screen starts and read
 * what a screen saved after it finishes. The backend's store is seeded with SMS messages and read
 * back to check what an edit saved.
 */
package com.norlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;

import app.listing.QueryBuilder;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, the profile hub and edit profile, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginProfileJobsTest extends StandInTest {
    /**
     * Reads and writes the same settings the activities use. For example, a code placed under the
     * activation-code key is what ActivityLogin shows on its SMS button.
     */
    private final QueryBuilder q = new QueryBuilder();

    /**
     * The full-name label inside the drawer's first header view. Clicking it opens the profile
     * hub, and after onStart it shows the stored user name.
     */
    private static TextView header(ActivityList list) {
        return ((NavigationView) list.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.lblUserFullName);
    }

    /**
     * Casts to TextView, so it also reads Buttons and EditTexts, such as the SMS button's code or
     * the typed phone.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Goes on to the phone panel, types the phone and, when ask, asks the stand-in to log in. */
    private static void phone(ActivityLogin login, String typed, boolean ask) {
        // Handlers are called with a null view because the tests call them directly, not through a
        // layout click.
        login.clickLoginNext(null);
        ((EditText) login.findViewById(R.id.txtPhoneNumber)).setText(typed);
        // Passing ask as false lets a test check the phone field as the screen cleaned it before
        // anything is sent.
        if (ask) login.clickAskDelivery(null);
    }

    @Test
    public void logInFromTheDrawerWithTheCodeSentBySms() throws Exception {
        // The splash is set up, and Host.next returns the list screen it starts.
        ActivityList list = Host.next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
        header(list).performClick();
        ActivityProfile hub = Host.next(list);
        hub.findViewById(R.id.btnLogin).performClick();
        ActivityLogin login = Host.next(hub);
        String code = ((Button) login.findViewById(R.id.btnOpenSMS)).getText().toString();
        // The code the user must text is shown on the SMS button as exactly four digits.
        assertTrue(code.matches("\\d{4}"));
        Host.shot(login, "login-1-code");

        login.findViewById(R.id.btnOpenSMS).performClick();
        // The SMS button opens a VIEW intent with an sms: URI, and the shown code is prefilled as
        // sms_body.
        Intent sms = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        assertEquals(code, sms.getStringExtra("sms_body"));

        // The backend's inbox gets an SMS from this number whose text is the shown code. That is
        // what lets the later login request succeed.
        backend.store.sms(new JSONObject().put("sender", "09121234567").put("text", code));
        phone(login, "۰۹۱۲۱۲۳۴۵۶۷", false);
        // The typed number uses Persian digits and has a leading zero. The field keeps 9121234567,
        // so the digits were converted and the zero dropped.
        assertEquals("9121234567", text(login, R.id.txtPhoneNumber));
        Host.shot(login, "login-2-phone");
        login.clickAskDelivery(null);
        // A successful login finishes ActivityLogin, so waiting for isFinishing waits for the
        // whole round trip.
        Host.until(login::isFinishing);

        // The user id goes from 1, the value the other tests see when nobody is logged in, to 2.
        // The phone is stored again with its leading zero.
        assertEquals(2, q.getUserId());
        assertEquals("09121234567", q.getUserPhone());
        assertEquals("علی رضایی", q.getString(login.getString(R.string.key_user_full_name), null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("09121234567"));
        // Runs the list's onStart again so the drawer header re-reads the stored name.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(list);
        assertEquals("علی رضایی", header(list).getText().toString());
    }

    @Test
    public void theCodeIsKeptForFiveHoursThenReplaced() {
        // The raw key strings are used here, where other tests go through R.string.
        String codeKey = "key_user_signup_activation_code", timeKey = "key_user_signup_activation_code_time";
        Calendar stamp = Calendar.getInstance();
        // Sets the timestamp 299 minutes ago, one minute inside five hours, so the screen must
        // reuse the stored 4321.
        stamp.add(Calendar.MINUTE, -299);
        q.putString(codeKey, "4321");
        q.putString(timeKey, q.formatDate(stamp.getTime()));
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals("4321", text(login, R.id.btnOpenSMS));

        // Moves the timestamp to 301 minutes ago. Now the screen must make a new code and save it
        // under the same key.
        stamp.add(Calendar.MINUTE, -2);
        q.putString(timeKey, q.formatDate(stamp.getTime()));
        login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertNotEquals("4321", text(login, R.id.btnOpenSMS));
        assertEquals(text(login, R.id.btnOpenSMS), q.getString(codeKey, null));
    }

    @Test
    public void loginRefusesABadPhoneAndAWrongCodeAndBacksUpToTheCodePanel() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // A 9-digit number fails the length check. A 10-digit number starting with 8 fails the
        // leading-digit check.
        phone(login, "912345678", true);
        assertEquals("شماره تلفن همراه باید 10 رقمی باشد.", text(login, R.id.valPhoneNumber));
        phone(login, "8123456789", true);
        assertEquals("شماره تلفن همراه باید با 9 شروع شود.", text(login, R.id.valPhoneNumber));
        // With a validation error showing, the loading layer stays hidden.
        assertEquals(View.GONE, login.findViewById(R.id.lyrLoading).getVisibility());

        // The inbox holds an SMS from this number with text 1000 rather than the shown code, so
        // the backend finds no matching code.
        backend.store.sms(new JSONObject().put("sender", "09131112233").put("text", "1000"));
        phone(login, "9131112233", true);
        // The failure shows in the result label. The user stays logged out with id 1, and the
        // screen stays open.
        Host.until(() -> login.findViewById(R.id.lblResult).getVisibility() == View.VISIBLE);
        assertEquals("کد ورود دریافت نشد.", text(login, R.id.lblResult));
        assertEquals("کد نشان داده شده را از همین شماره پیامک کنید و دوباره بزنید.", text(login, R.id.lblResultDesc));
        assertEquals(1, q.getUserId());
        assertFalse(login.isFinishing());

        // The toolbar home button returns from the phone panel to the code panel.
        shadowOf(login).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, login.findViewById(R.id.lyrActivatingCode).getVisibility());
        login.clickLoginNext(null);
        // Back from the phone panel hides it and keeps the activity open. Only the second back,
        // from the code panel, finishes it.
        login.onBackPressed();
        assertEquals(View.GONE, login.findViewById(R.id.lyrPhoneNumber).getVisibility());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void hubMenuLogsInOrOutAndTheButtonsOpenTheProfileScreens() throws Exception {
        ActivityProfile hub = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        // With no user stored, the user-info menu item starts ActivityLogin straight away.
        shadowOf(hub).clickMenuItem(R.id.action_user_info);
        assertEquals(ActivityLogin.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        q.setInt(hub.getString(R.string.key_user_id), 2);
        // With user 2 stored, the same item opens a dialog instead. Its positive button logs out,
        // resetting the id to 1 and showing the login button again.
        shadowOf(hub).clickMenuItem(R.id.action_user_info);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, q.getUserId());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.btnLogin).getVisibility());
        Host.shot(hub, "hub-logged-out");

        // Each hub button starts its own profile screen, checked by the type Host.next returns.
        hub.clickBookmarks(null);
        assertTrue(Host.next(hub) instanceof ActivityProfileBookmark);
        hub.clickCarAds(null);
        assertTrue(Host.next(hub) instanceof ActivityProfileCarAd);
        hub.clickSearches(null);
        assertTrue(Host.next(hub) instanceof ActivityProfileSearches);
        hub.clickViews(null);
        assertTrue(Host.next(hub) instanceof ActivityProfileRecentView);
    }

    @Test
    public void editProfileLoadsPicksARegionRefusesABadEmailAndSaves() throws Exception {
        ActivityList list = Host.next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
        // Stores user 2 before opening the hub, so the user-info item shows the dialog whose
        // neutral button opens ActivityProfileUserInfo.
        q.setInt(list.getString(R.string.key_user_id), 2);
        header(list).performClick();
        ActivityProfile hub = Host.next(list);
        shadowOf(hub).clickMenuItem(R.id.action_user_info);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ActivityProfileUserInfo info = Host.next(hub);
        // The submit button only appears once the account has loaded into the form.
        Host.until(() -> info.findViewById(R.id.btnSubmit).getVisibility() == View.VISIBLE);
        assertEquals("علی رضایی", text(info, R.id.txtFullName));
        assertEquals("09121234567", text(info, R.id.lblPhoneNumber));
        assertEquals("ali.rezaei@example.com", text(info, R.id.txtEmail));
        // The region label joins the chosen levels with a Persian comma, here two levels.
        assertEquals("تهران، تهران", text(info, R.id.lkpRegion));
        Host.shot(info, "profile-1-form");

        info.findViewById(R.id.lkpRegion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The region picker is a dialog fragment found by its tag. Its gvItems list shows one
        // level at a time.
        ListView items = info.getSupportFragmentManager().findFragmentByTag("DialogFragmentLookupRegion").getView().findViewById(R.id.gvItems);
        Host.until(() -> items.getChildCount() > 0);
        Host.shot(info, "profile-2-region");
        // Picks three levels in order. Each pick reloads the list with the next level, which is
        // why the loop waits for rows again before searching.
        for (String name : new String[] {"فارس", "شیراز", "معالی آباد"}) {
            Host.until(() -> items.getChildCount() > 0);
            int row = 0;
            while (!name.equals(((TextView) items.getChildAt(row)).getText().toString())) row++;
            items.performItemClick(items.getChildAt(row), row, items.getItemIdAtPosition(row));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After three picks, the label shows all three names joined.
        assertEquals("فارس، شیراز، معالی آباد", text(info, R.id.lkpRegion));

        ((EditText) info.findViewById(R.id.txtEmail)).setText("ali@");
        info.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ایمیل، صحیح نیست !", ((TextView) info.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        Host.shot(info, "profile-3-bad-email");
        assertFalse(info.isFinishing());

        ((EditText) info.findViewById(R.id.txtEmail)).setText("ali@example.org");
        ((EditText) info.findViewById(R.id.txtFullName)).setText("علی رضایی‌نژاد");
        // A valid email and a new name save and finish the screen.
        info.findViewById(R.id.btnSubmit).performClick();
        Host.until(info::isFinishing);
        // The store's record for user 2 keeps the name under N, the email under E and the region
        // id under R.
        JSONObject saved = backend.store.info(2);
        assertEquals("علی رضایی‌نژاد", saved.getString("N"));
        assertEquals("ali@example.org", saved.getString("E"));
        assertEquals(400, saved.getInt("R"));
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(list);
        assertEquals("علی رضایی‌نژاد", header(list).getText().toString());
    }

    @Test
    public void editProfileShowsTheErrorLayerWhenTheAccountDoesNotLoad() {
        // User id 9 makes the account fetch fail. The error layer shows the unknown-error message
        // and the submit button stays hidden.
        q.setInt("key_user_id", 9);
        ActivityProfileUserInfo info = Robolectric.buildActivity(ActivityProfileUserInfo.class).setup().get();
        Host.until(() -> info.findViewById(R.id.lyrError).getVisibility() == View.VISIBLE);
        assertEquals(info.getString(R.string.message_error_unknown), text(info, R.id.txtErrorMessage));
        assertEquals(View.GONE, info.findViewById(R.id.btnSubmit).getVisibility());

        // Retry fetches again: with an account the server knows, the form comes with its data.
        q.setInt("key_user_id", 2);
        // Retry reads the user id again, so switching to 2 first lets the second fetch fill the
        // form.
        info.clickRetry(null);
        Host.until(() -> info.findViewById(R.id.btnSubmit).getVisibility() == View.VISIBLE);
        assertEquals("علی رضایی", text(info, R.id.txtFullName));
    }
}
