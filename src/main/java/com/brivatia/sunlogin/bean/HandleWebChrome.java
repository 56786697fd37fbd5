/*
 * Customizes how a WebView reports page progress and JavaScript dialogs: progress is logged under
 * the progress tag, alerts appear in the app's ConfirmDialog, and confirm and prompt keep the
 * default WebChromeClient handling.
 */
package com.brivatia.sunlogin.bean;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LogUtil;

public class HandleWebChrome extends WebChromeClient {
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		LogUtil.i("progress", newProgress + "");
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		ConfirmDialog dialog = new ConfirmDialog(view.getContext());
		dialog.setTitleText(view.getContext().getString(R.string.dialog_title_common));
		dialog.setMessageText(message);
		dialog.show();
		// Cancelling at once releases the page's alert call before the dialog is dismissed, so the
		// script goes on without waiting. Returning true stops the WebView from showing its own
		// alert as well.
		result.cancel();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

}
