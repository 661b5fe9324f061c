/*
 * Turns connectivity broadcasts into observer callbacks. registerNetworkStateReceiver attaches one
 * receiver to the application context. On each broadcast, onReceive reads the current network type
 * through NetUtils and calls every observer in the static list with it. The static list is shared
 * by all receiver instances, so observers registered before or after the receiver all get the same
 * calls.
 */
package com.dalnotro.netmonitorlibrary.netStateLib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * Watches connectivity changes and tells each registered observer.
 */
public class NetStateReceiver extends BroadcastReceiver {
    private static NetStateReceiver receiver;
    private static final ArrayList<NetChangeObserver> observers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        NetUtils.NetType type = NetUtils.getNetType(context);
        // Iterates over a copy, so an observer that registers another observer inside its callback
        // does not break the loop with a concurrent modification.
        for (NetChangeObserver observer : new ArrayList<>(observers)) {
            if (type == NetUtils.NetType.NONE) {
                observer.onNetDisConnect();
            } else {
                observer.onNetConnected(type);
            }
        }
    }

    public static void registerNetworkStateReceiver(Context context) {
        receiver = new NetStateReceiver();
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unRegisterNetworkStateReceiver(Context context) {
        // The null check makes unregistering without a prior register, or unregistering twice, do
        // nothing.
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static void registerObserver(NetChangeObserver observer) {
        // Duplicates are ignored, so each observer is called once per broadcast.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }
}
