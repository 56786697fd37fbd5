/*
 * Bridges RemoteClientJNI listener callbacks into RxJava Flowables for the main screen, and clears
 * stored login data. Subscribing to a stream registers this object as the matching listener on the
 * client and stores a callback that forwards to that subscription's emitter; the On... methods
 * then call whichever callback is stored. There is one callback field per event kind, so a later
 * subscription replaces the earlier one's callback. Values are dropped once the subscriber has
 * cancelled, and removeListener detaches the listener kinds from the client.
 */
package com.brivatia.sunlogin.view.MainUI;

import android.text.TextUtils;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.PluginStatus;
import com.brivatia.sunlogin.entity.ConnectItem;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.login.ServiceStatus;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.SPUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainUIModel implements MainUIContract.IMainUIModel, RemoteClientJNI.OnGetControlListListener, RemoteClientJNI.OnGetStatusListener, RemoteClientJNI.OnUpdateHostInfoListener, RemoteClientJNI.OnPluginStateListener {
    static final String TAG = MainUIModel.class.getSimpleName();
    private MainUICallBack.GetControlCallBack mGetControlCallBack;
    private MainUICallBack.GetStatusCallBack mGetStatusCallBack;
    private MainUICallBack.onUpdateHostCallBack mOnUpdateHostCallBack;
    private MainUICallBack.getPluginEventCallBack mGetPluginEventCallBack;
    /**
     * The only value onUpdateHost emits, since the native update event carries no data.
     */
    public static final String ON_UPDATE_HOST = "on_update_host";

    @Override
    public Flowable<List<ConnectItem>> getControlListener(RemoteClientJNI client) {

        // Registration happens at subscription time; BUFFER queues events if downstream is slow,
        // and this stream never calls onComplete.
        return Flowable.create(emitter -> getControlListInfo(client, new MainUICallBack.GetControlCallBack() {

            @Override
            public void onSuccess(String controlList) {
                List<ConnectItem> items = transformConn(controlList);
                LogUtil.i(TAG, "onSuccess: " + emitter.isCancelled());
                if (!emitter.isCancelled() && items != null) {
                    emitter.onNext(items);
                }
            }

            @Override
            public void onError() {
                LogUtil.i(TAG, "onError: " + emitter.isCancelled());
                if (!emitter.isCancelled()) {
                    List<ConnectItem> list = new ArrayList<>();
                    emitter.onNext(list);
                }
            }
        }), BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<ConnectItem>> getActiveControlListener(RemoteClientJNI client) {

        // Pulls the current list synchronously from the client and emits at most once, without
        // completing.
        return Flowable.create(emitter -> {
            String controlList = client.getControlList();
            LogUtil.i(TAG, "***********controlList is :" + controlList);
            List<ConnectItem> items = transformConn(controlList);
            if (!emitter.isCancelled() && items != null) {
                emitter.onNext(items);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Expects {"data":[{"ip","time","plugin","index"},...]}; null or empty input gives an empty
     * list. A JSONException stops the loop and keeps the items parsed so far: three entries where
     * the second lacks "plugin" yield a list of one.
     */
    final List<ConnectItem> transformConn(String result) {
        List<ConnectItem> list = new ArrayList<>();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);

                JSONArray array = obj.getJSONArray("data");

                for (int j = 0; j < array.length(); j++) {

                    JSONObject item = (JSONObject) array.get(j);
                    ConnectItem controlItem = new ConnectItem();
                    controlItem.setReleaseIP(item.getString("ip"));
                    controlItem.setReleaseTime(item.getString("time"));
                    controlItem.setPlugin(item.getString("plugin"));
                    controlItem.setIndex(item.getInt("index"));
                    list.add(controlItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public Flowable<ServiceStatus> getServiceStatus(RemoteClientJNI client) {
        return Flowable.create(emitter -> {
            getServiceStatus(client, serviceStatus -> {
                if (!emitter.isCancelled()) {
                    emitter.onNext(serviceStatus);
                }
            });
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<String> onUpdateHost(RemoteClientJNI client) {
        return Flowable.create(emitter -> onUpdateHostInfo(client, action -> {
            if (!emitter.isCancelled()) {
                emitter.onNext(action);
            }
        }), BackpressureStrategy.BUFFER);

    }

    @Override
    public Flowable<PluginStatus> getPluginEvent(RemoteClientJNI client) {
        // Each native event is packed into a new PluginStatus, so subscribers never share an
        // instance.
        return Flowable.create(emitter -> getPluginEvent(client, (status, index, pluginName) -> {
            if (!emitter.isCancelled()) {
                PluginStatus pluginStatus = new PluginStatus();
                pluginStatus.setIndex(index);
                pluginStatus.setStatus(status);
                pluginStatus.setPluginName(pluginName);
                emitter.onNext(pluginStatus);
            }
        }), BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<String> getLocalServiceRootStatus() {
        // One-shot: the listener unregisters itself first, then emits "SUCCESS" and completes;
        // after a cancel it is still removed but emits nothing.
        return Flowable.create(emitter -> LocalSocketService.setRootStatusListener(() -> {
            LocalSocketService.removeRootStatusListener();
            if (!emitter.isCancelled()) {
                emitter.onNext("SUCCESS");
                emitter.onComplete();
            }
        }), BackpressureStrategy.BUFFER);
    }

    @Override
    public void removeListener(RemoteClientJNI client) {
        // Calls one removeAll method per listener kind the subscriptions register, covering all
        // four.
        client.removeAllGetStatusListener();
        client.removeAllOnGetControlListener();
        client.removeAllOnPluginStateListener();
        client.removeAllOnUpdateHostInfoListener();
    }

    @Override
    public void clearAutoLoginConfig(RemoteClientJNI remoteClient, FragmentUI fragmentUI) {
        Config config = fragmentUI.getConfig();
        config.SetAccountInfo(Config.ACCOUNTFIELD.PSWD, "");
        config.SetAutoLogin(false);
        config.save();
        // 清除本地sp 账号信息
        SPUtils.remove("SUNLOGIN_CODE", ContextHolder.getContext());
        // 清除本地配置账号信息
        ConfigUtils.setConfig("user", "");
        ConfigUtils.setConfig("pass", "");
        ConfigUtils.setConfig("sunlogincode", "");
        ConfigUtils.setConfig("fastcode", "");
        ConfigUtils.setConfig("fastcodepwd", "");
        ConfigUtils.setConfig("fastcodelic", "");
        ConfigUtils.setConfig("account", "");
    }

    /**
     * Registers before storing the callback, so an event arriving in between is dropped by the
     * null check on first use or goes to the previous subscriber's callback.
     */
    private void getServiceStatus(RemoteClientJNI client, MainUICallBack.GetStatusCallBack callBack) {
        client.addOnGetStatusListener(this);
        mGetStatusCallBack = callBack;
    }

    private void getControlListInfo(RemoteClientJNI client, MainUICallBack.GetControlCallBack callBack) {
        client.addOnGetControlListListener(this);
        mGetControlCallBack = callBack;
    }

    private void onUpdateHostInfo(RemoteClientJNI client, MainUICallBack.onUpdateHostCallBack callBack) {
        client.addOnUpdateHostInfoListener(this);
        mOnUpdateHostCallBack = callBack;
    }


    private void getPluginEvent(RemoteClientJNI client, MainUICallBack.getPluginEventCallBack callBack) {
        client.addOnPluginStateListener(this);
        mGetPluginEventCallBack = callBack;
    }


    /**
     * Events that arrive before any subscription has stored a callback are dropped.
     */
    @Override
    public void OnGetControlListInfo(boolean success, String controlList) {
        if (mGetControlCallBack != null) {
            if (success) {
                mGetControlCallBack.onSuccess(controlList);
            } else {
                mGetControlCallBack.onError();
            }
        }
    }

    @Override
    public void OnGetServiceStatus(int errorCode, int status) {
        if (mGetStatusCallBack != null) {
            ServiceStatus serviceStatus = new ServiceStatus();
            serviceStatus.setErrorCode(errorCode);
            serviceStatus.setStatus(status);
            mGetStatusCallBack.onSuccess(serviceStatus);
        }
    }

    @Override
    public void OnUpdateHostInfo() {
        if (mOnUpdateHostCallBack != null) {
            mOnUpdateHostCallBack.onUpdateHost(ON_UPDATE_HOST);
        }
    }

    @Override
    public void OnPluginStateEvent(int status, int index, String pluginName) {
        if (mGetPluginEventCallBack != null) {
            mGetPluginEventCallBack.onPluginEvent(status, index, pluginName);
        }
    }


}
