package general;

import android.content.Context;

import com.mirovel.util.NetworkUtil;
import com.pelmelia.utils.LogUtil;
import com.tutk.P2PCam264.DELUX.InitCamActivity;
import com.tutk.P2PCam264.DeviceInfo;

import talvevik.CommonUtil;

/**
 * Maps (mode 2) or unmaps (mode 1) a camera's alarms to this phone on the app's push server; with
 * no camera it only logs, since the push SDK registers the phone itself.
 */
public class ThreadTPNS extends Thread {
	public static boolean mSupportBaidu;

	private static final int MODE_UNMAP = 1;
	private static final int MODE_MAP = 2;

	private final Context context;
	private final String uid;
	private final int mode;
	private String name;

	public ThreadTPNS(Context context) {
		this(context, null, 0);
	}

	public ThreadTPNS(Context context, String uid, int mode) {
		this.context = context.getApplicationContext();
		this.uid = uid;
		this.mode = mode;
		name = uid;
		for (DeviceInfo info : InitCamActivity.DeviceList) {
			if (info.UID.equalsIgnoreCase(uid)) {
				name = info.NickName;
			}
		}
	}

	@Override
	public void run() {
		if (mode == MODE_MAP) {
			CommonUtil.registerPush(context, uid, new NetworkUtil(), name);
		} else if (mode == MODE_UNMAP) {
			CommonUtil.unRegisterPush(context, uid, new NetworkUtil());
		} else {
			LogUtil.d("ThreadTPNS", "the push SDK registers this phone");
		}
	}
}
