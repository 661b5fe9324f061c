/*
 * Issues asynchronous HTTP GET requests through OkHttpUtil and passes the response or error detail
 * string to a listener. The overload with a request id reports to CallNetworkCallback along with
 * that id, while the overload without one reports to CallDataCallback. Both listeners are read
 * when the response arrives, so they can be set or replaced after a request is sent; a null
 * listener means the result is only logged.
 */
package com.mirovel.util;

import android.content.Context;

import com.okhttplib.HttpInfo;
import com.okhttplib.OkHttpUtil;
import com.okhttplib.callback.Callback;
import com.pelmelia.utils.LogUtil;

public class NetworkUtil {
	private CallNetworkCallback networkCallback;
	private CallDataCallback dataCallback;
	
	public static final int NET_PUSH_OPEN = 0;
	public static final int NET_PUSH_CLOSE = 1;
	public static final int NET_PUSH_CCHECK = 2;
	
	public interface CallNetworkCallback {
		void callNetworkSuc(int netid, String netResult);
		void callNetworkFail(int netid, String errInfo);
	}
	public interface CallDataCallback {
		void callDataCallbackFail(String errInfo);
		void callDataCallbackSuc(String netResult);
	}
	public void setCallNetworkCallback(CallNetworkCallback networkCallback) {
		this.networkCallback = networkCallback;
	}
	public void setCallDataCallback(CallDataCallback dataCallback) {
		this.dataCallback = dataCallback;
	}
	/**
	 * request callback
	 * @param context
	 * @param requestId
	 * @param url
	 */
	public void callNetword(Context context,final int requestId, String url) {
		OkHttpUtil.getDefault(context).doGetAsync(
                HttpInfo.Builder().setUrl(url).build(), 
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) {
                        String retDetail = info.getRetDetail();
                        LogUtil.d("异步请求失败：" + retDetail);
                        // With no listener set, a failure is only logged.
                        if (networkCallback != null)
                        	networkCallback.callNetworkFail(requestId, retDetail);
                    }
                    @Override
                    public void onSuccess(HttpInfo info) {
                        String retDetail = info.getRetDetail();
                        LogUtil.d("异步请求成功：" + retDetail);
                        if (networkCallback != null)
                        	networkCallback.callNetworkSuc(requestId, retDetail);
                    }
                }); 
	}
	
	/**
	 * data callback
	 * @param context
	 * @param url
	 */
	public void callNetword(Context context,String url) {
		OkHttpUtil.getDefault(context).doGetAsync(
                HttpInfo.Builder().setUrl(url).build(), 
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) {
                        String retDetail = info.getRetDetail();
                        LogUtil.d("异步请求失败：" + retDetail);  
                        if (dataCallback != null)
                        	dataCallback.callDataCallbackFail(retDetail);
                    }
                    @Override
                    public void onSuccess(HttpInfo info) {
                        String retDetail = info.getRetDetail();
                        LogUtil.d("异步请求成功：" + retDetail);
                        if (dataCallback != null) {
                        	dataCallback.callDataCallbackSuc(retDetail);
                        }
                    }
                }); 
	}

}
