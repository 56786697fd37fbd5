/*
 * Loading popup that fills the parent with g_loading_popup. It keeps one TextView whose text
 * either setText overload replaces.
 */
package com.brivatia.sunlogin.popup;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;

public class LoadingPopup extends Popup{

	private TextView mText;

	public LoadingPopup(Activity context) {
		
		super(context);
		View view = context.getLayoutInflater().inflate(R.layout.g_loading_popup, null);
		this.setContentView(view);
		this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
		init(view);

	}
	
	private void init(View view) {
		
		// The view under this id is cast to TextView, and both setText overloads depend on it.
		mText = (TextView) view.findViewById(R.id.g_loading_animation_imageview);

	}

	public void show(View token){
		super.show(token);
	}

	public void dismiss(){
		super.dismiss();
	}
	
	/**
	 * updatetext
	 * @param resid
	 */
	public void setText(int resid) {
		
		mText.setText(resid);
		
	}
	
	/**
	 * @param str text
	 */
	public void setText(CharSequence str) {
		
		mText.setText(str);
		
	}

}
