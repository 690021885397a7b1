package com.norlaria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.listing.QueryBuilder;
import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** A test that runs against the backend stand-in, started before each test and stopped after it. */
public abstract class StandInTest {
    protected Backend backend;

    @Before
    public void startStandIn() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopStandIn() {
        backend.stop();
    }

    /** The app's start: the splash stores the data, registers the device and opens the list. */
    protected static ActivityList startApp() throws Exception {
        ActivityList list = Host.next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
        Host.until(() -> new QueryBuilder().getDeviceId() != -1);
        return list;
    }

    /** Back, as a user presses it, until the list closes: its filter leaves the back stack and frees the shared tabs. */
    protected static void closeList(ActivityList list) {
        while (!list.isFinishing()) {
            list.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
