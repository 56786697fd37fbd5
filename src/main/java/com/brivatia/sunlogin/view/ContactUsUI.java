/*
 * Web screen that opens the contact page already logged in as the current account. initView passes
 * Api.URL_VIP_CONTACT, with the account name and password from Config, through
 * WebViewUtils.loginUrl. It keeps both the base URL and the login URL so that back navigation can
 * tell them apart. Back and the left header action walk the web history, while close and the right
 * action leave the fragment directly through backFragment. A keyboard height provider is created
 * with the view, restored on pause and destroyed with the fragment.
 */
package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.base.BaseWebView;
import com.brivatia.sunlogin.bean.HandleWebView;
import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.BaseWebViewCallBack;
import com.brivatia.sunlogin.util.HandleWebChromeClient;
import com.brivatia.sunlogin.util.KeyBoardHeightProvider;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.WebViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ContactUsUI extends BaseWebView {

	private View mView;

	private TextView headTitle;
	private WebView mWebView;
    private KeyBoardHeightProvider keyBoardProvider;
	private String originalUrl;
	private String redirectUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_help, container, false);

			initView();
		}
		return mView;
	}

	private void initView() {
        keyBoardProvider = new KeyBoardHeightProvider(getActivity());
        keyBoardProvider.init();
		headTitle = mView.findViewById(R.id.g_headtitle_title_textview);
		// The title starts empty until the page reports one through handleViewTitle.
		headTitle.setText("");
		Button right = mView.findViewById(R.id.g_headtitle_right_button);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.close);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		ImageView loading = mView.findViewById(R.id.loading);
		mWebView = mView.findViewById(R.id.wv_help);
		WebViewUtils.loadSetting(getActivity(), mWebView, new BaseWebViewCallBack(mHandler));
		mWebView.setWebViewClient(new HandleWebView(loading));
		mWebView.setWebChromeClient(new HandleWebChromeClient(mHandler));

        Config config = getConfig();
		String name = config.GetAccountInfo(Config.ACCOUNTFIELD.NAME);
		String pswd = config.GetAccountInfo(Config.ACCOUNTFIELD.PSWD);
		originalUrl = Api.URL_VIP_CONTACT;
        redirectUrl = WebViewUtils.loginUrl(Api.URL_VIP_CONTACT, name, pswd);
        // the redirect URL carries the login credentials, so only the base URL is logged
        LogUtil.i("SunloginClient", "URL>>>" + originalUrl);
		mWebView.loadUrl(redirectUrl);
		SensorsDataAutoTrackHelper.loadUrl2(mWebView, redirectUrl);
	}

	@Override
	protected void handleViewTitle(String title) {
		headTitle.setText(title);
	}
	
	@Override
	protected void closeWindow() {
		super.closeWindow();
		back();
	}
	@Override
	protected boolean onLeftClick() {
		return onBackPressed();
	}

	@Override
	protected boolean onRightClick() {
		back();
		return true;
	}

	/**
	 * Decides between web history and leaving the fragment. If the current entry is the base URL,
	 * or extends it, the fragment closes. If the previous entry exists and is not the login URL,
	 * the WebView steps back. Otherwise the fragment closes, because stepping back would only
	 * reach the login URL again. For example, with history [A, B] and B current, going back goes
	 * to A; at [login, base] it closes. Every branch reports the press as handled.
	 */
	@Override
	public boolean onBackPressed() {
		String url = "";
		String nextUrl = "";
		if (mWebView != null) {
			WebBackForwardList backForwardList = mWebView.copyBackForwardList();
			if (backForwardList != null) {
				// An index of -1 means the history is empty, so there is nothing to compare and
				// the fragment closes.
				if (backForwardList.getCurrentIndex() != -1) {
					int index = backForwardList.getCurrentIndex();
					WebHistoryItem item = backForwardList.getItemAtIndex(index);
					if (item != null) {
						url = backForwardList.getItemAtIndex(index).getUrl();
					} else {
						url = "";
					}
					WebHistoryItem nextItem = backForwardList.getItemAtIndex(index - 1);
					if (nextItem != null) {
						nextUrl = backForwardList.getItemAtIndex(index - 1).getUrl();
					} else {
						nextUrl = "";
					}
					if (!TextUtils.isEmpty(redirectUrl)) {
						// Line breaks are stripped from the stored login URL before it is compared
						// with the previous history entry below.
						redirectUrl = redirectUrl.replaceAll("[\r\n]","");
					}
					// startsWith also catches the base URL with a query or fragment appended.
					if (!TextUtils.isEmpty(url) && (UIUtils.urlEquals(originalUrl, url) || url.startsWith(originalUrl))) {
						back();
					} else if (!TextUtils.isEmpty(nextUrl) && !nextUrl.equals(redirectUrl)) {
						if (mWebView.canGoBack()) {
							mWebView.goBack();
						} else {
							back();
						}
					} else {
						back();
					}
				} else {
					back();
				}
			} else {
				back();
			}
		} else {
			back();
		}
		return true;
	}

	private void back() {
		backFragment();
	}

    @Override
    public void onPause() {
        super.onPause();
        // keyBoardProvider is created in initView, which runs only once the view has been
        // inflated, hence the null checks here and in onDestroy.
        if (keyBoardProvider != null) {
            keyBoardProvider.restoreHeight();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyBoardProvider != null) {
            keyBoardProvider.destroy();
        }
    }
}
