package com.galvevio.mobile.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.jsonBean.UpdatetBean;
import com.galvevio.mobile.jsonBean.UserBean;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.Period;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account endpoints of the replacement server, driven through the app's own HTTP code. */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {

	private static final String AUTHCODE = "http://app.service.example/account/authcode";
	private static final String REGISTER = "http://app.service.example/account/register/submit";
	private static final String LOGIN = "http://app.vendor.example/account/login/submit";
	private static final String RESET = "http://api.healthapp.example/account/reset/password";
	private static final String MODIFY = "http://app.service.example/account/update/password";

	@Rule
	public LocalServer local = new LocalServer();

	private JSONObject sendCode(String phone, String type) throws Exception {
		ResultInfo sent = local.post(AUTHCODE, "phone", phone, "type", type);
		assertTrue(sent.getResult());
		return new JSONObject(sent.getDataJson());
	}

	private static String codeJson(JSONObject sent, String code) throws Exception {
		return "{\"authCodeId\":\"" + sent.getInt("authCodeId") + "\",\"authCode\":\"" + code + "\"}";
	}

	private void assertRefused(String code, ResultInfo reply) {
		assertFalse(reply.getResult());
		assertEquals(code, reply.getErrorCode());
	}

	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			byte[] bytes = in.readAllBytes();
			assertEquals(bytes.length, connection.getContentLength());
			return bytes;
		}
	}

	@Test
	public void registerThenSignInWithTheLastSixDigits() throws Exception {
		JSONObject sent = sendCode("13712345678", "register");
		assertRefused("errorCode", local.post(REGISTER, "phone", "13712345678", "dataJson", codeJson(sent, "x")));
		assertTrue(local.post(REGISTER, "phone", "13712345678", "dataJson", codeJson(sent, sent.getString("authCode"))).getResult());
		assertRefused("exist", local.post(AUTHCODE, "phone", "13712345678", "type", "register"));
		assertRefused("wrongpwd", local.post(LOGIN, "account", "13712345678", "password", "000000"));
		UserBean user = UserBean.getGsonBean(local.post(LOGIN, "account", "13712345678", "password", "345678").getDataJson());
		assertEquals("13712345678", user.accountNo);
		assertTrue(fetch(user.image).length > 0);
	}

	@Test
	public void signInGivesTheSeededProfileOrTheRefusal() throws Exception {
		assertRefused("noRecord", local.post(LOGIN, "account", "13000000000", "password", "000000"));
		assertRefused("wrongpwd", local.post(LOGIN, "account", "13800000001", "password", "000002"));
		UserBean user = UserBean.getGsonBean(local.post(LOGIN, "account", "13800000001", "password", "000001").getDataJson());
		assertEquals(1, user.accountId);
		assertEquals(1, user.familyId);
		assertEquals(Period.between(LocalDate.parse(user.birthday), LocalDate.now()).getYears(), user.age);
		assertEquals(1, UserBean.getGsonBean(local.post(LOGIN, "account", "13900000002", "password", "000002").getDataJson()).familyId);
	}

	@Test
	public void resetThenSignInWithTheNewPassword() throws Exception {
		assertRefused("noRecord", local.post(AUTHCODE, "phone", "13000000000", "type", "reset"));
		JSONObject sent = sendCode("13800000001", "reset");
		String right = codeJson(sent, sent.getString("authCode"));
		assertRefused("errorCode", local.post(RESET, "dataJson", codeJson(sent, "9999x"), "phone", "13800000001", "password", "newpass1"));
		assertRefused("noRecord", local.post(RESET, "dataJson", right, "phone", "13000000000", "password", "newpass1"));
		assertTrue(local.post(RESET, "dataJson", right, "phone", "13800000001", "password", "newpass1").getResult());
		assertRefused("wrongpwd", local.post(LOGIN, "account", "13800000001", "password", "000001"));
		assertTrue(local.post(LOGIN, "account", "13800000001", "password", "newpass1").getResult());
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		assertRefused("wrongpwd", local.post(MODIFY, "accountId", "2", "oldPwd", "123456", "newPwd", "654321"));
		assertTrue(local.post(MODIFY, "accountId", "2", "oldPwd", "000002", "newPwd", "654321").getResult());
		assertTrue(local.post(LOGIN, "account", "13900000002", "password", "654321").getResult());
	}

	@Test
	public void profilePhotoFeedbackAndPositionAreStored() throws Exception {
		assertRefused("errorBirthday", local.post("http://app.health-platform.example/account/update/userinfo",
				"accountId", "1", "dataJson", "{\"birthday\":\"1990-13-01\"}"));
		ResultInfo info = local.post("http://app.health-platform.example/account/update/userinfo",
				"accountId", "1", "dataJson", "{\"birthday\":\"2000-01-01\",\"username\":\"张三\"}");
		assertEquals("张三", UserBean.getGsonBean(info.getDataJson()).username);
		byte[] photo = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		assertTrue(local.post("http://app.vendor.example/account/update/image", "accountId", "1",
				"base64Image", Base64.getMimeEncoder().encodeToString(photo), "imageSuffix", "jpg").getResult());
		UserBean user = UserBean.getGsonBean(local.post(LOGIN, "account", "13800000001", "password", "000001").getDataJson());
		assertEquals(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears(), user.age);
		assertArrayEquals(photo, fetch(user.image));
		assertRefused("noRecord", local.post("http://app.vendor.example/account/feedback", "accountId", "0", "content", "好"));
		assertTrue(local.post("http://app.vendor.example/account/feedback", "accountId", "1", "content", "好").getResult());
		assertRefused("errorPosition", local.post("http://app.healthapp.example/user/position/submit", "accountId", "1", "position", "31.2"));
		assertTrue(local.post("http://app.healthapp.example/user/position/submit", "accountId", "1", "position", "31.2304,121.4737").getResult());
	}

	@Test
	public void versionCheckOffersOnlyANewerDownload() throws Exception {
		ResultInfo newer = local.post("http://app.vendor.example/personal/version", "version", "1.0", "type", "androidphone");
		UpdatetBean update = UpdatetBean.getUpdatetFromJson(newer.getDataJson());
		assertEquals("1.1", update.version);
		assertEquals(1, update.appSize);
		assertTrue(fetch(update.downloadUrl).length > 0);
		assertRefused("latest", local.post("http://app.vendor.example/personal/version", "version", "1.1", "type", "androidphone"));
		assertRefused("latest", local.post("http://app.vendor.example/personal/version", "version", "1.0", "type", "androidpad"));
	}

	@Test
	public void aStoppedServerAnswersNothing() throws Exception {
		local.server.stop();
		assertNull(local.post(LOGIN, "account", "13800000001", "password", "000001"));
		local.server.start();
	}
}
