// Stand-in for the MPAndroidChart library: line chart, lines between the points (straight or smoothed) with circles.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            ILineDataSet set = mData.getDataSets().get(d);
            int n = set.getEntryCount();
            if (n == 0) {
                continue;
            }
            Path path = new Path();
            float lastX = px(set.getEntryForIndex(0).getX());
            float lastY = py(set.getEntryForIndex(0).getY());
            path.moveTo(lastX, lastY);
            for (int i = 1; i < n; i++) {
                float x = px(set.getEntryForIndex(i).getX());
                float y = py(set.getEntryForIndex(i).getY());
                if (set.getMode() == LineDataSet.Mode.LINEAR) {
                    path.lineTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    path.lineTo(x, lastY);
                    path.lineTo(x, y);
                } else {
                    // Any mode but LINEAR and STEPPED, CUBIC_BEZIER included, uses midpoint
                    // control points like MPAndroidChart's HORIZONTAL_BEZIER. The library's
                    // CUBIC_BEZIER shapes its curves by the set's cubic intensity.
                    float mid = (lastX + x) / 2;
                    path.cubicTo(mid, lastY, mid, y, x, y);
                }
                lastX = x;
                lastY = y;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
            mPaint.setColor(set.getColor());
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            float radius = set.getCircleRadius() * mDensity;
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = px(e.getX());
                float y = py(e.getY());
                if (radius > 0) {
                    mPaint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(x, y, radius, mPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        // The hole is always white here, whereas MPAndroidChart uses the set's
                        // circle hole colour.
                        mPaint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, radius / 2, mPaint);
                    }
                }
                drawValue(canvas, set, d, e, x, y - radius);
            }
        }
    }
}
