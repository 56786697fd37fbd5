/*
 * Runs a loading animation around WebView page loads and sends telephone links out of the page.
 * The constructor starts the spinner. onPageStarted hides the WebView and shows the spinner, and
 * onPageFinished reverses both, so the page appears only once it has loaded.
 */
package com.brivatia.sunlogin.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.WebViewUtils;

public class HandleWebView extends WebViewClient {
	private ImageView loadingView;

	public HandleWebView(ImageView loadingView) {
		this.loadingView = loadingView;
		showLoadingView(true, loadingView);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Any URL that contains tel: anywhere in its text goes to WebViewUtils.tel, and returning
		// true stops the WebView from loading it. Other URLs return false and load in place.
		if (url.contains("tel:")) {
			WebViewUtils.tel(url, view.getContext());
			return true;
		}
		LogUtil.i("progress", "override---" + url);
		return false;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		LogUtil.i("progress", "loading Resouce:" + url);
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		LogUtil.i("progress", "start---" + url);
		view.setVisibility(View.INVISIBLE);
		showLoadingView(true, loadingView);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		LogUtil.i("progress", "stop---" + url);
		showLoadingView(false, loadingView);
		view.setVisibility(View.VISIBLE);
		super.onPageFinished(view, url);
	}
	/**
	 * 显示加载圈
	 *
	 * @param isShow
	 *            是否显示
	 * @param loadView
	 *            显示视图控件
	 */
	private void showLoadingView(boolean isShow, ImageView loadView) {
		// The ImageView's background must be an AnimationDrawable, or this cast throws. The
		// isRunning checks mean start and stop are called only when the running state actually
		// changes.
		AnimationDrawable ad = (AnimationDrawable) loadView.getBackground();
		if (isShow) {
			loadView.setVisibility(View.VISIBLE);
			if (!ad.isRunning()) {
				ad.start();
			}
		} else {
			if (ad.isRunning()) {
				ad.stop();
			}
			loadView.setVisibility(View.INVISIBLE);
		}
	}
}
