/*
 * Holds one favorite record, a time string paired with an integer event type, through plain
 * getters and setters with no validation.
 */
package com.mirovel.p2pcam.prolinkmcam;

public class FavoriteEntity {
    private String fTime;
    private int fEventType;

    public String getfTime() {
        return fTime;
    }

    public void setfTime(String fTime) {
        this.fTime = fTime;
    }

    public int getfEventType() {
        return fEventType;
    }

    public void setfEventType(int fEventType) {
        this.fEventType = fEventType;
    }

}
