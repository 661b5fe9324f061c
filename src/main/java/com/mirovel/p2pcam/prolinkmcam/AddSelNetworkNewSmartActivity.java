/*
 * Lets the user choose the Wi-Fi network and password to give a camera, then passes them to
 * AddDeviceSearchActivity. onStart reads the phone's current SSID through WifiAdmin and fills the
 * SSID field, plus any password saved for it in the local database. wifiConnected repeats this
 * when the receiver reports a connection. The confirm button saves the pair to the database before
 * starting the search, and asks first when the password is empty. A drop-down popup lists
 * wifiItems, whose first row opens the system Wi-Fi settings. Back, from the title bar or the key,
 * asks for confirmation and then closes the activities registered with ActivityTaskManager.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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

public class AddSelNetworkNewSmartActivity extends Activity implements
		View.OnClickListener, DialogCallback,IWifiBroadcastCallback {

	private final static String TAG = "AddSelNetworkActivity";
	private Context context;
	private TextView ssidText;
	private TextView networkText;
	private EditText pwdEdit;
	/**
	 * Last SSID read from WifiAdmin; it is refreshed on every onStart and every wifiConnected
	 * callback.
	 */
	private String currentSsid;
	/**
	 * Rows of the network popup. The adapter is handed this same list, so index 0 must stay the
	 * settings row that the popup's click handler treats specially.
	 */
	private List<WifiItem> wifiItems;
	private WifiAdmin wifiAdmin;
	private CheckBox pwdEyeCheck;
	/**
	 * Created on the first showWifiPopup call and reused afterwards, so its showing state decides
	 * whether the next click opens or closes it.
	 */
	WifiListPopup wifiPopup;
	
	/**
	 * Replaced on every onStart and unbound in onStop, so its callbacks reach this activity only
	 * between those two calls.
	 */
	private WifiReceiver wifiReceiver;

	private String uid;
	private boolean addDeviceWithScan;

	/**
	 * Confirm button of the exit dialog: asks ActivityTaskManager to close every activity
	 * registered with it, including this one, which registers itself at the end of onCreate.
	 */
	@Override
	public void onSureClick() {
		ActivityTaskManager.getInstance().closeAllActivity();
	}

	@Override
	public void onCancelClick() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "============onCreate===============");
		setContentView(R.layout.add_sel_network_activity);
		context = this;
		initTitle();
		Intent intent = this.getIntent();
		uid = intent.getStringExtra("intent_uid");
		addDeviceWithScan = intent.getBooleanExtra("addDeviceWithScan", false);

		Button btnNetWork = (Button) findViewById(R.id.btnSelNetwork);
		ssidText = (TextView) findViewById(R.id.tvSelSsid);
		networkText = (TextView) findViewById(R.id.tvSelNetwork);
		pwdEdit = (EditText) findViewById(R.id.edtSelPwd);
		pwdEyeCheck = (CheckBox) findViewById(R.id.cbPasswordEye);
		// The field starts with the password visible, paired with the closed-eye drawable; the
		// listener below always swaps the input type and the drawable together.
		pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		pwdEyeCheck.setButtonDrawable(R.drawable.ic_eye_close);
		btnNetWork.setOnClickListener(this);
		networkText.setOnClickListener(this);

		// Index 0 is the fixed change-Wi-Fi entry. The popup opens system settings for index 0
		// and, for any other index, loads that row's text as the SSID.
		wifiItems = new ArrayList<AddSelNetworkNewSmartActivity.WifiItem>();
		WifiItem wifiItem = new WifiItem();
		wifiItem.setText(getString(R.string.add_network_change_wifi));
		wifiItem.setDetail("");
		wifiItems.add(wifiItem);

		pwdEyeCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							pwdEyeCheck
									.setButtonDrawable(R.drawable.ic_eye_close);
						} else {
							pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							pwdEyeCheck.setButtonDrawable(R.drawable.ic_eye_on);
						}
						// Changing the input type can move the caret, so it is put back after the
						// last character.
						moveCursorToEnd();
					}
				});
		// Registering here is what lets onSureClick's closeAllActivity finish this screen too.
		ActivityTaskManager.getInstance().putActivity(
				AddSelNetworkNewSmartActivity.class.getName(), this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.i(TAG, "===========onStart===============");
		// A fresh WifiAdmin, scan and SSID read on every start, so returning from the settings
		// screen shows whatever network the phone joined there.
		wifiAdmin = new WifiAdmin(context);
		wifiAdmin.startScan();
		currentSsid = getCurrentSsid();
		loadWifiInfo(currentSsid);
		// The receiver calls back into this activity; wifiConnected is the only callback here that
		// does anything, reloading the SSID and password.
		wifiReceiver = new WifiReceiver(context);
		wifiReceiver.setSelNetworkActivity(this);
	}

	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the popup and resets the arrow, then unbinds the receiver created in onStart,
		// keyed by this class name.
		dismissWifiList();
		wifiReceiver.setUnbindReceiver(AddSelNetworkNewSmartActivity.class.getName());
	}

	private void initTitle() {
		MyAppTitle myAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		myAppTitle.initViewsVisible(true, true, false, false);
		myAppTitle.setAppTitle(getString(R.string.add_network_input_pwd));
		myAppTitle
				.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {

					@Override
					public void onLeftButtonClick(View v) {
						// The title-bar back button shows the same confirmation as the back key,
						// and confirming reaches onSureClick.
						DialogUtil.showSureAndCancelDialog(context,
								AddSelNetworkNewSmartActivity.this,
								getString(R.string.confirm_exit_camera_config));
					}
				});
		myAppTitle
				.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {

					@Override
					public void OnRightButtonClick(View v) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSelNetwork:
			// The SSID is taken from the text view, which holds either the current network or the
			// one loaded from the popup.
			final String ssid = ssidText.getText().toString();
			final String pwd = pwdEdit.getText().toString();
			// 将网络密码存入数据库中
			DatabaseManager database = DatabaseManager.getInstance(context);
			database.open();
			// A result of zero or more is treated as an existing record, and its password is
			// overwritten; a negative result inserts a new row.
			if (database.checkWifiData(ssid) >= 0) {
				int row = database.updateWifi(ssid, pwd);
				LogUtil.d("更新wifi信息:" + row);
			} else {
				long id = database.createWifi(ssid, pwd);
				LogUtil.d("插入wifi信息:" + id);
			}
			database.close();
			// An empty password only triggers a warning: confirming still starts the search with
			// the empty value, and cancelling stays here. The pair has already been saved either
			// way.
			if (pwd.equals("")) {
				DialogUtil.showSureAndCancelDialog(context, new DialogCallback() {

					@Override
					public void onSureClick() {
						startDeviceSearch(ssid, pwd);
					}

					@Override
					public void onCancelClick() {

					}
				}, getString(R.string.tips_wifi_no_password_prompt));
			} else {
				startDeviceSearch(ssid, pwd);
			}
			break;
		case R.id.tvSelNetwork:
			showWifiPopup(ssidText);
			break;
		}
	}

	/**
	 * The password type passed on is 3 when a password was entered and 2 when it is empty; for
	 * example, pwd "" gives 2.
	 */
	private void startDeviceSearch(String ssid, String pwd) {
		int pwdType = 3;
		if ("".equals(pwd)) {
			pwdType = 2;
		}
		LogUtil.d("是否有密码:" + pwdType);
		Intent intent = new Intent(context, AddDeviceSearchActivity.class);
		intent.putExtra("intent_uid", uid);
		intent.putExtra("intent_wifi_ssid", ssid);
		intent.putExtra("intent_wifi_pwd", pwd);
		intent.putExtra("intent_wifi_pwd_type", pwdType);
		startActivity(intent);
	}

	private void loadWifiInfo(String ssid) {
		// A null SSID, or one containing "unknown ssid", becomes empty, so the field is blank and
		// the database query runs for the empty string.
		if (ssid == null || ssid.contains("unknown ssid")) {
			ssid = "";
		}
		String tempSsid = "";
		ssidText.setText(ssid);
		// Cleared first, so an SSID with no saved record shows no password left over from an
		// earlier selection.
		pwdEdit.setText("");
		DatabaseManager database = DatabaseManager.getInstance(context);
		database.open();
		Cursor cursor = database.queryWifi(ssid);
		LogUtil.d("获得wifi的数据库的大小:" + cursor.getCount());
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				tempSsid = cursor.getString(cursor.getColumnIndex("ssid"));
				String pwd = cursor.getString(cursor.getColumnIndex("pwd"));
				// Any stored SSID that is a non-empty substring of the requested one matches, and
				// the last match in cursor order wins. For "HomeNet", with rows "Home" then
				// "HomeNet", the field ends up holding the HomeNet password.
				if (!"".equals(tempSsid)
						&& ssid.contains(tempSsid))
					pwdEdit.setText(pwd);
			}

		}
		cursor.close();
		database.close();
		moveCursorToEnd();
	}

	/**
	 * 将光标移至文本框的末尾
	 */
	private void moveCursorToEnd() {
		Editable text = pwdEdit.getText();
		Selection.setSelection(text, text.length());
	}

	private String getCurrentSsid() {
		return wifiAdmin.getSSID();
	}

	private void showArrowUp() {
		networkText.setBackgroundResource(R.drawable.add_sel_wifi_arrow_up);
	}

	/**
	 * Checks for a popup not yet created; the down-arrow reset runs in both cases. This is also
	 * what the popup's dismiss listener runs.
	 */
	private void dismissWifiList() {
		if (wifiPopup != null)
			wifiPopup.dismiss();
		networkText.setBackgroundResource(R.drawable.add_sel_wifi_arrow_down);
	}

	private void showWifiPopup(View parent) {
		if (wifiPopup == null) {
			wifiPopup = new WifiListPopup(this);
		}
		// The listener is set again on every call, so the arrow is reset however the popup closes,
		// including by an outside touch.
		wifiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				dismissWifiList();
			}
		});
		LogUtil.d(TAG, "弹出框消失"+wifiPopup.isShowing());
		// Works as a toggle: a second click on the network text while the list is open closes it.
		if (wifiPopup.isShowing()) {
			LogUtil.d(TAG, "弹出框消失");
			dismissWifiList();
		} else {
			wifiPopup.showAsDropDown(parent);
			showArrowUp();
		}
	}

	/**
	 * Binds the shared wifiItems list to setting_interval_listitem rows and reuses inflated rows
	 * through ViewHolder tags; only the item text is shown, and the icon is always hidden.
	 */
	public class WifiResutlAdapter extends BaseAdapter {
		private Context context;
		private List<WifiItem> items;

		public WifiResutlAdapter(Context c, List<WifiItem> items) {
			this.context = c;
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			WifiItem wifiItem = (WifiItem) getItem(position);

			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.setting_interval_listitem, null);
				holder = new ViewHolder();
				holder.ssid = (TextView) convertView
						.findViewById(R.id.intervalName);
				holder.intervalIcon = (ImageView) convertView
						.findViewById(R.id.intervalIcon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only row 0, the settings entry, has its text colour set here, to the line colour.
			if (position == 0) {
				holder.ssid.setTextColor(getResources().getColor(R.color.line));
			}
			holder.ssid.setText(wifiItem.getText());
			holder.intervalIcon.setVisibility(View.GONE);
			return convertView;
		}

		public final class ViewHolder {
			public TextView ssid;
			public ImageView intervalIcon;

		}

	}

	class WifiItem {
		String text;
		String detail;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}

	}

	/**
	 * Full-width, content-height, focusable drop-down that shows the wifiItems list with the tips
	 * text hidden.
	 */
	class WifiListPopup extends PopupWindow {
		Activity activity;
		private View contentView;

		public WifiListPopup(Activity activity) {
			this.activity = activity;
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(
					R.layout.dialog_popupwindow_dialog, null);
			ListView listView = (ListView) contentView
					.findViewById(R.id.searchLocalCamera);
			TextView textView = (TextView) contentView
					.findViewById(R.id.searchLocalTips);
			textView.setVisibility(View.GONE);
			WifiResutlAdapter wifiAdapter = new WifiResutlAdapter(activity,
					wifiItems);
			listView.setAdapter(wifiAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					LogUtil.d(TAG, "当前点击的位置" + arg2);
					// Position 0 opens the system Wi-Fi settings, using the
					// Settings$WifiSettingsActivity component from API 11 and the
					// wifi.WifiSettings class before that.
					if (arg2 == 0) {
						Intent intent = new Intent();
						if (Build.VERSION.SDK_INT >= 11)
							intent.setClassName("com.android.settings",
									"com.android.settings.Settings$WifiSettingsActivity");
						else
							intent.setClassName("com.android.settings",
									"com.android.settings.wifi.WifiSettings");
						startActivity(intent);
					} else {
						String ssid = wifiItems.get(arg2).getText();
						loadWifiInfo(ssid);
					}
				}
			});
			setContentView(contentView);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			// A tap released above the top of pop_layout dismisses the popup; returning true
			// consumes every touch on the content view.
			contentView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int height = contentView.findViewById(R.id.pop_layout)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							wifiPopup.dismiss();
							LogUtil.d(TAG, "ontouch响应隐藏请求=====");
						}
					}
					return true;
				}
			});
		}

	}
	
	
	@Override
	public void scanResultAvailable() {
		
	}

	@Override
	public void wifiDisconnected() {
	
	}

	@Override
	public void wifiConnecting() {
	
	}

	/**
	 * Re-reads the SSID, then reloads the field and the saved password, which discards anything
	 * the user typed.
	 */
	@Override
	public void wifiConnected() {
		currentSsid = getCurrentSsid();
		loadWifiInfo(currentSsid);
	}

	@Override
	public void retDistected() {
		
	}

	@Override
	public void networkDisconnected(String ssid) {
		  
	}

	@Override
	public void networkConnected(String ssid) {
		

	}

	@Override
	public void networkConnecting(String conecttingAddr) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event shows the exit dialog; held-key repeats fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			DialogUtil.showSureAndCancelDialog(context, this,
					getString(R.string.confirm_exit_camera_config));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
