/*
 * Wraps one named SharedPreferences file, opened in private mode 0, with typed getters and
 * setters, a most-recent-first string list stored as JSON, and bulk read, remove and clear. Each
 * setter opens a fresh Editor and commits synchronously, while remove and clear reuse whichever
 * Editor was assigned last.
 */
package com.calvobex.jmsht.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class PreferencesHelper {
	Context context;
	SharedPreferences sp;
	SharedPreferences.Editor editor;

	public PreferencesHelper(Context c, String name) {
		this.context = c;
		sp = context.getSharedPreferences(name, 0);
		editor = sp.edit();
	}

	// String 存value
	public void setValue(String key, String value) {
		editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getValue(String key, String s) {
		return sp.getString(key, s);
	}

	public String getValue(String key) {
		return sp.getString(key, "");
	}

	// int存value
	public void setValue(String key, int value) {
		editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public int getValueInt(String key) {
		return sp.getInt(key, 0);
	}

	// Boolean存value
	public void setValue(String key, boolean value) {
		editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getValueBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	// List<String>
	public void addValueArrayString(String key, String value) {
		// The whole list is stored as one JSON string, and a missing key starts from an empty
		// list.
		String json = sp.getString(key, "[]");
		Gson gson = new Gson();
		List<String> items = gson.fromJson(json, new TypeToken<List<String>>() {
		}.getType());

		// An existing value is moved to the front rather than duplicated, e.g. ["b","a"] plus "a"
		// becomes ["a","b"]; the list has no size limit.
		if (items.contains(value)) {
			items.remove(value);
		}
		items.add(0, value);

		editor = sp.edit();
		editor.putString(key, gson.toJson(items));
		editor.commit();
	}

	public List<String> getValueArrayString(String key) {
		Gson gson = new Gson();
		String json = sp.getString(key, "[]");
		return gson.fromJson(json, new TypeToken<List<String>>() {
		}.getType());
	}

	/**
	 * Counts every stored key, whatever its type.
	 */
	public int getSize() {
		return sp.getAll() == null ? 0 : sp.getAll().size();
	}

	public void remove(String name) {
		editor.remove(name);
		editor.commit();
	}

	public Map<String, ?> getAll() {
		return sp.getAll();
	}

	public void clear() {
		editor.clear();
		editor.commit();
	}
}
