/*
 * Stands in for the reliable-data-transfer channel status of the camera vendor's P2P SDK.
 */
package com.tutk.IOTC;

public class St_RDT_Status {
    public int BufSizeInRecvQueue;
    public int BufSizeInSendQueue;
}
