package com.rd.animation;

/**
 * Part of the page indicator stand-in (com.rd.PageIndicatorView; the library is served by no
 * registry), written from the calls of the app's com.rd.IndicatorManager: an indicator
 * value, the position of the dot shown as selected.
 */
public class Value {

    public final int position;

    public Value(int position) {
        this.position = position;
    }
}
