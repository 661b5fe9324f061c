/*
 * Receives NetStateReceiver's connectivity callbacks: connected with its network kind, or
 * disconnected.
 */
package com.dalnotro.netmonitorlibrary.netStateLib;

public interface NetChangeObserver {
    void onNetConnected(NetUtils.NetType type);

    void onNetDisConnect();
}
