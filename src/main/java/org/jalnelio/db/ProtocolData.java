/*
 * Turns request maps into JSON text and server replies into maps whose resultCode is an Integer.
 */
package org.jalnelio.db;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalnelio.utils.Utils;

/**
 * 请求与回复的转换：请求参数转成 JSON 文本，回复中 resultCode 为 Integer，其余字段为文本。
 */
public class ProtocolData {

	public String transFormToJson(HashMap<String, Object> map) {
		return new JSONObject(map).toString();
	}

	/** 回复无法解析时 resultCode 为 -1，exception 为回复文本 */
	public HashMap<String, Object> getBackResult(String result) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			map.putAll(Utils.getJSONParserResult(result));
			// Example: a reply of {"resultCode":"0"} gives Integer 0. A missing resultCode makes
			// Integer.valueOf throw NumberFormatException, which the catch below handles.
			map.put("resultCode", Integer.valueOf((String) map.get("resultCode")));
		} catch (JSONException | RuntimeException e) {
			// Fields parsed before the failure stay in the map alongside -1.
			map.put("resultCode", -1);
			map.put("exception", "" + result);
		}
		return map;
	}
}
