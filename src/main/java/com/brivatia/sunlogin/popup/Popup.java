/*
 * PopupWindow with no background; show places it at the anchor window's top-left corner, offset
 * 0,0.
 */
package com.brivatia.sunlogin.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 全局弹窗基类
 *
 */
public class Popup extends PopupWindow {

	public Popup(Activity context) {

		super(context);
		this.setBackgroundDrawable(null);

	}

	public void show(View token){

		this.showAtLocation(token, Gravity.LEFT|Gravity.TOP, 0, 0);
	}

}
