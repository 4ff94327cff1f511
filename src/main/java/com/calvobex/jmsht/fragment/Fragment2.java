/*
 * Fills the topfragment_item1 layout with the goods entry returned for the argument "2": a
 * background thread calls Net.getJson on Constant.getAdgoods_url, strips the reply's outer
 * characters, reads the first list_goods entry, downloads its scopeimg picture and stores picture,
 * name and account in a list shared with a Handler. The "ok" message makes that Handler, bound to
 * the main thread, set the ImageView and both TextViews; on any exception nothing is shown.
 */
package com.calvobex.jmsht.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.app.R;
import com.calvobex.jmsht.util.Net;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment2 extends Fragment {
	@Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                Bundle savedInstanceState) { 
            View v=inflater.inflate(R.layout.topfragment_item1, null);
            setData(v);
            return v; 
     }
	private void setData(View v) {
		final ArrayList<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
		final ImageView img=(ImageView) v.findViewById(R.id.pic1);
		final TextView name=(TextView) v.findViewById(R.id.name);
		final TextView about=(TextView) v.findViewById(R.id.about);
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String info=(String) msg.obj;
				if("ok".equals(info)){
					img.setImageBitmap((Bitmap) list.get(0).get("img"));
					name.setText((CharSequence) list.get(0).get("name"));
					about.setText((CharSequence) list.get(0).get("about"));
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A reply shorter than two characters makes the substring call throw; like every
				// other failure in this block it is only printed.
				try {
					String s=Net.getJson(Constant.getAdgoods_url,2+"");
					// 去掉返回内容的首尾字符
					s=s.substring(1, s.length()-1);
					JSONObject js=new JSONObject(s);
					JSONArray ja=js.getJSONArray("list_goods");
					Map<String, Object> map=new HashMap<String, Object>();
					// An empty list_goods array yields null here, so the getString calls fail into
					// the catch.
					JSONObject json=(JSONObject) ja.opt(0);
					map.put("img", getBitmap(json.getString("scopeimg")));
					map.put("name", json.getString("name"));
					map.put("about", json.getString("account"));
					// Must come before sendMessage, as the handler reads index 0 of this list.
					list.add(map);
					Message msg=new Message();
					msg.obj="ok";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Downloads and decodes an image, closing the stream whether or not decoding succeeds; errors
	 * are printed and null is returned.
	 */
	public Bitmap getBitmap(String url) {   
	      Bitmap bitmap = null;   
	      try {   
	      	URL myFileUrl = new URL(url);
			InputStream is = myFileUrl.openStream();
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
	       } catch (Exception e) {   
	              e.printStackTrace();   
	      }   
	      return bitmap;   
	 }
}
