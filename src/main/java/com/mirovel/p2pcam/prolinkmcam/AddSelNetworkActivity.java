/*
 * Collects the Wi-Fi name and password that are passed on to the QR-code screen. On each start it
 * reads the current SSID through WifiAdmin, shows it, and fills the password from the rows the
 * database returns for that SSID. A dropdown popup lists wifiList, whose first entry opens the
 * system Wi-Fi settings; picking any other entry reloads the SSID and its stored password.
 * Pressing the button saves the pair to the database, updating or inserting, and then opens
 * AddGennerateQcodeActivity with both values. A WifiReceiver created in onStart reports connection
 * events, and only wifiConnected acts on them by refreshing the fields.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.dao.IWifiBroadcastCallback;
import com.mirovel.receiver.WifiReceiver;
import com.mirovel.util.ActivityTaskManager;
import com.mirovel.util.WifiAdmin;
import com.mirovel.view.MyAppTitle;
import com.pelmelia.utils.LogUtil;

import general.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * DialogCallback receives the answer to the exit dialog raised by the title's left button and by
 * the back key. Of the IWifiBroadcastCallback methods, only wifiConnected has a body.
 */
public class AddSelNetworkActivity extends Activity implements View.OnClickListener, DialogCallback, IWifiBroadcastCallback {

	private static final String TAG = "AddSelNetworkActivity";

	private Context context;
	private TextView ssidView;
	private EditText pwdEdit;
	private TextView networkView;
	private WifiPopupWindow popupWindow;
	private WifiAdmin wifiAdmin;
	/**
	 * Entry 0 is the shortcut to the system settings, added in onCreate; the adapter colours
	 * position 0 and the click handler treats it as the settings shortcut, so it must stay first.
	 */
	private List<WifiInfo2> wifiList;
	private WifiReceiver wifiReceiver;
	/**
	 * Holds the latest SSID from WifiAdmin; it is refreshed in onStart and in wifiConnected.
	 */
	private String ssid;
	private CheckBox eyeCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "============onCreate===============");
		setContentView(R.layout.add_sel_network_activity);
		context = this;
		initTitle();
		getIntent();
		Button btnSelNetwork = (Button) findViewById(R.id.btnSelNetwork);
		ssidView = (TextView) findViewById(R.id.tvSelSsid);
		networkView = (TextView) findViewById(R.id.tvSelNetwork);
		pwdEdit = (EditText) findViewById(R.id.edtSelPwd);
		eyeCheckBox = (CheckBox) findViewById(R.id.cbPasswordEye);
		// 0x91 is text class plus the visible-password variation, so the password starts out
		// readable; this matches the eye box, checked in the layout, and the closed-eye icon.
		pwdEdit.setInputType(0x91);
		eyeCheckBox.setButtonDrawable(R.drawable.ic_eye_close);
		btnSelNetwork.setOnClickListener(this);
		networkView.setOnClickListener(this);
		wifiList = new ArrayList<WifiInfo2>();
		// 第一项：进入系统wifi设置
		WifiInfo2 wifi = new WifiInfo2();
		wifi.setSsid(getString(R.string.add_network_change_wifi));
		wifi.setPwd("");
		wifiList.add(wifi);
		eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogUtil.d("isChecked:" + isChecked);
				if (isChecked) {
					pwdEdit.setInputType(0x91);
					eyeCheckBox.setButtonDrawable(R.drawable.ic_eye_close);
				} else {
					// 0x81 is text class plus the password variation, which masks the characters;
					// 0x91 on the other branch shows them.
					pwdEdit.setInputType(0x81);
					eyeCheckBox.setButtonDrawable(R.drawable.ic_eye_on);
				}
				// After either toggle the caret goes back after the last character, so typing
				// continues at the end of the password.
				moveCursorToEnd();
			}
		});
		// Registered by class name so that closeAllActivity in onSureClick also finishes this
		// screen.
		ActivityTaskManager.getInstance().putActivity(AddSelNetworkActivity.class.getName(), AddSelNetworkActivity.this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.i(TAG, "===========onStart===============");
		wifiAdmin = new WifiAdmin(context);
		// A new WifiAdmin is built on every start, and a scan is requested before the SSID is
		// read.
		wifiAdmin.startScan();
		ssid = getCurrentSsid();
		// Runs on every start, so a password typed before the activity was stopped is replaced by
		// the stored one or cleared.
		updateSsidInfo(ssid);
		wifiReceiver = new WifiReceiver(context);
		// The receiver keeps this activity so its events reach the callback methods below; onStop
		// unbinds it by the same class-name key.
		wifiReceiver.setSelNetworkActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The popup is closed and the arrow reset before the screen stops, so it is not left open
		// on return.
		collapseDropdown();
		wifiReceiver.setUnbindReceiver(AddSelNetworkActivity.class.getName());
	}

	private void initTitle() {
		MyAppTitle myAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		myAppTitle.initViewsVisible(true, true, false, false);
		myAppTitle.setAppTitle(getString(R.string.add_network_input_pwd));
		myAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {

			@Override
			public void onLeftButtonClick(View v) {
				DialogUtil.showSureAndCancelDialog(context, AddSelNetworkActivity.this, getString(R.string.confirm_exit_camera_config));
			}
		});
		myAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {

			@Override
			public void OnRightButtonClick(View v) {
			}
		});
	}

	@Override
	public void onSureClick() {
		// Confirming the exit dialog finishes every activity registered with ActivityTaskManager,
		// this one included.
		ActivityTaskManager.getInstance().closeAllActivity();
	}

	@Override
	public void onCancelClick() {

	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSelNetwork:
			// The SSID is read from the text view, so it is "" when updateSsidInfo blanked an
			// unknown or null SSID.
			String ssid = ssidView.getText().toString();
			String pwd = pwdEdit.getText().toString();
			// 存入数据库
			DatabaseManager dbManager = DatabaseManager.getInstance(context);
			dbManager.open();
			int point = dbManager.checkWifiData(ssid);
			// A non-negative result from checkWifiData is treated as an existing record and
			// updated in place; a negative one creates a new record.
			if (point >= 0) {
				long resultCode = dbManager.updateWifi(ssid, pwd);
				LogUtil.d("更新wifi信息:" + resultCode);
			} else {
				long resultCode = dbManager.createWifi(ssid, pwd);
				LogUtil.d("插入wifi信息:" + resultCode);
			}
			dbManager.close();
			// The QR screen receives the same SSID and password that were just saved.
			Intent intent = new Intent(context, AddGennerateQcodeActivity.class);
			// 传递ssid
			intent.putExtra("intent_wifi_ssid", ssid);
			// 传递pwd
			intent.putExtra("intent_wifi_pwd", pwd);
			startActivity(intent);
			break;
		case R.id.tvSelNetwork:
			toggleDropdown(ssidView);
			break;
		default:
			break;
		}
	}

	private void updateSsidInfo(String ssid) {
		// A null SSID or one containing the "unknown ssid" marker becomes "", so the field is
		// blank and the query runs with "".
		if (ssid == null || ssid.contains("unknown ssid")) {
			ssid = "";
		}
		ssidView.setText(ssid);
		// The password is cleared first, so an SSID with no matching row shows an empty password
		// rather than the previous one.
		pwdEdit.setText("");
		DatabaseManager dbManager = DatabaseManager.getInstance(context);
		dbManager.open();
		Cursor cursor = dbManager.queryWifi(ssid);
		LogUtil.d("获得wifi的数据库的大小:" + cursor.getCount());
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String selSsid = cursor.getString(cursor.getColumnIndex("ssid"));
				String pwd = cursor.getString(cursor.getColumnIndex("pwd"));
				// Rows with an empty ssid are skipped. The match is a substring test, so a stored
				// "Cafe" also fills the password for a current "Cafe_5G". When several rows match,
				// the last one in cursor order wins, because each match overwrites the text.
				if (!"".equals(selSsid)) {
					if (ssid.contains(selSsid)) {
						pwdEdit.setText(pwd);
					}
				}
			}
		}
		cursor.close();
		dbManager.close();
		// Leaves the caret after the loaded password.
		moveCursorToEnd();
	}

	/** 强制移到最后 */
	private void moveCursorToEnd() {
		Editable etable = pwdEdit.getText();
		Selection.setSelection(etable, etable.length());
	}

	private String getCurrentSsid() {
		String ssid = wifiAdmin.getSSID();
		return ssid;
	}

	/** 向上箭头 */
	private void setArrowUp() {
		networkView.setBackgroundResource(R.drawable.add_sel_wifi_arrow_up);
	}

	/** 隐藏下拉列表 */
	private void collapseDropdown() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		networkView.setBackgroundResource(R.drawable.add_sel_wifi_arrow_down);
	}

	/** 展开或隐藏下拉列表 */
	private void toggleDropdown(View v) {
		// The popup is built once and reused; the dismiss listener is reattached on every toggle.
		if (popupWindow == null) {
			popupWindow = new WifiPopupWindow(this);
		}
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// A popup closed by an outside touch or the back key also gets its arrow turned
				// back down.
				collapseDropdown();
			}
		});
		LogUtil.d(TAG, "弹出框消失" + popupWindow.isShowing());
		// A click while the popup is showing collapses it; otherwise it opens under the SSID view
		// and the arrow points up.
		if (popupWindow.isShowing()) {
			LogUtil.d(TAG, "弹出框消失");
			collapseDropdown();
		} else {
			popupWindow.showAsDropDown(v);
			setArrowUp();
		}
	}

	/** 下拉列表自定义实现 */
	class WifiPopupWindow extends PopupWindow {

		private View contentView;
		Activity activity;

		public WifiPopupWindow(Activity context) {
			this.activity = context;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.dialog_popupwindow_dialog, null);
			ListView wifiResultList = (ListView) contentView.findViewById(R.id.searchLocalCamera);
			TextView tvLocalSearch = (TextView) contentView.findViewById(R.id.searchLocalTips);
			tvLocalSearch.setVisibility(View.GONE);
			// The adapter wraps the activity's own wifiList rather than a copy made here.
			wifiResultList.setAdapter(new WifiResutlAdapter(context, wifiList));
			wifiResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LogUtil.d(TAG, "当前点击的位置" + position);
					// Position 0 opens the system Wi-Fi settings, and the component name depends
					// on the SDK level: API 11 and above use Settings$WifiSettingsActivity. Any
					// other position loads that entry's SSID and its stored password.
					if (position == 0) {
						Intent selfIntent = new Intent();
						/* 根据版本号进入设置wifi界面 */
						if (Build.VERSION.SDK_INT >= 11) {
							selfIntent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
						} else {
							selfIntent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
						}
						startActivity(selfIntent);
					} else {
						String ssid = wifiList.get(position).getSsid();
						updateSsidInfo(ssid);
					}
				}
			});
			setContentView(contentView);
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Being focusable lets the popup receive touches and the back key ahead of the
			// activity.
			this.setFocusable(true);
			
			contentView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// An ACTION_UP above the top of pop_layout dismisses the popup. For example,
					// with the top at 120 a release at y 80 closes it, while one at y 200 leaves
					// it open.
					View pop = contentView.findViewById(R.id.pop_layout);
					int height = pop.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							popupWindow.dismiss();
							LogUtil.d(TAG, "ontouch响应隐藏请求=====");
						}
					}
					// Returns true for every event, so all touches on the content view are
					// consumed here.
					return true;
				}
			});
		}
	}

	/**
	 * Holds one list entry: the label shown in the dropdown and a password.
	 */
	class WifiInfo2 {
		String ssid;
		String pwd;

		public String getSsid() {
			return ssid;
		}

		public void setSsid(String ssid) {
			this.ssid = ssid;
		}

		public void setPwd(String pwd) {
			this.pwd = pwd;
		}
	}

	public class WifiResutlAdapter extends BaseAdapter {

		private List<WifiInfo2> wifiInfos;
		private Context context;

		public WifiResutlAdapter(Context context, List<WifiInfo2> wifiInfos) {
			this.context = context;
			this.wifiInfos = wifiInfos;
		}

		@Override
		public int getCount() {
			return wifiInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return wifiInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are recycled through a ViewHolder kept in the view's tag, and only position 0
		 * is given the line colour.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			WifiInfo2 wifi = (WifiInfo2) getItem(position);
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.setting_interval_listitem, null);
				holder = new ViewHolder();
				holder.ssid = (TextView) convertView.findViewById(R.id.intervalName);
				holder.intervalIcon = (ImageView) convertView.findViewById(R.id.intervalIcon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				holder.ssid.setTextColor(getResources().getColor(R.color.line));
			}
			holder.ssid.setText(wifi.getSsid());
			// The icon slot of the reused row layout is hidden for every entry.
			holder.intervalIcon.setVisibility(View.GONE);
			return convertView;
		}

		public final class ViewHolder {
			public TextView ssid;
			public ImageView intervalIcon;
		}
	}

	@Override
	public void retDistected() {

	}

	@Override
	public void scanResultAvailable() {

	}

	@Override
	public void networkConnected(String bssid) {

	}

	@Override
	public void networkConnecting(String bssid) {

	}

	@Override
	public void networkDisconnected(String bssid) {

	}

	@Override
	public void wifiConnected() {
		// A new connection re-reads the SSID and reloads its stored password, replacing whatever
		// is in the fields.
		ssid = getCurrentSsid();
		updateSsidInfo(ssid);
	}

	@Override
	public void wifiConnecting() {

	}

	@Override
	public void wifiDisconnected() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press shows the exit confirmation and consumes the key; auto-repeats and
		// other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			DialogUtil.showSureAndCancelDialog(context, this, getString(R.string.confirm_exit_camera_config));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
