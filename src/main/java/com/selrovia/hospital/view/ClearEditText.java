/*
 * Keeps a clear icon in the right compound-drawable slot only while the field holds text, and
 * empties the field when a touch is released over that icon. Each constructor runs init, which
 * picks and sizes the icon and installs a TextWatcher. The watcher and onTouchEvent both rely on
 * slot 2 of getCompoundDrawables holding either the icon or null.
 */
package com.selrovia.hospital.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its right end, shown while it holds text; a tap on the icon
 * empties it.
 */
public class ClearEditText extends EditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right-hand drawable (left, top, right, bottom), so an icon set in the
        // layout is reused; otherwise the platform's close icon is used.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // The icon is a square of 1.2 times the text size, e.g. 40 px text gives 48 px;
        // setCompoundDrawables draws with these bounds, so they must be set before the icon is
        // shown.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        setClearIconVisible(length() > 0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The hit strip is the icon's width, ending at the right padding edge; the event still
            // goes to super afterwards, so normal cursor handling runs too.
            if (event.getX() > right - clearDrawable.getBounds().width() && event.getX() < right) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }
}
