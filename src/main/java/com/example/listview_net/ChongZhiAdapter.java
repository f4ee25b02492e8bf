/*
 * Binds ChongZhiRecordsItem rows into a list. Five text fields are set directly. Each row's
 * picture is downloaded from item.url on a new thread and posted back to a Handler that holds that
 * row's ImageView. The adapter keeps the caller's list itself, so list changes appear on the next
 * redraw.
 */
package com.example.listview_net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrelio.xmkx.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ChongZhiAdapter extends BaseAdapter {
	private Context context;
	private List<ChongZhiRecordsItem> lists;

	public ChongZhiAdapter(Context context, List<ChongZhiRecordsItem> lists) {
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

	// 支付方式图片在线程里下载，回来后设到本行的ImageView上，所以不复用convertView，免得图片落到别的行
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.chongzhi_item, parent, false);
		final ChongZhiRecordsItem item = lists.get(position);
		((TextView) view.findViewById(R.id.tv_suserid)).setText(item.suserid);
		((TextView) view.findViewById(R.id.tv_stime)).setText(item.stime);
		((TextView) view.findViewById(R.id.tv_sjine)).setText(item.sjine);
		((TextView) view.findViewById(R.id.tv_szhifugei)).setText(item.szhifugei);
		((TextView) view.findViewById(R.id.tv_spayway)).setText(item.spayway);
		final ImageView iv = (ImageView) view.findViewById(R.id.iv_payway);
		// Created inside getView, which the list calls on the main thread, so handleMessage sets
		// the bitmap on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				iv.setImageBitmap((Bitmap) msg.obj);
			}
		};
		// A fresh thread and download run on every getView call, so a row scrolled back into view
		// fetches its picture again.
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				// On failure getUrlImage returns null, and setImageBitmap(null) leaves the
				// ImageView blank.
				msg.obj = getUrlImage(item.url);
				handler.sendMessage(msg);
			}
		}).start();
		return view;
	}

	/**
	 * Opens the URL with a 6-second connect timeout and caching off, then decodes the stream into
	 * a Bitmap. It returns null if connecting, reading or decoding throws.
	 */
	private static Bitmap getUrlImage(String url) {
		Bitmap img = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();
			InputStream is = conn.getInputStream();
			img = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}
}
