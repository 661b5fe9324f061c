/* Stand-in for the xUtils 2 HTTP module: the answer to a request. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
