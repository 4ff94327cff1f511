/*
 * Parses a JSON object that maps province names to arrays of {cord, city} objects into a map from
 * each province to a list of two-key string maps. It also reads a whole text stream into a string
 * to feed that parser.
 */
package com.calvobex.jmsht.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceAndCity {
	public static Map<String, List<Map<String, String>>> parseJSON2Map(String jsonStr) {
		Map<String, List<Map<String, String>>> provinceMap = new HashMap<String, List<Map<String, String>>>();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			// An empty object has null names(), so the map comes back empty. A JSONException from
			// bad text or a missing key is printed, and the entries built up to that point are
			// returned.
			for (int i = 0; jsonObject.names() != null && i < jsonObject.names().length(); i++) {
				JSONArray addressJSON = jsonObject.getJSONArray(""+jsonObject.names().get(i));
				String province = (String) jsonObject.names().get(i);
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// For example, {"P":[{"cord":"1","city":"C"}]} yields P mapped to one map holding
				// city C and cord 1.
				for (int j = 0; j < addressJSON.length(); j++) {
					JSONObject jsonObjecto = addressJSON.getJSONObject(j);
					Map<String, String> cityMap = new HashMap<String, String>();
					String cord = jsonObjecto.getString("cord");
					String city = jsonObjecto.getString("city");
					cityMap.put("city", city);
					cityMap.put("cord", cord);
					list.add(cityMap);
					// Because the put sits inside the loop, a province with an empty array is
					// never added.
					provinceMap.put(province, list);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return provinceMap;
	}

	/**
	 * Lines are joined without separators, so line breaks are lost. On a read error it returns the
	 * text read so far. The reader is closed in either case.
	 */
	public static String readTxtFile(InputStreamReader inputReader) {
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader bufReader = new BufferedReader(inputReader);
			String lineTxt = null;
			while ((lineTxt = bufReader.readLine()) != null) {
				sb.append(lineTxt);
			}

		} catch (Exception e) {
			System.out.println("读取文件内容出错");
			e.printStackTrace();
		}
		try {
			inputReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
