/* Stand-in for MPAndroidChart's axis base, which no registry here serves. */
package com.github.mikephil.charting.components;

public class AxisBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
