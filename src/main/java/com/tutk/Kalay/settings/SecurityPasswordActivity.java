/*
 * Lets the user change a camera's password. It finds the camera and its stored DeviceInfo record
 * by the "dev_uuid" and "dev_uid" intent extras, and shows an ok or error icon on each of the
 * three fields as text changes. On save it checks the inputs in a fixed order and then sends a
 * set-password request over IOTC. The device's reply comes in on the listener callback and is
 * handed to messageHandler. On success the new password is written to the database and returned to
 * the caller as the activity result. The listener is registered only between onStart and onStop.
 */
package com.tutk.Kalay.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import talvevik.CommonUtil;
import talvevik.DialogCallback;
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

import general.DatabaseManager;

public class SecurityPasswordActivity extends Activity implements IRegisterIOTCListener {
	/**
	 * Looks up the string resource for the id; PasswordKeyListener reads its allowed characters
	 * through this.
	 */
	public String getStringData(int stringId) {
		return this.getResources().getString(
				stringId);
	}
	
	/**
	 * Camera from NewMultiViewHanlerActivity.CameraList whose UUID and UID both match the intent
	 * extras, ignoring case; the first match wins. It stays null when nothing matches, and every
	 * camera call below checks for that.
	 */
	private MyCamera camera;
	private Context context;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	/**
	 * Stored record for the same device; its View_Password is what the old password is checked
	 * against, and savePassword writes the new password into it.
	 */
	private DeviceInfo deviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		setContentView(R.layout.security_pwd);
		
		/*--------------------------- Title bar setting ------------------------*/
		Button saveBtn = (Button)findViewById(R.id.bar_right_btn);
		LinearLayout back = (LinearLayout)findViewById(R.id.bar_left_btn);
		saveBtn.setOnClickListener(saveClickListener);
		back.setOnClickListener(backClickListener);
		/*----------------------------------------------------------------------*/
		
		oldPasswordEdit = (EditText)findViewById(R.id.edtOldPwd);
		newPasswordEdit = (EditText)findViewById(R.id.edtNewPwd);
		confirmPasswordEdit = (EditText)findViewById(R.id.edtConfirmPwd);

		String uuid = getIntent().getStringExtra("dev_uuid");
		String uid = getIntent().getStringExtra("dev_uid");
		
		for (MyCamera mCamera : NewMultiViewHanlerActivity.CameraList) {
			if(uuid.equalsIgnoreCase(mCamera.getUUID())
					&& uid.equalsIgnoreCase(mCamera.getUID())){
				this.camera = mCamera;
				break;
			}
		}

		for(DeviceInfo info:NewMultiViewHanlerActivity.DeviceList){
			if(uuid.equalsIgnoreCase(info.UUID)&&uid.equalsIgnoreCase(info.UID)){
				deviceInfo = info;
				break;
			}
		}
		
		// Each field gets its own listener instance; it limits typed keys to the characters of
		// R.string.login_only_can_input.
		oldPasswordEdit.setKeyListener(new PasswordKeyListener());
		newPasswordEdit.setKeyListener(new PasswordKeyListener());
		confirmPasswordEdit.setKeyListener(new PasswordKeyListener());
		oldPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// The icon tracks an exact, case-sensitive match with the stored password on every
				// edit; with a stored "abc123", typing "abc12" shows the error icon until the
				// final "3" is entered.
				String curPwd = oldPasswordEdit.getText().toString();
				if (!curPwd.equals(deviceInfo.View_Password)) {
					Drawable drawable= getResources().getDrawable(R.drawable.pwd_alter_eorror);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());    
		            oldPasswordEdit.setCompoundDrawables(null, null, drawable, null);
				} else {
					Drawable drawable= getResources().getDrawable(R.drawable.pwd_alter_ok);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());    
		            oldPasswordEdit.setCompoundDrawables(null, null, drawable, null);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});
		newPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String oldPassword = oldPasswordEdit.getText().toString();
				String newPwd = newPasswordEdit.getText().toString();
				LogUtil.d("newPwd.length():"+newPwd.length());
				// Marked ok only when the new password differs from the old field and passes
				// CommonUtil.checkPwd; this runs only on edits to this field, so later edits to
				// the old field do not refresh this icon.
				if (!oldPassword.equals(newPwd) && CommonUtil.checkPwd(newPwd)) {
					Drawable drawable= getResources().getDrawable(R.drawable.pwd_alter_ok);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					newPasswordEdit.setCompoundDrawables(null, null, drawable, null);
				} else {
					Drawable drawable= getResources().getDrawable(R.drawable.pwd_alter_eorror);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					newPasswordEdit.setCompoundDrawables(null, null, drawable, null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});
		confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String newPassword = newPasswordEdit.getText().toString();
				String confirmPwd = confirmPasswordEdit.getText().toString();
				// The empty check stops two empty fields from counting as a match; like the other
				// icons, this one refreshes only when its own field changes.
				if (!"".equals(newPassword) && newPassword.equals(confirmPwd) && CommonUtil.checkPwd(newPassword)) {
					Drawable drawable= getResources().getDrawable(R.drawable.pwd_alter_ok);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					confirmPasswordEdit.setCompoundDrawables(null, null, drawable, null);
				} else {
					Drawable drawable= getResources().getDrawable(R.drawable.pwd_alter_eorror);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					confirmPasswordEdit.setCompoundDrawables(null, null, drawable, null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		if(camera != null)
			camera.registerIOTCListener(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(camera != null)
			camera.unregisterIOTCListener(this);
	}

	
	/*
	 * Save button clicked
	 */
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The branches are tried in order and only the first failing one shows a dialog, so a
			// 5-character new password gets the length note even if the old password is also
			// wrong.
			String oldPwd = oldPasswordEdit.getText().toString();
			String newPwd = newPasswordEdit.getText().toString();
			String confirmPwd = confirmPasswordEdit.getText().toString();
			
			if(oldPwd.length() == 0 || newPwd.length()==0 || confirmPwd.length()==0) {
				DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
					@Override
					public void onSureClick() {

					}

					@Override
					public void onCancelClick() {

					}
				}
				, getString(R.string.tips_all_field_can_not_empty), getString(R.string.ok));
			} else if(newPwd.length() < 6 || confirmPwd.length()<6) {  //Password must have at least 6 characters
				DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
					@Override
					public void onSureClick() {

					}

					@Override
					public void onCancelClick() {

					}
				}
				, getString(R.string.device_setting_pwd_note), getString(R.string.ok));
			} else if(oldPwd.length() > 31 || newPwd.length()> 31 || confirmPwd.length() > 31) {
				// Reached when any field is longer than 31 characters; with the branch above, new
				// and confirm must have 6 to 31 characters, while the old password is only capped
				// here and must otherwise equal the stored value.
				DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
					@Override
					public void onSureClick() {

					}

					@Override
					public void onCancelClick() {

					}
				}
				, getString(R.string.device_setting_pwd_note), getString(R.string.ok));
			} else if(oldPwd.equals(deviceInfo.View_Password) == false){  //Compare old password
				// The same exact comparison the old field's icon uses, so a field showing the
				// error icon always fails here.
				DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
					@Override
					public void onSureClick() {

					}

					@Override
					public void onCancelClick() {

					}
				}
				, getString(R.string.tips_old_password_is_wrong), getString(R.string.ok));
			}else if(newPwd.equals(confirmPwd) == false){  //Compare new password
				DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
					@Override
					public void onSureClick() {

					}

					@Override
					public void onCancelClick() {

					}
				}
				, getString(R.string.tips_new_passwords_do_not_match), getString(R.string.ok));
			}else if (oldPwd.equals(newPwd)) {
				DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
					@Override
					public void onSureClick() {

					}

					@Override
					public void onCancelClick() {

					}
				}
				, getString(R.string.tips_old_password_is_sametonewpwd), getString(R.string.ok));
			} else if(isLetterDigit(newPwd) == false){  //Verify new password contains digit and letter
				// Rejects a new password that is not made only of ASCII letters and digits with at
				// least one of each; "abc123" passes, "abcdef" and "abc-123" fail.
				DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
					@Override
					public void onSureClick() {

					}

					@Override
					public void onCancelClick() {

					}
				}
				, getString(R.string.pwd_input_error), getString(R.string.ok));
			}else if (newPwd.length() < 6) {

				DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
					@Override
					public void onSureClick() {

					}

					@Override
					public void onCancelClick() {

					}
				}
				, getString(R.string.device_setting_pwd_note), getString(R.string.ok));
			} else {
				// The request carries both old and new passwords; the progress dialog opened next
				// is hidden by messageHandler when SETPASSWORD_RESP arrives.
				if(camera != null)
					camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, 
							AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPwd, newPwd));
				
				DialogUtil.showProgressDialog(context, getString(R.string.pwd_input_dialoghint));
			}
		}
	};
	
	/*
	 * Back button clicked
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel carries no intent, so the caller gets no extras and nothing is saved.
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	};
	
	//Received command from device
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		LogUtil.d("receiveIOCtrlData->avIOCtrlMsgType" + Integer.toHexString(avIOCtrlMsgType));
		// Only messages from the camera this screen found are passed on, compared by reference.
		// The message type goes in msg.what and the channel and payload in a Bundle, so
		// handleMessage runs on the handler's thread rather than the callback's.
		if(this.camera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);

			Message msg = messageHandler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * The frame, session and channel callbacks below only log or do nothing; this screen acts only
	 * on ioctrl replies.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		LogUtil.d("receiveFrameData->");
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
		LogUtil.d("receiveFrameDataForMediaCodec->");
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
	public void receiveFrameH264Data(Camera camera,int avChannel,byte[] frameBuffer) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, byte[] frameBuffer) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount, int extraValue) {
		LogUtil.d("receiveFrameInfo->");
	}
	
	/*
	 * Event notification
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only SETPASSWORD_RESP is handled; other message types match no case and are dropped.
			switch (msg.what) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP: {
				DialogUtil.hideProgressDialog();
				byte[] data = msg.getData().getByteArray("data");
				// The first four bytes of the reply are read as a little-endian int; bytes 00 00
				// 00 00 give 0 and count as success, and any nonzero result is reported as a wrong
				// old password while the screen stays open for another try.
				if (Packet.byteArrayToInt_Little(data, 0) != 0) {
					DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
						@Override
						public void onSureClick() {

						}

						@Override
						public void onCancelClick() {

						}
					}
					, getString(R.string.tips_old_password_is_wrong), getString(R.string.ok));
					// Leaving the switch here skips the finish dialog and the delayed save, so
					// nothing is stored after a failed change.
					break;
				}
				DialogUtil.showFinishDialog(context, null);
				
				// The progress dialog is hidden again and the save runs one second after the
				// device answers, so the finish dialog is on screen before the activity closes.
				// The save runs only when the result in "data" reports success.
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						DialogUtil.hideProgressDialog();
						savePassword();
					}
				}, 1000);
			}
			break;
			}
		}
	};
	
	
	/**
	 * Sets the new password on the shared DeviceInfo object before the database write, so the
	 * entry in NewMultiViewHanlerActivity.DeviceList shows it too. It then persists the record by
	 * DBID, shows a toast and closes with RESULT_OK.
	 */
	private void savePassword() {
		oldPasswordEdit.getText().toString();
		String newPwd = newPasswordEdit.getText().toString();

		// The manager is opened just before the update and closed right after it, so no connection
		// stays open once the activity finishes.
		DatabaseManager dbManager = DatabaseManager.getInstance(context);
		deviceInfo.View_Password = newPwd;
		dbManager.open();
		dbManager.updateDeviceInfoByDBID(deviceInfo.DBID,
				deviceInfo.UID,
				deviceInfo.NickName,
				"",
				"",
				deviceInfo.View_Account,
				deviceInfo.View_Password,
				deviceInfo.EventNotification,
				deviceInfo.ChannelIndex
			);
		dbManager.close();
		
		Toast.makeText(context, this.getText(R.string.tips_edit_camera_ok).toString(), Toast.LENGTH_SHORT).show();
		
		// The caller gets "dev_uuid" and "dev_uid" to find the device, "PWDChange" set to true,
		// and the new password under "new".
		Bundle bundle = new Bundle();
		bundle.putString("dev_uuid", deviceInfo.UUID);
		bundle.putString("dev_uid", deviceInfo.UID);
		bundle.putBoolean	("PWDChange",true);
		bundle.putString("new", newPwd);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/*
	 * 密码键盘限制
	 */
	class PasswordKeyListener extends DigitsKeyListener {
		/**
		 * Reports the password variation as the input type, which the field passes on to the
		 * keyboard.
		 */
		@Override
		public int getInputType() {
			return InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}

		@Override
		protected char[] getAcceptedChars() {
			// The accepted set is read from resources each time the key listener asks for it, so
			// changing that string resource changes which keys the three fields accept.
			return getStringData(R.string.login_only_can_input).toCharArray();
		}
	}
	
	/*
	 * Verify new password contains letter and digit
     */
    public static boolean isLetterDigit(String str) {
        // Character.isDigit and isLetter also accept non-ASCII digits and letters, so only this
        // regex limits the password to ASCII. An empty string sets neither flag and returns false.
        // For "abc123" a digit is found at index 3 and a letter at index 0, and the regex matches,
        // so the result is true.
        String regex = "^[a-zA-Z0-9]+$";
        boolean isDigit = false;
        boolean isLetter = false;
         
        for(int i = 0; i < str.length(); i ++){
            if(Character.isDigit(str.charAt(i))){
                isDigit = true;
                break;
            }
        }
        for(int i = 0; i < str.length(); i ++){
            if(Character.isLetter(str.charAt(i))){
                isLetter = true;
                break;
            }
        }
        if(isDigit && isLetter && str.matches(regex)){
            return true;
        }
        return false;
    } 

}
