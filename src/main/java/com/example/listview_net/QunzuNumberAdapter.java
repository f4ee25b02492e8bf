/*
 * Turns a list of QunzuNumberItem into rows that show phonenumber and name, each with a CheckBox.
 * The ticks are kept in the items of the caller's own list, so they survive rows leaving the
 * screen.
 */
package com.example.listview_net;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.alrelio.xmkx.R;

import java.util.List;

public class QunzuNumberAdapter extends BaseAdapter {
	private Context context;
	private List<QunzuNumberItem> lists;

	public QunzuNumberAdapter(Context context, List<QunzuNumberItem> lists) {
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 每行的CheckBox把勾选写进该行的item.checked，滚出屏幕也不丢；不复用convertView，免得勾选串到别的行
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.qunzunumber_item, parent, false);
		final QunzuNumberItem item = lists.get(position);
		((TextView) view.findViewById(R.id.tv_phonenumber)).setText(item.phonenumber);
		((TextView) view.findViewById(R.id.name)).setText(item.name);
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
		// Restored before the listener is attached, so this call does not write back into
		// item.checked.
		cb.setChecked(item.checked);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.checked = isChecked;
			}
		});
		return view;
	}
}
