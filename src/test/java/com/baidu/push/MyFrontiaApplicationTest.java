/*
 * Checks what the application sets up when Robolectric starts it. After the main looper is
 * drained, the push device id must be saved under aliyun_device_id and match the push service's
 * own id. The push_is_foreign flag must be set, and a NetStateReceiver must be registered.
 */
package com.baidu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dalnotro.netmonitorlibrary.netStateLib.NetStateReceiver;
import com.mirovel.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvevik.MySharedPreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class MyFrontiaApplicationTest {

    @Test
    public void startUpRegistersPushAndWatchesTheNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest, so this confirms the
        // checks below test MyFrontiaApplication's own start-up.
        assertTrue(app instanceof MyFrontiaApplication);
        // Start-up work posted to the paused main looper runs only when the looper is idled, so
        // the checks below would otherwise run before it.
        shadowOf(Looper.getMainLooper()).idle();

        String deviceId = PrefUtil.getString(app, "aliyun_device_id", null);
        assertNotNull(deviceId);
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(), deviceId);
        // The phone's language under test is English: a user abroad.
        assertTrue(MySharedPreferenceUtil.getBoolean(app, "push_is_foreign", false));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof NetStateReceiver));
    }
}
