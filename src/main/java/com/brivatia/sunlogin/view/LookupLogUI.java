/*
 * Shows the text from getLogManager().getLogData() and lets the user copy it to the clipboard or
 * pass it to LogManageUtils.SendEmail. The view is inflated and wired once and then kept in mView,
 * so initView runs only on the first onCreateView. initView also starts the storage permission
 * request. When BuildConfig.hasQ() is true, the copy action first copies the current week's log
 * file into the public download folder. Every button click and every resume or pause is reported
 * to TruckMessageUtils and SensorsData analytics.
 */
package com.brivatia.sunlogin.view;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.constants.Constant;
import com.brivatia.sunlogin.constants.StorageConstant;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.DateUtils;
import com.brivatia.sunlogin.util.FileOperationUtils;
import com.brivatia.sunlogin.util.FileUtil;
import com.brivatia.sunlogin.util.LogManageUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * @des 日志查看界面
 */
public class LookupLogUI extends FragmentUI implements View.OnClickListener {

    /**
     * Root view kept across onCreateView calls; once it is non-null, the widgets and listeners are
     * already set up.
     */
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.lookup_log_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        Button rightButton = mView.findViewById(R.id.g_headtitle_right_button);
        Button copyLogButton = mView.findViewById(R.id.copyLogButton);
        Button sendEmailButton = mView.findViewById(R.id.sendEmailButton);

        TextView titleTextView = mView.findViewById(R.id.g_headtitle_title_textview);
        TextView logTextView = mView.findViewById(R.id.logText);
        // The log text is read once for display; the click handlers read it again, so they use the
        // content current at click time.
        String logText = getLogManager().getLogData();
        rightButton.setVisibility(View.INVISIBLE);
        titleTextView.setText(R.string.log);
        copyLogButton.setOnClickListener(this);
        sendEmailButton.setOnClickListener(this);
        logTextView.setText(logText);
        requestPermission();
    }

    @Override
    public void onClick(View v) {
        // Both buttons use this fragment as their listener, and trackViewOnClick after the switch
        // runs for every click, including ids not handled here.
        switch (v.getId()) {
            case R.id.copyLogButton:
                // The file copy comes before the clipboard copy and does nothing unless
                // BuildConfig.hasQ() is true and the weekly log file exists.
                copyLogFileToPublic();
                LogManageUtils.CopyClip(getLogManager().getLogData(), getActivity());
                TruckMessageUtils.onEvent(getActivity(), "_log_copy");
                StatisticUtil.sendSensorEvent("菜单栏_主机日志", "主机日志_复制");
                break;
            case R.id.sendEmailButton:
                LogManageUtils.SendEmail(getLogManager().getLogData(), getActivity());
                TruckMessageUtils.onEvent(getActivity(), "_log_send_email");
                StatisticUtil.sendSensorEvent("菜单栏_主机日志", "主机日志_邮箱");
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void requestPermission() {
        // When BuildConfig.hasQ() is true, no runtime permission is asked and the log manager is
        // fetched at once. From API 23 up to that point, WRITE_EXTERNAL_STORAGE is requested
        // first, and a denial leaves this screen through backFragment. Below API 23 nothing
        // happens.
        if (BuildConfig.hasQ()) {
            getApplication().getLogManager();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AndPermission.with(getActivity()).runtime()
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(permissions -> getApplication().getLogManager())
                        .onDenied(permissions -> backFragment())
                        .start();
            }
        }
    }

    private void copyLogFileToPublic() {
        if (BuildConfig.hasQ()) {
            // The source is client_week plus DateUtils.getWeek() plus .log in the app's log
            // directory. The copy is named yyyy_MM_dd_HH_mm_ss followed by _client_week.log, so
            // copies made at different seconds get different names.
            File file = new File(FileUtil.getFileDirPath() + Constant.mLogPath, "client_week" + DateUtils.getWeek() + ".log");
            if (file.exists()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
                String logName = sdf.format(System.currentTimeMillis()) + "_client_week.log";
                FileOperationUtils.copyPrivateFileToDownload(getActivity(), false, StorageConstant.LOG_FILE_DOWNLOAD_PATH,
                        file.getParent() + File.separator, logName, file.getName());
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page name given to onPageStart must match the one in onPageEnd so the two calls pair
        // up.
        TruckMessageUtils.onPageStart("LookupLogUI");
    }

    @Override
    public void onPause() {
        super.onPause();
        TruckMessageUtils.onPageEnd("LookupLogUI");
    }
}
