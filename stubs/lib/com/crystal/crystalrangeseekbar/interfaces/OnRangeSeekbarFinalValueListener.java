package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Stand-in for the range seek bar library that no registry serves, written from the app's calls:
 * told the minimum and maximum when a thumb of a CrystalRangeSeekbar is let go.
 */
public interface OnRangeSeekbarFinalValueListener {

    void finalValue(Number minValue, Number maxValue);
}
