/*
 * Shows a list of SearchResult entries, each row giving the UID, the IP and a marker that is
 * visible only when isAdd is true. A constructor argument picks one of two row layouts, and rows
 * are recycled through a ViewHolder stored in the row's tag.
 */
package com.mirovel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirovel.entity.SearchResult;
import com.mirovel.p2pcam.prolinkmcam.R;

import java.util.List;

public class SearchResultListAdapter extends BaseAdapter {
	private Context context;
	private List<SearchResult> results;
	/**
	 * A value of 1 selects search_device_result and any other value selects search_device_result2.
	 * It is set only in the constructor, so every recycled row comes from the same layout.
	 */
	private int listType;

	public SearchResultListAdapter(Context context, List<SearchResult> results, int listType) {
		this.context = context;
		this.results = results;
		this.listType = listType;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResult result = (SearchResult) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			// The layout is chosen only when a fresh row is inflated, and both layouts must
			// provide the uid, ip and searchAddReady views that the holder looks up.
			if (listType == 1) {
				convertView = View.inflate(context, R.layout.search_device_result, null);
			} else {
				convertView = View.inflate(context, R.layout.search_device_result2, null);
			}
			holder = new ViewHolder();
			holder.uid = (TextView) convertView.findViewById(R.id.uid);
			holder.ip = (TextView) convertView.findViewById(R.id.ip);
			holder.searchAddReady = (TextView) convertView.findViewById(R.id.searchAddReady);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.uid.setText((result.UID));
		holder.ip.setText((result.IP));
		if (result.isAdd) {
			holder.searchAddReady.setVisibility(View.VISIBLE);
		} else {
			holder.searchAddReady.setVisibility(View.INVISIBLE);
		}
		return convertView;

	}

	public final class ViewHolder {
		public TextView uid;
		public TextView ip;
		public TextView searchAddReady;
	}
}
