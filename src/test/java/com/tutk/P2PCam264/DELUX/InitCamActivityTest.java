/*
 * Checks that InitCamActivity.loadCameraList rebuilds its static DeviceList and CameraList from
 * the device rows stored through DatabaseManager. setUp opens the manager from getInstance and
 * tearDown closes it. Each test writes rows first and then calls loadCameraList again to see them.
 * One test follows a single camera through add, update and removal; the other gives six cameras
 * sort keys and checks that the two lists, each sorted on its own, still pair entry for entry.
 */
package com.tutk.P2PCam264.DELUX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import general.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class InitCamActivityTest {
    private Context context;
    private DatabaseManager db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = DatabaseManager.getInstance(context);
        db.open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void aCameraSavedUpdatedAndRemovedReadsBackSoWhenTheListIsFilled() {
        // addDevice returns the row id; the test expects it back as DBID and reuses it to update
        // the same row.
        long id = db.addDevice("Porch", "UID00000000000000001", "", "", "admin", "pwd111", 3, 0);
        InitCamActivity.loadCameraList(context);
        assertEquals(1, InitCamActivity.DeviceList.size());
        DeviceInfo info = InitCamActivity.DeviceList.get(0);
        MyCamera camera = InitCamActivity.CameraList.get(0);
        assertEquals(id, info.DBID);
        assertEquals("Porch", info.NickName);
        assertEquals("pwd111", info.View_Password);
        // The camera must be built from the same row as its DeviceInfo, so the pair shares UID and
        // UUID.
        assertEquals(info.UID, camera.getUID());
        assertEquals(info.UUID, camera.getUUID());

        db.updateDeviceInfoByDBID(id, "UID00000000000000001", "Garden", "", "", "admin", "pwd222", 3, 0);
        InitCamActivity.loadCameraList(context);
        // Still one entry after the second load: the lists are rebuilt from the table, not
        // appended to.
        assertEquals(1, InitCamActivity.DeviceList.size());
        assertEquals("Garden", InitCamActivity.DeviceList.get(0).NickName);
        assertEquals("pwd222", InitCamActivity.DeviceList.get(0).View_Password);

        db.removeDeviceByUID("UID00000000000000001");
        InitCamActivity.loadCameraList(context);
        assertTrue(InitCamActivity.DeviceList.isEmpty());
        // Removal must empty both lists together, or their indexes would no longer match.
        assertTrue(InitCamActivity.CameraList.isEmpty());
    }

    @Test
    public void bothListsStayIndexAlignedAfterSorting() {
        for (int i = 0; i < 6; i++) {
            db.addDevice("Cam" + i, "UID0000000000000000" + i, "", "", "admin", "pwd", 3, 0);
        }
        InitCamActivity.loadCameraList(context);
        for (int i = 0; i < InitCamActivity.DeviceList.size(); i++) {
            // Indexes 1 and 4 get status 2, and the other four get 4.
            InitCamActivity.DeviceList.get(i).statusInt = i % 3 == 1 ? 2 : 4;
        }

        // As the list screen's pull-to-refresh does: key each pair by its connection, then sort.
        for (DeviceInfo info : InitCamActivity.DeviceList) {
            int key = info.statusInt == 2 ? 1 : 0;
            info.setSortArray(key);
            for (MyCamera camera : InitCamActivity.CameraList) {
                if (info.UID.equals(camera.getUID()) && info.UUID.equals(camera.getUUID())) {
                    camera.setSortArray(key);
                }
            }
        }
        // Collections.sort is stable, so entries with equal keys keep their order; both lists
        // started aligned and each pair got one key, so they stay aligned.
        Collections.sort(InitCamActivity.DeviceList);
        Collections.sort(InitCamActivity.CameraList);

        // The two status-2 entries, from indexes 1 and 4, must now lead, so key 1 is expected to
        // sort first.
        assertEquals(2, InitCamActivity.DeviceList.get(0).statusInt);
        assertEquals(2, InitCamActivity.DeviceList.get(1).statusInt);
        for (int i = 0; i < InitCamActivity.DeviceList.size(); i++) {
            assertEquals(InitCamActivity.DeviceList.get(i).UUID, InitCamActivity.CameraList.get(i).getUUID());
        }
    }
}
