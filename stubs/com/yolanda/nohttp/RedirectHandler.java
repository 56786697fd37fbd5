// Stand-in for NoHttp (com.yolanda.nohttp) RedirectHandler: decides on a 3xx reply and gives the next request.
package com.yolanda.nohttp;

public interface RedirectHandler {
    boolean isDisallowedRedirect(Headers responseHeaders);

    IBasicRequest onRedirect(Headers responseHeaders);
}
