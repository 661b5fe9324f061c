/* Stand-in for the Tencent MTA statistics SDK's event kinds: the one the tree reports. */
package com.tencent.stat.event;

public enum EventType {
    INSTALL_SOURCE
}
