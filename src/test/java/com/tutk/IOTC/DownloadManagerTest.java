/*
 * Before each test, connects a fresh Camera to a simulated camera and opens its default AV
 * channel. Two download managers are then checked. The large manager writes a queued remote path
 * to a local cache file and reports that path when done. The single manager passes the bytes of a
 * queued name to its listener, chunk by chunk. The camera's replies are posted to the main looper,
 * so await repeatedly sleeps and then runs that looper until its condition holds, failing after 10
 * s.
 */
package com.tutk.IOTC;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Files asked of the simulated camera (stubs/simulated-cameras.json) arrive byte for byte. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final String UID = "SIMCAM0000000000001A";

    private final Camera camera = new Camera();

    @Before
    public void connect() throws Exception {
        SimulatedCamera.reset();
        camera.connect(UID);
        camera.start(Camera.DEFAULT_AV_CHANNEL, "admin", "888888");
        // Both tests need the AV channel open, so setup blocks until the camera reports it
        // connected.
        await(() -> camera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL));
    }

    @Test
    public void largeDownloadStoresTheFile() throws Exception {
        String path = "/mnt/sd/event/20240501/081530.mp4";
        File store = new File(RuntimeEnvironment.getApplication().getCacheDir(), "081530.mp4");
        AtomicBoolean finished = new AtomicBoolean();
        LargeDownloadManager manager = new LargeDownloadManager(camera, 0);
        manager.mRequestQuene.Enqueue(path, store.getPath());
        manager.startMultiDownload(new LargeDownloadListener() {
            @Override
            public void getDownload(byte[] data, int len, boolean start, boolean stop) {
            }

            @Override
            public void getFinish(String reqPath) {
                // Set to true only for the path that was queued; a finish for any other path
                // leaves the wait going, or sets it back to false.
                finished.set(path.equals(reqPath));
            }
        });
        await(finished::get);
        // Stopping the manager after the finish ends its work before the file is read back.
        manager.stopDownload();

        // The file on disk must hold exactly the simulated camera's content for that path, with no
        // extra or missing bytes.
        assertArrayEquals("motion clip 2024-05-01 08:15:30 from SIMCAM0000000000001A".getBytes(UTF_8),
                Files.readAllBytes(store.toPath()));
    }

    @Test
    public void singleDownloadHandsTheBytesToTheListener() throws Exception {
        byte[] expected = "snapshot of the front door".getBytes(UTF_8);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        SingleDownloadManager manager = new SingleDownloadManager(camera, 0);
        // Only the first len bytes of each chunk are appended, since the buffer handed over may be
        // longer than the data in it.
        manager.setSingelDownloadListener((data, len) -> received.write(data, 0, len));
        manager.mRequestQuene.Enqueue("snapshot.jpg");
        // The manager reads frames only while this list has entries, and nothing else fills it.
        manager.download_list.add("snapshot.jpg");
        manager.startDownload();
        // The wait only checks the size; the array comparison below then catches any wrong or
        // extra bytes.
        await(() -> received.size() >= expected.length);
        manager.stopDownload();

        assertArrayEquals(expected, received.toByteArray());
    }

    /**
     * Runs the replies the camera posted to the main looper until done. The pause comes first so
     * that a manager's thread is waiting for its reply before the reply runs.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // A condition never reached fails the assertion after 10 000 ms instead of hanging the
        // test.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
