/*
 * Appends timestamped log lines to a rotating set of text files on external storage. init points
 * the folder at Mirovel/Logs under the storage root and copies the debug flag into LogUtil; until
 * it runs, logDir is null and every save gives up at folder creation. Each save makes sure the
 * folder and 0_log.txt exist and appends one line. Once the file passes 1 MiB, it deletes
 * 4_log.txt and shifts 3..0 up by one, so at most five files remain and the next save starts a
 * fresh 0_log.txt.
 */
package com.pelmelia.utils.sdkutils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pelmelia.application.SDKConstant;
import com.pelmelia.utils.FileUtil;
import com.pelmelia.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogFileUtils {

    //文件头 Mirovel
   public final static String FILE_NAME = "Mirovel";
   //文件夹名字
    private static String logFolderName = "Logs";
    //日志文件的路径
   private static String logFilePath;
    //日志文件夹
    private static  String logDir;
    private static String tag = SDKConstant.TAG;
    /**
     * SD卡根目录
     */
    public final static String rootUrl = Environment.getExternalStorageDirectory().toString();
    /**
     * For example, a root of /storage/emulated/0 gives /storage/emulated/0/Mirovel/Logs/ with a
     * trailing separator.
     */
    public final static String LogUrl = rootUrl+ File.separator + FILE_NAME + File.separator + logFolderName + File.separator;
    //文件夹
    private  static File currentDir;
    public static void init(Context activity, boolean isDebug) {
        logDir = LogUrl;
        LogUtil.isDebug = isDebug;
        LogUtil.d(tag, "=======createLogFile==========" + logDir);
        //检查Sdcard是否可用
        checkSdCard(activity);
    }

    /**
     * 检查Sdcard是否可用
     *
     * @param context
     */
    private static void checkSdCard(Context context) {
        LogUtil.d(tag, "=======createLogFile==========");
        // Only reports the storage state; an unmounted card does not stop init or later saves from
        // trying to write.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtil.i(tag,"filePath="+logDir);
        } else {
            LogUtil.e(tag, "SD卡没有挂载");
        }
    }

    /**
     * 带路径的文件夹方法
     *
     * @param filePath 路径
     * @return 被创建的文件夹
     */
    private static File createDir(String filePath) {
        File file = null;
        // A null or empty path, as before init, yields null.
        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);

            boolean isSuccess = false;

            // An existing path is returned as is; null comes back only when mkdirs fails.
            if (!file.exists()) {
                isSuccess = file.mkdirs();
                LogUtil.d(tag, "创建文件夹结果:" + isSuccess);
                if (!isSuccess) {
                    return null;
                }
            }
        }

        return file;
    }

    /**
     * Returns an existing file untouched, or a newly created empty one. Returns null for an empty
     * path or when creation fails or throws, and save then skips writing.
     */
    private static File createFile(String filePath) {
        File file = null;
        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
            if (!file.exists()) {
                boolean isSuccess = false;
                try {
                    isSuccess = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!isSuccess) {
                    file = null;
                }
            }
        }
        return file;
    }

    public static void save(String content) {
        // 获得时间
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(System.currentTimeMillis());
        FileOutputStream fos = null;
        // Uses the two-argument form, which does not call save, so this cannot recurse.
        LogUtil.d(tag,"创建文件夹:"+logDir);
        // The folder is checked and created on every call, so a folder deleted while the app runs
        // is recreated on the next line.
        currentDir=createDir(logDir);
        if (currentDir == null) {
            Log.e(tag,"日志文件夹没有创建成功:"+currentDir);
            return;
        }
        Log.i(tag,"filepath="+logFilePath);
        // Lines are only ever written to 0_log.txt; the higher numbers come only from rotation.
        logFilePath=logDir + File.separator + "0"+"_log" + ".txt";
        File file=createFile(logFilePath);
            if (file == null) {
                Log.e(tag,"日志文件没有创建成功:"+logFilePath);
            }else {
                try {
                    // Opened in append mode and closed in finally after each line, so no handle is
                    // held between calls.
                    fos = new FileOutputStream(logFilePath, true);
                    String content1 = time + "/" + content + "\n";
                    // getBytes encodes with the platform default charset.
                    fos.write(content1.getBytes());
                    Log.e(tag,"文件写入成功:");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Measured after the write, so the line that crosses the limit stays in 0_log.txt
                // before that file is rotated.
                long filesize = getFileSize(file);//获取当前log文件的大小
                // A -1 result is only logged; since -1 is not above the limit, no rotation
                // happens.
                if (filesize == -1) {
                    Log.e(tag,"获取文件大小失败");
                }
                // The limit is 1024*1024 = 1048576 bytes, so a file of exactly that size is not
                // rotated yet.
                if (filesize > 1024*1024) {//是1mb的大小。log最大保存5份
                    // The descending order matters: 4 is removed first, then 3→4, 2→3, 1→2 and
                    // 0→1, so each rename targets a name that was just freed.
                    for (int i = 4; i >= 0; i--) {
                        if (i == 4) {//如果进入到这里则认为现在的log文件已经有5份了，则需要删除一份，也就是4；
                            if (FileUtil.isExist(currentDir, i + "_log" + ".txt")) {
                                // A failed delete returns before any rename and leaves all five
                                // files in place. A failed rename below likewise stops the shift
                                // partway.
                                if (!FileUtil.delete(currentDir, "4_log" + ".txt")) {//log4删除失败则无法继续写log
                                    Log.e(tag,"文件删除失败");
                                    return ;
                                }
                            }
                        }else {
                            if (FileUtil.isExist(currentDir, i + "_log" + ".txt")) {
                                if (!FileUtil.rename(currentDir, i + "_log" + ".txt", ((i + 1) + "_log" + ".txt"))) {//重命名所有log，，因为log4已被删除
                                    Log.e(tag,"文件重命名失败");
                                    return ;
                                }
                            }
                        }

                    }
                }
            }
    }

    //获取log文件大小
    public static long getFileSize(File file) {
        // -1 marks a null or missing file or a failed open.
        long size = -1;
        FileInputStream fis = null;
        if (file != null && file.exists()) {
            try {
                fis = new FileInputStream(file);
                // On a freshly opened regular file, available() gives the remaining byte count,
                // which is its whole size within int range.
                size = fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return size;
    }
}
