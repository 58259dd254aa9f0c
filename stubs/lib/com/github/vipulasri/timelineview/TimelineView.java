/*
 * Stand-in for the TimelineView of the timeline-view library, which no registry here serves.
 * Draws a row's marker and the line above and below it; the first row has no line above, the
 * last none below. Only the members the app calls.
 */
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    private static final int NORMAL = 0, START = 1, END = 2, ONLY_ONE = 3;
    private final Paint linePaint = new Paint();
    private Drawable marker;
    private int lineType = NORMAL;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(4);
    }

    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return ONLY_ONE;
        } else if (position == 0) {
            return START;
        } else if (position == totalSize - 1) {
            return END;
        }
        return NORMAL;
    }

    public void initLine(int viewType) {
        lineType = viewType;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public void setMarker(Drawable marker, int color) {
        if (marker != null) {
            marker = marker.mutate();
            marker.setTint(color);
        }
        setMarker(marker);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = getWidth() / 2, size = Math.min(getWidth(), 48), top = (getHeight() - size) / 2;
        if (lineType == NORMAL || lineType == END) {
            canvas.drawLine(x, 0, x, top, linePaint);
        }
        if (lineType == NORMAL || lineType == START) {
            canvas.drawLine(x, top + size, x, getHeight(), linePaint);
        }
        if (marker != null) {
            marker.setBounds(x - size / 2, top, x + size / 2, top + size);
            marker.draw(canvas);
        }
    }
}
