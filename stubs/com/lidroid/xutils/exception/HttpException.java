/* Stand-in for the xUtils 2 HTTP module: the error of a failed request. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
