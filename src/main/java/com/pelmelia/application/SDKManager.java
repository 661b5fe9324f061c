/*
 * Entry point for the SDK: init passes the context and debug flag to LogFileUtils, which sets the
 * log folder and LogUtil's switch. filePath is only stored.
 */
package com.pelmelia.application;

import android.content.Context;

import com.pelmelia.utils.sdkutils.LogFileUtils;

public class SDKManager {
    private String filePath;

    private String tag = SDKConstant.TAG;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public static void init(Context activity,boolean isDebug) {
        //开始日志文件的保存功能
        LogFileUtils.init(activity,isDebug);
    }
}
