/*
 * Backs a list view with the caller's list of WifiEntity rows, using the platform two-line item
 * layout.
 */
package com.mirovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirovel.entity.WifiEntity;

import java.util.List;

/**
 * Rows of the Wi-Fi networks around the phone: the SSID, and under it the password type and the
 * signal level in dBm.
 */
public class WifiPhoneListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This is the caller's own list, not a copy, so the caller's later changes show after
	 * notifyDataSetChanged.
	 */
	private List<WifiEntity> wifiEntities;

	public WifiPhoneListAdapter(Context context, List<WifiEntity> wifiEntities) {
		this.context = context;
		this.wifiEntities = wifiEntities;
	}

	@Override
	public int getCount() {
		return wifiEntities.size();
	}

	@Override
	public WifiEntity getItem(int position) {
		return wifiEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an entry when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list view offers one; inflation happens only for a new
		// row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		WifiEntity wifi = wifiEntities.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(wifi.getSSID());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(wifi.getPwdType() + "  " + wifi.getLevel() + " dBm");
		return convertView;
	}
}
