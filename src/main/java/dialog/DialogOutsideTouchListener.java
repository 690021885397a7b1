/*
 * Decides whether a touch on a dialog window falls outside its content, and if so hands the dialog
 * a copied event so the dialog's own touch handling can react. The content bounds are rebuilt on
 * each touch from the content view's position, offset by the frame origin captured at
 * construction.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * OnTouchListener to detect if user touched outside of dialog.
 */
public class DialogOutsideTouchListener implements View.OnTouchListener {
    private final Dialog dialog;
    private final int left, top, touchSlop;


    public DialogOutsideTouchListener(Dialog dialog, Rect decorViewDisplayFrame) {

        this.dialog = dialog;
        left = decorViewDisplayFrame.left;
        top = decorViewDisplayFrame.top;

        final ViewConfiguration vc = ViewConfiguration.get(dialog.getContext());
        touchSlop = vc.getScaledWindowTouchSlop();


    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {

        View content = view.findViewById(android.R.id.content);
        // For example, frame origin (0, 60) with content at (40, 100), sized 400 by 300, gives a
        // touch area from x 40 to 440 and y 160 to 460.
        int contentLeft = left + content.getLeft();

        int right = contentLeft + content.getWidth();


        int contentTop = top + content.getTop();
        int bottom = contentTop + content.getHeight();


        RectF touchArea = new RectF(contentLeft, contentTop, right, bottom);

        // Returning false leaves inside touches to the normal view handling.
        if (touchArea.contains(event.getX(), event.getY())) {

            // touch is inside dialog

            return false;
        }
        // The copy lets the action and location change without altering the caller's event.
        MotionEvent copy = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            copy.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        // Before API 28: deliver a down event placed just beyond the window touch slop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // This replaces any ACTION_OUTSIDE set just above, whatever the original action was.
            copy.setAction(MotionEvent.ACTION_DOWN);
            copy.setLocation(-touchSlop - 1, -touchSlop - 1);
        }
        view.performClick();
        return dialog.onTouchEvent(copy);
    }

}
