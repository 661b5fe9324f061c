package com.tutk.P2PCam264;

import android.graphics.Bitmap;

/**
 * One configured device as the list screens show it; sits at the same index in
 * InitCamActivity.DeviceList as its MyCamera in CameraList.
 */
public class DeviceInfo implements Comparable<DeviceInfo> {
    public long DBID;
    public String UUID;
    public String NickName;
    public String UID;
    public String View_Account;
    public String View_Password;
    /** Localized text of statusInt. */
    public String Status;
    /** 0 lights, 1 sound, 2 vibrate, anything else all three. */
    public int EventNotification;
    public int ChannelIndex;
    /** Last session/channel code from the camera: 1 connecting, 2 connected, 3/6 disconnected, 4/8 failed, 5 wrong password. */
    public int statusInt;
    /** True only while statusInt is 2. */
    public boolean Online;
    public boolean ShowTipsForFormatSDCard = true;
    public boolean isFourViewShow;
    public Bitmap Snapshot;

    private boolean changImgbg;
    private int sortArray;

    public DeviceInfo(long dbId, String uuid, String nickName, String uid, String viewAcc, String viewPwd,
                      String status, int eventNotification, int channelIndex, Bitmap snapshot) {
        DBID = dbId;
        UUID = uuid;
        NickName = nickName;
        UID = uid;
        View_Account = viewAcc;
        View_Password = viewPwd;
        Status = status;
        EventNotification = eventNotification;
        ChannelIndex = channelIndex;
        Snapshot = snapshot;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public boolean isFourViewShow() {
        return isFourViewShow;
    }

    public void setFourViewShow(boolean show) {
        isFourViewShow = show;
    }

    public boolean isChangImgbg() {
        return changImgbg;
    }

    public void setChangImgbg(boolean changImgbg) {
        this.changImgbg = changImgbg;
    }

    /** Sort key, 1 for a connected device and 0 otherwise; MyCamera uses the same key and order. */
    public void setSortArray(int sortArray) {
        this.sortArray = sortArray;
    }

    @Override
    public int compareTo(DeviceInfo other) {
        return Integer.compare(other.sortArray, sortArray);
    }

    @Override
    public String toString() {
        return NickName + "(" + UID + ", " + statusInt + ")";
    }
}
