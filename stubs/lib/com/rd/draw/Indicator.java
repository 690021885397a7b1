package com.rd.draw;

/**
 * Part of the page indicator stand-in (com.rd.PageIndicatorView; the library is served by no
 * registry), written from the calls of the app's com.rd.IndicatorManager: the
 * indicator's state.
 */
public class Indicator {

    public int count;
    public int selectedPosition;
    // dot radius and gap between dots, px
    public int radius;
    public int padding;
    public int unselectedColor = 0xFFBDBDBD;
    public int selectedColor = 0xFF1E88E5;
}
