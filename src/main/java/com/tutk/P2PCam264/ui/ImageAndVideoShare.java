/*
 * Turns file paths into file URIs on a send intent and hands it to the system share chooser. Both
 * public methods only fill the stream extra, then share adds the type, subject and text and starts
 * the chooser.
 */
package com.tutk.P2PCam264.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Share sheets for local pictures and recordings, by file path. File URIs are allowed because the
 * application relaxes the VM policy (MyFrontiaApplication).
 */
public class ImageAndVideoShare {

	public static void sendMultiple(Context context, String chooserTitle, String subject, String text,
									List<String> paths, String mimeType) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// One URI per path, kept in list order; an empty list still opens the chooser, with no
		// files attached.
		for (String path : paths) {
			uris.add(Uri.fromFile(new File(path)));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		share(context, intent, chooserTitle, subject, text, mimeType);
	}

	public static void shareMsg(Context context, String chooserTitle, String subject, String text,
								String path, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		share(context, intent, chooserTitle, subject, text, mimeType);
	}

	private static void share(Context context, Intent intent, String chooserTitle, String subject, String text,
							  String mimeType) {
		// One MIME type covers every attached file, so mixed pictures and videos need a wildcard
		// type.
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, chooserTitle);
		// Needed when the context is not an Activity, such as the application context.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
