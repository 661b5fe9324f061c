/*
 * Stand-in for the okhttplib OkHttp3 utility: a file to download. A save name without an
 * extension takes the one of the URL's file.
 */
package com.okhttplib.bean;

import com.okhttplib.callback.ProgressCallback;

import java.io.File;

public class DownloadFileInfo {
    private final String url;
    private final String saveDir;
    private final String saveName;
    private final ProgressCallback progressCallback;

    public DownloadFileInfo(String url, String saveDir, String saveName, ProgressCallback progressCallback) {
        this.url = url;
        this.saveDir = saveDir;
        this.saveName = saveName;
        this.progressCallback = progressCallback;
    }

    public String getUrl() {
        return url;
    }

    public File getSaveFile() {
        String name = saveName;
        if (name.indexOf('.') < 0) {
            String path = url.replaceAll("[?#].*$", "");
            int dot = path.lastIndexOf('.');
            if (dot > path.lastIndexOf('/')) {
                name += path.substring(dot);
            }
        }
        return new File(saveDir, name);
    }

    public ProgressCallback getProgressCallback() {
        return progressCallback;
    }
}
