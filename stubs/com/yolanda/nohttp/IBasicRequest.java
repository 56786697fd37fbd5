// Stand-in for NoHttp (com.yolanda.nohttp) IBasicRequest: what a request lets the caller set.
package com.yolanda.nohttp;

import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public interface IBasicRequest {
    void setHeader(String key, String value);

    void removeHeader(String key);

    void setDefineRequestBody(String body, String contentType);

    void setDefineRequestBodyForJson(String json);

    void setDefineRequestBodyForXML(String xml);

    void add(Map<String, String> params);

    void setSSLSocketFactory(SSLSocketFactory socketFactory);

    void setHostnameVerifier(HostnameVerifier hostnameVerifier);
}
