/*
 * Turns a RequestBean into a NoHttp string request and exposes the result as a single-item
 * Flowable. NoHttpRequest builds the request through getRequest, which applies headers, a redirect
 * handler, the body or parameters, and the SSL settings. It then enqueues the request on the
 * shared CallServer queue, and the listener turns the outcome into onNext and onComplete or into
 * an RxThrowable. Every redirect request gets the same headers, body and SSL settings again so it
 * matches the first. A static debug flag set through setDebug turns on logging of requests,
 * responses and redirects.
 */
package com.brivatia.sunlogin.nohttp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.RequestBean;
import com.brivatia.sunlogin.entity.PostType;
import com.brivatia.sunlogin.throwable.RxThrowable;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.PrivatizationApiUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.XmlUtils;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.IBasicRequest;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RedirectHandler;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.StringRequest;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

public class NoHttpRequestUtils {
    /**
     * Shared by all requests and read inside the callbacks, so toggling it also affects requests
     * already in flight.
     */
    private static boolean isDebug;
    private static final int NORMAL_HTTP_ERROR_CODE = 1000;//没有错误码或者网络内容错误

    /**
     * Content type used for the TEXT_PLAIN post type in buildParams.
     */
    private static final String HEAD_VALUE_ACCEPT_TEXT_PLAIN = "text/plain";

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean isDebug) {
        NoHttpRequestUtils.isDebug = isDebug;
    }

    /**
     * 普通的网络请求封装
     */
    public static <T> Flowable<T> NoHttpRequest(RequestBean<T> requestBean) {
        // The request is sent only when the Flowable is subscribed, once per subscription; BUFFER
        // is enough because at most one item is emitted.
        return Flowable.<T>create(e -> {
            int messageWhat = requestBean.getMessageWhat();
            // In debug mode getRequest runs an extra time here just to read the final URL, and
            // that call already defaults a null request method to GET on the bean.
            if (NoHttpRequestUtils.isDebug()) {
                LogUtil.i("SunloginClient", " messageWhat   " + messageWhat + "\n" +
                        " requestUrl     " + getRequest(requestBean).url() + "\n" +
                        " params:        " + (requestBean.getParams() != null ? requestBean.getParams
                        ().toString() : "null") + "\n" +
                        " requestBody:   " + requestBean.getRequestBody() + "\n" +
                        " requestMethod  " + requestBean.getRequestMethod());
            }
            // The listener compares each callback's what against messageWhat, so results meant for
            // other requests are ignored.
            CallServer.getRequestInstance().add(messageWhat, getRequest(requestBean),
                    new HttpListener<String>() {
                        @Override
                        public void onSucceed(int what, Response<String> response) {
                            // Responses with a different what, or that NoHttp does not mark as
                            // succeeded, emit nothing from this branch.
                            if (what == messageWhat && response.isSucceed()) {
                                if (NoHttpRequestUtils.isDebug()) {
                                    LogUtil.i("SunloginClient", "\n onSuccess      " + messageWhat +
                                            "\n response       " + response.get() +
                                            "\n responseHeader " + response.getHeaders() +
                                            "\n responseCode   " + (response.getHeaders() == null ?
                                            0 : response.getHeaders().getResponseCode() + "\n " +
                                            "" +
                                            "requestHeader  " + response.request().headers()));
                                }
                                // A cancelled subscriber gets no further signals, so the body is
                                // not parsed.
                                if (e.isCancelled()) {
                                    return;
                                }
                                Headers headers = response.getHeaders();
                                // Success needs headers, a 2xx code and a code different from the
                                // bean's handle-error code. For example, a 401 when the
                                // handle-error code is 401, or a 302, becomes RxThrowable(401 or
                                // 302, body), and missing headers give code 1000.
                                if (headers != null && isSuccessful(headers.getResponseCode())
                                        && !isAuthorizationError(requestBean
                                        .getHandleErrorResponseCode(), headers.getResponseCode())) {
                                    // With a target class, the body is parsed with Gson or, when
                                    // isParseGson is false, with XmlUtils. A null result is
                                    // reported as a NullPointerException, and parse exceptions go
                                    // to onError.
                                    if (requestBean.getCls() != null) {
                                        try {
                                            Object object;
                                            if (requestBean.isParseGson()) {
                                                object = new Gson().fromJson(response.get(), requestBean.getCls());
                                            } else {
                                                object = XmlUtils.toBean(requestBean.getCls(), response.get());
                                            }
                                            if (null != object) {
                                                e.onNext((T) object);
                                                e.onComplete();
                                            } else {
                                                e.onError(new NullPointerException());
                                            }
                                        } catch (Exception exception) {
                                            e.onError(exception);
                                        }
                                    } else {
                                        // Without a target class, the raw body string is emitted
                                        // as T through an unchecked cast, so T must accept a
                                        // String. An empty or null body becomes a
                                        // NullPointerException.
                                        try {
                                            if (!TextUtils.isEmpty(response.get())) {
                                                e.onNext((T) response.get());
                                                e.onComplete();
                                            } else {
                                                e.onError(new NullPointerException());
                                            }
                                        } catch (Exception exception) {
                                            e.onError(exception);
                                        }
                                    }
                                } else {
                                    e.onError(new RxThrowable(headers == null ?
                                            NORMAL_HTTP_ERROR_CODE : headers.getResponseCode(),
                                            response.get()));
                                }
                            }
                        }

                        @Override
                        public void onFailed(int what, Response<String> response) {
                            // Transport failures also emit only for the matching what code. The
                            // error carries the header response code, or 1000 when headers are
                            // missing, plus the NoHttp exception's message and the exception
                            // itself.
                            if (what == messageWhat) {
                                if (NoHttpRequestUtils.isDebug()) {
                                    LogUtil.i("SunloginClient", "\n onError      " + messageWhat +
                                            "\n response       " + response.get() +
                                            "\n responseHeader " + response.getHeaders() +
                                            "\n responseCode   " + (response.getHeaders() == null ? 0 :
                                            response.getHeaders().getResponseCode() + "\n " +
                                                    "requestHeader  " + response.request().headers
                                                    ()));
                                }
                                if (e.isCancelled()) {
                                    return;
                                }
                                if (e.isCancelled()) {
                                    return;
                                }
                                RxThrowable exception = new RxThrowable(response.getHeaders() == null ?
                                        NORMAL_HTTP_ERROR_CODE : response.getHeaders().getResponseCode(),
                                        response.getException().getMessage(),response.getException());

                                e.onError(exception);
                            }
                        }
                    }, true);
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * NoHttp请求
     */
    private static <T> Request<String> getRequest(RequestBean<T> requestBean) {
        // Defaults a missing method to GET on the bean itself, so later calls and redirects see
        // GET too.
        if (requestBean.getRequestMethod() == null)
            requestBean.setRequestMethod(RequestMethod.GET);
        Request<String> request = NoHttp.createStringRequest(SunloginApplication.ReplaceSlapi(requestBean.getUrl()), requestBean.getRequestMethod());
        //设置头信息
        setHeader(request, requestBean);

        // Redirects are never refused; each one is followed by building a fresh request.
        request.setRedirectHandler(new RedirectHandler() {
            @Override
            public boolean isDisallowedRedirect(Headers responseHeaders) {
                //是否禁止重定向
                return false;
            }

            @Override
            public IBasicRequest onRedirect(Headers responseHeaders) {
                if (NoHttpRequestUtils.isDebug()) {
                    LogUtil.i("SunloginClient",
                            "\n onRedirectResult    " + requestBean.getMessageWhat() +
                                    " \n onRedirect       " + responseHeaders.getLocation() +
                                    " \n" + "statusCode      " + responseHeaders.getResponseCode());
                }
                // The redirect target keeps the original method, SSL socket factory and proxy, and
                // gets the bean's headers, body or parameters, and SSL settings applied again, so
                // it is sent like the first request.
                StringRequest redirectRequest = new StringRequest(responseHeaders.getLocation(),
                        request.getRequestMethod());
                redirectRequest.setSSLSocketFactory(request.getSSLSocketFactory());
                redirectRequest.setProxy(request.getProxy());
                //设置请求头,parms等信息
                setHeader(redirectRequest, requestBean);
                buildParams(redirectRequest, requestBean);
                buildSSLFactory(redirectRequest);
                return redirectRequest;
            }
        });

        //设置请求参数
        buildParams(request, requestBean);

        //设置https
        buildSSLFactory(request);

        return request;
    }

    /**
     * 设置请求头
     */
    private static <T> void setHeader(IBasicRequest request, RequestBean<T> requestBean) {
        //设置User-Agent
        request.setHeader("User-Agent", UIUtils.getUserAgent());

        // Custom headers are set after User-Agent, so an entry with that name is applied on top of
        // it.
        if (requestBean.getHeader() != null && requestBean.getHeader().size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = requestBean.getHeader().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                request.setHeader(entry.getKey(), entry.getValue());
            }
        }

        // Removals run after all additions, and Accept-Encoding is removed last of all, so it is
        // dropped even when the bean supplies it.
        if (requestBean.getRemoveHeaders() != null && requestBean.getRemoveHeaders().size() > 0) {
            Iterator<String> iterator = requestBean.getRemoveHeaders().iterator();
            while (iterator.hasNext()) {
                request.removeHeader(iterator.next());
            }
        }
        //移除Accept-Encoding编码
        request.removeHeader("Accept-Encoding");

    }

    /**
     * 设置请求参数
     */
    private static <T> void buildParams(IBasicRequest request, RequestBean<T> requestBean) {
        // Only one payload source is used, in this order: an explicit content type with a
        // non-empty body, then a post type with a non-empty body, then the params map. For
        // example, a JSON post type with an empty body falls through to params.
        if (!TextUtils.isEmpty(requestBean.getContentType()) && !TextUtils.isEmpty(requestBean.getRequestBody())) {
            request.setDefineRequestBody(requestBean.getRequestBody(), requestBean.getContentType());
        } else if (requestBean.getPostType() != null && !TextUtils.isEmpty(requestBean.getRequestBody())) {
            // A post type with a body that is none of these three sets no body and also skips the
            // params branch.
            if (requestBean.getPostType() == PostType.TEXT_XML) {
                request.setDefineRequestBodyForXML(requestBean.getRequestBody());
            } else if (requestBean.getPostType() == PostType.JSON) {
                request.setDefineRequestBodyForJson(requestBean.getRequestBody());
            } else if (requestBean.getPostType() == PostType.TEXT_PLAIN) {
                request.setDefineRequestBody(requestBean.getRequestBody(), HEAD_VALUE_ACCEPT_TEXT_PLAIN);
            }
        } else if (requestBean.getParams() != null) {
            request.add(requestBean.getParams());
        }
    }

    /**
     * 设置https
     */
    private static <T> void buildSSLFactory(IBasicRequest request) {
        // If SSLContextUtil has no default context, the request keeps its existing socket factory,
        // but the hostname verifier is always replaced.
        SSLContext sslContext = SSLContextUtil.getDefaultSSLContext();
        if (null != sslContext) {
            request.setSSLSocketFactory(sslContext.getSocketFactory());
        }

        request.setHostnameVerifier(getHostnameVerifier());
    }

    /**
     * Returns the allow-all verifier only for a privatization build without SSL; every other
     * combination gets SSLContextUtil.HOSTNAME_VERIFIER.
     */
    public static HostnameVerifier getHostnameVerifier() {
        //非ssl加密且是私有化环境
        if (!PrivatizationApiUtils.isSSL() && PrivatizationApiUtils.isPrivatizationBuild()) {
            return SSLContextUtil.HOSTNAME_VERIFIER_ALLOW_ALL;
        }
        return SSLContextUtil.HOSTNAME_VERIFIER;
    }

    /**
     * True when the response code equals the bean's handle-error code, which makes even a 2xx
     * response an error, e.g. 200 against a handle code of 200.
     */
    private static boolean isAuthorizationError(int handleCode, int responseCode) {
        return responseCode == handleCode;
    }

    /**
     * Accepts codes 200 through 299, e.g. 204 passes and 304 fails.
     */
    private static boolean isSuccessful(int responseCode) {
        return responseCode >= 200 && responseCode < 300;
    }

}
