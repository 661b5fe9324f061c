/*
 * Runs the singleton datagram listener on a daemon thread and checks two things. A JSON uid
 * message sent over loopback to port 8806 must reach the callback given to init. The listener must
 * then report one entry. The message is sent again every 100 ms, up to 50 times, because the
 * listener binds the port on its own thread and packets sent before it binds are lost.
 */
package com.mirovel.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DatagramThreadTest {

    @Test
    public void aUidDatagramSentToTheListenerPortReachesTheCallback() throws Exception {
        BlockingQueue<String> received = new ArrayBlockingQueue<>(10);
        DatagramThread listener = DatagramThread.getInstance();
        listener.init(received::add);
        Thread thread = new Thread(listener);
        // Daemon, so a listener still blocked waiting for a packet does not keep the test JVM
        // alive.
        thread.setDaemon(true);
        thread.start();

        byte[] message = "{\"uid\":\"ABCD1234EFGH5678IJKL\"}".getBytes(StandardCharsets.UTF_8);
        String data = null;
        try (DatagramSocket socket = new DatagramSocket()) {
            // Sent until the listener, started on its own thread, has bound the port.
            for (int i = 0; i < 50 && data == null; i++) {
                socket.send(new DatagramPacket(message, message.length, InetAddress.getLoopbackAddress(), 8806));
                data = received.poll(100, TimeUnit.MILLISECONDS);
            }
        }
        assertEquals("{\"uid\":\"ABCD1234EFGH5678IJKL\"}", data);
        // The size must be 1 even when more than one of the repeated sends reached the listener.
        assertEquals(1, listener.getArraySize());
        // Clearing the callback stops the shared singleton from feeding this test's queue in later
        // tests.
        listener.init(null);
    }
}
