/*
 * Shows short on-screen messages as Toasts. showTips picks a layout by the message's GB2312 byte
 * length. It, showSureTips and showFailTips each build a new custom-view toast, centred
 * horizontally and offset vertically by minus one eighth of the screen height. showToast instead
 * reuses one static toast and changes its text, so repeated calls replace the shown message. The
 * two length helpers measure or cut a string in GB2312 bytes.
 */
package talvevik;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovel.p2pcam.prolinkmcam.R;
import com.pelmelia.utils.LogUtil;

/**
 * Toast显示的消息Util类
 */
public class ToastUtil {

	/**
	 * Shared by both showToast overloads; it is created on first use with the first caller's
	 * context and a short duration.
	 */
	private static Toast toast;

	public static void showTips(Context imContext, int resid, int timeLong) {
		showTips(imContext, imContext.getString(resid), timeLong);
	}

	public static void showTips(Context imContext, String str, int timeLong) {
		int count = getLengthString(str);
		LogUtil.d("count:" + count);

		// Messages over 15 GB2312 bytes use the toast layout, others toast_short_msg. A Chinese
		// character counts as two bytes, so eight of them (16 bytes) take the longer layout.
		if (count > 15) {
			View view = LayoutInflater.from(imContext).inflate(
					R.layout.toast, null);
			TextView message = (TextView) view.findViewById(R.id.message);
			message.setText(str);
			Toast toast = new Toast(imContext);
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 0,
					-CommonUtil.getScreenHeight(imContext)/8);
			toast.setDuration(timeLong);
			toast.setView(view);
			toast.show();
		} else {
			View view = LayoutInflater.from(imContext).inflate(
					R.layout.toast_short_msg, null);
			TextView message = (TextView) view.findViewById(R.id.message);
			message.setText(str);
			Toast toast = new Toast(imContext);
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 0,
					-CommonUtil.getScreenHeight(imContext)/8);
			toast.setDuration(timeLong);
			toast.setView(view);
			toast.show();
		}
	}

	/**
	 * Shows the toast_suc layout without setting any text on its message view.
	 */
	public static void showSureTips(Context imContext, int timeLong) {
		View view = LayoutInflater.from(imContext)
				.inflate(R.layout.toast_suc, null);
		TextView message = (TextView) view.findViewById(R.id.message);
		Toast toast = new Toast(imContext);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -CommonUtil.getScreenHeight(imContext)/8);
		toast.setDuration(timeLong);
		toast.setView(view);
		toast.show();
	}

	public static void showFailTips(Context imContext, String str, int timeLong) {
		View view = LayoutInflater.from(imContext)
				.inflate(R.layout.toast, null);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(str);
		Toast toast = new Toast(imContext);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -CommonUtil.getScreenHeight(imContext)/8);
		toast.setDuration(timeLong);
		toast.setView(view);
		toast.show();
	}
	
	public static void showToast(Context context, String str) {
		if (toast != null) {
			toast.setText(str);
		} else {
			toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getResources().getString(resId));
	}

	/**
	 * Returns 0 instead of throwing when str is null or the charset is unsupported.
	 */
	public static int getLengthString(String str) {
		int count = 0;
		try {
			count = str.getBytes("gb2312").length;
		} catch (Exception e) {

		}
		return count;
	}

	/**
	 * Cuts str to at most limit GB2312 bytes without splitting a two-byte character. It counts
	 * bytes with the high bit set among the first limit bytes; an odd count means the cut would
	 * fall inside a character, so one byte less is kept. For example, "A" followed by one Chinese
	 * character with limit 2 counts one such byte and keeps only "A". Any exception, including a
	 * null str, returns an empty string.
	 */
	public static String getLimitLengthString(String str, int limit) {
		try {
			int count = 0;
			byte[] b = str.getBytes("gb2312");
			if (b.length > limit) {
				for (int i = 0; i < limit; i++) {
					if (b[i] < 0)
						count++;
				}
				if (count % 2 == 0)
					str = new String(b, 0, limit, "gb2312");
				else
					str = new String(b, 0, limit - 1, "gb2312");
			}
		} catch (Exception e) {
			str = "";
		}
		return str;
	}
}
