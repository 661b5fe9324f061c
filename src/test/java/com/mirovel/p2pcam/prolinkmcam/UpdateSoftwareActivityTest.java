/*
 * Checks the app update path against the local vendor server. The camera list first shows its
 * update marker. The About screen then shows its promotion and opens the update screen, which
 * reports the newer version. One button on that screen serves two steps: the first click downloads
 * the package into the update folder, and the second click, once the file exists, starts the
 * platform installer on it. A pause-to-resume cycle between the two clicks checks that the
 * download finishes while the screen leaves the foreground and comes back.
 */
package com.mirovel.p2pcam.prolinkmcam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.tutk.P2PCam264.DELUX.AboutActivity;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import talvevik.ConstantUtil;
import vendorserver.VendorServer;

/** The upgrade server's newer app is offered in About, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateSoftwareActivityTest {

    @Test
    public void aNewerAppVersionIsShownDownloadedAndInstalled() throws Exception {
        // The server is started before the list so that the list, which loads right after, can
        // reach it while the await below waits for the marker.
        VendorServer.start();
        AppTestSupport.reset();
        NewMultiViewHanlerActivity list = AppTestSupport.startCameraList();
        View updateTip = list.findViewById(R.id.aboutImgUpdate);
        // The marker only appears some time after the list starts, so the test polls for it
        // instead of checking once.
        AppTestSupport.await(() -> updateTip.getVisibility() == View.VISIBLE);

        list.findViewById(R.id.btnAbout).performClick();
        Activity about = AppTestSupport.startNext(list, AboutActivity.class);
        assertEquals(View.VISIBLE, about.findViewById(R.id.tvPromote).getVisibility());
        about.findViewById(R.id.versionLayout).performClick();
        ActivityController<UpdateSoftwareActivity> screen = Robolectric.buildActivity(UpdateSoftwareActivity.class,
                shadowOf(about).getNextStartedActivity()).setup();
        Activity update = screen.get();
        assertEquals("1.2.7.001", ((TextView) update.findViewById(R.id.softVersionLatest)).getText().toString());

        update.findViewById(R.id.softUpdate).performClick();
        // The screen is taken through pause, stop, restart, start and resume right after the
        // download begins, and the status must still reach the downloaded text afterwards.
        screen.pause().stop().restart().start().resume();
        TextView status = update.findViewById(R.id.softProgressStatus);
        AppTestSupport.await(() -> update.getString(R.string.softDownloaded).equals(status.getText().toString()));
        File apk = new File(ConstantUtil.UpdateFileUrl, "Mirovel.apk");
        // The stored package must be exactly 64 × 1024 = 65536 bytes long.
        assertEquals(64 * 1024, apk.length());

        // The file is now on disk, so the same button starts the installer rather than a second
        // download.
        update.findViewById(R.id.softUpdate).performClick();
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer must open the stored file itself, through a file URI, with the
        // package-archive type.
        assertEquals(Uri.fromFile(apk), install.getData());
    }
}
