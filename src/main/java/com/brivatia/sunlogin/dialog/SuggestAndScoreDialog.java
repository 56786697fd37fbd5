/*
 * Shows a two-button feedback prompt that Back cannot close. Each button dismisses the dialog and
 * sends an analytics event with the same category and action, plus a label that tells the two
 * choices apart. The encourage button also opens the app market through UIUtils.goToMarket, using
 * the stored context.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 关于向日葵 设置建议与评分dialog
 *
 */

public class SuggestAndScoreDialog extends Dialog implements View.OnClickListener {

    private View mView;
    private Context mContext;

    public SuggestAndScoreDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
        mContext = context;
    }

    public SuggestAndScoreDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The context must be an Activity for this cast to its inflater.
        mView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_suggest_score, null);
        mContext = context;
        initView();
    }

    private void initView() {
        mView.findViewById(R.id.btn_suggest).setOnClickListener(this);
        mView.findViewById(R.id.btn_encourage).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // 点击外部不消失
        setCancelable(false);

        Window w = getWindow();
        if (w == null) return;
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        w.setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_suggest) {
            // The suggest button only dismisses; its event label marks it as declining to rate.
            dismiss();
            StatisticUtil.sendSensorEvent("菜单栏_关于向日葵", "关于向日葵_去评分", "取消");
        } else if (id == R.id.btn_encourage) {
            dismiss();
            // The dialog is dismissed before the market page opens.
            UIUtils.goToMarket(mContext);
            StatisticUtil.sendSensorEvent("菜单栏_关于向日葵", "关于向日葵_去评分", "去评分");
        }
        // Runs after either branch, so both buttons report the tap.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
