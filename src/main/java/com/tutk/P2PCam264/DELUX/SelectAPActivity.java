/*
 * Lists nearby Wi-Fi networks from a scan through WifiAdmin and returns the one the user taps to
 * the activity that started it. onCreate reads the preselected SSID from the intent, collects the
 * scan results, drops nameless entries and hands the list to SSIDAdapter. SSIDAdapter reads the
 * shared selectedSsid field to show a check mark on the matching row. The click handler reuses the
 * same list and the tapped position. It turns the network's capabilities into a WifiConnect cipher
 * type, puts the network's details in the result intent with RESULT_OK and finishes.
 */
package com.tutk.P2PCam264.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovel.p2pcam.prolinkmcam.R;
import com.mirovel.util.WifiAdmin;
import com.mirovel.p2pcam.prolinkmcam.WifiConnect;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectAPActivity extends Activity {

    private ListView nicknameList;
    private SSIDAdapter ssidAdapter;
    private String selectedSsid;
    private WifiAdmin wifiAdmin;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the network list is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        ((TextView) findViewById(R.id.bar_text)).setText("Wi-Fi");
        setContentView(R.layout.nickname_list);
        this.nicknameList = ((ListView) findViewById(R.id.lstNickname));

        // The SSID to mark with a check comes from "ssid" or, failing that, "ap_ssid"; getView
        // compares every row against it.
        selectedSsid = getIntent().getStringExtra("ssid");
        if(selectedSsid==null)
            selectedSsid = getIntent().getStringExtra("ap_ssid");
        wifiAdmin = new WifiAdmin(this);
        wifiAdmin.startScan();
        List<ScanResult> list = wifiAdmin.getWifiList();
        // Results pass through a HashSet, so entries equal by equals() collapse and the shown
        // order follows the set's iteration, not the scan.
        Set<ScanResult> setScanResult = new HashSet<ScanResult>();
        setScanResult.addAll(list);
        List<ScanResult> list_new = new ArrayList<ScanResult>();
        list_new.addAll(setScanResult);
        // Declared final because the click listener below reads it; the adapter is built on this
        // same list, so list positions and row positions match.
        final List<ScanResult> results = new ArrayList<ScanResult>();

        for(ScanResult result : list_new) {
            // Entries with a null or empty SSID are dropped, so every row has a name to show and
            // return.
            if(result.SSID == null || result.SSID.equals(""))
                continue;
            results.add(result);
        }

        ssidAdapter  = new SSIDAdapter(this, results);
        this.nicknameList.setAdapter(ssidAdapter);
        this.nicknameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

                ScanResult scanRet = results.get(position);

                selectedSsid = results.get(position).SSID;
                WifiConnect.WifiCipherType type = null;
                String scanResultSecurity = results.get(position).capabilities;

                // Upper-cased capabilities are tested for WPA first, then WEP, else no password:
                // "[WPA2-PSK-CCMP][ESS]" gives WPA, "[WEP][ESS]" gives WEP, "[ESS]" gives NOPASS.
                // An empty string leaves type null, so "enc" goes back as null.
                if (scanResultSecurity.length() != 0) {
                    scanResultSecurity = scanResultSecurity.toUpperCase();
                    if (scanResultSecurity.contains("WPA")) {
                        type = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
                    } else if (scanResultSecurity.contains("WEP")) {
                        type = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
                    } else {
                        type = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
                    }
                }
                
                // The caller gets the SSID, the cipher enum under "enc" and the whole ScanResult,
                // which is Parcelable, under "scanRes".
                Intent intent_back=new Intent();
                intent_back.putExtra("SSID", selectedSsid);
                intent_back.putExtra("enc", type);
                Log.i("AAAA", "111 scanRes = " + (scanRet == null));
                intent_back.putExtra("scanRes", scanRet);
                SelectAPActivity.this.setResult(Activity.RESULT_OK, intent_back);
                SelectAPActivity.this.finish();

            }  
        });
    }

    /**
     * Row adapter over the filtered scan results; it reads the outer selectedSsid to decide which
     * row shows the check image.
     */
    public class SSIDAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ScanResult> scanResults;

        public SSIDAdapter(Context context, List<ScanResult> sres) {
            this.inflater = LayoutInflater.from(context);
            this.scanResults = sres;
        }

        public int getCount() {
            // A null list counts as zero rows.
            return this.scanResults != null ? this.scanResults.size() : 0;
        }

        public Object getItem(int position) {
            return this.scanResults.get(position);
        }

        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View rowView = null;

            // With no list there is no row to build and null is returned; getCount reports zero
            // rows in that case.
            if (this.scanResults == null)
                return rowView;
            // New rows inflate item_nickname and cache their views in a ViewHolder tag; recycled
            // rows reuse that tag, so findViewById runs once per row view.
            if (convertView == null) {
                rowView = this.inflater.inflate(R.layout.item_nickname, null);
                holder = new ViewHolder();
                holder.Nickname = ((TextView) rowView.findViewById(R.id.txtName));
                holder.imgCheck = ((ImageView) rowView.findViewById(R.id.imgRight));
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                rowView = convertView;
            }

            if (holder != null) {
                holder.Nickname.setText(scanResults.get(position).SSID);

                // Visibility is set in both branches because a recycled row may still show the
                // previous row's check.
                if(selectedSsid.equals(scanResults.get(position).SSID))
                    holder.imgCheck.setVisibility(View.VISIBLE);
                else
                    holder.imgCheck.setVisibility(View.GONE);
            }
            return rowView;
        }

        public class ViewHolder {

            public TextView Nickname;
            public ImageView imgCheck;

            public ViewHolder() {
            }
        }
    }
}
