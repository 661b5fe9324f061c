/*
 * Lets the user choose between continuous and alarm-triggered recording for one camera, plus the
 * alarm-recording time window, weekdays and detection sensitivity, and sends the choice to the
 * device. onCreate finds the camera and its device record by the uuid and uid intent extras and
 * registers as the camera's listener. It then sends requests for storage info, recording mode and
 * the alarm schedule. Each reply arrives in receiveIOCtrlData and is passed as a Message to
 * messageHandler, which fills the views. Confirm calls saveRecordSettings, and the device's reply
 * triggers finishWithResult, which returns a summary label to the calling screen.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import talvevik.DialogUtil;

import com.limxing.library.AlertView;
import com.limxing.library.OnConfirmeListener;
import com.mirovel.adapter.IntervalAdapter;
import com.mirovel.entity.IntervalItem;
import com.mirovel.view.AbstractSpinerAdapter;
import com.mirovel.view.CenterTextView;
import com.mirovel.view.CustemObject;
import com.mirovel.view.CustemSpinerAdapter;
import com.mirovel.view.SpinerPopWindow;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import java.util.ArrayList;
import java.util.List;

public class SettingRecordModelActivity extends Activity implements OnConfirmeListener,IRegisterIOTCListener{

	private LinearLayout backLayout;
	private Context context;
	private ListView intervalListView;
	private IntervalAdapter intervalAdapter;
	private List<IntervalItem> intervalItems;
	private LinearLayout confirmLayout;
	/**
	 * Set to the last tapped row in the interval list.
	 */
	private int selectedIndex;
	private MyCamera camera;
	private AlertView alertView;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView weekDisplay;
	private RelativeLayout startTimeLayout;
	private RelativeLayout endTimeLayout;
	private RelativeLayout weekRepeatLayout;
	private LinearLayout alertRecordLayout;
	private String uuid;
	private String uid;
	private DeviceInfo deviceInfo;
	/**
	 * Request code for the weekday picker. onActivityResult only acts on results that carry this
	 * code.
	 */
	private int weekRequestCode = 1;
	private TextView modeEndDayView;
	private CenterTextView noSdcardTips;
	private LinearLayout noSdcardLayout;
	private TextView noSdcardTips2;
	private TextView sensitivityText;
	
	private SpinerPopWindow spinerPopWindow; 
	/**
	 * Stays -1 until a sensitivity reply arrives. Replies of zero or less leave the level and
	 * label unchanged.
	 */
	private int sensitivity = -1;
	/**
	 * Ranges 0 to 3. It is set from a device reply or from the spinner position.
	 */
	private int sensitivityLevel;
	private List<CustemObject> sensitivityOptions = new ArrayList<CustemObject>();
	/**
	 * pickingStartTime and pickingEndTime tell result() which time field the shared picker is
	 * filling. Each click sets one of them and clears the other, and result() clears it again
	 * after use.
	 */
	private boolean pickingStartTime;
	private boolean pickingEndTime;
	/**
	 * A no-argument Handler binds to the looper of the thread that runs the field initializer,
	 * which is the activity's main thread. Replies forwarded from receiveIOCtrlData are therefore
	 * handled where views may be touched. msg.what carries the reply type, and the payload sits
	 * under "data".
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch(msg.what){
			case 807:
				// The little-endian int at offset 4 is bucketed: 1–35 maps to level 0 (low), 36–65
				// to 1, 66–95 to 2, and above 95 to 3. For example, 50 gives level 1 and the
				// middle label.
				sensitivity = Packet.byteArrayToInt_Little(data, 4);
				LogUtil.d(">>>返回的灵敏度mSensitivity:" + sensitivity);
				
				if(sensitivity>0){
					if(sensitivity<=35){
						sensitivityLevel = 0;
						sensitivityText.setText(getString(R.string.sen_low));
					} else if(sensitivity>35 && sensitivity<=65){
						sensitivityLevel = 1;
						sensitivityText.setText(getString(R.string.sen_middle));
					}else if(sensitivity>65 && sensitivity<=95){
						sensitivityLevel = 2;
						sensitivityText.setText(getString(R.string.sen_high));
					}else if(sensitivity>95){
						sensitivityLevel = 3;
						sensitivityText.setText(getString(R.string.sen_highest));
					}
				}
				
				// The progress dialog is hidden even when the value is zero or negative and the
				// label stays as it was.
				DialogUtil.hideProgressDialog();
				break;
			// Both delays start from the same moment. The finish dialog appears after 2 s, and at
			// 3 s the progress dialog closes and the activity returns its result. Cases 100000 and
			// 785 follow the same sequence.
			case 805:
				messageHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						DialogUtil.showFinishDialog(context, null);
						
					}
				}, 2000);
				messageHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						DialogUtil.hideProgressDialog();
						finishWithResult();
					}
				}, 3000);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
				int resultTF1 = Packet.byteArrayToInt_Little(data, 32);
				int resultTF2 = Packet.byteArrayToInt_Little(data, 44);
				// Only the int at offset 40 decides the layout. Zero free space shows the
				// no-SD-card tips; any other value hides them.
				int free = Packet.byteArrayToInt_Little(data, 40);//可用空间
				if(free==0){
					noSdcardLayout.setVisibility(View.VISIBLE);
				}else{
					noSdcardLayout.setVisibility(View.GONE);
				}
				
				break;
			case 100000:
				messageHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						DialogUtil.showFinishDialog(context, null);
						
					}
				}, 2000);
				messageHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						DialogUtil.hideProgressDialog();
						finishWithResult();
					}
				}, 3000);
				break;
			// data[5] sets the first list row and data[4] sets the second row and the
			// alarm-schedule panel. Only the exact value 1 counts as on. The array must be at
			// least 6 bytes long.
			case 787:
				LogUtil.d(">>>返回的报警状态,0关闭,1开启:" + data[4] + " 录像:" +data[5]);
				if(data[5]==1){
					intervalItems.get(0).setSelect(true);
				}else{
					intervalItems.get(0).setSelect(false);
				}
				
				if(data[4]==1){
					intervalItems.get(1).setSelect(true);
					alertRecordLayout.setVisibility(View.VISIBLE);
				}else{
					intervalItems.get(1).setSelect(false);
					alertRecordLayout.setVisibility(View.GONE);
				}
				intervalAdapter.notifyDataSetChanged();
				break;
			case 785:
				LogUtil.d("录像模式设置状态:" + Packet.byteArrayToInt_Little(data, 4));
				messageHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						DialogUtil.showFinishDialog(context, null);
						
					}
				}, 2000);
				messageHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						DialogUtil.hideProgressDialog();
						finishWithResult();
					}
				}, 3000);
				
				break;
			case 38409:
				//获取智能录像时间段返回
				LogUtil.d("----------------IOTYPE_USER_IPCAM_GET_ALARM_RECPLAN_RESP----------------------");
                // The reply carries a start time in bytes 4–19 and an end time in bytes 20–35,
                // both as text. trim() drops the zero padding from the fixed slots.
                byte[] startTimeByte = new byte[16];
                byte[] endTimeByte = new byte[16];
                System.arraycopy(data, 4, startTimeByte, 0, startTimeByte.length);
                System.arraycopy(data, 20, endTimeByte, 0, endTimeByte.length);
                String sfStartTime = new String(startTimeByte).trim();
                String ssaveDate = new String(endTimeByte).trim();
                
                // Each weekday has a 4-byte slot from offset 36 to 60, and only the first byte of
                // each slot is checked.
                byte monday = data[36];
                byte tuesday = data[40];
                byte wednesday = data[44];
                byte thursday = data[48];
                byte friday = data[52];
                byte saturday = data[56];
                byte sunday = data[60];
                
                // saveDate collects digits 1–7 for the enabled days, Monday first. For Monday and
                // Wednesday it becomes "13". dispalyDate holds the matching localized names,
                // separated by spaces.
                String saveDate = "";
                String dispalyDate = "";
                
                if(monday==1){
                	saveDate = saveDate + "" + 1;
                	dispalyDate = dispalyDate + getString(R.string.monday1);
                }
                
                if(tuesday==1){
                	saveDate = saveDate + 2;
                	dispalyDate = dispalyDate + " " + getString(R.string.tuesday1);
                }
                
                if(wednesday==1){
                	saveDate = saveDate + 3;
                	dispalyDate = dispalyDate + " " + getString(R.string.wednesday1);
                }
                
                if(thursday==1){
                	saveDate = saveDate + 4;
                	dispalyDate = dispalyDate + " " + getString(R.string.thursday1);
                }
                
                if(friday==1){
                	saveDate = saveDate + 5;
                	dispalyDate = dispalyDate + " " + getString(R.string.friday1);
                }
                
                if(saturday==1){
                	saveDate = saveDate + 6;
                	dispalyDate = dispalyDate + " " + getString(R.string.saturday1);
                }
                
                if(sunday==1){
                	saveDate = saveDate + 7;
                	dispalyDate = dispalyDate + " " + getString(R.string.sunday1);
                }
                
                LogUtil.d(">>>>>saveDate:" + saveDate);
                LogUtil.d(">>>>>saveDate display:" + dispalyDate);
                LogUtil.d(">>>>>sfStartTime:" + sfStartTime);
                LogUtil.d(">>>>>ssaveDate:" + ssaveDate);
                
                // The digit string is stored under the device UID plus "_week". saveRecordSettings
                // later reads it back with contains("1") through contains("7").
                SharedPreferences sp = context.getSharedPreferences("pref_alert_limit", Context.MODE_PRIVATE);  //保存日期
                sp.edit().putString(deviceInfo.UID + "_week", saveDate).commit();

                LogUtil.d("ret2:" + new String(data));
                // This cuts off the seconds, so "08:30:00" shows as "08:30". If the reply holds no
                // ':' the text is shown as received.
                int startColon = sfStartTime.lastIndexOf(":");
                int endColon = ssaveDate.lastIndexOf(":");
                startTimeText.setText(startColon >= 0 ? sfStartTime.substring(0, startColon) : sfStartTime);
                endTimeText.setText(endColon >= 0 ? ssaveDate.substring(0, endColon) : ssaveDate);
                weekDisplay.setText(dispalyDate);
                // isTimeNotBefore splits on ':' and reads index 1, so it only runs when both texts
                // still contain a colon after trimming.
                if(startColon >= 0 && endColon >= 0){
                	updateEndDayVisibility();
                }
				break;
			case 38411:
				LogUtil.d("----------------IOTYPE_USER_IPCAM_SET_ALARM_RECPLAN_RESP----------------------");
                LogUtil.d("ret:" + new String(data));
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("==============onCreate==============");
		setContentView(R.layout.setting_record_mode_activity);
		
		// Both picking flags start false, so a picker result that arrives before either time row
		// is tapped changes neither field.
		pickingStartTime = false;
		pickingEndTime = false;
		context = this;
		uuid = getIntent().getStringExtra("intent_uuid");
        uid = getIntent().getStringExtra("intent_uid");
		// Both lookups compare case-insensitively against the shared lists and stop at the first
		// match.
		for(MyCamera camera: NewMultiViewHanlerActivity.CameraList){
			// camera and deviceInfo stay null if no entry matches both uuid and uid. deviceInfo is
			// dereferenced later without its own check wherever camera is set.
			if( uuid.equalsIgnoreCase(camera.getUUID()) && uid.equalsIgnoreCase(camera.getUID())){
				this.camera = camera;
				break;
			}
		}
		
		for(DeviceInfo info: NewMultiViewHanlerActivity.DeviceList){
			if(uuid.equalsIgnoreCase(info.UUID) && uid.equalsIgnoreCase(info.UID)){
				this.deviceInfo = info;
				break;
			}
		}
		if(camera!=null){
			// The listener is registered before any request is sent, so no reply can arrive before
			// this activity can receive it.
			camera.registerIOTCListener(this);
		}
		
		intervalListView = (ListView)this.findViewById(R.id.intervalLvw);
		confirmLayout = (LinearLayout)this.findViewById(R.id.confirmLayout);
		backLayout = (LinearLayout)this.findViewById(R.id.searchDeviceBackLayout);
		alertRecordLayout = (LinearLayout)this.findViewById(R.id.alertRecordLayout);
		weekRepeatLayout = (RelativeLayout)this.findViewById(R.id.recordWeekRepeat);
		startTimeLayout = (RelativeLayout)this.findViewById(R.id.modeStartTimeLayout);
		endTimeLayout = (RelativeLayout)this.findViewById(R.id.modeEndTimeLayout);
		sensitivityText = (TextView)findViewById(R.id.recordDetectSens);
		endTimeText = (TextView)findViewById(R.id.modeEndTime);
		startTimeText = (TextView)findViewById(R.id.modeStartTime);
		weekDisplay = (TextView)findViewById(R.id.recordWeekDisplay);
		modeEndDayView = (TextView)findViewById(R.id.modeEndDay);
		noSdcardTips = (CenterTextView)findViewById(R.id.settingRecordNosdcard);
		noSdcardTips2 = (TextView)findViewById(R.id.settingRecordNosdcard2);
		noSdcardLayout = (LinearLayout)findViewById(R.id.settingNosdcardLayout);
		noSdcardTips.setText(Html.fromHtml(getString(R.string.setting_nosdcard_tips)));
		noSdcardTips2.setText(Html.fromHtml(getString(R.string.setting_nosdcard_tips2)));
		if(camera != null){
			//请求sd卡是否存在
			camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		}
		// initIntervalList must run before any recording-mode reply is handled, because that
		// handler indexes rows 0 and 1.
		initIntervalList();
		
		noSdcardTips2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, FqaActivity.class);
				intent.putExtra("intent_flag", 0);
				SettingRecordModelActivity.this.startActivity(intent);
			}
		});
		
		intervalListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LogUtil.d("position:" + position + " id:" + id);
				// Each row toggles on its own, so both can be selected at once. Only the last row
				// (index 1) shows or hides the alarm-schedule panel.
				selectedIndex = position;
				if(intervalItems.get(position).isSelect()){
					intervalItems.get(position).setSelect(false);
					if(position==intervalItems.size()-1){
						alertRecordLayout.setVisibility(View.GONE);
					}
				}else{
					intervalItems.get(position).setSelect(true);
					if(position==intervalItems.size()-1){
						alertRecordLayout.setVisibility(View.VISIBLE);
					}
				}
				
				intervalAdapter.notifyDataSetChanged();
			}
		});
		
		startTimeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pickingStartTime = true;
				pickingEndTime = false;
				// One picker is created lazily and shared by both time rows. The flags set just
				// above route its result to the right field.
				if(alertView==null){
					alertView = new AlertView("", context, 1991, 2100, SettingRecordModelActivity.this);
				}
				alertView.show();
				
			}
		});
		
		endTimeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pickingEndTime = true;
				pickingStartTime = false;
				if(alertView==null){
					alertView = new AlertView("", context, 1991, 2100, SettingRecordModelActivity.this);
				}
				alertView.show();
			}
		});
		
		confirmLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The progress dialog opens before saving. saveRecordSettings hides it itself on
				// validation failure; otherwise the device reply handler closes it.
				DialogUtil.showProgressDialog(context, getString(R.string.interval_wait));
				saveRecordSettings();
				
			}
		});
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingRecordModelActivity.this.finish();
			}
		});
		
		weekRepeatLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SettingWeekActivity.class);
				intent.putExtra("intent_uid", uid);
				intent.putExtra("intent_uuid", uuid);
	            // The result arrives in onActivityResult under weekRequestCode.
	            startActivityForResult(intent, weekRequestCode);
			}
		});
		
		//获取智能录像时间段
		if(camera != null && deviceInfo != null){
		// Requests the alarm recording schedule. The reply is parsed in the 38409 case. Because of
		// the check, this is sent only when both the camera and the device record were found.
		byte[] bbp = AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(deviceInfo.ChannelIndex);
		camera.sendIOCtrl(0, 38408, bbp);
		}
		
		// Each string in the array becomes a spinner option, in array order. A picked position is
		// used directly as sensitivityLevel.
		String values[] = this.getResources().getStringArray(R.array.motion_detection_ignore);
		for (int i = 0; i < values.length; i++) {
			CustemObject co = new CustemObject();
			co.data = values[i];
			sensitivityOptions.add(co);
		}

		CustemSpinerAdapter adapter = new CustemSpinerAdapter(this);
		adapter.refreshData(sensitivityOptions, 0);
		spinerPopWindow = new SpinerPopWindow(this);
		spinerPopWindow.setAdatper(adapter);
		spinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				sensitivityLevel = pos;
				 selectSensitivity(pos);
			}
		});
		
		sensitivityText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSpinWindow();
			}
		});
	
	}
	
	private void showSpinWindow() {
        Log.e("", "showSpinWindow");
        
        // Makes the dropdown the same width as the sensitivity label it hangs under.
        spinerPopWindow.setWidth(sensitivityText.getWidth());
        spinerPopWindow.showAsDropDown(sensitivityText);
    }
	
	private void selectSensitivity(int index) {
        if (index >= 0 && index <= sensitivityOptions.size()) {
            CustemObject co = sensitivityOptions.get(index);
            sensitivityText.setText(co.toString());
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == weekRequestCode && Activity.RESULT_OK == resultCode) {
			String display = data.getStringExtra("week");
			LogUtil.d("week:" + display);
			weekDisplay.setText(display);
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops further replies reaching a destroyed activity's handler.
		if(camera!=null){
			camera.unregisterIOTCListener(this);
		}
	}

	/**
	 * Row 0 is continuous recording and row 1 is alarm recording. Other methods rely on this order
	 * when they read or write rows by index.
	 */
	private void initIntervalList(){
		intervalItems = new ArrayList<IntervalItem>();
		
		IntervalItem intervalItem1 = new IntervalItem();
		intervalItem1.setName(getString(R.string.record_fulltime));
		intervalItem1.setSelect(false);
		intervalItems.add(intervalItem1);
		
		IntervalItem intervalItem2 = new IntervalItem();
		intervalItem2.setName(getString(R.string.record_alertime2));
		intervalItem2.setSelect(false);
		intervalItems.add(intervalItem2);
		
		intervalAdapter = new IntervalAdapter(context, intervalItems);

		intervalListView.setAdapter(intervalAdapter);
	
		requestMotionDetect();
	}
	private void requestMotionDetect(){
		if(camera != null){
			//请求录像模式状态
			camera.sendIOCtrl(0, 786, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(deviceInfo.ChannelIndex));
		}
	}
	/**
	 * Frame, session and channel callbacks are left empty; this screen only consumes
	 * receiveIOCtrlData.
	 */
	@Override
	public void receiveFrameData(Camera camera, int channel, byte[] frame) {}

	@Override
	public void receiveFrameData(Camera camera, int channel, Bitmap bitmap) {}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int channel,
			byte[] frame, int frameSize, int frameInfoSize, byte[] frameInfo, boolean isIFrame, int codecId) {}

	@Override
	public void receiveFrameInfo(Camera camera, int channel, long bitRate, int frameRate,
			int onlineNumber, int frameCount, int incompleteFrameCount, int extra) {}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}

	@Override
	public void receiveChannelInfo(Camera camera, int channel, int resultCode) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		LogUtil.d("receiveIOCtrlData->avIOCtrlMsgType" + Integer.toHexString(avIOCtrlMsgType));
		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data", data);
		
		Message msg = messageHandler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void receiveFrameH264Data(Camera camera, int channel, byte[] frame) {}

	/**
	 * Validates and sends the recording mode, then the alarm schedule when alarm recording is on.
	 * If camera is null, nothing is sent.
	 */
	private void saveRecordSettings(){
		if(camera != null){
			boolean full = intervalItems.get(0).isSelect();
			boolean alert = intervalItems.get(1).isSelect();
			int param1 = full?1:0;//表示全天候录像
			int param2 = alert?1:0;//表示报警录像
			// The start time is checked before the end time, so with both empty only the
			// start-time toast appears.
			if(alert && "".equals(startTimeText.getText().toString().trim())){
				DialogUtil.hideProgressDialog();
				Toast.makeText(context, getString(R.string.modeStartTime), Toast.LENGTH_LONG).show();
				return;
			}else if(alert && "".equals(endTimeText.getText().toString().trim())){
				DialogUtil.hideProgressDialog();
				Toast.makeText(context, getString(R.string.modeEndTime), Toast.LENGTH_LONG).show();
				return;
			}
			// Message 784 carries the channel, the alarm flag and then the continuous flag, in
			// that order.
			camera.sendIOCtrl(0, 784, 
					AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(deviceInfo.ChannelIndex, param2, param1));
			if(alert){
				//报警录像
				SharedPreferences sp = getSharedPreferences("pref_alert_limit", Context.MODE_PRIVATE); 
				String week = sp.getString(uid + "_week", null);
				LogUtil.d("初始化的日期数据: " + week);
				
				// 28 bytes are seven little-endian ints, one per weekday from Monday. They stay
				// all zero when no weekday string has been saved for this uid.
				byte[] bRepeat = new byte[28];
				if(week!=null){
					byte[] repeat = Packet.intToByteArray_Little(week.contains("1")?1:0);
					System.arraycopy(repeat, 0, bRepeat, 0, repeat.length);
					
					byte[] repeat2 = Packet.intToByteArray_Little(week.contains("2")?1:0);
					System.arraycopy(repeat2, 0, bRepeat, 4, repeat2.length);
					
					byte[] repeat3 = Packet.intToByteArray_Little(week.contains("3")?1:0);
					System.arraycopy(repeat3, 0, bRepeat, 8, repeat3.length);
					
					byte[] repeat4 = Packet.intToByteArray_Little(week.contains("4")?1:0);
					System.arraycopy(repeat4, 0, bRepeat, 12, repeat4.length);
					
					byte[] repeat5 = Packet.intToByteArray_Little(week.contains("5")?1:0);
					System.arraycopy(repeat5, 0, bRepeat, 16, repeat5.length);
					
					byte[] repeat6 = Packet.intToByteArray_Little(week.contains("6")?1:0);
					System.arraycopy(repeat6, 0, bRepeat, 20, repeat6.length);
					
					byte[] repeat7 = Packet.intToByteArray_Little(week.contains("7")?1:0);
					System.arraycopy(repeat7, 0, bRepeat, 24, repeat7.length);
				}
				
				// ":00" adds seconds, so "08:30" becomes "08:30:00". The eight bytes fill the
				// front of a 16-byte slot and the rest stay zero, matching the layout the schedule
				// reply is parsed from.
				String startTime = startTimeText.getText().toString().trim() +":00";
				String endTime = endTimeText.getText().toString().trim() + ":00";
				// The 68-byte layout is an enable int at 0, start text at 4, end text at 20, the
				// weekday ints at 36 and a next-day int at 64.
				byte[] bByte = new byte[68];
				
				
                byte[] enable = Packet.intToByteArray_Little(1);
                System.arraycopy(enable, 0, bByte, 0, enable.length);
                
                byte[] bStartTime = startTime.getBytes();
                byte[] bEndTime = endTime.getBytes();
                System.arraycopy(startTime.getBytes(), 0, bByte, 4, bStartTime.length);
                System.arraycopy(endTime.getBytes(), 0, bByte, 20, bEndTime.length);
                System.arraycopy(bRepeat, 0, bByte, 36, bRepeat.length);
                
                // The next-day flag mirrors whether the end-day hint is showing, which
                // updateEndDayVisibility sets when the end time is not after the start.
                if(modeEndDayView.getVisibility()==View.VISIBLE){
                	byte[] nextday = Packet.intToByteArray_Little(1);
                	System.arraycopy(nextday, 0, bByte, 64, nextday.length);
				}else{
					byte[] nextday = Packet.intToByteArray_Little(0);
                	System.arraycopy(nextday, 0, bByte, 64, nextday.length);
				}
                
			
                
                camera.sendIOCtrl(0, 38410, bByte);
			}
			
		}
	}
	
	/**
	 * Builds the label for the caller: the continuous name, the alarm name, both joined with "+",
	 * or the close string when neither row is selected.
	 */
	private void finishWithResult(){
		boolean full = intervalItems.get(0).isSelect();
		boolean alert = intervalItems.get(1).isSelect();
		String recordType = "";
		String showStr = "";
		if(full){
			showStr = getString(R.string.record_fulltime);
		}
		
		if(alert){
			if("".equals(showStr)){
				showStr = getString(R.string.record_alertime);
			}else{
				showStr = showStr + "+" + getString(R.string.record_alertime);
			}
		}
		
		if(full||alert){
			recordType = showStr;
		}else{
			recordType = getString(R.string.close);
		}
		
		Intent intent = new Intent();
		intent.putExtra("name", recordType);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	
	/**
	 * Returns true when time1 is the same as or later than time2, comparing hours first and then
	 * minutes. "22:00" against "06:00" gives true, "08:30" against "08:30" gives true, and "08:15"
	 * against "08:30" gives false. Parts that are not numbers throw NumberFormatException, and
	 * text without ':' throws ArrayIndexOutOfBoundsException.
	 */
	private static boolean isTimeNotBefore(String time1, String time2){
        boolean isNotBefore = false;
        String[] times = null;
        times = time1.split(":");
        int hour1 = Integer.valueOf(times[0]);
        int minute1 = Integer.valueOf(times[1]);
        times = time2.split(":");
        int hour2 = Integer.valueOf(times[0]);
        int minute2 = Integer.valueOf(times[1]);
        if(hour1 == hour2){
            if(minute1 >= minute2){
                isNotBefore = true;
            }
        }else{
            if(hour1 >= hour2){
                isNotBefore = true;
            }
        }
        return isNotBefore;
    }
	
	/**
	 * Shows the end-day hint when the end time is not after the start time, and hides it
	 * otherwise.
	 */
	private void updateEndDayVisibility(){
		if(isTimeNotBefore(startTimeText.getText().toString(), endTimeText.getText().toString())){
			modeEndDayView.setVisibility(View.VISIBLE);
		}else{
			modeEndDayView.setVisibility(View.GONE);
		}
	}

	@Override
	public void result(String year, String month, String day) {
		if(pickingStartTime){
			pickingStartTime = false;
			startTimeText.setText(month+":"+ day);
			LogUtil.d("start:year:" + year + " month:" + month + " day:" + day);
		}
		
		if(pickingEndTime){
			LogUtil.d("end:year:" + year + " month:" + month + " day:" + day);
			pickingEndTime = false;
			endTimeText.setText(month+":"+day);
		}
		updateEndDayVisibility();
	}

}
