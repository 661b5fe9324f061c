/*
 * Holds the shared log tag used by SDKManager and LogFileUtils.
 */
package com.pelmelia.application;

public class SDKConstant {
    public static String TAG = "CscSDKLog";
}
