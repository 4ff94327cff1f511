/*
 * Shows one recommended item in the topfragment_item1 layout. A worker thread fetches JSON from
 * Constant.getAdgoods_url with the argument "1", downloads the image named by the first list_goods
 * entry's scopeimg, and puts image, name and account text into a local list; it then sends "ok" to
 * a Handler, which copies that entry into the ImageView and two TextViews. Any failure is printed
 * and no message is sent.
 */
package com.calvobex.jmsht.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class Fragment1 extends Fragment {
	private Button submit;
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
		// Created while onCreateView runs on the main thread, so handleMessage runs there and may
		// touch the views.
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
				try {
					String s=Net.getJson(Constant.getAdgoods_url,1+"");
					Log.i("推荐", s);
					// 去掉返回内容的首尾字符
					s=s.substring(1, s.length()-1);
					JSONObject js=new JSONObject(s);
					JSONArray ja=js.getJSONArray("list_goods");
					Map<String, Object> map=new HashMap<String, Object>();
					// opt(0) gives null on an empty array, so the getString calls then throw and
					// the catch ends the work without sending a message.
					JSONObject json=(JSONObject) ja.opt(0);
					map.put("img", getBitmap(json.getString("scopeimg")));
					map.put("name", json.getString("name"));
					map.put("about", json.getString("account"));
					// The entry is added before the message is sent, so the handler's get(0) finds
					// it.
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
	 * Returns null instead of throwing when the URL is malformed or the download or decode fails.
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
