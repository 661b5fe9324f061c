/*
 * Lets the user turn a camera's motion detection on or off and pick its sensitivity level.
 * onCreate reads the last known values from intent extras and finds the matching camera and device
 * record in NewMultiViewHanlerActivity's shared lists by UUID and UID. It then shows a progress
 * dialog and, after a delay, asks the camera for its current setting. The reply goes from
 * receiveIOCtrlData through handler, which sets the switch and level spinner and hides the dialog.
 * User changes go through applyMotionDetect, which sends a SETMOTIONDETECT request. The camera
 * listener is registered only between onStart and onStop, so replies that arrive while the screen
 * is stopped are not received.
 */
package com.tutk.Kalay.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import talvevik.DialogUtil;

import com.mirovel.p2pcam.prolinkmcam.R;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

public class EventSettingsActivity extends Activity implements IRegisterIOTCListener { 
	private Context context;
	private TextView title;
	
	/**
	 * Both stay null if no entry in the shared lists matches both identifiers; camera is
	 * null-checked before each use.
	 */
	private MyCamera camera;
	private DeviceInfo deviceInfo;
	private LinearLayout sensLayout;
	private LinearLayout garbageLayout;
	
	private Switch mainSwitch;
	private Switch mailSwitch;
	
	private Spinner sensSpinner;
	private Spinner presetSpinner;
	private Spinner intervalSpinner;
	
	/**
	 * These are compile-time constants, so they can be case labels in applyMotionDetect's switch;
	 * they are positions in sensSpinner.
	 */
	private final int levelIndex0 = 0;
	private final int levelIndex1 = 1;
	private final int levelIndex2 = 2;
	private final int levelIndex3 = 3;
	
	private final int presetIndex0 = 0;
	private final int presetIndex1 = 1;
	private final int presetIndex2 = 2;
	private final int presetIndex3 = 3;
	private final int presetIndex4 = 4;
	
	private final int intervalIndex0 = 0;
	private final int intervalIndex1 = 1;
	private final int intervalIndex2 = 2;
	private final int intervalIndex3 = 3;
	private final int intervalIndex4 = 4;
	private final int intervalIndex5 = 5;
	private final int intervalIndex6 = 6;
	
	/**
	 * isMajor and the other values below start as placeholders and are overwritten from intent
	 * extras in onCreate; motionArmed, motionSensitivity, alarmPreset, alarmMail and
	 * uploadInterval are only logged in this class.
	 */
	private boolean isMajor = true;
	private byte motionArmed = -1;
	private byte motionSensitivity = -1;
	private byte alarmPreset = -1;
	private byte alarmMail = -1;
	private int uploadInterval = -1;
	
	/**
	 * Holds the level last read from or sent to the camera, and starts as the "sens" extra;
	 * applyMotionDetect compares against it to skip sending a value the camera already has.
	 */
	private int sensitivity = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(">>>>onCreate");
		context = this;
		
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        
        title = (TextView)findViewById(R.id.bar_text);
        title.setText(getText(R.string.txtEventSetting));
		
		setContentView(R.layout.event_settings);
		
        Bundle bundle = getIntent().getExtras();
        String Device_uuid = bundle.getString("dev_uuid");
        String Device_uid = bundle.getString("dev_uid");
        
        isMajor = bundle.getBoolean("major");
        sensitivity = bundle.getInt("sens");
        motionArmed = bundle.getByte("main");
        motionSensitivity = bundle.getByte("g_sens");
        alarmPreset = bundle.getByte("preset");
        alarmMail = bundle.getByte("mail");
        uploadInterval = bundle.getInt("ftp");
        
		// Takes the first camera whose UUID and UID both match, ignoring case.
		for (MyCamera mCamera : NewMultiViewHanlerActivity.CameraList) {
            String strName = mCamera.getUUID();
            if (Device_uuid.equalsIgnoreCase(strName) 
            		&& Device_uid.equalsIgnoreCase(mCamera.getUID())) {
            	camera = mCamera;
            	break;
            }
        }
		
        // The device record supplies ChannelIndex, which both the get and set requests use.
        for (DeviceInfo mDeviceInfo : NewMultiViewHanlerActivity.DeviceList) {
            String mUUID = mDeviceInfo.UUID;
            if (Device_uuid.equalsIgnoreCase(mUUID) 
            		&& Device_uid.equalsIgnoreCase(mDeviceInfo.UID)) {
            	deviceInfo = mDeviceInfo;
            	break;
            }
        }
        
		sensLayout = (LinearLayout) findViewById(R.id.layoutSens);
		garbageLayout = (LinearLayout) findViewById(R.id.layoutGarbage);
		
		mainSwitch = (Switch) findViewById(R.id.swMain);
		mailSwitch = (Switch) findViewById(R.id.swMail);
		
		sensSpinner = (Spinner) findViewById(R.id.spSens);
		presetSpinner = (Spinner) findViewById(R.id.spPreset);
		intervalSpinner = (Spinner) findViewById(R.id.spInterval);
		
		ArrayAdapter<CharSequence> presetAdapter = ArrayAdapter.createFromResource(this, R.array.event_preset, R.layout.myspinner_title);
		ArrayAdapter<CharSequence> intervalAdapter = ArrayAdapter.createFromResource(this, R.array.event_interval, R.layout.myspinner_title);
		
		presetAdapter.setDropDownViewResource(R.layout.myspinner);
		intervalAdapter.setDropDownViewResource(R.layout.myspinner);

		LogUtil.d("mIsMajor:" + isMajor+" mSensitivity:"+sensitivity
				+" alarm_motion_armed:"+motionArmed
				+" alarm_motion_sensitivity:"+motionSensitivity
				+" alarm_preset"+alarmPreset
				+" alarm_mail:"+alarmMail
				+" alarm_upload_interval:"+uploadInterval);
		// In this class the dialog is hidden only when a GETMOTIONDETECT reply is handled.
		DialogUtil.showProgressDialog(context, getString(R.string.waiting));
		// query the current motion detection setting; the reply is handled in handler
		if(camera != null) {
			// handler is created while the activity is constructed, so this request is posted to
			// the main thread's queue and runs 2000 ms later.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ, 
							AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(deviceInfo.ChannelIndex));
				}
			}, 2000);
		}
		
		
		// A click listener fires only on user taps, so setChecked in handler does not send a
		// command. Turning on shows the level row and sends the selected level, and a later level
		// is sent when a spinner item is selected. Turning off sends 0 at once.
		mainSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mainSwitch.isChecked()) {
					sensLayout.setVisibility(View.VISIBLE);
					applyMotionDetect();
				} else {
					sensLayout.setVisibility(View.GONE);  
				  //setup alarm
					applyMotionDetect();
				}
			}
		});
		
		// Unlike the switch's click listener, this callback can also run when the selection
		// changes from code, such as the setSelection calls in handler.
		sensSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				applyMotionDetect();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
	}
	
	@Override
	protected void onStart() {
		// Registering here and unregistering in onStop keeps the listener attached only while the
		// screen is visible.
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * This only has an effect when isMajor is true. Level positions 0 to 3 map to 25, 50, 75 and
	 * 100, and a switch that is off maps to 0. The value is sent only if it differs from
	 * sensitivity, which changes when a GETMOTIONDETECT reply arrives or a value is sent.
	 */
	private void applyMotionDetect() {
		// sens stays -1 when the spinner position is outside 0 to 3, for example when nothing is
		// selected, and the sens >= 0 check then blocks the send.
		int sens = -1;
		LogUtil.d("mIsMajor:" + isMajor);
		if(isMajor) {
			if (mainSwitch.isChecked()) {
				switch (sensSpinner.getSelectedItemPosition()) {
				case levelIndex0:
					sens = 25;
					break;
				case levelIndex1:
					sens = 50;
					break;
				case levelIndex2:
					sens = 75;
					break;
				case levelIndex3:
					sens = 100;
					break;
				default:
					break;
				}
			} else {
				sens = 0;
			}
			
			LogUtil.d("设置移动侦测的开关sens:" + sens+" mSensitivity:"+sensitivity);
			// Example: the switch is on, position 2 gives 75, and sensitivity is 50, so 75 is sent
			// and stored. A second call with the same position then sends nothing.
			if (sens >= 0 && sens != sensitivity) {
				if(camera != null && deviceInfo != null) {
					LogUtil.d("设置移动侦测的开关sens:" + sens + " mIsMajor:" + isMajor);
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(deviceInfo.ChannelIndex, sens));
					// sensitivity is updated only when a request is actually sent, so it tracks
					// what was last sent to the camera.
					sensitivity = sens;
				}
			}
		}
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, byte[] imgData) {
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
		LogUtil.d("receiveFrameData->");
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount, int extraInfo) {
		LogUtil.d("receiveFrameInfo->");
	}

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
		LogUtil.d("receiveSessionInfo->");
    }

    @Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		LogUtil.d("receiveChannelInfo->");
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		LogUtil.d("receiveIOCtrlData->avIOCtrlMsgType" + Integer.toHexString(avIOCtrlMsgType));
    	// The reference check forwards only replies from this screen's camera. The payload is
    	// passed to handler so the views are updated on the main thread.
    	if(this.camera == camera) {
			Bundle bd = new Bundle();
	        bd.putInt("sessionChannel", avChannel);
	        bd.putByteArray("data", data);
	        Message msg = handler.obtainMessage();
	        msg.what = avIOCtrlMsgType;
	        msg.setData(bd);
	        handler.sendMessage(msg);
    	}
	}
	
    /**
     * Handles only GETMOTIONDETECT replies; every other message type falls through to default and
     * is ignored.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle bd = msg.getData();
            byte [] data = bd.getByteArray("data");
            switch (msg.what)
            {
            	case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP: 
            		// The level is read as a little-endian int starting at byte offset 4 of the
            		// reply payload.
            		sensitivity = Packet.byteArrayToInt_Little(data, 4);
            		LogUtil.d(">>>返回的灵敏度mSensitivity:" + sensitivity+" mIsMajor:"+isMajor);
            		if (isMajor) {
        	            if(sensitivity > 0) {
                            mainSwitch.setChecked(true);
                            sensLayout.setVisibility(View.VISIBLE);
    	                	// The reply value is mapped to a spinner position. Example: 40 is
    	                	// above 35 and at most 65, so position 1 is chosen; 100 gives position
    	                	// 3. A value of 0 or less turns the switch off instead.
    	                	if (sensitivity <= 35) {
    	                		sensSpinner.setSelection(levelIndex0);
    	                	} else if (sensitivity > 35 && sensitivity <= 65) {
    	                		sensSpinner.setSelection(levelIndex1);
    	                	} else if (sensitivity > 65 && sensitivity <= 95) {
    	                		sensSpinner.setSelection(levelIndex2);
    	                	} else if (sensitivity > 95) {
    	                		sensSpinner.setSelection(levelIndex3);
    	                	}
        	            } else {
        		        	// setChecked does not fire the switch's click listener, so no set
        		        	// request follows from this line.
        		        	mainSwitch.setChecked(false);
        	            }
            		}
                    // Runs whether or not isMajor is true, so the dialog opened in onCreate closes
                    // on any reply of this type.
                    DialogUtil.hideProgressDialog();
            		break;
				default:
					break;
            }
        }
    };

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int index, byte[] buf, int offSet, int size, byte[] extraData, boolean isIframe, int timeStamp)
	{
		LogUtil.d("receiveFrameDataForMediaCodec->");
	}

	@Override
	public void receiveFrameH264Data(Camera camera, int avChannel, byte[] imgData) {
	}
    
}
