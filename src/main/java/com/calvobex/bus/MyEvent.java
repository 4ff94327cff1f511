/*
 * Carries a map from attribute group to attribute name through EventBus. The map is kept by
 * reference, not copied.
 */
package com.calvobex.bus;

import java.util.HashMap;

/**
 * EventBus 事件：选中的商品属性（属性组 -> 属性名）
 */
public class MyEvent {
	private HashMap<String, String> map;

	public MyEvent(HashMap<String, String> map) {
		this.map = map;
	}

	public HashMap<String, String> getMap() {
		return map;
	}
}
