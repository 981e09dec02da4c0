/*
 * Builds, in code, a vertical column of three full-width buttons and puts it in a focusable
 * PopupWindow as wide as its parent window. The two photo buttons share the caller's listener and
 * carry the resource ids that the listener switches on. The cancel button has no id and only
 * dismisses. Callers open it with showAtLocation, and setOnDismissListener also hears dismissals
 * from cancel, the back key and outside touches.
 */
package com.selrovia.hospital.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selrovia.hospital.R;

/**
 * Bottom popup with "拍照" (R.id.btn_take_photo), "从相册选择" (R.id.btn_pick_photo) and "取消".
 * The first two go to the caller's listener, which tells them apart by id; cancel closes the
 * popup. Built in code. It holds its PopupWindow rather than extending it, so that
 * showAtLocation(findViewById(..), ...) has one overload to pick.
 */
public class SelectPicPopupWindow {
    private PopupWindow popupWindow;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        popupWindow = new PopupWindow(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#f2f2f2"));
        // This is 10 dp in pixels, used for the padding on every side and for the gap above
        // cancel; at density 3 it is 30 px.
        int pad = dp(context, 10);
        layout.setPadding(pad, pad, pad, pad);

        Button takePhoto = button(context, layout, R.id.btn_take_photo, "拍照");
        Button pickPhoto = button(context, layout, R.id.btn_pick_photo, "从相册选择");
        // With NO_ID, cancel cannot match either id the caller's listener checks, and its own
        // listener only dismisses.
        Button cancel = button(context, layout, View.NO_ID, "取消");
        ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = pad;
        takePhoto.setOnClickListener(itemsOnClick);
        pickPhoto.setOnClickListener(itemsOnClick);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        popupWindow.setContentView(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, outside touch and a non-null background together let back and outside touches
        // dismiss the popup; the transparent background leaves the column's own colour showing.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Each button is appended to the column, so the order of the three calls is the order on
     * screen.
     */
    private static Button button(Activity context, LinearLayout parent, int id, String text) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(button, lp);
        return button;
    }

    private static int dp(Activity context, float value) {
        // applyDimension returns a float and the cast truncates, e.g. 10 dp at density 2.625 gives
        // 26.25, which becomes 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
