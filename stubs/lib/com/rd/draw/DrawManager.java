package com.rd.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rd.animation.Value;

/**
 * Part of the page indicator stand-in (com.rd.PageIndicatorView; the library is served by no
 * registry), written from the calls of the app's com.rd.IndicatorManager: owns the state
 * and draws the dots, the one of the last value in the selected colour.
 */
public class DrawManager {

    private final Indicator indicator = new Indicator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Value value;

    public Indicator indicator() {
        return indicator;
    }

    public void updateValue(Value value) {
        this.value = value;
    }

    // width and height of the row of dots
    public int width() {
        return indicator.count > 0 ? indicator.count * 2 * indicator.radius + (indicator.count - 1) * indicator.padding : 0;
    }

    public int height() {
        return 2 * indicator.radius;
    }

    public void draw(Canvas canvas, int left, int top) {
        int selected = value != null ? value.position : indicator.selectedPosition;
        for (int i = 0; i < indicator.count; i++) {
            paint.setColor(i == selected ? indicator.selectedColor : indicator.unselectedColor);
            canvas.drawCircle(left + indicator.radius + i * (2 * indicator.radius + indicator.padding), top + indicator.radius, indicator.radius, paint);
        }
    }
}
