package com.rd;

import com.rd.animation.AnimationManager;
import com.rd.animation.Value;
import com.rd.animation.ValueController;
import com.rd.draw.DrawManager;
import com.rd.draw.Indicator;

/**
 * The listener callback stores the value in drawManager, then notifies listener when listener is set.
 */
public class IndicatorManager implements ValueController.UpdateListener {

    private Listener listener;
    private DrawManager drawManager;
    private AnimationManager animationManager;

    IndicatorManager(Listener listener) {
        this.listener = listener;
        this.drawManager = new DrawManager();
        // animationManager is built from the object returned by drawManager.indicator(), so drawManager must be created first.
        this.animationManager = new AnimationManager(drawManager.indicator(), this);
    }

    @Override
    public void onValueUpdated(Value value) {
        drawManager.updateValue(value);

        if (listener != null) {
            listener.onIndicatorUpdated();
        }
    }

    public AnimationManager animate() {
        return animationManager;
    }

    public DrawManager drawer() {
        return drawManager;
    }

    public Indicator indicator() {
        return drawManager.indicator();
    }

    interface Listener {
        void onIndicatorUpdated();
    }
}
