package com.brivatia.sunlogin.util;

import android.net.Uri;
import android.text.TextUtils;

public class UriParseUtils {

    public static String parseUriHost(String host) {
        String string = host;
        String hostname;
        if (!TextUtils.isEmpty(host)) {
            Uri uri = Uri.parse(host);
            String Authority = uri.getAuthority();
            String Host = uri.getHost();
            int Port = uri.getPort();
            StringBuilder hostName = new StringBuilder();
            if (Port > 0) {
                hostName.append(Host);
                hostName.append(":");
                hostName.append(Port);
            } else {
                hostName.append(Authority);
            }
            hostname = hostName.toString();
            string = hostname;
        }
        return string;
    }

    public static String parseUri(String host) {
        String string = host;
        String hostname;
        if (!TextUtils.isEmpty(host)) {
            Uri uri = Uri.parse(host);
            String scheme = uri.getScheme();
            String Authority = uri.getAuthority();
            String Host = uri.getHost();
            int Port = uri.getPort();
            StringBuilder hostName = new StringBuilder();
            hostName.append(scheme);
            hostName.append(":");
            hostName.append("//");
            if (Port > 0) {
                hostName.append(Host);
                hostName.append(":");
                hostName.append(Port);
            } else {
                hostName.append(Authority);
            }
            hostname = hostName.toString();
            string = hostname;
        }
        return string;
    }
}
