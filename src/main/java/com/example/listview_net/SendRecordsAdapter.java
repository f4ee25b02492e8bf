/*
 * Binds SendRecordsItem rows using the convertView and ViewHolder pattern. The row layout is
 * inflated, and its six TextViews looked up, only when the list offers no view to reuse; the
 * holder is then kept in the view's tag. Every field is rewritten on each call, so a reused row
 * never keeps text from its earlier position.
 */
package com.example.listview_net;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.alrelio.xmkx.R;

import java.util.List;

public class SendRecordsAdapter extends BaseAdapter {
	private Context context;
	private List<SendRecordsItem> lists;

	public SendRecordsAdapter(Context context, List<SendRecordsItem> lists) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means the list has no recycled row to offer, so a new one is
		// inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sendrecords_item, parent, false);
			holder = new ViewHolder();
			holder.tophonenumbers = (TextView) convertView.findViewById(R.id.tv_tophonenumbers);
			holder.message = (TextView) convertView.findViewById(R.id.tv_message);
			holder.qianming = (TextView) convertView.findViewById(R.id.tv_qianming);
			holder.sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.tiaoshu = (TextView) convertView.findViewById(R.id.tv_tiaoshu);
			holder.infotype = (TextView) convertView.findViewById(R.id.tv_infotype);
			convertView.setTag(holder);
		} else {
			// A recycled view always carries the holder that was set when this adapter first
			// inflated it.
			holder = (ViewHolder) convertView.getTag();
		}
		SendRecordsItem item = lists.get(position);
		// Labels are added here, so the item fields hold bare values; for example, a tiaoshu of
		// "2" appears as "条数：2".
		holder.tophonenumbers.setText("发送给：" + item.tophonenumbers);
		holder.message.setText(item.message);
		holder.qianming.setText("签名：" + item.qianming);
		holder.sendtime.setText(item.sendtime);
		holder.tiaoshu.setText("条数：" + item.tiaoshu);
		holder.infotype.setText("类型：" + item.infotype);
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		TextView tophonenumbers, message, qianming, sendtime, tiaoshu, infotype;
	}
}
