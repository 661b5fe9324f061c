/*
 * Performs one HTTP GET on an AsyncTask worker thread and delivers the body as a broadcast rather
 * than through onPostExecute. onPreExecute checks connectivity on the UI thread first, and
 * doInBackground sends the request only if that check passed. The body goes out in an Intent with
 * the constructor's action, limited to this app's package, under the extra "result".
 */
package talvevik;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * @类名称：HttpGetTool.java
 * @描述：[描述] 用于发送get请求的工具类
 */
public class HttpGetTool extends AsyncTask<String, Void, String> {

    private Context context;
    private boolean networkAvailable;
    private String broadcastAction;

    public HttpGetTool(Context context, String _broadcastAction) {
        this.context = context;
        this.broadcastAction = _broadcastAction;
        networkAvailable = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Usable only when an active network exists and reports both connected and available;
        // otherwise the flag stays false and no request is made.
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            networkAvailable = true;
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String responseXmlString = null;
        // Only params[0] is used. The result stays null with no network, no URL, or any exception
        // from execute, including the error BasicResponseHandler raises for status 300 and above.
        if (networkAvailable && params != null && params.length != 0) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGetClient = new HttpGet(params[0]);
            httpGetClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // Get the response from the server
            try {
                responseXmlString = httpClient.execute(httpGetClient, responseHandler);
            } catch (Exception e) {
                System.out.println("error");
                responseXmlString = null;
            }
            httpClient.getConnectionManager().shutdown();
        }
        // No broadcast is sent for a cancelled task or a null body; setPackage keeps it within
        // this app's receivers.
        if (!isCancelled() && responseXmlString != null) {
            Intent intent = new Intent(broadcastAction);
            intent.setPackage(context.getPackageName());
            intent.putExtra("result", responseXmlString);
            context.sendBroadcast(intent);
        }
        if (responseXmlString != null) {
            System.out.println(responseXmlString);
        }
        return responseXmlString;
    }

    /**
     * Empty: the result reaches callers only through the broadcast or get().
     */
    @Override
    protected void onPostExecute(String result) {
    }

}
