/*
 * Serves as the process-wide application object. onCreate stores the instance for getInstance and
 * installs a ViewPump interceptor that applies a default font through Calligraphy. The Volley
 * request queue and image loader are created lazily on first use and then shared, and the image
 * loader runs on that same queue with a BitmapCache. getInstance returns null until onCreate has
 * run.
 */
package com.norlaria.Helper;

import com.android.volley.toolbox.Volley;

import android.app.Application;

import com.android.volley.toolbox.ImageLoader;
import com.norlaria.R;

import app.listing.BitmapCache;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import io.github.inflationx.viewpump.ViewPump;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();
    private RequestQueue requestQueue;
    /**
     * Set only in onCreate; it is static so any class can reach the application without being
     * passed a context.
     */
    private static AppController instance;
    private ImageLoader imageLoader;

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * A request without a tag gets TAG; one the caller tagged keeps its tag, so a cancel by that
     * tag reaches it.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        if (req.getTag() == null) req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        // Called for its side effect: the loader below is built on requestQueue, so the queue must
        // exist first.
        getRequestQueue();
        if (imageLoader == null)
            imageLoader = new ImageLoader(requestQueue, new BitmapCache());
        return this.imageLoader;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Using the application context keeps the long-lived queue from holding an activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Views can override the default asset font with the fontPath attribute.
        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/iranyekanweb_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        // Installed at start-up, before any activity inflates views, so the interceptor is already
        // in place for them.
        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(new CalligraphyInterceptor(config))
                        .build()
        );
    }
}
