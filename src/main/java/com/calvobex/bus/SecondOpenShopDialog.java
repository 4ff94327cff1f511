/*
 * Bundles a message string with two maps, one of attribute names and one of ids, for an EventBus
 * post. Both maps are kept by reference, so later changes by the sender show through.
 */
package com.calvobex.bus;

import java.util.HashMap;

/**
 * EventBus 事件：商品属性已选好（属性框确认后发出）
 */
public class SecondOpenShopDialog {
	private String msg;
	private HashMap<String, String> itemMap;
	private HashMap<String, String> idMap;

	public SecondOpenShopDialog(String msg, HashMap<String, String> itemMap, HashMap<String, String> idMap) {
		this.msg = msg;
		this.itemMap = itemMap;
		this.idMap = idMap;
	}

	public HashMap<String, String> getItemMap() {
		return itemMap;
	}

	public HashMap<String, String> getIdMap() {
		return idMap;
	}
}
