/*
 * Stand-in for the Tencent MTA statistics SDK's crash reporter. With no server to report to, an
 * uncaught Java exception is logged and then handed to the handler that was there before.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatCrashReporter {
    private static StatCrashReporter instance;

    private boolean javaCrashHandlerOn;

    public static synchronized StatCrashReporter getStatCrashReporter(Context context) {
        if (instance == null) {
            instance = new StatCrashReporter();
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                if (instance.javaCrashHandlerOn) {
                    Log.e("StatCrashReporter", "uncaught exception in " + thread.getName(), e);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            });
        }
        return instance;
    }

    public void setJavaCrashHandlerStatus(boolean on) {
        javaCrashHandlerOn = on;
    }
}
