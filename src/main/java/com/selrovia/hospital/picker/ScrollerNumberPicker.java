package com.selrovia.hospital.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel that draws a vertical list of strings with the selected one in the middle. Dragging
 * moves the selection one row per row height, a fling moves it further, and a tap on a row above
 * or below the middle selects that row. selecting is called while the selection changes under the
 * finger, endSelect once the wheel settles. setDefault selects without calling the listener.
 */
public class ScrollerNumberPicker extends View {
    /**
     * Rows shown at once; the middle one is the selection.
     */
    private static final int ITEM_NUMBER = 5;

    private List<String> itemList = new ArrayList<>();
    private int selected = 0;
    /**
     * Pixel offset of the rows from their rest position while a finger drags them.
     */
    private float offset = 0;
    private float unitHeight;
    private float lastY;
    private float downY;
    private boolean moved;
    private int touchSlop;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;

    private Paint normalPaint;
    private Paint selectedPaint;
    private Paint linePaint;

    private OnSelectListener onSelectListener;

    public ScrollerNumberPicker(Context context) {
        super(context);
        init(context);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        unitHeight = dp(40);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setColor(Color.parseColor("#999999"));
        normalPaint.setTextSize(sp(16));
        normalPaint.setTextAlign(Paint.Align.CENTER);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(Color.parseColor("#333333"));
        selectedPaint.setTextSize(sp(20));
        selectedPaint.setTextAlign(Paint.Align.CENTER);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#cccccc"));
        linePaint.setStrokeWidth(dp(1));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * Replaces the rows; the selection is kept when it still fits, else moved to the last row.
     */
    public void setData(List<String> data) {
        itemList = data == null ? new ArrayList<String>() : data;
        if (selected >= itemList.size()) {
            selected = Math.max(0, itemList.size() - 1);
        }
        offset = 0;
        invalidate();
    }

    /**
     * Selects row index. An index outside the rows leaves the selection as it is.
     */
    public void setDefault(int index) {
        if (index < 0 || index >= itemList.size()) {
            return;
        }
        selected = index;
        offset = 0;
        invalidate();
    }

    public int getSelected() {
        return selected;
    }

    /**
     * The selected row's text, or "" when there are no rows.
     */
    public String getSelectedText() {
        if (selected >= 0 && selected < itemList.size()) {
            return itemList.get(selected);
        }
        return "";
    }

    public int getListSize() {
        return itemList.size();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (unitHeight * ITEM_NUMBER), heightMeasureSpec);
        int width = resolveSize((int) dp(80), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - unitHeight / 2, getWidth(), centerY - unitHeight / 2, linePaint);
        canvas.drawLine(0, centerY + unitHeight / 2, getWidth(), centerY + unitHeight / 2, linePaint);
        for (int i = 0; i < itemList.size(); i++) {
            float y = centerY + (i - selected) * unitHeight + offset;
            if (y < -unitHeight || y > getHeight() + unitHeight) {
                continue;
            }
            Paint paint = i == selected ? selectedPaint : normalPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            String text = itemList.get(i);
            canvas.drawText(text == null ? "" : text, centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                downY = lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!moved && Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    moveBy(y - lastY);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // About a fifth of a second of travel at the release speed.
                        moveBy(velocity / 5);
                    }
                } else {
                    // A tap on a row above or below the middle selects that row.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / unitHeight);
                    moveTo(selected + rows);
                }
                settle();
                recycleTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                recycleTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Moves the rows by dy pixels, stepping the selection each time the offset passes half a row.
     */
    private void moveBy(float dy) {
        offset += dy;
        int old = selected;
        while (offset > unitHeight / 2 && selected > 0) {
            selected--;
            offset -= unitHeight;
        }
        while (offset < -unitHeight / 2 && selected < itemList.size() - 1) {
            selected++;
            offset += unitHeight;
        }
        // Past either end the rows give at most half a row.
        offset = Math.max(-unitHeight / 2, Math.min(unitHeight / 2, offset));
        if (old != selected && onSelectListener != null) {
            onSelectListener.selecting(selected, getSelectedText());
        }
        invalidate();
    }

    private void moveTo(int index) {
        int target = Math.max(0, Math.min(itemList.size() - 1, index));
        if (target != selected) {
            selected = target;
            if (onSelectListener != null) {
                onSelectListener.selecting(selected, getSelectedText());
            }
        }
    }

    private void settle() {
        offset = 0;
        invalidate();
        if (onSelectListener != null) {
            onSelectListener.endSelect(selected, getSelectedText());
        }
    }

    public interface OnSelectListener {
        /**
         * The wheel settled on row id.
         */
        void endSelect(int id, String text);

        /**
         * The selection moved to row id while the wheel is still moving.
         */
        void selecting(int id, String text);
    }
}
