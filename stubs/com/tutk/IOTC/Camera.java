/*
 * Stands in for the camera object of the camera vendor's P2P SDK, talking to a SimulatedCamera
 * instead of a device.
 *
 * Asynchrony: every answer (session and channel reports, IO-control replies, video frames,
 * snapshot completion) is posted to the main Looper, never delivered inside the call that caused
 * it. The request itself takes effect at once (a value set is stored before sendIOCtrl returns).
 * Under Robolectric's paused main looper a test lets answers arrive with
 * shadowOf(Looper.getMainLooper()).idle(); timed ones (a frame every 100 ms while showing,
 * firmware-upgrade progress over 3 s) need idleFor(...). File downloads are read on the caller's
 * thread through AVAPIs and RDTAPIs and need no looper.
 *
 * Recording (startRecording ... stopRecording) writes the frames shown, one JPEG after another.
 *
 * connect: session 1 then 2 for a UID of a camera on a network, 1 then 4 for any other. start: channel 2
 * with the camera's password, 5 with another; session 2 and the channel report come after what the
 * listeners post on session 1, as a device's later reports would. stop and disconnect report
 * nothing; listeners stay registered across disconnect. A session the camera drops
 * (SimulatedCamera.dropSessions) ends as disconnect does and reports session 3.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Camera {
    public static final int DEFAULT_AV_CHANNEL = 0;

    public int codec_ID_for_recording = 78;
    public boolean mEnableDither;

    private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Integer> started = ConcurrentHashMap.newKeySet();
    private final Set<Integer> channels = ConcurrentHashMap.newKeySet();
    private final Set<Integer> showing = ConcurrentHashMap.newKeySet();
    private final Set<Integer> listening = ConcurrentHashMap.newKeySet();
    private final Set<Integer> speaking = ConcurrentHashMap.newKeySet();
    private volatile SimulatedCamera sim;
    private volatile int sid = -1;
    private volatile int generation;
    private volatile boolean sessionUp;
    private volatile CameraListener cameraListener;
    private Handler handler;
    private Bitmap frame;
    private int frameCount;
    private FileOutputStream recording;

    private final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            SimulatedCamera c = sim;
            if (showing.isEmpty()) return;
            for (int ch : showing) {
                if (c == null || !channels.contains(ch)) continue;
                Bitmap bmp = frame(c);
                record(bmp);
                for (IRegisterIOTCListener l : listeners) l.receiveFrameData(Camera.this, ch, bmp);
                if (++frameCount % 10 == 0) {
                    for (IRegisterIOTCListener l : listeners) l.receiveFrameInfo(Camera.this, ch, c.bitRate(), 10, 1, frameCount, 0, 0);
                }
            }
            main().postDelayed(this, 100);
        }
    };

    public static st_LanSearchInfo[] SearchLAN() {
        return SimulatedCamera.searchLan();
    }

    public static void uninit() {
    }

    public void registerIOTCListener(IRegisterIOTCListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterIOTCListener(IRegisterIOTCListener listener) {
        listeners.remove(listener);
    }

    public void connect(String uid) {
        if (sim != null) return;
        int g = ++generation;
        SimulatedCamera c = SimulatedCamera.reachable(uid);
        post(g, 0, () -> session(1));
        if (c == null) {
            post(g, 0, () -> session(4));
            return;
        }
        sim = c;
        sid = SimulatedCamera.openSession(c, () -> post(g, 0, () -> {
            disconnect();
            session(3);
        }));
        SimulatedCamera.onReports(sid, replies(g, DEFAULT_AV_CHANNEL));
        postAfter(g, () -> {
            sessionUp = true;
            session(2);
        });
    }

    public void start(int avChannel, String viewAccount, String viewPassword) {
        SimulatedCamera c = sim;
        if (c == null) return;
        boolean ok = c.password().equals(viewPassword);
        if (ok) started.add(avChannel);
        postAfter(generation, () -> {
            if (ok) channels.add(avChannel);
            for (IRegisterIOTCListener l : listeners) l.receiveChannelInfo(this, avChannel, ok ? 2 : 5);
        });
    }

    public void stop(int avChannel) {
        started.remove(avChannel);
        channels.remove(avChannel);
        showing.remove(avChannel);
    }

    public void disconnect() {
        if (sim == null) return;
        generation++;
        SimulatedCamera.closeSession(sid);
        sim = null;
        sid = -1;
        sessionUp = false;
        started.clear();
        channels.clear();
        showing.clear();
        listening.clear();
        speaking.clear();
    }

    public void sendIOCtrl(int avChannel, int ioType, byte[] data) {
        SimulatedCamera c = sim;
        if (c == null || !started.contains(avChannel)) {
            Log.w("Camera", "IO control " + ioType + " dropped: channel " + avChannel + " not started");
            return;
        }
        c.handle(sid, ioType, data, replies(generation, avChannel));
    }

    public int getMSID() {
        return sid;
    }

    public boolean isSessionConnected() {
        return sessionUp;
    }

    public boolean isChannelConnected(int avChannel) {
        return channels.contains(avChannel);
    }

    /** 2 = LAN (the camera has a LAN address in the settings), 0 = P2P, -1 = no session. */
    public int getSessionMode() {
        SimulatedCamera c = sim;
        return c == null ? -1 : c.ip() != null ? 2 : 0;
    }

    public int getbResend() {
        return 0;
    }

    public void startShow(int avChannel, boolean withIOCtrl, boolean softDecode, boolean fourView) {
        showing.add(avChannel);
        if (!main().hasCallbacks(frameTick)) main().post(frameTick);
    }

    public void startShowWithoutIOCtrl(int avChannel, boolean softDecode, boolean fourView) {
        startShow(avChannel, false, softDecode, fourView);
    }

    public void stopShow(int avChannel) {
        showing.remove(avChannel);
    }

    public void startListening(int avChannel, boolean record) {
        if (channels.contains(avChannel)) listening.add(avChannel);
    }

    public void stopListening(int avChannel) {
        listening.remove(avChannel);
    }

    public void startSpeaking(int avChannel) {
        if (channels.contains(avChannel)) speaking.add(avChannel);
    }

    public void stopSpeaking(int avChannel) {
        speaking.remove(avChannel);
    }

    /** Whether the camera's sound of the channel is being played (startListening ... stopListening). */
    public boolean isListening(int avChannel) {
        return listening.contains(avChannel);
    }

    /** Whether the phone's sound is being sent to the channel (startSpeaking ... stopSpeaking). */
    public boolean isSpeaking(int avChannel) {
        return speaking.contains(avChannel);
    }

    /** Opens the file and writes the current picture; false when not connected or the file can't be written. */
    public synchronized boolean startRecording(String path) {
        SimulatedCamera c = sim;
        if (c == null) return false;
        stopRecording();
        try {
            recording = new FileOutputStream(path);
        } catch (IOException e) {
            Log.w("Camera", "cannot record to " + path, e);
            return false;
        }
        record(frame(c));
        return true;
    }

    public synchronized void stopRecording() {
        if (recording == null) return;
        try {
            recording.close();
        } catch (IOException e) {
            Log.w("Camera", "recording not closed", e);
        }
        recording = null;
    }

    private synchronized void record(Bitmap bmp) {
        if (recording != null) bmp.compress(Bitmap.CompressFormat.JPEG, 90, recording);
    }

    public void setSnapshot(Context context, String path) {
        SimulatedCamera c = sim;
        CameraListener l = cameraListener;
        if (c != null && writeFrame(c, path) && l != null) post(generation, 0, l::OnSnapshotComplete);
    }

    public void SetCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    public void setIsShowInLiveView(boolean inLiveView) {
    }

    private synchronized Handler main() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    private void post(int g, long delayMs, Runnable r) {
        main().postDelayed(() -> {
            if (g == generation) r.run();
        }, delayMs);
    }

    /** Posts r behind what is queued now and what that posts in turn. */
    private void postAfter(int g, Runnable r) {
        post(g, 0, () -> post(g, 0, r));
    }

    /** Hands the camera's IO-control replies of a channel to the listeners, while the session lasts. */
    private SimulatedCamera.Replies replies(int g, int avChannel) {
        return (type, reply, delay) -> post(g, delay, () -> {
            for (IRegisterIOTCListener l : listeners) l.receiveIOCtrlData(this, avChannel, type, reply);
        });
    }

    private void session(int code) {
        for (IRegisterIOTCListener l : listeners) l.receiveSessionInfo(this, code);
    }

    private synchronized Bitmap frame(SimulatedCamera c) {
        int w = c.frameWidth();
        if (frame == null || frame.getWidth() != w) {
            frame = Bitmap.createBitmap(w, w * 9 / 16, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xFF607D8B);
        }
        return frame;
    }

    private boolean writeFrame(SimulatedCamera c, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return frame(c).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.w("Camera", "cannot write " + path, e);
            return false;
        }
    }
}
