/*
 * Shown when there is no connection. It cycles three mottos with icons, offers the wireless
 * settings, and lets the user retry by going back to ActivitySplash. startMottoAnimation sets up
 * the switchers and a self-restarting CountDownTimer, which onDestroy cancels. Retrying starts
 * ActivitySplash again and finishes this screen, so it leaves the back stack.
 */
package com.norlaria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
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

public class ActivityNoConnection extends BaseActivity {

    /**
     * Set only in startMottoAnimation, which onCreate calls, and cancelled in onDestroy.
     */
    private CountDownTimer timerMotto;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);

        startMottoAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer restarts itself in onFinish, so only this cancel stops it from running past
        // the activity.
        timerMotto.cancel();
    }

    // region :: Methods

    private void startMottoAnimation() {
        final TextSwitcher txtMotto = findViewById(R.id.txtSwcMotto);
        final ImageSwitcher imgMotto = findViewById(R.id.imgSwcMotto);

        // Each TextSwitcher child comes from this factory, so both alternating views get the same
        // centred text, size, font and colour.
        txtMotto.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView txtValue = new TextView(ActivityNoConnection.this);
                txtValue.setGravity(Gravity.CENTER);
                txtValue.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

                txtValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                txtValue.setTypeface(Typeface.DEFAULT_BOLD);
                txtValue.setTypeface(Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/iranyekanweb_regular.ttf"));
                txtValue.setTextColor(ContextCompat.getColor(ActivityNoConnection.this, R.color.colorPrimary));

                return txtValue;
            }
        });

        imgMotto.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imgLogo = new ImageView(ActivityNoConnection.this);
                imgLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // The icon is a square of 30dp converted to pixels; at density 3.0 that is 90 by
                // 90.
                float scale = getResources().getDisplayMetrics().density;
                float dpHeightInPx = 30.0f * scale;

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    Math.round(dpHeightInPx),
                    Math.round(dpHeightInPx));
                imgLogo.setLayoutParams(params);
                return imgLogo;
            }
        });

        // Text and icon slide in opposite directions: the text enters from the bottom, the icon
        // from the top.
        txtMotto.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_vertical_in_bottom_time_short));
        txtMotto.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_vertical_out_top_time_short));

        imgMotto.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_vertical_in_top_time_short));
        imgMotto.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_vertical_out_bottom_time_short));

        // avoid the first animation
        txtMotto.setCurrentText("");

        // Ticks land near 7000, 5000, 3000 and 1000 ms left. Only the first three change the
        // motto, and onFinish restarts the loop until onDestroy cancels the timer.
        timerMotto = new CountDownTimer(7000, 2000) {
            @Override
            public void onFinish() {
                cancel();
                start();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Thresholds sit between tick times, so each tick lands in one branch: near 7000
                // the first motto, near 5000 the second, near 3000 the third.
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

    public void clickWireless(View v){
        // FLAG_ACTIVITY_NEW_TASK runs the settings screen in its own task.
        Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public void clickRetry(View v){
        // Retry starts ActivitySplash and finishes this screen, so pressing back on the splash
        // screen does not return here.
        Intent i = new Intent(this, ActivitySplash.class);
        startActivity(i);

        finish();
    }

    // endregion
}
