// Stand-in for NoHttp (com.yolanda.nohttp) Headers: request or response headers, with the response code.
package com.yolanda.nohttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.HttpUrl;

public class Headers {
    private final Map<String, List<String>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private int responseCode;
    private String url;

    public Headers() {
    }

    /** Headers of an OkHttp response; url is kept to resolve a relative Location. */
    public Headers(okhttp3.Response response) {
        responseCode = response.code();
        url = response.request().url().toString();
        okhttp3.Headers h = response.headers();
        for (int i = 0; i < h.size(); i++) add(h.name(i), h.value(i));
    }

    public void set(String name, String value) {
        List<String> list = new ArrayList<>();
        list.add(value);
        values.put(name, list);
    }

    private void add(String name, String value) {
        List<String> list = values.get(name);
        if (list == null) values.put(name, list = new ArrayList<>());
        list.add(value);
    }

    public void remove(String name) {
        values.remove(name);
    }

    public String getValue(String name) {
        List<String> list = values.get(name);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public Set<Map.Entry<String, List<String>>> entrySet() {
        return values.entrySet();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getLocation() {
        String location = getValue("Location");
        HttpUrl base = url != null ? HttpUrl.parse(url) : null;
        HttpUrl resolved = location != null && base != null ? base.resolve(location) : null;
        return resolved != null ? resolved.toString() : location;
    }

    @Override
    public String toString() {
        return (responseCode != 0 ? responseCode + " " : "") + values;
    }
}
