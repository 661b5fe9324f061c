/*
 * Downloads a new app package over HTTP and hands it to the system installer. Version details come
 * from a JSON intent extra; the update button first starts the download and, once the file
 * arrives, launches the install. The state field links the button, the download callbacks and the
 * lifecycle methods: onStop cancels the tagged request, onStart restarts it if it was still
 * downloading, and onResume re-enables installing after the installer returns.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import talvevik.CommonUtil;
import talvevik.ConstantUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.okhttplib.HttpInfo;
import com.okhttplib.OkHttpUtil;
import com.okhttplib.bean.DownloadFileInfo;
import com.okhttplib.callback.ProgressCallback;
import com.pelmelia.utils.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSoftwareActivity extends Activity {
	
	private Context context;
	private LinearLayout progressLayout;
	private TextView progressText;
	private ProgressBar progressBar;
	private Button updateButton;
	private TextView statusText;
	private int state;// 0：正常/无版本下载，1：下载状态，2：已下载可升级状态
	private final int stateIdle = 0;
	private final int stateDownloading = 1;
	private final int stateDownloaded = 2;
	private final int stateInstalling = 3;
	private final int downloadedState = 2;
	
	private int pendingState;
	private String upgradeUrl;
	private String represent;
	/**
	 * Set on stop and cleared on restart; nothing else in the class reads it.
	 */
	private boolean cancelled;
	private String infoJson;
	String versionNo = "";
	/**
	 * Tag under which the download request is built, so onStop can cancel exactly that request.
	 */
	private final String downloadTag = "download-tag-1002";
	private DownloadFileInfo downloadInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_software_activity);
		context = this;
		// Keeps the screen on while this activity is shown so the download is not interrupted by
		// the display sleeping.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent i = getIntent();
		infoJson = i.getStringExtra("intent_flag");
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// On a JSON error versionNo keeps its empty default, while represent and upgradeUrl
			// stay null or keep whatever was read before the failure.
			JSONObject jb = new JSONObject(infoJson);
			versionNo = jb.getString("versionNo");
			JSONObject jsonObject = jb.getJSONObject("version");
			represent = jsonObject.getString("represent");
			upgradeUrl=jsonObject.getString("upgradeUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LinearLayout backLayout = (LinearLayout) findViewById(R.id.moreBackLayout);
		state = stateIdle;

		TextView versionLatest = (TextView) findViewById(R.id.softVersionLatest);
		TextView versionCode = (TextView) findViewById(R.id.softVersionCode);
		TextView versionContent = (TextView) findViewById(R.id.softVersionContent);
		progressBar = (ProgressBar) findViewById(R.id.softProgress);
		progressText = (TextView) findViewById(R.id.softProgressDisplay);
		progressLayout = (LinearLayout) findViewById(R.id.softProgressLayout);
		updateButton = (Button) findViewById(R.id.softUpdate);
		statusText = (TextView) findViewById(R.id.softProgressStatus);
		versionCode.setText(CommonUtil.getVersionName(context));
		versionLatest.setText(versionNo);
		versionContent.setText(represent);
		versionContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving through the back area deletes any downloaded package before closing.
				File apkUrl = new File(ConstantUtil.UpdateFileUrl, "Mirovel.apk");
				if (apkUrl.exists()) {
					apkUrl.delete();
				}
				finish();
			}
		});
		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two checks run in sequence; after the first one the state is downloading, so
				// the second never fires on the same tap. Once a download finishes, the next tap
				// installs.
				if (state == stateIdle ) {
					LogUtil.d("下载的Url:"+upgradeUrl);
					if(!"".equals(upgradeUrl)){
						state = stateDownloading;
						updateButton.setText(getString(R.string.softUpdateing));
						progressLayout.setVisibility(View.VISIBLE);
						startDownload(upgradeUrl);
					}else{
						LogUtil.d("下载的Url的空,不进行下载");
					}					
				}
				if (state == stateDownloaded) {
					state = stateInstalling;
					File apkUrl = new File(ConstantUtil.UpdateFileUrl, "Mirovel.apk");
					LogUtil.d("apkUrl:"+apkUrl.exists());
					installApk(apkUrl);
				}
			}
		});
	}

	/**
	 * Leaving the foreground cancels the request by its tag; onStart restarts it when state is
	 * still downloading.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		cancelled = true;
		OkHttpUtil.getDefault().cancelRequest(downloadTag);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Returning from the installer moves the state back to downloaded, so the button can launch
	 * the install again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (state == stateInstalling) {
			state = stateDownloaded;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (state == stateDownloading) {
			cancelled = false;
			startDownload(upgradeUrl);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void startDownload(String url) {
		// The DownloadFileInfo and its callback are built on the first call only and reused when
		// onStart restarts the download.
		if (downloadInfo == null) {
			downloadInfo = new DownloadFileInfo(url, ConstantUtil.UpdateFileUrl,
					"Mirovel", new ProgressCallback() {
						@Override
						public void onProgressMain(int percent, long bytesWritten, long totalSize, boolean done) {
							// The callback writes to views directly, updating the bar, percent
							// text and status on each report.
							progressBar.setProgress(percent);
							progressText.setText(percent + "%");
							statusText.setText(getString(R.string.softUpdateing));
						}

						@Override
						public void onResponseMain(String filePath, HttpInfo info) {
							LogUtil.d("返回的网络码:" + info.getNetCode());
							LogUtil.d("返回的code:" + info.getRetCode());
							LogUtil.d("返回的详细信息:" + info.getRetDetail());
							// Success enables the install step; any failure shows a network error
							// dialog whose confirm closes the screen, with state left at
							// downloading.
							if (info.isSuccessful()) {// 判断返回时否成功
								state = stateDownloaded;
								updateButton.setText(getString(R.string.softUpgrade));
								statusText.setText(getString(R.string.softDownloaded));
							} else {
								DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
									@Override
									public void onSureClick() {
										finish();
									}

									@Override
									public void onCancelClick() {
									}
								}, getString(R.string.network_connect_error1), getString(R.string.ok));
							}
						}
					});
		}
		HttpInfo info = HttpInfo.Builder().addDownloadFile(downloadInfo).build();
		// A fresh client is built on each call with a read timeout of 120 and the shared tag, then
		// downloads asynchronously.
		OkHttpUtil.Builder().setReadTimeout(120).build(downloadTag).doDownloadFileAsync(info);
	}

	private void installApk(File apkUrl) {

		// Opens the file through a file Uri with the package archive MIME type so the system
		// installer handles it; FLAG_ACTIVITY_NEW_TASK starts it in its own task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		/** 通过Intent传递文件路径 */
		intent.setDataAndType(Uri.fromFile(apkUrl), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
}
