/*
 * Null-guarded helpers over a directory plus file name, used by log rotation. Each builds a File
 * from the pair and returns false instead of throwing when the directory is null, the name is null
 * or empty, or the file is absent.
 */
package com.pelmelia.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {

	/**
	 * 判断文件是否存在
	 *
	 * @param fileDirPath 文件目录路径
	 * @param fileName 文件名（带后缀）
	 * @return true：存在<br/>false：不存在
	 */
	public static boolean isExist(File fileDirPath, String fileName) {
		if (fileDirPath != null && !TextUtils.isEmpty(fileName)) {
			File file = new File(fileDirPath, fileName);
			return file.exists();
		}
		return false;
	}

	/**
	 * 删除文件
	 *
	 * @param fileDirPath 文件目录路径
	 * @param fileName 文件名（带后缀）
	 * @return true：删除成功<br/>false：删除失败
	 */
	public static boolean delete(File fileDirPath, String fileName) {
		boolean isSuccess = false;
		if (fileDirPath != null && !TextUtils.isEmpty(fileName)) {
			File file = new File(fileDirPath, fileName);
			// A missing file counts as failure, so a caller that only wants the file gone must
			// check isExist first, as the log rotation does.
			if (file.exists()) {
				isSuccess = file.delete();
			}
		}
		return isSuccess;
	}

	/**
	 * 文件重命名
	 *
	 * @param fileDirPath 文件目录路径
	 * @param fileOriginalName 原文件名（带后缀）
	 * @param fileNewName 重命名后文件名（带后缀）
	 * @return true：重命名成功<br/>false：重命名失败
	 */
	public static boolean rename(File fileDirPath, String fileOriginalName, String fileNewName) {
		boolean isSuccess = false;
		if (fileDirPath != null && !TextUtils.isEmpty(fileOriginalName)) {
			File file = new File(fileDirPath, fileOriginalName);
			// The new name is checked only after the source is known to exist, and renameTo's own
			// result is passed through unchanged.
			if (file.exists() && !TextUtils.isEmpty(fileNewName)) {
				isSuccess = file.renameTo(new File(fileDirPath, fileNewName));
			}
		}
		return isSuccess;
	}
}
