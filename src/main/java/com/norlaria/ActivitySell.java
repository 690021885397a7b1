/*
 * Runs a multi-step form in one activity that creates a new car sale ad or edits an existing one,
 * held in the shared SellAd field ad, and then sends it to the server as a chain of requests. Six
 * section layouts take turns by visibility. clickNext checks the visible section, copies its
 * inputs into ad and sets up the next section the first time it is reached; clickPrevious walks
 * back without checking. Spinner choices come from cursors built on background AsyncTasks that
 * read the progressTitle, progressSubtitle, choiceLabels and numericChoices fields, so those
 * fields must be set before each task runs. Submission is a state machine in runSubmitStep:
 * submitStep is advanced before each Volley request, and the request's callback calls back in with
 * it, so the ad details, up to six photos and a final confirm or edit request run one after
 * another. An error reported by a step stops the chain and shows an error panel instead.
 */
package com.norlaria;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.norlaria.Helper.AppController;

import app.config.ApiUrls;

import androidx.appcompat.app.AppCompatActivity;

import app.listing.ImageLoadTask;
import app.listing.LookupDao;
import app.listing.NameResolver;
import app.listing.QueryBuilder;
import app.listing.ValueHolder;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.filter.BrandLookupFragment;
import app.filter.ColorLookupFragment;
import app.filter.OptionFragment;
import app.filter.RegionLookupFragment;

import app.ad.listing.Attachment;
import app.ad.listing.SellAd;

import org.json.JSONException;
import org.json.JSONObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import watchers.ErrorClearWatcher;
import watchers.PhoneWatcher;
import watchers.ValidationWatcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;

public class ActivitySell extends AppCompatActivity {

    /**
     * متغیر عمومی آگهی
     */
    public SellAd ad;
    /**
     * مرحله بعدی عملیات در قسمت انتهایی ارسال آگهی
     */
    private SubmitStep submitStep;
    /**
     * عمل های مربوط به عکس مجاز است؟
     */
    private boolean photoActionsEnabled;
    /**
     * درخواست دسترسی به حافظه یکبار انجام شده ؟
     */
    private boolean permissionRequested;
    /**
     * حالت ویرایش؟
     */
    private boolean editMode;
    /**
     * بخش مذکور یکبار بارگزاری شده ؟
     */
    private boolean section1Loaded, section2Loaded, section3Loaded, section4Loaded, section5Loaded;
    /**
     * متن برای گزارش گذاری در درون مودال پیشرفت و بروزشدن آن
     */
    private String progressTitle = "";
    /**
     * متن برای گزارش گذاری در درون مودال پیشرفت و بروزشدن آن
     */
    private String progressSubtitle = "";
    /**
     * مشخص کنیم که لیست گزینه های پیشنهادی کمبوباکس، برای انتخاب بصرت عدد است ؟
     */
    private boolean numericChoices = false;
    /**
     * لیست گزینه های پیشنهادی کمبوباکس
     */
    private Map<Integer, String> choiceLabels;
    /**
     * تیپ کاربر
     */
    private int userType;

    /**
     * متغیر انیمیشن لرزش
     */
    Animation shakeAnimation = null;

    /**
     * The starting state is set in the constructor, before onCreate runs. submitStep starts at
     * AdCreateBegin and photo actions are allowed. All five section-loaded flags start false, so
     * each initSectionN fills its controls the first time clickNext or clickPrevious reaches that
     * section and does nothing on later calls.
     */
    public ActivitySell() {
        submitStep = SubmitStep.AdCreateBegin;
        photoActionsEnabled = true;
        permissionRequested = false;
        editMode = false;
        section1Loaded = false;
        section2Loaded = false;
        section3Loaded = false;
        section4Loaded = false;
        section5Loaded = false;
    }

    /**
     * The base context is wrapped with ViewPump before the activity inflates any layout, so every
     * view inflated later by this activity, including the form sections and dialogs, goes through
     * the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The layout and toolbar are set before initActivity because initActivity at once looks up
     * section views and buttons by id; calling it earlier would find no views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The shake animation is loaded once and shared. showError and the usage check in
        // validateSection2 attach it to any error label they make visible.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        // initActivity decides between a new ad, whose form opens at once, and an edit, whose form
        // opens only after the server returns the ad.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar home button is handled here; every other item id falls through to the
        // default handling at the end.
        int id = item.getItemId();

        // If any lookup dialog fragment reports true from isVisible, the toolbar home press is left to it
        // and returns false. Otherwise the user is asked before leaving the form.
        if (id == android.R.id.home) {

            // Each lookup fragment is found by the same tag string that the clickLookup methods
            // pass when they add it. A null result means the fragment manager holds no fragment
            // under that tag, and that case does not block the confirmation dialog.
            BrandLookupFragment brandLookupFragment = (BrandLookupFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentLookupBrand");
            ColorLookupFragment colorLookupFragment = (ColorLookupFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentLookupColor");
            RegionLookupFragment regionLookupFragment = (RegionLookupFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentLookupRegion");
            OptionFragment optionFragment = (OptionFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentLookupOption");

            if (brandLookupFragment != null) {
                if (brandLookupFragment.isVisible()) return false;
            }
            if (colorLookupFragment != null) {
                if (colorLookupFragment.isVisible()) return false;
            }
            if (regionLookupFragment != null) {
                if (regionLookupFragment.isVisible()) return false;
            }
            if (optionFragment != null) {
                if (optionFragment.isVisible()) return false;
            }

            // The confirmation dialog wording depends on editMode. Only the positive button
            // finishes the activity. The negative button only dismisses the dialog, so the form,
            // ad and any pending submit state stay as they were.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivitySell.this);
            alertDialogBuilder.setMessage(editMode ? "قصد انصراف از ویرایش آگهی دارید ؟" : "قصد انصراف از ثبت آگهی دارید ؟");
            alertDialogBuilder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivitySell.this.finish();
                }
            });
            alertDialogBuilder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The dialog is shown without blocking. The method returns true at once, and the
            // activity closes later only from the positive button's listener.
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Returning true marks the home press as consumed, so the framework does not also
            // treat it as up navigation while the dialog is open.
            return true;

        }

        // Items other than home keep the AppCompatActivity behaviour.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {

        // The same four tags are checked as in onOptionsItemSelected. Any change to the set of
        // lookup fragments or their tags must be made in both places and in the clickLookup
        // methods that add them.
        BrandLookupFragment brandLookupFragment = (BrandLookupFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentLookupBrand");
        ColorLookupFragment colorLookupFragment = (ColorLookupFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentLookupColor");
        RegionLookupFragment regionLookupFragment = (RegionLookupFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentLookupRegion");
        OptionFragment optionFragment = (OptionFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentLookupOption");
        // The back press goes to the framework only when an open lookup fragment reports true from
        // isVisible. Otherwise the user must confirm before leaving.
        if ((brandLookupFragment != null && brandLookupFragment.isVisible()) || (colorLookupFragment != null && colorLookupFragment.isVisible()) || (regionLookupFragment != null && regionLookupFragment.isVisible()) || (optionFragment != null && optionFragment.isVisible()))
            super.onBackPressed();
        else {

            // Outside an open lookup, super.onBackPressed is not called at all, so the back key
            // alone never closes the form; the activity finishes only when the user confirms.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivitySell.this);
            alertDialogBuilder.setMessage(editMode ? "قصد انصراف از ویرایش آگهی دارید ؟" : "قصد انصراف از ثبت آگهی دارید ؟");
            alertDialogBuilder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivitySell.this.finish();
                }
            });
            alertDialogBuilder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The superclass is called first so that fragments still receive results for any
        // permission requests they make themselves.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 is the code clickSelectPicture passes when it asks for
        // READ_EXTERNAL_STORAGE. onActivityResult uses the same number for the gallery pick, but
        // the two callbacks are separate, so they do not clash.
        if (requestCode == 1) {
            // grantResults may be empty when the request is interrupted, so its length is checked
            // before the first entry is read. On a grant the gallery picker opens at once, and the
            // user does not have to tap the add button again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
            else
                Toast.makeText(ActivitySell.this, "دسترسی داده نشد.", Toast.LENGTH_SHORT).show();
            // The flag is set after every answer, grant or denial. clickSelectPicture reads it to
            // tell a first request from a repeat and to choose between the explanation dialog and
            // the settings-screen dialog.
            permissionRequested = true;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The superclass call lets fragments that started activities for a result still receive
        // their own results.
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick with request code 1 is handled. A cancelled picker returns a
        // result other than RESULT_OK and leaves all six photo slots as they were.
        if (resultCode == RESULT_OK && requestCode == 1) {

            // A null Intent on a successful result is ignored, and no slot or tag changes.
            if (data != null)
                try {

                    // The six photo slots are fixed. A slot counts as free while its container
                    // layout is GONE. Slots fill from 1 upward and are packed back toward 1 by
                    // shiftPhotosFrom, so the first GONE container is always the lowest free slot.
                    RelativeLayout      imgLayout1 = findViewById(R.id.lyPhoto1);
                    RelativeLayout      imgLayout2 = findViewById(R.id.lyPhoto2);
                    RelativeLayout      imgLayout3 = findViewById(R.id.lyPhoto3);
                    RelativeLayout      imgLayout4 = findViewById(R.id.lyPhoto4);
                    RelativeLayout      imgLayout5 = findViewById(R.id.lyPhoto5);
                    RelativeLayout      imgLayout6 = findViewById(R.id.lyPhoto6);
                    // image stays null until the scan below finds a free slot.
                    ImageView           image = null;

                    // Only a single picked item given by getData is handled, which is what
                    // ACTION_PICK returns for one image.
                    if (data.getData() != null) {

                        // The first free slot is chosen in the order 1 to 6. Filling slot 6 also
                        // hides the add button, because no free slot is left after it;
                        // shiftPhotosFrom shows the button again when a photo is removed.
                        if (imgLayout1.getVisibility() == View.GONE)
                            image = (ImageView) findViewById(R.id.imgPhoto1);
                        else if (imgLayout2.getVisibility() == View.GONE)
                            image = (ImageView) findViewById(R.id.imgPhoto2);
                        else if (imgLayout3.getVisibility() == View.GONE)
                            image = (ImageView) findViewById(R.id.imgPhoto3);
                        else if (imgLayout4.getVisibility() == View.GONE)
                            image = (ImageView) findViewById(R.id.imgPhoto4);
                        else if (imgLayout5.getVisibility() == View.GONE)
                            image = (ImageView) findViewById(R.id.imgPhoto5);
                        else if (imgLayout6.getVisibility() == View.GONE) {
                            image = (ImageView) findViewById(R.id.imgPhoto6);
                            // The add button is hidden only when the last slot is taken. With five
                            // or fewer photos it stays visible.
                            findViewById(R.id.btnPhotoAdd).setVisibility(View.GONE);
                        }

                        // The same scan is repeated to show the chosen slot's container. It must
                        // run after the ImageView has been picked above: once a container is
                        // visible, the scan would stop at the next free slot instead.
                        if (imgLayout1.getVisibility() == View.GONE) imgLayout1.setVisibility(View.VISIBLE);
                        else if (imgLayout2.getVisibility() == View.GONE) imgLayout2.setVisibility(View.VISIBLE);
                        else if (imgLayout3.getVisibility() == View.GONE) imgLayout3.setVisibility(View.VISIBLE);
                        else if (imgLayout4.getVisibility() == View.GONE) imgLayout4.setVisibility(View.VISIBLE);
                        else if (imgLayout5.getVisibility() == View.GONE) imgLayout5.setVisibility(View.VISIBLE);
                        else imgLayout6.setVisibility(View.VISIBLE);

                        // The on-screen preview is scaled to fit 120 by 90 with onlyShrink set.
                        // uploadPhoto later reads the full image again from the stored device URI
                        // and scales it to 1200 by 900, so the small preview is never uploaded.
                        image.setImageBitmap(loadScaledBitmap(data.getData(), 120, 90, true));
                        // A picked photo has no database id, and only a device URI. uploadPhoto
                        // sends only images tagged this way. deletePhoto removes such an image
                        // from the slots without a server call.
                        image.setTag(R.id.image_id_in_db, null);
                        // The Uri object itself is stored as the tag. uploadPhoto casts it back to
                        // Uri, so this tag must always hold a Uri or null.
                        image.setTag(R.id.image_uri_in_device, data.getData());
                        // Photo validation is run again so that the 'photo needed' error under the
                        // photo section disappears as soon as slot 1 becomes visible.
                        validatePhotos();

                    }

                } catch (Exception ex) {
                }

        }
    }

    /**
     * مقداردهی اولیه به اکتیویتی
     */
    private void initActivity() {
        // Only the end section is shown and all three navigation buttons are hidden. Nothing can
        // be edited or submitted while an edit-mode ad is still loading, and a new ad replaces
        // this state with section 1 right away.
        showEndOnly();
        // The user type is read once from QueryBuilder.getUserType. loadAd refuses an ad whose
        // userType differs from it. initSection4 and validateSection4 treat type 1 differently
        // from all other types for the phone fields.
        userType = new QueryBuilder().getUserType();

        Intent intent = getIntent();
        // An 'ID' extra switches to edit mode. Without it, a new SellAd is created and the form
        // opens at once.
        if (intent != null && intent.hasExtra("ID")) {
            editMode = true;
            Toolbar toolbar = findViewById(R.id.toolbar);
            // The title changes to the edit wording. The toolbar lookup here has no further use.
            setTitle("ویرایش آگهی");

            // -1 is the default returned when the extra is missing or not an int. The activity
            // then shows an error toast and finishes without contacting the server.
            int adID = intent.getIntExtra("ID", -1);
            if (adID == -1) {
                Toast.makeText(ActivitySell.this, "خطا: آگهی نامشخص بود و بارگذاری مشخصات صورت نگرفت.", Toast.LENGTH_LONG).show();
                finish();
            } else
                fetchAd(adID);
        } else {
            editMode = false;
            // For a new ad the SellAd is built locally. Every section's setup reads its defaults
            // from it, and every validator writes into it.
            ad = new SellAd();
            // A code of -1 marks an ad not yet saved. After the first request, submitAdDetails
            // overwrites it with the code the server returns.
            ad.code = -1;
            // The ad carries the creator's user type, the same value loadAd compares when the ad
            // is opened later for editing.
            ad.userType = userType;
            // showSection1 sets the button and section visibility, and initSection1 fills the
            // controls. Both are needed because initSection1 alone does not show the Next button.
            showSection1();
            initSection1();
        }
    }

    /**
     * بازگشایی اطلاعات آگهی برای ویرایش
     * @param response ساختار اطلاعات آگهی، نتیجه پس از درخواست مشخصات آگهی برای ویرایش
     */
    private void loadAd(JSONObject response) {
        // Any failure in parsing, including a null response or a null SellAd, ends in the catch
        // below with a toast and finish. The form is never left half-loaded.
        try {

            // A null response becomes a JSONException carrying the app's parse-error text, so the
            // same toast path reports it.
            if (response == null) throw new JSONException(getString(R.string.message_error_response_pars));

            // SellAd.fromJson replaces the whole ad. Every later section setup reads its edit-mode
            // values from this object.
            ad = SellAd.fromJson(response);

            if (ad == null) throw new JSONException(getString(R.string.message_error_response_pars));

            // An ad created under a different user type is refused and the activity closes. Only
            // an ad with a matching type opens section 1 for editing.
            if (ad.userType != userType) {
                Toast.makeText(ActivitySell.this, "شما دسترسی به این بخش ندارید.", Toast.LENGTH_LONG).show();
                finish();
            } else {
                showSection1();
                initSection1();
            }

        } catch (Exception e) {
            // The exception message becomes the toast text, so the parse-error string from the
            // thrown JSONExceptions is what the user sees.
            Toast.makeText(ActivitySell.this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * دریافت مشخصات آگهی از سرور برای ویرایش
     * @param adID کد آگهی
     */
    private void fetchAd(int adID) {

        // This is a GET for the ad entity. The AD_ENTITY tag lets it be cancelled
        // separately from submit requests.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, ApiUrls.adToEditUrl + adID, null,
                new Response.Listener<JSONObject>() {
                    // Volley delivers this callback on the main thread, so loadAd may change views
                    // directly.
                    @Override
                    public void onResponse(JSONObject response) {
                        loadAd(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The form cannot be edited without the ad, so any network or server error
                        // shows the parsed message and closes the activity.
                        ValueHolder errorMessage = new QueryBuilder().parseError(error);
                        Toast.makeText(ActivitySell.this, errorMessage.text, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
        );

        // Only clickRetry cancels requests, and it cancels the AD_SUBMIT tag, so a load still in
        // flight is never cancelled by a retry.
        request.setTag("AD_ENTITY");
        // While waiting there is no progress indicator; the end-only screen set by showEndOnly
        // stays in place until loadAd swaps in section 1.
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * نمایش فقط بخش پایانی
     */
    public void showEndOnly() {
        (findViewById(R.id.btnNext)).setVisibility(View.GONE);
        (findViewById(R.id.btnPre)).setVisibility(View.GONE);
        (findViewById(R.id.btnSend)).setVisibility(View.GONE);
        (findViewById(R.id.sec_6_End)).setVisibility(View.VISIBLE);
        (findViewById(R.id.sec_5_Photo)).setVisibility(View.GONE);
        (findViewById(R.id.sec_4_Contact)).setVisibility(View.GONE);
        (findViewById(R.id.sec_3_Status)).setVisibility(View.GONE);
        (findViewById(R.id.sec_2_UsagePrice)).setVisibility(View.GONE);
        (findViewById(R.id.sec_1_Info)).setVisibility(View.GONE);
    }

    /**
     * نمایش بخش اطلاعات خودرویی
     */
    public void showSection1() {
        (findViewById(R.id.btnNext)).setVisibility(View.VISIBLE);
        (findViewById(R.id.btnPre)).setVisibility(View.GONE);
        (findViewById(R.id.btnSend)).setVisibility(View.GONE);
        (findViewById(R.id.sec_6_End)).setVisibility(View.GONE);
        (findViewById(R.id.sec_5_Photo)).setVisibility(View.GONE);
        (findViewById(R.id.sec_4_Contact)).setVisibility(View.GONE);
        (findViewById(R.id.sec_3_Status)).setVisibility(View.GONE);
        (findViewById(R.id.sec_2_UsagePrice)).setVisibility(View.GONE);
        (findViewById(R.id.sec_1_Info)).setVisibility(View.VISIBLE);
    }

    /**
     * پیمایش به مرحله بعد
     * @param view کنترل فراخوانده شده
     * @return آیا موفق به پیمایش شده ؟
     */
    public boolean clickNext(View view) {

        // The visible section is found by checking sections 1 to 5 in order. Each branch checks
        // its section, sets up the next one, swaps visibility and returns true. A failed check
        // falls through to the shared focus and keyboard handling at the end and returns false.
        QueryBuilder    queryBuilder = new QueryBuilder();
        LinearLayout    layout = findViewById(R.id.sec_1_Info);

        // Section 1 is checked first. Only one section is visible at a time, so at most one branch
        // runs.
        if (layout.getVisibility() == View.VISIBLE) {

            // A failed check leaves section 1 visible with each invalid field's error label shown
            // by showError.
            if (validateSection1()) {

                // initSection2 runs before section 2 is shown. It fills its controls only on the
                // first call, so coming back to section 2 later keeps whatever the user typed.
                initSection2();
                (findViewById(R.id.sec_1_Info)).setVisibility(View.GONE);
                layout = findViewById(R.id.sec_2_UsagePrice);
                (layout).setVisibility(View.VISIBLE);
                // Focus moves to the new section container and hideKeyboard is called on it,
                // closing a soft keyboard opened by the previous section's text fields.
                layout.requestFocus();
                // The keyboard is hidden on every section change, including forward moves that
                // start on a spinner.
                queryBuilder.hideKeyboard(layout);

                (findViewById(R.id.btnPre)).setVisibility(View.VISIBLE);
                return true;
            }

        } else if (findViewById(R.id.sec_2_UsagePrice).getVisibility() == View.VISIBLE) {

            // layout is pointed at section 2 here so that, if the check fails, the shared
            // requestFocus and hideKeyboard at the end act on the section still shown.
            layout = findViewById(R.id.sec_2_UsagePrice);
            if (validateSection2()) {

                // initSection3 loads the plate, insurance and tyre lists on its first call and
                // keeps them on later calls.
                initSection3();
                (findViewById(R.id.sec_2_UsagePrice)).setVisibility(View.GONE);
                layout = findViewById(R.id.sec_3_Status);
                (layout).setVisibility(View.VISIBLE);
                layout.requestFocus();
                queryBuilder.hideKeyboard(layout);

                return true;
            }

        } else if (findViewById(R.id.sec_3_Status).getVisibility() == View.VISIBLE) {

            layout = findViewById(R.id.sec_3_Status);
            if (validateSection3()) {

                initSection4();
                (findViewById(R.id.sec_3_Status)).setVisibility(View.GONE);
                layout = findViewById(R.id.sec_4_Contact);
                (layout).setVisibility(View.VISIBLE);
                layout.requestFocus();
                queryBuilder.hideKeyboard(layout);

                return true;
            }

        } else if (findViewById(R.id.sec_4_Contact).getVisibility() == View.VISIBLE) {

            layout = findViewById(R.id.sec_4_Contact);
            if (validateSection4()) {

                // Entering section 5 hides Next and shows Previous and Send, because section 5 is
                // the last section the user edits; Send leads to clickSubmit.
                initSection5();
                (findViewById(R.id.sec_4_Contact)).setVisibility(View.GONE);
                layout = findViewById(R.id.sec_5_Photo);
                (layout).setVisibility(View.VISIBLE);
                layout.requestFocus();
                queryBuilder.hideKeyboard(layout);

                (findViewById(R.id.btnNext)).setVisibility(View.GONE);
                (findViewById(R.id.btnPre)).setVisibility(View.VISIBLE);
                (findViewById(R.id.btnSend)).setVisibility(View.VISIBLE);

                return true;
            }

        } else if (findViewById(R.id.sec_5_Photo).getVisibility() == View.VISIBLE) {

            // With Next hidden on section 5, this branch is reached when clickSubmit calls
            // clickNext(null) after the user confirms the send dialog.
            layout = findViewById(R.id.sec_5_Photo);
            // Only the photo rule is checked here. The other sections were already checked on the
            // way forward, and the inputs copied into ad then are what gets sent.
            if (validatePhotos()) {

                prepareEndSection();
                (findViewById(R.id.sec_5_Photo)).setVisibility(View.GONE);
                layout = findViewById(R.id.sec_6_End);
                (layout).setVisibility(View.VISIBLE);
                layout.requestFocus();
                queryBuilder.hideKeyboard(layout);

                (findViewById(R.id.btnNext)).setVisibility(View.GONE);
                (findViewById(R.id.btnPre)).setVisibility(View.GONE);
                (findViewById(R.id.btnSend)).setVisibility(View.GONE);

                // This true result lets clickSubmit start the upload chain. The end section is now
                // visible and shows the sending progress from runSubmitStep.
                return true;
            }

        } else {
            // When no section from 1 to 5 is visible, as on the end screen, there is nothing to
            // check. false keeps clickSubmit from starting another chain.
            return false;
        }

        // Shared failure path for every section whose check failed: focus returns to that section
        // and the keyboard is hidden so the error labels are not covered.
        layout.requestFocus();
        queryBuilder.hideKeyboard(layout);
        return false;

    }

    /**
     * مقداردهی اولیه به بخش اطلاعات خودرویی
     */
    private void initSection1() {

        // Any exception during setup is caught here. section1Loaded is set only at the end of the
        // block, so a setup that threw part way runs again in full on the next call.
        try {

            // The flag makes setup one-time. Edit-mode values are written into the controls only
            // on the first pass, so later passes never overwrite the user's changes.
            if (!section1Loaded) {

                // setBrand stores brandId on ad and writes the brand caption. A -1 brand gets an
                // empty caption, and validateSection1 later asks for a brand.
                setBrand(ad.brandId);

                // These four fields are the inputs ChoiceCursorTask reads on its background
                // thread: the progress texts, whether the labels are numeric, and the id-to-label
                // map. All of them must be set before execute is called.
                this.progressTitle = "شرکتی، وارداتی ...";
                this.progressSubtitle = "";
                this.numericChoices = false;
                this.choiceLabels = new HashMap<>();
                this.choiceLabels.put(752, "شرکتی");
                this.choiceLabels.put(753, "وارداتی");
                // execute().get() blocks the calling thread until the background query returns its
                // cursor, so the spinners are filled one after another in the order written here.
                Cursor AdBuildPlaceCursor = (new ChoiceCursorTask()).execute().get();
                // The spinner is bound right after its cursor is built, while choiceLabels still
                // holds this list's labels.
                Spinner AdBuildPlace = findViewById(R.id.spnBuildPlace);
                // Only the two labelled values 752 and 753 preselect the spinner. Any other stored
                // buildPlace, such as 751, is passed as -1, which bindSpinner treats as no stored
                // choice.
                bindSpinner(AdBuildPlaceCursor, AdBuildPlace, (ad.buildPlace == 752 || ad.buildPlace == 753) ? ad.buildPlace : -1);
                // The shared listener clears this spinner's error label when a real row is chosen.
                AdBuildPlace.setOnItemSelectedListener(clearExtraTextListener);
                EditText txtYear = findViewById(R.id.txtBuildYear);
                // In edit mode the stored year is written back. A new ad starts with an empty year
                // field, which validateSection1 rejects.
                if (editMode) txtYear.setText(String.valueOf(ad.buildYear));
                // The watcher acts only once four characters are typed. Shorter text reaches the
                // end of the method, which clears the year error and hides the build-place row.
                txtYear.addTextChangedListener(new ValidationWatcher(txtYear) {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        View valYear = findViewById(R.id.txtBuildYear);
                        // Any other length skips the range checks. A three-digit year is therefore
                        // not flagged while typing, and only validateSection1 reports it.
                        if (s.length() == 4) {
                            new QueryBuilder().hideKeyboard(valYear);
                            // Two ranges are accepted: 1330 up to the maximum year, or 1930 up to
                            // the maximum plus 621. With a maximum of 1401, 1399 and 2020 pass,
                            // while 1500 and 2100 fail and show the range error.
                            short textYear = Short.valueOf(s.toString());
                            // The maximum year comes from QueryBuilder.getInt with the
                            // key_year_max_value key and 1401 passed as the default.
                            // validateSection1 and initSection3 read the same key, so all three
                            // agree.
                            int currentYear = (short) new QueryBuilder().getInt(getString(R.string.key_year_max_value), 1401);
                            if (!(textYear >= 1330 && textYear <= currentYear)) {
                                if (textYear < 1930 || textYear > currentYear + 621) {
                                    showError(valYear, "سال تولید خارج از محدوده است !");
                                    return;
                                }
                            }
                            // A year in range clears the year error before the build-place
                            // handling below.
                            showError(valYear, "");
                            // From here on valYear points at the build-place spinner. The clearing
                            // calls below therefore act on that spinner's error label, not on the
                            // year field.
                            valYear = findViewById(R.id.spnBuildPlace);
                            // The build-place row is shown only for years above 2000. That is also
                            // the only case where validateSection1 requires a build-place choice,
                            // so the row and the rule stay in step.
                            if (textYear > 2000) {
                                showError(valYear, "");
                                findViewById(R.id.rlBuildPlace).setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        // Reached for text that is not four characters, or for a valid year of
                        // 2000 or below. The error is cleared on whichever view valYear points at,
                        // and the build-place row is hidden.
                        showError(valYear, "");
                        findViewById(R.id.rlBuildPlace).setVisibility(View.GONE);
                    }
                });

                this.progressTitle = "گیربکس ...";
                this.progressSubtitle = "دنده";
                // Category 200 fills the gearbox spinner. CategoryCursorTask receives the category
                // id as its parameter and reads the progress texts from the fields set just above.
                Cursor AdGearboxCursor = (new CategoryCursorTask()).execute(200).get();
                Spinner AdGearbox = findViewById(R.id.spnGearbox);
                bindSpinner(AdGearboxCursor, AdGearbox, ad.gearbox);
                AdGearbox.setOnItemSelectedListener(clearExtraTextListener);

                // Body and indoor colors are chosen through ColorLookupFragment, not a spinner.
                // The setters store the id on ad and write the caption text.
                setBodyColor(ad.bodyColor);
                setIndoorColor(ad.indoorColor);

                this.progressTitle = "نوع سوخت ...";
                this.progressSubtitle = "";
                Cursor AdFuelCursor = (new CategoryCursorTask()).execute(210).get();
                Spinner AdFuel = findViewById(R.id.spnFuelType);
                bindSpinner(AdFuelCursor, AdFuel, ad.fuelType);
                AdFuel.setOnItemSelectedListener(clearExtraTextListener);

                // The caption listing the options already set on ad is written, so an edited ad
                // shows its saved options before the option lookup is opened.
                showOptions();

                // The shared task inputs are reset so that no labels from this section carry over
                // into another section's setup.
                this.progressTitle = null;
                this.progressSubtitle = null;
                this.choiceLabels = null;

                // The flag is set only after every control is filled, so a failure part way leaves
                // the whole section to be set up again.
                section1Loaded = true;

                // Section 1 is made visible and the end section hidden, even when this method runs
                // without showSection1 before it.
                findViewById(R.id.sec_1_Info).setVisibility(View.VISIBLE);
                findViewById(R.id.sec_6_End).setVisibility(View.GONE);

            }

        } catch (Exception e) {
        }

    }

    /**
     * عدم نمایش خطا برای کنترلهای کمبوباکس
     */
    AdapterView.OnItemSelectedListener clearExtraTextListener = new AdapterView.OnItemSelectedListener() {
        // The selected spinner's error label is hidden when a real row is chosen. Row ids -1 and
        // 9999 are the no-choice ids, so choosing them leaves any shown error in place.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // view can be null when the adapter gives no view for the selection; nothing is
            // changed then.
            if (view != null) {
                // The item view's parent is the Spinner itself. The search for the error label
                // starts from the spinner's parent.
                Spinner spinner = (Spinner) (view.getParent());
                // 9999 is the tyre spinner's no-choice id and -1 is the no-choice id of the other
                // lists, so both are excluded.
                if (!(id == -1 || id == 9999)) {
                    ViewParent layout = spinner.getParent();
                    // Climbs up to seven parents to the nearest RelativeLayout. This follows the
                    // layout rule showError depends on, where each field's error label is the last
                    // child of that RelativeLayout.
                    for (int i = 0; i < 7; i++)
                        if (layout != null && layout instanceof RelativeLayout) {
                            RelativeLayout rlSpinner = (RelativeLayout) layout;
                            // Only a TextView in the last-child position is treated as the label.
                            // Any other view there is left alone, and the search stops at the
                            // first RelativeLayout either way.
                            View txtValidation = rlSpinner.getChildAt(rlSpinner.getChildCount() - 1);
                            if (txtValidation != null && txtValidation instanceof TextView) {
                                txtValidation.setVisibility(View.GONE);
                                ((TextView) txtValidation).setText("");
                            }
                            break;
                        } else
                            layout = layout.getParent();
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing
        }
    };

    /**
     * اعتبار سنجی کنترلها در بخش اطلاعات خودرویی
     * @return برقرار بودن شرایط برای پیمایش به قسمت بعد
     */
    private boolean validateSection1() {

        // Every field is checked even after one fails, so all invalid fields show their errors at
        // once. validationResult collects the overall answer, and values that pass are copied into
        // ad as they are checked.
        boolean                 validationResult = true;
        EditText                editText;
        Spinner                 spinner;
        View lookupView;

        // Brand is chosen through the brand lookup fragment, which leaves its result in ad.brandId
        // through setBrand; -1 means no brand is set.
        lookupView = findViewById(R.id.lkpBrand);
        if (ad.brandId == -1) {
            validationResult = false;
            showError(lookupView, "چه برند و مدلی ؟");
        } else {
            showError(lookupView, "");
        }

        editText = findViewById(R.id.txtBuildYear);
        spinner = findViewById(R.id.spnBuildPlace);
        // getSelectedItemId returns the cursor row id of the chosen row, not its position, so the
        // ids saved into ad are the lookup values the cursor supplies.
        long buildPlaceID = spinner.getSelectedItemId();
        String year = editText.getText().toString().trim();
        if (!year.isEmpty()) {

            // The trimmed year text is parsed as a short, the same type the year watcher parses.
            final short textYear    = Short.valueOf(year);
            QueryBuilder qb    = new QueryBuilder();
            final short currentYear = (short) qb.getInt(getString(R.string.key_year_max_value), 1401);

            // The same two ranges as the year watcher: 1330 up to the maximum year, or 1930 up to
            // the maximum plus 621. A year outside both fails with the range error.
            if (!(textYear >= 1330 && textYear <= currentYear)) {
                if (textYear < 1930) {
                    validationResult = false;
                    showError(editText, "سال تولید خارج از محدوده است !");
                } else {
                    if (textYear > currentYear + 621) {
                        validationResult = false;
                        showError(editText, "سال تولید خارج از محدوده است !");
                    } else {
                        // For a year in the 1930-based range, build place follows from the year.
                        // 1930 to 2000 sets 753. Above 2000 the spinner choice is taken and fails
                        // if none is picked. For example, 1995 sets 753, and 2015 with the 752 row
                        // chosen sets 752.
                        ad.buildYear = textYear;
                        showError(editText, "");
                        // The 1900 check here always holds, because this branch is reached only
                        // for years from 1930 up.
                        if (textYear >= 1900) {
                            if (textYear > 2000) {
                                if (buildPlaceID == -1) {
                                    validationResult = false;
                                    showError(spinner, "شرکتی یا وارداتی ؟");
                                } else {
                                    showError(spinner, "");
                                    ad.buildPlace = (int) buildPlaceID;
                                }
                            } else {
                                ad.buildPlace = 753;
                            }
                        } else {
                            ad.buildPlace = 751;
                        }
                    }
                }
            } else {
                // Years from 1330 up to the maximum year take this path. Any of them below 1900
                // sets build place 751, so 1395 gives 751. The 1900 and 2000 checks give the same
                // results as the other branch if the maximum-year setting is 1900 or more.
                ad.buildYear = textYear;
                showError(editText, "");
                if (textYear >= 1900) {
                    if (textYear > 2000) {
                        if (buildPlaceID == -1) {
                            validationResult = false;
                            showError(spinner, "شرکتی یا وارداتی ؟");
                        } else {
                            showError(spinner, "");
                            ad.buildPlace = (int) buildPlaceID;
                        }
                    } else {
                        ad.buildPlace = 753;
                    }
                } else {
                    ad.buildPlace = 751;
                }
            }

        } else {
            validationResult = false;
            showError(editText, "سال تولید ؟");
        }

        spinner = findViewById(R.id.spnGearbox);
        // A selected row id of -1 counts as no gearbox chosen. Any other row id is stored in
        // ad.gearbox.
        long buildGearboxID = spinner.getSelectedItemId();
        if (buildGearboxID == -1) {
            validationResult = false;
            showError(spinner, "دستی یا اتومات ؟");
        } else {
            showError(spinner, "");
            ad.gearbox = (int) buildGearboxID;
        }

        {
            // Only the body color is required here. The indoor color is never checked, so -1 may
            // be sent for it.
            lookupView = findViewById(R.id.lkpBodyColor);
            if (ad.bodyColor == -1) {
                validationResult = false;
                showError(lookupView, "رنگ بدنه ؟");
            } else {
                showError(lookupView, "");
            }
        }

        // Fuel type follows the same rule as gearbox: row id -1 fails, and any other id is stored
        // on ad.
        spinner = findViewById(R.id.spnFuelType);
        long fuelID = spinner.getSelectedItemId();
        if (fuelID == -1) {
            validationResult = false;
            showError(spinner, "نوع سوخت ؟");
        } else {
            showError(spinner, "");
            ad.fuelType = (int) fuelID;
        }

        // true only when brand, year, build place where needed, gearbox, body color and fuel all
        // passed.
        return validationResult;

    }

    /**
     * مقداردهی اولیه به بخش کارکرد و قیمت
     */
    private void initSection2() {

        // As in initSection1, any exception is caught and section2Loaded stays false, so the full
        // setup is tried again on the next call.
        try {

            if (!section2Loaded) {

                RadioGroup  radioGroup;

                // In edit mode the stored usage type selects the radio button and the matching
                // panels. isDraft shows the giving panel and the profit-percent field. Usage 0
                // without draft selects new with no panels. Any other usage selects used and shows
                // the mileage panel.
                if (editMode) {
                    if (ad.isDraft) {
                        ((RadioButton) findViewById(R.id.rdoUsageDraft)).setChecked(true);
                        findViewById(R.id.lyUsage).setVisibility(View.GONE);
                        findViewById(R.id.lyGiving).setVisibility(View.VISIBLE);
                        findViewById(R.id.txtDraftProfitPercent).setVisibility(View.VISIBLE);
                    } else {
                        // usage 0 marks a new car. validateSection2 stores 0 for both new and
                        // draft, and isDraft tells them apart.
                        if (ad.usage == 0) {
                            ((RadioButton) findViewById(R.id.rdoUsageNew)).setChecked(true);
                            findViewById(R.id.lyUsage).setVisibility(View.GONE);
                            findViewById(R.id.lyGiving).setVisibility(View.GONE);
                        } else {
                            ((RadioButton) findViewById(R.id.rdoUsageUsed)).setChecked(true);
                            findViewById(R.id.lyUsage).setVisibility(View.VISIBLE);
                            findViewById(R.id.lyGiving).setVisibility(View.GONE);
                        }
                        findViewById(R.id.txtDraftProfitPercent).setVisibility(View.GONE);
                    }
                }
                // Without edit mode no radio is checked here, so the layout's own defaults decide
                // which panels show first.
                radioGroup = findViewById(R.id.rgUsage);
                // Changing the usage type swaps the mileage, giving and profit-percent panels to
                // match what validateSection2 will check for the new type.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rdoUsageNew:
                                findViewById(R.id.lyUsage).setVisibility(View.GONE);
                                findViewById(R.id.lyGiving).setVisibility(View.GONE);
                                findViewById(R.id.txtDraftProfitPercent).setVisibility(View.GONE);
                                break;
                            case R.id.rdoUsageUsed:
                                findViewById(R.id.lyUsage).setVisibility(View.VISIBLE);
                                findViewById(R.id.lyGiving).setVisibility(View.GONE);
                                findViewById(R.id.txtDraftProfitPercent).setVisibility(View.GONE);
                                break;
                            case R.id.rdoUsageDraft:
                                findViewById(R.id.lyUsage).setVisibility(View.GONE);
                                findViewById(R.id.lyGiving).setVisibility(View.VISIBLE);
                                findViewById(R.id.txtDraftProfitPercent).setVisibility(View.VISIBLE);
                                break;
                        }
                        // The three usage-related error labels are hidden on every change, so an
                        // error from the previous type does not stay on screen.
                        findViewById(R.id.valUsage).setVisibility(View.GONE);
                        findViewById(R.id.valGiving).setVisibility(View.GONE);
                        findViewById(R.id.valNewCartexDraft).setVisibility(View.GONE);
                    }
                });

                // One QueryBuilder serves the number formatting for all the price fields below.
                QueryBuilder queryBuilder = new QueryBuilder();
                EditText editText = findViewById(R.id.txtUsage);
                // A usage of -1 or 0 leaves the mileage field empty, since 0 is shown by the new
                // radio button instead. formatNumber adds the separator that validateSection2
                // removes with R.string.constant_thousand_separator before parsing, so the two
                // must match.
                if (editMode && ad.usage != -1 && ad.usage != 0)
                    editText.setText(queryBuilder.formatNumber(ad.usage));
                // Typing in the mileage field clears its error label at once.
                editText.addTextChangedListener(new ErrorClearWatcher(editText) {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        showError(findViewById(R.id.txtUsage), "");
                    }
                });

                // The delivery duration is a plain number without separators. validateSection2
                // parses it with Long.valueOf directly.
                editText = findViewById(R.id.txtGivingDuration);
                editText.addTextChangedListener(new ValidationWatcher(editText));
                if (editMode && ad.givingDuration != -1)
                    editText.setText(String.valueOf(ad.givingDuration));

                this.progressTitle = "نوع مدت تحویل ...";
                this.progressSubtitle = "";
                // Category 370 lists the delivery-duration types. validateSection2 treats row id
                // 371 in this list as needing no duration value.
                Cursor AdGivingDurationTypeCursor = (new CategoryCursorTask()).execute(370).get();
                Spinner AdGivingDurationType = findViewById(R.id.spnGivingDurationType);
                bindSpinner(AdGivingDurationTypeCursor, AdGivingDurationType, ad.givingDurationType);
                AdGivingDurationType.setOnItemSelectedListener(clearExtraTextListener);

                this.progressTitle = "محل تحویل ...";
                this.progressSubtitle = "";
                // Categories 380 and 390 fill the delivery-location and plate-cost spinners.
                // Neither gets the error-clearing listener, because validateSection2 stores them
                // without any check or error label.
                Cursor AdDeliveryLocationCursor = (new CategoryCursorTask()).execute(380).get();
                Spinner AdDeliveryLocation = findViewById(R.id.spnDraftDeliveryLocation);
                // The stored draft values preselect these spinners in edit mode. A -1 value leaves
                // the first row selected.
                bindSpinner(AdDeliveryLocationCursor, AdDeliveryLocation, ad.draftDeliveryLocation);

                this.progressTitle = "هزینه پلاک ...";
                this.progressSubtitle = "";
                Cursor AdPlateCostCursor = (new CategoryCursorTask()).execute(390).get();
                Spinner AdPlateCost = findViewById(R.id.spnDraftPlateCostResponsible);
                bindSpinner(AdPlateCostCursor, AdPlateCost, ad.draftPlateCostResponsible);

                editText = findViewById(R.id.txtDraftProfitPercent);
                editText.addTextChangedListener(new ValidationWatcher(editText));
                if (editMode && ad.draftProfitPercent != -1)
                    editText.setText(String.valueOf(ad.draftProfitPercent));

                // Edit mode restores cash or installment. For an installment ad, price holds the
                // total computed in validateSection2, so the cash price field is left empty.
                if (editMode) {
                    if (ad.isInstallment) {
                        ((RadioButton) findViewById(R.id.rdoPriceInstallment)).setChecked(true);
                        findViewById(R.id.lyPrice).setVisibility(View.GONE);
                        findViewById(R.id.lyInstallment).setVisibility(View.VISIBLE);
                    } else {
                        ((RadioButton) findViewById(R.id.rdoPriceCash)).setChecked(true);
                        findViewById(R.id.lyPrice).setVisibility(View.VISIBLE);
                        findViewById(R.id.lyInstallment).setVisibility(View.GONE);
                    }
                }
                radioGroup = findViewById(R.id.rgPrice);
                // Changing the price mode swaps the cash and installment panels so that only the
                // fields for the chosen mode are visible.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rdoPriceCash:
                                findViewById(R.id.lyPrice).setVisibility(View.VISIBLE);
                                findViewById(R.id.lyInstallment).setVisibility(View.GONE);
                                break;
                            case R.id.rdoPriceInstallment:
                                findViewById(R.id.lyPrice).setVisibility(View.GONE);
                                findViewById(R.id.lyInstallment).setVisibility(View.VISIBLE);
                                break;
                        }
                        // All five price-related error labels are hidden on every change, so
                        // errors from the other mode do not remain.
                        findViewById(R.id.valPrice).setVisibility(View.GONE);
                        findViewById(R.id.valPriceInstallmentDeposit).setVisibility(View.GONE);
                        findViewById(R.id.valPriceInstallmentDeposit2).setVisibility(View.GONE);
                        findViewById(R.id.valPriceInstallmentEachAmount).setVisibility(View.GONE);
                        findViewById(R.id.valPriceInstallmentCount).setVisibility(View.GONE);
                    }
                });

                // The same ErrorClearWatcher pattern is repeated for each money field below. Each
                // override clears only its own field's label.
                editText = findViewById(R.id.txtPrice);
                // The cash price is written back only for ads that are not installment ads. For
                // installment ads, price is the computed total and would be misleading here.
                if (editMode && ad.price != -1 && !ad.isInstallment)
                    editText.setText(queryBuilder.formatNumber(ad.price));
                editText.addTextChangedListener(new ErrorClearWatcher(editText) {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        showError(findViewById(R.id.txtPrice), "");
                    }
                });

                editText = findViewById(R.id.txtPriceInstallmentDeposit);
                if (editMode && ad.installmentDeposit != -1)
                    editText.setText(queryBuilder.formatNumber(ad.installmentDeposit));
                editText.addTextChangedListener(new ErrorClearWatcher(editText) {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        showError(findViewById(R.id.txtPriceInstallmentDeposit), "");
                    }
                });

                editText = findViewById(R.id.txtPriceInstallmentDeposit2);
                if (editMode && ad.installmentDeposit2 != -1)
                    editText.setText(queryBuilder.formatNumber(ad.installmentDeposit2));
                editText.addTextChangedListener(new ErrorClearWatcher(editText) {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        showError(findViewById(R.id.txtPriceInstallmentDeposit2), "");
                    }
                });

                editText = findViewById(R.id.txtPriceInstallmentEachAmount);
                if (editMode && ad.installmentEachAmount != -1)
                    editText.setText(queryBuilder.formatNumber(ad.installmentEachAmount));
                editText.addTextChangedListener(new ErrorClearWatcher(editText) {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        showError(findViewById(R.id.txtPriceInstallmentEachAmount), "");
                    }
                });

                editText = findViewById(R.id.txtPriceInstallmentCount);
                if (editMode && ad.installmentCount != -1)
                    editText.setText(String.valueOf(ad.installmentCount));
                editText.addTextChangedListener(new ValidationWatcher(editText) {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        showError(findViewById(R.id.txtPriceInstallmentCount), "");
                    }
                });

                // The installment period choices 1 to 12 are month counts. Their keys are stored
                // as ad.installmentPeriod.
                this.progressTitle = "دوره قسط ...";
                this.progressSubtitle = "";
                this.numericChoices = false;
                this.choiceLabels = new HashMap<>();
                this.choiceLabels.put(1, "هر ماه");
                this.choiceLabels.put(2, "هر 2 ماه");
                this.choiceLabels.put(3, "هر 3 ماه");
                this.choiceLabels.put(4, "هر 4 ماه");
                this.choiceLabels.put(5, "هر 5 ماه");
                this.choiceLabels.put(6, "هر 6 ماه");
                this.choiceLabels.put(7, "هر 7 ماه");
                this.choiceLabels.put(8, "هر 8 ماه");
                this.choiceLabels.put(9, "هر 9 ماه");
                this.choiceLabels.put(10, "هر 10 ماه");
                this.choiceLabels.put(11, "هر 11 ماه");
                this.choiceLabels.put(12, "هر 12 ماه");
                // ChoiceCursorTask reads the map just filled. The map must not be replaced until
                // get returns the cursor.
                Cursor AdInstallmentPeriodCursor = (new ChoiceCursorTask()).execute().get();
                Spinner AdInstallmentPeriod = findViewById(R.id.spnPriceInstallmentPeriod);
                // A stored installmentPeriod of -1 leaves the spinner on its first row.
                bindSpinner(AdInstallmentPeriodCursor, AdInstallmentPeriod, ad.installmentPeriod);
                AdInstallmentPeriod.setOnItemSelectedListener(clearExtraTextListener);

                this.progressTitle = null;
                this.progressSubtitle = null;
                this.choiceLabels = null;

                // Set only after all controls are wired, so a failure part way through means the
                // section is set up again on the next call.
                section2Loaded = true;

            }

        } catch (Exception e) {
        }

    }

    /**
     * اعتبار سنجی کنترلها در بخش کارکرد و قیمت
     * @return برقرار بودن شرایط برای پیمایش به قسمت بعد
     */
    private boolean validateSection2() {

        // Unlike the other validators, the cash path returns at the first price error, and an
        // installment total over the cap returns at once. The usage part and the rest of the
        // installment fields collect errors in validationResult.
        boolean validationResult;
        // خطای پیش پرداخت در صورت نبود خطای بازه، در پایان پاک میشود
        boolean clearDepositError = false;

        // The current year comes from the device clock. When buildPlace is 751 it is reduced by
        // 621, so it can be compared with a build year from the 1330-based range; for example,
        // 2024 becomes 1403.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Calendar.getInstance().getTime());
        int currentYear = calendar.get(Calendar.YEAR);
        if (ad.buildPlace == 751) currentYear -= 621;

        RadioGroup usageGroup = findViewById(R.id.rgUsage);
        // A used car needs a mileage. The draft and delivery fields are reset to -1 at the end of
        // this branch, so switching from draft to used does not send values left over from the
        // draft panel.
        if (usageGroup.getCheckedRadioButtonId() == R.id.rdoUsageUsed) {

            EditText editText = findViewById(R.id.txtUsage);
            String usage = editText.getText().toString().trim();
            if (usage.isEmpty()) {
                validationResult = false;
                showError(editText, "چند کیلومتر ؟");
            } else {
                // The separator from R.string.constant_thousand_separator is removed before
                // parsing. replaceAll treats that string as a regular expression.
                long usageValue = Long.valueOf(usage.replaceAll(getString(R.string.constant_thousand_separator), ""));
                // A mileage of zero is refused here, because the new radio button is the way to
                // send usage 0.
                if (usageValue == 0) {
                    validationResult = false;
                    showError(editText, "گزینه صفر را انتخاب کنید.");
                } else if (usageValue > 0) {
                    // age is clamped at 0 for build years later than the current year. The minimum
                    // mileage is the per-year resource value times age, and it is checked only for
                    // cars older than one year. If the resource were 5000, a car aged 3 would need
                    // at least 15000.
                    int age = currentYear - ad.buildYear;
                    if (age < 0) age = 0;
                    // The multiplication is done in int before widening to long, which is enough
                    // for realistic ages and per-year values.
                    long lowUsage = getResources().getInteger(R.integer.low_usage_per_year_to_submit) * age;
                    // Cars aged 0 or 1 skip the minimum, so any positive mileage passes for them.
                    if (age > 1 && usageValue < lowUsage) {
                        validationResult = false;
                        showError(editText, "تولید " + String.valueOf(ad.buildYear) + " دست کم " + new QueryBuilder().formatNumber(lowUsage) + " تا کارکرد داره !");
                    } else {
                        showError(editText, "");
                        ad.usage = (int) usageValue;
                        validationResult = true;
                    }
                } else {
                    validationResult = true;
                }
            }
            // These resets run whatever the mileage outcome, so a used ad never carries draft or
            // delivery values.
            ad.givingDurationType = -1;
            ad.givingDuration = -1;
            ad.draftDeliveryLocation = -1;
            ad.draftPlateCostResponsible = -1;
            ad.draftProfitPercent = -1;
            ad.isDraft = false;

        } else {

            // New and draft both store usage 0. They differ only in isDraft and in how old the
            // build year may be.
            TextView valNewCartexDraft = findViewById(R.id.valNewCartexDraft);
            String usageError = null;
            validationResult = true;
            switch (usageGroup.getCheckedRadioButtonId()) {
                case R.id.rdoUsageDraft:
                    // A draft needs a build year no more than one year before the current year.
                    // With current year 1403, 1402 passes and 1401 fails.
                    if (ad.buildYear < currentYear - 1) {
                        usageError = "تولید " + String.valueOf(ad.buildYear) + " نمیتونه حواله باشه !";
                    } else {
                        valNewCartexDraft.setText("");
                        valNewCartexDraft.setVisibility(View.GONE);
                        ad.usage = 0;
                        ad.isDraft = true;
                    }
                    break;
                case R.id.rdoUsageNew:
                    // A new car may be up to four years older than the current year. With current
                    // year 1403, 1399 passes and 1398 fails.
                    if (ad.buildYear < currentYear - 4) {
                        usageError = "تولید " + String.valueOf(ad.buildYear) + " بعیده که صفر باشه !";
                    } else {
                        valNewCartexDraft.setText("");
                        valNewCartexDraft.setVisibility(View.GONE);
                        ad.usage = 0;
                        ad.isDraft = false;
                    }
                    break;
            }
            // The usage error goes to the single valNewCartexDraft label with the shake animation,
            // not through showError, because both radio buttons share it.
            if (usageError != null) {
                valNewCartexDraft.setText(usageError);
                valNewCartexDraft.setVisibility(View.VISIBLE);
                valNewCartexDraft.setAnimation(shakeAnimation);
                validationResult = false;
            }

            // Delivery duration is checked for both new and draft cars. With no type and no
            // number, both values are cleared. Type 371 must have no number. Any other type needs
            // a number. For example, type 371 with 3 fails, while another type with 3 stores
            // givingDuration 3.
            long durationType = ((Spinner) findViewById(R.id.spnGivingDurationType)).getSelectedItemId();
            EditText editText = findViewById(R.id.txtGivingDuration);
            String duration = editText.getText().toString().trim();
            if (durationType == -1) {
                if (duration.isEmpty()) {
                    showError(editText, "");
                    ad.givingDurationType = -1;
                    ad.givingDuration = -1;
                } else {
                    validationResult = false;
                    showError(editText, "نوع مدت ؟");
                }
            } else if (durationType == 371) {
                // Type 371 is stored with givingDuration -1, so the server receives the type
                // without a duration.
                if (duration.isEmpty()) {
                    showError(editText, "");
                    ad.givingDurationType = (int) durationType;
                    ad.givingDuration = -1;
                } else {
                    validationResult = false;
                    showError(editText, "فوری، مدت نمیخواد !");
                }
            } else if (!duration.isEmpty()) {
                // Type and duration are stored together only when both are present.
                showError(editText, "");
                long durationValue = Long.valueOf(duration);
                ad.givingDurationType = (int) durationType;
                ad.givingDuration = (int) durationValue;
            } else {
                validationResult = false;
                showError(editText, "چه مدتی ؟");
            }

            Spinner deliveryLocation = findViewById(R.id.spnDraftDeliveryLocation);
            // Delivery location, plate-cost responsibility and profit percent are optional and
            // stored as read. A spinner with nothing chosen stores its current row id.
            ad.draftDeliveryLocation = (int) deliveryLocation.getSelectedItemId();
            Spinner plateCostResponsible = findViewById(R.id.spnDraftPlateCostResponsible);
            ad.draftPlateCostResponsible = (int) plateCostResponsible.getSelectedItemId();
            String profitPercent = ((EditText) findViewById(R.id.txtDraftProfitPercent)).getText().toString().trim();
            // An empty profit field stores -1. Any other text is parsed as an int.
            ad.draftProfitPercent = profitPercent.isEmpty() ? -1 : Integer.valueOf(profitPercent);

        }

        // Cash mode: after separators are removed, the price must lie between 1,000,000 and
        // 15,000,000,000. This path returns false at once on an error and skips the final return
        // of validationResult.
        if (((RadioGroup) findViewById(R.id.rgPrice)).getCheckedRadioButtonId() == R.id.rdoPriceCash) {

            ad.isInstallment = false;
            EditText editText = findViewById(R.id.txtPrice);
            String price = editText.getText().toString().trim();
            if (price.isEmpty()) {
                showError(editText, "قیمت چند ؟");
                return false;
            }
            // The separator is stripped exactly as for mileage, so text formatted by formatNumber
            // parses back to the same number.
            long priceValue = Long.valueOf(price.replaceAll(getString(R.string.constant_thousand_separator), ""));
            // The upper bound is parsed from a string so the literal stays a long without an L
            // suffix. For example, 900,000 fails and 250,000,000 passes.
            if (priceValue < 1000000L || priceValue > Long.valueOf("15000000000")) {
                showError(editText, "بنظر میاد، رقم مناسب نیست !");
                return false;
            }
            showError(editText, "");
            ad.price = priceValue;

        } else {

            ad.isInstallment = true;

            // Installment mode: the first deposit is required and must lie between 100,000 and
            // 5,000,000,000. An empty field stores -1, which also keeps the total check below from
            // running.
            EditText txtDeposit = findViewById(R.id.txtPriceInstallmentDeposit);
            String deposit = txtDeposit.getText().toString().trim();
            if (deposit.isEmpty()) {
                showError(txtDeposit, "پیش پرداخت ؟");
                validationResult = false;
                // clearDepositError is set both when the deposit is empty and when it is in range.
                // The total check below needs a known deposit, so in practice only an in-range
                // deposit lets it clear the shared label.
                clearDepositError = true;
                ad.installmentDeposit = -1;
            } else {
                long depositValue = Long.valueOf(deposit.replaceAll(getString(R.string.constant_thousand_separator), ""));
                if (depositValue >= 100000L && depositValue <= Long.valueOf("5000000000")) {
                    showError(txtDeposit, "");
                    clearDepositError = true;
                } else {
                    showError(txtDeposit, "بنظر میاد، رقم مناسب نیست !");
                    validationResult = false;
                }
                // The value is stored even when out of range, so the total check below runs on
                // what was typed.
                ad.installmentDeposit = depositValue;
            }

            // The second deposit is optional and uses the same range. An empty field stores -1,
            // which the total counts as zero.
            EditText txtDeposit2 = findViewById(R.id.txtPriceInstallmentDeposit2);
            String deposit2 = txtDeposit2.getText().toString().trim();
            if (deposit2.isEmpty()) {
                showError(txtDeposit2, "");
                ad.installmentDeposit2 = -1;
            } else {
                long deposit2Value = Long.valueOf(deposit2.replaceAll(getString(R.string.constant_thousand_separator), ""));
                if (deposit2Value >= 100000L && deposit2Value <= Long.valueOf("5000000000")) {
                    showError(txtDeposit2, "");
                } else {
                    showError(txtDeposit2, "بنظر میاد، رقم مناسب نیست !");
                    validationResult = false;
                }
                ad.installmentDeposit2 = deposit2Value;
            }

            // Each installment amount must lie between 10,000 and 1,000,000,000. The upper bound
            // fits in an int, so the int cast below keeps every in-range value exact.
            EditText txtEachAmount = findViewById(R.id.txtPriceInstallmentEachAmount);
            String eachAmount = txtEachAmount.getText().toString().trim();
            if (eachAmount.isEmpty()) {
                showError(txtEachAmount, "مبلغ هر قسط ؟");
                validationResult = false;
            } else {
                long eachAmountValue = Long.valueOf(eachAmount.replaceAll(getString(R.string.constant_thousand_separator), ""));
                if (eachAmountValue >= 10000L && eachAmountValue <= Long.valueOf("1000000000")) {
                    showError(txtEachAmount, "");
                } else {
                    showError(txtEachAmount, "بنظر میاد، رقم مناسب نیست !");
                    validationResult = false;
                }
                // The amount is stored even when it is out of range, as with the deposits, so the
                // total below uses the typed figure.
                ad.installmentEachAmount = (int) eachAmountValue;
            }

            EditText txtCount = findViewById(R.id.txtPriceInstallmentCount);
            String count = txtCount.getText().toString().trim();
            Spinner spnPeriod = findViewById(R.id.spnPriceInstallmentPeriod);
            long period = spnPeriod.getSelectedItemId();
            // Count and period go together. With neither, the count field shows the error. With a
            // count but no period, the period spinner shows it. With a period but no count, the
            // count field shows it. Both are stored only when both are present.
            if (count.isEmpty() && period == -1) {
                showError(txtCount, "تعداد و دوره قسط ها ؟");
                validationResult = false;
            } else if (!count.isEmpty()) {
                if (period == -1) {
                    showError(spnPeriod, "دوره قسط ؟");
                    validationResult = false;
                } else {
                    showError(spnPeriod, "");
                    long countValue = Long.valueOf(count);
                    ad.installmentCount = (int) countValue;
                    ad.installmentPeriod = (int) period;
                }
            } else {
                showError(txtCount, "تعداد قسط ها ؟");
                validationResult = false;
            }

            // The total price is computed when the deposit, each amount and count are all known:
            // deposit plus the second deposit or 0, plus count times each amount. For example,
            // 100,000,000 + 0 + 12 × 20,000,000 gives 340,000,000.
            if (ad.installmentDeposit != -1 && ad.installmentEachAmount != -1 && ad.installmentCount != -1) {
                // The count is widened to long before the multiplication, so a large count times a
                // large amount does not overflow int.
                ad.price = ad.installmentDeposit + (ad.installmentDeposit2 == -1 ? 0 : ad.installmentDeposit2) + (long) ad.installmentCount * ad.installmentEachAmount;
                EditText txtDepositTotal = findViewById(R.id.txtPriceInstallmentDeposit);
                // A total over 50,000,000,000 reports its error on the first deposit field and
                // returns false at once.
                if (ad.price > Long.valueOf("50000000000")) {
                    showError(txtDepositTotal, "جمع پیش پرداخت و قسط ها زیاد شده !");
                    return false;
                }
                // The deposit label is cleared only when the deposit's own check did not leave an
                // error on it.
                if (clearDepositError) showError(txtDepositTotal, "");
            }

        }

        // For installment ads, true also requires that the usage part passed.
        return validationResult;

    }

    /**
     * حذف متن خطا و تنظیم نمایش منطقه آزاد بر اساس نوع پلاک
     */
    AdapterView.OnItemSelectedListener plateTypeListener = new AdapterView.OnItemSelectedListener() {
        // This listener works like clearExtraTextListener, except that only -1 counts as no
        // choice. It also switches the plate extras by type: id 11 shows the not-installed
        // checkbox and hides the free-zone spinner, and id 12 does the reverse and unchecks the
        // box.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (view != null) {
                // The error label is found the same way as in clearExtraTextListener: up to seven
                // parents to the nearest RelativeLayout, whose last child is the label.
                Spinner spinner = (Spinner) (view.getParent());
                if (!(id == -1)) {
                    ViewParent layout = spinner.getParent();
                    for (int i = 0; i < 7; i++)
                        if (layout != null && layout instanceof RelativeLayout) {
                            RelativeLayout rlSpinner = (RelativeLayout) layout;
                            View txtValidation = rlSpinner.getChildAt(rlSpinner.getChildCount() - 1);
                            if (txtValidation != null && txtValidation instanceof TextView) {
                                txtValidation.setVisibility(View.GONE);
                                ((TextView) txtValidation).setText("");
                            }
                            break;
                        } else
                            layout = layout.getParent();
                }
            }
            CheckBox chkPlateNotInstalled = findViewById(R.id.chkPlateNotInstalled);
            // The row id is narrowed to a short for the switch. Any id other than 11 or 12 leaves
            // both extras as they are. This part runs even when view is null.
            switch ((new Long(id).shortValue())) {
                case 11:
                    findViewById(R.id.spnPlateRegionFreeZone).setVisibility(View.GONE);
                    chkPlateNotInstalled.setVisibility(View.VISIBLE);
                    break;
                case 12:
                    findViewById(R.id.spnPlateRegionFreeZone).setVisibility(View.VISIBLE);
                    chkPlateNotInstalled.setVisibility(View.GONE);
                    chkPlateNotInstalled.setChecked(false);
                    break;
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing
        }
    };

    /**
     * مقداردهی اولیه به بخش وضعیت خودرویی
     */
    private void initSection3() {

        // Any exception is caught, and section3Loaded stays false so the whole setup is tried
        // again on the next call.
        try {

            if (!section3Loaded) {

                this.progressTitle = "";
                this.progressSubtitle = "پلاک";
                // Category 10 fills the plate-type spinner. Its listener is plateTypeListener, so
                // choosing a type also shows or hides the free-zone spinner and the not-installed
                // checkbox.
                Cursor AdPlateTypeCursor = (new CategoryCursorTask()).execute(10).get();
                Spinner AdPlateType = findViewById(R.id.spnPlateType);
                bindSpinner(AdPlateTypeCursor, AdPlateType, ad.plateTypeId);
                AdPlateType.setOnItemSelectedListener(plateTypeListener);

                this.progressTitle = "منطقه آزاد ...";
                this.progressSubtitle = "";
                // Category 70 lists free zones. validateSection3 requires a choice only for plate
                // type 12 on build place 753.
                Cursor AdPlateFreeZoneCursor = (new CategoryCursorTask()).execute(70).get();
                Spinner AdPlateFreeZone = findViewById(R.id.spnPlateRegionFreeZone);
                bindSpinner(AdPlateFreeZoneCursor, AdPlateFreeZone, ad.plateFreeZone);
                AdPlateFreeZone.setOnItemSelectedListener(clearExtraTextListener);

                this.progressTitle = "وضعیت بدنه ...";
                this.progressSubtitle = "";
                // Category 700 lists body conditions. validateSection3 requires one only for a car
                // with mileage.
                Cursor AdBodyStatusCursor = (new CategoryCursorTask()).execute(700).get();
                Spinner AdBodyStatus = findViewById(R.id.spnBodyStatus);
                bindSpinner(AdBodyStatusCursor, AdBodyStatus, ad.bodyStatus);
                AdBodyStatus.setOnItemSelectedListener(clearExtraTextListener);

                this.progressTitle = "درصد سالمی لاستیک ها ...";
                this.progressSubtitle = "";
                // numericChoices is true only for the tyre list, whose keys are percentages from
                // 100 down to 50, with 49 for the lowest choice. It is reset to false before the
                // next list.
                this.numericChoices = true;
                this.choiceLabels = new HashMap<>();
                this.choiceLabels.put(100, "100 درصد");
                this.choiceLabels.put(90, "90 درصد");
                this.choiceLabels.put(80, "80 درصد");
                this.choiceLabels.put(70, "70 درصد");
                this.choiceLabels.put(60, "60 درصد");
                this.choiceLabels.put(50, "50 درصد");
                // 49 is the key stored for the lowest band. validateSection3 counts 9999, not -1,
                // as no tyre choice.
                this.choiceLabels.put(49, "زیر 50 درصد");
                Cursor AdTirePercentCursor = (new ChoiceCursorTask()).execute().get();
                Spinner AdTirePercent = findViewById(R.id.spnTirePercent);
                bindSpinner(AdTirePercentCursor, AdTirePercent, ad.tirePercent);
                AdTirePercent.setOnItemSelectedListener(clearExtraTextListener);

                this.progressTitle = "ماه پایان بیمه ...";
                this.progressSubtitle = "";
                // The month list uses keys 1 to 12 as the stored insuranceExpireMonth values.
                this.numericChoices = false;
                this.choiceLabels = new HashMap<>();
                this.choiceLabels.put(1, "برج 1 (فروردین)");
                this.choiceLabels.put(2, "برج 2 (اردیبهشت)");
                this.choiceLabels.put(3, "برج 3 (خرداد)");
                this.choiceLabels.put(4, "برج 4 (تیر)");
                this.choiceLabels.put(5, "برج 5 (مرداد)");
                this.choiceLabels.put(6, "برج 6 (شهریور)");
                this.choiceLabels.put(7, "برج 7 (مهر)");
                this.choiceLabels.put(8, "برج 8 (آبان)");
                this.choiceLabels.put(9, "برج 9 (آذر)");
                this.choiceLabels.put(10, "برج 10 (دی)");
                this.choiceLabels.put(11, "برج 11 (بهمن)");
                this.choiceLabels.put(12, "برج 12 (اسفند)");
                Cursor AdInsuranceExpireMonthCursor = (new ChoiceCursorTask()).execute().get();
                Spinner AdInsuranceExpireMonth = findViewById(R.id.spnInsuranceExpireMonth);
                bindSpinner(AdInsuranceExpireMonthCursor, AdInsuranceExpireMonth, ad.insuranceExpireMonth);
                AdInsuranceExpireMonth.setOnItemSelectedListener(clearExtraTextListener);

                this.progressTitle = "سال پایان بیمه ...";
                this.progressSubtitle = "";
                this.numericChoices = false;
                this.choiceLabels = new HashMap<>();
                // The insurance-year choices are the maximum-year setting and one year either
                // side, so with the default 1401 they are 1400, 1401 and 1402.
                int currentYear = new QueryBuilder().getInt(getString(R.string.key_year_max_value), 1401);
                this.choiceLabels.put(currentYear - 1, "سال " + Integer.toString(currentYear - 1));
                this.choiceLabels.put(currentYear, "سال " + Integer.toString(currentYear));
                this.choiceLabels.put(currentYear + 1, "سال " + Integer.toString(currentYear + 1));
                Cursor AdInsuranceExpireYearCursor = (new ChoiceCursorTask()).execute().get();
                Spinner AdInsuranceExpireYear = findViewById(R.id.spnInsuranceExpireYear);
                bindSpinner(AdInsuranceExpireYearCursor, AdInsuranceExpireYear, ad.insuranceExpireYear);
                AdInsuranceExpireYear.setOnItemSelectedListener(clearExtraTextListener);

                this.progressTitle = "نوع بیمه ...";
                this.progressSubtitle = "";
                Cursor AdInsuranceTypeCursor = (new CategoryCursorTask()).execute(240).get();
                Spinner AdInsuranceType = findViewById(R.id.spnInsuranceType);
                bindSpinner(AdInsuranceTypeCursor, AdInsuranceType, ad.insuranceType);
                AdInsuranceType.setOnItemSelectedListener(clearExtraTextListener);

                // The 'none' and 'all' radios hide the years field and clear its error. Only
                // rdoInsuranceDiscountYearHas shows the field. validateSection3 stores 0 for none
                // and 99 for all.
                RadioGroup AdInsuranceDiscountYear = findViewById(R.id.rgInsuranceDiscountYear);
                AdInsuranceDiscountYear.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        EditText editText = (EditText) findViewById(R.id.txtInsuranceDiscountYear);
                        switch (checkedId) {
                            case R.id.rdoInsuranceDiscountYearAll:
                            case R.id.rdoInsuranceDiscountYearNo:
                                editText.setVisibility(View.GONE);
                                showError(editText, "");
                                break;
                            case R.id.rdoInsuranceDiscountYearHas:
                                editText.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });
                EditText txtInsuranceDiscountYear = findViewById(R.id.txtInsuranceDiscountYear);
                // Edit mode maps the stored value back: 0 selects none, 99 selects all, and any
                // other value selects rdoInsuranceDiscountYearHas with the number, or with an
                // empty field when the value is -1.
                if (editMode) {
                    if (ad.insuranceDiscountYears == 0) {
                        txtInsuranceDiscountYear.setText("");
                        ((RadioButton) findViewById(R.id.rdoInsuranceDiscountYearNo)).setChecked(true);
                    } else if (ad.insuranceDiscountYears == 99) {
                        txtInsuranceDiscountYear.setText("");
                        ((RadioButton) findViewById(R.id.rdoInsuranceDiscountYearAll)).setChecked(true);
                    } else {
                        if (ad.insuranceDiscountYears == -1)
                            txtInsuranceDiscountYear.setText("");
                        else
                            txtInsuranceDiscountYear.setText(String.valueOf(ad.insuranceDiscountYears));
                        ((RadioButton) findViewById(R.id.rdoInsuranceDiscountYearHas)).setChecked(true);
                    }
                }
                // Typing in the years field clears its error label.
                txtInsuranceDiscountYear.addTextChangedListener(new ValidationWatcher(txtInsuranceDiscountYear) {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        showError(findViewById(R.id.txtInsuranceDiscountYear), "");
                    }
                });

                this.progressTitle = null;
                this.progressSubtitle = null;
                this.choiceLabels = null;

                section3Loaded = true;

            }

        } catch (Exception e) {
        }

    }

    /**
     * اعتبار سنجی کنترلها در بخش وضعیت خودرویی
     * @return برقرار بودن شرایط برای پیمایش به قسمت بعد
     */
    private boolean validateSection3() {

        // Most fields here are required only for used cars. Each check passes with no choice when
        // ad.usage is 0, which validateSection2 sets for new and draft cars.
        boolean                 validationResult = true;
        final RadioGroup        radioGroup;
        EditText                editText;
        Spinner                 spinner;

        spinner = findViewById(R.id.spnPlateType);
        long plateType = spinner.getSelectedItemId();
        // plateTypeId is stored before any check. plateNotInstalled is refreshed only for type 11,
        // so for other types it keeps its previous value.
        ad.plateTypeId = (int) plateType;
        if (plateType == 11) {
            CheckBox chkNotInstalled = findViewById(R.id.chkPlateNotInstalled);
            ad.plateNotInstalled = chkNotInstalled.isChecked();
        }
        // A type 11 plate marked as not installed is refused when the car has mileage, because
        // only a new or draft car may lack its plate.
        if (ad.plateTypeId == 11 && ad.plateNotInstalled && ad.usage != 0) {
            validationResult = false;
            showError(spinner, "ماشین کارکرده، پلاک نشده !");
        } else {
            // Plate type 12 is refused for build places 751 and 752. For 753 it requires a free
            // zone. Any other build place accepts every plate type without storing a free zone.
            if (ad.buildPlace == 751) {
                if (ad.plateTypeId == 12) {
                    validationResult = false;
                    showError(spinner, "خودرو داخلی، پلاک منطقه آزاد نمیشه !");
                } else {
                    showError(spinner, "");
                }
            } else if (ad.buildPlace == 752) {
                if (ad.plateTypeId == 12) {
                    validationResult = false;
                    showError(spinner, "خودرو شرکتی، پلاک منطقه آزاد نمیشه !");
                } else {
                    showError(spinner, "");
                }
            } else if (ad.buildPlace == 753) {
                // For build place 753, type 12 needs a free-zone choice. Any other type clears
                // plateFreeZone to -1, so an earlier zone is not sent.
                if (ad.plateTypeId == 12) {
                    spinner = findViewById(R.id.spnPlateRegionFreeZone);
                    long plateFreeZone = spinner.getSelectedItemId();
                    if (plateFreeZone == -1) {
                        validationResult = false;
                        showError(spinner, "کدوم منطقه آزاد ؟");
                    } else {
                        showError(spinner, "");
                        ad.plateFreeZone = (int) plateFreeZone;
                    }
                } else {
                    showError(spinner, "");
                    ad.plateFreeZone = -1;
                }
            } else {
                showError(spinner, "");
            }
        }

        {
            spinner = findViewById(R.id.spnBodyStatus);
            long bodyStatus = spinner.getSelectedItemId();
            // Body status is required only when ad.usage is not 0. Otherwise the selected id,
            // which may be -1, is stored as it is.
            if (ad.usage != 0 && bodyStatus == -1) {
                validationResult = false;
                showError(spinner, "وضعیت بدنه ؟");
            } else {
                showError(spinner, "");
                ad.bodyStatus = (int) bodyStatus;
            }
        }

        {
            spinner = findViewById(R.id.spnTirePercent);
            long tirePercent = spinner.getSelectedItemId();
            // The tyre spinner's no-choice id is 9999 rather than -1. clearExtraTextListener and
            // bindSpinner also treat 9999 as no choice.
            if (ad.usage != 0 && tirePercent == 9999) {
                validationResult = false;
                showError(spinner, "لاستیک ها ؟");
            } else {
                showError(spinner, "");
                ad.tirePercent = (int) tirePercent;
            }
        }

        {
            spinner = findViewById(R.id.spnInsuranceExpireMonth);
            long insuranceExpireMonth = spinner.getSelectedItemId();
            Spinner spinner2 = findViewById(R.id.spnInsuranceExpireYear);
            long insuranceExpireYear = spinner2.getSelectedItemId();
            // Month and year must be given together or left empty together. Both empty is allowed
            // only for a new car. Errors appear on the year spinner's label so one label serves
            // the pair, and the values are stored only when both are present.
            if (insuranceExpireMonth == -1 && insuranceExpireYear == -1) {
                if (ad.usage == 0) {
                    showError(spinner2, "");
                } else {
                    validationResult = false;
                    showError(spinner2, "سال و ماه بیمه ؟");
                }
            } else if (insuranceExpireMonth == -1 && insuranceExpireYear != -1) {
                validationResult = false;
                showError(spinner2, "ماه پایان بیمه ؟");
            } else if (insuranceExpireMonth != -1 && insuranceExpireYear == -1) {
                validationResult = false;
                showError(spinner2, "سال پایان بیمه ؟");
            } else {
                showError(spinner2, "");
                ad.insuranceExpireMonth = (int) insuranceExpireMonth;
                ad.insuranceExpireYear = (int) insuranceExpireYear;
            }
        }

        {
            spinner = findViewById(R.id.spnInsuranceType);
            long insuranceType = spinner.getSelectedItemId();
            if (ad.usage != 0 && insuranceType == -1) {
                validationResult = false;
                showError(spinner, "نوع بیمه ؟");
            } else {
                showError(spinner, "");
                ad.insuranceType = (int) insuranceType;
            }
        }

        {
            radioGroup = findViewById(R.id.rgInsuranceDiscountYear);
            editText = findViewById(R.id.txtInsuranceDiscountYear);
            // The discount radio group maps to a stored count: none gives 0, all gives 99, and
            // rdoInsuranceDiscountYearHas gives the typed number. An empty number is allowed only
            // for a new car and then stores -1. With no radio checked, nothing is stored.
            switch (radioGroup.getCheckedRadioButtonId()) {
                case R.id.rdoInsuranceDiscountYearNo:
                    ad.insuranceDiscountYears = 0;
                    break;
                case R.id.rdoInsuranceDiscountYearAll:
                    ad.insuranceDiscountYears = 99;
                    break;
                case R.id.rdoInsuranceDiscountYearHas:
                    String insuranceDiscountYear = editText.getText().toString().trim();
                    if (insuranceDiscountYear.isEmpty()) {
                        if (ad.usage == 0) {
                            showError(editText, "");
                            ad.insuranceDiscountYears = -1;
                        } else {
                            validationResult = false;
                            showError(editText, "چند سال تخفیف بیمه ؟");
                        }
                    } else {
                        showError(editText, "");
                        ad.insuranceDiscountYears = Integer.valueOf(insuranceDiscountYear);
                    }
                    break;
            }
        }

        return validationResult;

    }

    /**
     * مقداردهی اولیه به بخش تماس
     */
    private void initSection4() {

        // Any exception is caught, and section4Loaded stays false so the setup repeats on the next
        // call.
        try {

            if (!section4Loaded) {

                EditText editText;
                RelativeLayout layout = findViewById(R.id.lyPhoneNumber);

                // For any user type other than 1, the account phone from QueryBuilder.getUserPhone
                // is shown with a checkbox that hides it, and the mobile field becomes an optional
                // second number. For type 1 the account phone row is hidden and phoneIsHidden is
                // forced to true.
                if (!(userType == 1)) {
                    TextView lblPhoneNumber = findViewById(R.id.lblPhoneNumber);
                    lblPhoneNumber.setText(new QueryBuilder().getUserPhone());
                    layout.setVisibility(View.VISIBLE);
                    ((EditText) findViewById(R.id.txtMobile)).setHint("تلفن همراه دوم (اختیاری)");
                    CheckBox chkIsVisible = findViewById(R.id.chkPhoneIsVisible);
                    // The checkbox state is phoneIsHidden itself: checked means the account phone
                    // is hidden.
                    chkIsVisible.setChecked(ad.phoneIsHidden);
                    // A strike-through marks the account phone while phoneIsHidden is true.
                    if (ad.phoneIsHidden) {
                        lblPhoneNumber.setTextColor(ContextCompat.getColor(this, R.color.colorSmokyDarkestMost));
                        lblPhoneNumber.setPaintFlags(lblPhoneNumber.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // The listener keeps the label's colour and strike-through in step with the
                    // checkbox as the user toggles it.
                    chkIsVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            TextView lblPhone = findViewById(R.id.lblPhoneNumber);
                            // Checking greys out and strikes through the account phone. Unchecking
                            // restores it and clears the mobile error when both extra numbers are
                            // empty, because the 'at least one number' rule in validateSection4
                            // applies only while the account phone is hidden.
                            if (isChecked) {
                                lblPhone.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSmokyDarkestMost));
                                lblPhone.setPaintFlags(lblPhone.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                lblPhone.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                                lblPhone.setPaintFlags(lblPhone.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                                EditText txtMobile = findViewById(R.id.txtMobile);
                                EditText txtTel = findViewById(R.id.txtTel);
                                // The mobile error is cleared only when both fields are empty,
                                // since that is the case the hidden-phone rule reported.
                                if (txtMobile.getText().toString().isEmpty() && txtTel.getText().toString().isEmpty())
                                    showError(txtMobile, "");
                            }
                        }
                    });
                } else {
                    // Type 1 users always have phoneIsHidden true. validateSection4 sets it again,
                    // so the value cannot drift.
                    ad.phoneIsHidden = true;
                    layout.setVisibility(View.GONE);
                    ((EditText) findViewById(R.id.txtMobile)).setHint("تلفن همراه");
                }

                editText = findViewById(R.id.txtMobile);
                // The stored mobile and landline are restored in edit mode. Typing in either field
                // clears that field's error.
                if (editMode && ad.mobile != null) editText.setText(ad.mobile);
                editText.addTextChangedListener(new PhoneWatcher(editText) {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        showError(findViewById(R.id.txtMobile), "");
                    }
                });

                editText = findViewById(R.id.txtTel);
                if (editMode && ad.tel != null) editText.setText(ad.tel);
                editText.addTextChangedListener(new PhoneWatcher(editText) {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        showError(findViewById(R.id.txtTel), "");
                    }
                });

                // Contact hours are whole hours. The start list runs from 8 to 21 and the end list
                // from 9 to 22, so every start has at least one later end. validateSection4
                // requires the start to be below the end.
                this.progressTitle = "";
                this.progressSubtitle = "";
                this.numericChoices = false;
                this.choiceLabels = new HashMap<>();
                this.choiceLabels.put(8, "از 08:00");
                this.choiceLabels.put(9, "از 09:00");
                this.choiceLabels.put(10, "از 10:00");
                this.choiceLabels.put(11, "از 11:00");
                this.choiceLabels.put(12, "از 12:00");
                this.choiceLabels.put(13, "از 13:00");
                this.choiceLabels.put(14, "از 14:00");
                this.choiceLabels.put(15, "از 15:00");
                this.choiceLabels.put(16, "از 16:00");
                this.choiceLabels.put(17, "از 17:00");
                this.choiceLabels.put(18, "از 18:00");
                this.choiceLabels.put(19, "از 19:00");
                this.choiceLabels.put(20, "از 20:00");
                this.choiceLabels.put(21, "از 21:00");
                // The start-hour keys 8 to 21 are the values stored in ad.contactHourFrom.
                Cursor AdContactHourFromCursor = (new ChoiceCursorTask()).execute().get();
                Spinner AdContactHourFrom = findViewById(R.id.spnContactHourFrom);
                bindSpinner(AdContactHourFromCursor, AdContactHourFrom, ad.contactHourFrom);
                AdContactHourFrom.setOnItemSelectedListener(clearExtraTextListener);

                // The end-hour list replaces the map only after the start list's cursor has been
                // built by get.
                this.progressTitle = "";
                this.progressSubtitle = "";
                this.numericChoices = false;
                this.choiceLabels = new HashMap<>();
                this.choiceLabels.put(9, "تا 9:00");
                this.choiceLabels.put(10, "تا 10:00");
                this.choiceLabels.put(11, "تا 11:00");
                this.choiceLabels.put(12, "تا 12:00");
                this.choiceLabels.put(13, "تا 13:00");
                this.choiceLabels.put(14, "تا 14:00");
                this.choiceLabels.put(15, "تا 15:00");
                this.choiceLabels.put(16, "تا 16:00");
                this.choiceLabels.put(17, "تا 17:00");
                this.choiceLabels.put(18, "تا 18:00");
                this.choiceLabels.put(19, "تا 19:00");
                this.choiceLabels.put(20, "تا 20:00");
                this.choiceLabels.put(21, "تا 21:00");
                this.choiceLabels.put(22, "تا 22:00");
                Cursor AdContactHourToCursor = (new ChoiceCursorTask()).execute().get();
                Spinner AdContactHourTo = findViewById(R.id.spnContactHourTo);
                bindSpinner(AdContactHourToCursor, AdContactHourTo, ad.contactHourTo);
                AdContactHourTo.setOnItemSelectedListener(clearExtraTextListener);

                // setRegion writes the region caption for the stored region id. A -1 region shows
                // an empty caption, and validateSection4 later asks for a region.
                setRegion(ad.regionId);

                // A null description leaves the field empty.
                if (editMode && ad.description != null)
                    ((EditText) findViewById(R.id.txtDescription)).setText(String.valueOf(ad.description));

                this.progressTitle = null;
                this.progressSubtitle = null;
                this.choiceLabels = null;

                section4Loaded = true;

            }

        } catch (Exception e) {
        }

    }

    /**
     * اعتبار سنجی کنترلها در بخش تماس
     * @return برقرار بودن شرایط برای پیمایش به قسمت بعد
     */
    private boolean validateSection4() {

        // As with the other validators, every field is checked and validationResult collects the
        // answer, while valid values are copied into ad.
        boolean                 validationResult = true;
        EditText                editText;
        Spinner                 spinner;
        View                    lookupView;

        CheckBox chkPhoneIsVisible = findViewById(R.id.chkPhoneIsVisible);
        EditText txtMobile = findViewById(R.id.txtMobile);
        String phone1 = txtMobile.getText().toString().trim();
        EditText txtTel = findViewById(R.id.txtTel);
        String phone2 = txtTel.getText().toString().trim();

        // Type 1 users must give a mobile number. The landline is optional.
        if (userType == 1) {

            ad.phoneIsHidden = true;

            if (phone1.isEmpty()) {
                validationResult = false;
                showError(txtMobile, "تلفن همراه لازمه !");
            } else {
                // A mobile is 09 followed by nine digits, 11 digits in all. For example,
                // 09121234567 passes and 9121234567 fails.
                if (phone1.matches("^09([0-9]{9})$")) {
                    showError(txtMobile, "");
                    ad.mobile = phone1;
                } else {
                    validationResult = false;
                    showError(txtMobile, "تلفن همراه 11 رقمی و با 09 شروع میشه.");
                }
            }

            if (!phone2.isEmpty()) {
                // A landline is 0, then a digit from 1 to 8, then five to nine more digits, 7 to
                // 11 digits in all. For example, 0211234567 passes and 0912345 fails.
                if (phone2.matches("^0[1-8]([0-9]{5,9})$")) {
                    showError(txtTel, "");
                    ad.tel = phone2;
                } else {
                    validationResult = false;
                    showError(txtTel, "تلفن ثابت 7 تا 11 رقمی، با کد شهر باشد.");
                }
            } else showError(txtTel, "");

        } else {

            // For other users at least one extra number is required only while the account phone
            // is hidden. The single & operators evaluate all three parts, which is harmless since
            // none of them has side effects.
            if (chkPhoneIsVisible.isChecked() & phone1.isEmpty() & phone2.isEmpty()) {
                validationResult = false;
                showError(txtMobile, "دست کم، یک شماره تماس لازمه !");
            } else {
                // The landline uses the same pattern as for type 1 users.
                if (!phone2.isEmpty()) {
                    if (phone2.matches("^0[1-8]([0-9]{5,9})$")) {
                        showError(txtTel, "");
                        ad.tel = phone2;
                    } else {
                        validationResult = false;
                        showError(txtTel, "شماره تلفن ثابت 7 تا 11 رقمی، با کد شهر.");
                    }
                } else showError(txtTel, "");
                if (!phone1.isEmpty()) {
                    if (phone1.matches("^09([0-9]{9})$")) {
                        // A valid mobile is still refused when it equals the account phone, when
                        // the landline equals the account phone, or when the mobile and landline
                        // are the same. For example, a mobile equal to the account phone fails.
                        if ((phone2.isEmpty() || new QueryBuilder().getUserPhone().compareTo(phone2) != 0)
                                && (phone1.isEmpty() || new QueryBuilder().getUserPhone().compareTo(phone1) != 0)
                                && (phone2.isEmpty() || phone1.isEmpty() || phone2.compareTo(phone1) != 0)) {
                            showError(txtMobile, "");
                            ad.mobile = phone1;
                        } else {
                            validationResult = false;
                            showError(txtMobile, "شماره تماس ها، تکراری هستند !");
                        }
                    } else {
                        validationResult = false;
                        showError(txtMobile, "شماره تلفن همراه 11 رقمی و با 09 شروع میشه.");
                    }
                } else showError(txtMobile, "");
            }

            // For these users phoneIsHidden follows the checkbox, whether or not the numbers
            // passed.
            ad.phoneIsHidden = chkPhoneIsVisible.isChecked();

        }

        spinner = findViewById(R.id.spnContactHourFrom);
        Spinner spinner2 = findViewById(R.id.spnContactHourTo);
        // Both hours are stored before the check. A start not below the end, such as 14 to 14 or
        // 15 to 9, fails with the error on the start spinner. With nothing chosen both are -1,
        // which also fails.
        ad.contactHourFrom = (int) spinner.getSelectedItemId();
        ad.contactHourTo = (int) spinner2.getSelectedItemId();
        // Because the check is start >= end, each failing pair shows one message on the start
        // spinner only.
        if ((ad.contactHourFrom >= ad.contactHourTo)) {
            validationResult = false;
            showError(spinner, "این که زمانی نمیشه !");
        } else {
            showError(spinner, "");
        }

        // A region is required. ad.regionId is set only through setRegion, which writes -1 when no
        // region is set.
        lookupView = findViewById(R.id.lkpRegion);
        if (ad.regionId == -1) {
            validationResult = false;
            showError(lookupView, "محل بازدید ؟");
        } else {
            showError(lookupView, "");
        }

        editText = findViewById(R.id.txtDescription);
        String description = editText.getText().toString().trim();
        // A description longer than 1200 characters after trimming is refused. An empty one is
        // stored as null.
        if (description.length() > 1200) {
            validationResult = false;
            showError(editText, "بیشتر از 1,200 حروف شده !");
        } else {
            showError(editText, "");
            // Storing null instead of an empty string lets the edit-mode restore in initSection4
            // skip the field.
            ad.description = description.isEmpty() ? null : description;
        }

        return validationResult;

    }

    /**
     * مقداردهی اولیه به بخش تصاویر
     */
    private void initSection5() {

        // Any exception is caught, and section5Loaded stays false so the loading repeats on the
        // next call.
        try {

            if (!section5Loaded) {

                // Only edit mode fills photos in advance. A new ad starts with every slot as the
                // layout defines it.
                if (editMode) {

                    QueryBuilder    queryBuilder = new QueryBuilder();
                    RelativeLayout  layout = null;
                    ImageView       image = null;

                    // Each saved picture fills the next slot in order. With more than six
                    // pictures, the seventh would reach the default case with a null layout, so
                    // the list is expected to hold at most six.
                    for (int i = 0; i < ad.pictures.size(); i++) {
                        switch (i + 1) {
                            case 1:
                                layout = findViewById(R.id.lyPhoto1);
                                image = (ImageView) findViewById(R.id.imgPhoto1);
                                break;
                            case 2:
                                layout = findViewById(R.id.lyPhoto2);
                                image = (ImageView) findViewById(R.id.imgPhoto2);
                                break;
                            case 3:
                                layout = findViewById(R.id.lyPhoto3);
                                image = (ImageView) findViewById(R.id.imgPhoto3);
                                break;
                            case 4:
                                layout = findViewById(R.id.lyPhoto4);
                                image = (ImageView) findViewById(R.id.imgPhoto4);
                                break;
                            case 5:
                                layout = findViewById(R.id.lyPhoto5);
                                image = (ImageView) findViewById(R.id.imgPhoto5);
                                break;
                            case 6:
                                layout = findViewById(R.id.lyPhoto6);
                                image = (ImageView) findViewById(R.id.imgPhoto6);
                                break;
                            default:
                                layout = null;
                                image = null;
                                break;
                        }
                        // The slot's container is shown before the image loads, so the slot counts
                        // as taken at once for onActivityResult's free-slot scan.
                        layout.setVisibility(View.VISIBLE);
                        // The database-id tag makes uploadPhoto skip this picture and makes
                        // deletePhoto remove it through the server.
                        image.setTag(R.id.image_id_in_db, ad.pictures.get(i).id);
                        image.setTag(R.id.image_uri_in_device, null);
                        // ImageLoadTask loads the picture from the URL built by getPictureUrl from
                        // the ad's photo folder, code and file name.
                        new ImageLoadTask(image).execute(queryBuilder.getPictureUrl(ad.photoFolder, true, ad.code, ad.pictures.get(i).fileName));
                    }

                    // With six or more saved pictures the add button is hidden, since every slot
                    // is used.
                    if (ad.pictures.size() >= 6)
                        findViewById(R.id.btnPhotoAdd).setVisibility(View.GONE);
                    else findViewById(R.id.btnPhotoAdd).setVisibility(View.VISIBLE);

                }

                // Set whether or not in edit mode, so returning to section 5 never reloads
                // pictures over the user's changes.
                section5Loaded = true;

            }

        } catch (Exception e) {
        }

    }

    /**
     * اعتبار سنجی کنترلها در بخش تصاویر
     * @return برقرار بودن شرایط برای پیمایش به قسمت بعد
     */
    private boolean validatePhotos() {

        // A used car needs at least one photo. Photos fill and shift toward slot 1, so checking
        // that slot 1 is visible is enough. New and draft cars need no photo.
        boolean validationResult = true;

        // ad.usage comes from validateSection2, so this check is only meaningful after section 2
        // has been passed.
        if (ad.usage != 0 && findViewById(R.id.lyPhoto1).getVisibility() != View.VISIBLE) {
            validationResult = false;
            showError(findViewById(R.id.valPhoto), "برای خودروی کارکرده، عکس لازمه !");
        } else {
            showError(findViewById(R.id.valPhoto), "");
        }

        return validationResult;

    }

    /**
     * آماده سازی قسمت آخر
     */
    private void prepareEndSection() {
    }

    /**
     * فراخوانی ارسال مشخصات خودرو
     * @param view ویوی فراخوانده شده
     */
    public void clickSubmit(View view) {

        // While a delete request is running, photoActionsEnabled is false and submitting is
        // refused, so the slots cannot shift under the upload chain.
        if (!photoActionsEnabled) {

            Toast.makeText(ActivitySell.this, "در حال حذف عکس ...", Toast.LENGTH_SHORT).show();

        } else {

            // The send confirmation is always asked first. Starting the chain takes both the
            // confirmation and a passing photo check.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivitySell.this);
            alertDialogBuilder.setMessage("موافق با ارسال آگهی هستید ؟");
            alertDialogBuilder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {

                    dialog.dismiss();

                    // clickNext(null) checks the photo section and moves to the end screen. The
                    // chain starts only if that succeeds.
                    if (clickNext(null)) {
                        // A new ad begins with the details request. An edit begins at the first
                        // photo and sends its details last, through AdEdit.
                        runSubmitStep(editMode ? SubmitStep.Pic1 : SubmitStep.AdCreateBegin, true, null, null);
                    }

                }
            });
            alertDialogBuilder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }

    }

    /**
     * تلاش دوباره برای ارسال پس از خطا
     * @param view ویوی فراخوانده شده
     */
    public void clickRetry(View view) {
        // Pending submit requests tagged AD_SUBMIT are cancelled, so a late callback cannot
        // advance the old chain after the retry.
        AppController.getInstance().getRequestQueue().cancelAll("AD_SUBMIT");
        // In edit mode, or when ad.id is still -1 because the details request never succeeded, the
        // user goes back to the photo section to submit again from the start.
        if (editMode || ad.id == -1) {
            clickPrevious(null);
        } else {
            // A created ad is kept, and the chain restarts at the first photo. Photos already
            // uploaded carry a database-id tag and are skipped, so only the missing ones and the
            // final confirmation are sent again.
            runSubmitStep(submitStep = SubmitStep.Pic1, true, null, null);
        }
    }

    /**
     * بازگشت به مرحله قبل
     * @param view ویوی فراخوانده شده
     */
    public void clickPrevious(View view) {

        // Works like clickNext without any checks. The visible section is found from the end
        // screen back to section 2, the previous section's init runs and does nothing if it is
        // already loaded, and visibility and buttons are switched. On section 1 nothing happens.
        QueryBuilder queryBuilder = new QueryBuilder();
        LinearLayout layout = null;

        if ((findViewById(R.id.sec_6_End)).getVisibility() == View.VISIBLE) {

            // Leaving the end screen restores Previous and Send and keeps Next hidden, matching
            // how clickNext shows section 5.
            initSection5();
            (findViewById(R.id.sec_6_End)).setVisibility(View.GONE);
            layout = findViewById(R.id.sec_5_Photo);
            (layout).setVisibility(View.VISIBLE);
            layout.requestFocus();
            queryBuilder.hideKeyboard(layout);

            (findViewById(R.id.btnNext)).setVisibility(View.GONE);
            (findViewById(R.id.btnPre)).setVisibility(View.VISIBLE);
            (findViewById(R.id.btnSend)).setVisibility(View.VISIBLE);

        } else if ((findViewById(R.id.sec_5_Photo)).getVisibility() == View.VISIBLE) {

            // Going back to section 4 shows Next again and hides Send, since only section 5 offers
            // submitting.
            initSection4();
            (findViewById(R.id.sec_5_Photo)).setVisibility(View.GONE);
            layout = findViewById(R.id.sec_4_Contact);
            (layout).setVisibility(View.VISIBLE);
            layout.requestFocus();
            queryBuilder.hideKeyboard(layout);

            (findViewById(R.id.btnNext)).setVisibility(View.VISIBLE);
            (findViewById(R.id.btnPre)).setVisibility(View.VISIBLE);
            (findViewById(R.id.btnSend)).setVisibility(View.GONE);

        } else if ((findViewById(R.id.sec_4_Contact)).getVisibility() == View.VISIBLE) {

            initSection3();
            (findViewById(R.id.sec_4_Contact)).setVisibility(View.GONE);
            layout = findViewById(R.id.sec_3_Status);
            (layout).setVisibility(View.VISIBLE);
            layout.requestFocus();
            queryBuilder.hideKeyboard(layout);

        } else if ((findViewById(R.id.sec_3_Status)).getVisibility() == View.VISIBLE) {

            initSection2();
            (findViewById(R.id.sec_3_Status)).setVisibility(View.GONE);
            layout = findViewById(R.id.sec_2_UsagePrice);
            (layout).setVisibility(View.VISIBLE);
            layout.requestFocus();
            queryBuilder.hideKeyboard(layout);

        } else if ((findViewById(R.id.sec_2_UsagePrice)).getVisibility() == View.VISIBLE) {

            // Returning to section 1 hides Previous because there is no earlier section. Section
            // 1's setup runs only if it never finished.
            initSection1();
            (findViewById(R.id.sec_2_UsagePrice)).setVisibility(View.GONE);
            layout = findViewById(R.id.sec_1_Info);
            (layout).setVisibility(View.VISIBLE);
            layout.requestFocus();
            queryBuilder.hideKeyboard(layout);

            (findViewById(R.id.btnPre)).setVisibility(View.GONE);

        }

    }

    /**
     * انتخاب تصویر از گالری گوشی
     * @param view ویوی فراخوانده شده
     */
    public void clickSelectPicture(View view) {

        // Any unexpected failure while checking the permission or opening the picker shows a
        // generic error toast.
        try {

            // Runtime permissions apply from Android M. Below that, or once permission is granted,
            // the gallery opens at once with request code 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivitySell.this);

                // There are three cases. Before any request, a message explains the need and then
                // asks. After a request, when shouldShowRequestPermissionRationale is false and
                // the system no longer shows its own prompt, the user is sent to the app settings
                // screen. Otherwise the explanation and request are repeated.
                if (!permissionRequested) {
                    alertDialogBuilder.setMessage(getString(R.string.message_permission_to_files));
                    alertDialogBuilder.setNeutralButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(ActivitySell.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        }
                    });
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(ActivitySell.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // This dialog uses a custom inflated layout instead of a message and offers
                    // the app details settings screen as the only way forward.
                    alertDialogBuilder.setView(getLayoutInflater().inflate(R.layout.layout_dialog_permit, null));
                    alertDialogBuilder.setNeutralButton("تنظیمات دسترسی", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The settings intent targets this app's own package through a
                            // package: Uri.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                            // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                } else {
                    alertDialogBuilder.setMessage(getString(R.string.message_permission_to_files));
                    alertDialogBuilder.setNeutralButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(ActivitySell.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        }
                    });
                }

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } else startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);

        } catch (Exception e) {
            // Every failure in this method ends in the same toast. The slots stay as they were.
            Toast.makeText(ActivitySell.this, "خطای ناشناخته !! لطفا گزارش دهید.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * دستور حذف عکس از سرور
     * @param image تصویر مورد نظر
     * @param imageNumber شماره عکس
     */
    private void deletePhoto(final ImageView image, final int imageNumber) {

        // Any exception sets photoActionsEnabled back to true in the catch, so a failed delete
        // never blocks later photo actions.
        try {

            // photoActionsEnabled is cleared for the whole operation and restored on every exit:
            // in both network callbacks, after a local removal, and in the catch.
            photoActionsEnabled = false;

            if (image != null) {

                // A photo saved on the server, with a database id and no device URI, is removed
                // with a POST and the slots shift only after the server confirms. A local photo,
                // with a device URI and no id, is shifted out at once. Any other combination of
                // tags leaves the slots unchanged.
                if (image.getTag(R.id.image_id_in_db) != null && image.getTag(R.id.image_uri_in_device) == null) {

                    // The database-id tag holds an Integer, set by initSection5 from the ad's
                    // picture list or by uploadPhoto from the server's reply.
                    int imgID = (Integer) image.getTag(R.id.image_id_in_db);

                    // The picture id is appended to pictureRUrl, and the request has no body.
                    Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, ApiUrls.pictureRUrl + String.valueOf(imgID), null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Attachment responseAttachment = new Attachment();
                                    responseAttachment.id = response.optInt("I", -1);
                                    if (responseAttachment.id != -1) {
                                        // Only a confirmed delete shifts the slots, so a failed
                                        // request leaves the picture where the user can still see
                                        // it.
                                        shiftPhotosFrom(imageNumber);
                                    } else {
                                        responseAttachment.message = response.optString("M");
                                        responseAttachment.detail = response.optString("MD");
                                        QueryBuilder queryBuilder = new QueryBuilder();
                                        // The toast text comes from the response's MD field
                                        // through getJsonString, with a fixed fallback text.
                                        Toast.makeText(ActivitySell.this, queryBuilder.getJsonString(response, "MD", "خطا: عکس پاک نشد !"), Toast.LENGTH_LONG).show();
                                    }
                                    photoActionsEnabled = true;
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    ValueHolder errorMessage = new QueryBuilder().parseError(error);
                                    Toast.makeText(ActivitySell.this, errorMessage.text, Toast.LENGTH_SHORT).show();
                                    photoActionsEnabled = true;
                                }
                            }
                    );

                    // A 10-second timeout with no retries and no caching, so each delete is sent
                    // once.
                    request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    request.setShouldCache(false);
                    request.setTag("AD_PICTURE_DELETE");
                    AppController.getInstance().addToRequestQueue(request);
                    // Returns before the final reset, because the callbacks re-enable photo
                    // actions when the request ends.
                    return;

                } else if (image.getTag(R.id.image_id_in_db) == null && image.getTag(R.id.image_uri_in_device) != null) {
                    // A local photo has nothing on the server to delete, so it is removed from the
                    // slots at once.
                    shiftPhotosFrom(imageNumber);
                }

            }

            // Reached after a local removal or when the image had no usable tags. Photo actions
            // are enabled again at once.
            photoActionsEnabled = true;

        } catch (Exception e) {
            photoActionsEnabled = true;
        }

    }

    /**
     * جابجایی عکس ها
     * @param imageNumber شماره عکس
     */
    private void shiftPhotosFrom(final int imageNumber)  {

        // Slide photos into position
        switch (imageNumber) {
            // The cases have no break until case 6, so from the removed slot onward each slot
            // takes the picture of the next one and slot 6 is always cleared. For example,
            // removing slot 2 of four filled slots copies 3 into 2 and 4 into 3; slot 4 then finds
            // slot 5 empty and is hidden.
            case 1:
                movePhoto((ImageView) findViewById(R.id.imgPhoto1), (ImageView) findViewById(R.id.imgPhoto2), (RelativeLayout) findViewById(R.id.lyPhoto1));
            case 2:
                movePhoto((ImageView) findViewById(R.id.imgPhoto2), (ImageView) findViewById(R.id.imgPhoto3), (RelativeLayout) findViewById(R.id.lyPhoto2));
            case 3:
                movePhoto((ImageView) findViewById(R.id.imgPhoto3), (ImageView) findViewById(R.id.imgPhoto4), (RelativeLayout) findViewById(R.id.lyPhoto3));
            case 4:
                movePhoto((ImageView) findViewById(R.id.imgPhoto4), (ImageView) findViewById(R.id.imgPhoto5), (RelativeLayout) findViewById(R.id.lyPhoto4));
            case 5:
                movePhoto((ImageView) findViewById(R.id.imgPhoto5), (ImageView) findViewById(R.id.imgPhoto6), (RelativeLayout) findViewById(R.id.lyPhoto5));
            case 6:
                movePhoto((ImageView) findViewById(R.id.imgPhoto6), null, (RelativeLayout) findViewById(R.id.lyPhoto6));
                // The add button is shown again because removing a photo always frees at least one
                // slot.
                findViewById(R.id.btnPhotoAdd).setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * جابجایی عکس
     * @param targetImage تصویر مقصد
     * @param sourceImage تصویر منبع
     * @param targetLayout لایه مقصد
     */
    private void movePhoto(ImageView targetImage, ImageView sourceImage, RelativeLayout targetLayout) {

        // The target is cleared first and then takes the source's drawable and both tags when the
        // source has a picture. Otherwise the target's container is hidden, which frees the slot
        // for onActivityResult's scan.
        clearImage(targetImage);

        // A null source is passed only for slot 6, which has no next slot, so slot 6 is always
        // hidden.
        if (sourceImage != null) {

            if (sourceImage.getDrawable() != null) {

                // The Drawable object is shared, not copied. The next movePhoto call clears only
                // the source ImageView, so the shared drawable stays on the target.
                targetImage.setImageDrawable(sourceImage.getDrawable());
                targetImage.setTag(R.id.image_id_in_db, sourceImage.getTag(R.id.image_id_in_db));
                targetImage.setTag(R.id.image_uri_in_device, sourceImage.getTag(R.id.image_uri_in_device));
                return;

            } else if (targetLayout == null) return;

        } else if (targetLayout == null) return;

        // An empty source means every later slot is empty too, so hiding the target container
        // keeps the filled slots together from slot 1.
        targetLayout.setVisibility(View.GONE);

    }

    /**
     * خالی کردن شمایل عکس
     * @param image تصویر هدف
     */
    private void clearImage(ImageView image) {
        // Every image source and both tags are reset. An emptied slot is then tagged neither as
        // saved nor as local, and deletePhoto and uploadPhoto both treat it as empty.
        image.setImageURI(null);
        image.setImageBitmap(null);
        image.setImageDrawable(null);
        image.setTag(R.id.image_id_in_db, null);
        image.setTag(R.id.image_uri_in_device, null);
    }

    /**
     * نمایش وضعیت مراحل ارسال و خطاها
     * @param currentStep مرحله جاری ارسال
     * @param displayStatusView ویوی نشانگر مرحله
     * @param serverError پیام خطای دریافتی از سرور
     * @param localError خطای ارتباط
     */
    private void showSendStatus(SubmitStep currentStep, View displayStatusView, Attachment serverError, ValueHolder localError) {

        // Each call first hides the sending list container, the progress indicator and both error
        // panels, then shows exactly one of them: the no-connection panel, the error panel or the
        // progress indicator. A local error takes priority over a server error.
        View    view;

        // hide send activity
        findViewById(R.id.lyrSending).setVisibility(View.GONE);
        findViewById(R.id.pbProgressing).setVisibility(View.GONE);
        findViewById(R.id.lyrError).setVisibility(View.GONE);
        findViewById(R.id.lyrNoConnection).setVisibility(View.GONE);

        TextView text;

        // localError carries Volley failures parsed by QueryBuilder.parseError and failures built
        // in uploadPhoto's catch. serverError carries replies in which the server reported
        // failure.
        if (localError != null) {

            hideSendIndicators();

            // When noConnection is true on a local error, it is shown as the no-connection panel.
            // Otherwise the error texts are filled in, keeping the layout defaults for empty
            // values.
            if (localError.noConnection) {
                view = findViewById(R.id.lyrNoConnection);
            } else {
                text = (TextView) findViewById(R.id.txtErrorMessage);
                if (localError.text != null && !localError.text.isEmpty()) text.setText(localError.text);
                text = (TextView) findViewById(R.id.txtErrorSubMessage);
                if (localError.detail != null && !localError.detail.isEmpty()) text.setText(localError.detail);
                view = findViewById(R.id.lyrError);
            }

        } else if (serverError != null) {

            // Server errors always use the general error panel. Their message and detail replace
            // the panel text only when they are not empty.
            hideSendIndicators();

            text = (TextView) findViewById(R.id.txtErrorMessage);
            if (serverError.message != null && !serverError.message.isEmpty()) text.setText(serverError.message);
            text = (TextView) findViewById(R.id.txtErrorSubMessage);
            if (serverError.detail != null && !serverError.detail.isEmpty()) text.setText(serverError.detail);
            view = findViewById(R.id.lyrError);

        } else {

            // With no error, the line for the step just finished is added to the list. The first
            // step of a run clears older lines, AdCreateBegin for a new ad and Pic1 for an edit,
            // so lines build up during one run and start over on a retry.
            if (currentStep != null) {

                // Lines from an earlier failed run are hidden only at the first step of a new run,
                // so a restart at Pic1 for a new ad keeps the earlier start line visible.
                boolean hideItems = editMode ? currentStep == SubmitStep.Pic1 : currentStep == SubmitStep.AdCreateBegin;

                if (hideItems)
                    hideSendIndicators();

                if (displayStatusView != null)
                    displayStatusView.setVisibility(View.VISIBLE);

                // The list container is shown for every step, even when no new line is added.
                findViewById(R.id.lyrSending).setVisibility(View.VISIBLE);

            }

            // The progress indicator is shown whenever there is no error, including when
            // currentStep is null.
            view = findViewById(R.id.pbProgressing);

        }

        // Exactly one of the three chosen views becomes visible here.
        view.setVisibility(View.VISIBLE);

    }

    /**
     * مخفی کردن مشخصات مراحل ارسال و ارسال موفق
     */
    private void hideSendIndicators() {
        // All eight step lines are hidden: the start line, one line per photo and the completion
        // line.
        findViewById(R.id.txtSendStart).setVisibility(View.GONE);
        findViewById(R.id.txtSendImage1).setVisibility(View.GONE);
        findViewById(R.id.txtSendImage2).setVisibility(View.GONE);
        findViewById(R.id.txtSendImage3).setVisibility(View.GONE);
        findViewById(R.id.txtSendImage4).setVisibility(View.GONE);
        findViewById(R.id.txtSendImage5).setVisibility(View.GONE);
        findViewById(R.id.txtSendImage6).setVisibility(View.GONE);
        findViewById(R.id.txtSendComplete).setVisibility(View.GONE);
    }

    /**
     * انجام مرحله از فرایند ارسال و نمایش خطا در صورت بروز
     */
    private void runSubmitStep(SubmitStep stepToRun, boolean showSubmitStatus, Attachment attachedDataMessage, ValueHolder errorMessage) {

        // An error from the previous request stops the chain here. submitStep has already moved
        // past the failed step, so clickRetry decides where to resume instead of continuing from
        // it.
        if (errorMessage != null || attachedDataMessage != null) {
            showSendStatus(null, null, attachedDataMessage, errorMessage);
            return;
        }

        // The progress caption names the request now running; each case below replaces it.
        TextView            txtSubmitProgressing = findViewById(R.id.pbProgressingText);

        // Each case first advances submitStep to the next step, then shows the line for the step
        // just finished and starts this step's request. The request's callback calls back here
        // with submitStep. For a new ad the order is AdCreateBegin, Pic1 to Pic6, AdCreateEnd,
        // ReachEnd; for an edit it is Pic1 to Pic6, AdEdit, ReachEnd.
        switch (stepToRun) {
            case AdCreateBegin:
                // Setting the next step before starting the request means the callback's
                // runSubmitStep(submitStep, ...) moves forward without knowing which step it came
                // from.
                submitStep = SubmitStep.Pic1;
                showSendStatus(SubmitStep.AdCreateBegin, null, attachedDataMessage, errorMessage);
                txtSubmitProgressing.setText("مشخصات خودرو");
                submitAdDetails();
                break;
            case Pic1:
                submitStep = SubmitStep.Pic2;
                // In edit mode no start line is shown, because no details request came before the
                // photos.
                if (showSubmitStatus) showSendStatus(SubmitStep.Pic1, editMode ? null : findViewById(R.id.txtSendStart), attachedDataMessage, errorMessage);
                txtSubmitProgressing.setText("تصویر ۱");
                // uploadPhoto calls straight back into this method with status display off for
                // empty or already saved slots, so skipped photos add no line.
                uploadPhoto((ImageView) findViewById(R.id.imgPhoto1));
                break;
            case Pic2:
                submitStep = SubmitStep.Pic3;
                if (showSubmitStatus) showSendStatus(SubmitStep.Pic2, findViewById(R.id.txtSendImage1), attachedDataMessage, errorMessage);
                txtSubmitProgressing.setText("تصویر ۲");
                uploadPhoto((ImageView) findViewById(R.id.imgPhoto2));
                break;
            case Pic3:
                submitStep = SubmitStep.Pic4;
                if (showSubmitStatus) showSendStatus(SubmitStep.Pic3, findViewById(R.id.txtSendImage2), attachedDataMessage, errorMessage);
                txtSubmitProgressing.setText("تصویر ۳");
                uploadPhoto((ImageView) findViewById(R.id.imgPhoto3));
                break;
            case Pic4:
                submitStep = SubmitStep.Pic5;
                if (showSubmitStatus) showSendStatus(SubmitStep.Pic4, findViewById(R.id.txtSendImage3), attachedDataMessage, errorMessage);
                txtSubmitProgressing.setText("تصویر ۴");
                uploadPhoto((ImageView) findViewById(R.id.imgPhoto4));
                break;
            case Pic5:
                submitStep = SubmitStep.Pic6;
                if (showSubmitStatus) showSendStatus(SubmitStep.Pic5, findViewById(R.id.txtSendImage4), attachedDataMessage, errorMessage);
                txtSubmitProgressing.setText("تصویر ۵");
                uploadPhoto((ImageView) findViewById(R.id.imgPhoto5));
                break;
            case Pic6:
                // After the last photo the path splits by mode: a new ad is confirmed with
                // AdCreateEnd, and an edit sends its updated details with AdEdit.
                submitStep = editMode ? SubmitStep.AdEdit : SubmitStep.AdCreateEnd;
                if (showSubmitStatus) showSendStatus(SubmitStep.Pic6, findViewById(R.id.txtSendImage5), attachedDataMessage, errorMessage);
                txtSubmitProgressing.setText("تصویر ۶");
                uploadPhoto((ImageView) findViewById(R.id.imgPhoto6));
                break;
            case AdCreateEnd:
                // Both final steps move on to ReachEnd, which only navigates and sends nothing.
                submitStep = SubmitStep.ReachEnd;
                if (showSubmitStatus) showSendStatus(SubmitStep.AdCreateEnd, findViewById(R.id.txtSendImage6), attachedDataMessage, errorMessage);
                txtSubmitProgressing.setText("تایید پایان ارسال");
                confirmSubmission();
                break;
            case AdEdit:
                submitStep = SubmitStep.ReachEnd;
                if (showSubmitStatus) showSendStatus(SubmitStep.AdEdit, findViewById(R.id.txtSendImage6), attachedDataMessage, errorMessage);
                txtSubmitProgressing.setText("مشخصات خودرو ..");
                updateAd();
                break;
            // On success ActivitySellEnd opens with the ad code and the edit flag, and this form
            // closes.
            case ReachEnd:
                showSendStatus(SubmitStep.ReachEnd, findViewById(R.id.txtSendComplete), attachedDataMessage, errorMessage);
                txtSubmitProgressing.setText("لطفا منتظر بمانید ..");
                // The ad code is passed as a String extra, and IsEdit as a boolean.
                Intent intent = new Intent(this, ActivitySellEnd.class);
                intent.putExtra("AdCode", String.valueOf(ad.code));
                intent.putExtra("IsEdit", editMode);
                startActivity(intent);
                finish();
                break;
        }

    }

    /**
     * ارسال مشخصات و درصورت موفقیت، شماره آگهی دریافت میشود
     */
    private void submitAdDetails() {

        // The whole ad is serialised by SellAd.toJson. If that returns null, no request is sent.
        JSONObject request = SellAd.toJson(ad);
        // The JSON body goes to createBeginUrl. The reply gives the ad id and code needed by every
        // later step.
        if (request != null) {

            // The request is posted as JSON, and the reply is read as a JSONObject.
            Request<JSONObject> getAdCode = new JsonObjectRequest(Request.Method.POST, ApiUrls.createBeginUrl, request,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            QueryBuilder queryBuilder = new QueryBuilder();
                            Attachment attachedMessage = new Attachment();
                            attachedMessage.id = response.optLong("I", -1);
                            attachedMessage.message = queryBuilder.getJsonString(response, "M", null);
                            attachedMessage.detail = queryBuilder.getJsonString(response, "MD", null);

                            // The "I" field holds the new ad id and "M" holds the ad code as a
                            // string. Integer.valueOf on "M" throws if the server sends a
                            // non-numeric message with a valid id.
                            if (attachedMessage.id != -1) {
                                // ad.id is the server id that uploads and the confirmation use.
                                // ad.code is the code passed to ActivitySellEnd.
                                ad.id = (int) attachedMessage.id;
                                ad.code = Integer.valueOf(attachedMessage.message);
                                // submitStep was set to Pic1 before this request, so the chain
                                // moves on to the first photo.
                                runSubmitStep(submitStep, true, null, null);
                            } else {
                                // A missing or -1 id shows the server's M and MD texts on the
                                // error panel and stops the chain.
                                runSubmitStep(submitStep, true, attachedMessage, null);
                            }

                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures are turned into a ValueHolder, which shows
                            // either the no-connection panel or the error panel.
                            ValueHolder errorMessage = new QueryBuilder().parseError(error);
                            runSubmitStep(submitStep, true, null, errorMessage);
                        }
                    }
            );

            // 10-second timeout, no retries and no cache, as for the other submit requests. The
            // AD_SUBMIT tag is what clickRetry cancels.
            getAdCode.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            getAdCode.setShouldCache(false);
            getAdCode.setTag("AD_SUBMIT");
            AppController.getInstance().addToRequestQueue(getAdCode);

        }

    }

    /**
     * ویرایش آگهی
     */
    private void updateAd() {

        // The user id from QueryBuilder.getUserId is set on ad before serialising, so the edit
        // request carries it in its body.
        ad.userId = new QueryBuilder().getUserId();
        JSONObject request = SellAd.toJson(ad);
        Request<JSONObject> getAdCode = new JsonObjectRequest(Request.Method.POST, ApiUrls.editUrl, request,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        int responseAdCode;
                        responseAdCode = response.optInt("I", -1);

                        // On failure the response's M and MD fields become the error panel text
                        // through an Attachment.
                        if (responseAdCode != -1) {
                            runSubmitStep(submitStep, true, null, null);
                        } else {
                            QueryBuilder queryBuilder = new QueryBuilder();
                            Attachment attachedMessage = new Attachment();
                            attachedMessage.id = responseAdCode;
                            attachedMessage.message = queryBuilder.getJsonString(response, "M", null);
                            attachedMessage.detail = queryBuilder.getJsonString(response, "MD", null);
                            runSubmitStep(submitStep, true, attachedMessage, null);
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ValueHolder errorMessage = new QueryBuilder().parseError(error);
                        runSubmitStep(submitStep, true, null, errorMessage);
                    }
                }
        );

        // Same 10-second, no-retry, uncached settings and AD_SUBMIT tag as the other submit
        // requests.
        getAdCode.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getAdCode.setShouldCache(false);
        getAdCode.setTag("AD_SUBMIT");
        AppController.getInstance().addToRequestQueue(getAdCode);

    }

    /**
     * ارسال تصویر
     * @param image تصویر مورد نظر
     */
    private void uploadPhoto(final ImageView image) {

        try {

            // Empty slots, slots with no device URI and pictures already saved are skipped by
            // calling straight back into runSubmitStep with status display off, so the next step
            // starts at once.
            if (image == null ||
                    (image.getTag(R.id.image_id_in_db) != null) ||
                    (image.getTag(R.id.image_uri_in_device) == null)) {
                runSubmitStep(submitStep, false, null, null);
                return;
            }

            String encodedImage;
            // Uploads are capped at 1200x900 and sent as base64 JPEG at quality 90 in a form
            // field. scaleBitmap keeps the image's aspect inside that cap.
            Bitmap bitmap = loadScaledBitmap((Uri) image.getTag(R.id.image_uri_in_device), 1200, 900, true);
            // The compressed bytes are collected in memory and then base64-encoded as a single
            // string.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // bitmap is null when the image cannot be read. compress then throws, and the catch
            // below reports the upload failure.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            byte[] byteArray = stream.toByteArray();
            // The encoded string is captured by getParams below, which Volley calls when it builds
            // the request body.
            encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

            // Request a string response from the provided URL.
            Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.uploadUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The body is the new picture id as plain text. On success the image
                            // is retagged as saved, so a later retry skips it.
                            int responsePictureId = Integer.valueOf(response.trim());

                            // -1 means the server rejected the picture. The error panel then shows
                            // a fixed upload-failure text.
                            if (responsePictureId != -1) {
                                image.setTag(R.id.image_id_in_db, responsePictureId);
                                image.setTag(R.id.image_uri_in_device, null);
                                runSubmitStep(submitStep, true, null, null);
                            } else {
                                // The Attachment here only carries the texts for showSendStatus.
                                // Its id is the -1 the server returned.
                                Attachment itemError = new Attachment();
                                itemError.id = responsePictureId;
                                itemError.message = "ارسال ناموفق !";
                                itemError.detail = "در ارسال یک یا چند عکس ناموفق بود.";
                                runSubmitStep(submitStep, true, itemError, null);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ValueHolder errorMessage = new QueryBuilder().parseError(error);
                            runSubmitStep(submitStep, true, null, errorMessage);
                        }
                    }
            ) {
                // getParams supplies the ad id from the details step and the encoded image as the
                // POST form fields.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // ad.id is read when the request body is built, after submitAdDetails or the
                    // edit-mode ad has set it.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("AdID", String.valueOf(ad.id));
                    params.put("PictureString", encodedImage);
                    return params;
                }
            };

            // Uploads get a 90-second timeout instead of 10, still with no retries, to allow for
            // large images.
            request.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            request.setTag("AD_SUBMIT");
            AppController.getInstance().addToRequestQueue(request);

        } catch (Exception e) {
            // A picture that cannot be read or encoded ends the pipeline on the error panel.
            runSubmitStep(submitStep, true, null, new ValueHolder(false, "ارسال ناموفق !", "در ارسال یک یا چند عکس ناموفق بود."));
        }

    }

    /**
     * تایید ارسال مشخصات
     */
    private void confirmSubmission() {

        // Request a string response from the provided URL.
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.createEndUrl + String.valueOf(ad.id),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The body must be the same id as ad.id. -1 on either side, or a different
                        // id, shows the completion error; otherwise the chain reaches ReachEnd.
                        int responseAdId = Integer.valueOf(response.trim());

                        // A mismatch counts as a failure even when the server returned a valid id,
                        // so completion is confirmed only for this exact ad.
                        if (ad.id == -1 || responseAdId == -1 || ad.id != responseAdId) {
                            Attachment itemError = new Attachment();
                            itemError.id = responseAdId;
                            itemError.message = "تکمیل ناموفق !";
                            itemError.detail = "ارسال مشخصات و عکس ها انجام شد، ولی در مرحله پایانی ایرادی مانع تکمیل شد.";
                            runSubmitStep(submitStep, true, itemError, null);
                        } else {
                            runSubmitStep(submitStep, true, null, null);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ValueHolder errorMessage = new QueryBuilder().parseError(error);
                        runSubmitStep(submitStep, true, null, errorMessage);
                    }
                }
        ) {
            // getParams returns only the default, so the request sends no form fields and the ad
            // id travels in the URL.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return super.getParams();
            }
        };

        // Same 10-second, no-retry, uncached settings and AD_SUBMIT tag as the other submit
        // requests.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        request.setTag("AD_SUBMIT");
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * نمایش مدال جستجوی برند
     * @param view ویوی فراخوانده شده
     */
    public void clickLookupBrand(View view) {
        // Each lookup opens as a fragment that replaces the activity's content view under a fixed
        // tag and is added to the back stack. onBackPressed and onOptionsItemSelected look for
        // exactly these tags.
        new QueryBuilder().hideKeyboard(findViewById(R.id.sec_1_Info));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Because of addToBackStack, the framework's back handling, reached through
        // super.onBackPressed, removes the fragment instead of closing the activity.
        fragmentTransaction.replace(android.R.id.content, new BrandLookupFragment(), "DialogFragmentLookupBrand").addToBackStack(null).commit();
    }

    /**
     * نمایش مدال جستجوی رنگ
     * @param view ویوی فراخوانده شده
     */
    public void clickLookupColor(View view) {
        // The keyboard is hidden before the color lookup opens, as for the other lookups.
        new QueryBuilder().hideKeyboard(findViewById(R.id.sec_1_Info));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ColorLookupFragment colorLookupFragment = new ColorLookupFragment();
        // A view tag of 'Body' marks a body-color lookup. Any other tag means indoor color, and
        // clickSelectColor later reads isBodyColor to pick the setter.
        colorLookupFragment.isBodyColor = view.getTag().toString().contentEquals("Body");
        fragmentTransaction.replace(android.R.id.content, colorLookupFragment, "DialogFragmentLookupColor").addToBackStack(null).commit();
    }

    /**
     * نمایش مدال جستجوی آپشن ها
     * @param view ویوی فراخوانده شده
     */
    public void clickLookupOption(View view) {
        new QueryBuilder().hideKeyboard(findViewById(R.id.sec_1_Info));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The option fragment is opened without extra state. It reads and writes the ad's option
        // flags itself through clickSelectOption.
        fragmentTransaction.replace(android.R.id.content, new OptionFragment(), "DialogFragmentLookupOption").addToBackStack(null).commit();
    }

    /**
     * انتخاب رنگ
     * @param view ویوی فراخوانده شده
     */
    public void clickSelectColor(View view) {
        // Color picks are routed here from the fragment's views. Without the fragment under its
        // tag, the click is ignored.
        ColorLookupFragment colorLookupFragment = (ColorLookupFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentLookupColor");
        if (colorLookupFragment != null) {
            boolean isBody = colorLookupFragment.isBodyColor;
            // The tapped color view's tag holds the color id, parsed as a short and passed to the
            // matching setter.
            short colorCode = Short.valueOf(view.getTag().toString());
            if (isBody) setBodyColor(colorCode);
            else setIndoorColor(colorCode);
            // The lookup is dismissed after the color is stored, which returns the user to section
            // 1.
            colorLookupFragment.dismiss();
        }
    }

    /**
     * انتخاب آپشن
     * @param view ویوی فراخوانده شده
     */
    public void clickSelectOption(View view) {
        // The option fragment records the chosen option itself. The activity only routes the click
        // to it and closes it.
        OptionFragment optionFragment = (OptionFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentLookupOption");
        if (optionFragment != null) {
            // The option is applied before dismissing, so the fragment still exists while it
            // handles the click.
            optionFragment.clickSelectOption(view);
            optionFragment.dismiss();
        }
    }

    /**
     * نمایش مدال جستجوی محل بازدید
     * @param view ویوی فراخوانده شده
     */
    public void clickLookupRegion(View view) {
        // The keyboard is hidden on the contact section, where the region lookup is opened.
        new QueryBuilder().hideKeyboard(findViewById(R.id.sec_4_Contact));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        RegionLookupFragment lookupFragment = new RegionLookupFragment();
        // source tells the region fragment that the sell form opened it.
        lookupFragment.source = "Sell";
        fragmentTransaction.replace(android.R.id.content, lookupFragment, "DialogFragmentLookupRegion").addToBackStack(null).commit();
    }

    /**
     * بستن مقدار برند
     * @param view ویوی فراخوانده شده
     */
    public void clickCloseBrandValue(View view) {
        // Close clicks inside the brand lookup are sent on to the fragment. Without it, nothing
        // happens.
        BrandLookupFragment brandLookupFragment = (BrandLookupFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentLookupBrand");
        if (brandLookupFragment != null) brandLookupFragment.clickCloseBrandValue(view);
    }

    /**
     * بستن مقدار محل بازدید
     * @param view ویوی فراخوانده شده
     */
    public void clickCloseRegionValue(View view) {
        // Close clicks inside the region lookup are sent on to the fragment. Without it, nothing
        // happens.
        RegionLookupFragment regionLookupFragment = (RegionLookupFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentLookupRegion");
        if (regionLookupFragment != null) regionLookupFragment.clickCloseRegionValue(view);
    }

    /**
     * مقداردهی رنگ بدنه
     * @param colorID کد رنگ مد نظر
     */
    public void setBodyColor(int colorID) {
        // ad.bodyColor is written before the caption. If the name lookup throws, the value is
        // reset to -1, so validateSection1 asks for a color again.
        ad.bodyColor = colorID;
        String caption;
        try {
            TextView lkpBodyColor = findViewById(R.id.lkpBodyColor);
            // -1 shows an empty caption. Any other id shows its resolved name after a fixed
            // prefix.
            if (colorID != -1) {
                caption = "رنگ بدنه: " + new NameResolver().getNameValueName(colorID);
                lkpBodyColor.setText(caption);
                // Only the body color clears an error label, because it is the only required
                // color.
                showError(lkpBodyColor, "");
            } else {
                lkpBodyColor.setText("");
            }
        } catch (Exception e) {
            // The reset keeps ad from holding a color id whose name could not be resolved.
            ad.bodyColor = -1;
        }
    }

    /**
     * مقداردهی رنگ داخل
     * @param colorID کد رنگ مد نظر
     */
    public void setIndoorColor(int colorID) {
        // Same pattern as setBodyColor for the indoor color, without error handling on the label,
        // since the indoor color is optional.
        ad.indoorColor = colorID;
        String caption;
        try {
            TextView lkpIndoorColor = findViewById(R.id.lkpIndoorColor);
            if (colorID != -1) {
                caption = "رنگ داخل: " + new NameResolver().getNameValueName(colorID);
                lkpIndoorColor.setText(caption);
            } else {
                lkpIndoorColor.setText("");
            }
        } catch (Exception e) {
            // The indoor color falls back to -1 when its name cannot be resolved.
            ad.indoorColor = -1;
        }
    }

    /**
     * نمایش متن آپشن های انتخاب شده
     */
    public void showOptions() {

        // Any exception while building the caption is caught, and the option label keeps its
        // previous text.
        try {

            // One caption is built from the options set on ad and joined through appendCaption in
            // a fixed order.
            String          caption = "";
            QueryBuilder    queryBuilder = new QueryBuilder();

            // The first six options are integers where -1 means not set. The rest are booleans.
            if (ad.airbag != -1) caption = queryBuilder.appendCaption(caption, "ایربگ");
            if (ad.monitor != -1) caption = queryBuilder.appendCaption(caption, "مانیتور");
            if (ad.powerSeatSetting != -1) caption = queryBuilder.appendCaption(caption, "صندلی برقی");
            if (ad.memorySeatSetting != -1) caption = queryBuilder.appendCaption(caption, "حافظه صندلی");
            if (ad.heatedSeat != -1) caption = queryBuilder.appendCaption(caption, "گرمکن صندلی");
            if (ad.airConditionedSeat != -1) caption = queryBuilder.appendCaption(caption, "تهویه صندلی");
            // From here each boolean option adds its label when true.
            if (ad.indoorLeather) caption = queryBuilder.appendCaption(caption, "تودوزی چرم");
            if (ad.isofix) caption = queryBuilder.appendCaption(caption, "ایزوفیکس");
            if (ad.powerSideMirror) caption = queryBuilder.appendCaption(caption, "آینه برقی");
            if (ad.powerSideMirrorFold) caption = queryBuilder.appendCaption(caption, "تاشو اتومات");
            if (ad.sunroof) caption = queryBuilder.appendCaption(caption, "سانروف");
            if (ad.panorama) caption = queryBuilder.appendCaption(caption, "پانوراما");
            if (ad.navigator) caption = queryBuilder.appendCaption(caption, "مسیریاب");
            if (ad.compactDisc) caption = queryBuilder.appendCaption(caption, "CD-DVD");
            if (ad.subwoofer) caption = queryBuilder.appendCaption(caption, "ساب ووفر");
            if (ad.remoteControl) caption = queryBuilder.appendCaption(caption, "دزدگیر");
            if (ad.bluetooth) caption = queryBuilder.appendCaption(caption, "بلوتوث");
            if (ad.wirelessCharger)  caption = queryBuilder.appendCaption(caption, "شارژر وایرلس");
            if (ad.antennaShark)  caption = queryBuilder.appendCaption(caption, "آنتن کوسه ای");
            if (ad.parkSensor) caption = queryBuilder.appendCaption(caption, "سنسور پارک");
            if (ad.rearGearCam) caption = queryBuilder.appendCaption(caption, "دوربین عقب");
            if (ad.cruiseControl) caption = queryBuilder.appendCaption(caption, "کروز کنترل");
            if (ad.engineStart) caption = queryBuilder.appendCaption(caption, "کیلس استارت");
            if (ad.digitalCooler) caption = queryBuilder.appendCaption(caption, "کولر دیجیتال");
            if (ad.seatMassage) caption = queryBuilder.appendCaption(caption, "ماساژور");
            if (ad.wheelHeat) caption = queryBuilder.appendCaption(caption, "گرمکن فرمان");
            if (ad.gearBehindWheel) caption = queryBuilder.appendCaption(caption, "دنده پشت فرمان");
            if (ad.rearDoor) caption = queryBuilder.appendCaption(caption, "صندوق برقی");
            if (ad.powerHandbrake) caption = queryBuilder.appendCaption(caption, "ترمز پارک برقی");
            if (ad.autoHold)  caption = queryBuilder.appendCaption(caption, "اتو هلد");
            if (ad.autoPark) caption = queryBuilder.appendCaption(caption, "اتو پارک");
            if (ad.xenonLight) caption = queryBuilder.appendCaption(caption, "چراغ زنون");
            if (ad.nightVision) caption = queryBuilder.appendCaption(caption, "دید در شب");
            if (ad.dayLight) caption = queryBuilder.appendCaption(caption, "چراغ روز");
            if (ad.autoLight) caption = queryBuilder.appendCaption(caption, "اتو لایت");
            if (ad.adaptiveLight) caption = queryBuilder.appendCaption(caption, "چرخش سرپیچ");
            if (ad.rainSensor) caption = queryBuilder.appendCaption(caption, "سنسور باران");
            if (ad.lightWash) caption = queryBuilder.appendCaption(caption, "چراغ شور");
            if (ad.esp) caption = queryBuilder.appendCaption(caption, "ESP");
            if (ad.ecoMode) caption = queryBuilder.appendCaption(caption, "ECO Mode");
            if (ad.headup) caption = queryBuilder.appendCaption(caption, "هداپ");
            if (ad.radarFront) caption = queryBuilder.appendCaption(caption, "رادار جلو");
            if (ad.radarSide) caption = queryBuilder.appendCaption(caption, "رادار جانبی");
            if (ad.laneRadar) caption = queryBuilder.appendCaption(caption, "رادار بین خطوط");
            if (ad.heightLevel) caption = queryBuilder.appendCaption(caption, "تنظیم ارتفاع");
            if (ad.tiltWheel) caption = queryBuilder.appendCaption(caption, "شیب سنج");
            if (ad.tiptronic) caption = queryBuilder.appendCaption(caption, "تیپ ترونیک");
            if (ad.diffLock) caption = queryBuilder.appendCaption(caption, "دف لاک");
            if (ad.turboCharge) caption = queryBuilder.appendCaption(caption, "توربو شارژر");
            if (ad.outdoorTemperature) caption = queryBuilder.appendCaption(caption, "دمای بیرون");
            if (ad.tripMeter) caption = queryBuilder.appendCaption(caption, "کیلومتر سفری");
            if (ad.refrigerator) caption = queryBuilder.appendCaption(caption, "یخچال");

            {   TextView txt = findViewById(R.id.lkpOption);
                // The finished caption replaces the option label text, and an empty caption clears
                // it.
                txt.setText(caption);
            }

        } catch (Exception e) {
        }

    }

    /**
     * مقداردهی محل بازدید
     * @param regionID کد محل
     */
    public void setRegion(int regionID) {
        // ad.regionId is set even if the name lookup fails. Unlike the color setters, no reset to
        // -1 happens here.
        ad.regionId = regionID;
        String caption;
        try {
            TextView lkpRegion = findViewById(R.id.lkpRegion);
            // -1 gives an empty caption. Any other id is resolved through
            // NameResolver.getRegionName.
            caption = (regionID != -1) ? new NameResolver().getRegionName(regionID) : "";
            lkpRegion.setText(caption);
            // Setting a region also clears the 'which region' error from validateSection4.
            showError(lkpRegion, "");
        } catch (Exception e) {
        }
    }

    /**
     * مقداردهی برند و مدل
     * @param brandID کد برند
     */
    public void setBrand(int brandID) {
        // ad.brandId is set before the lookup, so a failed name lookup still leaves the chosen id
        // on ad.
        ad.brandId = brandID;
        String caption;
        try {
            TextView lkpBrand = findViewById(R.id.lkpBrand);
            // -1 gives an empty caption. Any other id is resolved to the brand and model name.
            caption = (brandID != -1) ? new NameResolver().getBrandModelName(brandID) : "";
            lkpBrand.setText(caption);
            showError(lkpBrand, "");
        } catch (Exception e) {
        }
    }

    /**
     * نمایش خطا در سراسر فرم همسان است.
     * @param fieldValidation ویوی در حال اعتبار سنجی
     * @param caption متن خطا
     */
    private void showError(View fieldValidation, String caption) {

        // Each field's error label is the last child of the nearest enclosing RelativeLayout,
        // found within eight parents. An empty caption hides the label, and any other caption
        // shows it with the shake animation. A null view is ignored.
        if (fieldValidation != null) {

            // The search starts at the field's parent, so the field itself is never taken for the
            // label.
            ViewParent layout = fieldValidation.getParent();
            // The search stops at the first RelativeLayout even when its last child is not a
            // TextView.
            for (int i = 0; i < 8; i++)
                if (layout != null && layout instanceof RelativeLayout) {
                    RelativeLayout rlSpinner = (RelativeLayout) layout;
                    fieldValidation = rlSpinner.getChildAt(rlSpinner.getChildCount() - 1);
                    if (fieldValidation != null && fieldValidation instanceof TextView) {
                        ((TextView) fieldValidation).setText(caption);
                        // The text is set before visibility changes, so a hidden label is also
                        // emptied.
                        if (caption.isEmpty()) {
                            fieldValidation.setVisibility(View.GONE);
                        } else {
                            fieldValidation.setVisibility(View.VISIBLE);
                            fieldValidation.setAnimation(shakeAnimation);
                        }
                    }
                    break;
                } else
                    layout = layout.getParent();

        }

    }

    /**
     * مقداردهی کمبوباکس با کرسر منبع داده
     * @param cursor مجموعه داده
     * @param spinner کمبوباکس مقصد
     * @param itemID کد مقدار مورد نظر به عنوان آیتم منتخب
     */
    private void bindSpinner(Cursor cursor, Spinner spinner, int itemID) {
        // A SimpleCursorAdapter maps the cursor's name column to text1. Its item ids come from the
        // cursor's _id column, which the validators read back with getSelectedItemId.
        androidx.cursoradapter.widget.CursorAdapter adapter = null;

        // Each lookup cursor must provide a name column for the label and an _id column for the
        // stored value.
        String[] columns = {"name"}; // databse column name
        int[] to = {android.R.id.text1}; // spinner item name
        // An empty or null cursor leaves the spinner without a new adapter.
        if (cursor != null && cursor.getCount() > 0) {
            adapter = new androidx.cursoradapter.widget.SimpleCursorAdapter(this, R.layout.layout_spinner_text, cursor, columns, to, 0);
            spinner.setAdapter(adapter);
        }

        // A stored choice is restored by scanning for the row whose id equals itemID. -1 and 9999
        // mean nothing is stored and leave the spinner on its first row.
        if (itemID != -1 && itemID != 9999) {
            for (int ix = 0; ix < adapter.getCount(); ix++)
                if (adapter.getItemId(ix) == itemID) {
                    spinner.setSelection(ix);
                    break;
                }
        }
    }

    /**
     * حذف تصویر
     * @param view ویوی فراخوانده شده
     */
    public void clickDeletePhoto(View view) {

        // A click is refused while another delete is still running. The button's tag holds the
        // slot number, 1 to 6, which selects the image view.
        if (!photoActionsEnabled) {

            Toast.makeText(ActivitySell.this, "در حال حذف عکس ...", Toast.LENGTH_SHORT).show();

        } else {

            ImageView image = null;
            // The tag text is parsed as an int, which also serves as the start point for
            // shiftPhotosFrom.
            int imageNumber = Integer.valueOf(view.getTag().toString());

            switch (imageNumber) {
                case 1:
                    image = (ImageView) findViewById(R.id.imgPhoto1);
                    break;
                case 2:
                    image = (ImageView) findViewById(R.id.imgPhoto2);
                    break;
                case 3:
                    image = (ImageView) findViewById(R.id.imgPhoto3);
                    break;
                case 4:
                    image = (ImageView) findViewById(R.id.imgPhoto4);
                    break;
                case 5:
                    image = (ImageView) findViewById(R.id.imgPhoto5);
                    break;
                case 6:
                    image = (ImageView) findViewById(R.id.imgPhoto6);
                    break;
            }

            // deletePhoto chooses between a server delete and a local removal from the image's
            // tags.
            deletePhoto(image, imageNumber);

        }

    }

    /**
     * دریافت تصویر از گالری
     * @param imageUri مسیر تصویر
     */
    private Bitmap loadBitmap(Uri imageUri) {

        // The full image is decoded from the content resolver stream, which try-with-resources
        // closes afterwards.
        Bitmap bitmap = null;

        // openInputStream throws FileNotFoundException when the URI can no longer be opened, for
        // example after the picked file was removed.
        try (InputStream imageStream = getContentResolver().openInputStream(imageUri)) {
            bitmap = BitmapFactory.decodeStream(imageStream);
        } catch (FileNotFoundException e) {
            // A missing file shows a toast and returns null.
            Toast.makeText(ActivitySell.this, "فایل تصویر پیدا نشد !", Toast.LENGTH_SHORT).show();
            return null;
        } catch (IOException e) {
        }

        // Other read errors and undecodable data also end with null here, which scaleBitmap passes
        // through.
        return bitmap;

    }

    /**
     * تغییر مقیاس بتمپ تصویر
     * @param bitmap تصویر هدف
     * @param maxWidth عرض حداکثر
     * @param maxHeight ارتفاع حداکثر
     * @param onlyShrink فقط کوچک کردن
     * @return تصویر نهایی
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean onlyShrink) {

        // A null bitmap from loadBitmap gives null without scaling.
        if (bitmap != null) {

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // With onlyShrink, an image smaller than the box in both dimensions is returned
            // unchanged. An image exactly 4:3 is scaled to the full box.
            if (onlyShrink && width < maxWidth && height < maxHeight)
                return bitmap;

            // حفظ نسبت ابعاد تصویر نسبت به قاب 4 به 3
            float widthToHeightRatio = (float) width / height;

            // Wider than 4:3 keeps maxWidth and derives the height. Taller keeps maxHeight and
            // derives the width. For example, 1600x900 into 1200x900 gives 1200x675, while
            // 900x1200 gives 675x900.
            if (widthToHeightRatio > 4f / 3f) {
                // Integer division rounds down. For example, 1601x900 into 1200x900 gives a height
                // of 674.
                maxHeight = height * maxWidth / width;
            } else if (widthToHeightRatio < 4f / 3f) {
                // For a taller image the width shrinks in proportion. 900x1200 into 120x90 gives
                // 67x90.
                maxWidth = width * maxHeight / height;
            }

            // filter false selects nearest-neighbour scaling, which is faster but rougher than
            // filtered scaling.
            return Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, false);

        }

        // Only a null input reaches this return.
        return null;

    }

    /**
     * دریافت و تغییر مقیاس تصویر بر مبنای حداکثر طول و ارتفاع
     * @param imageUri مسیر تصویر
     * @param maxWidth عرض حداکثر
     * @param maxHeight ارتفاع حداکثر
     * @return تصویر نهایی
     */
    private Bitmap loadScaledBitmap(Uri imageUri, int maxWidth, int maxHeight, boolean onlyShrink) {
        // loadBitmap and scaleBitmap are combined. A null from loading stays null, and callers
        // receive it as they are.
        return scaleBitmap(loadBitmap(imageUri), maxWidth, maxHeight, onlyShrink);
    }

    /**
     * Builds a cursor from the activity's choiceLabels, numericChoices and progressTitle fields on
     * a background thread. It reads these fields rather than its params, so callers set them first
     * and wait with get.
     */
    private class ChoiceCursorTask extends AsyncTask<Integer, Void, Cursor> {
        @Override
        protected Cursor doInBackground(Integer... params) {
            // LookupDao.queryNameValueList turns the label map into a name and value cursor for
            // bindSpinner.
            return (new LookupDao()).queryNameValueList(choiceLabels, numericChoices, progressTitle);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Takes the category id as its only parameter and passes it with progressTitle and
     * progressSubtitle to LookupDao.queryNameValueWithPrefix.
     */
    private class CategoryCursorTask extends AsyncTask<Integer, Void, Cursor> {
        @Override
        protected Cursor doInBackground(Integer... params) {
            // params[0] must be provided. Every call in the form passes one category id.
            return (new LookupDao()).queryNameValueWithPrefix(params[0], progressTitle, progressSubtitle);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Steps of the submit chain in runSubmitStep. AdCreateBegin and AdCreateEnd are used only for
     * new ads, AdEdit only for edits, and ReachEnd ends both paths.
     */
    private enum SubmitStep {
        AdCreateBegin,
        Pic1,
        Pic2,
        Pic3,
        Pic4,
        Pic5,
        Pic6,
        AdCreateEnd,
        AdEdit,
        ReachEnd
    }

}
