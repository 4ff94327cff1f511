/*
 * Shows one advertised goods item. A background thread fetches the goods list for the fixed
 * argument "5", keeps only the first entry, downloads its picture and hands the finished row to a
 * main-thread Handler, which fills the picture, name and description views. The row passes through
 * a one-element list shared by the thread and the Handler. "ok" is sent only after that list is
 * filled, so the Handler can safely read index 0. On any failure the error is only logged and no
 * message is sent, so the views stay as the layout inflated them.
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

public class Fragment5 extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.topfragment_item1, null);
		setData(v);
		return v;
	}
		
	/**
	 * The Handler is created here, during onCreateView on the main thread, so its messages are
	 * handled on the main thread, where the views may be changed.
	 */
	private void setData(View v){
		final ArrayList<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		final ImageView img = (ImageView) v.findViewById(R.id.pic1);
        final TextView name = (TextView) v.findViewById(R.id.name);
        final TextView about = (TextView) v.findViewById(R.id.about);
			/*
			 * 
			 * 创建Handler对象，调用sendMessage(msg)方法将数据传递给它。
			 * 
			 * 然后这个handler将会对这些数据进行处理
			 */
            
            final Handler handler=new Handler(){
    			public void handleMessage(Message msg){
    			String s=(String) msg.obj;
    			if("ok".equals(s)){
    				img.setImageBitmap((Bitmap) list.get(0).get("img"));
    				name.setText((CharSequence) list.get(0).get("name"));
    				about.setText((CharSequence) list.get(0).get("about"));
    			}
    			}
    		};
    		new Thread(new Runnable(){
    			@Override
    			public void run() {
    				try {
    					String result=Net.getJson(Constant.getAdgoods_url,"5");
    					// Drops the first and last character of the reply before parsing, so the
    					// rest must be one JSON object.
    					result=result.substring(1,result.length()-1);
    					JSONObject jsonObject= new JSONObject(result);
    					JSONArray jsonArray=jsonObject.getJSONArray("list_goods");
    					    HashMap<String,Object> map = new HashMap<String,Object>();
    					    // opt(0) yields null for an empty array; the next getString then
    					    // throws, the catch below absorbs it, and nothing is shown.
    					    JSONObject jsonObject2= (JSONObject) jsonArray.opt(0);
    					    map.put("img",getBitmap(jsonObject2.getString("scopeimg")));
				            map.put("name", jsonObject2.getString("name"));
				            map.put("about", jsonObject2.getString("account"));
				            list.add(map);
    					Message msg=new Message();
    					msg.obj="ok";
    					handler.sendMessage(msg);
    				}catch(Exception e){
    					e.printStackTrace();
    				}
    			}
    		}).start();
	}
    /**
     * Downloads and decodes an image from the URL string with blocking network I/O, so it must run
     * off the main thread. Returns null, after logging, when the URL is malformed, the download
     * fails or the data cannot be decoded.
     */
    public Bitmap getBitmap(String s){
		Bitmap bitmap=null;
		try {
			URL url=new URL(s);
			InputStream in=url.openStream();
			try {
				bitmap= BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return bitmap;
	}
}
