/*
 * Formats the storage card of the camera chosen by the "dev_uuid" and "dev_uid" extras once the
 * user confirms. The format button opens an OK/Cancel dialog, and this activity receives its
 * result through the ok and cancel callbacks. ok shows a progress dialog and sends a
 * FORMATEXTSTORAGE request. The camera's reply goes from receiveIOCtrlData through handler, which
 * hides the dialog and shows a success or failure toast. As in the other settings screens, the
 * camera listener is attached only between onStart and onStop.
 */
package com.tutk.Kalay.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import talvevik.DialogUtil;

import com.mirovel.p2pcam.prolinkmcam.R;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DELUX.Custom_OkCancle_Dialog;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.MyCamera;

public class FormatSDActivity extends Activity implements IRegisterIOTCListener, 
		Custom_OkCancle_Dialog.OkCancelDialogListener {
	
    private String Device_uuid;
    private String Device_uid;
    
    private MyCamera camera;
    private ImageButton formatButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title;
		
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        
        title = (TextView)findViewById(R.id.bar_text);
        title.setText(getText(R.string.btnFormatSDCard));
		
		setContentView(R.layout.format_sd);
		
		// Registers this activity, through a static method, before any dialog is built, so a later
		// OK tap reaches ok here.
		Custom_OkCancle_Dialog.SetDialogListener(this);
		
        Device_uuid = getIntent().getStringExtra("dev_uuid");
        Device_uid = getIntent().getStringExtra("dev_uid");
        
		// Takes the first camera whose UUID and UID both match, ignoring case; camera stays null
		// if none does.
		for (MyCamera mCamera : NewMultiViewHanlerActivity.CameraList) {
            String strName = mCamera.getUUID();
            if (Device_uuid.equalsIgnoreCase(strName) 
            		&& Device_uid.equalsIgnoreCase(mCamera.getUID())) {
            	camera = mCamera;
            	break;
            }
        }
		
		formatButton = (ImageButton)findViewById(R.id.btnFormat);
		formatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    final Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(
			            FormatSDActivity.this, getText(R.string.tips_format_sdcard_confirm).toString());
	    	    dialog.setCanceledOnTouchOutside(true);
	    	    // 设置窗口弹出动画  
	    	    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
	    	    dialog.show();  
			}			
		});
	}
    /**
     * Runs only after the user confirms in the dialog opened by formatButton.
     */
    @Override
    public void ok()
    {
        DialogUtil.showProgressDialog(this, getString(R.string.waiting));
        if(camera != null) {
        	// The request is built with argument 0.
        	camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ, 
					AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0));
        }
    }
 
    @Override
    public void cancel() { }
    
	@Override
	protected void onStart() {
		super.onStart();
        if(camera != null) {
        	camera.registerIOTCListener(this);
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
        if(camera != null) {
        	camera.unregisterIOTCListener(this);
        }
	}

	/**
	 * Handler created during construction, so replies forwarded by receiveIOCtrlData are handled
	 * on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			byte[] data = bd.getByteArray("data");
			// The progress dialog is hidden before the switch, so a reply of any type closes it.
			DialogUtil.hideProgressDialog();
			switch (msg.what)
			{
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP:
					// A zero at byte offset 4 of the reply payload shows the success toast; any
					// other value shows the failure toast.
					if(data[4] ==  0) {
						Toast.makeText(FormatSDActivity.this, FormatSDActivity.this
								.getText(R.string.tips_format_sdcard_success).toString(), Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(FormatSDActivity.this, FormatSDActivity.this
								.getText(R.string.tips_format_sdcard_failed).toString(), Toast.LENGTH_SHORT).show();
					}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, byte[] imgData) {
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount, int extraInfo) {
		LogUtil.d(">>>receiveFrameInfo:i,:");
	}

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    	LogUtil.d(">>>receiveSessionInfo:i,:");
    }

    @Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	    LogUtil.d(">>>receiveChannelInfo:i,:"+avChannel+"i1:"+resultCode);
	}

	@Override    
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		LogUtil.d(">>>receiveIOCtrlData:sessionChannel:" + avChannel+"  avIOCtrlMsgType:"+ avIOCtrlMsgType);
		// Only replies from this screen's camera are forwarded, matched by reference.
		if(this.camera == camera) {
			Bundle bd = new Bundle();
	        bd.putInt("sessionChannel", avChannel);
	        bd.putByteArray("data", data);
	        Message msg = new Message();
	        msg.what = avIOCtrlMsgType;
	        msg.setData(bd);
	        handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int index, byte[] buf, int offSet, int size, byte[] extraData, boolean isIframe, int timeStamp)
	{
		LogUtil.d(">>>receiveFrameDataForMediaCodec:i,:");
	}

	@Override
	public void receiveFrameH264Data(Camera camera, int avChannel, byte[] imgData) {
	}
}
