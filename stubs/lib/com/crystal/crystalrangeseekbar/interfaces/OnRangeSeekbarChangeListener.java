package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Stand-in for the range seek bar library that no registry serves, written from the app's calls:
 * told the minimum and maximum while a thumb of a CrystalRangeSeekbar moves.
 */
public interface OnRangeSeekbarChangeListener {

    void valueChanged(Number minValue, Number maxValue);
}
