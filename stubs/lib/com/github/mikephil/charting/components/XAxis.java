/*
 * Stand-in for MPAndroidChart's XAxis, which no registry here serves: where its labels go and how
 * each x value is written.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean drawGridLines = true;
    private float granularity = 1f;
    private int labelCount = 6;
    private IAxisValueFormatter formatter;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public boolean isBottom() {
        return position == XAxisPosition.BOTTOM;
    }

    /** The label of x, or x itself without a formatter; only every granularity-th x is labelled. */
    public String label(float x) {
        if (granularity > 1 && x % granularity != 0) {
            return "";
        }
        return formatter == null ? String.valueOf((int) x) : formatter.getFormattedValue(x, this);
    }
}
