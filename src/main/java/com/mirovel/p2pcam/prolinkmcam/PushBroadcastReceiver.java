/*
 * Listens for three custom broadcast actions and, for each, attaches or detaches itself as an IOTC
 * listener on cameras held in InitCamActivity's shared static lists. Cameras and their DeviceInfo
 * entries are paired by index, so DeviceList must keep the same order as CameraList and hold at
 * least as many entries. Of the listener callbacks, only receiveIOCtrlData does anything, logging
 * the control type it gets.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DELUX.InitCamActivity;
import com.tutk.P2PCam264.DeviceInfo;

/**
 * 控制广播的监听
 */
public class PushBroadcastReceiver extends BroadcastReceiver implements IRegisterIOTCListener{

	private Context context;
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		LogUtil.d("接收到广播:" + intent.getAction());
		this.context=context;
		final String action = intent.getAction();
		// The add and delete actions carry the camera's UID in the "uid" extra, while init reads
		// no extra; each action is checked on its own, and any other action does nothing.
		if (action.equals("com.example.broadcasttest.add")) {
			addRegisterCamera(intent.getStringExtra("uid"));
		}
		if (action.equals("com.example.broadcasttest.init")) {
			initRegisterCamera();
		}
		if (action.equals("com.example.broadcasttest.delete")) {
			unbindRegisterCamera(intent.getStringExtra("uid"));
		}
	}
	
	/**
	 * Registers this receiver with every non-null camera whose paired DeviceInfo has the given
	 * UID; with an empty camera list nothing happens.
	 */
	public void addRegisterCamera(String UID){
		LogUtil.d("初始化摄像机绑定推送服务:" + UID);
		if(InitCamActivity.CameraList.size()>0){
			for(int i=0;i<InitCamActivity.CameraList.size();i++){
				Camera  mcamera = InitCamActivity.CameraList.get(i);
				DeviceInfo deviceInfo= InitCamActivity.DeviceList.get(i);
				if(mcamera!=null&&UID.equals(deviceInfo.UID)){
					mcamera.registerIOTCListener(this);
				}
			}
		}
	}
	
	/**
	 * Unlike addRegisterCamera, this matches no UID and registers this receiver on every camera in
	 * the list.
	 */
	public void initRegisterCamera(){
		LogUtil.d("增加摄像机绑定推送服务:" );
		if(InitCamActivity.CameraList.size()>0){
			for(int i=0;i<InitCamActivity.CameraList.size();i++){
				Camera  mcamera = InitCamActivity.CameraList.get(i);
				DeviceInfo deviceInfo= InitCamActivity.DeviceList.get(i);
				mcamera.registerIOTCListener(this);
			}
		}
	}
	
	/**
	 * Mirrors addRegisterCamera: removes this receiver from each non-null camera whose paired
	 * DeviceInfo has the given UID.
	 */
	public void unbindRegisterCamera(String UID){
		LogUtil.d("服务解除绑定:" + UID);
		if(InitCamActivity.CameraList.size()>0){
			for(int i=0;i<InitCamActivity.CameraList.size();i++){
				Camera  mcamera = InitCamActivity.CameraList.get(i);
				DeviceInfo deviceInfo= InitCamActivity.DeviceList.get(i);
				if(mcamera!=null&&UID.equals(deviceInfo.UID )){
					mcamera.unregisterIOTCListener(this);
				}
			}
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel,
			android.graphics.Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera,
			int avChannel, byte[] buf, int length,
			int frameNo, byte[] frameInfo, boolean isIFrame,
			int codecId) {
		
	}

	@Override
	public void receiveFrameH264Data(Camera camera, int avChannel,
			byte[] buf) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, byte[] imgBuf) {
		
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount,
			int lostIncompleteFrameRateCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel,
			int resultCode) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type,
			byte[] data) {
		
		    // Logs the type of each IO control message from any camera this receiver is registered
		    // on.
		    LogUtil.d("=========service=============:"+type);
	}
}
