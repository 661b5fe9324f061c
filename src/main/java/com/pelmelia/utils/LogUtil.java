/*
 * Static logging front end that writes to Logcat with a prefix naming the calling thread, class,
 * method and line. Except for w, the one-argument forms use the fixed tag CscSDKDefault and also
 * append to the log file through LogFileUtils.save. Except for w, the two-argument forms go only
 * to Logcat, which lets LogFileUtils log its own steps without re-entering save.
 */
package com.pelmelia.utils;

import android.util.Log;

import com.pelmelia.utils.sdkutils.LogFileUtils;

import java.util.Locale;

public class LogUtil {
    /**
     * Public and mutable, so any caller can switch logging off at run time; LogFileUtils.init
     * overwrites it. Every method but e(String) checks it.
     */
    public static boolean isDebug = true;
    private LogUtil() {
        // Blocks instantiation even through reflection, since every member is static.
        throw new UnsupportedOperationException("cannot be instantiated");
    }
    /**
     * 以级别为 v 的形式输出LOG
     *
     * @param msg
     */
    public static void v(String msg) {
        if (isDebug){
            Log.v("CscSDKDefault",buildLogPrefix() + msg);
            LogFileUtils.save("V/"+"CscSDKDefault" + buildLogPrefix() + msg);
    }
    }

    /**
     * 以级别为 v 的形式输出LOG
     *
     * @param msg
     */
    public static void v(String tag, String msg) {
        if (isDebug)
            Log.v(tag, buildLogPrefix() + msg);
    }

    /**
     * 以级别为 d 的形式输出LOG
     *
     * @param msg
     */
    public static void d(String msg) {
        if (isDebug){
            Log.d("CscSDKDefault", buildLogPrefix() + msg);
            // The file copy carries the level letter and tag, as in
            // D/CscSDKDefault:ThreadID=1-->..., and save prepends a timestamp to it.
            LogFileUtils.save("D/"+"CscSDKDefault" +":"+ buildLogPrefix() + msg);
        }

    }

    /**
     * 以级别为 d 的形式输出LOG
     *
     * @param msg
     */
    public static void d(String tag, String msg) {
        if (isDebug)
            Log.d(tag, buildLogPrefix() + msg);
    }

    /**
     * 以级别为 i 的形式输出LOG
     *
     * @param msg
     */
    public static void i(String msg) {
        if (isDebug) {
            Log.i("CscSDKDefault", buildLogPrefix() + msg);
            LogFileUtils.save("I/" + "CscSDKDefault" + ":" + buildLogPrefix() + msg);
        }
    }

    /**
     * 以级别为 i 的形式输出LOG
     *
     * @param msg
     */
    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, buildLogPrefix() + msg);
    }

    /**
     * 以级别为 w 的形式输出LOG
     *
     * @param msg
     */
    public static void w(String msg) {
        if (isDebug)
            Log.w("CscSDKDefault", buildLogPrefix() + msg);
    }

    /**
     * 以级别为 w 的形式输出LOG
     *
     * @param msg
     */
    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, buildLogPrefix() + msg);
            LogFileUtils.save("w/"+"CscSDKDefault" +":"+ buildLogPrefix() + msg);
        }
    }

    /**
     * 以级别为 e 的形式输出LOG
     *
     * @param msg
     */
    public static void e(String msg) {
        //将e 写入文件
        Log.e("CscSDKDefault",buildLogPrefix() + msg);
        // Not gated by isDebug, so errors reach Logcat and the file even when isDebug is false.
        LogFileUtils.save("e/"+"CscSDKDefault" +":"+ buildLogPrefix() + msg);
    }

    /**
     * 以级别为 e 的形式输出LOG
     *
     * @param msg
     */
    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e(tag, buildLogPrefix() + msg);
    }

    // 返回调用栈中第一个不属于LogUtil的调用者
    private static StackTraceElement getCallerStackTrace() {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        boolean shouldTrace = false;
        // Walks frames from the top, with shouldTrace recording whether the previous frame
        // belonged to LogUtil. The first non-LogUtil frame right after a LogUtil run is the
        // caller. For example, getStackTrace, getCallerStackTrace, buildLogPrefix, d, Foo.bar
        // yields Foo.bar.
        for (StackTraceElement s :
                stackTrace) {
            boolean isLogMethod = s.getClassName().equals(LogUtil.class.getName());
            if (shouldTrace && !isLogMethod) {
                return s;
            }
            shouldTrace = isLogMethod;
        }
        // Reached only when no frame follows a LogUtil frame.
        return null;
    }

    private static String buildLogPrefix() {
        StackTraceElement caller = getCallerStackTrace();
        String log = String.format(Locale.CHINA,
                    "%s-->%s.%s(L:%d): ",
                "ThreadID=" + Thread.currentThread().getId(),
                caller.getClassName().substring(caller.getClassName().lastIndexOf(".") + 1),
                caller.getMethodName(),
                caller.getLineNumber());
        return log;
    }
}
