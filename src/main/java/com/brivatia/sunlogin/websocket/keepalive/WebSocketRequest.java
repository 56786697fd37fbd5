/*
 * Builds the four HTTP calls the keep-alive layer needs: fetch a client id, log in with client id
 * and secret to get a wss server, bind a terminal, and unbind it. Each method fills a RequestBean
 * and returns the Flowable<String> from NoHttpRequestUtils, so parsing is up to the caller. Each
 * request gets its own message-what value.
 */
package com.brivatia.sunlogin.websocket.keepalive;

import android.util.ArrayMap;

import com.brivatia.sunlogin.bean.RequestBean;
import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.entity.PostType;
import com.brivatia.sunlogin.nohttp.NoHttpRequestUtils;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.RefreshTokenUtils;
import com.brivatia.sunlogin.websocket.keepalive.constant.WebSocketDao.CONSTANT_INFO;
import com.yolanda.nohttp.RequestMethod;

import io.reactivex.Flowable;

/**
 * Only static factory methods, with no state.
 */
public class WebSocketRequest {

    /**
     * 获取client_id
     */
    public static Flowable<String> getWebSocketClientId() {
        RequestBean<String> requestBean = new RequestBean<>();
        // A JSON POST with no body and no Authorization header.
        requestBean.setUrl(Api.CLIENT_ID).setRequestMethod(RequestMethod.POST)
                .setPostType(PostType.JSON).setMessageWhat(240);
        return NoHttpRequestUtils.NoHttpRequest(requestBean);
    }

    /**
     * 通过 client_id 获取连接信息
     */
    public static Flowable<String> requestWssServer(String clientId, String secret) {
        // Serialized by JSONUtils.generationJSON into the request body.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put(CONSTANT_INFO.CLIENT_ID, clientId);
        params.put(CONSTANT_INFO.SECRET, secret);
        // The login target is fixed to "ws".
        params.put(CONSTANT_INFO.LOGIN_TARGET, "ws");

        RequestBean<String> requestBean = new RequestBean<>();
        // Uses basic authentication from RefreshTokenUtils, unlike the client id request.
        requestBean.setUrl(Api.CLIENT_LOGIN).setRequestMethod(RequestMethod.POST)
                .header("Authorization", RefreshTokenUtils.getInstance().getBasicAuthentication())
                .setPostType(PostType.JSON)
                .setRequestBody(JSONUtils.generationJSON(params))
                .setMessageWhat(241);

        return NoHttpRequestUtils.NoHttpRequest(requestBean);
    }

    /**
     * 绑定终端
     *
     * @param mac        mac 地址
     * @param pcName    主机名
     */
    public static Flowable<String> requestBindTerminal(String mac, String pcName, String clientId, String remoteId, String packageKey) {
        // The clientId is not part of the body; it travels in the EX_CLIENT_ID header.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("mac", mac);
        params.put("pc_name", pcName);
        params.put("remoteid", remoteId);
        params.put("packagekey", packageKey);

        RequestBean<String> requestBean = new RequestBean<>();
        // Sent as a PUT carrying a JSON body and two headers.
        requestBean.setUrl(Api.BIND_TERMINAL).header(CONSTANT_INFO.EX_CLIENT_ID, clientId)
                .header("Authorization", RefreshTokenUtils.getInstance().getBasicAuthentication())
                .setPostType(PostType.JSON)
                .setRequestMethod(RequestMethod.PUT)
                .setRequestBody(JSONUtils.generationJSON(params))
                .setMessageWhat(242);

        return NoHttpRequestUtils.NoHttpRequest(requestBean);
    }

    /**
     * 解绑终端
     */
    public static Flowable<String> requestUnBindTerminal(String clientId) {
        RequestBean<String> requestBean = new RequestBean<>();
        // A DELETE with no body; the client id is sent only as a header.
        requestBean.setUrl(Api.UNBIND_TERMINAL)
                .header(CONSTANT_INFO.EX_CLIENT_ID, clientId)
                .header("Authorization", RefreshTokenUtils.getInstance().getBasicAuthentication())
                .setRequestMethod(RequestMethod.DELETE)
                .setMessageWhat(243);

        return NoHttpRequestUtils.NoHttpRequest(requestBean);
    }
}
