/*
 * Declares the main screen's parts: a model that exposes native client events as Flowables, an
 * abstract presenter holding the actions the view triggers, and the view's update operations. Most
 * model methods take the RemoteClientJNI they listen on, and removeListener detaches what they
 * registered.
 */
package com.brivatia.sunlogin.view.MainUI;

import android.app.Activity;
import android.content.Context;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.base.BaseModel;
import com.brivatia.sunlogin.base.BasePresenter;
import com.brivatia.sunlogin.base.IBaseView;
import com.brivatia.sunlogin.bean.PluginStatus;
import com.brivatia.sunlogin.bean.UserPolicy;
import com.brivatia.sunlogin.entity.ConnectItem;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.login.ServiceStatus;

import io.reactivex.Flowable;

import java.util.List;

public interface MainUIContract {

    interface IMainUIModel extends BaseModel {


        /**
         * In MainUIModel this emits on every pushed control-list event, while
         * getActiveControlListener reads the list once on subscription.
         */
        Flowable<List<ConnectItem>> getControlListener(RemoteClientJNI client);

        Flowable<List<ConnectItem>> getActiveControlListener(RemoteClientJNI client);

        Flowable<ServiceStatus> getServiceStatus(RemoteClientJNI client);

        Flowable<String> onUpdateHost(RemoteClientJNI client);

        Flowable<PluginStatus> getPluginEvent(RemoteClientJNI client);

        /**
         * The only model stream not tied to a RemoteClientJNI; it emits once when the local
         * service reports root status.
         */
        Flowable<String> getLocalServiceRootStatus();

        void removeListener(RemoteClientJNI client);

        void clearAutoLoginConfig(RemoteClientJNI remoteClient, FragmentUI fragmentUI);
    }

    /**
     * The abstract methods are package-private, so a concrete presenter must sit in this package
     * to implement them.
     */
    abstract class Presenter<T> extends BasePresenter<T> {

        abstract void initRemoteClient(RemoteClientJNI remoteClient);

        abstract void initUpdateHost(RemoteClientJNI remoteClient);

        abstract void initRemoteClientPlugin(RemoteClientJNI remoteClient);

        abstract void initServerStatus(RemoteClientJNI remoteClient);

        abstract void queryPrivacy(String append, Context context);

        abstract void removeListener(RemoteClientJNI remoteClient);

        abstract void checkVersionUpgrade(Activity activity);

        abstract void clearAutoLoginConfig(RemoteClientJNI remoteClient, FragmentUI fragmentUI);

        abstract String getExpireData(String expireData, RemoteClientJNI remoteClient);

        abstract void refreshFastCodePassword(RemoteClientJNI remoteClient, Context context);

        abstract void agreePrivacy(String privacyType, Context context);

        abstract void upgradeInstallContinue(Activity activity);


        abstract void disconnectPlugin(String connectId, String pluginType, int type, RemoteClientJNI remoteClientJNI);

        abstract void updateHostName(HostInfo hostInfo, String newName);

        abstract void closePlugin(ConnectItem connectItem);

    }

    interface IMainUIView extends IBaseView {

        void updateConnectedList(List<ConnectItem> connectItems);

        void updateHostInfo();

        /**
         * Receives the error code and status pair that ServiceStatus carries.
         */
        void updateServiceStatus(int errorCode, int status);

        void initiatePermission();

        void updatePluginEvent(PluginStatus pluginStatus);

        void showToast(int resid);

        void hideList();

        void applyLoadingStatus(boolean isShow);

        void showLoadingDialog(boolean cancelable);

        void dismissLoadingDialog();

        void showPrivacyDialog(UserPolicy userPolicy);

        void updateHostName();
    }
}
