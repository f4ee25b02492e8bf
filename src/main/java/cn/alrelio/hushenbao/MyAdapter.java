/*
 * Lists contacts with a name, number and checkbox per row. Each row's checked state is tracked by
 * position in a static map that getIsSelected exposes to callers.
 */
package cn.alrelio.hushenbao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.alrelio.xmkx.R;

import java.util.HashMap;
import java.util.List;

public class MyAdapter extends BaseAdapter {
	private List<ContactMember> list;
	private Context context;
	// 每行CheckBox的选中状态
	private static HashMap<Integer, Boolean> isSelected;

	public MyAdapter(List<ContactMember> list, Context context) {
		this.list = list;
		this.context = context;
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the ViewHolder stored in the tag and skip findViewById. All three
		// views are reset below, because a recycled row still shows its previous contact.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mobtxl_item, parent, false);
			holder = new ViewHolder();
			holder.tv_Name = (TextView) convertView.findViewById(R.id.tv_Name);
			holder.tv_Number = (TextView) convertView.findViewById(R.id.tv_Number);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_Name.setText(list.get(position).contact_name);
		holder.tv_Number.setText(list.get(position).contact_phone);
		// The checked state comes from the map, not the view, so toggles must be written to
		// getIsSelected before a redraw to stay visible.
		holder.cb.setChecked(isSelected.get(position));
		return convertView;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static class ViewHolder {
		public TextView tv_Name;
		public TextView tv_Number;
		public CheckBox cb;
	}
}
