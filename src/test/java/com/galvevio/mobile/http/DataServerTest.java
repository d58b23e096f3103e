package com.galvevio.mobile.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.bean.ResultInfo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the measurement endpoints, driven through the app's own HTTP code. */
@RunWith(RobolectricTestRunner.class)
public class DataServerTest {

	private static final String COLLECT = "https://api.healthapp.example/data/collection";
	private static final String REQUEST = "https://api.healthapp.example/data/request";

	@Rule
	public LocalServer local = new LocalServer();

	private ResultInfo store(String type, String json) throws Exception {
		return local.post(COLLECT, "accountId", "1", "dataType", type, "dataJson", json);
	}

	private static String bp(int sbp, int dbp, String time) {
		return "{\"sbp\":\"" + sbp + "\",\"dbp\":\"" + dbp + "\",\"pulse\":\"70\",\"createTime\":\"" + time + "\"}";
	}

	private String level(String type) throws Exception {
		ResultInfo latest = local.post(REQUEST, "accountId", "1", "dataType", type, "recordType", "lastest");
		return latest.getResult() ? new JSONObject(latest.getDataJson()).getString("level") : latest.getErrorCode();
	}

	@Test
	public void uploadsAreRefusedTwiceAtOneTimeOrWhenUnreadable() throws Exception {
		assertEquals(1, new JSONObject(store("xy", bp(120, 80, "2026-12-01 08:00:00")).getDataJson()).getInt("recordId"));
		assertEquals("timeExist", store("xy", bp(125, 82, "2026-12-01 08:00:00")).getErrorCode());
		assertEquals("error", store("xy", bp(125, 82, "2026-12-01")).getErrorCode());
		assertEquals("error", store("tw", "{\"createTime\":\"2026-12-01 08:00:00\"}").getErrorCode());
		assertEquals("typeError", store("bp", bp(125, 82, "2026-12-02 08:00:00")).getErrorCode());
		assertEquals("noRecord", local.post(COLLECT, "accountId", "99", "dataType", "xy", "dataJson",
				bp(125, 82, "2026-12-02 08:00:00")).getErrorCode());
	}

	@Test
	public void latestLevelFollowsTheNewestRecordsBand() throws Exception {
		assertEquals("noRecord", level("xy"));
		store("xy", bp(185, 115, "2026-12-02 08:00:00"));
		assertEquals("high", level("xy"));
		store("xy", bp(145, 85, "2026-12-01 08:00:00"));
		assertEquals("high", level("xy"));
		store("xy", bp(110, 70, "2026-12-03 08:00:00"));
		assertEquals("low", level("xy"));
		store("tw", "{\"temperature\":\"35.2\",\"temperatureUnit\":\"℃\",\"createTime\":\"2026-12-03 08:00:00\"}");
		assertEquals("medium", level("tw"));
		assertEquals("recordTypeError", local.post(REQUEST, "accountId", "1", "dataType", "xy", "recordType", "all").getErrorCode());
	}

	@Test
	public void historyPagesNewestFirstWithinADateOnlyRange() throws Exception {
		store("xy", bp(110, 70, "2026-11-30 23:00:00"));
		store("xy", bp(120, 75, "2026-12-01 23:59:30"));
		store("xy", bp(130, 80, "2026-12-01 07:00:00"));
		ResultInfo page = local.post(REQUEST, "accountId", "1", "dataType", "xy", "recordType", "history",
				"queryJson", "{\"startTime\":\"2026-12-01\",\"endTime\":\"2026-12-01\",\"currentPage\":\"1\",\"pageSize\":\"10\"}");
		JSONObject data = new JSONObject(page.getDataJson());
		assertEquals(1, data.getInt("currentPage"));
		assertEquals(2, data.getInt("count"));
		assertEquals("2026-12-01 23:59:30", data.getJSONArray("content").getJSONObject(0).getString("createTime"));
		assertFalse(local.post(REQUEST, "accountId", "2", "dataType", "xy", "recordType", "history", "queryJson", "{}").getResult());
	}

	@Test
	public void adviceNeedsTheRecordsOwnType() throws Exception {
		store("tz", "{\"height\":\"160\",\"heightUnit\":\"CM\",\"weight\":\"80\",\"weightUnit\":\"KG\",\"bmi\":\"31.2\",\"createTime\":\"2026-12-01 08:00:00\"}");
		String advice = "https://api.healthapp.example/data/advice";
		assertEquals("typeError", local.post(advice, "recordId", "1", "dataType", "xy").getErrorCode());
		assertEquals("noRecord", local.post(advice, "recordId", "7", "dataType", "tz").getErrorCode());
		JSONObject data = new JSONObject(local.post(advice, "recordId", "1", "dataType", "tz").getDataJson());
		assertEquals("重度肥胖", data.getString("result"));
		assertTrue(data.getJSONArray("contents").length() >= 4);
	}
}
