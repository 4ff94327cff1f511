/*
 * Copies five string fields of a response JSONObject into fixed slots of a 20-element array; keys
 * that are absent or JSON null become empty strings.
 */
package com.prilalix.qdpayplugin.net.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPluginPromptlypayJsonParser {
	
	
	
	public static String[] payPluginPromptlypayJsonParser( JSONObject json) throws JSONException
	{
		// Only indexes 0, 1, 3, 4 and 7 are written, so every other slot stays null and callers
		// must read by these fixed positions.
		String[] reto = new String[20];
		
		
		reto[0] = json.isNull("@返回码")?"":json.getString("@返回码");
		
		
		reto[1] = json.isNull("@返回描述")?"":json.getString("@返回描述");
		
		
		reto[3] = json.isNull("@订单号")?"":json.getString("@订单号");
		
		
		reto[4] = json.isNull("@创建时间")?"":json.getString("@创建时间");
		
		
		reto[7] = json.isNull("@返回消费金额")?"":json.getString("@返回消费金额");
		
		return reto;
		
	}
}
