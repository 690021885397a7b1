/*
 * Makes a view pager sized to its width times a ratio from layout attributes, with 1 as the
 * default when the attribute is unset. Its pages are then measured again to that exact size.
 */
package com.norlaria.Component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.filter.LayoutIds;

public class RatioViewPager extends ViewPager {

    private float ratio = 1.0f;

    public RatioViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        readAttributes(attr);
    }

    private void readAttributes(AttributeSet attr) {
        if (attr != null) {
            Context context = getContext();
            TypedArray a = context.obtainStyledAttributes(attr, LayoutIds.ids);
            // Only index 0 of LayoutIds.ids is read; the TypedArray is recycled right after.
            ratio = a.getFloat(0, 1f);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // With width 1080 and ratio 0.5 the height is 540; a ratio of 0 gives a pager of zero
        // height.
        int height = (int) (width * ratio);
        setMeasuredDimension(width, height);
        // Pages measured by super used the incoming specs; this pass with EXACTLY specs gives them
        // the pager's width and its ratio-derived height.
        measureChildren(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        );
    }
}
