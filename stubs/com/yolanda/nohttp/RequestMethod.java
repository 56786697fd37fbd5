// Stand-in for NoHttp (com.yolanda.nohttp) RequestMethod: the HTTP methods the app sends.
package com.yolanda.nohttp;

public enum RequestMethod {
    GET, POST, PUT, DELETE
}
