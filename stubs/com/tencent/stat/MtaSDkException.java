/* Stand-in for the Tencent MTA statistics SDK: the error of a failed start of the service. */
package com.tencent.stat;

public class MtaSDkException extends Exception {
    public MtaSDkException(String message) {
        super(message);
    }
}
