/*
 * Supplies one grid cell per map in the list. Each cell shows a logo loaded by AsyncLoader from
 * the img entry, plus the storename text. Cells are reused through a ViewHolder tag, so every call
 * rebinds both views for its position.
 */
package com.calvobex.jmsht.app;

import java.util.ArrayList;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvobex.jmsht.util.AsyncLoader;

/**
 * 商家网格：商家 logo（img）和店名（storename）
 */
public class MyGridViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private AsyncLoader loader;
	private ArrayList<Map<String, Object>> list;

	public MyGridViewAdapter(Context context, ArrayList<Map<String, Object>> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		loader = new AsyncLoader(context);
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
		// Only a new cell pays for inflation and the findViewById lookups; a reused cell gets them
		// from its tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.shop_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, including reused cells, so each ImageView is given the url of its
		// current position. img must be a String or null, or the cast fails.
		loader.displayImage((String) list.get(position).get("img"), holder.img);
		Object storename = list.get(position).get("storename");
		// A missing storename shows an empty label instead of "null". Other values use toString,
		// so the number 12 shows "12".
		holder.name.setText(storename == null ? "" : storename.toString());
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView name;
	}
}
