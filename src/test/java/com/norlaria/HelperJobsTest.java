/*
 * Checks three helpers. GoogleSignInCache returns the account that Google Sign-In's own Storage
 * saved. DialogOutsideTouchListener, set on a dialog's decor view, dismisses the dialog only for
 * taps outside its content. Layouts built on a ratio take their height from their width. Each test
 * builds its views under Robolectric and asserts on the result, so no server or looper pumping is
 * needed.
 */
package com.norlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import app.auth.GoogleSignInCache;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.norlaria.Component.RatioRelativeLayout;
import dialog.DialogOutsideTouchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The helpers the code offers to callers, each doing its job. */
@RunWith(RobolectricTestRunner.class)
public class HelperJobsTest {
    /**
     * Robolectric's application for the running test; each test starts from fresh app storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void googleSignInCacheReadsBackTheAccountGoogleSignInStored() {
        GoogleSignInCache cache = GoogleSignInCache.getInstance(app);
        // Nothing is stored yet, so the cache starts empty; this makes the later equality prove
        // the read came from the save below.
        assertNull(cache.getDefaultAccount());
        GoogleSignInAccount account = GoogleSignInAccount.createDefault();
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        assertEquals(account, cache.getDefaultAccount());
    }

    /**
     * Sends a tap as a down then an up at the same point, both sharing one down time and 50 ms
     * apart, with no meta state.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void dialogOutsideTouchListenerHandsOutsideTouchesToTheDialog() {
        // A dialog needs a started activity's window to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new View(activity));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Idling the main looper lets the dialog window attach and lay out, so the decor view and
        // content have real bounds below.
        ShadowLooper.idleMainLooper();
        View decor = dialog.getWindow().getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        decor.setOnTouchListener(new DialogOutsideTouchListener(dialog, frame));
        View content = decor.findViewById(android.R.id.content);

        // The tap coordinates are the display frame's offset plus the content's position in the
        // decor. One pixel inside the content's top-left corner counts as inside, so the dialog
        // stays.
        touch(decor, frame.left + content.getLeft() + 1, frame.top + content.getTop() + 1);
        assertTrue(dialog.isShowing());
        // One pixel right of the content's right edge is outside, so the listener hands the touch
        // on and the dialog, cancelable on outside touch, closes.
        touch(decor, frame.left + content.getRight() + 1, frame.top + content.getTop() + 1);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ratioViewsTakeTheirHeightFromTheLayoutsRatio() {
        ContextThemeWrapper themed = new ContextThemeWrapper(app, R.style.AppTheme);
        View row = LayoutInflater.from(themed).inflate(R.layout.layout_list_item_ad, null);
        View detail = LayoutInflater.from(themed).inflate(R.layout.activity_detail, null);
        View box = new RatioRelativeLayout(themed, Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "0.5").build());
        // Width is fixed at exactly 480 and height left unspecified, so each layout must choose
        // its own height from the ratio.
        int width = MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (View view : new View[] {row, detail, box}) view.measure(width, height);

        for (View view : new View[] {row.findViewById(R.id.imageAd), detail.findViewById(R.id.viewPager)}) {
            // The expected height is the measured width times 0.75, truncated; for example, a
            // 401-pixel-wide image must measure 300 tall.
            assertEquals((int) (view.getMeasuredWidth() * 0.75f), view.getMeasuredHeight());
        }
        // The box's ratio attribute is 0.5, and 480 × 0.5 gives 240.
        assertEquals(240, box.getMeasuredHeight());
    }
}
