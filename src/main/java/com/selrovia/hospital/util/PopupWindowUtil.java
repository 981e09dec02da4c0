package com.selrovia.hospital.util;

import android.view.View;

public class PopupWindowUtil {

	/**
	 * 计算popup应该显示的位置
	 * @param anchor 要显示在谁的上面
	 * @param shower popup的view
	 * @return 返回popup在屏幕中的x与y坐标
	 */
	public static int[] calculatePopWindowPos(View anchor, View shower) {

		final int[] windowPos =new int[2];
		final int[] anchorPos =new int[2];

		anchor.getLocationOnScreen(anchorPos);// 坐标位置
		final int distanceFromAnchor =anchor.getHeight();//锚点的高度

		// measure(0, 0) is UNSPECIFIED in both directions, giving the view's natural size before
		// it is shown.
		shower.measure(0, 0);//在显示之前测量showView的宽高
		final int showHeight =shower.getMeasuredHeight(); // 得到showView的高度
		final int showWidth =shower.getMeasuredWidth(); // 得到showView的宽度

		windowPos[0] =anchorPos[0]; //X坐标
		// Places the popup directly above the anchor with left edges aligned. y goes negative when
		// the anchor sits less than showHeight from the top.
		windowPos[1] =anchorPos[1] - showHeight; // Y坐标

		return windowPos;
	}

}
