package com.calvobex.bus;

import java.util.HashMap;

/**
 * EventBus 事件：商品属性已选好（属性框确认后发出）
 */
public class SecondOpenShopDialog {
	private String msg;
	private HashMap<String, String> itemMap;
	private HashMap<String, String> idMap;

	public SecondOpenShopDialog(String msg) {
		this.msg = msg;
	}

	public HashMap<String, String> getItemMap() {
		return itemMap;
	}

	public HashMap<String, String> getIdMap() {
		return idMap;
	}
}
