/*
 * Stand-in for the xUtils 2 HTTP module's client, over okhttp3. send starts the request from the
 * main thread; the answer is the body text, and anything but a 2xx status is a failure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler main = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, final RequestCallBack<T> callBack) {
        callBack.onStart();
        Request request = new Request.Builder().url(url).method(method.name(), null).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callBack.onFailure(new HttpException(e.getMessage(), e), String.valueOf(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    final String text = body.string();
                    final long length = text.length();
                    if (response.isSuccessful()) {
                        main.post(() -> {
                            // onLoading runs once, after the whole body is read, with its
                            // character count as both total and current; the library reports
                            // progress as bytes arrive.
                            callBack.onLoading(length, length, false);
                            callBack.onSuccess(new ResponseInfo<>((T) text));
                        });
                    } else {
                        final String msg = "HTTP " + response.code() + ": " + text;
                        main.post(() -> callBack.onFailure(new HttpException(msg, null), msg));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }
}
