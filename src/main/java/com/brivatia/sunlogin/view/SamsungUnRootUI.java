/*
 * Takes the user through Knox device-admin activation and license activation, then opens
 * LoginUIView with the result. The activate button starts license activation if admin is already
 * active, and otherwise asks for device admin. Results come back through the static
 * KnoxAdminReceiver and KnoxLicenseReceiver listeners set in onCreate. While a license request is
 * pending, a one-second Timer counts down from 60 on the button, and a 61-second main-thread
 * fallback reports failure. removeTaskLicense stops both once a real result arrives. On devices
 * where isEarlierDevice() is true, a backwards-compatible key is activated before the login screen
 * opens.
 */
package com.brivatia.sunlogin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.receiver.KnoxAdminReceiver;
import com.brivatia.sunlogin.receiver.KnoxLicenseReceiver;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NetworkTools;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 三星未root
 */
public class SamsungUnRootUI extends FragmentUI implements KnoxLicenseReceiver.ILicenseListener, KnoxAdminReceiver
        .IAdminListener {
    private static final String TAG = "SunloginClient";
    private static final int REQUEST_CODE_ADMIN = 11;

    private View mView;

    /**
     * Fallback posted by addDelayedTaskLicense: if no license result arrives within 61 seconds, it
     * reports failure with error code -1 through the normal callback.
     */
    private class TaskActiveLicense implements Runnable {
        @Override
        public void run() {
            LogUtil.i(TAG, "[samsung] TaskActiveLicense.run");
            onActivateLicense(false, -1);
        }
    }
    private TaskActiveLicense mTaskLicense;

    /**
     * Each tick is posted to the main handler, because Timer runs its tasks on a background thread
     * and the button may only be changed on the UI thread.
     */
    private class CountdownTask {
        public TimerTask getTask() {
            return new TimerTask() {
                @Override
                public void run() {
                    getMainHandler().post(() -> {
                        mLastTimes.decrementAndGet();
                        updateButtonUi(mLastTimes.get());
                    });
                }
            };
        }
    }
    private Timer mTimer;
    private TimerTask timerTask = null;
    /**
     * Seconds left on the countdown; reset to 60 each time a license request starts.
     */
    private final AtomicInteger mLastTimes = new AtomicInteger(60);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KnoxAdminReceiver.setListener(this);
        KnoxLicenseReceiver.setListener(this);
        // One Timer per fragment instance; its TimerTasks are cancelled one by one while the Timer
        // itself is kept.
        mTimer = new Timer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == mView) {
            mView = inflater.inflate(R.layout.samsung_unroot, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        initNavigationBarView();
        initActiveImg();

        mView.findViewById(R.id.btn_active_device).setOnClickListener(v -> {
            // Without a network only a dialog is shown and the button stays enabled; otherwise the
            // button is disabled, and nothing here enables it again.
            if(NetworkTools.isNetworkAvailable(getActivity())){
                disableActiveButton();

                if (KnoxUtils.isAdminActive(getActivity())) {
                    addDelayedTaskLicense();
                    KnoxUtils.activateLicense(getActivity());
                } else {
                    // Without admin rights the stored license flag is cleared first, and license
                    // activation then waits for onDeviceAdmin to report that admin was granted.
                    KnoxUtils.setLicenseActive(false, getApplication());
                    KnoxUtils.activateDevice(getActivity());
                }
            }else{
                showDialogConfirm(R.string.not_network_retry);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initNavigationBarView() {
        mView.findViewById(R.id.g_headtitle_right_button).setVisibility(View.INVISIBLE);
        TextView titleTextView = mView.findViewById(R.id.g_headtitle_title_textview);
        titleTextView.setText(R.string.samsung_unroot_title);
    }

    private void initActiveImg() {
        ImageView active_device = mView.findViewById(R.id.samsung_active_device);
        ImageView active_licence = mView.findViewById(R.id.samsung_active_license);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled admin request leaves this screen, reporting failure; success is only
        // logged here.
        if (requestCode == REQUEST_CODE_ADMIN) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtil.i(TAG, "Device admin enabled");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                LogUtil.i(TAG, "Device admin activation cancelled");
                jumpLogin(false);
            }
        }
    }

    @Override
    public void onActivateLicense(boolean result, int errorCode) {
        LogUtil.i(TAG, "[samsung] onActivateLicense, errorCode: " + errorCode);
        KnoxUtils.setLicenseActive(result, getApplication());
        // Where isEarlierDevice() is false, the result goes straight to the login screen.
        // Otherwise the backwards-compatible key is activated, and the countdown and fallback keep
        // running until onActivateCompatibleLicense.
        if (!KnoxUtils.isEarlierDevice()) {
            removeTaskLicense();
            jumpLogin(result);
        } else {
            KnoxUtils.activateBackwardsCompatibleKey(getApplication());
        }
    }

    @Override
    public void onActivateCompatibleLicense(boolean result, int errorCode) {
        LogUtil.i(TAG, "[samsung] onActivateCompatibleLicense, errorCode: " + errorCode);
        KnoxUtils.setCompatibleLicenseActive(result, getApplication());
        removeTaskLicense();
        jumpLogin(result);
    }

    @Override
    public void onDeviceAdmin(boolean result) {
        LogUtil.i(TAG, "[samsung] onDeviceAdmin, result: " + result);
        if (result) {
            addDelayedTaskLicense();
            KnoxUtils.activateLicense(getActivity());
        } else {
            jumpLogin(result);
        }
    }

    private void disableActiveButton() {
        ((Button) mView.findViewById(R.id.btn_active_device)).setText(
                getString(R.string.samsung_btn_active_device) + "...");
        mView.findViewById(R.id.btn_active_device).setEnabled(false);
    }

    private void jumpLogin(boolean result) {
        // Puts the activation result under samsung_actived, adds two fixed true flags, and
        // switches to LoginUIView.
        Bundle bundle = new Bundle();
        bundle.putBoolean("samsung_actived", result);
        bundle.putBoolean("samsung_ui_view", true);
        bundle.putBoolean("FIRST_START_LOGIN", true);
        startFragment(LoginUIView.class, bundle, true);
    }

    private void addDelayedTaskLicense() {
        mTaskLicense = new TaskActiveLicense();
        // A new TimerTask is made only when none is held; removeTaskLicense and updateButtonUi
        // clear the field after cancelling, so the next request gets a fresh one.
        if (timerTask == null) {
            timerTask = new CountdownTask().getTask();
        }
        mTimer.schedule(timerTask, 1000, 1000);
        // Resetting after scheduling still comes first, because the first tick fires only after
        // 1000 ms.
        mLastTimes.set(60);
        if (getMainHandler() != null) {
            // The fallback fires after 61 seconds, about when the 61st tick takes the count below
            // zero.
            getMainHandler().postDelayed(mTaskLicense, 61 * 1000);
        }
    }

    private void removeTaskLicense() {
        if (mTaskLicense != null && getMainHandler() != null) {
            getMainHandler().removeCallbacks(mTaskLicense);
        }
        // the countdown may already have been cancelled by an earlier callback
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void updateButtonUi(final int lastTimes) {
        // Example: ticks take the count from 60 down to 0 and show (59s) through (0s). The 61st
        // tick makes it -1, which cancels the countdown and opens the login screen with a failed
        // result.
        if (lastTimes >= 0) {
            ((Button) mView.findViewById(R.id.btn_active_device)).setText(
                    getString(R.string.samsung_btn_active_device) + " (" + lastTimes + "s)");
        } else {
            LogUtil.i(TAG, "Device admin activation cancelled");
            // The countdown ends here, or each later tick would open the login screen again.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            jumpLogin(false);
        }
    }
}
