package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * Stand-in for the range seek bar library that no registry serves, written from the app's calls
 * (app.filter.FilterValueFragment and FilterValueFragment2): a bar with two draggable thumbs, one
 * for the minimum and one for the maximum, in whole steps of 1. Bounds and start values take
 * effect on apply(). Moving a thumb tells the change listener, letting it go tells the final value
 * listener. A layout gives the bounds with android:min and android:max (else 0 and 100).
 */
public class CrystalRangeSeekbar extends View {

    private static final int NONE = 0;
    private static final int MIN = 1;
    private static final int MAX = 2;

    private float minValue;
    private float maxValue;
    // NaN: no start value given, the thumb starts at its bound
    private float minStartValue = Float.NaN;
    private float maxStartValue = Float.NaN;

    private float selectedMin;
    private float selectedMax;
    private int pressedThumb = NONE;

    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float barHeight;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ids must be in ascending order: max 0x01010136, min 0x01010539
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.max, android.R.attr.min});
        maxValue = a.getInt(0, 100);
        minValue = a.getInt(1, 0);
        a.recycle();
        selectedMin = minValue;
        selectedMax = maxValue;
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        barHeight = 4 * density;
    }

    public CrystalRangeSeekbar setMinValue(float value) {
        minValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float value) {
        maxValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        minStartValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStartValue = value;
        return this;
    }

    /**
     * Puts the thumbs at the start values, kept within the bounds and the minimum at or below the
     * maximum, and tells the change listener.
     */
    public void apply() {
        selectedMin = clamp(Float.isNaN(minStartValue) ? minValue : minStartValue, minValue, maxValue);
        selectedMax = clamp(Float.isNaN(maxStartValue) ? maxValue : maxStartValue, selectedMin, maxValue);
        if (changeListener != null) changeListener.valueChanged(Math.round(selectedMin), Math.round(selectedMax));
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        float span = maxValue - minValue;
        return barLeft() + (span > 0 ? (value - minValue) / span : 0) * (barRight() - barLeft());
    }

    private float valueAt(float x) {
        float value = minValue + (x - barLeft()) / (barRight() - barLeft()) * (maxValue - minValue);
        return Math.round(clamp(value, minValue, maxValue));
    }

    private void moveThumb(float x) {
        if (pressedThumb == MIN) selectedMin = clamp(valueAt(x), minValue, selectedMax);
        else selectedMax = clamp(valueAt(x), selectedMin, maxValue);
        if (changeListener != null) changeListener.valueChanged(Math.round(selectedMin), Math.round(selectedMax));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; where both stand together, the side of the touch decides
                float minX = xOf(selectedMin);
                float maxX = xOf(selectedMax);
                if (minX == maxX) pressedThumb = x < minX ? MIN : MAX;
                else pressedThumb = Math.abs(x - minX) < Math.abs(x - maxX) ? MIN : MAX;
                // A scrolling parent must not take the drag
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NONE) moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == NONE) return true;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) moveThumb(x);
                pressedThumb = NONE;
                setPressed(false);
                invalidate();
                if (finalValueListener != null) finalValueListener.finalValue(Math.round(selectedMin), Math.round(selectedMax));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = xOf(selectedMin);
        float maxX = xOf(selectedMax);

        paint.setColor(0xFFBDBDBD);
        canvas.drawRect(barLeft(), y - barHeight / 2, barRight(), y + barHeight / 2, paint);
        paint.setColor(0xFF1E88E5);
        canvas.drawRect(minX, y - barHeight / 2, maxX, y + barHeight / 2, paint);

        // The thumb being dragged is shown darker
        paint.setColor(pressedThumb == MIN ? 0xFF0D47A1 : 0xFF1E88E5);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        paint.setColor(pressedThumb == MAX ? 0xFF0D47A1 : 0xFF1E88E5);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
    }
}
