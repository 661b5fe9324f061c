/*
 * Stand-in for the Tencent MTA statistics SDK's X5 browser-core helper. No X5 core is bundled
 * with this app, so there is none to find and nothing to read from it.
 */
package com.tencent.stat.common;

public class X5Helper {
    public static Object getX5Core() {
        return null;
    }

    public static String getGuid() {
        return null;
    }

    public static String getQua2() {
        return null;
    }

    public static String getLc() {
        return null;
    }

    public static String getUserAgent() {
        return null;
    }
}
