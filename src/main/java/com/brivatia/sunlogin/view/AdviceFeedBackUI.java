/*
 * Collects feedback text and an optional contact, and sends them with the account name through
 * RequestServiceUtils. The XML reply is parsed into a map; code "0" swaps the form for the success
 * panel, while any other code shows the server message. A loading dialog with a 30-second timeout
 * covers the request. The RxJava subscription is kept in disposable and disposed in onDestroy.
 */
package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.entity.CustomXml2Map;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.widget.TextWatcherAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

import java.util.Map;

public class AdviceFeedBackUI extends FragmentUI implements View.OnClickListener, LoadingDialog.OnTimeoutListener {
    private final String TAG = AdviceFeedBackUI.class.getSimpleName();

    private View mView;
    private EditText mAdviceEdit;
    private EditText mEt_contact_way;
    private Button mBtn_commit;
    private LoadingDialog mLoadingDialog;

    /**
     * Holds the latest request. Disposing it in onDestroy stops the success and error callbacks
     * from touching views after the fragment is destroyed.
     */
    private Disposable disposable;
    private View feedBackSuccessView;
    private View feedBackView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.advice_feekback_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        ((TextView) mView.findViewById(R.id.g_headtitle_title_textview)).setText(R.string.feekback_advice);
        ((TextView) mView.findViewById(R.id.feed_back_success_tips)).setText(
                getString(R.string.feedback_sended, getString(R.string.sunlogin_app_name)));
        mView.findViewById(R.id.close).setOnClickListener(this);
        feedBackView = mView.findViewById(R.id.feed_back_view);
        feedBackSuccessView = mView.findViewById(R.id.feed_back_success);

        // 意见编辑框
        mAdviceEdit = mView.findViewById(R.id.adviceEdit);
        // mBtn_commit is assigned a few lines below. This works because the watcher fires only on
        // later edits, after initView has finished.
        mAdviceEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mAdviceEdit.getText().toString().length() > 0) {
                    mBtn_commit.setEnabled(true);
                } else {
                    mBtn_commit.setEnabled(false);
                }
            }
        });
        // 联系方式编辑框
        mEt_contact_way = mView.findViewById(R.id.et_contact_way);
        mBtn_commit = mView.findViewById(R.id.btn_commit);
        mBtn_commit.setOnClickListener(this);
        // Starts disabled because the advice box is empty until the user types.
        mBtn_commit.setEnabled(false);

        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setTips(getString(R.string.feedback_sending));
        mLoadingDialog.setOnTimeoutListener(this);
        // 30 * 1000 = 30000 ms; when it expires, onTimeOut shows the failure toast.
        mLoadingDialog.setTimeOut(30 * 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                feedback();
                break;
            case R.id.close:
                backFragment();
                StatisticUtil.sendSensorEvent("菜单栏_反馈", "反馈_关闭");
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void feedback() {
        hideSoftInput();
        // Only the content is checked; the account name and the contact may be empty.
        String account = getConfig().GetAccountInfo(Config.ACCOUNTFIELD.NAME);
        final String content = mAdviceEdit.getText().toString();
        String contact = mEt_contact_way.getText().toString();

        // The content is not trimmed, so text made only of spaces passes this check and is sent.
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.feedback_content_tip);
        } else {
            StatisticUtil.sendSensorEvent("菜单栏_反馈", "反馈_发送");
            showLoadingDialog();
            // The reply is mapped through parseData before the scheduler switch is composed in. If
            // "code" is missing, get returns null, the "0" comparison fails, and the toast shows
            // the message value, which may also be null.
            disposable = RequestServiceUtils.sendFeedBack(account, content, contact).map(this::parseData)
                    .compose(SubscribeUtils.switchSchedulers())
                    .subscribe(data -> {
                        dismissLoadingDialog();
                        String code = data.get("code");
                        String message = data.get("message");
                        if ("0".equals(code)) {
                            feedBackView.setVisibility(View.GONE);
                            feedBackSuccessView.setVisibility(View.VISIBLE);
                            TruckMessageUtils.onEvent(getActivity(), "_feedback_button");
                        } else {
                            showToast(message);
                        }

                    }, throwable -> {
                        // Any error, including a parse failure, closes the dialog and shows the
                        // generic failure toast.
                        dismissLoadingDialog();
                        showToast(R.string.feed_back_fail);
                    });
        }
    }


    private void showLoadingDialog() {
        // The null checks let these helpers run before initView has created the dialog.
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissLoadingDialog();
        }
    }

    private Map<String, String> parseData(String s) {
        // Delegates to CustomXml2Map with null as the second argument; the callers read only the
        // "code" and "message" entries.
        return CustomXml2Map.parseImageXml(s, null);
    }

    @Override
    public void onTimeOut() {
        showToast(R.string.feed_back_fail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
