/*
 * Stands in for the logger of the camera vendor's P2P SDK; writes to the Android log.
 */
package com.tutk.Logger;

import android.util.Log;

public class Glog {
    public static void I(String tag, String msg) {
        Log.i(tag, msg);
    }
}
