/*
 * Fetches an image over HTTP with 15-second connect and read timeouts. It either streams the image
 * into a file or buffers it in memory and decodes a bitmap subsampled to fit an ImageView. Both
 * public methods go through copy, which opens the connection, pumps the body in 8 KB chunks into
 * the given stream and disconnects in a finally. They differ only in where the bytes end up and in
 * how a failure comes back: false or null.
 */
package com.mirovel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.pelmelia.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads for ImageLoader; call them off the UI thread.
 */
public class DownloadImgUtils {

	/** Saves the image at url into file; false (and no file) on any failure. */
	public static boolean downloadImgByUrl(String url, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			// This inner finally closes the file even when copy throws, before the outer catch
			// deletes it.
			try {
				copy(url, out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			LogUtil.e("DownloadImgUtils", "download failed: " + url + " " + e);
			// Removes the partly written file, so a failed download leaves no truncated image
			// behind.
			file.delete();
			return false;
		}
	}

	/** The image at url, scaled down to the size of imageView; null on failure. */
	public static Bitmap downloadImgByUrl(String url, ImageView imageView) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(url, out);
		} catch (IOException e) {
			LogUtil.e("DownloadImgUtils", "download failed: " + url + " " + e);
			return null;
		}
		byte[] data = out.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass: only the image's width and height are read into options, and no pixels are
		// allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		ImageSizeUtil.ImageSize size = ImageSizeUtil.getImageViewSize(imageView);
		// The bounds just read and the view's size give the subsampling factor for the real decode
		// below.
		options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, size.width, size.height);
		options.inJustDecodeBounds = false;
		// Second pass with real decoding; BitmapFactory gives null when the bytes are not a
		// decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static void copy(String url, OutputStream out) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
		} finally {
			connection.disconnect();
		}
	}
}
