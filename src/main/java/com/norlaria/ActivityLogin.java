/*
 * Drives a two-panel sign-in. The first panel shows a four-digit activation code on a button that
 * opens the messaging app with the code addressed to smsNumber. The second panel takes the phone
 * number and posts it, with the same code, to ApiUrls.askCheckCodeUrl. getActivationCode keeps the
 * code and its creation time in QueryBuilder storage, so reopening the screen within five hours
 * reuses the code already texted. clickLoginNext moves forward to the phone panel, while the home
 * button and onBackPressed step back to the code panel before closing. A successful reply stores
 * the user id, phone number and name, clears the saved code and finishes the activity.
 */
package com.norlaria;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.norlaria.Helper.AppController;

import base.BaseActivity;

import app.listing.QueryBuilder;
import app.listing.ValueHolder;

import app.config.ApiUrls;

import com.android.volley.toolbox.JsonObjectRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;

import watcher.PhoneNumberWatcher;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivityLogin extends BaseActivity {

    /**
     * Set only in setupViews from getActivationCode. The same value goes in the SMS body and in
     * the RegisterPassCode field of the request, so the texted code and the posted code are the
     * same string.
     */
    private String       activationCode = "";
    /**
     * Destination of the SMS opened by btnOpenSMS, used as the path of the sms: URI.
     */
    private String       smsNumber      = "+9800000000000000";
    /**
     * Set by clickAskDelivery before the request is queued. It is read again in the response
     * callback, which saves it with a leading 0 and shows it in the toast.
     */
    private String       phoneNumber = "";


    /**
     * Wraps the base context in ViewPumpContextWrapper before the activity inflates any layout, so
     * its views get the font set up in AppController.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns true without inflating any menu resource, so the options menu holds no items of its
     * own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home acts like onBackPressed: from the phone panel it returns to the code panel, and
        // only from the code panel does it close the activity.
        if (id == android.R.id.home) {
            RelativeLayout              lyrActivatingCode = (RelativeLayout) findViewById(R.id.lyrActivatingCode);
            LinearLayout                lyrPhoneNumber    = (LinearLayout) findViewById(R.id.lyrPhoneNumber);
            if(lyrPhoneNumber.getVisibility() == View.VISIBLE){
                lyrPhoneNumber.setVisibility(View.GONE);
                lyrActivatingCode.setVisibility(View.VISIBLE);
            }else {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        // setupViews needs the layout set above, since every view it touches comes from
        // findViewById.
        setupViews();
    }

    // region :: SetupViews

    private void setupViews() {
        LinearLayout  lyrLoading        = (LinearLayout) findViewById(R.id.lyrLoading);

        lyrLoading.setVisibility(View.VISIBLE);

        RelativeLayout lyrActivatingCode    = (RelativeLayout) findViewById(R.id.lyrActivatingCode);
        LinearLayout   lyrPhoneNumber       = (LinearLayout) findViewById(R.id.lyrPhoneNumber);

        lyrActivatingCode.setVisibility(View.VISIBLE);
        lyrPhoneNumber.setVisibility(View.GONE);

        // Reuses a stored code younger than five hours, or creates and stores a new one.
        activationCode = getActivationCode();

        Button btnOpenSMS               = (Button) findViewById(R.id.btnOpenSMS);
        // The code is the button's label, so the user sees what the SMS will contain.
        btnOpenSMS.setText(activationCode);
        btnOpenSMS.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                // Devices with no telephony radio report PHONE_TYPE_NONE and get a toast instead
                // of the SMS intent.
                if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
                    Toast.makeText(getBaseContext(), "\u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627\u060c \u0642\u0627\u0628\u0644\u06cc\u062a \u067e\u06cc\u0627\u0645\u06a9 \u0646\u062f\u0627\u0631\u062f!", Toast.LENGTH_LONG).show();
                }
                else {
                    // ACTION_VIEW on an sms: URI opens a messaging app addressed to smsNumber, and
                    // the sms_body extra pre-fills the message with the activation code.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.setData(Uri.parse("sms:" + smsNumber));
                    smsIntent.putExtra("sms_body", activationCode);
                    startActivity(smsIntent);
                }
            }
        });

        EditText txtPhoneNumber = (EditText) findViewById(R.id.txtPhoneNumber);
        // The watcher is given the same EditText it is attached to.
        txtPhoneNumber.addTextChangedListener(new PhoneNumberWatcher(txtPhoneNumber));

        lyrLoading.setVisibility(View.GONE);
    }

    // endregion


    private String getActivationCode(){
        QueryBuilder q = new QueryBuilder();
        // Both values default to an empty string when nothing has been stored yet, which the check
        // below treats like an expired code.
        String currentCodeTimeString  = q.getString(getString(R.string.key_user_signup_activation_code_time), "");
        String currentActivationCode  = q.getString(getString(R.string.key_user_signup_activation_code), "");
        Date   currentCodeTime = null;

        // parseDate is only attempted on a non-empty string; a null result from it also leads to a
        // new code below.
        if(null != currentCodeTimeString && !currentCodeTimeString.isEmpty())
            currentCodeTime = q.parseDate(currentCodeTimeString);

        // Check if the stored code time has expired
        Calendar calExpire = Calendar.getInstance();
        calExpire.setTime(Calendar.getInstance().getTime());
        // The cutoff is five hours before now. Example: a code stored at 09:00 is kept at 13:59
        // (cutoff 08:59, stored time after it) but replaced at 14:00 (cutoff 09:00, not strictly
        // after).
        calExpire.add(Calendar.HOUR, -5);
        Date codeExpireDate = calExpire.getTime();

        // A new code is made when either stored value is empty, the time does not parse, or the
        // stored time is not strictly after the cutoff.
        if(null == currentCodeTimeString || currentCodeTimeString.isEmpty() ||
           null == currentActivationCode  || currentActivationCode.isEmpty() ||
           null == currentCodeTime || !currentCodeTime.after(codeExpireDate)) {
            // nextInt(8876) gives 0 to 8875, so the code runs from 1020 to 9895 and always has
            // four digits.
            currentActivationCode = String.valueOf(new SecureRandom().nextInt(8876) + 1020);
            // Time and code are written together, so the next call ages this code from the current
            // moment.
            q.putString(getString(R.string.key_user_signup_activation_code_time), q.formatDate(Calendar.getInstance().getTime()));
            q.putString(getString(R.string.key_user_signup_activation_code), currentActivationCode);
        }

        return currentActivationCode;
    }

    /**
     * Validates the typed number and, if it passes, posts it with the activation code. Validation
     * messages go to valPhoneNumber, server messages to lblResult and lblResultDesc. The View
     * parameter lets it serve as a click handler.
     */
    public void clickAskDelivery(View v){
        EditText txtPhoneNumber   = (EditText) findViewById(R.id.txtPhoneNumber);
        phoneNumber               = txtPhoneNumber.getText().toString();
        TextView    lblResult     = (TextView) findViewById(R.id.lblResult);
        TextView    lblResultDesc = (TextView) findViewById(R.id.lblResultDesc);
        TextView    txtPhoneNumberReadOnly = (TextView) findViewById(R.id.valPhoneNumber);

        // Clears messages from any earlier attempt before validating, so only the outcome of this
        // click stays on screen.
        txtPhoneNumberReadOnly.setVisibility(View.INVISIBLE);
        txtPhoneNumberReadOnly.setText("");
        lblResult.setVisibility(View.GONE);
        lblResult.setText("");
        lblResultDesc.setVisibility(View.GONE);
        lblResultDesc.setText("");

        String result = "";

        // Checks run in order and the first failure wins. Example: empty input gets the first
        // message, 912345678 (nine digits) the second, and 0912345678 the third, since it does not
        // start with 9.
        if(phoneNumber.isEmpty())
            result = "\u0634\u0645\u0627\u0631\u0647 \u062a\u0644\u0641\u0646 \u0647\u0645\u0631\u0627\u0647\u200c\u062a\u0648\u0646\u061f";
        else if(phoneNumber.length() < 10)
            result = "\u0634\u0645\u0627\u0631\u0647 \u062a\u0644\u0641\u0646 \u0647\u0645\u0631\u0627\u0647 \u0628\u0627\u06cc\u062f 10 \u0631\u0642\u0645\u06cc \u0628\u0627\u0634\u062f.";
        else if(!phoneNumber.startsWith("9"))
            result = "\u0634\u0645\u0627\u0631\u0647 \u062a\u0644\u0641\u0646 \u0647\u0645\u0631\u0627\u0647 \u0628\u0627\u06cc\u062f \u0628\u0627 9 \u0634\u0631\u0648\u0639 \u0634\u0648\u062f.";
        else {
            txtPhoneNumber.clearFocus();
            QueryBuilder q = new QueryBuilder();
            q.hideKeyboard(txtPhoneNumber);

            ((LinearLayout) findViewById(R.id.lyrLoading)).setVisibility(View.VISIBLE);
            txtPhoneNumberReadOnly.setText("");
            txtPhoneNumberReadOnly.setVisibility(View.INVISIBLE);

            // Send the request only when an activation code exists
            if (null != activationCode && !activationCode.isEmpty()) {
                try {
                    // Besides phone and code, the body carries the device type, the stored
                    // registration token (empty if none is saved), and the device address and id,
                    // all read through QueryBuilder.
                    JSONObject params = new JSONObject();
                    params.put("PhoneNumber", phoneNumber);
                    params.put("RegisterPassCode", activationCode);
                    params.put("PlatformType", String.valueOf(q.getDeviceType()));
                    params.put("FcmToken", q.getString(getString(R.string.key_registration_token), ""));
                    params.put("DeviceIP", q.getDeviceIp());
                    params.put("DeviceID", q.getDeviceId());

                    // Volley runs the POST off the main thread and delivers the listener or error
                    // listener on the main thread, which is why both callbacks can touch views
                    // directly.
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                            ApiUrls.askCheckCodeUrl,
                            params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    int userId = response.optInt("I", 1);

                                    ((LinearLayout) findViewById(R.id.lyrLoading)).setVisibility(View.GONE);

                                    // On 1 the server's M and MD texts are shown; a missing or
                                    // empty text hides its label rather than leaving old content.
                                    if (userId == 1) {
                                        String resultMessage = response.optString("M");
                                        String resultMessageDesc = response.optString("MD");

                                        TextView lblResult = (TextView) findViewById(R.id.lblResult);
                                        TextView lblResultDesc = (TextView) findViewById(R.id.lblResultDesc);
                                        if (null != resultMessage && !resultMessage.isEmpty()) {
                                            lblResult.setVisibility(View.VISIBLE);
                                            lblResult.setText(resultMessage);
                                        } else {
                                            lblResult.setVisibility(View.GONE);
                                            lblResult.setText("");
                                        }

                                        if (null != resultMessageDesc && !resultMessageDesc.isEmpty()) {
                                            lblResultDesc.setVisibility(View.VISIBLE);
                                            lblResultDesc.setText(resultMessageDesc);
                                        } else {
                                            lblResultDesc.setVisibility(View.GONE);
                                            lblResultDesc.setText("");
                                        }
                                    } else {


                                        // Any other id is a login. The id and the number with a
                                        // leading 0 are saved, and the stored code and time are
                                        // emptied so the next visit to this screen generates a
                                        // fresh code.
                                        QueryBuilder q = new QueryBuilder();

                                        // ثبت اطلاعات کاربر
                                        q.setInt(getString(R.string.key_user_id), userId);
                                        q.savePhoneNumber("0" + phoneNumber);
                                        q.putString(getString(R.string.key_user_signup_activation_code_time), "");
                                        q.putString(getString(R.string.key_user_signup_activation_code), "");

                                        // In this branch M carries the user's name; when it is
                                        // absent, the stored name is reset to empty so an earlier
                                        // user's name does not remain.
                                        String userName = q.getJsonString(response, "M", null);
                                        if (null != userName && !userName.isEmpty())
                                            q.putString(getString(R.string.key_user_full_name), userName);
                                        else
                                            q.putString(getString(R.string.key_user_full_name), "");


                                        // The toast shows the number with the same leading 0 that
                                        // was saved.
                                        Toast.makeText(ActivityLogin.this, "\u0628\u0627 \u0634\u0645\u0627\u0631\u0647 \u0647\u0645\u0631\u0627\u0647 " + '0' + phoneNumber + " \u0648\u0627\u0631\u062f \u0634\u062f\u06cc\u062f.", Toast.LENGTH_LONG).show();

                                        finish();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError responseError) {
                                    // parseError turns the Volley error into a ValueHolder whose
                                    // text goes in lblResult, while lblResultDesc gets the same
                                    // fixed hint every time.
                                    QueryBuilder q         = new QueryBuilder();
                                    ValueHolder  errValues = q.parseError(responseError);

                                    TextView lblResult = (TextView) findViewById(R.id.lblResult);
                                    TextView lblResultDesc = (TextView) findViewById(R.id.lblResultDesc);

                                    lblResult.setVisibility(View.VISIBLE);
                                    lblResult.setText(errValues.text);

                                    lblResultDesc.setVisibility(View.VISIBLE);
                                    lblResultDesc.setText("\u0644\u0637\u0641\u0627\u060c \u0644\u062d\u0638\u0627\u062a\u06cc \u062f\u06cc\u06af\u0631 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.");

                                    ((LinearLayout) findViewById(R.id.lyrLoading)).setVisibility(View.GONE);
                                }
                            });

                    // The tag lets the request be found in the queue, for example by
                    // RequestQueue.cancelAll with the same tag.
                    request.setTag("ACCOUNT_ASK_CHECK_CODE");

                    // Add the request to the queue
                    AppController.getInstance().addToRequestQueue(request);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returning here skips the validation message below, which only applies when a check
            // failed.
            return;
        }

        txtPhoneNumberReadOnly.setText(result);
        txtPhoneNumberReadOnly.setVisibility(View.VISIBLE);
    }

    /**
     * Moves from the code panel to the phone panel, first clearing every message left from an
     * earlier attempt so the phone panel opens blank.
     */
    public void clickLoginNext(View v){
        TextView           txtPhoneNumberReadOnly = (TextView) findViewById(R.id.valPhoneNumber);
        TextView           lblResult              = (TextView) findViewById(R.id.lblResult);
        TextView           lblResultDesc          = (TextView) findViewById(R.id.lblResultDesc);

        txtPhoneNumberReadOnly.setVisibility(View.INVISIBLE);
        txtPhoneNumberReadOnly.setText("");
        lblResult.setVisibility(View.GONE);
        lblResult.setText("");
        lblResultDesc.setVisibility(View.GONE);
        lblResultDesc.setText("");

        findViewById(R.id.lyrActivatingCode).setVisibility(View.GONE);
        findViewById(R.id.lyrPhoneNumber).setVisibility(View.VISIBLE);
    }


    // region :: On Back Pressed

    @Override
    public void onBackPressed() {
        // Back steps from the phone panel to the code panel; only when the code panel is already
        // showing does the default back behaviour close the activity.
        RelativeLayout              lyrActivatingCode = (RelativeLayout) findViewById(R.id.lyrActivatingCode);
        LinearLayout                lyrPhoneNumber    = (LinearLayout) findViewById(R.id.lyrPhoneNumber);
        if(lyrPhoneNumber.getVisibility() == View.VISIBLE){
            lyrPhoneNumber.setVisibility(View.GONE);
            lyrActivatingCode.setVisibility(View.VISIBLE);
        }else {
            super.onBackPressed();
        }
    }

    // endregion
}
