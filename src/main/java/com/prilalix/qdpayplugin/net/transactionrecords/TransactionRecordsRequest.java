/*
 * Builds the JSON text for a merchant transaction-record query: fixed type and schema, the
 * merchant number, four paging values and "?" placeholders for the reply fields, including the
 * result set.
 */
package com.prilalix.qdpayplugin.net.transactionrecords;

import com.prilalix.qdpayplugin.tools.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionRecordsRequest {

	/** group: start date, end date (yyyy-MM-dd), page, rows per page; missing ones are sent empty. */
	public static String transactionRecordsRequest(String[] group) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "query_交易记录查询_示例商户");
			json.put("schema", "miaoshua");
			json.put("@商户编号", Constants.bussOrder);
			json.put("@开始日期", item(group, 0));
			json.put("@结束日期", item(group, 1));
			json.put("@页码", item(group, 2));
			json.put("@每页条数", item(group, 3));
			json.put("@请求响应码", "?");
			json.put("@请求响应描述", "?");
			json.put("@@结果集", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Returns "" for a null array, an index past its end or a null entry, so a one-entry group
	 * sends its start date and three empty strings.
	 */
	private static String item(String[] group, int i) {
		return group != null && group.length > i && group[i] != null ? group[i] : "";
	}
}
