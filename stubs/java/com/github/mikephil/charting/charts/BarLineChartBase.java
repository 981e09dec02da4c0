// Stand-in for the MPAndroidChart library: charts on x/y axes; scales the entries to the view and draws axes, grid and labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private final XAxis mXAxis = new XAxis();
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mDrawGridBackground = false;
    private boolean mHighlightPerDragEnabled = true;
    private float mExtraBottomOffset = 0f;
    protected float mXMin, mXMax, mYMin, mYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /**
     * Only stored, as are the scale and highlight-per-drag flags. This stub handles no touch, so
     * unlike MPAndroidChart the chart never drags, zooms or highlights.
     */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    /** Extra space below the chart in dp. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    /** Screen x of a data x inside the content area. */
    protected float px(float x) {
        RectF c = mViewPortHandler.getContentRect();
        return c.left + (x - mXMin) / (mXMax - mXMin) * c.width();
    }

    /** Screen y of a data y inside the content area. */
    protected float py(float y) {
        RectF c = mViewPortHandler.getContentRect();
        return c.bottom - (y - mYMin) / (mYMax - mYMin) * c.height();
    }

    private String xLabel(float x) {
        return mXAxis.getValueFormatter() != null ? mXAxis.getValueFormatter().getFormattedValue(x, mXAxis)
                : AXIS_FORMAT.format(x);
    }

    private static final DecimalFormat AXIS_FORMAT = new DecimalFormat("0.#");

    @Override
    protected void drawChart(Canvas canvas, float bottom) {
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        // One x range and one y range cover all data sets, with no separate left or right y axis.
        // Unlike MPAndroidChart, a set's axis dependency changes nothing here.
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                mYMin = Math.min(mYMin, e.getY());
                mYMax = Math.max(mYMax, e.getY());
            }
        }
        if (mXMax - mXMin < 1e-6f) {
            mXMin -= 0.5f;
            mXMax += 0.5f;
        }
        float pad = mYMax - mYMin < 1e-6f ? 1f : (mYMax - mYMin) * 0.1f;
        mYMin -= pad;
        mYMax += pad;

        // x labels: from the first whole step inside the range, spaced by the granularity or label count
        float step = Math.max(mXAxis.getGranularity(), (mXMax - mXMin) / mXAxis.getLabelCount());
        if (step <= 0) {
            step = 1f;
        }
        List<Float> xs = new ArrayList<Float>();
        for (float x = (float) Math.ceil(mXMin / step) * step; x <= mXMax + 1e-4f && xs.size() < 100; x += step) {
            xs.add(x);
        }
        float textSize = mXAxis.getTextSize() * mDensity;
        mPaint.setTextSize(textSize);
        double angle = Math.toRadians(mXAxis.getLabelRotationAngle());
        float labelHeight = 0;
        Rect r = new Rect();
        for (Float x : xs) {
            String s = xLabel(x);
            mPaint.getTextBounds(s, 0, s.length(), r);
            labelHeight = Math.max(labelHeight, (float) (Math.abs(r.width() * Math.sin(angle)) + Math.abs(textSize * Math.cos(angle))));
        }
        String[] yLabels = new String[5];
        float yLabelWidth = 0;
        for (int i = 0; i < yLabels.length; i++) {
            // There are always five y labels, spread evenly over the padded range, unlike
            // MPAndroidChart, which picks rounded steps from the y axis label count.
            yLabels[i] = AXIS_FORMAT.format(mYMin + (mYMax - mYMin) * i / (yLabels.length - 1));
            yLabelWidth = Math.max(yLabelWidth, mPaint.measureText(yLabels[i]));
        }
        float gap = 6 * mDensity;
        mViewPortHandler.restrainViewPort(yLabelWidth + 2 * gap, 3 * gap,
                getWidth() - 3 * gap, bottom - labelHeight - 2 * gap - mExtraBottomOffset * mDensity);
        RectF c = mViewPortHandler.getContentRect();
        if (c.width() <= 0 || c.height() <= 0) {
            return;
        }
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, mPaint);
        }

        // y axis: labels on the left, grid lines across
        mPaint.setStrokeWidth(1);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < yLabels.length; i++) {
            float y = c.bottom - c.height() * i / (yLabels.length - 1);
            mPaint.setColor(Color.LTGRAY);
            canvas.drawLine(c.left, y, c.right, y, mPaint);
            mPaint.setColor(Color.BLACK);
            canvas.drawText(yLabels[i], c.left - gap, y + textSize / 3, mPaint);
        }

        // x axis: line, grid and labels through the formatter
        mPaint.setColor(mXAxis.getTextColor());
        if (mXAxis.isEnabled()) {
            if (mXAxis.isDrawAxisLineEnabled()) {
                canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mPaint);
            }
            for (Float x : xs) {
                float sx = px(x);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.LTGRAY);
                    canvas.drawLine(sx, c.top, sx, c.bottom, mPaint);
                }
                mPaint.setColor(mXAxis.getTextColor());
                canvas.save();
                // Labels always go below the content area, whatever the x axis position says. In
                // MPAndroidChart the default TOP position puts them above.
                canvas.translate(sx, c.bottom + gap + textSize);
                canvas.rotate(mXAxis.getLabelRotationAngle());
                mPaint.setTextAlign(mXAxis.getLabelRotationAngle() == 0 ? Paint.Align.CENTER
                        : mXAxis.getLabelRotationAngle() > 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(xLabel(x), 0, 0, mPaint);
                canvas.restore();
            }
        }
        drawData(canvas);
    }

    /** Draws the data sets inside the content area; px()/py() map entries to the screen. */
    protected abstract void drawData(Canvas canvas);

    /** Value text above a point, when the data set draws values. */
    protected void drawValue(Canvas canvas, IDataSet<?> set, int dataSetIndex, Entry e, float sx, float sy) {
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(set.getValueTextColor());
        mPaint.setTextSize(set.getValueTextSize() * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(formatValue(set, e.getY(), e, dataSetIndex), sx, sy - 6 * mDensity, mPaint);
    }

    @Override
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }
}
