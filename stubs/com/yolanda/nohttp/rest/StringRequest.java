// Stand-in for NoHttp (com.yolanda.nohttp.rest) StringRequest: the reply body as text, in its Content-Type charset.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.RequestMethod;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;

public class StringRequest extends Request<String> {
    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    public String parseResponse(Headers responseHeaders, byte[] responseBody) {
        String type = responseHeaders.getValue("Content-Type");
        MediaType mediaType = type != null ? MediaType.parse(type) : null;
        Charset charset = mediaType != null ? mediaType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
        return responseBody == null ? null : new String(responseBody, charset);
    }
}
