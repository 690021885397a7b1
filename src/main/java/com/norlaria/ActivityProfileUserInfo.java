/*
 * Loads the account details for the stored user id into a form, lets the name, email and region be
 * changed, and posts the result back. onCreate shows the loading layer and fetches the account.
 * bindUserInfo builds the shared Place from the reply and fills the fields, and setRegion keeps
 * its regionId in step with the region label. clickSave copies the form into that same Place and
 * checks the email, then saveUserInfo posts it. The submit button appears only in the idle state,
 * which a successful bind enters. The region is chosen in RegionLookupFragment, opened over the
 * whole content area.
 */
package com.norlaria;

import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.BaseActivity;

import com.google.android.material.snackbar.Snackbar;
import com.norlaria.Helper.AppController;

import app.config.ApiUrls;

import app.filter.RegionLookupFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.ad.listing.Attachment;
import app.ad.listing.Place;

import org.json.JSONObject;

import ui.SnackbarHelper;

import app.listing.NameResolver;
import app.listing.QueryBuilder;
import app.listing.ValueHolder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Edits the account's name, email and region. The fields are kept in a Place object.
 */
public class ActivityProfileUserInfo extends BaseActivity {
    /**
     * Stays null until the fetch succeeds; clickSave and setRegion dereference it, and the submit
     * button shows only once it is set.
     */
    Place userInfo = null;
    /**
     * Loaded once in onCreate; showFieldError attaches it to an error label whenever that label is
     * given text.
     */
    Animation shakeAnimation = null;

    private void bindUserInfo(JSONObject jsonResponse) {
        try {
            // If Place.fromJson returns null, the parse-error message shows. Any exception while
            // the form is being filled shows the error layer with empty text.
            userInfo = Place.fromJson(jsonResponse);

            if (userInfo == null) {
                showState("Error", getString(R.string.message_error_response_pars), "");
                return;
            }

            EditText fullNameView = findViewById(R.id.txtFullName);
            // A missing or empty value clears the field, so no text from the layout stays behind.
            if (userInfo.fullName != null && !userInfo.fullName.isEmpty()) fullNameView.setText(userInfo.fullName);
            else fullNameView.setText("");

            TextView phoneNumberView = findViewById(R.id.lblPhoneNumber);
            if (userInfo.phoneNumber != null && !userInfo.phoneNumber.isEmpty()) phoneNumberView.setText(userInfo.phoneNumber);
            else phoneNumberView.setText("");

            EditText emailView = findViewById(R.id.txtEmail);
            if (userInfo.email != null && !userInfo.email.isEmpty()) emailView.setText(userInfo.email);
            else emailView.setText("");

            // setRegion writes userInfo.regionId back and shows the resolved region chain name.
            setRegion(userInfo.regionId);

            // The empty state name is the idle state, which shows the submit button.
            showState("", "", "");

        } catch (Exception ex) {
            showState("Error", "", "");
        }
    }

    private void fetchUserInfo() {
        QueryBuilder queryBuilder = new QueryBuilder();
        int userId = queryBuilder.getUserId();
        // The user id is appended directly, so user 12 requests accountInfoUrl followed by 12.
        String restUrl = ApiUrls.accountInfoUrl + userId;

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, restUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        bindUserInfo(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        QueryBuilder queryBuilder = new QueryBuilder();
                        ValueHolder errorObject = queryBuilder.parseError(error);

                        // Errors show parseError's text and detail on the error layer. While
                        // userInfo is still null, clickRetry fetches again from there.
                        showState("Error", errorObject.text, errorObject.detail);
                    }
                });

        request.setTag("PROFILE_ACCOUNT_INFO");
        AppController.getInstance().addToRequestQueue(request);
    }

    private void loadUserInfo() {
        showState("Process", "", "");

        fetchUserInfo();
    }

    /**
     * Hides the error layer, loading layer and submit button, then shows one of them; Error also
     * fills both message labels. Any other name leaves all three hidden.
     */
    private void showState(String state, String message, String subMessage) {
        findViewById(R.id.lyrError).setVisibility(View.GONE);
        findViewById(R.id.lyrLoading).setVisibility(View.GONE);
        findViewById(R.id.btnSubmit).setVisibility(View.GONE);

        switch (state) {
            case "Error":
                ((TextView) findViewById(R.id.txtErrorMessage)).setText(message);
                ((TextView) findViewById(R.id.txtErrorSubMessage)).setText(subMessage);

                findViewById(R.id.lyrError).setVisibility(View.VISIBLE);
                break;
            case "Process":
                findViewById(R.id.lyrLoading).setVisibility(View.VISIBLE);
                break;
            case "":
                findViewById(R.id.btnSubmit).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void saveUserInfo() {
        showState("Process", "", "");

        JSONObject jsonRequest = Place.toJson(userInfo);
        if(userInfo == null) return;

        // The Place, already updated by clickSave, is sent as the JSON body to saveInfoUrl.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, ApiUrls.saveInfoUrl, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        QueryBuilder queryBuilder = new QueryBuilder();
                        Attachment result = new Attachment();
                        result.id = response.optLong("I", -1);
                        result.message = queryBuilder.getJsonString(response, "M", null);
                        result.detail = queryBuilder.getJsonString(response, "MD", null);

                        if (result.id == -1)
                            showState("Error",  result.message, result.detail);
                        else {
                            showState("", "", "");
                            Toast.makeText(ActivityProfileUserInfo.this, "مشخصات شما بروزرسانی شد.", Toast.LENGTH_SHORT).show();

                            // Only a non-empty name is stored locally under key_user_full_name, so
                            // clearing the name leaves the stored value unchanged.
                            if (userInfo.fullName != null && !userInfo.fullName.isEmpty())
                                queryBuilder.putString(getString(R.string.key_user_full_name), userInfo.fullName);

                            // Success closes the screen.
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        QueryBuilder queryBuilder = new QueryBuilder();
                        ValueHolder errorObject = queryBuilder.parseError(error);

                        showState("Error", errorObject.text, errorObject.detail);
                    }
                });

        request.setTag("PROFILE_ACCOUNT_INFO_SAVE");
        AppController.getInstance().addToRequestQueue(request);
    }

    // the error label is the last child of the nearest RelativeLayout ancestor
    private void showFieldError(View field, String message) {
        if(field != null){
            ViewParent parent = field.getParent();

            // Climbs at most 8 ancestors. For a field inside a LinearLayout inside a
            // RelativeLayout, the RelativeLayout is found on the second pass.
            for (int retries = 0; retries < 8; retries++) {
                if (parent != null) {
                    if (parent instanceof RelativeLayout) {
                        RelativeLayout layout = (RelativeLayout) parent;
                        // Stops at the first RelativeLayout found. If its last child is not a
                        // TextView, nothing is changed.
                        View errorView = layout.getChildAt(layout.getChildCount() - 1);

                        if (errorView != null && errorView instanceof TextView) {
                            TextView errorText = (TextView) errorView;
                            errorText.setText(message);

                            // An empty message hides the label, which is how setRegion clears any
                            // earlier region error.
                            if (message.isEmpty()) {
                                errorText.setVisibility(View.GONE);
                            } else {
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setAnimation(shakeAnimation);
                            }
                        }

                        break;
                    } else parent = parent.getParent();
                } else break;
            }
        }
    }

    /**
     * Writes rank to userInfo.regionId first, then updates the label. A rank of -1 blanks the
     * label; any other value shows the chain name from NameResolver. Failures while resolving or
     * showing the name are swallowed, and regionId keeps the new value.
     */
    public void setRegion(short rank) {
        userInfo.regionId = rank;

        try {
            TextView lkpRegion = findViewById(R.id.lkpRegion);

            String regionName = (rank != -1) ? new NameResolver().getRegionChainName(rank) : "";
            lkpRegion.setText(regionName);

            showFieldError(lkpRegion, "");
        } catch (Exception ex) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }


    // region Click Events

    public void clickCloseRegionValue(View sender) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Passes the close click to the open lookup fragment, found by the tag clickLookupRegion
        // gives it. With no lookup open, the click is ignored.
        RegionLookupFragment fragment = (RegionLookupFragment) fragmentManager.findFragmentByTag("DialogFragmentLookupRegion");
        if (fragment != null) fragment.clickCloseRegionValue(sender);
    }

    public void clickLookupRegion(View sender) {
        QueryBuilder queryBuilder = new QueryBuilder();
        // Hides the keyboard over lyrContainer before the lookup covers the screen.
        queryBuilder.hideKeyboard(findViewById(R.id.lyrContainer));

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        RegionLookupFragment dialogFragment = new RegionLookupFragment();
        dialogFragment.source = "UserInfo";
        // Replacing android.R.id.content puts the lookup over the whole activity, and the back
        // stack entry lets Back remove it. The tag is what clickCloseRegionValue and
        // onOptionsItemSelected look for.
        fragmentTransaction.replace(android.R.id.content, dialogFragment, "DialogFragmentLookupRegion").addToBackStack(null).commit();
    }

    public void clickLookupRegionDelete(View sender) {
        // The -1 value clears the region both in userInfo and on the label.
        setRegion((short) -1);
    }

    public void clickRetry(View sender) {
        // Retry fetches again while no account is loaded; after a failed save it returns to the
        // idle form with what was typed.
        if (userInfo == null) loadUserInfo();
        else showState("", "", "");
    }

    /**
     * Copies the form into userInfo while validating, so an invalid email still leaves the new
     * name in userInfo. A blank field becomes null.
     */
    public void clickSave(View view) {
        boolean valid = true;
        String message = "";
        QueryBuilder queryBuilder = new QueryBuilder();

        EditText fullNameView = findViewById(R.id.txtFullName);
        String fullName = fullNameView.getText().toString().trim();
        if (fullName.isEmpty()) {
            userInfo.fullName = null;
        } else {
            userInfo.fullName = fullName;
        }

        EditText emailView = findViewById(R.id.txtEmail);
        String email = emailView.getText().toString().trim();
        if (email.isEmpty()) {
            // A blank email is sent as null and skips the format check.
            userInfo.email = null;
        }
        else if(!email.matches("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,6}$")){
           // On a bad email, userInfo.email keeps its previous value and no request is made; the
           // message goes to a Snackbar instead.
           valid = false;
           message = queryBuilder.formatMessage("", "ایمیل، صحیح نیست !", System.getProperty("line.separator"));
        } else {
            userInfo.email = email;
        }

        if(valid){
            saveUserInfo();

        } else {
            final Snackbar snackbar = Snackbar.make((CoordinatorLayout) findViewById(R.id.lyrContainer), message, Snackbar.LENGTH_LONG);
            SnackbarHelper.style(snackbar, false).show();
        }
    }

    // endregion ----------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_user_info);

        // toolbar --------------------------------------------------------------------------------------------------------------------------------------------------------------------
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        // Loaded before the first load, so setRegion's call to showFieldError has an animation to
        // attach.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        loadUserInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("DialogFragmentLookupRegion");

            // While the region lookup is visible, the home button returns false and leaves the
            // activity open.
            if (fragment != null && fragment.isVisible()) return false;

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
