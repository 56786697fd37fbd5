/*
 * Defines the login screen's view, model and presenter roles. The presenter starts account,
 * key-code and one-key logins, subscribes to the model's status stream and pushes results back
 * through the view's methods. Status values reach the view as updateServiceStatus(error, status).
 */
package com.brivatia.sunlogin.view.LoginUI;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.base.BaseModel;
import com.brivatia.sunlogin.base.BasePresenter;
import com.brivatia.sunlogin.base.IBaseView;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.login.ServiceStatus;

import io.reactivex.Flowable;

public interface LoginUIContract {

    interface ILoginUIView extends IBaseView {

        void prepareLogin();

        void updateServiceStatus(int error, int status);

        void dismissSwitchLoadingDialog();

        void showLoginMessageTip(String title, String message, String upgradeLink, String confirmMessage);

        void showOtherLoginTip(String message);

        void cancelLogin();

        void switchLoading(boolean loading);

        void showToast(String message);

        void showToast(int id);

        void showSwitchLoadingDialog();

        void jumpScanLoginView();

        void jumpVerifyUIView(String mobile);

        void jumpPhoneAuthLoginView();

        void jumpPhoneLoginView();

        void showDialogConfirm(int resId);

        /**
         * The presenter checks this before and during one-key login so it stops once a login has
         * already succeeded.
         */
        boolean isLogin();

        FragmentUI getCurrentUI();
    }

    interface ILoginUIModel extends BaseModel {

        /**
         * Emits one ServiceStatus for each status report from the JNI client; clearLoginStatus
         * stops those reports.
         */
        Flowable<ServiceStatus> getLoginStatus(RemoteClientJNI remoteJNI);

        void clearLoginStatus(RemoteClientJNI remoteJNI);

    }

    /**
     * The abstract members are package-private, so only classes in this package can call or
     * implement them.
     */
    abstract class Presenter<T> extends BasePresenter<T> {

        abstract void cancelDisposable();

        abstract void loginAccount(Context context, String account, String password, RemoteClientJNI remoteJNI);

        abstract void loginKeyCode(Context context, String keyCode, RemoteClientJNI remoteJNI);

        abstract void registerLoginStatus(RemoteClientJNI remoteClientJNI);

        abstract void clearLoginStatus(RemoteClientJNI remoteClientJNI);

        abstract void checkOneKeyStatus(Activity activity);

        abstract boolean isVerifyLoginAccount(EditText et_account, EditText et_pwd);

    }

}
