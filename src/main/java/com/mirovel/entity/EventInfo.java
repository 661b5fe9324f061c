package com.mirovel.entity;

import android.graphics.drawable.BitmapDrawable;

import com.tutk.P2PCam264.object.VideoFile;
import com.tutk.customized.command.CustomCommand;

import java.util.UUID;

/**
 * One row of the event screens: a camera event (1 motion, 18 full-time recording), a phone
 * snapshot (19) or a phone recording (20). Sorts newest first.
 */
public class EventInfo implements Comparable<EventInfo> {
    private static final int TYPE_SNAPSHOT = 19;
    private static final int TYPE_LOCAL_VIDEO = 20;

    public int EventType;
    /** 1 opened; 2 the camera has no playback for it. */
    public int EventStatus;
    public CustomCommand.STimeDay EventTime;
    public long Time;
    public BitmapDrawable dra;

    private final String uuid = UUID.randomUUID().toString();
    private String path;
    private VideoFile videoFile;
    private boolean edit;
    private int type;

    public EventInfo(int eventType, CustomCommand.STimeDay eventTime, int eventStatus) {
        EventType = eventType;
        EventTime = eventTime;
        EventStatus = eventStatus;
        Time = eventTime.getTimeInMillis();
    }

    public EventInfo(int eventType, CustomCommand.STimeDay eventTime, int eventStatus, BitmapDrawable thumbnail) {
        this(eventType, eventTime, eventStatus);
        dra = thumbnail;
    }

    public EventInfo(int eventType, CustomCommand.STimeDay eventTime, int eventStatus, VideoFile videoFile) {
        this(eventType, eventTime, eventStatus);
        this.videoFile = videoFile;
    }

    public EventInfo(int eventType, CustomCommand.STimeDay eventTime, int eventStatus, String picturePath) {
        this(eventType, eventTime, eventStatus);
        path = picturePath;
    }

    /** Local time "yyyy-MM-dd HH:mm:ss": the order of the list, and with EventType the key of a favourite. */
    public String getSortTime() {
        boolean onPhone = EventType == TYPE_SNAPSHOT || EventType == TYPE_LOCAL_VIDEO;
        return EventTime.getLocalTime(onPhone ? 2 : 1);
    }

    public String getPath() {
        return path;
    }

    public VideoFile getVideoFile() {
        return videoFile;
    }

    public String getUUID() {
        return uuid;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    /** Sticky-header group (one per day) of the list, not the kind of event: that is EventType. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int compareTo(EventInfo other) {
        return other.getSortTime().compareTo(getSortTime());
    }
}
