/*
 * Reads the IsEdit flag and the AdCode text from the launching intent and uses the flag to choose
 * the title and message for an edited or a new ad. The code is shown in Persian digits. The
 * toolbar's home item and the return button both only finish the activity, so the user lands on
 * whatever screen lies below.
 */
package com.norlaria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.listing.QueryBuilder;

import base.BaseActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shown once an ad has been sent from the sell form: whether it was created or edited, and its
 * code (the "AdCode" and "IsEdit" extras). Returning closes it.
 */
public class ActivitySellEnd extends BaseActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context with ViewPump before the superclass sees it lets that library's
        // inflation interceptors act on every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_end);

        Intent intent = getIntent();
        boolean isEdit = intent.getBooleanExtra("IsEdit", false);
        setTitle(isEdit ? "ویرایش آگهی" : "ثبت آگهی");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        ((TextView) findViewById(R.id.lblSellEndMessage)).setText(isEdit ? R.string.message_profile_ad_edited : R.string.message_profile_ad_created);
        // String.valueOf turns a missing extra into the text "null", so toPersianDigits always
        // gets a non-null string.
        String adCode = new QueryBuilder().toPersianDigits(String.valueOf(intent.getStringExtra("AdCode")));
        ((TextView) findViewById(R.id.lblAdCode)).setText(getString(R.string.sell_end_ad_code, adCode));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void clickReturn(View view) {
        finish();
    }
}
