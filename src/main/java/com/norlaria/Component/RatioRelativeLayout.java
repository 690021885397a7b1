/*
 * Makes a relative layout whose height is its width times a ratio from layout attributes. After
 * sizing itself, it measures its children again against that exact box.
 */
package com.norlaria.Component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.filter.LayoutIds;

public class RatioRelativeLayout extends RelativeLayout {

    private float ratio = 1.0f;

    public RatioRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
        readAttributes(attr);
    }

    private void readAttributes(AttributeSet attr) {
        if (attr != null) {
            Context context = getContext();
            TypedArray a = context.obtainStyledAttributes(attr, LayoutIds.ids);
            ratio = a.getFloat(0, 1f);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first against the incoming specs; its measured size is then
        // overwritten.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width * ratio);
        setMeasuredDimension(width, height);
        // Super measured the children against the original specs; this second pass with EXACTLY
        // width and height fits them to the ratio box, e.g. 360 by 202 for ratio 0.5625.
        measureChildren(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        );
    }
}
