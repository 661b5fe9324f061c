/*
 * Checks that the link button on LinkDropBoxActivity, reached through the camera list's recording
 * button, starts the Dropbox sign-in activity.
 */
package com.tutk.P2PCam264.onDropbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mirovel.p2pcam.prolinkmcam.AppTestSupport;
import com.mirovel.p2pcam.prolinkmcam.R;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Linking Dropbox from the menu starts the Dropbox sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LinkDropBoxActivityTest {

    @Test
    public void linkingFromTheMenuStartsTheDropboxSignIn() {
        AppTestSupport.reset();
        NewMultiViewHanlerActivity list = AppTestSupport.startCameraList();
        list.findViewById(R.id.btnRecording).performClick();
        Activity link = AppTestSupport.startNext(list, LinkDropBoxActivity.class);

        link.findViewById(R.id.dropboxLink).performClick();

        // getNextStartedActivity gives the intent the screen started, without running that
        // activity; only its target class name is compared.
        assertEquals("com.dropbox.core.android.AuthActivity",
                shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    }
}
