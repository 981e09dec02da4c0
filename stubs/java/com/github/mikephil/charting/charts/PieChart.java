// Stand-in for the MPAndroidChart library: pie chart, one arc per entry sized by its value, centre text in the hole.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private CharSequence mCenterText = "";

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Angle in degrees where the first slice starts (0 is the 3 o'clock position). */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        // Only stored: this stub handles no touch, so unlike MPAndroidChart the pie never turns
        // when dragged.
        mRotationEnabled = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    @Override
    protected void drawChart(Canvas canvas, float bottom) {
        PieDataSet set = mData.getDataSet();
        float shift = set.getSelectionShift() * mDensity;
        float radius = Math.min(getWidth(), bottom) / 2f - shift;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = bottom / 2f;
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getValue());
        }
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = mRotationAngle;
        mPaint.setStrokeWidth(set.getSliceSpace() * mDensity);
        for (int i = 0; i < set.getEntryCount() && total > 0; i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            // Slice space shows as a white line along each slice's start edge, whereas
            // MPAndroidChart cuts a gap of that width between slices.
            if (set.getSliceSpace() > 0) {
                double a = Math.toRadians(angle);
                mPaint.setColor(Color.WHITE);
                canvas.drawLine(cx, cy, cx + radius * (float) Math.cos(a), cy + radius * (float) Math.sin(a), mPaint);
            }
            angle += sweep;
        }
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius / 2, mPaint);

        // values and entry labels in the middle of each slice
        angle = mRotationAngle;
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount() && total > 0; i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getValue()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2);
            float x = cx + radius * 0.75f * (float) Math.cos(mid);
            float y = cy + radius * 0.75f * (float) Math.sin(mid);
            if (set.isDrawValuesEnabled() && sweep > 0) {
                mPaint.setColor(set.getValueTextColor());
                mPaint.setTextSize(set.getValueTextSize() * mDensity);
                canvas.drawText(formatValue(set, e.getValue(), e, 0), x, y, mPaint);
            }
            if (e.getLabel() != null && sweep > 0) {
                mPaint.setColor(Color.WHITE);
                mPaint.setTextSize(10 * mDensity);
                canvas.drawText(e.getLabel(), x, y + 12 * mDensity, mPaint);
            }
            angle += sweep;
        }
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(12 * mDensity);
        canvas.drawText(mCenterText.toString(), cx, cy + 4 * mDensity, mPaint);
    }

    @Override
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            labels.add(set.getEntryForIndex(i).getLabel());
            colors.add(set.getColor(i));
        }
    }
}
