/*
 * Stand-in for MPAndroidChart's BarChart, which no registry here serves. Draws each data set's
 * bars scaled to the highest one, with their values, the x axis labels from the axis formatter,
 * the legend and the description. The real chart is a ViewGroup, as the app's removeAllViews
 * call expects. Only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataAccess;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends ViewGroup {
    private static final int[] COLORS = {Color.rgb(21, 101, 192), Color.rgb(67, 160, 71), Color.rgb(251, 140, 0)};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private BarData data;
    /**
     * Bar shadows are on by default here, while in MPAndroidChart they stay off until
     * setDrawBarShadow(true) is called.
     */
    private boolean drawBarShadow = true, drawValueAboveBar = true;
    private float phase = 1f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setDrawBarShadow(boolean drawBarShadow) {
        this.drawBarShadow = drawBarShadow;
    }

    public void setDrawValueAboveBar(boolean drawValueAboveBar) {
        this.drawValueAboveBar = drawValueAboveBar;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    /**
     * This runs one phase over the longer of the two durations and scales only bar heights, while
     * the library animates the x and y phases separately, each for its own duration.
     */
    public void animateXY(int durationX, int durationY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * No children are laid out here, while the library's chart lays each child out over the
     * chart's whole bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText("No chart data available.", 16, getHeight() / 2f, paint);
            return;
        }
        List<IBarDataSet> sets = BarDataAccess.sets(data);
        float max = 0f, count = 0f;
        for (IBarDataSet set : sets) {
            for (BarEntry entry : set.getEntries()) {
                max = Math.max(max, BarDataAccess.y(entry));
                count = Math.max(count, BarDataAccess.x(entry) + 1);
            }
        }
        float labelSpace = 40f, top = legend.getTextSize() * 3, bottom = getHeight() - labelSpace;
        float slot = count == 0 ? 0 : getWidth() / count;
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            for (BarEntry entry : set.getEntries()) {
                float x = BarDataAccess.x(entry) * slot, y = BarDataAccess.y(entry);
                float height = max == 0 ? 0 : (bottom - top) * y / max * phase;
                if (drawBarShadow) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawRect(x + slot * 0.15f, top, x + slot * 0.85f, bottom, paint);
                }
                // Colours are picked by data set index from COLORS, while the library takes each
                // data set's own colours.
                paint.setColor(COLORS[s % COLORS.length]);
                canvas.drawRect(x + slot * 0.15f, bottom - height, x + slot * 0.85f, bottom, paint);
                paint.setColor(Color.BLACK);
                paint.setTextSize(set.getValueTextSize());
                float valueY = drawValueAboveBar ? bottom - height - 4 : bottom - 4;
                canvas.drawText(String.valueOf(y), x + slot * 0.2f, valueY, paint);
            }
            paint.setColor(legend.getTextColor());
            paint.setTextSize(legend.getTextSize());
            canvas.drawText(set.getLabel(), 8 + s * (legend.getXEntrySpace() + 160), legend.getTextSize() * 1.5f, paint);
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        for (int i = 0; i < count; i++) {
            String label = xAxis.label(i);
            float y = xAxis.isBottom() ? getHeight() - 8 : top;
            canvas.drawText(label, i * slot + slot * 0.2f, y, paint);
        }
        paint.setTextSize(description.getTextSize());
        canvas.drawText(description.getText(), getWidth() - paint.measureText(description.getText()) - 8,
                bottom - 8, paint);
    }
}
