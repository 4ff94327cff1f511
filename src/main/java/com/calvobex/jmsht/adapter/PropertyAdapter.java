/*
 * Builds one list row per attribute group and fills it with tappable text chips for that group's
 * attributes. The selection is kept in two maps keyed by the full group string: names in
 * selectProMap and ids in selectIdMap. Callers may seed these maps with earlier choices. A tap
 * records the choice and redraws every row so the chosen chip is highlighted. It then posts the
 * names map on EventBus and passes the ids map to the optional listener.
 */
package com.calvobex.jmsht.adapter;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvobex.bus.MyEvent;
import com.calvobex.jmsht.app.R;

import de.greenrobot.event.EventBus;

/**
 * 商品属性选择：每行一个属性组（type = "组名_组id"），组内的属性（lable = "属性名_属性id"）点选其一。
 * 选中后发出 MyEvent（组 -> 属性名），并把 组 -> 属性id 交给 XxListener
 */
public class PropertyAdapter extends BaseAdapter {
	private Handler handler;
	private Context context;
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * One entry per group key, so each group holds at most one chosen attribute.
	 */
	private HashMap<String, String> selectProMap = new HashMap<String, String>();
	private HashMap<String, String> selectIdMap = new HashMap<String, String>();
	private XxListener xxListener;

	public interface XxListener {
		void onXx(HashMap<String, String> idMap);
	}

	public PropertyAdapter(Handler handler, Context context, ArrayList<HashMap<String, Object>> list) {
		this.handler = handler;
		this.context = context;
		this.list = list;
	}

	public void setonXxListener(XxListener xxListener) {
		this.xxListener = xxListener;
	}

	/**
	 * A null argument is ignored and the current map is kept, so the click handler always has a
	 * map to write into.
	 */
	public void setSelectProMap(HashMap<String, String> selectProMap) {
		if (selectProMap != null) {
			this.selectProMap = selectProMap;
		}
	}

	public void setSelectIdMap(HashMap<String, String> selectIdMap) {
		if (selectIdMap != null) {
			this.selectIdMap = selectIdMap;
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

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_property_item, null);
		}
		final String type = (String) list.get(position).get("type");
		TextView name = (TextView) convertView.findViewById(R.id.tv_property_name);
		// type must contain an underscore. The row title is the text before the first one, so
		// "Color_12" shows "Color".
		name.setText(type.substring(0, type.indexOf("_")));
		LinearLayout group = (LinearLayout) convertView.findViewById(R.id.myviewgroup);
		// A recycled row still holds the chips of its previous group, so they are removed before
		// this group's chips are added.
		group.removeAllViews();
		ArrayList<String> lables = (ArrayList<String>) list.get(position).get("lable");
		ArrayList<String> smallIds = (ArrayList<String>) list.get(position).get("smallId");
		for (int i = 0; i < lables.size(); i++) {
			String lable = lables.get(i);
			// The name is cut at the last underscore, so names may contain underscores: "XL_a_7"
			// shows "XL_a". smallIds is read at the same index and must be at least as long as
			// lables.
			final String smallName = lable.substring(0, lable.lastIndexOf("_"));
			final String smallId = smallIds.get(i);
			TextView tv = new TextView(context);
			tv.setText(smallName);
			tv.setPadding(20, 8, 20, 8);
			// Highlighting compares ids, not names, with the id stored for this group. With one id
			// per group key, at most one chip per row is highlighted.
			tv.setBackgroundResource(smallId.equals(selectIdMap.get(type)) ? R.drawable.tv_property_chose
					: R.drawable.tv_property_label);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Putting under the same group key replaces the earlier choice, so a choice
					// within a group is exclusive.
					selectProMap.put(type, smallName);
					selectIdMap.put(type, smallId);
					// Redrawing every row moves the highlight from the old chip to the new one.
					notifyDataSetChanged();
					// The event and the listener receive the live maps rather than copies, so
					// later taps change what they hold.
					EventBus.getDefault().post(new MyEvent(selectProMap));
					if (xxListener != null) {
						xxListener.onXx(selectIdMap);
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 16, 0);
			group.addView(tv, lp);
		}
		return convertView;
	}
}
