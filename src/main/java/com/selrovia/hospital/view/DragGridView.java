package com.selrovia.hospital.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A non-scrolling GridView (it measures tall enough for all its items) whose items can be moved
 * out of it. A long press picks an item up and it follows the finger; released below the grid
 * (when setDownFlag(true)) or above it (when setUpFlag(true)), the listener gets the item's
 * position. Anywhere else the item goes back.
 */
public class DragGridView extends GridView {
    private boolean upFlag;
    private boolean downFlag;
    private OnChanageListener onChanageListener;
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private float downX;
    private float downY;

    public DragGridView(Context context) {
        super(context);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                dragView = view;
                dragView.setAlpha(0.6f);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
        });
    }

    /**
     * Items dropped above the grid go to the listener.
     */
    public void setUpFlag(boolean upFlag) {
        this.upFlag = upFlag;
    }

    /**
     * Items dropped below the grid go to the listener.
     */
    public void setDownFlag(boolean downFlag) {
        this.downFlag = downFlag;
    }

    public void setOnChangeListener(OnChanageListener onChanageListener) {
        this.onChanageListener = onChanageListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragView.setTranslationX(ev.getX() - downX);
                dragView.setTranslationY(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
                int position = dragPosition;
                boolean out = (downFlag && ev.getY() > getHeight()) || (upFlag && ev.getY() < 0);
                endDrag(ev);
                if (out && onChanageListener != null) {
                    onChanageListener.onChange(position);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(ev);
                break;
            default:
                break;
        }
        return true;
    }

    private void endDrag(MotionEvent ev) {
        dragView.setTranslationX(0);
        dragView.setTranslationY(0);
        dragView.setAlpha(1f);
        dragView = null;
        dragPosition = INVALID_POSITION;
        // Lets the list reset its own touch state.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    public interface OnChanageListener {
        /**
         * The item at position was dropped out of the grid.
         */
        void onChange(int position);
    }
}
