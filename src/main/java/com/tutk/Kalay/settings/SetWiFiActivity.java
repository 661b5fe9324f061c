/*
 * Lists Wi-Fi networks for a camera so the user can pick one, then hands the choice back to the
 * caller. In AP mode the list comes from the phone's own scan through CommonUtil.getWifiDevice.
 * Otherwise a list request goes to the matched camera, and the reply arrives through the IOTC
 * listener and is parsed on the UI thread by messageHandler. Both paths fill the static arySSID,
 * which NicnameAdapter renders, and message 1 to the handler refreshes the list and resets the
 * pull header. A tapped row opens an input screen, and an OK result from it is forwarded as this
 * activity's result before it closes.
 */
package com.tutk.Kalay.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import talvevik.CommonUtil;
import talvevik.ConstantUtil;
import talvevik.DialogUtil;

import com.mirovel.entity.WifiEntity;
import com.mirovel.p2pcam.prolinkmcam.ApSettingWifiInputActivity;
import com.mirovel.p2pcam.prolinkmcam.R;
import com.mirovel.p2pcam.prolinkmcam.SettingWifiInputActivity;
import com.mirovel.view.SuperSwipeRefreshLayout;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.MyCamera;

import java.util.ArrayList;
import java.util.List;

public class SetWiFiActivity extends Activity implements
		IRegisterIOTCListener{

	private Context context;
	private WifiManager wifiManager;
	/**
	 * Static and public, so the list outlives this activity and any class can reach it; the row
	 * positions passed to the input screens index into it.
	 */
	public static List<Wifis> arySSID = new ArrayList<SetWiFiActivity.Wifis>();
	private ListView wifiListView;
	private NicnameAdapter adapter;
	private TextView statusText;
	private ProgressBar progressBar;
	private ImageView statusImage;
	private SuperSwipeRefreshLayout refreshLayout;
	/**
	 * Decides whether a finished load resets the pull header. It starts as 0, so the load started
	 * from onCreate leaves the header alone.
	 */
	private int searchMode;
	private String deviceUuid, deviceUid,wifiSsid;
	private int selectedPosition = -1;
	private boolean apMode;
    public static ArrayList<WifiEntity> mWifiLists;
	private final int	refreshFromPull = 1;
	private final int	refreshFromButton = 2;
	private MyCamera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.setting_wifi_actiivty);

		deviceUuid = getIntent().getStringExtra("dev_uuid");
		deviceUid = getIntent().getStringExtra("dev_uid");
		// Defaults to AP mode when the extra is absent.
		apMode = getIntent().getBooleanExtra(ConstantUtil.INTENT_IS_APMODE,true);
		wifiSsid = getIntent().getStringExtra(ConstantUtil.INTENT_WIFI_SSID);
		
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Matches the camera by both UUID and UID, ignoring case; if none matches, camera stays
		// null and device requests are skipped.
		for(MyCamera cameraTmp : NewMultiViewHanlerActivity.CameraList){
			if(deviceUuid.equalsIgnoreCase(cameraTmp.getUUID()) 
					&& deviceUid.equalsIgnoreCase(cameraTmp.getUID())){
				camera = cameraTmp;
				break;
			}
		}

		refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.setWifiSwipeLayout);
		LinearLayout backButton = (LinearLayout) findViewById(R.id.addDeviceBack);
		LinearLayout refreshButton = (LinearLayout) findViewById(R.id.wifiRefresh);
		TextView title = (TextView) findViewById(R.id.timeZoneTitle);
		title.setText(getText(R.string.txtWiFiSetting));
		wifiListView = (ListView) findViewById(R.id.lvTimeZone);
		
		// AP-mode scan results are read at once, while the device list arrives later, so only the
		// device path shows a progress dialog, which the reply handler hides.
		if(apMode){
			loadWifiList();
		}
		else{
			requestWifiList();
			DialogUtil.showProgressDialog(context,null);
		}


		wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position refers to arySSID as it was displayed at the moment of the tap.
				selectedPosition = position;
				Intent intent;
				if(apMode){
					intent = new Intent(context,ApSettingWifiInputActivity.class);
					intent.putExtra("intent_uid", deviceUid);
					intent.putExtra("intent_uuid", deviceUuid);
					intent.putExtra("intent_positioin", selectedPosition);
					intent.putExtra("intent_apmode", apMode);
					startActivityForResult(intent,1);
				}
				else{
					intent = new Intent(context,SettingWifiInputActivity.class);
					intent.putExtra("intent_uid", deviceUid);
					intent.putExtra("intent_uuid", deviceUuid);
					intent.putExtra("intent_positioin", selectedPosition);
					intent.putExtra("intent_apmode", apMode);
					startActivityForResult(intent,1);
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchMode = refreshFromButton;
				
				// In AP mode the list is already loaded when message 1 is sent, so the dialog
				// shows for a fixed 1000 ms rather than waiting on a reply.
				if(apMode){
					loadWifiList();
					messageHandler.sendEmptyMessage(1);
					DialogUtil.showProgressDialog(context,null);
					messageHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							DialogUtil.hideProgressDialog();
						}
					}, 1000);
				}
				else{
					requestWifiList();
					DialogUtil.showProgressDialog(context,null);
				}
			}
		});
		
		// 1.set up header view
		View headerView = LayoutInflater.from(refreshLayout.getContext())
				.inflate(R.layout.layout_head, null);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pb_view);
		statusText = (TextView) headerView.findViewById(R.id.text_view);
		statusText.setText(getString(R.string.search_down_refresh));
		statusImage = (ImageView) headerView.findViewById(R.id.image_view);
		progressBar.setVisibility(View.GONE);
		
		// 2.set Head View
		refreshLayout.setHeaderView(headerView);
		

		// A pull refresh sets searchMode so that handler message 1 can finish the header animation
		// once the data is in.
		refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

			@Override
			public void onRefresh() {
				statusText.setText(getString(R.string.search_now_refresh));
				statusImage.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				searchMode = refreshFromPull;
				if(apMode){
					loadWifiList();
					messageHandler.sendEmptyMessage(1);
				}
				else{
					requestWifiList();
				}
			}

			@Override
			public void onPullDistance(int distance) {
				LogUtil.d("debug:distance = " + distance);
			}

			@Override
			public void onPullEnable(boolean enable) {
				LogUtil.d("debug:onPullEnable = " + enable);
				statusText.setText(enable ? getString(R.string.search_pull_refresh) : getString(R.string.search_down_refresh));
			}
		});
	}
	
	/**
	 * Rebuilds arySSID from the phone's scan and skips entries whose SSID is empty or "0x". Each
	 * added entry has status 0, so no row shows the right-hand image. An exception on one entry is
	 * logged and only that entry is skipped. The adapter is created on first use and notified
	 * after that.
	 */
	private void loadWifiList(){
		if(mWifiLists!=null&&mWifiLists.size()>0)
			mWifiLists.clear();
		arySSID.clear();
		mWifiLists = CommonUtil.getWifiDevice(context);
		int iSize = mWifiLists.size();
		for(int i = 0;i < iSize;i++){
			try {
				String ssid = mWifiLists.get(i).getSSID();
				if(ssid.length()==0||"0x".equals(ssid)){
					continue;
				}
				Wifis wifi = new Wifis();
				wifi.setName(ssid);
				wifi.setStatus(0);
				arySSID.add(wifi);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}	
		
		if (adapter == null) {
			adapter = new NicnameAdapter(this.context);
			wifiListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Device callbacks reach this activity only while it is registered, between onStart and
	 * onStop.
	 */
	protected void onStart() {
		super.onStart();
		if(camera!=null)
			camera.registerIOTCListener(this);
	}

	protected void onStop(){
		super.onStop();
		if(camera!=null)
			camera.unregisterIOTCListener(this);
	}

	/**
	 * Clears the current list first so stale rows vanish while the reply is awaited; the reply is
	 * handled under case 833 of messageHandler. Does nothing when no camera matched.
	 */
	private void requestWifiList(){
		LogUtil.d(">>>>发送wifi的查询:"+camera);
		if(camera!=null){
			arySSID.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			camera.sendIOCtrl(
					0,
					832,
					AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
		}
	}
	
	/**
	 * One row holds a display name, a status where 1 or more shows the check image, and, for rows
	 * from the device, the parsed access point record.
	 */
	public class Wifis {
		String name;

		int status;

		AVIOCTRLDEFs.SWifiAp wifiAp;
		
		public AVIOCTRLDEFs.SWifiAp getWifiAp() {
			return wifiAp;
		}

		public void setWifiAp(AVIOCTRLDEFs.SWifiAp wifiAp) {
			this.wifiAp = wifiAp;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}

	public class NicnameAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public NicnameAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return arySSID.size();
		}

		public Object getItem(int position) {

			return arySSID.get(position);
		}

		public long getItemId(int position) {
			return -1;
		}

		/**
		 * Reuses recycled views through ViewHolder tags. Status values from the device are signed
		 * bytes, so a negative status hides the image just as 0 does.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_nickname, null);
				holder = new ViewHolder();
				holder.Nickname = (TextView) convertView
						.findViewById(R.id.txtName);
				holder.imgRight = (ImageView) convertView
						.findViewById(R.id.imgRight);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder != null) {
				holder.Nickname.setText(arySSID.get(position).name);
			}

			if (arySSID.get(position).getStatus() >= 1)
				holder.imgRight.setVisibility(View.VISIBLE);
			else
				holder.imgRight.setVisibility(View.GONE);

			return convertView;
		}

		public class ViewHolder {
			public ImageView imgRight;

			public TextView Nickname;
		}
	}
	

    @Override
    public void receiveFrameData(Camera camera, int avChannel, byte[] buf) {

    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfo, boolean isIframe, int codecId) {

    }

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount, int extraInfo) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		LogUtil.d("receiveIOCtrlData->avIOCtrlMsgType" + Integer.toHexString(avIOCtrlMsgType) + " byte:" + new String(data));
		// Replies from other cameras are ignored. The payload is copied into a Bundle and posted
		// to messageHandler, so parsing and view updates run on the thread that created the
		// handler, which is the activity's main thread.
		if(this.camera == camera){
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = messageHandler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			messageHandler.sendMessage(msg);
		}
	}
		
	/**
	 * msg.what is either a device message type passed on by receiveIOCtrlData or 1, the internal
	 * signal that the list is ready.
	 */
	Handler messageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
	            case 833: {
	                // The first 4 bytes are a little-endian entry count; null data or fewer than 4
	                // bytes counts as 0 entries.
	                int nApCnt = (data != null && data.length >= 4) ? Packet.byteArrayToInt_Little(data, 0) : 0;
	                int nSize = AVIOCTRLDEFs.SWifiAp.getTotalSize();

	                if (arySSID.size() > 0) {
	                    arySSID.clear();
	                }
	                // Requires room for at least one full entry: 4 count bytes, 32 SSID bytes and
	                // 4 single-byte fields, 40 in all.
	                if (nApCnt > 0 && (data.length >= 40)) {

	                    for (int i = 0; i < nApCnt; i++) {
	                        // Entry i starts at i * nSize + 4, and the 36 bytes it reads end at i
	                        // * nSize + 40. The loop stops once that end passes the buffer, so a
	                        // count larger than the payload is trimmed. For example, with nApCnt 3
	                        // and data.length of 2 * nSize + 30, entry 2 would need 2 * nSize + 40
	                        // bytes, so the loop breaks after two rows.
	                        if ((i * nSize + 4 + 32 + 4) > data.length)
	                            break;

	                        // Add detail info to Wifis list.

	                        byte[] ssid = new byte[32];

	                        System.arraycopy(data, i * nSize + 4, ssid, 0, ssid.length);

	                        // After the 32-byte SSID come four single bytes in order: mode,
	                        // encryption type, signal and status.
	                        byte mode = data[i * nSize + 4 + 32];
	                        byte enctype = data[i * nSize + 4 + 32 + 1];
	                        byte signal = data[i * nSize + 4 + 32 + 2];
	                        byte status = data[i * nSize + 4 + 32 + 3];

	                        LogUtil.d(" mode:" + mode + " enctype:" + enctype + " signal:" + signal + " status:" + status);

	                        AVIOCTRLDEFs.SWifiAp zWifiAp = new AVIOCTRLDEFs.SWifiAp(ssid, mode, enctype, signal, status);

	                        Wifis zWifis = new Wifis();
	                        // CommonUtil.getString turns the fixed 32-byte field into the
	                        // displayed name.
	                        zWifis.setName(CommonUtil.getString(zWifiAp.ssid));
	                        zWifis.setStatus(status);
	                        zWifis.setWifiAp(zWifiAp);

	                        arySSID.add(zWifis);
	                    }
	                }
	                // An empty or short reply also ends the wait, with an empty list.
	                DialogUtil.hideProgressDialog();
	                // Message 1 refreshes the adapter and, after a pull, resets the header.
	                messageHandler.sendEmptyMessage(1);
	               
	                break;
				}
				case 1:{
					// Only a pull refresh changes the header; button refreshes and the initial
					// load leave it as it is.
					if(searchMode == refreshFromPull){
	        			refreshLayout.setRefreshing(false);
						progressBar.setVisibility(View.GONE);
						statusImage.setImageResource(R.drawable.search_fresh_finish);
						statusImage.setVisibility(View.VISIBLE);
						statusText.setText(getString(R.string.search_finish_refresh));
					}
					if (adapter == null) {
						adapter = new NicnameAdapter(context);
						wifiListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					break;
				}
				default:{
					break;
				}
			}
		}};
	
	@Override
	public void receiveFrameH264Data(Camera camera, int avChannel, byte[] buf) {
		
	}
	
	/**
	 * Acts only on request 1 with RESULT_OK. The input screen's extras are copied to a new Intent
	 * and returned as this activity's result before it finishes, so the choice travels back to the
	 * screen that started this one. Any other result leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		switch(requestCode){
		case 1:
			switch(resultCode){
			case RESULT_OK:
				Bundle bundle = data.getExtras();
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK,intent);
				finish();
				break;
			}
			break;
		}
	}
}
