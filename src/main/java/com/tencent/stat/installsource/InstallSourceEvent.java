/*
 * Builds the install-source statistics event. buildJson first lets StatEvent write its common
 * fields, then adds the user agent and the channel name and extras read from the APK. It then adds
 * a packed description of the app's own PackageInfo and, when an X5 core is present, four X5Helper
 * values. Failures while adding the extras and the package info are swallowed, so the event is
 * still built, and the method returns true whenever it completes.
 */
package com.tencent.stat.installsource;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.apkreader.ChannelInfo;
import com.tencent.stat.common.StatCommonHelper;
import com.tencent.stat.common.Util;
import com.tencent.stat.common.X5Helper;
import com.tencent.stat.event.EventType;
import com.tencent.stat.event.StatEvent;
import com.tencent.stat.channel.ChannelUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallSourceEvent extends StatEvent {

    public InstallSourceEvent(Context context, StatSpecifyReportedInfo specify_info) {

        super(context, 0, null, specify_info);

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tencent.stat.event.StatEvent#getEventType()
     */
    @Override
    public EventType getEventType() {
        return EventType.INSTALL_SOURCE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tencent.stat.event.StatEvent#buildJson(org.json.JSONObject)
     */
    @Override
    public boolean buildJson(JSONObject json) throws JSONException {
        super.buildJson(json);
        Util.jsonPut(json, "ua", StatCommonHelper.getUserAgent(ctx));
        // Channel data is read from the installed APK through ChannelUtil; a null result leaves
        // out both the ich and ichext keys.
        ChannelInfo info = ChannelUtil.getChannelInfo(getContext());
        if (info != null) {
            Util.jsonPut(json, "ich", info.getChannel());
            Map<String, String> extInfo = info.getExtraInfo();
            // Extras are added only when the map is non-empty, and they are stored as one JSON
            // string rather than a nested object; for example, {a=1} becomes the text {"a":"1"}.
            if (extInfo != null && extInfo.size() > 0) {
                try {
                    Util.jsonPut(json, "ichext", new JSONObject(extInfo).toString());
                } catch (Exception e) {

                }
            }
        }
        try {
            // Flags value 0 asks only for the basic PackageInfo; if the lookup or encoding throws,
            // the pi key is simply left out.
            PackageInfo info2 = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            if (info2 != null) {
                JSONObject pi = new JSONObject();
                StatCommonHelper.encodeAppPackageInfo(pi, info2);
                json.put("pi", pi);
            }
        } catch (Exception e) {

        }
        // The four X5 fields are written only when an X5 core instance is available.
        if(X5Helper.getX5Core() != null){
        	Util.jsonPut(json, "x5guid", X5Helper.getGuid());
        	Util.jsonPut(json, "x5qua2", X5Helper.getQua2());
        	Util.jsonPut(json, "x5lc", X5Helper.getLc());
        	Util.jsonPut(json, "x5ua", X5Helper.getUserAgent());
        }
        return true;
    }
}
