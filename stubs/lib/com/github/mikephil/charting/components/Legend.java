/* Stand-in for MPAndroidChart's Legend, which no registry here serves. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {
    private float textSize = 10f, xEntrySpace = 6f;
    private int textColor = Color.BLACK;

    /**
     * The size is kept as given, while the library clamps it to 6–24 and converts it from dp.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setXEntrySpace(float xEntrySpace) {
        this.xEntrySpace = xEntrySpace;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }
}
