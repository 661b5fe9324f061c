/*
 * Stand-in for the okhttplib OkHttp3 utility, over okhttp3. Requests go out asynchronously and
 * are answered on the main thread. A tag marks the requests of a caller; cancelRequest(tag)
 * cancels them, from any instance, and a cancelled request is answered no more.
 */
package com.okhttplib;

import android.os.Handler;
import android.os.Looper;

import com.okhttplib.bean.DownloadFileInfo;
import com.okhttplib.callback.Callback;
import com.okhttplib.callback.ProgressCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Every instance uses one shared client, or a copy with its own read timeout, and stamps its tag
 * on each request. GET and POST fill the HttpInfo with SUCCESS or SERVER_ERROR by status plus the
 * body text, or NETWORK_ERROR with code 0 when no response came, then call onSuccess or onFailure.
 * Downloads write the body to the file, report each percent change and then a final 100 with the
 * last flag true, then hand the path and HttpInfo to onResponseMain. Each answer goes through the
 * main looper and is dropped there if its call was cancelled meanwhile.
 */
public class OkHttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final OkHttpClient client;
    private final Object tag;

    private OkHttpUtil(OkHttpClient client, Object tag) {
        this.client = client;
        this.tag = tag;
    }

    public static OkHttpUtil getDefault() {
        return new OkHttpUtil(CLIENT, null);
    }

    public static OkHttpUtil getDefault(Object tag) {
        return new OkHttpUtil(CLIENT, tag);
    }

    public static Builder Builder() {
        return new Builder();
    }

    public void doGetAsync(HttpInfo info, Callback callback) {
        enqueue(info, new Request.Builder().url(info.url), callback);
    }

    public void doPostAsync(HttpInfo info, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : info.params.entrySet()) {
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        enqueue(info, new Request.Builder().url(info.url).post(form.build()), callback);
    }

    public void doDownloadFileAsync(final HttpInfo info) {
        final DownloadFileInfo file = info.downloadFile;
        final ProgressCallback progress = file.getProgressCallback();
        final File target = file.getSaveFile();
        client.newCall(new Request.Builder().url(file.getUrl()).tag(tag).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                info.setResult(HttpInfo.NETWORK_ERROR, 0, String.valueOf(e));
                post(call, () -> progress.onResponseMain(target.getPath(), info));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        info.setResult(HttpInfo.SERVER_ERROR, response.code(), body.string());
                    } else {
                        save(call, body, target, progress);
                        info.setResult(HttpInfo.SUCCESS, response.code(), target.getPath());
                    }
                } catch (IOException e) {
                    info.setResult(HttpInfo.NETWORK_ERROR, response.code(), String.valueOf(e));
                }
                post(call, () -> progress.onResponseMain(target.getPath(), info));
            }
        });
    }

    public void cancelRequest(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : CLIENT.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : CLIENT.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private void enqueue(final HttpInfo info, Request.Builder request, final Callback callback) {
        client.newCall(request.tag(tag).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                info.setResult(HttpInfo.NETWORK_ERROR, 0, String.valueOf(e));
                post(call, () -> callback.onFailure(info));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    info.setResult(response.isSuccessful() ? HttpInfo.SUCCESS : HttpInfo.SERVER_ERROR,
                            response.code(), body.string());
                } catch (IOException e) {
                    info.setResult(HttpInfo.NETWORK_ERROR, response.code(), String.valueOf(e));
                }
                post(call, () -> {
                    if (info.isSuccessful()) {
                        callback.onSuccess(info);
                    } else {
                        callback.onFailure(info);
                    }
                });
            }
        });
    }

    private static void save(Call call, ResponseBody body, File target, ProgressCallback progress) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        final long total = body.contentLength();
        long written = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                written += n;
                final int percent = total > 0 ? (int) (written * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    final long soFar = written;
                    post(call, () -> progress.onProgressMain(percent, soFar, total, false));
                }
            }
        }
        final long size = written;
        post(call, () -> progress.onProgressMain(100, size, size, true));
    }

    private static void post(final Call call, final Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!call.isCanceled()) {
                answer.run();
            }
        });
    }

    public static class Builder {
        private int readTimeout = 10;

        public Builder setReadTimeout(int seconds) {
            readTimeout = seconds;
            return this;
        }

        public OkHttpUtil build(Object tag) {
            return new OkHttpUtil(CLIENT.newBuilder().readTimeout(readTimeout, TimeUnit.SECONDS).build(), tag);
        }
    }
}
