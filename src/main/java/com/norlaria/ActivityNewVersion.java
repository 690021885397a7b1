/*
 * Shows a screen asking the user to update the app, with a motto and icon that change every two
 * seconds. startMottoAnimation wires both switchers to a CountDownTimer that restarts itself from
 * onFinish, and onDestroy cancels it. clickOpenStore tries a market: link, falls back to a web
 * store page when no app handles it, and closes the screen either way.
 */
package com.norlaria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import base.BaseActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivityNewVersion extends BaseActivity {

    /**
     * Created and started in startMottoAnimation, which onCreate calls; onDestroy relies on it
     * being set there.
     */
    private CountDownTimer timerMotto;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version);

        startMottoAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this cancel the timer would keep restarting itself after the activity is gone,
        // still updating its switchers.
        timerMotto.cancel();
    }

    // region :: Methods

    private void startMottoAnimation() {
        final TextSwitcher txtMotto = findViewById(R.id.txtSwcMotto);
        final ImageSwitcher imgMotto = findViewById(R.id.imgSwcMotto);

        // The factory builds the two TextViews the TextSwitcher alternates between, so each has
        // the same centred 18dp text in the primary colour.
        txtMotto.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView txtValue = new TextView(ActivityNewVersion.this);
                txtValue.setGravity(Gravity.CENTER);
                txtValue.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

                txtValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                txtValue.setTypeface(Typeface.DEFAULT_BOLD);
                // The font is loaded from the app's assets on each call to the factory.
                txtValue.setTypeface(Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/iranyekanweb_regular.ttf"));
                txtValue.setTextColor(ContextCompat.getColor(ActivityNewVersion.this, R.color.colorPrimary));

                return txtValue;
            }
        });

        imgMotto.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imgLogo = new ImageView(ActivityNewVersion.this);
                imgLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // 30dp is converted to pixels by screen density; at a density of 2.0 the icon is
                // 60 by 60 pixels.
                float scale = getResources().getDisplayMetrics().density;
                float dpHeightInPx = 30.0f * scale;

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    Math.round(dpHeightInPx),
                    Math.round(dpHeightInPx));
                imgLogo.setLayoutParams(params);
                return imgLogo;
            }
        });

        // Text slides in from the bottom and out at the top, while the icon moves the other way,
        // entering from the top and leaving at the bottom.
        txtMotto.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_vertical_in_bottom_time_short));
        txtMotto.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_vertical_out_top_time_short));

        imgMotto.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_vertical_in_top_time_short));
        imgMotto.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_vertical_out_bottom_time_short));

        // avoid the first animation
        txtMotto.setCurrentText("");

        // With 7000 ms and a 2000 ms interval, ticks come near 7000, 5000, 3000 and 1000 ms left.
        // 7000 shows the first motto, 5000 the second and 3000 the third; the 1000 tick matches no
        // branch, so the third stays until the restart shows the first again.
        timerMotto = new CountDownTimer(7000, 2000) {
            @Override
            public void onFinish() {
                // Restarting in onFinish loops the cycle until onDestroy cancels the timer.
                cancel();
                start();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished > 6000) {
                    txtMotto.setText("\u062e\u0640\u0640\u0631\u06cc\u062f \u0622\u0633\u0627\u0646\u062a\u0640\u0631");
                    imgMotto.setImageResource(R.drawable.ic_menu_place_primary);
                } else if (millisUntilFinished > 4000) {
                    txtMotto.setText("\u0641\u0640\u0631\u0648\u0634 \u0633\u0631\u06cc\u0639\u062a\u0640\u0631");
                    imgMotto.setImageResource(R.drawable.ic_menu_car_primary);
                } else if (millisUntilFinished > 2000) {
                    txtMotto.setText("\u062c\u0633\u062a\u062c\u0648\u06cc \u0647\u0648\u0634\u0645\u0646\u062f \u062e\u0640\u0648\u062f\u0631\u0648");
                    imgMotto.setImageResource(R.drawable.ic_menu_search_primary);
                }
            }
        };

        timerMotto.start();
    }

    // endregion

    // region :: ClickEvents

    public void clickOpenStore(View v) {
        // The package name fills both the market link and the web address, so both point to this
        // app's own listing.
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity

        try {
            // ActivityNotFoundException is thrown when no installed app handles market: links; the
            // catch then opens the web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/"+appPackageName)));
        } finally {
            // finally closes this screen after whichever intent was started.
            finish();
        }
    }

    // endregion
}
