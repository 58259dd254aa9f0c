/* Stand-in for MPAndroidChart's bar data set type, which no registry here serves. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {
    List<BarEntry> getEntries();

    String getLabel();

    float getValueTextSize();
}
