/*
 * Plugs into Picasso as a request handler. Only uris with the dropbox scheme are claimed. For
 * those, the uri's path is sent to the Dropbox thumbnail call, which streams back a 1024x768 JPEG
 * that Picasso decodes as a network load.
 */
package com.mirovel.util;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Lets Picasso load the thumbnail of a Dropbox file from a uri of the form dropbox:///path/in/dropbox.jpg.
 */
public class FileThumbnailRequestHandler extends RequestHandler {

	private static final String SCHEME = "dropbox";

	private final DbxClientV2 dbxClient;

	public FileThumbnailRequestHandler(DbxClientV2 dbxClient) {
		this.dbxClient = dbxClient;
	}

	@Override
	public boolean canHandleRequest(Request data) {
		return SCHEME.equals(data.uri.getScheme());
	}

	@Override
	public Result load(Request request, int networkPolicy) throws IOException {
		try {
			return new Result(dbxClient.files().getThumbnailBuilder(request.uri.getPath())
					.withFormat(ThumbnailFormat.JPEG).withSize(ThumbnailSize.W1024H768).start()
					.getInputStream(), Picasso.LoadedFrom.NETWORK);
		} catch (DbxException e) {
			// Dropbox errors are wrapped as IOException, the only checked failure that load may
			// throw.
			throw new IOException(e);
		}
	}
}
