/* Stand-in for MPAndroidChart's BarEntry, which no registry here serves: one bar's x and height. */
package com.github.mikephil.charting.data;

public class BarEntry {
    final float x, y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
