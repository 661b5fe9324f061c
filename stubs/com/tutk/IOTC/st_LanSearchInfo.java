/*
 * Stands in for the LAN search result of the camera vendor's P2P SDK: a camera's UID and IP
 * address as bytes, exactly as long as the text.
 */
package com.tutk.IOTC;

public class st_LanSearchInfo {
    public byte[] UID;
    public byte[] IP;
}
