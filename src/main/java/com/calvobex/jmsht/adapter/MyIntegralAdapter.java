/*
 * Shows points records in a list. Each record is a map with the keys "ordernumber", "sysdate",
 * "type" and "integral". Rows are recycled through a holder of four text views. The type code
 * picks both the sign shown before the points and a fixed description.
 */
package com.calvobex.jmsht.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvobex.jmsht.app.R;
import com.calvobex.jmsht.util.AsyncLoader;

import java.util.ArrayList;
import java.util.Map;

public class MyIntegralAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map<String, Object>> list;
	private LayoutInflater layoutInflater;
	private AsyncLoader loader;

	public MyIntegralAdapter(Context context, ArrayList<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		ViewHolder holder = null;
		// Only new rows are inflated and looked up. A recycled row reuses the holder stored in its
		// tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.integraluse_item,
					null);
			holder = new ViewHolder();
			holder.orderNum = (TextView) convertView
					.findViewById(R.id.ordernum);
			holder.time = (TextView) convertView
					.findViewById(R.id.time);
			holder.integral = (TextView) convertView.findViewById(R.id.integral);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Appending "" turns a missing key into the text "null".
		holder.orderNum.setText(list.get(position).get("ordernumber") + "");
		
		holder.time.setText(list.get(position).get("sysdate") + "");
		String type = list.get(position).get("type") + "";
		String jf ;
		// Types 0, 3, 5, 9 and 10 are deductions shown with "-". All others, including unknown
		// codes, get "+". For example, type "9" with integral 20 shows "-20".
		if("0".equals(type) || "3".equals(type) || "5".equals(type) || "9".equals(type) || "10".equals(type)){
			jf = "-"+list.get(position).get("integral");
		}else{
			jf = "+" + list.get(position).get("integral");
		}
		holder.integral.setText(jf);
		
		// A type outside 0–10 leaves desc untouched, so a recycled row keeps the previous record's
		// description.
		if("0".equals(type)){
			holder.desc.setText("购物使用");
		}else if("1".equals(type)){
			holder.desc.setText("淘金广场 积分获得");
		}else if("2".equals(type)){
			holder.desc.setText("斯迈尔转入积分");
		}else if("3".equals(type)){
			holder.desc.setText("POS机消费");
		}else if("4".equals(type)){
			holder.desc.setText("用户退货退款");
		}else if("5".equals(type)){
			holder.desc.setText("对账");
		}else if("6".equals(type)){
			holder.desc.setText("健康助手兑换");
		}else if("7".equals(type)){
			holder.desc.setText("购货获得");
		}else if("8".equals(type)){
			holder.desc.setText("推荐好友购物");
		}else if("9".equals(type)){
			holder.desc.setText("退款退货");
		}else if("10".equals(type)){
			holder.desc.setText("推荐好友退款退货");
		}
		return convertView;
	}
	/**
	 * Holds the row's views so findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		TextView orderNum;
		TextView time;
		TextView integral;
		TextView desc;
	}
}
