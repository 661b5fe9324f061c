/*
 * Fetches the signed-in Dropbox account off the UI thread and reports it to a Callback on the UI
 * thread. doInBackground stores any DbxException in error, and onPostExecute then calls onError or
 * onComplete depending on that field.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

class GetCurrentAccountTask extends
        AsyncTask<java.lang.Void, Void, FullAccount> {

    /**
     * Written only on the background thread and read afterwards in onPostExecute, which runs after
     * doInBackground returns.
     */
    private Exception error;

    /**
     * Implement this interface to receive a callback after execute() is done.
     */
    public interface Callback {
        public void onComplete(FullAccount result);

        public void onError(Exception e);
    }

    private final DbxClientV2 client;
    private final Callback callback;

    GetCurrentAccountTask(DbxClientV2 client, Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(FullAccount result) {
        super.onPostExecute(result);
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onComplete(result);
        }
    }

    @Override
    protected FullAccount doInBackground(java.lang.Void... params) {
        try {
            return client.users().getCurrentAccount();
        } catch (DbxException e) {
            error = e;
        }
        // This line is reached only after a caught DbxException, so onPostExecute gets a null
        // result together with a non-null error.
        return null;
    }
}
