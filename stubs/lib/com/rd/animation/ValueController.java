package com.rd.animation;

/**
 * Part of the page indicator stand-in (com.rd.PageIndicatorView; the library is served by no
 * registry), written from the calls of the app's com.rd.IndicatorManager: holds the
 * listener that is handed each new indicator value.
 */
public class ValueController {

    public interface UpdateListener {
        void onValueUpdated(Value value);
    }
}
