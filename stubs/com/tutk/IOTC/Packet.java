/*
 * Stands in for the byte-order helpers of the camera vendor's P2P SDK: little-endian numbers in
 * IO-control payloads.
 */
package com.tutk.IOTC;

public class Packet {
    public static int byteArrayToInt_Little(byte[] b, int offset) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 3] & 0xFF) << 24;
    }

    public static int byteArrayToInt_Little(byte[] b) {
        return byteArrayToInt_Little(b, 0);
    }

    public static long byteArrayToLong_Little(byte[] b, int offset) {
        return (byteArrayToInt_Little(b, offset) & 0xFFFFFFFFL) | (long) byteArrayToInt_Little(b, offset + 4) << 32;
    }

    public static byte[] intToByteArray_Little(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
