/*
 * Feeds a list of IntervalItem objects into a list view, one row per item showing its name and a
 * check icon only when the item is selected. Rows are recycled through a ViewHolder kept in each
 * row's tag.
 */
package com.mirovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovel.entity.IntervalItem;
import com.mirovel.p2pcam.prolinkmcam.R;
import com.pelmelia.utils.LogUtil;

import java.util.List;

public class IntervalAdapter extends BaseAdapter {

	private Context context;
	private List<IntervalItem> items;

	
	public IntervalAdapter(Context context, List<IntervalItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public IntervalItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as IDs, so an ID follows the list order rather than the item itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated and its two child views are looked up once; a recycled row reuses
		// the ViewHolder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.setting_interval_listitem, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.intervalName);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.intervalIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IntervalItem item = items.get(position);
		holder.nameText.setText(item.getName());
		LogUtil.d("当前选项的选中:"+item.isSelect());
		if (item.isSelect()) {
			holder.iconView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space, so names stay aligned whether or not a row is
			// selected.
			holder.iconView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {

		TextView nameText;

		ImageView iconView;
	}

}
