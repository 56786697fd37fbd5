// Stand-in for NoHttp (com.yolanda.nohttp) BasicRequest: the request state, turned into an OkHttp call.
package com.yolanda.nohttp;

import java.io.IOException;
import java.net.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public abstract class BasicRequest implements IBasicRequest {
    private final String url;
    private final RequestMethod method;
    private final Headers headers = new Headers();
    private final Map<String, String> params = new LinkedHashMap<>();
    private String body;
    private String contentType;
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;
    private Proxy proxy;
    private RedirectHandler redirectHandler;
    private volatile boolean canceled;
    private volatile Call call;

    protected BasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
        headers.set("Accept", "application/json, application/xml, application/xhtml+xml, text/html, text/xml, text/plain, */*");
    }

    public String url() {
        return url;
    }

    public RequestMethod getRequestMethod() {
        return method;
    }

    public Headers headers() {
        return headers;
    }

    @Override
    public void setHeader(String key, String value) {
        headers.set(key, value);
    }

    @Override
    public void removeHeader(String key) {
        headers.remove(key);
    }

    @Override
    public void setDefineRequestBody(String body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    @Override
    public void setDefineRequestBodyForJson(String json) {
        setDefineRequestBody(json, "application/json");
    }

    @Override
    public void setDefineRequestBodyForXML(String xml) {
        setDefineRequestBody(xml, "application/xml");
    }

    @Override
    public void add(Map<String, String> params) {
        this.params.putAll(params);
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory socketFactory) {
        sslSocketFactory = socketFactory;
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public Proxy getProxy() {
        return proxy;
    }

    /**
     * The handler is only stored and execute never asks it, while NoHttp consults it when a reply
     * is a redirect.
     */
    public void setRedirectHandler(RedirectHandler redirectHandler) {
        this.redirectHandler = redirectHandler;
    }

    public RedirectHandler getRedirectHandler() {
        return redirectHandler;
    }

    public void cancel() {
        canceled = true;
        Call c = call;
        if (c != null) c.cancel();
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Runs the request once on the calling thread; redirects are followed by OkHttp only when asked. */
    public okhttp3.Response execute(boolean followRedirects) throws Exception {
        HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        if (httpUrl == null) throw new IOException("Invalid URL: " + url);
        RequestBody requestBody = null;
        if (method != RequestMethod.GET) {
            if (body != null) {
                requestBody = RequestBody.create(contentType != null ? MediaType.parse(contentType) : null, body);
            } else if (!params.isEmpty()) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), String.valueOf(e.getValue()));
                requestBody = form.build();
            } else if (method != RequestMethod.DELETE) {
                requestBody = RequestBody.create(null, new byte[0]);
            }
        } else if (!params.isEmpty()) {
            HttpUrl.Builder builder = httpUrl.newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) builder.addQueryParameter(e.getKey(), e.getValue());
            httpUrl = builder.build();
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(httpUrl).method(method.name(), requestBody);
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            for (String value : e.getValue()) builder.addHeader(e.getKey(), value);
        }
        OkHttpClient.Builder client = NoHttp.client().newBuilder()
                .followRedirects(followRedirects).followSslRedirects(followRedirects);
        if (sslSocketFactory != null) client.sslSocketFactory(sslSocketFactory, NoHttp.trustManager());
        if (hostnameVerifier != null) client.hostnameVerifier(hostnameVerifier);
        if (proxy != null) client.proxy(proxy);
        call = client.build().newCall(builder.build());
        if (canceled) call.cancel();
        return call.execute();
    }
}
