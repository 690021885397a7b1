package com.rd.animation;

import com.rd.draw.Indicator;

/**
 * Part of the page indicator stand-in (com.rd.PageIndicatorView; the library is served by no
 * registry), written from the calls of the app's com.rd.IndicatorManager: changes the
 * selection in the state and hands the new value to the listener.
 */
public class AnimationManager {

    private Indicator indicator;
    private ValueController.UpdateListener listener;

    public AnimationManager(Indicator indicator, ValueController.UpdateListener listener) {
        this.indicator = indicator;
        this.listener = listener;
    }

    public void select(int position) {
        indicator.selectedPosition = position;
        listener.onValueUpdated(new Value(position));
    }
}
