/*
 * Stands in for the IO-control definitions of the camera vendor's P2P SDK: the message types the
 * app names and the builders of the request payloads. Requests put the channel as a
 * little-endian int at byte 0 and the values after it; SimulatedCamera reads them back in the
 * same layout. Strings are NUL-padded UTF-8.
 */
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

public class AVIOCTRLDEFs {
    public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x0320;
    public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 0x0322;
    public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP = 0x0323;
    public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 0x032A;
    public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x0330;
    public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 0x0331;
    public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x0332;
    public static final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP = 0x0333;
    public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x0342;
    public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x0343;
    // 0x0362 (866) reads the environment back; the app uses the number.
    public static final int IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ = 0x0360;
    public static final int IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP = 0x0361;
    public static final int IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ = 0x0370;
    public static final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ = 0x0372;
    public static final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP = 0x0373;
    public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ = 0x0380;
    public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP = 0x0381;
    // Sensitivity 0..100 (0 = off); the alert level of types 804/806 (0..5) is a separate setting.
    public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ = 0x0390;
    public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ = 0x0392;
    public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP = 0x0393;
    public static final int IOTYPE_USER_IPCAM_EVENT_REPORT = 0x1FFF;

    static void putInt(byte[] b, int offset, int value) {
        System.arraycopy(Packet.intToByteArray_Little(value), 0, b, offset, 4);
    }

    static byte[] ints(int size, int... values) {
        byte[] b = new byte[size];
        for (int i = 0; i < values.length; i++) putInt(b, i * 4, values[i]);
        return b;
    }

    static byte[] chByte(int channel, byte value) {
        byte[] b = ints(8, channel);
        b[4] = value;
        return b;
    }

    static void put(byte[] dst, int offset, int max, byte[] src) {
        if (src != null) System.arraycopy(src, 0, dst, offset, Math.min(src.length, max));
    }

    static void put(byte[] dst, int offset, int max, String s) {
        if (s != null) put(dst, offset, max - 1, s.getBytes(StandardCharsets.UTF_8));
    }

    static String str(byte[] src, int offset, int max) {
        int end = offset;
        while (end < Math.min(src.length, offset + max) && src[end] != 0) end++;
        return new String(src, offset, end - offset, StandardCharsets.UTF_8);
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlFormatExtStorageReq {
        public static byte[] parseContent(int storage) {
            return ints(8, storage);
        }
    }

    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        public static byte[] parseContent() {
            return new byte[8];
        }
    }

    public static class SMsgAVIoctrlGetStreamCtrlReq {
        public static byte[] parseContent(int channel) {
            return ints(8, channel);
        }
    }

    public static class SMsgAVIoctrlSetStreamCtrlReq {
        public static byte[] parseContent(int channel, byte quality) {
            return chByte(channel, quality);
        }
    }

    public static class SMsgAVIoctrlGetVideoModeReq {
        public static byte[] parseContent(int channel) {
            return ints(8, channel);
        }
    }

    public static class SMsgAVIoctrlSetVideoModeReq {
        public static byte[] parseContent(int channel, byte mode) {
            return chByte(channel, mode);
        }
    }

    public static class SMsgAVIoctrlSetEnvironmentReq {
        public static byte[] parseContent(int channel, byte mode) {
            return chByte(channel, mode);
        }
    }

    public static class SMsgAVIoctrlGetMotionDetectReq {
        public static byte[] parseContent(int channel) {
            return ints(8, channel);
        }
    }

    public static class SMsgAVIoctrlSetMotionDetectReq {
        public static byte[] parseContent(int channel, int sensitivity) {
            return ints(8, channel, sensitivity);
        }
    }

    public static class SMsgAVIoctrlSetRecordReq {
        public static byte[] parseContent(int channel, int alarmRecord, int fullTimeRecord) {
            return ints(12, channel, alarmRecord, fullTimeRecord);
        }
    }

    /** Channel, start time @4, stop time @12 (STimeDay), event type @20 (0 = all), status @21. */
    public static class SMsgAVIoctrlListEventReq {
        public static byte[] parseConent(int channel, long startMillis, long stopMillis, byte eventType, byte status) {
            byte[] b = ints(24, channel);
            put(b, 4, 8, STimeDay.parseContent(startMillis));
            put(b, 12, 8, STimeDay.parseContent(stopMillis));
            b[20] = eventType;
            b[21] = status;
            return b;
        }
    }

    /** Channel, command @4 (1 = play forward), event type @8, event time @12. */
    public static class SMsgAVIoctrlPlayRecord {
        public static byte[] parseContent(int channel, int command, int param, byte[] time) {
            byte[] b = ints(20, channel, command, param);
            put(b, 12, 8, time);
            return b;
        }
    }

    public static class SMsgAVIoctrlSetPasswdReq {
        public static byte[] parseContent(String oldPassword, String newPassword) {
            byte[] b = new byte[64];
            put(b, 0, 32, oldPassword);
            put(b, 32, 32, newPassword);
            return b;
        }
    }

    public static class SMsgAVIoctrlListWifiApReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** SSID @0, password @32 (32 bytes each), mode @64, encryption @65, 10 spare bytes @66. */
    public static class SMsgAVIoctrlSetWifiReq {
        public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte encType) {
            byte[] b = new byte[76];
            put(b, 0, 31, ssid);
            put(b, 32, 31, password);
            b[64] = mode;
            b[65] = encType;
            return b;
        }
    }

    public static class SMsgAVIoctrlSendMoveReq {
        public static byte[] parseContent(int channel, int enable) {
            return ints(8, channel, enable);
        }
    }

    /** The layout of the 38435 reply: storage type @0, NAS @12..160, FTP @160..360, Dropbox @360. */
    public static class SMsgAVIoctrlSetNasReq {
        public static byte[] parseContent(int storageType, int reserved1, int reserved2, String nasName, String nasAccount,
                String nasPassword, String nasIp, String nasFolder, int nasSizeGb, int reserved3, String ftpIp, int ftpPort,
                String ftpUser, String ftpPassword, String dropboxEmail, String dropboxToken) {
            byte[] b = ints(520, storageType, reserved1, reserved2);
            put(b, 12, 32, nasName);
            put(b, 44, 32, nasAccount);
            put(b, 76, 32, nasPassword);
            put(b, 108, 16, nasIp);
            put(b, 124, 32, nasFolder);
            putInt(b, 156, nasSizeGb);
            putInt(b, 160, reserved3);
            put(b, 164, 64, ftpIp);
            putInt(b, 228, ftpPort);
            put(b, 232, 64, ftpUser);
            put(b, 296, 64, ftpPassword);
            put(b, 360, 32, dropboxEmail);
            put(b, 392, 128, dropboxToken);
            return b;
        }
    }

    public static class SMsgAVIoctrlUpdateReq {
        public static byte[] parseContent(int channel, String url) {
            byte[] u = url == null ? new byte[0] : url.getBytes(StandardCharsets.UTF_8);
            byte[] b = ints(4 + u.length + 1, channel);
            put(b, 4, u.length, u);
            return b;
        }
    }

    public static class SMsgAVIoctrlSetClientRecvReadyReq {
        public static byte[] parseContent(int avChannel) {
            return ints(8, avChannel);
        }
    }

    /** Channel, file path @4 (256 bytes), flag @260. */
    public static class SMsgAVIoctrlDownloadReq {
        public static byte[] parseContent(int channel, String path, byte flag) {
            byte[] b = ints(264, channel);
            put(b, 4, 256, path);
            b[260] = flag;
            return b;
        }
    }

    /** Channel and five ints, the string length @24, the string @28. */
    public static class SMsgAVIoctrlWifiCmdReq {
        public static byte[] parseContent(int channel, int a, int b, int cmd, int c, int d, int length, String str) {
            byte[] s = str.getBytes(StandardCharsets.UTF_8);
            byte[] r = ints(28 + s.length, channel, a, b, cmd, c, d, length);
            put(r, 28, s.length, s);
            return r;
        }
    }

    /** An event record of the 793 reply: STimeDay @0, type @8, status @9, 2 spare bytes. */
    public static class SAvEvent {
        public static int getTotalSize() {
            return 12;
        }
    }

    /** A Wi-Fi record of the 833 reply: SSID @0 (32 bytes), mode @32, encryption @33, signal @34, status @35. */
    public static class SWifiAp {
        public byte[] ssid;
        public byte mode;
        public byte enctype;
        public byte signal;
        public byte status;

        public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
            this.ssid = ssid;
            this.mode = mode;
            this.enctype = enctype;
            this.signal = signal;
            this.status = status;
        }

        public static int getTotalSize() {
            return 36;
        }
    }

    /**
     * A time on the wire, in UTC: year (little-endian short), month 1..12, day, weekday (0 =
     * Sunday), hour, minute, second.
     */
    public static class STimeDay {
        private final long millis;

        public STimeDay(byte[] data) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set((data[0] & 0xFF) | (data[1] & 0xFF) << 8, data[2] - 1, data[3], data[5], data[6], data[7]);
            millis = c.getTimeInMillis();
        }

        public long getTimeInMillis() {
            return millis;
        }

        public static byte[] parseContent(long utcMillis) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTimeInMillis(utcMillis);
            int year = c.get(Calendar.YEAR);
            return new byte[] {(byte) year, (byte) (year >> 8), (byte) (c.get(Calendar.MONTH) + 1),
                    (byte) c.get(Calendar.DAY_OF_MONTH), (byte) (c.get(Calendar.DAY_OF_WEEK) - 1),
                    (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
        }
    }
}
