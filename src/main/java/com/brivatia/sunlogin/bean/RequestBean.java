/*
 * Describes one HTTP request for the app's request layer: the address, the method, headers to add
 * or remove, parameters or a raw body, the post type, the content type, response parsing options
 * and a message code for the async callback. Every setter returns the same instance, so a request
 * is built as one chain, e.g. new RequestBean<Foo>().setUrl(u).setRequestMethod(m).header(k, v).
 * The type parameter T is tied only to cls.
 */
package com.brivatia.sunlogin.bean;

import com.brivatia.sunlogin.entity.PostType;
import com.yolanda.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>描述：请求bean 统一管理 请求相关接口 </p>
 */
public class RequestBean<T> {

    /**
     * 请求自定义增加的请求头
     */
    private Map<String, String> headers;

    /**
     * 请求自定义移除的请求头
     */
    private List<String> removeHeaders;

    /**
     * 请求模版地址  也可是单独的请求地址
     */
    private String url;

    /**
     * 请求类型 nohttp 的 RequestMethod 枚举
     */
    private RequestMethod requestMethod;

    /**
     * 请求参数
     */
    private Map<String, String> params;

    /**
     * 异步请求后回调 message what 分类
     */
    private int messageWhat;

    /**
     * 请求体
     */
    private String requestBody;

    /**
     * Post 请求类型
     */
    private PostType postType;

    /**
     * 参数 Content-Type  不需要时为null
     */
    private String contentType;
    /**
     * 是否用 Gson 解析响应
     */
    private boolean parseGson;
    /**
     * 序列化的类
     */
    private Class<T> cls;

    /**
     * 是否刷新 token
     */
    private boolean refreshToken;
    /**
     * 要单独处理的错误码
     */
    private int handleErrorResponseCode;

    /**
     * Like the other boolean flags, this one defaults to false. The numeric fields messageWhat and
     * handleErrorResponseCode default to 0 until set.
     */
    private boolean noSupportReplaceApi;

    /**
     * The header map is created on first use, so getHeader returns null until a header is added.
     * Putting the same key twice keeps only the later value.
     */
    public RequestBean<T> header(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
        return this;
    }

    public Map<String, String> getHeader() {
        return headers;
    }

    /**
     * The removal list is also created on first use, so getRemoveHeaders returns null before the
     * first call. The same key added twice stays in the list twice.
     */
    public RequestBean<T> removeHeader(String key) {
        if (removeHeaders == null) {
            removeHeaders = new ArrayList<>();
        }
        removeHeaders.add(key);
        return this;
    }

    public List<String> getRemoveHeaders() {
        return removeHeaders;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public RequestBean<T> setRequestBody(String requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public PostType getPostType() {
        return postType;
    }

    public RequestBean<T> setPostType(PostType postType) {
        this.postType = postType;
        return this;
    }

    public String getContentType() {
        return contentType;
    }

    public RequestBean<T> setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public boolean isParseGson() {
        return parseGson;
    }

    public RequestBean<T> setParseGson(boolean parseGson) {
        this.parseGson = parseGson;
        return this;
    }

    public Class<T> getCls() {
        return cls;
    }

    /**
     * cls must be a Class of the same T the bean was declared with, and the compiler checks this
     * at each call.
     */
    public RequestBean<T> setCls(Class<T> cls) {
        this.cls = cls;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public RequestBean<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show up through getParams.
     */
    public RequestBean<T> setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public int getMessageWhat() {
        return messageWhat;
    }

    public RequestBean<T> setMessageWhat(int messageWhat) {
        this.messageWhat = messageWhat;
        return this;
    }

    public boolean isRefreshToken() {
        return refreshToken;
    }

    public RequestBean<T> setRefreshToken(boolean refreshToken) {
        this.refreshToken = refreshToken;
        return this;
    }

    /**
     * 设置错误码拦截
     *
     * @param code 要单独处理的错误码
     * @return 当前请求bean
     */
    public RequestBean<T> setErrorResponseCode(int code) {
        this.handleErrorResponseCode = code;
        return this;
    }

    public int getHandleErrorResponseCode() {
        return handleErrorResponseCode;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public RequestBean<T> setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
        return this;
    }

    public boolean isNoSupportReplaceApi() {
        return noSupportReplaceApi;
    }

    public RequestBean<T> setNoSupportReplaceApi(boolean noSupportReplaceApi) {
        this.noSupportReplaceApi = noSupportReplaceApi;
        return this;
    }
}
