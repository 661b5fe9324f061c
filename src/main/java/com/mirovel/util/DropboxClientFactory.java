package com.mirovel.util;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Holds the one Dropbox client of the app, built from the account's access token.
 */
public class DropboxClientFactory {

	private static DbxClientV2 client;

	/**
	 * Builds the client unless one exists; deInitClient first to switch to another token.
	 */
	public static void init(String accessToken) {
		if (client == null) {
			client = new DbxClientV2(DbxRequestConfig.newBuilder("p2pcam-android").build(), accessToken);
		}
	}

	/**
	 * Null until init has run.
	 */
	public static DbxClientV2 getClient() {
		return client;
	}

	public static void deInitClient() {
		client = null;
	}
}
