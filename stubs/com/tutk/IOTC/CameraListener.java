/*
 * Stands in for the snapshot callback of the camera vendor's P2P SDK.
 */
package com.tutk.IOTC;

public interface CameraListener {
    void OnSnapshotComplete();
}
