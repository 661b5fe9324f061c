/*
 * Counts alert messages per user in shared preferences and stores the time of the last accepted
 * alert, which is used to drop alerts that arrive too close together.
 */
package talvevik;

import android.content.Context;

import com.pelmelia.utils.LogUtil;

public class PushUtil {




    /**
     * 统计报警消息数量，并过滤1分钟内的重复报警
     * @param context
     * @param msgTimestamp 推报警的时间
     * @param pushType 推送类型。0:本地，1：推送
     */


    public synchronized static void pushMsgToBar(Context context,String userName,String uid,long msgTimestamp,int pushType,String des ){

        LogUtil.d("推送通知0为本地:"+pushType);
        // The count key is per user and is incremented before the time check, so dropped alerts
        // are still counted.
        int msgCounts = MySharedPreferenceUtil.getInt(context, userName+"_pref_msg_counts", 0);
        msgCounts++;
        MySharedPreferenceUtil.putInt(context, userName+"_pref_msg_counts", msgCounts);


        /************************************************
         * 全局去除1分钟内重复警报
         ***********************************************/

        long lastAlertTime = MySharedPreferenceUtil.getLong(context, userName+"last_alert_time", 0);
        // A stored 0 means no alert has been accepted yet, so the first alert always passes.
        if (lastAlertTime != 0)
        {
            // Gaps under 60,000 ms return without updating the stored time. For example, stored
            // 100000 and new 150000 differ by 50000, so the new alert is dropped; an older
            // timestamp gives a negative gap and is dropped too.
            if ((msgTimestamp - lastAlertTime) < 60*1000)
            {
                LogUtil.w("取消报警, 间隔小于1分钟");
                return;
            }
            else if (pushType ==1 && lastAlertTime == msgTimestamp)
            {
                LogUtil.w("取消报警,同一个报警信息");
                return;
            }

        }

        // Stored only for accepted alerts, so the one-minute window is measured from the last
        // accepted one.
        MySharedPreferenceUtil.putLong(context, userName+"last_alert_time", msgTimestamp);
    }




}
