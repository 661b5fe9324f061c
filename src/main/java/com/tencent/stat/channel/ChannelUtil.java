/*
 * Static helpers that read channel data from the app's own installed APK. Each lookup resolves the
 * APK path from the context's ApplicationInfo.sourceDir and hands that file to ChannelReader,
 * either for a ChannelInfo or for the raw key-value map. The channel-name and extra-value lookups
 * are built on those two calls. A missing APK path yields null rather than an exception.
 */
package com.tencent.stat.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.stat.apkreader.ChannelInfo;
import com.tencent.stat.apkreader.ChannelReader;

import java.io.File;
import java.util.Map;

/**
 * 用于获取channel相关的信息的工具类。
 */
public final class ChannelUtil {

    private ChannelUtil() {
    }

    /**
     * 获取channel name.
     */
    @Nullable
    public static String getChannelName(@NonNull Context context) {
        return getChannelOrDefault(context, null);
    }

    /**
     * 获取渠道名
     */
    @Nullable
    public static String getChannelOrDefault(@NonNull Context context, @NonNull String defaultName) {
        ChannelInfo info = getChannelInfo(context);
        // With no ChannelInfo the fallback is returned unchanged, so getChannelName yields null in
        // that case.
        return info != null ? info.getChannel() : defaultName;
    }

    /**
     * 获取ChannelInfo信息
     */
    @Nullable
    public static ChannelInfo getChannelInfo(@NonNull Context context) {
        String apkPath = getApkPath(context);
        // A null or empty path returns null at once, without building a File or calling
        // ChannelReader.
        return TextUtils.isEmpty(apkPath) ? null : ChannelReader.get(new File(apkPath));
    }

    /**
     * 获取自定义扩展信息
     */
    @Nullable
    public static String getChannelExtra(@NonNull Context context, @NonNull String key) {
        Map<String, String> map = getChannelMap(context);
        // Null comes back both when no map is available and when the key is absent from it.
        return map == null ? null : map.get(key);
    }

    /**
     * 获取自定义扩展信息Map
     */
    @Nullable
    public static Map<String, String> getChannelMap(@NonNull Context context) {
        String apkPath = getApkPath(context);
        return TextUtils.isEmpty(apkPath) ? null : ChannelReader.getMap(new File(apkPath));
    }

    @Nullable
    private static String getApkPath(@NonNull Context context) {
        String apkPath = null;
        // Any Throwable from the context is swallowed, so callers get a null path instead of an
        // exception.
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                apkPath = applicationInfo.sourceDir;
            }
        } catch (Throwable t) {
        }
        return apkPath;
    }
}
