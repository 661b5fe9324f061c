/* Stand-in for the Tencent MTA statistics SDK's APK channel record. */
package com.tencent.stat.apkreader;

import java.util.Map;

public interface ChannelInfo {
    String getChannel();

    Map<String, String> getExtraInfo();
}
