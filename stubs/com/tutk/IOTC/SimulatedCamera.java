/*
 * Stands in for the camera devices behind the camera vendor's P2P SDK. The cameras are named in
 * the settings file simulated-cameras.json (a class-path resource; the system property
 * simcam.config names another file). Each camera's settings object is its state for the run,
 * shared by all Camera objects of that UID: requests that set a value store it under the key the
 * matching read answers from. Replies are laid out as the app's parsers read them. Tests that
 * change a camera call reset() before the next test, which reloads the settings file. A camera
 * with no "wifi" is fresh from the box: offline, with its own access point up, where the phone
 * reaches it once tests say the phone joined it (phoneJoined; its set-up page: CameraSetup), or
 * hears SmartLink's broadcast of the home Wi-Fi (smartLink).
 */
package com.tutk.IOTC;

import static com.tutk.IOTC.AVIOCTRLDEFs.*;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Settings load lazily from the JSON file into a map keyed by upper-cased UID, and reset() clears
 * every static registry (sessions, drop listeners, event reporters, AV streams and clients,
 * pending clips, RDT channels), which the class lock guards. Session ids count from 0, while AV
 * and RDT indices share one counter from 1. handle() decodes each IO-control request, keeps set
 * values in the camera's JSON and answers through Replies. A download request only offers a
 * stream; avRecvFrame serves it once a 0x7F000002 request marks it ready, in chunks of at most
 * 1024 bytes, with first and last flags in frameInfo.
 */
public final class SimulatedCamera {
    interface Replies {
        void reply(int ioType, byte[] data, long delayMs);
    }

    /** A byte sequence the app reads in chunks over an AV channel or an RDT channel. */
    private static final class Stream {
        final byte[] data;
        int pos;
        int frameNo;
        boolean ready;

        Stream(byte[] data, boolean ready) {
            this.data = data;
            this.ready = ready;
        }

        int read(byte[] buf, int max) {
            int n = Math.min(Math.min(max, 1024), data.length - pos);
            System.arraycopy(data, pos, buf, 0, n);
            pos += n;
            return n;
        }
    }

    private static final String TAG = "SimulatedCamera";
    private static final int DOWNLOAD_CHANNEL = 1;
    private static final int EVENTS_PER_PACKET = 50;

    /** A camera's address on its own access point. */
    private static final String AP_ADDRESS = "192.168.0.239";

    /** How long a camera waiting for set-up takes to hear a SmartLink broadcast. */
    private static final long SMART_LINK_HEARD_MS = 3000;

    private static Map<String, SimulatedCamera> cameras;
    private static volatile String phoneWifi;
    private static String[] smartLinkOnAir;
    private static final Map<Integer, SimulatedCamera> sessions = new HashMap<>();
    private static final Map<Integer, Runnable> dropListeners = new HashMap<>();
    private static final Map<Integer, Replies> reporters = new HashMap<>();
    private static final Map<String, Stream> avStreams = new HashMap<>();
    private static final Map<Integer, String> avClients = new HashMap<>();
    private static final Map<Integer, byte[]> clips = new HashMap<>();
    private static final Map<Integer, Stream> rdtChannels = new HashMap<>();
    private static int nextSid;
    private static int nextIndex = 1;

    private final JSONObject st;
    private byte[] recordPlan;
    private byte[] storage;

    private SimulatedCamera(JSONObject settings) {
        st = settings;
        JSONObject plan = settings.optJSONObject("recordPlan");
        recordPlan = ints(68, 1);
        put(recordPlan, 4, 16, plan == null ? "00:00:00" : plan.optString("start"));
        put(recordPlan, 20, 16, plan == null ? "23:59:00" : plan.optString("end"));
        JSONArray days = plan == null ? null : plan.optJSONArray("days");
        for (int i = 0; i < 7; i++) putInt(recordPlan, 36 + 4 * i, days == null ? 1 : days.optInt(i));
        storage = new byte[520];
    }

    private static synchronized Map<String, SimulatedCamera> cameras() {
        if (cameras == null) {
            String path = System.getProperty("simcam.config");
            try (InputStream in = path != null ? new FileInputStream(path)
                    : SimulatedCamera.class.getResourceAsStream("/simulated-cameras.json")) {
                JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("cameras");
                cameras = new LinkedHashMap<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject c = list.getJSONObject(i);
                    cameras.put(c.getString("uid").toUpperCase(), new SimulatedCamera(c));
                }
            } catch (IOException | JSONException | NullPointerException e) {
                throw new IllegalStateException("simulated cameras: cannot read " + (path != null ? path : "/simulated-cameras.json"), e);
            }
        }
        return cameras;
    }

    /** Forgets all state and open sessions; Camera objects made before are stale. */
    public static synchronized void reset() {
        cameras = null;
        phoneWifi = null;
        smartLinkOnAir = null;
        sessions.clear();
        dropListeners.clear();
        reporters.clear();
        avStreams.clear();
        avClients.clear();
        clips.clear();
        rdtChannels.clear();
    }

    static SimulatedCamera find(String uid) {
        return uid == null ? null : cameras().get(uid.trim().toUpperCase());
    }

    /** The Wi-Fi network the phone is on, as tests move it: on a camera's own access point, that camera is the whole LAN. */
    public static void phoneJoined(String ssid) {
        phoneWifi = ssid;
    }

    /** The camera if the phone reaches it: on a network, or its own access point the phone is on. */
    static SimulatedCamera reachable(String uid) {
        SimulatedCamera c = find(uid);
        return c != null && (c.wifi() != null || c == accessPointJoined(false)) ? c : null;
    }

    /**
     * The camera fresh from the box whose access point ("SmartCam_" + the last 6 of its UID) the
     * phone is on, or null; with any, if tests never said where the phone is, the first one.
     */
    static SimulatedCamera accessPointJoined(boolean any) {
        for (SimulatedCamera c : cameras().values()) {
            String uid = c.st.optString("uid");
            if (c.wifi() == null && (any && phoneWifi == null || ("SmartCam_" + uid.substring(uid.length() - 6)).equals(phoneWifi))) return c;
        }
        return null;
    }

    /**
     * SmartLink starts broadcasting {ssid, key, security} (null: the broadcast stops). The cameras
     * waiting for set-up (no "wifi") that still hear it SMART_LINK_HEARD_MS later join that network.
     */
    public static void smartLink(String[] network) {
        synchronized (SimulatedCamera.class) {
            smartLinkOnAir = network;
        }
        if (network == null) return;
        new Thread(() -> {
            try {
                Thread.sleep(SMART_LINK_HEARD_MS);
                synchronized (SimulatedCamera.class) {
                    if (smartLinkOnAir != network) return;
                    for (SimulatedCamera c : cameras().values()) {
                        if (c.wifi() == null) c.joinWifi(network[0], network[1]);
                    }
                }
            } catch (InterruptedException | JSONException e) {
                Log.w(TAG, "SmartLink not heard", e);
            }
        }, "SmartLink broadcast").start();
    }

    synchronized String wifi() {
        return st.optString("wifi", null);
    }

    /** Joins that Wi-Fi network; a camera fresh from the box joins the LAN with it, where it takes an address. */
    void joinWifi(String ssid, String key) throws JSONException {
        String ip = "192.168.1." + (101 + new ArrayList<>(cameras().values()).indexOf(this));
        synchronized (this) {
            if (!st.has("wifi") && !st.has("ip")) st.put("ip", ip);
            st.put("wifi", ssid);
            st.put("wifiPassword", key);
        }
    }

    static st_LanSearchInfo[] searchLan() {
        List<st_LanSearchInfo> found = new ArrayList<>();
        SimulatedCamera ap = accessPointJoined(false);
        for (SimulatedCamera c : cameras().values()) {
            if (ap != null ? c != ap : c.ip() == null) continue;
            st_LanSearchInfo info = new st_LanSearchInfo();
            info.UID = c.st.optString("uid").getBytes(StandardCharsets.UTF_8);
            info.IP = (ap != null ? AP_ADDRESS : c.ip()).getBytes(StandardCharsets.UTF_8);
            found.add(info);
        }
        return found.toArray(new st_LanSearchInfo[0]);
    }

    /** onDrop runs when the camera drops the session (dropSessions), not when the app closes it. */
    static synchronized int openSession(SimulatedCamera camera, Runnable onDrop) {
        sessions.put(nextSid, camera);
        dropListeners.put(nextSid, onDrop);
        return nextSid++;
    }

    /** The camera of that UID drops all its sessions, as on losing its network or restarting. */
    public static void dropSessions(String uid) {
        List<Runnable> dropped = new ArrayList<>();
        synchronized (SimulatedCamera.class) {
            SimulatedCamera c = find(uid);
            for (Map.Entry<Integer, SimulatedCamera> e : new ArrayList<>(sessions.entrySet())) {
                if (e.getValue() != c) continue;
                dropped.add(dropListeners.get(e.getKey()));
                closeSession(e.getKey());
            }
        }
        for (Runnable r : dropped) r.run();
    }

    /** Where the session's reports that answer no request (events) go. */
    static synchronized void onReports(int sid, Replies to) {
        reporters.put(sid, to);
    }

    /** The camera of that UID detects motion now: it records the event and reports it on each of its sessions, as a device does. */
    public static synchronized void detectMotion(String uid) {
        SimulatedCamera c = find(uid);
        long now = System.currentTimeMillis();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            if (!c.st.has("events")) c.st.put("events", new JSONArray());
            c.st.getJSONArray("events").put(new JSONObject().put("time", f.format(now)).put("type", 1));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        byte[] report = ints(24, 0, 0, 0, 0, 1);
        put(report, 0, 8, STimeDay.parseContent(now));
        for (Map.Entry<Integer, SimulatedCamera> s : sessions.entrySet()) {
            Replies to = reporters.get(s.getKey());
            if (s.getValue() == c && to != null) to.reply(IOTYPE_USER_IPCAM_EVENT_REPORT, report, 0);
        }
    }

    static synchronized void closeSession(int sid) {
        sessions.remove(sid);
        dropListeners.remove(sid);
        reporters.remove(sid);
        clips.remove(sid);
        avStreams.keySet().removeIf(k -> k.startsWith(sid + "/"));
    }

    static synchronized boolean isSession(int sid) {
        return sessions.containsKey(sid);
    }

    static synchronized int avClientStart(int sid, int avChannel) {
        String key = sid + "/" + avChannel;
        if (!avStreams.containsKey(key)) return -20011;
        avClients.put(nextIndex, key);
        return nextIndex++;
    }

    static synchronized void avClientStop(int avIndex) {
        avClients.remove(avIndex);
    }

    /** Next chunk of the file on that AV channel; frameInfo[12] marks the first chunk, [13] the last. */
    static synchronized int avRecvFrame(int avIndex, byte[] buf, int bufSize, byte[] frameInfo, int[] frameNo) {
        String key = avClients.get(avIndex);
        if (key == null) return -20010;
        Stream s = avStreams.get(key);
        if (s == null || !s.ready || s.pos >= s.data.length) return -20012;
        boolean first = s.pos == 0;
        int n = s.read(buf, bufSize);
        Arrays.fill(frameInfo, (byte) 0);
        frameInfo[12] = (byte) (first ? 1 : 0);
        frameInfo[13] = (byte) (s.pos == s.data.length ? 1 : 0);
        frameNo[0] = s.frameNo++;
        return n;
    }

    static synchronized int rdtCreate(int sid) {
        byte[] clip = clips.remove(sid);
        if (clip == null) return -10007;
        rdtChannels.put(nextIndex, new Stream(clip, true));
        return nextIndex++;
    }

    static synchronized int rdtRead(int rdtId, byte[] buf, int length) {
        Stream s = rdtChannels.get(rdtId);
        if (s == null) return -10008;
        if (s.pos < s.data.length) return s.read(buf, length);
        rdtChannels.remove(rdtId);
        return -10010;
    }

    static synchronized int rdtStatus(int rdtId, St_RDT_Status status) {
        Stream s = rdtChannels.get(rdtId);
        if (s == null) return -10008;
        status.BufSizeInRecvQueue = s.data.length - s.pos;
        status.BufSizeInSendQueue = 0;
        return 0;
    }

    String ip() {
        return st.optString("ip", null);
    }

    synchronized String password() {
        return st.optString("password");
    }

    synchronized int frameWidth() {
        int quality = st.optInt("quality", 3);
        return quality <= 1 ? 1280 : quality <= 3 ? 640 : 320;
    }

    synchronized int bitRate() {
        return 4096 / (st.optInt("quality", 3) + 1);
    }

    /** Answers one request; replies go to out, some of them later (upgrade progress). */
    synchronized void handle(int sid, int ioType, byte[] q, Replies out) {
        try {
            answer(sid, ioType, q, q.length >= 4 ? Packet.byteArrayToInt_Little(q, 0) : 0, out);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void answer(int sid, int type, byte[] q, int ch, Replies out) throws JSONException {
        switch (type) {
            case IOTYPE_USER_IPCAM_DEVINFO_REQ: {
                byte[] b = ints(56);
                put(b, 0, 16, st.optString("model"));
                put(b, 16, 16, st.optString("vendor"));
                int version = 0;
                for (String part : st.optString("firmware", "0.0.0.0").split("\\.")) version = version << 8 | Integer.parseInt(part);
                putInt(b, 32, version);
                putInt(b, 40, st.optInt("sdTotalMB"));
                putInt(b, 44, st.optInt("sdFreeMB"));
                out.reply(IOTYPE_USER_IPCAM_DEVINFO_RESP, b, 0);
                break;
            }
            case IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ: {
                boolean card = st.optInt("sdTotalMB") > 0;
                if (card) {
                    st.put("events", new JSONArray());
                    st.put("files", new JSONObject());
                    st.put("sdFreeMB", st.optInt("sdTotalMB"));
                }
                out.reply(IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP, ints(8, ch, card ? 0 : -1), 0);
                break;
            }
            case 38418:
                out.reply(38419, ints(8, ch, bitRate()), 0);
                break;
            case IOTYPE_USER_IPCAM_SETPASSWORD_REQ: {
                boolean ok = str(q, 0, 32).equals(password());
                if (ok) st.put("password", str(q, 32, 32));
                out.reply(IOTYPE_USER_IPCAM_SETPASSWORD_RESP, ints(8, ok ? 0 : -1), 0);
                break;
            }
            case 832: {
                JSONArray nets = st.optJSONArray("networks");
                int n = nets == null ? 0 : nets.length();
                byte[] b = ints(4 + 36 * n, n);
                for (int i = 0; i < n; i++) {
                    JSONObject net = nets.getJSONObject(i);
                    int at = 4 + 36 * i;
                    put(b, at, 32, net.optString("ssid"));
                    b[at + 32] = (byte) net.optInt("mode", 1);
                    b[at + 33] = (byte) net.optInt("enctype");
                    b[at + 34] = (byte) net.optInt("signal");
                    b[at + 35] = (byte) (net.optString("ssid").equals(st.optString("wifi")) ? 1 : 0);
                }
                out.reply(833, b, 0);
                break;
            }
            case IOTYPE_USER_IPCAM_SETWIFI_REQ:
                joinWifi(str(q, 0, 32), str(q, 32, 32));
                st.put("wifiMode", q[64]);
                st.put("wifiEnctype", q[65]);
                out.reply(IOTYPE_USER_IPCAM_SETWIFI_RESP, ints(8, 0), 0);
                break;
            case 38414: {
                byte[] b = new byte[300];
                b[4] = (byte) st.optInt("alarmRecord");
                b[5] = (byte) st.optInt("fullTimeRecord");
                b[6] = (byte) st.optInt("alertLevel");
                put(b, 7, 33, st.optString("wifi"));
                put(b, 44, 256, st.optString("timezone"));
                out.reply(38415, b, 0);
                break;
            }
            case 38412:
                st.put("timezone", str(q, 4, 256));
                out.reply(38413, ints(8, ch), 0);
                break;
            case 786: {
                byte[] b = ints(8, ch);
                b[4] = (byte) st.optInt("alarmRecord");
                b[5] = (byte) st.optInt("fullTimeRecord");
                out.reply(787, b, 0);
                break;
            }
            case 784:
                st.put("alarmRecord", Packet.byteArrayToInt_Little(q, 4));
                st.put("fullTimeRecord", Packet.byteArrayToInt_Little(q, 8));
                out.reply(785, ints(8, ch), 0);
                break;
            case 38408:
                out.reply(38409, recordPlan.clone(), 0);
                break;
            case 38410:
                recordPlan = Arrays.copyOf(q, 68);
                out.reply(38411, ints(8, 0), 0);
                break;
            case 806:
                out.reply(807, ints(8, ch, st.optInt("alertLevel")), 0);
                break;
            case 804:
                st.put("alertLevel", Packet.byteArrayToInt_Little(q, 4));
                out.reply(805, ints(8, ch), 0);
                break;
            case IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ:
                out.reply(IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP, ints(8, ch, st.optInt("motion", 50)), 0);
                break;
            case IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ:
                st.put("motion", Packet.byteArrayToInt_Little(q, 4));
                out.reply(type + 1, ints(8, ch), 0);
                break;
            case 38439:
                out.reply(38440, ints(8, ch, st.optInt("push", 1)), 0);
                break;
            case 38441:
                st.put("push", Packet.byteArrayToInt_Little(q, 4));
                out.reply(38442, ints(8, ch), 0);
                break;
            case IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ:
                out.reply(IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP, chByte(ch, (byte) st.optInt("videoMode")), 0);
                break;
            case 38400:
                out.reply(38401, chByte(ch, (byte) st.optInt("led", 1)), 0);
                break;
            case 38404:
                out.reply(38405, chByte(ch, (byte) st.optInt("ir", 1)), 0);
                break;
            case 866:
                out.reply(867, ints(8, ch, st.optInt("environment")), 0);
                break;
            case IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ:
                out.reply(IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP, chByte(ch, (byte) st.optInt("quality", 3)), 0);
                break;
            case IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ:
            case 38402:
            case 38406:
            case IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ:
            case IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ:
                st.put(type == 38402 ? "led" : type == 38406 ? "ir" : type == IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ ? "environment"
                        : type == IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ ? "quality" : "videoMode", q[4]);
                out.reply(type + 1, ints(8, ch), 0);
                break;
            case 792:
                listEvents(q, ch, out);
                break;
            case 38427: {
                long time = new STimeDay(Arrays.copyOfRange(q, 12, 20)).getTimeInMillis();
                byte[] clip = new byte[0];
                JSONArray events = st.optJSONArray("events");
                for (int i = 0; events != null && i < events.length(); i++) {
                    JSONObject e = events.getJSONObject(i);
                    if (eventTime(e) == time) clip = file(e.optString("file"));
                }
                if (clip == null) clip = new byte[0];
                synchronized (SimulatedCamera.class) {
                    clips.put(sid, clip);
                }
                out.reply(38428, ints(8, clip.length), 0);
                break;
            }
            case 38432: {
                JSONArray nas = st.optJSONArray("nasDevices");
                int n = nas == null ? 0 : nas.length();
                byte[] b = ints(n == 0 ? 4 : 4 + 48 * n, n);
                for (int i = 0; i < n; i++) {
                    put(b, 4 + 48 * i, 32, nas.getJSONObject(i).optString("name"));
                    put(b, 36 + 48 * i, 16, nas.getJSONObject(i).optString("ip"));
                }
                out.reply(38433, b, 0);
                break;
            }
            case 38434: {
                byte[] b = storage.clone();
                putInt(b, 4, storageCheck());
                out.reply(38435, b, 0);
                break;
            }
            case 38436:
                storage = Arrays.copyOf(q, 520);
                out.reply(38437, ints(8, storageCheck()), 0);
                break;
            case 38423:
                if (str(q, 4, q.length - 4).isEmpty()) {
                    out.reply(38424, ints(8, ch, -1), 0);
                    break;
                }
                String version = str(q, 4, q.length - 4).replaceAll("^.*-([\\d.]+)\\.\\w+$", "$1");
                if (version.matches("\\d+(\\.\\d+){3}")) st.put("firmware", version);
                for (int p = 20; p <= 100; p += 20) out.reply(38425, ints(8, ch, p), p * 25L);
                out.reply(38426, ints(8, ch, 1), 3000);
                break;
            case 0xFF001006:
                out.reply(0xFF001007, ints(20, 0, 0, 0, frameWidth(), frameWidth() * 9 / 16), 0);
                break;
            case 0xFF001009:
                st.put("ldc", q[4]);
                out.reply(0xFF00100C, ints(8, ch, st.optInt("ldc")), 0);
                break;
            case 0x7F000004: {
                String path = str(q, 4, 256);
                byte[] f = file(path);
                if (f != null) {
                    byte[] data = new byte[72 + f.length];
                    put(data, 0, 72, path);
                    System.arraycopy(f, 0, data, 72, f.length);
                    offer(sid, data);
                }
                out.reply(0x7F000005, ints(12, ch, f == null ? -1 : DOWNLOAD_CHANNEL, f == null ? 1 : 0), 0);
                break;
            }
            case 0x7F000000: {
                int cmd = Packet.byteArrayToInt_Little(q, 12);
                String s = new String(q, 28, Math.min(Packet.byteArrayToInt_Little(q, 24), q.length - 28), StandardCharsets.UTF_8);
                byte[] f = cmd == 4001 && s.contains("str=") ? file(s.substring(s.indexOf("str=") + 4)) : null;
                if (f != null) offer(sid, f);
                out.reply(0x7F000001, ints(16, ch, f == null ? -1 : 0, f == null ? 0 : DOWNLOAD_CHANNEL, cmd), 0);
                break;
            }
            case 0x7F000002:
                synchronized (SimulatedCamera.class) {
                    Stream s = avStreams.get(sid + "/" + ch);
                    if (s != null) s.ready = true;
                }
                break;
            default:
                Log.d(TAG, "no reply to IO control type " + type);
        }
    }

    private int storageCheck() {
        return Packet.byteArrayToInt_Little(storage, 0) == 0 && st.optInt("sdTotalMB") <= 0 ? -3 : 0;
    }

    private static void offer(int sid, byte[] data) {
        synchronized (SimulatedCamera.class) {
            avStreams.put(sid + "/" + DOWNLOAD_CHANNEL, new Stream(data, false));
        }
    }

    private byte[] file(String name) {
        JSONObject files = st.optJSONObject("files");
        return files == null || !files.has(name) ? null : files.optString(name).getBytes(StandardCharsets.UTF_8);
    }

    private static long eventTime(JSONObject event) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(event.optString("time")).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The events from start to stop; a request with start == stop asks for that whole day (phone's zone). */
    private void listEvents(byte[] q, int ch, Replies out) throws JSONException {
        long from = new STimeDay(Arrays.copyOfRange(q, 4, 12)).getTimeInMillis();
        long to = new STimeDay(Arrays.copyOfRange(q, 12, 20)).getTimeInMillis();
        if (from == to) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(from);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            from = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
            to = day.getTimeInMillis() - 1;
        }
        List<JSONObject> hits = new ArrayList<>();
        JSONArray events = st.optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            long t = eventTime(e);
            if (t >= from && t <= to && (q[20] == 0 || q[20] == e.optInt("type"))) hits.add(e);
        }
        int packets = Math.max(1, (hits.size() + EVENTS_PER_PACKET - 1) / EVENTS_PER_PACKET);
        for (int p = 0; p < packets; p++) {
            List<JSONObject> part = hits.subList(p * EVENTS_PER_PACKET, Math.min(hits.size(), (p + 1) * EVENTS_PER_PACKET));
            byte[] b = ints(12 + part.size() * SAvEvent.getTotalSize(), ch, hits.size());
            b[8] = (byte) p;
            b[9] = (byte) (p == packets - 1 ? 1 : 0);
            b[10] = (byte) part.size();
            for (int i = 0; i < part.size(); i++) {
                int at = 12 + i * SAvEvent.getTotalSize();
                put(b, at, 8, STimeDay.parseContent(eventTime(part.get(i))));
                b[at + 8] = (byte) part.get(i).optInt("type");
                b[at + 9] = (byte) part.get(i).optInt("status");
            }
            out.reply(793, b, 0);
        }
    }
}
