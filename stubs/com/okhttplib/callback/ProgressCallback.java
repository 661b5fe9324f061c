/*
 * Stand-in for the okhttplib OkHttp3 utility: the progress and end of a download, given on the
 * main thread.
 */
package com.okhttplib.callback;

import com.okhttplib.HttpInfo;

public abstract class ProgressCallback {
    public abstract void onProgressMain(int percent, long bytesWritten, long totalSize, boolean done);

    public abstract void onResponseMain(String filePath, HttpInfo info);
}
