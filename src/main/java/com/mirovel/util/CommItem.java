package com.mirovel.util;

import android.os.Environment;

import com.pelmelia.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One RDT download slot of the playback screen: the channel ids and the file the received
 * recording is written to: IOTCRDT/&lt;name&gt;.mp4 on external storage, with only the letters
 * and digits of the name kept ("2017-06-21 14:55:31" gives 20170621145531.mp4).
 */
public class CommItem {
	public int mRDT_ID = -1;
	public int mSID = -1;

	private FileOutputStream out;
	private File file;

	public void openFile(String name) {
		closeFile();
		File dir = new File(Environment.getExternalStorageDirectory(), "IOTCRDT");
		dir.mkdirs();
		try {
			file = new File(dir, name.replaceAll("[^0-9A-Za-z]", "") + ".mp4");
			out = new FileOutputStream(file);
		} catch (IOException e) {
			LogUtil.e("CommItem", "cannot open " + name + ": " + e);
			file = null;
		}
	}

	/** The file of the last openFile, or "" before one or when it could not be opened. */
	public String getPath() {
		return file == null ? "" : file.getPath();
	}

	public void appendBytToFile(byte[] data, int len) {
		if (out == null) {
			return;
		}
		try {
			out.write(data, 0, len);
		} catch (IOException e) {
			LogUtil.e("CommItem", "write failed: " + e);
		}
	}

	public void closeFile() {
		if (out == null) {
			return;
		}
		try {
			out.close();
		} catch (IOException e) {
			LogUtil.e("CommItem", "close failed: " + e);
		}
		out = null;
	}
}
