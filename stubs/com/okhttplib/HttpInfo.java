/*
 * Stand-in for the okhttplib OkHttp3 utility: a request (URL, form parameters or a file to
 * download) and, once answered, its outcome: the HTTP status, a result code and the body text or
 * error message.
 */
package com.okhttplib;

import com.okhttplib.bean.DownloadFileInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builder gathers the URL, the form parameters in insertion order and the download target.
 * OkHttpUtil reads these package fields and stores the outcome through setResult, and isSuccessful
 * checks the result code alone.
 */
public class HttpInfo {
    static final int SUCCESS = 1;
    static final int NETWORK_ERROR = 2;
    static final int SERVER_ERROR = 3;

    final String url;
    final Map<String, String> params;
    final DownloadFileInfo downloadFile;
    private volatile int netCode;
    private volatile int retCode;
    private volatile String retDetail;

    private HttpInfo(Builder builder) {
        url = builder.url;
        params = builder.params;
        downloadFile = builder.downloadFile;
    }

    public static Builder Builder() {
        return new Builder();
    }

    void setResult(int retCode, int netCode, String retDetail) {
        this.retCode = retCode;
        this.netCode = netCode;
        this.retDetail = retDetail;
    }

    public boolean isSuccessful() {
        return retCode == SUCCESS;
    }

    public int getRetCode() {
        return retCode;
    }

    public int getNetCode() {
        return netCode;
    }

    public String getRetDetail() {
        return retDetail;
    }

    public static class Builder {
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private DownloadFileInfo downloadFile;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder addDownloadFile(DownloadFileInfo info) {
            downloadFile = info;
            return this;
        }

        public HttpInfo build() {
            return new HttpInfo(this);
        }
    }
}
