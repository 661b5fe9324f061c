/*
 * Lets the user pick which weekdays apply to a device, keyed by the uid passed in the intent.
 * onCreate resolves the matching camera and device entries, then initIntervalItems reads the saved
 * selection from the "pref_alert_limit" preferences and fills the list with seven IntervalItem
 * rows, Monday to Sunday. Tapping a row flips its selection. Confirming rebuilds the
 * comma-separated day numbers, saves them under "<uid>_week", and returns a label of localized day
 * names in the "week" extra. The confirm handler uses the preferences field, which
 * initIntervalItems opens, so that method must run during onCreate.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovel.adapter.IntervalAdapter;
import com.mirovel.entity.IntervalItem;
import com.pelmelia.utils.LogUtil;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import java.util.ArrayList;
import java.util.List;

public class SettingWeekActivity extends Activity {

    private LinearLayout backLayout;
    private TextView titleView;

    private ListView listView;
    private LinearLayout confirmLayout;

    /**
     * Always seven rows in Monday-to-Sunday order; the row at index i stands for day number i + 1
     * in the stored string.
     */
    private List<IntervalItem> intervalItems;
    private IntervalAdapter adapter;

    /**
     * Opened in initIntervalItems and written through by the confirm handler, so it is non-null
     * only after that call.
     */
    private SharedPreferences preferences;


    private int selectedPosition;


    private DeviceInfo deviceInfo;
    private MyCamera camera;
    private String uid;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_interval_activity);
        context = this;
        // Both extras must be present, since equalsIgnoreCase is called on them. An entry matches
        // only when both uuid and uid match, ignoring case; if none does, the field stays null.
        String uuid = getIntent().getStringExtra("intent_uuid");
        uid = getIntent().getStringExtra("intent_uid");
        for (MyCamera _camera : NewMultiViewHanlerActivity.CameraList) {
            if (uuid.equalsIgnoreCase(_camera.getUUID()) && uid.equalsIgnoreCase(_camera.getUID())) {
                this.camera = _camera;
                break;
            }
        }
        for (DeviceInfo _deviceInfo : NewMultiViewHanlerActivity.DeviceList) {
            if (uuid.equalsIgnoreCase(_deviceInfo.UUID) && uid.equalsIgnoreCase(_deviceInfo.UID)) {
                deviceInfo = _deviceInfo;
                break;
            }
        }

        listView = (ListView) findViewById(R.id.intervalLvw);
        confirmLayout = (LinearLayout) findViewById(R.id.confirmLayout);
        titleView = (TextView) findViewById(R.id.intervalTitle);
        backLayout = (LinearLayout) findViewById(R.id.searchDeviceBackLayout);


        titleView.setText(getString(R.string.week_title));

        //加载Item数据
        initIntervalItems();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d("position:"+position+" id:"+id);
                // Each tap toggles only the tapped row, so any number of days can be selected,
                // including none. notifyDataSetChanged redraws the rows from the updated items.
                selectedPosition = position;
                if (intervalItems.get(position).isSelect()) {
                    intervalItems.get(position).setSelect(false);
                } else {
                    intervalItems.get(position).setSelect(true);
                }
                adapter.notifyDataSetChanged();
            }
        });

        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String saveData = "";
                String week = "";
                // Walks the rows in order, so day numbers come out ascending. Example: with Monday
                // and Wednesday selected, saveData becomes "1,3," and week becomes the monday1
                // string, a space, then the wednesday1 string. Every day after Monday is prefixed
                // with a space, so a label without Monday begins with a space.
                for (int i = 0; i < intervalItems.size(); i++) {
                    if (intervalItems.get(i).isSelect()) {
                        // Only the last row, Sunday, is appended without a trailing comma.
                        if (i == intervalItems.size() - 1) {
                            saveData += (i + 1);
                        } else {
                            saveData += (i + 1) + ",";
                        }
                        int day = i + 1;
                        if (day == 1) {
                            week += getString(R.string.monday1);
                        }
                        if (day == 2) {
                            week += " " + getString(R.string.tuesday1);
                        }
                        if (day == 3) {
                            week += " " + getString(R.string.wednesday1);
                        }
                        if (day == 4) {
                            week += " " + getString(R.string.thursday1);
                        }
                        if (day == 5) {
                            week += " " + getString(R.string.friday1);
                        }
                        if (day == 6) {
                            week += " " + getString(R.string.saturday1);
                        }
                        if (day == 7) {
                            week += " " + getString(R.string.sunday1);
                        }

                    }
                }
                LogUtil.d("保存的日期数据: " + saveData);
                // This key is built from the intent's uid, the same one initIntervalItems reads
                // with, so the read and write keys always agree.
                preferences.edit().putString(uid + "_week", saveData).commit();

                Bundle bundle = new Bundle();
                bundle.putString("week", week);

                Intent result = new Intent();
                result.putExtras(bundle);
                // The caller gets only the display label in the "week" extra; the day numbers live
                // in preferences.
                setResult(RESULT_OK, result);
                finish();
            }

        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes without setting a result, so nothing is saved and the caller sees
                // the default cancelled result.
                finish();
            }
        });
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Every day starts as selected, which is what the user sees when nothing is stored yet for
     * this uid.
     */
    private void initIntervalItems() {
        boolean mMonday = true;
        boolean mTuesDay = true;
        boolean mWednesday = true;
        boolean mThu = true;
        boolean mFri = true;
        boolean mSat = true;
        boolean mSun = true;
        preferences = getSharedPreferences("pref_alert_limit", MODE_PRIVATE);
        // A null value means no selection has been saved for this uid.
        String weekString = preferences.getString(uid + "_week", null);
        LogUtil.d("初始化的日期数据: " + weekString);
        // Each day is tested by whether its digit appears anywhere in the string. Day numbers are
        // the single digits 1 to 7, so "1,3," selects only Monday and Wednesday, and a stored
        // empty string clears all seven.
        if (weekString != null) {
            mMonday = weekString.contains("1");
            mTuesDay = weekString.contains("2");
            mWednesday = weekString.contains("3");
            mThu = weekString.contains("4");
            mFri = weekString.contains("5");
            mSat = weekString.contains("6");
            mSun = weekString.contains("7");
        }
        intervalItems = new ArrayList<IntervalItem>();
        IntervalItem item1 = new IntervalItem();
        item1.setName(getString(R.string.monday));
        item1.setSelect(mMonday);
        intervalItems.add(item1);
        IntervalItem item2 = new IntervalItem();
        item2.setName(getString(R.string.tuesday));
        item2.setSelect(mTuesDay);
        intervalItems.add(item2);
        IntervalItem item3 = new IntervalItem();
        item3.setName(getString(R.string.wednesday));
        item3.setSelect(mWednesday);
        intervalItems.add(item3);
        IntervalItem item4 = new IntervalItem();
        item4.setName(getString(R.string.thursday));
        item4.setSelect(mThu);
        intervalItems.add(item4);
        IntervalItem item5 = new IntervalItem();
        item5.setName(getString(R.string.friday));
        item5.setSelect(mFri);
        intervalItems.add(item5);
        IntervalItem item6 = new IntervalItem();
        item6.setName(getString(R.string.saturday));
        item6.setSelect(mSat);
        intervalItems.add(item6);
        IntervalItem item7 = new IntervalItem();
        item7.setName(getString(R.string.sunday));
        item7.setSelect(mSun);
        intervalItems.add(item7);
        // The adapter is given this same list, so the toggles made in onItemClick appear after
        // notifyDataSetChanged.
        adapter = new IntervalAdapter(context, intervalItems);
        listView.setAdapter(adapter);
    }

}
