/*
 * Turns a push payload in JSON into a system notification for an alarm from a known camera. It
 * finds the device's nickname among online cameras, bumps a per-device alert counter in shared
 * preferences and reports it to iAlertMsgCallback. Alerts within 60 seconds of the last shown one,
 * or more than 60 seconds old, are then dropped. The rest are formatted by alarm type and posted
 * under one fixed notification id, with a broadcast to NotificationReceiver as the tap action.
 */
package com.mirovel.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import talvevik.MySharedPreferenceUtil;

import com.mirovel.dao.IAlertMsgCallback;
import com.mirovel.p2pcam.prolinkmcam.R;
import com.mirovel.receiver.NotificationReceiver;
import com.pelmelia.utils.LogUtil;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {

	public static final String TAG = "NotificationUtil";

	/**
	 * Shared across calls: created on the first shown alert and reused afterwards, so the sound,
	 * vibration, icon and light settings from that first call persist.
	 */
	public static NotificationCompat.Builder builder;

	/**
	 * Counts notifications posted since the process started; it is kept in memory only.
	 */
	private static int notificationCount = 0;

	public static NotificationManager manager;

	public static IAlertMsgCallback iAlertMsgCallback;

	public static void showNotification(Context context,String content) throws JSONException {		
		LogUtil.d("推送的消息content:" + content);		
		if(manager==null){
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// Throws JSONException on malformed content or a missing key; the three fields must be
		// JSON strings for the casts below to succeed.
		JSONObject jsonObject = new JSONObject(content);
		String alarmType = (String) jsonObject.get("alarmType");//报警类型 2：有人来电; 3：有人走动; 4： 有人移动; 5：; 有声音; 6：电量不足
		String alarmTime = (String) jsonObject.get("alarmTime");//报警时间，时间戳格式
		String uid = (String) jsonObject.get("ipcDeviceId");//设备编号,用来区分设备

		/**
		 * 根据uid获取设备名称
		 */
		String name = "";//给用户看的设备inkname
		boolean isFind = false;
		// alarmTime is in seconds: it is compared with currentTimeMillis()/1000 and multiplied by
		// 1000 for formatting.
		long alertTime = Long.valueOf(alarmTime);
		if(NewMultiViewHanlerActivity.CameraList != null){
			for(int i = 0;i<NewMultiViewHanlerActivity.CameraList.size();i++){
				MyCamera mCamera = NewMultiViewHanlerActivity.CameraList.get(i);
				// Relies on CameraList and DeviceList having the same order and at least the same
				// length.
				DeviceInfo deviceInfo = NewMultiViewHanlerActivity.DeviceList.get(i);

				if(deviceInfo.statusInt==2 && uid.equals(mCamera.getUID())){//只取在线的uid
					name = deviceInfo.NickName;
					isFind = true;
					break;
				}
			}
		}
		// Alerts from unknown or offline devices are neither counted nor shown.
		if(!isFind){
			LogUtil.d("未找到Uid:" + uid);
			return;
		}

		// The counter is incremented before the time checks, so alerts dropped below are still
		// counted.
		int counts = MySharedPreferenceUtil.getInt(context, uid+"_pref_msg_counts", 0);
		counts++;		
		MySharedPreferenceUtil.putInt(context, uid+"_pref_msg_counts", counts);
		if(iAlertMsgCallback != null){
			iAlertMsgCallback.alterCountCallback(counts);
		}
		
		
		//取出最后报警时间
		long lastTime = MySharedPreferenceUtil.getLong(context, uid+"last_alert_time", 0);
		LogUtil.d("报警的时间:" + alarmTime + " " + lastTime);
		// With no stored time, i.e. the first alert for this device, both time checks are skipped.
		if(lastTime != 0 ){		
			long diff = alertTime-lastTime;
			// E.g. a last shown time of 1000 and an alert at 1030 give diff 30, so it is dropped;
			// the stored time is not updated, so the window keeps counting from the last shown
			// alert.
			if(diff < 60 && diff >0){//与上次报警间隔小于1分钟则不显示
				LogUtil.w("取消报警, 间隔小于1分钟:" + diff);
				return;
			}
			long current = System.currentTimeMillis()/1000;
			// E.g. an alert at 1000 received when the clock reads 1090 is 90 seconds old and is
			// dropped.
			if(current-alertTime>60){//报警时间早于当前时间1分钟以上则不显示
				LogUtil.w("报警的时间与当前时间超过1分钟:"+(current-alertTime));
				return;
			}
		}
		MySharedPreferenceUtil.putLong(context, uid+"last_alert_time", alertTime);

		String title = context.getString(R.string.push_title);//通知标题

		String type_follow = "";
		// Types other than 2 to 6 leave type_follow empty.
		int typeValue = Integer.valueOf(alarmType);
		switch (typeValue) {
		case 2:// 有人来电
			type_follow = String.format(
					context.getResources().getString(R.string.push_type),
					context.getString(R.string.msg_open_device_call));
			break;
		case 3:// 有人走动
			type_follow = String.format(
					context.getResources().getString(R.string.push_type),
					context.getString(R.string.msg_open_device_pir));
			break;
		case 4:// 有人移动
			type_follow = String.format(
					context.getResources().getString(R.string.push_type),
					context.getString(R.string.msg_open_device_move1));
			break;
		case 5:// 有声音
			type_follow = String.format(
					context.getResources().getString(R.string.push_type),
					context.getString(R.string.msg_open_device_sound));
			break;					
		case 6:// 电量不足
			type_follow = String.format(
					context.getResources().getString(R.string.push_type),
					context.getString(R.string.msg_open_device_low_power));
			break;
		default:
			break;
		}
		String mstring = DateUtils.getTimeFromMillisecond(Long.valueOf(alarmTime)*1000, "HH:mm");
		// Type 2 shows the device nickname; the other types show the alert time formatted as
		// HH:mm.
		if(typeValue == 2)
			mstring = String.format(context.getResources().getString(R.string.push_time2),name,type_follow);
		else
			mstring = String.format(context.getResources().getString(R.string.push_time), type_follow,mstring);
		// Once created, the builder is reused; the texts and the content intent are updated for
		// each alert.
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtra("INTENT_PUSH_ID", uid);
		intent.putExtra("INTENT_PUSH_TYPE", typeValue);
		// Request code 0 and FLAG_UPDATE_CURRENT make every alert reuse one PendingIntent,
		// carrying the latest uid and type.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if(builder != null){
			builder.setContentTitle(title)
			.setTicker(type_follow)
			.setContentText(mstring)
			.setWhen(System.currentTimeMillis());

			builder.setNumber(notificationCount++);
			builder.setContentIntent(pendingIntent);
			// The fixed id 2 replaces the previous notification instead of adding another.
			manager.notify(2, builder.build());
		}else{
			builder = new NotificationCompat.Builder(context);
			builder.setContentTitle(title)
			.setTicker(type_follow)
			.setContentText(mstring)
			.setWhen(System.currentTimeMillis())
			.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
			.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
			.setVibrate(new long[] { 1000, 1000, 1000, 1000 })
			.setSmallIcon(R.drawable.ic_launcher)
			.setAutoCancel(true)
			.setLights(0xffff0000, 0, 1);

			// The first notification gets number 0, then the counter rises by one per alert.
			builder.setNumber(notificationCount++);
			builder.setContentIntent(pendingIntent);
			manager.notify(2, builder.build());	
		}
		
	}
}
