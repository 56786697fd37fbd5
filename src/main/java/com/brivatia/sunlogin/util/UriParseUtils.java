/*
 * Reduces a URL string to its host part, alone or prefixed with the scheme, using android.net.Uri
 * to split it. Empty or null input is returned as given.
 */
package com.brivatia.sunlogin.util;

import android.net.Uri;
import android.text.TextUtils;

public class UriParseUtils {

    public static String parseUriHost(String url) {
        String result = url;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String authority = uri.getAuthority();
            String host = uri.getHost();
            int port = uri.getPort();
            StringBuilder hostName = new StringBuilder();
            if (port > 0) {
                hostName.append(host);
                hostName.append(":");
                hostName.append(port);
            } else {
                hostName.append(authority);
            }
            result = hostName.toString();
        }
        return result;
    }

    public static String parseUri(String url) {
        String result = url;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String authority = uri.getAuthority();
            String host = uri.getHost();
            int port = uri.getPort();
            StringBuilder hostName = new StringBuilder();
            // A string without a scheme gives a null scheme, which StringBuilder appends as the
            // text null.
            hostName.append(scheme);
            hostName.append(":");
            hostName.append("//");
            if (port > 0) {
                hostName.append(host);
                hostName.append(":");
                hostName.append(port);
            } else {
                hostName.append(authority);
            }
            result = hostName.toString();
        }
        return result;
    }
}
