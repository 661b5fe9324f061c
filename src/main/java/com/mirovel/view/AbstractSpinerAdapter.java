/*
 * Base list adapter that keeps a list of items and a selected index, and shows each item as one
 * TextView from spiner_item_layout displaying the item's toString(). refreshData replaces the
 * whole list and clamps the selected index into its range. getView reuses rows through a
 * ViewHolder stored as the row's tag.
 */
package com.mirovel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirovel.p2pcam.prolinkmcam.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {
	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	;

	private Context context;
	private List<T> items = new ArrayList<T>();
	private LayoutInflater inflater;
	private int selectedIndex = 0;

	/**
	 * 创建一个实例
	 * 
	 * @param context
	 */
	public AbstractSpinerAdapter(final Context context) {
		initContext(context);
	}

	/**
	 * 
	 * @param data
	 * @param selectedIndex
	 *            默认选中项
	 */
	public void refreshData(List<T> data, int selectedIndex) {
		// The given list is stored as is, so later changes the caller makes to that list show up
		// in this adapter.
		items = data;
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}
		// The upper clamp runs after the lower one. With 3 items, an index of 5 becomes 2. With an
		// empty list, 0 becomes -1.
		if (selectedIndex >= items.size()) {
			selectedIndex = items.size() - 1;
		}
		this.selectedIndex = selectedIndex;
	}

	private void initContext(final Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		// Returns the item's string form, so getView only ever displays toString() of the stored
		// item.
		return items.get(position).toString();
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spiner_item_layout, null);
			holder = new ViewHolder();
			holder.mTextView = (TextView) convertView
					.findViewById(R.id.textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object item = getItem(position);
		holder.mTextView.setText(item.toString());
		return convertView;
	}

	public static class ViewHolder {

		public TextView mTextView;
	}

}
