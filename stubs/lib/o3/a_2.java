package o3;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Part of the page indicator stand-in (com.rd.PageIndicatorView; the library is served by no
 * registry), written from the calls of the first commit's com.rd.a_2: owns the state and draws
 * the dots, the one of the last value in the selected colour.
 */
public class a_2 {

    private final q3.a_2 state = new q3.a_2();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private l3.a_2 value;

    public q3.a_2 b() {
        return state;
    }

    public void g(l3.a_2 value) {
        this.value = value;
    }

    // width and height of the row of dots
    public int c() {
        return state.a > 0 ? state.a * 2 * state.c + (state.a - 1) * state.d : 0;
    }

    public int d() {
        return 2 * state.c;
    }

    public void a(Canvas canvas, int left, int top) {
        int selected = value != null ? value.a : state.b;
        for (int i = 0; i < state.a; i++) {
            paint.setColor(i == selected ? state.f : state.e);
            canvas.drawCircle(left + state.c + i * (2 * state.c + state.d), top + state.c, state.c, paint);
        }
    }
}
