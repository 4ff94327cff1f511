/*
 * Parses a JSON array of bank entries into maps keyed bank and data, and reads raw text through
 * ProvinceAndCity.
 */
package com.calvobex.jmsht.util;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取银行列表（raw/banks）：[{"bank":银行名,"data":行号前缀}, ...]
 */
public class BankListJsonUtil {

	public static List<Map<String, String>> parseJSON2Map(String jsonStr) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// A malformed string gives an empty list; a bad entry or a missing bank or data stops
		// parsing but keeps the entries read before it.
		try {
			JSONArray array = new JSONArray(jsonStr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("bank", object.getString("bank"));
				map.put("data", object.getString("data"));
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 读取 raw 文件，与 ProvinceAndCity 相同 */
	public static String readTxtFile(InputStreamReader inputReader) {
		return ProvinceAndCity.readTxtFile(inputReader);
	}
}
