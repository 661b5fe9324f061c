/*
 * Stand-in for the Tencent MTA statistics SDK's event base class. buildJson writes the fields
 * every event carries: its kind, session, account (when given) and time in seconds.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatEvent {
    protected Context ctx;
    private final int sessionId;
    private final String account;
    private final long timestamp = System.currentTimeMillis() / 1000;

    public StatEvent(Context context, int sessionId, String account, StatSpecifyReportedInfo info) {
        this.ctx = context;
        this.sessionId = sessionId;
        this.account = account;
    }

    public abstract EventType getEventType();

    public Context getContext() {
        return ctx;
    }

    public boolean buildJson(JSONObject json) throws JSONException {
        json.put("et", getEventType().name());
        json.put("si", sessionId);
        Util.jsonPut(json, "ui", account);
        json.put("ts", timestamp);
        return true;
    }
}
