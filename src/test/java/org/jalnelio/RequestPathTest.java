/*
 * Checks the request helpers directly. Utils.GetService returns the reply text, or "-1" once the
 * backend is down. ProtocolData.getBackResult maps a JSON reply so that resultCode is an Integer
 * and the other fields are strings; for a reply such as "-3" it gives resultCode -1 and keeps the
 * raw text under exception.
 */
package org.jalnelio;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.jalnelio.db.ProtocolData;
import org.jalnelio.utils.Utils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RequestPathTest extends AppTest {

	@Test
	public void getServiceReachesTheServerAndGivesMinusOneWhenItIsDown() throws Exception {
		JSONObject request = new JSONObject().put("user_id", "1001");
		HashMap<String, String> reply = Utils.getJSONParserResult(Utils.GetService(request, "/doDownLoadDeviceData.do"));
		assertEquals("1", reply.get("resultCode"));
		assertEquals(WATCH2, new JSONArray(reply.get("device_message")).getJSONObject(1).getString("serie_no"));
		backend.stop();
		assertEquals("-1", Utils.GetService(request, "/doDownLoadDeviceData.do"));
	}

	@Test
	public void repliesGiveAnIntegerCodeAndTextFieldsOrMinusOneWithTheException() {
		ProtocolData protocol = new ProtocolData();
		// The number msg_count comes back as the string "2", and the array comes back as its JSON
		// text.
		HashMap<String, Object> reply = protocol.getBackResult("{\"resultCode\":1,\"msg_count\":2,\"msg_array\":[{\"msg_id\":\"7\"}]}");
		assertEquals(1, reply.get("resultCode"));
		assertEquals("2", reply.get("msg_count"));
		assertEquals("[{\"msg_id\":\"7\"}]", reply.get("msg_array"));
		HashMap<String, Object> failed = protocol.getBackResult("-3");
		assertEquals(-1, failed.get("resultCode"));
		assertEquals("-3", failed.get("exception"));
		HashMap<String, Object> sent = new HashMap<String, Object>();
		sent.put("version_code", 1);
		assertEquals("{\"version_code\":1}", protocol.transFormToJson(sent));
	}
}
