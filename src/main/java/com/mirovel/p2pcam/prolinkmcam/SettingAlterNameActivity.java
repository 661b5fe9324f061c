/*
 * Lets the user rename one camera. On confirm, the trimmed name goes to the push server in a GET
 * request, together with the camera UID and the app token id stored in preferences. The HTTP
 * callback passes the outcome to `handler` as a message. On success, `handler` writes the name to
 * the database and to the shared `DeviceInfo`, then returns `RESULT_OK` after one second. On
 * failure it shows an error dialog.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import talvevik.DialogCallback;
import talvevik.DialogUtil;
import talvevik.ToastUtil;

import com.okhttplib.HttpInfo;
import com.okhttplib.OkHttpUtil;
import com.okhttplib.callback.Callback;
import com.mirovel.util.PrefUtil;
import com.pelmelia.utils.LogUtil;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import general.DatabaseManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SettingAlterNameActivity extends Activity {

	/**
	 * Matched from the shared camera list in `onCreate`. Only its UID is read, when the URL is
	 * built.
	 */
	private MyCamera camera;
	private Context context;
	private LinearLayout backLayout;
	private EditText nameEdit;
	private Button sureButton;
	
	/**
	 * `successWhat` and `failWhat` are the `what` codes that select the branch in `handler`.
	 */
	private final int successWhat = 0;
	private final int failWhat = 1;
	
	/**
	 * Supplies the database row fields for the update. Its `NickName` is changed in memory so the
	 * shared list shows the new name.
	 */
	private DeviceInfo deviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_alter_name_activity);

		context = this;

		backLayout = (LinearLayout) findViewById(R.id.addDeviceBack);
		nameEdit = (EditText) findViewById(R.id.alterNameEdt);
		sureButton = (Button) findViewById(R.id.alterNameSure);

		// Both extras must be non-null, because `equalsIgnoreCase` is called on them. If nothing
		// matches, `camera` stays null, yet `buildAlterNameUrl` needs it.
		String uuid = getIntent().getStringExtra("intent_uuid");
		String uid = getIntent().getStringExtra("intent_uid");

		// The first device whose UUID and UID both match, ignoring case, wins.
		for (MyCamera device : NewMultiViewHanlerActivity.CameraList) {
			if (uuid.equalsIgnoreCase(device.getUUID())
					&& uid.equalsIgnoreCase(device.getUID())) {
				this.camera = device;
				break;
			}
		}
		for(DeviceInfo info:NewMultiViewHanlerActivity.DeviceList){
			if (uuid.equalsIgnoreCase(info.UUID)
					&& uid.equalsIgnoreCase(info.UID)){
				this.deviceInfo = info;
				break;
			}
		}
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		sureButton.setOnClickListener(new AlterNameClickListener());
	}
	
	
	/**
	 * Returns null when no app token id is stored, after showing a connection-failed toast. The
	 * caller then skips the request and shows no progress dialog.
	 */
	private String buildAlterNameUrl(String alterName){
		String ipcDeviceId = camera.getUID();
		String appTokenId = PrefUtil.getString(context,
				"aliyun_device_id", null);
		// 从推送服务器获取修改设备名字的url
		String alterNameUrl = null;
		if (appTokenId == null) {
				ToastUtil.showTips(context,
						R.string.connstus_connection_failed,2000);
		} else {
			String encodedName;
			try {
				// The name is percent-encoded so spaces and non-ASCII characters are legal in the
				// query. For example, "Front door" becomes "Front+door". If UTF-8 were
				// unsupported, the raw name would be sent.
				encodedName = URLEncoder.encode(alterName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				encodedName = alterName;
			}
			alterNameUrl = "http://push.example:8080/pushserver/changeIpcName?ipcDeviceId="
					+ ipcDeviceId + "&appTokenId=" + appTokenId;
			alterNameUrl = alterNameUrl+"&ipcName="+encodedName;
			LogUtil.d("alterNameUrl:" + alterNameUrl);
		}
		return alterNameUrl;
	}
	
	private class AlterNameClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			
			// Trimming makes a whitespace-only name count as empty, so it is rejected by the
			// length check below.
			final String alterName = nameEdit.getText().toString().trim();
			
			if(alterName.length() == 0){
				Toast.makeText(context, getString(R.string.alterNoNull), Toast.LENGTH_LONG).show();
				return;
			}
			
			String buildAlterNameUrl = buildAlterNameUrl(alterName);
			if(buildAlterNameUrl != null){
				// Shown before the async call and hidden in `handler` on either outcome.
				DialogUtil.showProgressDialog(context, null);
				HttpInfo info = new HttpInfo.Builder().setUrl(buildAlterNameUrl)
						.build();
				// Both callbacks only post to `handler`, so the dialogs and the database update
				// run on the thread that owns `handler`.
				OkHttpUtil.getDefault().doGetAsync(info, new Callback() {

					@Override
					public void onSuccess(HttpInfo info) {
						LogUtil.d("onSuccess" + info.getRetDetail()+" alterName:"+alterName);
						Message message = handler.obtainMessage();
						// The captured name travels in `obj` because `handler` has no other access
						// to the edited text.
						message.obj = alterName;
						message.what = successWhat;
						message.sendToTarget();
						
					}

					@Override
					public void onFailure(HttpInfo info) {
						LogUtil.d("onFailure" + info.getRetDetail());
						handler.sendEmptyMessage(failWhat);
					}
				});
			}
		}
	}
	
	public String getStringData(int resId) {
		return getResources().getString(resId);
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case successWhat:
				DialogUtil.hideProgressDialog();
				// Only the name changes: the account, password, notification flag and channel
				// index are written back unchanged, with two parameters given as empty strings.
				String uid = deviceInfo.View_Account;
				String psw = deviceInfo.View_Password;
				String newName = (String)msg.obj;//新的名字
				
				DatabaseManager masterDB = DatabaseManager.getInstance(context);
				// The database is opened just for this single update and closed right after it.
				masterDB.open();
				//修改数据路中的名字,同时要修改本地的list
				masterDB.updateDeviceInfoByDBID(deviceInfo.DBID, deviceInfo.UID, newName, "", "", uid, psw, deviceInfo.EventNotification, deviceInfo.ChannelIndex);
				masterDB.close();
				deviceInfo.NickName = newName;//修改本地
				
				DialogUtil.showFinishDialog(context, null);
				// The one-second delay keeps the finish dialog visible before the result is set
				// and the activity closes.
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						DialogUtil.hideProgressDialog();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The caller gets the UUID and UID to find the renamed device, plus the
						// `PWDChange` flag set to true.
						bundle.putString("dev_uuid", deviceInfo.UUID);
						bundle.putString("dev_uid", deviceInfo.UID);
						bundle.putBoolean("PWDChange", true);
						intent.putExtras(bundle);
						SettingAlterNameActivity.this.setResult(Activity.RESULT_OK, intent);
						SettingAlterNameActivity.this.finish();
					}
				}, 1000);
				
				break;
			case failWhat:
				DialogUtil.hideProgressDialog();
				// Both callbacks are empty, so the dialog only informs the user and the screen
				// stays open for another try.
				DialogUtil.showDialogOperateConfirm(context,new DialogCallback(){
					
					@Override
					public void onSureClick() {
					
					}
				@Override
				public void onCancelClick() {
					
				}
			},  getString(R.string.dialog_setting_fail),getString(R.string.ok));
				
				break;
			}
		}
		
	};
	
}
