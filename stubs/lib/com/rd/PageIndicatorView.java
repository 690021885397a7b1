/*
 * Keeps dot size, gap and count in IndicatorManager's state: setCount changes the count and
 * re-measures, setSelection hands the position to its animation manager, onIndicatorUpdated
 * redraws, and onDraw centres the row within the padding.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the page indicator library that no registry serves, written from the app's calls
 * (ActivityDetail: setCount, setSelection): a centred row of dots, the selected one in another
 * colour. It works through the app's IndicatorManager.
 */
public class PageIndicatorView extends View implements IndicatorManager.Listener {

    private final IndicatorManager manager = new IndicatorManager(this);

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        manager.indicator().radius = Math.round(4 * density);
        manager.indicator().padding = Math.round(8 * density);
    }

    public void setCount(int count) {
        manager.indicator().count = count;
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        manager.animate().select(position);
    }

    @Override
    public void onIndicatorUpdated() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = manager.drawer().width() + getPaddingLeft() + getPaddingRight();
        int height = manager.drawer().height() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - manager.drawer().width()) / 2;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - manager.drawer().height()) / 2;
        manager.drawer().draw(canvas, left, top);
    }
}
