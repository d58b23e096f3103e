package com.galvevio.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.error.AnyCheckException;
import com.galvevio.mobile.jsonBean.ElectrocardioDetailBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.parser.SinoBGValuesParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void preferencesKeepEachTypeAndFallBackToTheDefault() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceUtil prefs = PreferenceUtil.getInstance(context);
		assertTrue(prefs.getPreference("main_layout1", true));
		assertEquals("false", prefs.getPreference("prefer_isNavigated", "false"));
		assertNull(prefs.getPreference("username", null));
		assertEquals(1, prefs.getPreference("unset", 1));
		prefs.setPreference("main_layout1", false);
		prefs.setPreference("username", "13800000000");
		prefs.setPreference("ble", 0);
		PreferenceUtil again = PreferenceUtil.getInstance(context);
		assertFalse(again.getPreference("main_layout1", true));
		assertEquals("13800000000", again.getPreference("username", null));
		assertEquals(0, again.getPreference("ble", 1));
	}

	@Test
	public void consumeParsesAReplyAndRefusesMalformedText() throws Exception {
		ResultInfo info = (ResultInfo) JsonUtil.consume(new ResultInfoParser(),
				"{\"result\":false,\"dataJson\":{\"authCode\":\"1234\"},\"code\":\"noRecord\"}");
		assertFalse(info.getResult());
		assertEquals("noRecord", info.getErrorCode());
		assertEquals("1234", new JSONObject(info.getDataJson()).getString("authCode"));
		for (String bad : new String[] { "<html>502</html>", "", "[1,2]" }) {
			try {
				JsonUtil.consume(new ResultInfoParser(), bad);
				fail("accepted " + bad);
			} catch (AnyCheckException expected) {
			}
		}
	}

	@Test
	public void sinoGlucoseFramesReadTheirValueBytesHighThenLowUnsigned() {
		// 15 bytes; bytes 11 and 12 hold the value
		assertEquals(300, SinoBGValuesParser.getInstance().parseValuesHexData("0000000000000000000000012C0000").getValue());
		assertEquals(150, SinoBGValuesParser.getInstance().parseValuesHexData("00000000000000000000000096FFFF").getValue());
	}

	@Test
	public void entityJsonKeepsMapValuesAndTheFieldsOfListedBeans() throws Exception {
		ElectrocardioDetailBean detail = new ElectrocardioDetailBean();
		detail.setEcgValue("0a0b");
		detail.setHeartRate(72);
		List<ElectrocardioDetailBean> details = new ArrayList<ElectrocardioDetailBean>();
		details.add(detail);
		HashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("duration", "30");
		map.put("details", details);
		JSONObject json = new JSONObject(JsonUtil.getJsonStringByEntity(map));
		assertEquals("30", json.getString("duration"));
		assertEquals("0a0b", json.getJSONArray("details").getJSONObject(0).getString("ecgValue"));
		assertEquals(72, json.getJSONArray("details").getJSONObject(0).getInt("heartRate"));
		List<String> codes = new ArrayList<String>();
		codes.add("P1");
		assertEquals("[\"P1\"]", JsonUtil2.getJsonStringByEntity(codes));
	}

	@Test
	public void verificationAcceptsMobileNumbersCodesAndPasswordsOfTheRightShape() {
		assertTrue(VerificationUtil.isMobileNO("13800138000"));
		assertFalse(VerificationUtil.isMobileNO("23800138000"));
		assertFalse(VerificationUtil.isMobileNO("1380013800"));
		assertFalse(VerificationUtil.isMobileNO("138001380001"));
		assertFalse(VerificationUtil.isMobileNO("1380013800a"));
		assertTrue(VerificationUtil.isCode("0427"));
		assertFalse(VerificationUtil.isCode("04a7"));
		assertFalse(VerificationUtil.isPassword("12345"));
		assertTrue(VerificationUtil.isPassword("123456"));
		assertTrue(VerificationUtil.isPassword("12345678901234567890"));
		assertFalse(VerificationUtil.isPassword("123456789012345678901"));
	}

	@Test
	public void base64IsStandardAndRoundTripsText() throws Exception {
		assertEquals("YWJj", Base64.encode("abc"));
		assertEquals("密码pass123", Base64.decode(Base64.encode("密码pass123")));
	}

	@Test
	public void networkStatusFollowsTheHostsConnection() {
		assertTrue(NetworkUtil.getNetworkerStatus() > 0);
		assertTrue(CommonUtils.isNetworkConnected(RuntimeEnvironment.getApplication()));
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		assertEquals(-1, NetworkUtil.getNetworkerStatus());
		assertFalse(CommonUtils.isNetworkConnected(RuntimeEnvironment.getApplication()));
	}
}
