/* Stand-in for the xUtils 2 HTTP module: the request methods it sends. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET
    }
}
