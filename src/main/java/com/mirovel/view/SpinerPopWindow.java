/*
 * Dropdown popup holding a ListView from spiner_window_layout, filled by an AbstractSpinerAdapter.
 * setAdatper must come before refreshData, which does nothing without an adapter. Tapping a row
 * dismisses the popup and then reports the row's position to the item listener.
 */
package com.mirovel.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mirovel.p2pcam.prolinkmcam.R;
import com.mirovel.view.AbstractSpinerAdapter.IOnItemSelectListener;

import java.util.List;

public class SpinerPopWindow extends PopupWindow implements OnItemClickListener {

	private Context context;
	private ListView listView;
	private IOnItemSelectListener itemSelectListener;
	private AbstractSpinerAdapter adapter;

	public SpinerPopWindow(final Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public void setItemListener(final IOnItemSelectListener listener) {
		this.itemSelectListener = listener;
	}

	public void setAdatper(final AbstractSpinerAdapter adapter) {
		this.adapter = adapter;
		this.listView.setAdapter(this.adapter);
	}

	private void initView() {
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable, together with the background drawable set below, lets the back key and
		// touches outside the popup dismiss it.
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		this.listView = (ListView) view.findViewById(R.id.listview);
		// 设置每个子项点击事件
		this.listView.setOnItemClickListener(this);
	}

	public <T> void refreshData(List<T> list, int selIndex) {
		// A null list, a selIndex of exactly -1, or no adapter leaves the old data in place. Other
		// negative indices reach the adapter, which clamps them to 0.
		if ((list != null) && (selIndex != -1) && this.adapter != null) {
			this.adapter.refreshData(list, selIndex);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// The popup is dismissed before the listener runs, so the listener sees it already closed.
		dismiss();
		if (this.itemSelectListener != null) {
			this.itemSelectListener.onItemClick(position);
		}
	}

}
