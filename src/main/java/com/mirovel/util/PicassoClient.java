/*
 * Holds one process-wide Picasso instance using an OkHttp downloader plus a thumbnail request
 * handler built on a Dropbox client; getPicasso returns null until init has run.
 */
package com.mirovel.util;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class PicassoClient {
    private static Picasso picasso;

    public static void init(Context context, DbxClientV2 dbxClient) {
    	picasso = new Picasso.Builder(context)
    			.downloader(new OkHttpDownloader(context))
                .addRequestHandler(new FileThumbnailRequestHandler(dbxClient))
                .build();
    }

    public static Picasso getPicasso() {
        return picasso;
    }
}
