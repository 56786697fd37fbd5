/*
 * PopupWindow base that inflates a layout resource as its content and sizes it to fill the parent
 * or to given dimensions. It then calls the onInitView hook so subclasses can wire up their views.
 * show records the anchor view and places the popup at the top-left, offset 0,0.
 */
package com.brivatia.sunlogin.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 全局弹窗基类
 *
 */
public class BasePopup extends PopupWindow {
    private Context mContext;
    private View mViewContent;
    protected View mToken;

    /**
     * The layout constructors call this hook before a subclass constructor body runs, so fields a
     * subclass assigns in its own constructor are still unset here.
     */
    protected void onInitView(View contentView) {

    }

    public BasePopup(Context context) {
        super(context);
        this.setBackgroundDrawable(null);
        mContext = context;
    }

    public BasePopup(Context context, int resLayout) {
        this(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        mViewContent = inflater.inflate(resLayout, null);
        this.setContentView(mViewContent);
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
        onInitView(mViewContent);
    }

    public BasePopup(Context context, int resLayout, int width, int height) {
        this(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        mViewContent = inflater.inflate(resLayout, null);
        this.setContentView(mViewContent);
        this.setWidth(width);
        this.setHeight(height);
        onInitView(mViewContent);
    }

    public void show(View token){
        // Kept so getToken returns the anchor of the last show through this method.
        mToken = token;
        this.showAtLocation(token, Gravity.LEFT|Gravity.TOP, 0, 0);
    }

    public View getToken(){
        return mToken;
    }

    public Context getContext() {
        return mContext;
    }

    public View getRootView() {
        return mViewContent;
    }
}
