package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the page indicator library that no registry serves, written from the app's calls
 * (ActivityDetail: setCount, setSelection): a centred row of dots, the selected one in another
 * colour. It works through the first commit's a_2.
 */
public class PageIndicatorView extends View implements a_2.a_3 {

    private final a_2 manager = new a_2(this);

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        manager.d().c = Math.round(4 * density);
        manager.d().d = Math.round(8 * density);
    }

    public void setCount(int count) {
        manager.d().a = count;
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        manager.b().a(position);
    }

    @Override
    public void d() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = manager.c().c() + getPaddingLeft() + getPaddingRight();
        int height = manager.c().d() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - manager.c().c()) / 2;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - manager.c().d()) / 2;
        manager.c().a(canvas, left, top);
    }
}
