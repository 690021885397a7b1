/*
 * Shows a single car sale ad by reading an ad code from a deep link or an intent extra, fetching
 * the ad as JSON through Volley, and filling the detail screen from the parsed AdListing. One
 * overlay, driven by setLoadingState, covers the screen while loading and turns into an error or
 * no-connection view with a retry row when loading fails. The parsed ad is kept in currentAd,
 * which the contact dialog, manage button, bookmark menu item, report dialog and safe-deal handler
 * all read after showAdDetails has run. Bookmarking posts to the server and applies the returned
 * state to both the ad and the menu icon. Every opened ad code is also pushed to the front of a
 * capped, dash-joined recent-views list kept in stored preferences.
 */
package com.norlaria;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import base.BaseActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.norlaria.Helper.AppController;
import com.rd.PageIndicatorView;

import app.config.ApiUrls;
import app.config.FuelTypeLabels;
import app.config.OriginLabels;
import app.config.RegionTypeLabels;

import app.listing.ImageSliderPagerAdapter;
import app.listing.NameResolver;
import app.listing.QueryBuilder;
import app.listing.ValueHolder;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.ad.listing.AdListing;

import report.AdReportProblemDialogFragment;

import ui.SnackbarHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * State shared across callbacks lives in the fields below; currentAd stays null until a response
 * parses, so handlers that can run earlier test it first.
 */
public class ActivityDetail extends BaseActivity {
    // pagination slider for image
    private List<String> imageUrls;
    /**
     * Starts as an empty string so loadAdFromCode and clickRetry treat "no code" as an error view;
     * readAdCodeFromIntent replaces it, and getStringExtra gives null when the extra is absent.
     */
    private String adCode = "";
    /**
     * Assigned in showAdDetails from each response, including ads blocked by their status;
     * setBookedState later flips its IsBookmarked flag in place.
     */
    private AdListing currentAd;
    /**
     * Captured in onCreateOptionsMenu and null before that; updateBookmarkIcon checks for null,
     * but setBookedState uses it directly.
     */
    private MenuItem bookmarkMenuItem;

    /**
     * Builds a new contact dialog from currentAd on every click and does not test currentAd for
     * null; the floating button it is attached to is only made visible at the end of a successful
     * showAdDetails.
     */
    private View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog layout is inflated with a null parent because AlertDialog.setView
            // attaches it later.
            final View customLayout = getLayoutInflater().inflate(R.layout.layout_dialog_contact, null);

            // Kept so callPhone can anchor its out-of-hours snackbar to the dialog content instead
            // of the activity layout.
            final View contactLayout = customLayout.findViewById(R.id.llContact);
            final TextView fromHour = customLayout.findViewById(R.id.fromHour);
            final TextView toHour = customLayout.findViewById(R.id.toHour);
            final TextView inspectionPlace = customLayout.findViewById(R.id.inspectionPlace);

            // Hours are shown as whole hours, so ContactHourFrom 8 and ContactHourTo 21 appear as
            // "8:00" and "21:00"; the same two bytes gate calling in callPhone.
            fromHour.setText(String.valueOf(currentAd.ContactHourFrom) + ":00");
            toHour.setText(String.valueOf(currentAd.ContactHourTo) + ":00");
            inspectionPlace.setText(currentAd.Region);

            // phone
            LinearLayout phoneLayout = customLayout.findViewById(R.id.phoneView);
            // The phone row is hidden when the advertiser hid it, when it is null or empty, or
            // when it equals one fixed value; otherwise it is split 4-3-rest, so "09121234567"
            // shows as "0912 123 4567", which needs at least seven characters.
            if (currentAd.HideAderMobile || currentAd.AdderMobile == null || currentAd.AdderMobile.isEmpty() || currentAd.AdderMobile.equals("09000000000")) {
                phoneLayout.setVisibility(View.GONE);
            } else {
                ((TextView) customLayout.findViewById(R.id.phoneTextView)).setText(
                        currentAd.AdderMobile.substring(0, 4) + " " + currentAd.AdderMobile.substring(4, 7) + " " + currentAd.AdderMobile.substring(7));
                ((ImageButton) customLayout.findViewById(R.id.smsPhoneButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // SMS and call both use the raw unformatted number; the spaces are only
                        // for display.
                        sendSms(currentAd.AdderMobile);
                    }
                });
                ((ImageButton) customLayout.findViewById(R.id.phoneButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The call is gated on the ad's contact hours, and contactLayout is passed
                        // so a warning appears over the dialog.
                        callPhone(currentAd.AdderMobile, currentAd.ContactHourFrom, currentAd.ContactHourTo, contactLayout);
                    }
                });
            }

            // mobile
            LinearLayout mobileLayout = customLayout.findViewById(R.id.mobileView);
            // The mobile row uses the same 4-3-rest split as the phone row, with no fixed-value
            // exclusion and no hide flag.
            if (currentAd.Mobile == null || currentAd.Mobile.isEmpty()) {
                mobileLayout.setVisibility(View.GONE);
            } else {
                ((TextView) customLayout.findViewById(R.id.mobileTextView)).setText(
                        currentAd.Mobile.substring(0, 4) + " " + currentAd.Mobile.substring(4, 7) + " " + currentAd.Mobile.substring(7));
                ((ImageButton) customLayout.findViewById(R.id.smsMobileButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendSms(currentAd.Mobile);
                    }
                });
                ((ImageButton) customLayout.findViewById(R.id.mobileButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callPhone(currentAd.Mobile, currentAd.ContactHourFrom, currentAd.ContactHourTo, contactLayout);
                    }
                });
            }

            // tel
            LinearLayout telLayout = customLayout.findViewById(R.id.telView);
            // The landline row is hidden when Tel is null or empty; otherwise its grouping depends
            // on the length.
            if (currentAd.Tel == null || currentAd.Tel.isEmpty()) {
                telLayout.setVisibility(View.GONE);
            } else {
                TextView txtTel = customLayout.findViewById(R.id.telTextView);
                // More than nine characters splits 3-4-rest, so "02188776655" becomes "021 8877
                // 6655"; up to seven splits 3-rest, so "1234567" becomes "123 4567"; eight or nine
                // splits 3-3-rest, so "021887766" becomes "021 887 766".
                if (currentAd.Tel.length() > 9)
                    txtTel.setText(currentAd.Tel.substring(0, 3) + " " + currentAd.Tel.substring(3, 7) + " " + currentAd.Tel.substring(7));
                else if (currentAd.Tel.length() <= 7)
                    txtTel.setText(currentAd.Tel.substring(0, 3) + " " + currentAd.Tel.substring(3));
                else
                    txtTel.setText(currentAd.Tel.substring(0, 3) + " " + currentAd.Tel.substring(3, 6) + " " + currentAd.Tel.substring(6));
                ((ImageButton) customLayout.findViewById(R.id.telButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Landlines get only a call button; the layout has no SMS action wired for
                        // this row.
                        callPhone(currentAd.Tel, currentAd.ContactHourFrom, currentAd.ContactHourTo, contactLayout);
                    }
                });
            }

            // bookmark
            final AlertDialog alert = new AlertDialog.Builder(ActivityDetail.this).create();
            final LinearLayout bookLayout = customLayout.findViewById(R.id.bookView);
            // The bookmark row is offered only for ads not yet bookmarked, so the dialog can add a
            // bookmark but never remove one.
            if (currentAd.IsBookmarked) {
                bookLayout.setVisibility(View.GONE);
            } else {
                bookLayout.setVisibility(View.VISIBLE);
                ((ImageButton) bookLayout.findViewById(R.id.bookButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is hidden and the dialog closed right away without waiting for
                        // the server; the outcome arrives later as a snackbar from setBookedState
                        // or as a toast.
                        bookAd();
                        bookLayout.setVisibility(View.GONE);
                        alert.dismiss();
                    }
                });
            }

            // setView must run before show so the dialog appears with the inflated contact layout.
            alert.setView(customLayout);

            // show it
            alert.show();
        }
    };

    /**
     * Opens the owner's manage screen for this ad and finishes the detail screen, so going back
     * does not return to the copy shown here.
     */
    private View.OnClickListener manageAdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ActivityDetail.this, ActivityProfileCarAdManage.class);
            // AdCode is passed as a string extra, matching the key this activity itself reads in
            // readAdCodeFromIntent.
            intent.putExtra("AdCode", String.valueOf(currentAd.AdCode));
            startActivity(intent);
            finish();
        }
    };

    /**
     * Volley success callback for the detail request: parses the JSON, stops with a message for
     * unparsable or blocked ads, and otherwise fills every section top to bottom; any exception
     * thrown along the way is caught at the end.
     */
    private void showAdDetails(JSONObject response) {
        try {
            currentAd = AdListing.fromJson(response);
            // A parse result of null shows the error layout with a resource message and keeps
            // retry available; the bookmark icon is refreshed so the menu item stays hidden while
            // currentAd is null.
            if (currentAd == null) {
                setLoadingState(true, false, new ValueHolder(false, getString(R.string.message_error_response_pars), ""), true);
                updateBookmarkIcon();
                return;
            }

            // check ad status
            if (currentAd.AdStatus == 341 || currentAd.AdStatus == 342    // ad waiting/unapprovment
                    || currentAd.AdStatus == 345 || currentAd.AdStatus == 349 // suspended ad
                    || currentAd.AdStatus == 346 || currentAd.AdStatus == 347 || currentAd.AdStatus == 348) {    // deleted ad

                // Only these seven status codes stop rendering, each group mapped to its own fixed
                // message; any other status falls through and renders normally.
                ValueHolder message = new ValueHolder();
                if (currentAd.AdStatus == 341 || currentAd.AdStatus == 342) {
                    message.text = "این آگهی به تایید ناظر نرسیده است.";
                } else if (currentAd.AdStatus == 345 || currentAd.AdStatus == 349) {
                    message.text = "این آگهی توسط ناظر تعلیق شده است.";
                } else if (currentAd.AdStatus == 346) {
                    message.text = "مدت این آگهی به پایان رسیده است.";
                } else if (currentAd.AdStatus == 347) {
                    message.text = "خودرو فروش رفته و این آگهی حذف شده است.";
                } else if (currentAd.AdStatus == 348) {
                    message.text = "این آگهی توسط آگهی دهنده حذف شده است.";
                }
                // Retry is hidden for a blocked ad, unlike the parse-failure case, and because
                // currentAd is now non-null the bookmark item becomes visible.
                setLoadingState(true, false, message, false);
                updateBookmarkIcon();
                return;
            }

            // The icon is refreshed before the rest of rendering, so the menu reflects
            // IsBookmarked even if a later step throws into the catch.
            updateBookmarkIcon();

            // Title and subtitle views are looked up inside the toolbar, not as action bar titles.
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
            TextView toolbarSubTitle = toolbar.findViewById(R.id.toolbarSubtitle);

            toolbarTitle.setText(currentAd.BrandModeFullname);

            // One QueryBuilder serves the whole method for stored preferences, the stored ids,
            // Persian digit conversion and number formatting.
            QueryBuilder queryBuilder = new QueryBuilder();

            // show manage button if the potential option is on and the device id or user id matches
            if (queryBuilder.getBoolean(getString(R.string.key_show_potential_value), true) &&
                    ((currentAd.UserDeviceID != -1 && queryBuilder.getDeviceId() != -1 && currentAd.UserDeviceID == queryBuilder.getDeviceId())
                            || (queryBuilder.getUserId() != 1 && currentAd.AderID != 1 && queryBuilder.getUserId() == currentAd.AderID))) {
                // The manage row appears only when the stored show-potential preference (default
                // true) is on and either the stored device id matches UserDeviceID with neither
                // being -1, or the stored user id matches AderID under the guards shown.
                findViewById(R.id.llManageAd).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.llManageAd).setVisibility(View.GONE);
            }

            // For example BuiltYear 1398 with UsageKm 0 gives the model word, 1398 in Persian
            // digits and the zero word; a nonzero UsageKm is formatted and converted before the
            // kilometre word is appended.
            toolbarSubTitle.setText("مدل " + queryBuilder.toPersianDigits(String.valueOf(currentAd.BuiltYear))
                    + " ، " + (currentAd.UsageKm == 0 ? "صفر" : "کارکرد " + queryBuilder.toPersianDigits(queryBuilder.formatNumber(currentAd.UsageKm))) + " کیلومتر");

            // images
            if (currentAd.PictureSpecificNames != null && currentAd.PictureSpecificNames.size() > 0) {
                // With at least one picture the placeholder is hidden and the loading image shown
                // until the slider adapter takes over.
                findViewById(R.id.imgNoImage).setVisibility(View.GONE); // no image
                findViewById(R.id.loadingImage).setVisibility(View.VISIBLE); // loading image

                // pagination slider for images
                imageUrls = new ArrayList<>();
                // Every picture URL is this base plus the picture name plus ".jpg", so a name "a1"
                // yields base + "a1.jpg"; the base depends on CreateDateInitial and AdCode.
                String picBaseUrl = queryBuilder.buildPictureBaseUrl(currentAd.CreateDateInitial, false, currentAd.AdCode);
                for (String item : currentAd.PictureSpecificNames)
                    imageUrls.add(picBaseUrl + item + ".jpg");

                final ViewPager viewPager = findViewById(R.id.viewPager);
                // The adapter receives the list built above, so the list must be complete before
                // this line.
                ImageSliderPagerAdapter imageSliderPagerAdapter = new ImageSliderPagerAdapter(this, imageUrls);
                viewPager.setAdapter(imageSliderPagerAdapter);

                final PageIndicatorView indicator = findViewById(R.id.pageIndicatorView);
                // The page indicator is shown only for more than one picture; a single picture
                // hides it.
                if (currentAd.PictureSpecificNames.size() > 1) {
                    indicator.setVisibility(View.VISIBLE);
                    indicator.setCount(currentAd.PictureSpecificNames.size());

                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Keeps the indicator's selected dot in step with the page the user
                            // swiped to.
                            indicator.setSelection(position);
                        }
                    });
                } else {
                    indicator.setVisibility(View.GONE);
                }
            } else {
                // no image
                findViewById(R.id.loadingImage).setVisibility(View.GONE); // loading image
                // Without pictures both the loading image and the indicator are hidden and only
                // the no-image placeholder remains.
                findViewById(R.id.pageIndicatorView).setVisibility(View.GONE); // image slider indicator
                findViewById(R.id.imgNoImage).setVisibility(View.VISIBLE);
            }

            ((TextView) findViewById(R.id.adCode)).setText(queryBuilder.toPersianDigits(String.valueOf(currentAd.AdCode)));

            // full name
            String[] fullNames = currentAd.BrandModeFullname.split("،");
            // The name is split on the Arabic comma and the parts are spread right to left, so "A،
            // B" sets txtFullName1 to "A، " and txtFullName2 to "B"; four or more parts match no
            // case and leave the three texts as they were.
            switch (fullNames.length) {
                case 1:
                    ((TextView) findViewById(R.id.txtFullName3)).setText("");
                    ((TextView) findViewById(R.id.txtFullName2)).setText("");
                    ((TextView) findViewById(R.id.txtFullName1)).setText(fullNames[0].trim());
                    break;
                case 2:
                    ((TextView) findViewById(R.id.txtFullName3)).setText("");
                    ((TextView) findViewById(R.id.txtFullName2)).setText(fullNames[1].trim());
                    ((TextView) findViewById(R.id.txtFullName1)).setText(fullNames[0].trim() + "، ");
                    break;
                case 3:
                    ((TextView) findViewById(R.id.txtFullName3)).setText(fullNames[2].trim());
                    ((TextView) findViewById(R.id.txtFullName2)).setText(fullNames[1].trim() + "، ");
                    ((TextView) findViewById(R.id.txtFullName1)).setText(fullNames[0].trim() + "، ");
                    break;
            }

            NameResolver nameResolver = new NameResolver();

            // brand logo
            ImageView img = findViewById(R.id.adBrandImage);
            // The drawable name is the codename lowercased with dashes turned into underscores, so
            // "Ab-Cd" looks up "ab_cd"; getIdentifier returns 0 when no drawable has that name.
            String brandImageName = nameResolver.getCodename(currentAd.BrandModelID).toLowerCase().replace('-', '_');
            img.setImageResource(getResources().getIdentifier(brandImageName, "drawable", getBaseContext().getPackageName()));

            // additional info - built year
            ((TextView) findViewById(R.id.builtYear)).setText(queryBuilder.toPersianDigits(String.valueOf(currentAd.BuiltYear)));

            // built place
            TextView txtBuiltPlace = findViewById(R.id.builtPlace);
            // In effect the built-place label shows only when PlateType is 11, BuiltPlace is not
            // 751 and BuiltYear is above 1999; every other combination hides it.
            if (currentAd.PlateType == 0 || currentAd.PlateType != 11 || currentAd.BuiltPlace == 751 || currentAd.BuiltYear <= 1999) {
                txtBuiltPlace.setVisibility(View.GONE);
            } else {
                txtBuiltPlace.setVisibility(View.VISIBLE);
                OriginLabels originLabels = new OriginLabels();
                txtBuiltPlace.setText(originLabels.getLabel(currentAd.BuiltPlace));
            }

            // fuel type
            TextView txtFuelType = findViewById(R.id.fuelType);
            // Fuel type is hidden when it is 0 or 211 and otherwise labelled through
            // FuelTypeLabels.
            if (currentAd.FuelType == 0 || currentAd.FuelType == 211) {
                txtFuelType.setVisibility(View.GONE);
            } else {
                txtFuelType.setVisibility(View.VISIBLE);
                FuelTypeLabels fuelTypeLabels = new FuelTypeLabels();
                txtFuelType.setText(fuelTypeLabels.getLabel(currentAd.FuelType));
            }

            // plate is not installed
            TextView txtPlateNotInstalled = findViewById(R.id.plateNotInstalled);
            // The flag directly drives the badge; there is no text to fill.
            if (currentAd.PlateNotInstalled) {
                txtPlateNotInstalled.setVisibility(View.VISIBLE);
            } else {
                txtPlateNotInstalled.setVisibility(View.GONE);
            }

            // additional info - post published date
            ((TextView) findViewById(R.id.adTime)).setText(queryBuilder.toPersianDigits(String.valueOf(currentAd.AdTimeUp)));

            // region and city
            ((TextView) findViewById(R.id.region)).setText(String.valueOf(currentAd.Region));

            // price
            TextView txtPrice = findViewById(R.id.price);
            TextView txtPriceLabel = findViewById(R.id.priceCurrency);
            // A negotiable price replaces the number with a fixed label and clears the currency;
            // an installment ad shows the deposit with a deposit note, and any other ad shows the
            // full price.
            if (currentAd.IsPriceOnAgree) {
                txtPrice.setText("قیمت توافقی");
                txtPriceLabel.setText("");
            } else {
                if (currentAd.IsPriceInstallable) {
                    txtPrice.setText(queryBuilder.toPersianDigits(queryBuilder.formatNumber(currentAd.PriceInstallmentDeposit)));
                    txtPriceLabel.setText("تومان (پیش پرداخت)");
                } else {
                    txtPrice.setText(queryBuilder.toPersianDigits(queryBuilder.formatNumber(currentAd.Price)));
                    txtPriceLabel.setText("تومان");
                }
            }

            // is price installable
            TextView isPriceInstallable = findViewById(R.id.isPriceInstallable);
            // The badge repeats the installment flag so it is visible next to the price even when
            // the installment section is further down.
            if (currentAd.IsPriceInstallable) {
                isPriceInstallable.setVisibility(View.VISIBLE);
            } else {
                isPriceInstallable.setVisibility(View.GONE);
            }

            // is draft
            TextView txtIsDraft = findViewById(R.id.isDraft);
            // Draft and cartex badges are independent; an ad with both flags shows both.
            if (currentAd.IsDraft) {
                txtIsDraft.setVisibility(View.VISIBLE);
            } else {
                txtIsDraft.setVisibility(View.GONE);
            }

            // is cartex
            TextView txtIsCartex = findViewById(R.id.isCartex);
            if (currentAd.IsCartex) {
                txtIsCartex.setVisibility(View.VISIBLE);
            } else {
                txtIsCartex.setVisibility(View.GONE);
            }

            // plate type
            TextView txtPlateType = findViewById(R.id.plateType);
            // Plate type 11 shows no label; type 12 also appends the free-zone region name
            // resolved from PlateRegionFreeZone.
            if (currentAd.PlateType != 11) {
                txtPlateType.setVisibility(View.VISIBLE);
                RegionTypeLabels regionTypeLabels = new RegionTypeLabels();
                String tempPlateTypeLabel = regionTypeLabels.getLabel(currentAd.PlateType);
                if (currentAd.PlateType == 12) {
                    tempPlateTypeLabel += " " + nameResolver.getNameValueName(currentAd.PlateRegionFreeZone);
                }
                txtPlateType.setText(tempPlateTypeLabel);
            } else {
                txtPlateType.setVisibility(View.GONE);
            }

            // additional info section
            if (currentAd.IsDraft || currentAd.IsCartex) {
                // usage, insurance, body status and tire percent
                findViewById(R.id.trInsurance).setVisibility(View.GONE);
                // Draft and cartex ads hide the insurance row and the body/tire row, and their
                // usage always shows the zero word regardless of UsageKm.
                findViewById(R.id.trBodyStatusTirePercent).setVisibility(View.GONE);
                TextView txtUsageKm = findViewById(R.id.usageKm);
                txtUsageKm.setText("صفر");
            } else {
                // usage, insurance, body status and tire percent
                findViewById(R.id.trInsurance).setVisibility(View.VISIBLE);
                findViewById(R.id.trBodyStatusTirePercent).setVisibility(View.VISIBLE);
                TextView txtUsageKm = findViewById(R.id.usageKm);
                // Zero kilometres uses the word for zero instead of the digit.
                if (currentAd.UsageKm == 0) {
                    txtUsageKm.setText("صفر");
                } else {
                    txtUsageKm.setText(queryBuilder.toPersianDigits(queryBuilder.formatNumber(currentAd.UsageKm)));
                }

                // insurance remaining duration
                String tempInsurance = "";
                // Insurance expiry is shown only when both year and month are nonzero; year 1403
                // and month 5 become year, month word, month, then Persian digits.
                if (currentAd.InsuranceExpireYear != 0 && currentAd.InsuranceExpireMonth != 0) {
                    tempInsurance = String.valueOf(currentAd.InsuranceExpireYear) + " برج " + String.valueOf(currentAd.InsuranceExpireMonth);
                }

                // insurance discount
                String tempInsuranceDiscount = "";
                // -1 means no value and leaves the text empty, 0 and 99 map to fixed labels, and
                // any other count becomes the count plus a year word in Persian digits, for
                // example 3 becomes "۳ سال".
                switch (currentAd.InsuranceDiscountYear) {
                    case -1:
                        tempInsuranceDiscount = "";
                        break;
                    case 0:
                        tempInsuranceDiscount = "بدون تخفیف";
                        break;
                    case 99:
                        tempInsuranceDiscount = "کامل";
                        break;
                    default:
                        tempInsuranceDiscount = String.valueOf(currentAd.InsuranceDiscountYear) + " سال";
                        tempInsuranceDiscount = queryBuilder.toPersianDigits(tempInsuranceDiscount);
                        break;
                }

                // Empty values skip the setText, so the text views keep whatever the layout gave
                // them.
                if (!tempInsurance.isEmpty())
                    ((TextView) findViewById(R.id.insurance)).setText(queryBuilder.toPersianDigits(tempInsurance));
                if (!tempInsuranceDiscount.isEmpty())
                    ((TextView) findViewById(R.id.insuranceDiscount)).setText(tempInsuranceDiscount);

                // insurance type
                if (currentAd.InsuranceType != -1)
                    ((TextView) findViewById(R.id.insuranceSub)).setText(nameResolver.getNameValueName(currentAd.InsuranceType));

                // car body status
                if (currentAd.BodyStatus != -1)
                    ((TextView) findViewById(R.id.bodyStatus)).setText(nameResolver.getNameValueName(currentAd.BodyStatus));

                // car tire percent
                TextView txtTirePercent = findViewById(R.id.tirePercent);
                // -1 leaves the field untouched, 50 or more shows the percent, and anything below
                // 50 shows one fixed under-fifty label.
                if (currentAd.TirePercent != -1) {
                    if (currentAd.TirePercent >= 50) {
                        txtTirePercent.setText(queryBuilder.toPersianDigits(String.valueOf(currentAd.TirePercent)) + " درصد");
                    } else {
                        txtTirePercent.setText("زیر ۵۰ درصد");
                    }
                }
            }

            ((TextView) findViewById(R.id.gearbox)).setText("دنده " + nameResolver.getNameValueName(currentAd.Gearbox));

            // body color
            ((TextView) findViewById(R.id.colorBody)).setText(nameResolver.getNameValueName(currentAd.BodyColor));

            // interior color
            if (currentAd.IndoorColor != -1)
                ((TextView) findViewById(R.id.colorInterior)).setText(nameResolver.getNameValueName(currentAd.IndoorColor));

            // Set true by any of three cases below: an installment price, a draft or cartex ad, or
            // a zero-kilometre ad; it drives the warning label after them.
            boolean isInstallable = false;
            if (currentAd.IsPriceInstallable) {
                findViewById(R.id.layInstallment).setVisibility(View.VISIBLE);

                // Each installment row is shown only when its value is nonzero, so a plan with no
                // second deposit simply omits that row.
                if (currentAd.PriceInstallmentDeposit2 != 0) {
                    findViewById(R.id.layInstallmentDeposit2).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtInstallmentDeposit2)).setText(queryBuilder.toPersianDigits(queryBuilder.formatNumber(currentAd.PriceInstallmentDeposit2)));
                } else
                    findViewById(R.id.layInstallmentDeposit2).setVisibility(View.GONE);

                if (currentAd.PriceInstallmentEachAmount != 0) {
                    findViewById(R.id.layInstallmentPriceEach).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtInstallmentPriceEach)).setText(queryBuilder.toPersianDigits(queryBuilder.formatNumber(currentAd.PriceInstallmentEachAmount)));
                } else
                    findViewById(R.id.layInstallmentPriceEach).setVisibility(View.GONE);

                if (currentAd.PriceInstallmentCount != 0) {
                    findViewById(R.id.layInstallmentCount).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtInstallmentCount)).setText(queryBuilder.toPersianDigits(String.valueOf(currentAd.PriceInstallmentCount)));
                } else
                    findViewById(R.id.layInstallmentCount).setVisibility(View.GONE);

                if (currentAd.PriceInstallmentPeriod != 0) {
                    findViewById(R.id.layInstallmentPeriod).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtInstallmentPeriod)).setText(queryBuilder.toPersianDigits(String.valueOf(currentAd.PriceInstallmentPeriod)));
                } else
                    findViewById(R.id.layInstallmentPeriod).setVisibility(View.GONE);

                isInstallable = true;
            } else
                findViewById(R.id.layInstallment).setVisibility(View.GONE);

            // draft and cartex or ...
            if (currentAd.IsDraft || currentAd.IsCartex) {
                // draft
                findViewById(R.id.layDraftCartex).setVisibility(View.VISIBLE);

                // draft or cartex
                if (currentAd.IsDraft)
                    ((TextView) findViewById(R.id.txtDraftCartex)).setText("حواله");
                else if (currentAd.IsCartex)
                    ((TextView) findViewById(R.id.txtDraftCartex)).setText("کارتکس");

                // giving duration
                String tempGivingDuration = "";
                // Duration and type combine into one text; 3 with a type gives "۳ " plus the type
                // name, only a type gives just the name, and only a number keeps a trailing space.
                if (currentAd.GivingDuration != -1) {
                    tempGivingDuration = queryBuilder.toPersianDigits(Byte.toString(currentAd.GivingDuration)) + " ";
                }

                if (currentAd.GivingDurationType != -1)
                    tempGivingDuration += nameResolver.getNameValueName(currentAd.GivingDurationType);

                // The row is hidden only when both the duration and its type are -1.
                if (!tempGivingDuration.isEmpty()) {
                    findViewById(R.id.layDraftGivingDuration).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtDraftGivingDuration)).setText(tempGivingDuration);
                } else {
                    findViewById(R.id.layDraftGivingDuration).setVisibility(View.GONE);
                }

                // profit percent
                if (currentAd.DraftProfitPercent != -1) {
                    // The profit percent is shown as plain digits, without Persian conversion,
                    // unlike the other numbers here.
                    findViewById(R.id.layDraftProfitPercent).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtDraftProfitPercent)).setText(String.valueOf(currentAd.DraftProfitPercent));
                } else {
                    findViewById(R.id.layDraftProfitPercent).setVisibility(View.GONE);
                }

                // delivery location
                if (currentAd.DraftDeliveryLocation != -1) {
                    findViewById(R.id.layDraftDeliveryLocation).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtDraftDeliveryLocation)).setText(nameResolver.getNameValueName(currentAd.DraftDeliveryLocation));
                } else {
                    findViewById(R.id.layDraftDeliveryLocation).setVisibility(View.GONE);
                }

                // plate cost responsible
                if (currentAd.DraftPlateCostResponsible != -1) {
                    findViewById(R.id.layDraftPlateCost).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtDraftPlateCost)).setText(nameResolver.getNameValueName(currentAd.DraftPlateCostResponsible));
                } else {
                    findViewById(R.id.layDraftPlateCost).setVisibility(View.GONE);
                }

                // Draft and cartex ads never show the zero-kilometre section, even when UsageKm is
                // 0.
                findViewById(R.id.lay0km).setVisibility(View.GONE);
                isInstallable = true;
            } else {
                findViewById(R.id.layDraftCartex).setVisibility(View.GONE);

                // A new car that is not a draft or cartex reuses the GivingDuration and Draft*
                // fields for its own section.
                if (currentAd.UsageKm == 0) {
                    // should specify something zero kilometers
                    findViewById(R.id.lay0km).setVisibility(View.VISIBLE);
                    // Zero-kilometre ads also trigger the installment warning.
                    isInstallable = true;

                    // giving duration
                    String tempGivingDuration = "";
                    if (currentAd.GivingDuration != -1) {
                        tempGivingDuration = queryBuilder.toPersianDigits(Byte.toString(currentAd.GivingDuration)) + " ";
                    }

                    if (currentAd.GivingDurationType != -1)
                        tempGivingDuration += nameResolver.getNameValueName(currentAd.GivingDurationType);

                    if (!tempGivingDuration.isEmpty()) {
                        findViewById(R.id.lay0kmGivingDuration).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txt0kmGivingDuration)).setText(tempGivingDuration);
                    } else {
                        findViewById(R.id.lay0kmGivingDuration).setVisibility(View.GONE);
                    }

                    // delivery location
                    if (currentAd.DraftDeliveryLocation != -1) {
                        findViewById(R.id.lay0kmDeliveryLocation).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txt0kmDeliveryLocation)).setText(nameResolver.getNameValueName(currentAd.DraftDeliveryLocation));
                    } else {
                        findViewById(R.id.lay0kmDeliveryLocation).setVisibility(View.GONE);
                    }

                    // plate cost responsible
                    if (currentAd.DraftPlateCostResponsible != -1) {
                        findViewById(R.id.lay0kmPlateCost).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txt0kmPlateCost)).setText(nameResolver.getNameValueName(currentAd.DraftPlateCostResponsible));
                    } else {
                        findViewById(R.id.lay0kmPlateCost).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.lay0km).setVisibility(View.GONE);
                }
            }

            // The warning is shown if any earlier case set the flag, otherwise hidden.
            if (isInstallable) {
                findViewById(R.id.lblWarningInstallment).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.lblWarningInstallment).setVisibility(View.GONE);
            }

            ((TextView) findViewById(R.id.adDescription)).setText(queryBuilder.toPersianDigits(currentAd.AdDescription));

            // car options
            if (currentAd.IndoorLeather ||
                    currentAd.Airbag > 0 ||
                    currentAd.Isofix ||
                    currentAd.PowerSideMirror ||
                    currentAd.PowerSideMirrorFold ||
                    currentAd.Sunroof ||
                    currentAd.Panorama ||
                    currentAd.Monitor > 0 ||
                    currentAd.Navigator ||
                    currentAd.CompactDisc ||
                    currentAd.Subwoofer ||
                    currentAd.RemoteControl ||
                    currentAd.Bluetooth ||
                    currentAd.WirelessCharger ||
                    currentAd.AntennaShark ||
                    currentAd.ParkSensor ||
                    currentAd.RearGearCam ||
                    currentAd.CruiseControl ||
                    currentAd.EngineStartButton ||
                    currentAd.DigitalCooler ||
                    currentAd.PowerSeatSetting > 0 ||
                    currentAd.MemorySeatSetting > 0 ||
                    currentAd.HeatedSeat > 0 ||
                    currentAd.AirConditionedSeat > 0 ||
                    currentAd.SeatMassage ||
                    currentAd.WheelHeat ||
                    currentAd.GearBehindWheel ||
                    currentAd.PoweredRearDoor ||
                    currentAd.PowerHandBrake ||
                    currentAd.AutoHold ||
                    currentAd.AutoPark ||
                    currentAd.XenonLight ||
                    currentAd.NightVision ||
                    currentAd.Daylight ||
                    currentAd.AutoLight ||
                    currentAd.AdaptiveLight ||
                    currentAd.RainSensor ||
                    currentAd.LightWash ||
                    currentAd.ESP ||
                    currentAd.EcoMode ||
                    currentAd.Headup ||
                    currentAd.RadarFront ||
                    currentAd.RadarSide ||
                    currentAd.RadarLane ||
                    currentAd.HeightLevel ||
                    currentAd.TiltWheel ||
                    currentAd.Tiptronic ||
                    currentAd.DiffLock ||
                    currentAd.TurboCharge ||
                    currentAd.OutdoorTemperature ||
                    currentAd.TripOdometer ||
                    currentAd.Refrigerator) {

                // The options block is shown when at least one option is set; each feature below
                // is made visible by the tag that matches its name.
                findViewById(R.id.optContainerTopSeparate).setVisibility(View.VISIBLE);

                if (currentAd.IndoorLeather)
                    showFeature("IndoorLeather");

                // Counted options such as airbags also fill the number label next to their icon.
                if (currentAd.Airbag > 0)
                    showFeatureWithCount("Airbag", currentAd.Airbag);

                if (currentAd.Isofix)
                    showFeature("Isofix");

                if (currentAd.PowerSideMirror)
                    showFeature("PowerSideMirror");

                if (currentAd.PowerSideMirrorFold)
                    showFeature("PowerSideMirrorFold");

                if (currentAd.Sunroof)
                    showFeature("Sunroof");

                if (currentAd.Panorama)
                    showFeature("Panorama");

                if (currentAd.Monitor > 0)
                    showFeatureWithCount("Monitor", currentAd.Monitor);

                if (currentAd.Navigator)
                    showFeature("Navigator");

                if (currentAd.CompactDisc)
                    showFeature("CompactDisc");

                if (currentAd.Subwoofer)
                    showFeature("Subwoofer");

                if (currentAd.RemoteControl)
                    showFeature("RemoteControl");

                if (currentAd.Bluetooth)
                    showFeature("Bluetooth");

                if (currentAd.WirelessCharger)
                    showFeature("WirelessCharger");

                if (currentAd.AntennaShark)
                    showFeature("AntennaShark");

                if (currentAd.ParkSensor)
                    showFeature("ParkSensor");

                if (currentAd.RearGearCam)
                    showFeature("RearGearCam");

                if (currentAd.CruiseControl)
                    showFeature("CruiseControl");

                if (currentAd.EngineStartButton)
                    showFeature("EngineStartButton");

                if (currentAd.DigitalCooler)
                    showFeature("DigitalCooler");

                if (currentAd.PowerSeatSetting > 0)
                    showFeatureWithCount("PowerSeatSetting", currentAd.PowerSeatSetting);

                if (currentAd.MemorySeatSetting > 0)
                    showFeatureWithCount("MemorySeatSetting", currentAd.MemorySeatSetting);

                if (currentAd.HeatedSeat > 0)
                    showFeatureWithCount("HeatedSeat", currentAd.HeatedSeat);

                if (currentAd.AirConditionedSeat > 0)
                    showFeatureWithCount("AirConditionedSeat", currentAd.AirConditionedSeat);

                if (currentAd.SeatMassage)
                    showFeature("SeatMassage");

                if (currentAd.WheelHeat)
                    showFeature("WheelHeat");

                if (currentAd.GearBehindWheel)
                    showFeature("GearBehindWheel");

                if (currentAd.PoweredRearDoor)
                    showFeature("PoweredRearDoor");

                if (currentAd.PowerHandBrake)
                    showFeature("PowerHandBrake");

                if (currentAd.AutoHold)
                    showFeature("AutoHold");

                if (currentAd.AutoPark)
                    showFeature("AutoPark");

                if (currentAd.XenonLight)
                    showFeature("XenonLight");

                if (currentAd.NightVision)
                    showFeature("NightVision");

                if (currentAd.Daylight)
                    showFeature("Daylight");

                if (currentAd.AutoLight)
                    showFeature("AutoLight");

                if (currentAd.AdaptiveLight)
                    showFeature("AdaptiveLight");

                if (currentAd.RainSensor)
                    showFeature("RainSensor");

                if (currentAd.LightWash)
                    showFeature("LightWash");

                if (currentAd.ESP)
                    showFeature("ESP");

                if (currentAd.EcoMode)
                    showFeature("EcoMode");

                if (currentAd.Headup)
                    showFeature("Headup");

                if (currentAd.RadarFront)
                    showFeature("RadarFront");

                if (currentAd.RadarSide)
                    showFeature("RadarSide");

                if (currentAd.RadarLane)
                    showFeature("RadarLane");

                if (currentAd.HeightLevel)
                    showFeature("HeightLevel");

                if (currentAd.TiltWheel)
                    showFeature("TiltWheel");

                if (currentAd.Tiptronic)
                    showFeature("Tiptronic");

                if (currentAd.DiffLock)
                    showFeature("DiffLock");

                if (currentAd.TurboCharge)
                    showFeature("TurboCharge");

                if (currentAd.OutdoorTemperature)
                    showFeature("OutdoorTemperature");

                if (currentAd.TripOdometer)
                    showFeature("TripOdometer");

                if (currentAd.Refrigerator)
                    showFeature("Refrigerator");
            } else
                findViewById(R.id.optContainer).setVisibility(View.GONE);

            // hide progress bar
            setLoadingState(false, true, null, true);

            // The contact button is revealed only after every section is filled, which is what
            // lets contactClickListener use currentAd without a null check.
            findViewById(R.id.fabContact).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // Any exception from parsing or rendering, including a missing tagged view, shows the
            // error layout with both texts hidden and retry available.
            setLoadingState(true, false, null, true);
        }
    }

    /**
     * Sends the detail request; its response goes to showAdDetails and its error to the overlay.
     */
    private void loadAd(String adCode) {
        QueryBuilder queryBuilder = new QueryBuilder();

        int userId = queryBuilder.getUserId();
        int deviceId = queryBuilder.getDeviceId();

        // A device id of -1 means the device is not registered yet. No request is sent and the
        // plain error view with retry is shown instead.
        if (deviceId == -1) {
            // loading state for error view
            ValueHolder message = new ValueHolder();
            message.noConnection = false;
            message.text = null;
            message.detail = null;
            setLoadingState(true, false, message, true);
        } else {
            // The ad is fetched by its code, with the user id and device id appended as
            // "?q=user/device". Both success and error return on the main thread through Volley.
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, ApiUrls.adUrl + adCode + "?q=" + Integer.toString(userId) + "/" + Integer.toString(deviceId), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    showAdDetails(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // parseError turns the Volley error into a ValueHolder whose noConnection flag
                    // decides which error layout setLoadingState shows.
                    ValueHolder message = new QueryBuilder().parseError(error);

                    // show error view
                    setLoadingState(true, false, message, true);
                }
            });

            // The tag identifies this request in the shared queue, which is the app-wide one from
            // AppController.
            request.setTag("AD_DETAIL");
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * A deep link takes the third path segment, so a path "/car/ad/12345" yields "12345"; this is
     * the same shape as the link that onOptionsItemSelected shares.
     */
    private void readAdCodeFromIntent() {
        // Get the intent that started this activity
        Intent intent = getIntent();
        Uri data = intent.getData();

        if (data == null) {
            // Without link data the code comes from the "AdCode" extra, which the manage screen
            // and other callers put as a string.
            adCode = intent.getStringExtra("AdCode");
        } else {
            adCode = data.getPathSegments().get(2);
        }
    }

    /**
     * Same branches as clickRetry: an empty code shows the error layout with no texts, otherwise
     * the spinner is shown and the request sent.
     */
    private void loadAdFromCode() {
        if (adCode.isEmpty()) {
            // loading state for error view
            ValueHolder message = new ValueHolder();
            message.noConnection = false;
            message.text = null;
            message.detail = null;
            setLoadingState(true, false, message, true);
        } else {
            // read from online
            setLoadingState(true, true, null, true);
            loadAd(adCode);
        }
    }

    /**
     * Called both after menu creation and after each response because either may come first; the
     * item is hidden until an ad is parsed and then shows the bookmarked or plain icon.
     */
    private void updateBookmarkIcon() {
        if (bookmarkMenuItem != null) {
            if (currentAd != null) {
                bookmarkMenuItem.setVisible(true);
                if (currentAd.IsBookmarked) {
                    bookmarkMenuItem.setIcon(R.drawable.ic_menu_bookmarked);
                } else {
                    bookmarkMenuItem.setIcon(R.drawable.ic_menu_bookmark);
                }
            } else {
                bookmarkMenuItem.setVisible(false);
            }
        }
    }

    /**
     * isVisible shows or hides the whole overlay. animated shows the spinner and hides both error
     * layouts. Without animation, errorMessage.noConnection selects the no-connection layout, while any
     * other message shows the error layout with its texts. A null message shows the error layout
     * with both texts hidden. The retry row is set separately in every case.
     */
    private void setLoadingState(boolean isVisible, boolean animated, ValueHolder errorMessage, boolean showRetry) {
        // The whole overlay is shown first, then exactly one of spinner, no-connection or error
        // layout inside it.
        if (isVisible) {
            findViewById(R.id.lyrLoading).setVisibility(View.VISIBLE);

            View loadingWheel = findViewById(R.id.lpLoadingData);
            if (animated) {
                loadingWheel.setVisibility(View.VISIBLE);
                findViewById(R.id.lyrNoConnection).setVisibility(View.GONE);
                findViewById(R.id.lyrError).setVisibility(View.GONE);
            } else {
                loadingWheel.setVisibility(View.GONE);

                if (errorMessage != null) {
                    if (errorMessage.noConnection) {
                        findViewById(R.id.lyrNoConnection).setVisibility(View.VISIBLE);
                        findViewById(R.id.lyrError).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.lyrNoConnection).setVisibility(View.GONE);
                        findViewById(R.id.lyrError).setVisibility(View.VISIBLE);

                        TextView txtErrorMessage = findViewById(R.id.txtErrorMessage);
                        // Empty text is treated like null, hiding and clearing the view so a
                        // message from an earlier call does not linger.
                        if (errorMessage.text != null && !errorMessage.text.isEmpty()) {
                            txtErrorMessage.setVisibility(View.VISIBLE);
                            txtErrorMessage.setText(errorMessage.text);
                        } else {
                            txtErrorMessage.setVisibility(View.GONE);
                            txtErrorMessage.setText("");
                        }

                        TextView txtErrorSubMessage = findViewById(R.id.txtErrorSubMessage);
                        if (errorMessage.detail != null && !errorMessage.detail.isEmpty()) {
                            txtErrorSubMessage.setVisibility(View.VISIBLE);
                            txtErrorSubMessage.setText(errorMessage.detail);
                        } else {
                            txtErrorSubMessage.setVisibility(View.GONE);
                            txtErrorSubMessage.setText("");
                        }
                    }
                } else {
                    findViewById(R.id.lyrNoConnection).setVisibility(View.GONE);
                    findViewById(R.id.lyrError).setVisibility(View.VISIBLE);

                    TextView txtErrorMessage = findViewById(R.id.txtErrorMessage);
                    txtErrorMessage.setVisibility(View.GONE);
                    txtErrorMessage.setText("");

                    TextView txtErrorSubMessage = findViewById(R.id.txtErrorSubMessage);
                    txtErrorSubMessage.setVisibility(View.GONE);
                    txtErrorSubMessage.setText("");
                }
            }
        } else {
            findViewById(R.id.lyrLoading).setVisibility(View.GONE);
            findViewById(R.id.lpLoadingData).setVisibility(View.GONE);
            findViewById(R.id.lyrNoConnection).setVisibility(View.GONE);
            findViewById(R.id.lyrError).setVisibility(View.GONE);
        }

        // Retry visibility is set last and on every path, including when the overlay itself is
        // hidden.
        View retry = findViewById(R.id.lyrRetry);
        if (showRetry) {
            retry.setVisibility(View.VISIBLE);
        } else {
            retry.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the option view by a tag equal to the feature name; findViewWithTag returns null when
     * no view has that tag.
     */
    private void showFeature(String featureName) {
        FlexboxLayout container = findViewById(R.id.optContainer);
        container.findViewWithTag(featureName).setVisibility(View.VISIBLE);
    }

    /**
     * The count goes into a second view tagged with the feature name plus "Number", so "Airbag"
     * uses "AirbagNumber".
     */
    private void showFeatureWithCount(String featureName, int featureCount) {
        FlexboxLayout container = findViewById(R.id.optContainer);
        container.findViewWithTag(featureName).setVisibility(View.VISIBLE);
        ((TextView) container.findViewWithTag(featureName + "Number")).setText(String.valueOf(featureCount));
    }

    /**
     * Toggles the bookmark on the server and needs currentAd loaded, since the URL carries its
     * AdID; both the menu item and the contact dialog call it.
     */
    private void bookAd() {
        QueryBuilder queryBuilder = new QueryBuilder();

        int userId = queryBuilder.getUserId();
        int deviceId = queryBuilder.getDeviceId();

        // request
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.setBookedUrl +
                Integer.toString(currentAd.AdID) + "?q=" + Integer.toString(userId) + "/" + Integer.toString(deviceId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The trimmed body is read as an integer: -1 means the bookmark limit is
                        // reached, 1 bookmarked, 0 not bookmarked, and any other value changes
                        // nothing.
                        int value = Integer.valueOf(response.trim());

                        if (value == -1) {
                            Toast.makeText(ActivityDetail.this, "تعداد مجاز زیرنظرهای شما تکمیل است.", Toast.LENGTH_SHORT).show();
                        } else if (value == 1) {
                            setBookedState(true);
                        } else if (value == 0) {
                            setBookedState(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ValueHolder message = new QueryBuilder().parseError(error);
                // Only the text of the parsed error is shown; its detail and noConnection flag are
                // not used here.
                Toast.makeText(ActivityDetail.this, message.text, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the base parameters unchanged, so no form fields are added to the POST.
                // The ad id, user id and device id travel in the URL only.
                return super.getParams();
            }
        };

        // Separate tag from the detail request so the two can be told apart in the queue.
        request.setTag("AD_BOOKED");
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Applies the server's result to currentAd and the menu icon, then confirms with a styled
     * snackbar, long for bookmarking and short for removal.
     */
    private void setBookedState(boolean isBooked) {
        CoordinatorLayout mainLayout = findViewById(R.id.mainLayout);

        currentAd.IsBookmarked = isBooked;

        Snackbar snack;
        if (isBooked) {
            bookmarkMenuItem.setIcon(R.drawable.ic_menu_bookmarked);
            snack = Snackbar.make(mainLayout, getString(R.string.message_info_booked), Snackbar.LENGTH_LONG);
        } else {
            bookmarkMenuItem.setIcon(R.drawable.ic_menu_bookmark);
            snack = Snackbar.make(mainLayout, getString(R.string.message_info_unbooked), Snackbar.LENGTH_SHORT);
        }
        SnackbarHelper.styleInfo(snack, false).show();
    }

    /**
     * Keeps a most-recent-first list of viewed ad codes in one preference string joined by dashes;
     * it runs even when the ad itself fails to load.
     */
    private void saveRecentView() {
        if (adCode!=null && !adCode.isEmpty()) {
            QueryBuilder queryBuilder = new QueryBuilder();
            String recentViewsUnsafe = queryBuilder.getString(getString(R.string.key_user_recent_views), "");
            String recentViews = recentViewsUnsafe.trim();

            // The stored string is trimmed first so whitespace alone counts as an empty list.
            List<String> recentViewList = new ArrayList<>();
            if (recentViews != null && !recentViews.isEmpty()) {
                // With stored "5-3-9", viewing 3 removes its one occurrence and puts it first,
                // giving "3-5-9"; viewing 7 with a max of 3 gives 7,3,5,9 and then drops the item
                // at index 3, giving "7-3-5".
                recentViewList = new ArrayList<>(Arrays.asList(recentViews.split("-")));
            }

            // remove if already exists
            recentViewList.remove(adCode);

            // add recent ad view
            recentViewList.add(0, adCode);

            // max item
            int maxRecentViewCount = getResources().getInteger(R.integer.config_recent_view_count);

            // remove if count is greater than max
            if (recentViewList.size() > maxRecentViewCount)
                recentViewList.remove(maxRecentViewCount);

            // Since each call adds one item, removing one item past the limit keeps a list that
            // was within the limit at that limit.
            String savedRecentViews = TextUtils.join("-", recentViewList.toArray());
            queryBuilder.putString(getString(R.string.key_user_recent_views), savedRecentViews);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated here get the app font through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Forwards the click to the report dialog found by its tag; nothing happens when that dialog
     * is not attached.
     */
    public void clickCancelReport(View view) {
        AdReportProblemDialogFragment fragmentReportProblem = (AdReportProblemDialogFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentAdReportProblem");
        if (fragmentReportProblem != null) {
            fragmentReportProblem.clickCancelReport(view);
        }
    }

    /**
     * The report dialog is added over the activity content with a back-stack entry so Back closes
     * it, and the tag given here is what the cancel, submit and home handlers look up.
     */
    public void clickReportAdProblem(View view) {
        if (currentAd != null) {
            // load report problem dialog
            FragmentTransaction ftDialogReportProblem = getSupportFragmentManager().beginTransaction();
            ftDialogReportProblem.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            AdReportProblemDialogFragment reportProblemDialogFragment = new AdReportProblemDialogFragment();
            // The ad id is set on the fragment before the transaction commits.
            reportProblemDialogFragment.adId = currentAd.AdID;
            ftDialogReportProblem.add(android.R.id.content, reportProblemDialogFragment, "DialogFragmentAdReportProblem").addToBackStack(null).commit();
        }
    }

    /**
     * Repeats loadAdFromCode: an empty code shows the error layout with no texts, otherwise the
     * spinner and a new request.
     */
    public void clickRetry(View view) {
        if (adCode.isEmpty()) {
            // loading state for error view
            ValueHolder message = new ValueHolder();
            message.noConnection = false;
            message.text = null;
            message.detail = null;
            setLoadingState(true, false, message, true);
        } else {
            // read from online
            setLoadingState(true, true, null, true);
            loadAd(adCode);
        }
    }

    /**
     * Opens the content screen with a content key and a title; only allowed once an ad is loaded.
     */
    public void clickSafeDeal(View view) {
        if (currentAd != null) {
            Intent intent = new Intent(this, ActivityContextIn.class);
            intent.putExtra("CT", "termsSafe");
            intent.putExtra("T", "نکته و توصیه‌های امن");
            startActivity(intent);
        }
    }

    /**
     * Forwards the click to the report dialog located by the same tag used when it was added.
     */
    public void clickSubmitReport(View view) {
        AdReportProblemDialogFragment fragmentReportProblem = (AdReportProblemDialogFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentAdReportProblem");
        if (fragmentReportProblem != null) {
            fragmentReportProblem.clickSubmitReport(view);
        }
    }

    /**
     * Devices with no phone radio get a toast instead; otherwise the number's first "0" becomes
     * "+98", so "09121234567" opens "sms:+989121234567", and a failure to start the activity also
     * shows the toast.
     */
    public void sendSms(String mobile) {
        TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            Toast.makeText(getBaseContext(), getString(R.string.message_warn_unable_to_sms), Toast.LENGTH_LONG).show();
        } else {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                Uri smsUri = Uri.parse("sms:" + mobile.replaceFirst("0", "+98"));
                sendIntent.setData(smsUri);
                startActivity(sendIntent);
            } catch (Exception e) {
                Toast.makeText(getBaseContext(), getString(R.string.message_warn_unable_to_sms), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Calls are allowed only from fromHour up to but not including toHour in device-local time:
     * with 8 and 21, 20:59 is allowed and 21:00 shows the warning snackbar on the given view.
     */
    public void callPhone(String phone, byte fromHour, byte toHour, View view) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        // The "HH" pattern gives 00 to 23, which fits in a byte.
        byte currentHour = Byte.valueOf(sdf.format(new Date()));

        if (currentHour >= fromHour && currentHour < toHour) {
            TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                Toast.makeText(getBaseContext(), getString(R.string.message_warn_unable_to_call), Toast.LENGTH_LONG).show();
            } else {
                try {
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    // The same first-zero replacement as sendSms is used, so "02188776655" dials
                    // "+982188776655".
                    Uri uri = Uri.parse("tel:" + phone.replaceFirst("0", "+98"));
                    callIntent.setData(uri);
                    startActivity(callIntent);
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), getString(R.string.message_warn_unable_to_call), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Snackbar snack = Snackbar.make(view, getString(R.string.message_warn_call_time), Snackbar.LENGTH_LONG);
            SnackbarHelper.styleWarning(snack, true).show();
        }
    }

    /**
     * The layout must be set before any lookup; listeners are wired, the overlay shown, the code
     * read and the request sent, and the recent view is saved last because it needs adCode.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is turned off, while the home id is still handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // contact with advertiser
        FloatingActionButton contactButton = findViewById(R.id.fabContact);
        contactButton.setOnClickListener(contactClickListener);

        // manage ad button
        findViewById(R.id.btmManageAd).setOnClickListener(manageAdClickListener);

        // show progress bar
        setLoadingState(true, true, null, true);

        // ad code from deep link or intent extra
        readAdCodeFromIntent();
        // Depends on readAdCodeFromIntent having run so adCode holds the intent's value.
        loadAdFromCode();

        // recent views
        saveRecentView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        // Storing the item lets later callbacks change its icon; updateBookmarkIcon hides it if no
        // ad has been parsed yet.
        bookmarkMenuItem = menu.findItem(R.id.action_book);
        updateBookmarkIcon();

        return true;
    }

    @Override
    public void onDestroy() {
        // Only defers to the base class; queued requests are left as they are.
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();
        // Shares plain text with a fixed subject and a link ending in adCode through a chooser.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "آگهی فروش خودرو");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "autosale.example/car/ad/" + adCode);
            startActivity(Intent.createChooser(sendIntent, "به اشتراک گذاری"));
            return true;
        } else if (id == R.id.action_book) {
            // Toggles through the server; the icon changes only when the response arrives.
            bookAd();
            return true;
        } else if (id == android.R.id.home) {
            // Home finishes the screen unless the report dialog is visible, in which case it
            // returns false and leaves the screen open.
            AdReportProblemDialogFragment fragmentReportProblem = (AdReportProblemDialogFragment) getSupportFragmentManager().findFragmentByTag("DialogFragmentAdReportProblem");
            if (fragmentReportProblem == null || !fragmentReportProblem.isVisible()) {
                finish();
            } else {
                return false;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // Only defers to the base class.
        super.onStart();
    }
}
