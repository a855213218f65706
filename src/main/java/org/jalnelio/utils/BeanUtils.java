/*
 * Maps parsed server records onto beans, renaming the server's field names to the bean's. Parsing
 * itself is left to Utils.
 */
package org.jalnelio.utils;

import java.util.HashMap;

import org.json.JSONException;
import org.jalnelio.bean.Alarm;
import org.jalnelio.bean.BaoBeiBean;

public class BeanUtils {

	public static HashMap<String, String> getJSONParserResult(String result) throws JSONException {
		return Utils.getJSONParserResult(result);
	}

	/** 服务器的手表字段：serie_no、name、photo */
	public static BaoBeiBean getBaoBei(HashMap<String, String> map) {
		BaoBeiBean baobei = new BaoBeiBean();
		// Missing keys leave the matching field null.
		baobei.setImei(map.get("serie_no"));
		baobei.setName(map.get("name"));
		baobei.setPhoto(map.get("photo"));
		return baobei;
	}

	/** 服务器的闹钟字段：tip 为提醒方式，close 为开关状态 */
	public static Alarm getAlarm(HashMap<String, String> map) {
		Alarm alarm = new Alarm();
		// The server's clockId becomes id; the tests check it as text such as "3".
		alarm.setId(map.get("clockId"));
		alarm.setName(map.get("name"));
		alarm.setTime(map.get("time"));
		alarm.setRepeat(map.get("repeat"));
		alarm.setType(map.get("tip"));
		alarm.setStatus(map.get("close"));
		return alarm;
	}
}
