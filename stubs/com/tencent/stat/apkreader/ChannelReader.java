/*
 * Stand-in for the Tencent MTA statistics SDK's APK channel reader. This build writes no channel
 * into its APK, so there is none to read.
 */
package com.tencent.stat.apkreader;

import java.io.File;
import java.util.Map;

public class ChannelReader {
    public static ChannelInfo get(File apk) {
        return null;
    }

    public static Map<String, String> getMap(File apk) {
        return null;
    }
}
