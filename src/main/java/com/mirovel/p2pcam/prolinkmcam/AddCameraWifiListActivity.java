/*
 * Lists the Wi-Fi networks around the phone. On creation it asks WifiAdmin to scan, turns each
 * ScanResult into a WifiEntity with SSID, password type and signal level, and hands that list to
 * WifiPhoneListAdapter. A SuperSwipeRefreshLayout with a custom header gives pull-to-refresh
 * feedback. A refresh switches the header to a busy state, and ten seconds later restores it with
 * a timeout message.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import talvevik.CommonUtil;

import com.mirovel.adapter.WifiPhoneListAdapter;
import com.mirovel.entity.WifiEntity;
import com.mirovel.util.WifiAdmin;
import com.mirovel.view.SuperSwipeRefreshLayout;
import com.pelmelia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AddCameraWifiListActivity extends Activity implements View.OnClickListener {
    private TextView headTextView;
    private ProgressBar headProgressBar;
    private ImageView headImageView;
    private ProgressBar searchProgressBar;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    /**
     * Filled once in onCreate and handed to the adapter; nothing in this class adds to it later.
     */
    private List<WifiEntity> wifiEntities;
    private WifiAdmin wifiAdmin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lan_serch_activity);
        context = this;
        wifiEntities = new ArrayList<WifiEntity>();
        ListView wifiListView = (ListView) findViewById(R.id.lv);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.searchSwipeLayout);
        searchProgressBar = (ProgressBar) findViewById(R.id.lanSearchPgs);
        ((TextView) findViewById(R.id.tvLanSearchTitle)).setText(getString(R.string.add_network_wifi_around));
        ((TextView) findViewById(R.id.btn_back)).setOnClickListener(this);
        View headView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        headProgressBar = (ProgressBar) headView.findViewById(R.id.pb_view);
        headTextView = (TextView) headView.findViewById(R.id.text_view);
        headTextView.setText(getString(R.string.search_down_refresh));
        headImageView = (ImageView) headView.findViewById(R.id.image_view);
        // The header's spinner starts hidden, and startSearching and finishSearch swap it with the
        // image to show the busy and finished states.
        headProgressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setHeaderView(headView);
        wifiAdmin = new WifiAdmin(context);
        wifiAdmin.startScan();
        // The list is read right after startScan returns, so it holds whatever results WifiAdmin
        // reports at that moment; an empty result leaves the list view empty.
        List<ScanResult> wifiList =  wifiAdmin.getWifiList();
        for(int i = 0 ; i < wifiList.size() ; i++){
            String ssid = wifiList.get(i).SSID ;
            WifiEntity wifiEntity = new WifiEntity();
            wifiEntity.setSSID(ssid);
            // capabilities is the scan result's raw security string, for example one listing
            // WPA2-PSK for a WPA2 network, and CommonUtil.convertPwdType maps it to the entity's
            // password type.
            wifiEntity.setPwdType(CommonUtil.convertPwdType(wifiList.get(i).capabilities));
            wifiEntity.setLevel(wifiList.get(i).level);
            wifiEntities.add(wifiEntity);
        }
        LogUtil.d("AddCameraWifiListActivity","返回的wifi列表为:"+wifiEntities.size());
        wifiListView.setAdapter(new WifiPhoneListAdapter(context,wifiEntities));
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the standalone progress bar so that only the header's spinner shows while
                // refreshing.
                if (searchProgressBar.getVisibility() == View.VISIBLE) {
                    searchProgressBar.setVisibility(View.GONE);
                }
                startSearching();
                // Every refresh ends after 10000 ms through the handler, with the timeout text
                // shown in the header.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishSearch(getString(R.string.add_network_load_data_timeout));
                    }
                }, 10000);

            }
            @Override
            public void onPullDistance(int distance) {
                LogUtil.d("debug:distance = " + distance);

            }

            @Override
            public void onPullEnable(boolean enable) {
                LogUtil.d("debug:onPullEnable = " + enable);
                // The header hint follows the pull state, showing one text while enable is true
                // and the pull-down prompt otherwise.
                headTextView.setText(enable ? getString(R.string.search_pull_refresh) : getString(R.string.search_down_refresh));
            }
        });
    }
    /**
     * Serves only as the target for postDelayed and handles no message types itself.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
    private void startSearching() {
        headTextView.setText(getString(R.string.search_now_refresh));
        headImageView.setVisibility(View.GONE);
        headProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the layout's refreshing state, puts the finished icon back in place of the spinner and
     * shows msg as the header text.
     */
    private void finishSearch(String msg) {
        swipeRefreshLayout.setRefreshing(false);
        headProgressBar.setVisibility(View.GONE);
        headImageView.setImageResource(R.drawable.search_fresh_finish);
        headImageView.setVisibility(View.VISIBLE);
        headTextView.setText(msg);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
