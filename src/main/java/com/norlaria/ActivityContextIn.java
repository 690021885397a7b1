package com.norlaria;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.config.ApiUrls;
import app.listing.QueryBuilder;

import base.BaseActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norlaria.Helper.AppController;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * A text page of the app (privacy, terms, safe-deal tips, ...): the "CT" extra names the page,
 * which is fetched from the server and shown under the "T" extra as title.
 */
public class ActivityContextIn extends BaseActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_context_in);

        // The title is set first because the toolbar takes the screen's title when it becomes the
        // action bar.
        setTitle(getIntent().getStringExtra("T"));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        loadContext(getIntent().getStringExtra("CT"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the page's text, or the network error's message in its place.
     */
    private void loadContext(String contentKey) {
        StringRequest request = new StringRequest(Request.Method.GET, ApiUrls.contextUrl + contentKey,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        findViewById(R.id.pbContext).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.txtContext)).setText(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.pbContext).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txtContext)).setText(new QueryBuilder().parseError(error).text);
            }
        });

        request.setTag("CONTEXT_IN");
        AppController.getInstance().addToRequestQueue(request);
    }
}
