/*
 * Advertisement record that Gson builds from JSON text, as a list or as a single object. Gson
 * fills ad_name, ad_type and the inherited post_param by matching JSON keys to the field names.
 */
package com.calvobex.jmsht.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AdModel extends BaseModel {
	private String ad_name;// 广告图
	private int ad_type;// 广告跳转类型

	/**
	 * Json转对象
	 */
	public static List<AdModel> getList(String jsonData) {
		List<AdModel> list = null;
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the List<AdModel> element type at runtime, so
		// Gson builds AdModel objects rather than generic maps.
		Type type = new TypeToken<List<AdModel>>() {
		}.getType();
		list = gson.fromJson(jsonData, type);
		return list;
	}

	/**
	 * Json转对象
	 */
	public static AdModel getModel(String jsonData) {
		AdModel ad = null;
		Gson gson = new Gson();
		ad = gson.fromJson(jsonData, AdModel.class);
		return ad;
	}

	public String getAd_name() {
		return ad_name;
	}

	public void setAd_name(String ad_name) {
		this.ad_name = ad_name;
	}

	public int getAd_type() {
		return ad_type;
	}

	public void setAd_type(int ad_type) {
		this.ad_type = ad_type;
	}

}
