/* Part of the MPAndroidChart stand-in: lets the chart read its data package's fields. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public final class BarDataAccess {
    private BarDataAccess() {
    }

    public static List<IBarDataSet> sets(BarData data) {
        return data.dataSets;
    }

    public static float x(BarEntry entry) {
        return entry.x;
    }

    public static float y(BarEntry entry) {
        return entry.y;
    }
}
