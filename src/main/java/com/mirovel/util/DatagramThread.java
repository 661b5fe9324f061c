package com.mirovel.util;

import com.mirovel.dao.ISocketDataCallback;
import com.pelmelia.utils.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Listens on UDP port 8806, the port the Wi-Fi QR code tells the camera, for the {"uid":...}
 * message a camera sends once it has joined the network, and hands each message to the attached
 * callback. One listener per process: run() returns at once while another run() is listening.
 */
public class DatagramThread implements Runnable {
	private static final int PORT = 8806;

	private static final DatagramThread instance = new DatagramThread();

	private volatile ISocketDataCallback callback;
	private boolean running;

	public static DatagramThread getInstance() {
		return instance;
	}

	/** Attaches the receiver of the messages; null detaches. */
	public void init(ISocketDataCallback callback) {
		this.callback = callback;
	}

	/** 1 while a listener runs, else 0. */
	public synchronized int getArraySize() {
		return running ? 1 : 0;
	}

	@Override
	public void run() {
		synchronized (this) {
			if (running) {
				return;
			}
			running = true;
		}
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket(PORT);
			byte[] buffer = new byte[1024];
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String data = new String(packet.getData(), 0, packet.getLength(), "UTF-8").trim();
				LogUtil.d("DatagramThread", "received: " + data);
				ISocketDataCallback target = callback;
				if (target != null) {
					target.socketDataCallback(data);
				}
			}
		} catch (IOException e) {
			LogUtil.e("DatagramThread", "listener stopped: " + e);
		} finally {
			if (socket != null) {
				socket.close();
			}
			synchronized (this) {
				running = false;
			}
		}
	}
}
