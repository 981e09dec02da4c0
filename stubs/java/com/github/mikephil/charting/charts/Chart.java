// Stand-in for the MPAndroidChart library: base chart view that keeps its data and draws it plainly, or the "no data" text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    private String mNoDataText = "No chart data available.";
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float mDensity;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    /** Drops the data; the chart then shows the "no data" text. */
    public void clear() {
        mData = null;
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() <= 0;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** No animation here: the chart is drawn at once in its final state. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        if (isEmpty()) {
            if (mNoDataText != null && mNoDataText.length() > 0) {
                mPaint.setColor(Color.rgb(247, 189, 51));
                mPaint.setTextSize(12 * mDensity);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            }
            return;
        }
        float bottom = getHeight();
        if (mLegend.isEnabled()) {
            // The legend is always drawn as a single row along the bottom left. Its alignment,
            // orientation and draw-inside settings have no effect in this stub, unlike
            // MPAndroidChart.
            bottom -= drawLegend(canvas, bottom);
        }
        drawChart(canvas, bottom);
        if (mDescription.isEnabled()) {
            mPaint.setColor(mDescription.getTextColor());
            mPaint.setTextSize(mDescription.getTextSize() * mDensity);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - 4 * mDensity, bottom - 4 * mDensity, mPaint);
        }
    }

    /** Draws the data above y = bottom. */
    protected abstract void drawChart(Canvas canvas, float bottom);

    /** Labels and colours of the legend keys. */
    protected abstract void legendEntries(List<String> labels, List<Integer> colors);

    /** Draws the legend in a row along the bottom edge and returns the height it took. */
    private float drawLegend(Canvas canvas, float bottom) {
        List<String> labels = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        legendEntries(labels, colors);
        float textSize = mLegend.getTextSize() * mDensity;
        float height = textSize * 2;
        float x = 4 * mDensity;
        float y = bottom - textSize * 0.7f;
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.LEFT);
        boolean line = mLegend.getForm() == Legend.LegendForm.LINE;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            if (label == null || label.length() == 0) {
                continue;
            }
            mPaint.setColor(colors.get(i));
            float form = textSize;
            if (line) {
                canvas.drawRect(x, y - textSize * 0.4f, x + form * 1.5f, y - textSize * 0.25f, mPaint);
                form *= 1.5f;
            } else {
                // Every form but LINE, including CIRCLE, NONE and EMPTY, draws a square key here.
                // MPAndroidChart draws a circle for CIRCLE and no key for NONE or EMPTY.
                canvas.drawRect(x, y - textSize * 0.8f, x + form * 0.8f, y, mPaint);
            }
            x += form + 4 * mDensity;
            mPaint.setColor(mLegend.getTextColor());
            canvas.drawText(label, x, y, mPaint);
            x += mPaint.measureText(label) + 10 * mDensity;
        }
        return height;
    }

    private static final DecimalFormat VALUE_FORMAT = new DecimalFormat("0.0");

    /** Value text for an entry: the data set's formatter, else one decimal. */
    protected String formatValue(IDataSet<?> set, float value, Entry entry, int dataSetIndex) {
        IValueFormatter f = set.getValueFormatter();
        return f != null ? f.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler) : VALUE_FORMAT.format(value);
    }
}
