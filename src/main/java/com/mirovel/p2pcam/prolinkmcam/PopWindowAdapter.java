/*
 * Feeds a list of LoopVideoItem objects to an adapter view, one row per item, each row inflated
 * from the pop_menuitem layout and showing the item's name. The list is held by reference, and
 * getCount, getItem and getView all read that same list, so replacing it through
 * setListLoopVideoItems changes what the adapter reports.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PopWindowAdapter extends BaseAdapter {

	private Context context;
	private List<LoopVideoItem> loopVideoItems ;
	public PopWindowAdapter( Context context,List<LoopVideoItem> listLoopVideoItems) {
		this.context=context;
		loopVideoItems=listLoopVideoItems;
	}
	
	/**
	 * Swaps the backing list by reference; getCount and getView read the new list on their next
	 * call.
	 */
	public void setListLoopVideoItems(ArrayList<LoopVideoItem> listLoopVideoItems) {
		loopVideoItems = listLoopVideoItems;
	}

	@Override
	public int getCount() {

		return loopVideoItems.size();
	}

	@Override
	public LoopVideoItem getItem(int position) {

		return loopVideoItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder in its tag, so the lookups by id happen
		// only when a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pop_menuitem, null);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.menuitem);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.menuimg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LoopVideoItem model = getItem(position);
		viewHolder.text.setText(model.getLvName());
		return convertView;
	}

	private class ViewHolder {

		TextView text;
		ImageView icon;
	}

}
