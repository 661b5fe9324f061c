/*
 * Drives the gallery from start to finish against files placed in the phone's snapshot and record
 * folders: three pictures and two recordings spread over two days, for one saved camera. The path
 * runs from the camera list's gallery button, through the nickname list, to the grid gallery. The
 * gallery's list has one row per day, and each row holds a grid of that day's files. The test
 * checks what a cell tap opens, picks one picture to share and delete, and then rebuilds the day's
 * row to see the deletion. Both helpers build a fresh cell or read the last started screen, so
 * their results depend on the order of clicks.
 */
package com.mirovel.p2pcam.prolinkmcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DELUX.NicknameListActivity;
import com.tutk.P2PCam264.NewsGridViewGalleryActivity;
import com.tutk.P2PCam264.image.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import talvevik.ConstantUtil;

/** The menu's gallery of a camera's pictures and recordings on the phone. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    @Test
    public void theGalleryShowsACamerasFilesByDayOpensAPictureAndARecordingAndSharesAndDeletesAPicture() throws Exception {
        // Clears app state first, so only the files and camera created below exist when the
        // gallery scans.
        AppTestSupport.reset();
        // The file name carries the date and time the gallery groups and labels by. This May 1,
        // 08:15:30 picture is the one later shared and deleted.
        File early = AppTestSupport.phoneFile(ConstantUtil.snapshotFileUrl, "IMG_20240501_081530.jpg");
        AppTestSupport.phoneFile(ConstantUtil.snapshotFileUrl, "IMG_20240501_120000.jpg");
        AppTestSupport.phoneFile(ConstantUtil.snapshotFileUrl, "IMG_20240502_194205.jpg");
        AppTestSupport.phoneFile(ConstantUtil.recordFileUrl, "20240502_194205.mp4");
        File recording = AppTestSupport.phoneFile(ConstantUtil.recordFileUrl, "20240501_093000.mp4");
        AppTestSupport.saveCamera("Porch", AppTestSupport.CAM_UID, AppTestSupport.CAM_PWD);
        NewMultiViewHanlerActivity cameras = AppTestSupport.startCameraList();

        cameras.findViewById(R.id.btnGallery).performClick();
        // The first nickname row is the only saved camera, Porch.
        Activity names = AppTestSupport.startNext(cameras, NicknameListActivity.class);
        ((ListView) names.findViewById(R.id.lstNickname)).performItemClick(null, 0, 0);
        NewsGridViewGalleryActivity gallery = AppTestSupport.startNext(names, NewsGridViewGalleryActivity.class);
        ListView days = gallery.findViewById(R.id.list_ch);
        // There are two days, May 1 and May 2. Row 0 holds May 2 and row 1 holds May 1, so the
        // newest day comes first.
        assertEquals(2, days.getAdapter().getCount());
        View may1 = days.getAdapter().getView(1, null, days);
        assertEquals("2024/05/01", ((TextView) may1.findViewById(R.id.txtChannel)).getText().toString());
        GridView grid = may1.findViewById(1); // the gallery sets each day's grid id to its row
        // May 1 has two pictures and one recording, so three cells. Cell 0 is 12:00PM, the latest
        // of 08:15, 09:30 and 12:00, so cells run newest first: the 12:00 picture, the 09:30
        // recording, then the 08:15 picture.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("12:00PM", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.text_time)).getText().toString());
        GridView may2 = days.getAdapter().getView(0, null, days).findViewById(0);
        picture(may2, 0).performClick();
        picture(may2, 1).performClick();
        // May 2's picture and recording share 19:42:05, so their cell order isn't fixed. Comparing
        // as sets only checks that one opens the pager and the other opens the player. The two
        // startedName calls pop the two started screens in turn.
        assertEquals(new HashSet<>(Arrays.asList(ImagePagerActivity.class.getName(), LocalPlaybackActivity.class.getName())),
                new HashSet<>(Arrays.asList(startedName(gallery), startedName(gallery))));

        picture(grid, 2).performClick();
        ImagePagerActivity pager = AppTestSupport.startNext(gallery, ImagePagerActivity.class);
        // Cell 2 opens the pager at position 1, not 2, so pager positions differ from grid
        // positions.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.imagePager)).getCurrentItem());
        picture(grid, 1).performClick();
        LocalPlaybackActivity player = AppTestSupport.startNext(gallery, LocalPlaybackActivity.class);
        assertEquals(recording.getPath(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());

        // The right bar button puts the grid into a picking state, so the next cell tap marks the
        // 08:15 picture for the share and delete buttons.
        gallery.findViewById(R.id.bar_right_btn).performClick();
        picture(grid, 2).performClick();
        gallery.findViewById(R.id.gridview_btn_share).performClick();
        // Share starts a chooser, and the intent it wraps under EXTRA_INTENT holds the picked
        // files: here only the one picture.
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Uri.fromFile(early)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        gallery.findViewById(R.id.bar_right_btn).performClick();
        gallery.findViewById(R.id.gridview_btn_delete).performClick();
        // Delete asks first, and OK in the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertFalse(early.exists());
        // A newly built row 1 is read, so its grid reflects the files left after the delete; May 1
        // drops from three cells to two.
        assertEquals(2, ((GridView) days.getAdapter().getView(1, null, days).findViewById(1)).getAdapter().getCount());
    }

    /** The class of the screen that {@code from} asked to start last. */
    private static String startedName(Activity from) {
        // Each call pops the next started intent, so two calls read two different screens in start
        // order.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The picture of a cell of a day's grid. */
    private static View picture(GridView grid, int position) {
        // Builds a fresh cell view each time, so the click reaches the listener the adapter
        // attaches to that cell's picture.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.video_image);
    }
}
