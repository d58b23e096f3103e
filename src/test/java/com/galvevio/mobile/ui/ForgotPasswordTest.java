package com.galvevio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	private static final String LOGIN = "http://app.vendor.example/account/login/submit";

	@Rule
	public LocalServer local = new LocalServer();

	private ForgotPasswordActivity askCode(String phone) {
		ForgotPasswordActivity first = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		((EditText) first.findViewById(R.id.phone)).setText(phone);
		first.findViewById(R.id.next).performClick();
		return first;
	}

	private static void submit(ForgotPasswordActivity2 second, String code, String password) {
		((EditText) second.findViewById(R.id.EditText_authCode)).setText(code);
		((EditText) second.findViewById(R.id.EditText_newpass)).setText(password);
		((EditText) second.findViewById(R.id.EditText_newpass2)).setText(password);
		second.findViewById(R.id.next).performClick();
	}

	@Test
	public void resetWithTheSmsCodeThenSignInWithTheNewPassword() throws Exception {
		ForgotPasswordActivity first = askCode("13800000001");
		LocalServer.await(() -> shadowOf(first).peekNextStartedActivity() != null);
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals("13800000001", next.getStringExtra("phone"));
		ForgotPasswordActivity2 second = Robolectric.buildActivity(ForgotPasswordActivity2.class, next).setup().get();
		submit(second, "0000".equals(local.smsCode("13800000001")) ? "0001" : "0000", "newpass1");
		LocalServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		submit(second, local.smsCode("13800000001"), "newpass1");
		LocalServer.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(local.post(LOGIN, "account", "13800000001", "password", "000001").getResult());
		assertTrue(local.post(LOGIN, "account", "13800000001", "password", "newpass1").getResult());
	}

	@Test
	public void anUnknownPhoneGetsNoCode() throws Exception {
		ForgotPasswordActivity first = askCode("13000000000");
		LocalServer.await(() -> "该号码不存在，请直接注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(first).getNextStartedActivity());
		askCode("1300000000");
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
	}
}
