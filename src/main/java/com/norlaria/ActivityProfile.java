/*
 * Profile hub that opens the bookmark, car ad, search and recent-view lists and manages sign-in. A
 * stored user id of 1 means no one is logged in: the login button is shown, and both that button
 * and the user-info menu item open ActivityLogin. For any other id the menu item opens a dialog to
 * edit the account or log out, and logging out writes 1 back. onResume rereads the id each time
 * the screen returns, so a login finished in ActivityLogin hides the button.
 */
package com.norlaria;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.listing.QueryBuilder;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivityProfile extends BaseActivity {


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // menu_profile supplies the action_user_info item handled below.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_user_info) {
            QueryBuilder q      = new QueryBuilder();
            int          userId = q.getUserId();

            // Id 1 is the logged-out value, also written by the logout button below.
            if (userId == 1) {
                Intent i = new Intent(this, ActivityLogin.class);
                startActivity(i);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // The dialog body comes from layout_dialog_logout; its three buttons are added
                // next.
                builder.setView(R.layout.layout_dialog_logout);

                // Add action buttons
                builder.setNeutralButton("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u06a9\u0627\u0631\u0628\u0631\u06cc", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(ActivityProfile.this, ActivityProfileUserInfo.class);
                        startActivity(i);
                    }
                });

                builder.setPositiveButton("\u062e\u0631\u0648\u062c", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        QueryBuilder q = new QueryBuilder();
                        // Logging out only resets the stored id to 1. Calling onResume then reruns
                        // updateLoginButtonVisibility, so the login button reappears at once.
                        q.setInt(getString(R.string.key_user_id), 1);
                        onResume();
                    }
                });

                builder.setNegativeButton("\u062e\u06cc\u0631", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //Close the dialog
                        dialog.dismiss();
                    }
                });


                final AlertDialog dialogLogoutUser = builder.create();
                dialogLogoutUser.show();
            }

            return true;
        } else if (id == android.R.id.home) {
            // Home closes the profile screen.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, including after ActivityLogin finishes, so the
        // button follows the latest stored id.
        updateLoginButtonVisibility();
    }

    private void updateLoginButtonVisibility() {
        QueryBuilder q = new QueryBuilder();

        if (q.getUserId() == 1) {
            findViewById(R.id.btnLogin).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnLogin).setVisibility(View.GONE);
        }
    }

    public void clickLogIn(View v) {
        QueryBuilder q = new QueryBuilder();

        // With a logged-in user the login screen is not opened; a toast is shown instead.
        if (q.getUserId() == 1) {
            Intent i = new Intent(this, ActivityLogin.class);
            startActivity(i);
        } else {
            Toast.makeText(this, "\u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631\u060c \u062f\u0631 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc\u200c\u062a\u0627\u0646 \u0647\u0633\u062a\u06cc\u062f.", Toast.LENGTH_LONG).show();
        }
    }

    public void clickBookmarks(View v) {
        Intent i = new Intent(this, ActivityProfileBookmark.class);
        startActivity(i);
    }

    public void clickCarAds(View v) {
        Intent i = new Intent(this, ActivityProfileCarAd.class);
        startActivity(i);
    }

    public void clickSearches(View v) {
        Intent i = new Intent(this, ActivityProfileSearches.class);
        startActivity(i);
    }

    public void clickViews(View v) {
        Intent i = new Intent(this, ActivityProfileRecentView.class);
        startActivity(i);
    }
}
