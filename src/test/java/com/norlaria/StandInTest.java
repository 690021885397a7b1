package com.norlaria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.listing.QueryBuilder;
import backend.Backend;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** A test that runs against the backend stand-in, started before each test and stopped after it. */
public abstract class StandInTest {
    /** This solar year as the app counts it (the calendar year - 621), the stand-in's YearMax. */
    protected static final int YEAR = LocalDate.now().getYear() - 621;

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

    /** Each card shown keeps its ad code whole inside its row, beside a region name of any length. */
    protected static void cardsShowTheirCode(ListView rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View code = rows.getChildAt(i).findViewById(R.id.adCode);
            assertTrue(code.getWidth() > 0 && code.getLeft() >= 0 && code.getRight() <= ((View) code.getParent()).getWidth());
        }
    }

    /** Back, as a user presses it, until the list closes: its filter leaves the back stack and frees the shared tabs. */
    protected static void closeList(ActivityList list) {
        while (!list.isFinishing()) {
            list.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
