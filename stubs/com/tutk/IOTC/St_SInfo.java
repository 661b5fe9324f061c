/*
 * Stands in for the session information of the camera vendor's P2P SDK.
 */
package com.tutk.IOTC;

public class St_SInfo {
    public int NatType;
}
