/*
 * Makes a Volley network image view whose height follows its width by a ratio read from layout
 * attributes. The constructor reads the ratio once, and each measure pass applies it.
 */
package com.norlaria.Component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

import app.filter.LayoutIds;

public class RatioNetworkImageView  extends NetworkImageView {

    private float ratio = 1.0f;

    public RatioNetworkImageView(Context context, AttributeSet attr) {
        super(context, attr);
        readAttributes(attr);
    }

    private void readAttributes(AttributeSet attr) {
        if (attr != null) {
            Context context = getContext();
            TypedArray a = context.obtainStyledAttributes(attr, LayoutIds.ids);
            // The ratio is read from index 0 of LayoutIds.ids; when the attribute is absent it
            // stays 1, which gives a square.
            ratio = a.getFloat(0, 1f);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 400 with ratio 0.5 gives height 200; the cast truncates, so width 301
        // with ratio 0.75 gives 225.
        int height = (int) (width * ratio);
        setMeasuredDimension(width, height);
    }
}
