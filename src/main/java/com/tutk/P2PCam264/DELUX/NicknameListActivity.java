/*
 * Shows one row per entry of NewMultiViewHanlerActivity.DeviceList, with its nickname, and on a
 * tap starts another screen for the device in that row. The adapter reads the shared list on every
 * call instead of copying it, so a row's position is the list index that openDevice receives. The
 * "mode" extra picks the target screen and which extras go with it.
 */
package com.tutk.P2PCam264.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovel.p2pcam.prolinkmcam.EventStickyDisplayHandlerActivity;
import com.mirovel.p2pcam.prolinkmcam.R;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.NewsGridViewGalleryActivity;

import talvevik.ConstantUtil;

/**
 * Lists the cameras by nickname. In MODE_GALLERY a tap opens the camera's pictures and videos on
 * the phone; in MODE_EVENT it opens the camera's event list.
 */
public class NicknameListActivity extends Activity {

    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "mode" extra the screen acts as MODE_EVENT; any value other than MODE_GALLERY
        // also takes the event branch of openDevice.
        mode = getIntent().getIntExtra("mode", NewMultiViewHanlerActivity.MODE_EVENT);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // The custom title view goes into the action bar before setContentView, and bar_text
            // is looked up through the window, so the title text is set only when an action bar
            // exists.
            actionBar.setCustomView(R.layout.titlebar);
            ((TextView) findViewById(R.id.bar_text)).setText(R.string.main_mydevice);
        }
        setContentView(R.layout.nickname_list);

        ListView listView = (ListView) findViewById(R.id.lstNickname);
        listView.setAdapter(new NicknameAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter draws from, so the tapped row maps
                // straight to its device.
                openDevice(NewMultiViewHanlerActivity.DeviceList.get(position));
            }
        });
    }

    private void openDevice(DeviceInfo device) {
        Intent intent = new Intent();
        if (mode == NewMultiViewHanlerActivity.MODE_GALLERY) {
            intent.setClass(this, NewsGridViewGalleryActivity.class);
            // Each path is a configured folder prefix with the device UID appended, so every
            // camera gets its own snapshot and recording folders.
            intent.putExtra("images_path", ConstantUtil.snapshotFileUrl + device.UID);
            intent.putExtra("videos_path", ConstantUtil.recordFileUrl + device.UID);
        } else {
            // The event screen receives the device's identity, login, connection text and channel,
            // so it does not need to look the device up again.
            intent.setClass(this, EventStickyDisplayHandlerActivity.class);
            intent.putExtra("dev_uid", device.UID);
            intent.putExtra("dev_uuid", device.UUID);
            intent.putExtra("dev_nickname", device.NickName);
            intent.putExtra("conn_status", device.Status);
            intent.putExtra("view_acc", device.View_Account);
            intent.putExtra("view_pwd", device.View_Password);
            intent.putExtra("camera_channel", device.ChannelIndex);
        }
        startActivity(intent);
    }

    private class NicknameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return NewMultiViewHanlerActivity.DeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return NewMultiViewHanlerActivity.DeviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; no other value identifies a row.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and only its name text is replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(NicknameListActivity.this).inflate(R.layout.item_nickname, null);
            }
            ((TextView) convertView.findViewById(R.id.txtName)).setText(NewMultiViewHanlerActivity.DeviceList.get(position).NickName);
            return convertView;
        }
    }
}
