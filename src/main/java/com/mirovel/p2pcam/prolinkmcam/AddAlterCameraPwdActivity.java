/*
 * Lets the user set a new camera password during the add-camera flow by sending a request over the
 * camera's IO-control channel and waiting for the reply. The camera is not owned here: it is a
 * static field on one of two earlier screens, chosen by the INTENT_WHICH extra, and this activity
 * listens to it from onStart. Save validates input, sends request 818 and shows a progress dialog;
 * receiveIOCtrlData forwards replies to handler, which on a zero result registers push,
 * disconnects and clears the shared camera, then opens the multi-view screen after one second.
 * Both back controls ask to confirm abandoning configuration.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import talvevik.CommonUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.util.ActivityTaskManager;
import com.mirovel.util.NetworkUtil;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.MyCamera;

public class AddAlterCameraPwdActivity extends Activity implements
		DialogCallback, NetworkUtil.CallNetworkCallback, IRegisterIOTCListener {

	/**
	 * Name, UID and current password arrive as intent extras; the password is sent as the old one
	 * in the set request.
	 */
	private String deviceName;
	private String uid;
	private String oldPwd;
	/**
	 * Reassigned on every save tap; the success path reads it one second after the reply when
	 * opening the multi-view screen, so it holds the last submitted value.
	 */
	String newPwd;

	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;

	/**
	 * Passed to CommonUtil.registerPush after a successful change; its results land in
	 * callNetworkSuc and callNetworkFail.
	 */
	private NetworkUtil networkUtil;

	/**
	 * Selects which shared camera field is used throughout: true means
	 * AddCameraWaitConnectActivity.camera, false (also the default when the extra is absent) means
	 * AddDeviceInputPwdActivity.camera.
	 */
	private boolean fromWaitConnect;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_pwd);
		context = this;

		Intent intent = getIntent();
		deviceName = intent.getStringExtra("INTENT_NAME");
		uid = intent.getStringExtra("INTENT_UID");
		oldPwd = intent.getStringExtra("INTENT_PWD");
		fromWaitConnect = intent.getBooleanExtra("INTENT_WHICH", false);

		Button saveBtn = (Button) findViewById(R.id.bar_right_btn);
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.bar_left_btn);
		// The old-password row is hidden because the current password comes from the INTENT_PWD
		// extra rather than from user input.
		LinearLayout oldPwdLayout = (LinearLayout) findViewById(R.id.llOldPwdLayout);
		oldPwdLayout.setVisibility(View.GONE);
		saveBtn.setOnClickListener(saveClickListener);
		backBtn.setOnClickListener(exitClickListener);

		oldPwdEdit = (EditText) findViewById(R.id.edtOldPwd);
		newPwdEdit = (EditText) findViewById(R.id.edtNewPwd);
		confirmPwdEdit = (EditText) findViewById(R.id.edtConfirmPwd);

		networkUtil = new NetworkUtil();
		networkUtil.setCallNetworkCallback(this);

		// Registered with ActivityTaskManager so that confirming exit, which calls
		// closeAllActivity, also closes this screen.
		ActivityTaskManager.getInstance().putActivity(
				AddAlterCameraPwdActivity.class.getName(), this);

		LogUtil.d("进入的界面标识:" + fromWaitConnect);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only the camera matching fromWaitConnect is listened to; if that field is already null
		// nothing is registered and no replies will reach this screen.
		if (fromWaitConnect) {
			if (AddCameraWaitConnectActivity.camera != null) {
				AddCameraWaitConnectActivity.camera.registerIOTCListener(this);
			}
		} else {
			if (AddDeviceInputPwdActivity.camera != null) {
				AddDeviceInputPwdActivity.camera.registerIOTCListener(this);
			}
		}
	}

	/**
	 * Leaving the foreground keeps the shared camera connected so a pending reply still arrives.
	 * Destroying this screen unregisters, stops and disconnects the camera and clears the static
	 * reference.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped when the success path has already cleared the field; stop(0) matches channel 0,
		// the channel the set request was sent on.
		if (fromWaitConnect) {
			if (AddCameraWaitConnectActivity.camera != null) {
				AddCameraWaitConnectActivity.camera.unregisterIOTCListener(this);
				AddCameraWaitConnectActivity.camera.stop(0);
				AddCameraWaitConnectActivity.camera.disconnect();
				AddCameraWaitConnectActivity.camera = null;
			}
		} else {
			if (AddDeviceInputPwdActivity.camera != null) {
				AddDeviceInputPwdActivity.camera.unregisterIOTCListener(this);
				AddDeviceInputPwdActivity.camera.stop(0);
				AddDeviceInputPwdActivity.camera.disconnect();
				AddDeviceInputPwdActivity.camera = null;
			}
		}
	}

	private View.OnClickListener exitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// This activity is the dialog callback: confirming runs onSureClick, which closes
			// every activity in ActivityTaskManager, and cancelling does nothing.
			DialogUtil.showSureAndCancelDialog(context,
					AddAlterCameraPwdActivity.this,
					getString(R.string.confirm_exit_camera_config));
		}
	};

	/**
	 * Checks run in this order: both fields 6 to 31 characters, new equals confirm, new differs
	 * from old, then letters plus digits only. The first failure shows a dialog and stops. Both
	 * equality checks are case-sensitive.
	 */
	private View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			newPwd = newPwdEdit.getText().toString();
			String confirmPwd = confirmPwdEdit.getText().toString();
			// Example: new "abc123" with confirm "abc124" passes the length checks and fails at
			// the match check; a five-character entry in either field goes straight to the final
			// else branch with the length note.
			if (newPwd.length() >= 6 && confirmPwd.length() >= 6) {
				// The over-long case is the only failure that returns early; every other failure
				// ends by falling through the if-else chain.
				if (newPwd.length() > 31 || confirmPwd.length() > 31) {
					DialogUtil.showDialogOperateConfirm(context,new DialogCallback() {
								@Override
								public void onSureClick() {
								}

								@Override
								public void onCancelClick() {
								}
							},getString(R.string.device_setting_pwd_note),getString(R.string.ok));
							return;
				}
				if (!newPwd.equals(confirmPwd)) {
					DialogUtil.showDialogOperateConfirm(context,
							new DialogCallback() {
								@Override
								public void onSureClick() {
								}

								@Override
								public void onCancelClick() {
								}
							},
							getString(R.string.tips_new_passwords_do_not_match),
							getString(R.string.ok));
				} else {

					// Compared against the intent's password, so resubmitting the camera's current
					// password is refused before any request is sent.
					if (oldPwd.equals(newPwd)) {
						DialogUtil.showDialogOperateConfirm(
								context,
								new DialogCallback() {
									@Override
									public void onSureClick() {
									}

									@Override
									public void onCancelClick() {
									}
								},
								getString(R.string.tips_old_password_is_sametonewpwd),
								getString(R.string.ok));
					} else {
						// Requires at least one digit, at least one letter, and only ASCII letters
						// and digits: "abc123" passes while "abcdef" and "abc_12" fail.
						boolean res = isLetterDigit(newPwd);
						if (res) {
							if (newPwd.length() < 6) {
								DialogUtil.showDialogOperateConfirm(
										context,
										new DialogCallback() {
											@Override
											public void onSureClick() {
											}

											@Override
											public void onCancelClick() {
											}
										},
										getString(R.string.device_setting_pwd_note),
										getString(R.string.ok));
							} else {
								// 818: set password request
								if (fromWaitConnect) {
									if (AddCameraWaitConnectActivity.camera != null) {
										// Sent on channel 0 carrying both the old and the new
										// password; the camera's reply comes back through
										// receiveIOCtrlData.
										AddCameraWaitConnectActivity.camera.sendIOCtrl(
												0,
												818,
												AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq
														.parseContent(oldPwd,
																newPwd));
									}
								} else {
									if (AddDeviceInputPwdActivity.camera != null) {
										AddDeviceInputPwdActivity.camera.sendIOCtrl(
												0,
												818,
												AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq
														.parseContent(oldPwd,
																newPwd));
									}
								}
								// The progress dialog stays up until handler processes the
								// set-password reply, which hides it first.
								DialogUtil.showProgressDialog(
										AddAlterCameraPwdActivity.this,
										getString(R.string.pwd_input_dialoghint));
							}
						} else {
							DialogUtil.showDialogOperateConfirm(
									context,
									new DialogCallback() {
										@Override
										public void onSureClick() {
										}

										@Override
										public void onCancelClick() {
										}
									},
									getString(R.string.pwd_input_error),
									getString(R.string.ok));
						}
					}
				}
			} else {
				DialogUtil.showDialogOperateConfirm(context,
						new DialogCallback() {
							@Override
							public void onSureClick() {
							}

							@Override
							public void onCancelClick() {
							}
						},
						getString(R.string.device_setting_pwd_note),
						getString(R.string.ok));
			}
		}
	};

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so it is
	 * bound to that thread's Looper; receiveIOCtrlData posts camera replies here so the dialogs
	 * and navigation below run on it. Message types other than the set-password reply match no
	 * case and are ignored.
	 */
	android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 819: set password response
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP:
				DialogUtil.hideProgressDialog();
				// Reads an int from offset 0 of the reply payload with
				// Packet.byteArrayToInt_Little; any nonzero value is treated as a failed change,
				// and the break leaves the camera connected so the user can try again.
				if (Packet.byteArrayToInt_Little(msg.getData().getByteArray("data"), 0) != 0) {
					DialogUtil.showDialogOperateConfirm(context,
							new DialogCallback() {
								@Override
								public void onSureClick() {
								}

								@Override
								public void onCancelClick() {
								}
							},
							getString(R.string.dialog_setting_fail),
							getString(R.string.ok));
					break;
				}
				DialogUtil.showFinishDialog(context, null);
				// Push registration for this UID and name starts here; its outcome is only logged
				// in callNetworkSuc or callNetworkFail.
				CommonUtil.registerPush(context, uid, networkUtil, deviceName);
				// The camera is released right after success, before the delayed navigation, which
				// also makes the teardown in onDestroy find null and do nothing.
				if (fromWaitConnect) {
					if (AddCameraWaitConnectActivity.camera != null) {
						AddCameraWaitConnectActivity.camera.unregisterIOTCListener(AddAlterCameraPwdActivity.this);
						AddCameraWaitConnectActivity.camera.stop(0);
						AddCameraWaitConnectActivity.camera.disconnect();
						AddCameraWaitConnectActivity.camera = null;
					}
				} else {
					if (AddDeviceInputPwdActivity.camera != null) {
						AddDeviceInputPwdActivity.camera
								.unregisterIOTCListener(AddAlterCameraPwdActivity.this);
						AddDeviceInputPwdActivity.camera.stop(0);
						AddDeviceInputPwdActivity.camera.disconnect();
						AddDeviceInputPwdActivity.camera = null;
					}
				}
				// After one second (1 * 1000 ms) the progress dialog is hidden, this screen stops
				// receiving network callbacks, and the multi-view screen opens with the new
				// password as the view password.
				handler.postDelayed(new Runnable() {
					public void run() {
						DialogUtil.hideProgressDialog();
						networkUtil.setCallNetworkCallback(null);
						openMultiView(deviceName, uid, newPwd);
					}
				}, 1 * 1000);
				break;
			}
		}
	};

	/**
	 * Video, frame and session callbacks are left empty; only IO-control data matters to this
	 * screen.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, byte[] imgPix) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int framCount, int incompleteFrmCount,
			int lostIncompleteFrmCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		
		LogUtil.d("----------receiveIOCtrlData------------");
		if (fromWaitConnect) {
			// The identity check drops data from any other camera this listener might be attached
			// to; the channel and payload travel in a Bundle under sessionChannel and data, with
			// the message type as what.
			if (camera == AddCameraWaitConnectActivity.camera) {
				Bundle bundle = new Bundle();
				bundle.putInt("sessionChannel", avChannel);
				bundle.putByteArray("data", data);
				android.os.Message msg = handler.obtainMessage();
				msg.what = avIOCtrlMsgType;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} else {
			if (camera == AddDeviceInputPwdActivity.camera) {
				Bundle bundle = new Bundle();
				bundle.putInt("sessionChannel", avChannel);
				bundle.putByteArray("data", data);
				android.os.Message msg = handler.obtainMessage();
				msg.what = avIOCtrlMsgType;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void receiveFrameH264Data(Camera camera, int avChannel, byte[] h264) {
	}

	/**
	 * Returns true only when str holds at least one digit, at least one letter, and nothing but
	 * ASCII letters and digits. Character.isDigit and isLetter accept any Unicode digit or letter,
	 * so the regex is what limits the result to ASCII; an empty string returns false.
	 */
	public static boolean isLetterDigit(String str) {
		boolean isDigit = false;// 定义一个boolean值，用来表示是否包含数字
		boolean isLetter = false;// 定义一个boolean值，用来表示是否包含字母
		for (int i = 0; i < str.length(); i++) { // 循环遍历字符串
			if (Character.isDigit(str.charAt(i))) { // 用char包装类中的判断数字的方法判断每一个字符
				isDigit = true;
			}
			if (Character.isLetter(str.charAt(i))) { // 用char包装类中的判断字母的方法判断每一个字符
				isLetter = true;
			}
		}
		String regex = "^[a-zA-Z0-9]+$";
		boolean isRight = isDigit && isLetter && str.matches(regex);
		return isRight;
	}

	/**
	 * Opens the multi-view screen. enterType is 1 when the UID (ignoring case) is already in
	 * NewMultiViewHanlerActivity.CameraList, otherwise 2. The new password goes in view_pwd, and dev_pwd is
	 * left empty.
	 */
	private void openMultiView(String dev_nickname, String dev_uid, String dev_pwd) {

		String dev_name = "";
		String view_acc = "admin";
		String view_pwd = dev_pwd;
		int camera_channel = 0;
		boolean isAdd=false;
		int enterType = 0;
		

		// Linear scan of the shared CameraList comparing UIDs without regard to case; the first
		// match ends the loop.
		for (MyCamera camera : NewMultiViewHanlerActivity.CameraList) {
			if (dev_uid.equalsIgnoreCase(camera.getUID())) {
				isAdd = true;
				break;
			}
		}

		if (isAdd) {
			
			isAdd = true;
			enterType = 1;
		} else {
			
			isAdd = false;
			enterType = 2;
		}
		

		Bundle bundle = new Bundle();
		bundle.putString("dev_nickname", dev_nickname);
		bundle.putString("dev_uid", dev_uid);
		bundle.putString("dev_name", dev_name);
		bundle.putString("dev_pwd", "");
		bundle.putString("view_acc", view_acc);
		bundle.putString("view_pwd", view_pwd);
		bundle.putInt("video_quality", 0);
		bundle.putInt("camera_channel", camera_channel);
		bundle.putBoolean("isadd", isAdd);
		bundle.putInt("enterType", enterType);
		
		Intent intent = new Intent(context, NewMultiViewHanlerActivity.class);
		intent.putExtras(bundle);
		// With CLEAR_TOP and SINGLE_TOP, if a multi-view instance is already in the task, every
		// activity above it is finished and that instance receives this intent through onNewIntent
		// instead of a new one being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void callNetworkSuc(int code, String result) {
		// Only the code is logged; the result string is not used on either outcome.
		LogUtil.d("注册推送成功"+code);
		
	}

	@Override
	public void callNetworkFail(int code, String result) {
		LogUtil.d("注册推送失败"+code);
		
	}

	@Override
	public void onSureClick() {
		// Runs when the exit confirmation is accepted, from either the bar's back button or the
		// hardware back key, and closes every activity registered with ActivityTaskManager.
		ActivityTaskManager.getInstance().closeAllActivity();
	}

	@Override
	public void onCancelClick() {
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is intercepted; repeats from a held key and all other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			DialogUtil.showSureAndCancelDialog(context,
					AddAlterCameraPwdActivity.this,
					getString(R.string.confirm_exit_camera_config));
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
