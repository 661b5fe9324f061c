package com.tutk.P2PCam264;

import com.tutk.IOTC.Camera;
import com.tutk.P2PCam264.DELUX.InitCamActivity;

import java.util.UUID;

/**
 * A configured camera: the SDK camera plus its UID, nickname and a UUID made once per instance,
 * which with the UID finds its DeviceInfo (the same UUID) in InitCamActivity.DeviceList.
 */
public class MyCamera extends Camera implements Comparable<MyCamera> {
    /** Audio mode live view restores: 0 none, 1 listening, 2 speaking. */
    public int LastAudioMode;

    private final String uuid = UUID.randomUUID().toString();
    private final String name;
    private final String uid;
    private int sortArray;

    public MyCamera(String name, String uid, String viewAccount, String viewPassword) {
        this.name = name;
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }

    public String getUUID() {
        return uuid;
    }

    /** The nickname of its DeviceInfo, which a rename changes; the name it was made with while it is not listed. */
    public String getName() {
        for (DeviceInfo info : InitCamActivity.DeviceList) {
            if (uuid.equals(info.UUID)) return info.NickName;
        }
        return name;
    }

    /** Every camera of this app keeps recordings that can be played back remotely. */
    public boolean getPlaybackSupported(int avChannel) {
        return true;
    }

    /** Every camera of this app can format its SD card on request. */
    public boolean getSDCardFormatSupported(int avChannel) {
        return true;
    }

    /** Called when the camera's event list opens; nothing keeps a count of new events to clear. */
    public void resetEventCount() {
    }

    /** Sort key, 1 for a connected camera and 0 otherwise; DeviceInfo uses the same key and order. */
    public void setSortArray(int sortArray) {
        this.sortArray = sortArray;
    }

    @Override
    public int compareTo(MyCamera other) {
        return Integer.compare(other.sortArray, sortArray);
    }

    @Override
    public String toString() {
        return uid;
    }
}
