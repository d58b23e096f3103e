package com.galvevio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Rule
	public LocalServer local = new LocalServer();

	private RegisterActivity screen;

	private void requestCode(String phone) throws Exception {
		screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.et_quick_phone)).setText(phone);
		screen.findViewById(R.id.open_getcode).performClick();
	}

	private void register(String code, boolean termsRead) {
		((EditText) screen.findViewById(R.id.captcha_code)).setText(code);
		((CheckBox) screen.findViewById(R.id.is_read)).setChecked(termsRead);
		screen.findViewById(R.id.register).performClick();
	}

	@Test
	public void registerWithTheSmsCodeThenSignInWithTheLastSixDigits() throws Exception {
		requestCode("13712345678");
		LocalServer.await(() -> local.smsCode("13712345678") != null
				&& ((TextView) screen.findViewById(R.id.open_getcode)).getText().toString().endsWith("s"));
		register(local.smsCode("13712345678"), true);
		LocalServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注册成功", shadowOf(done).getTitle().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LocalServer.await(screen::isFinishing);
		assertTrue(local.post("http://app.vendor.example/account/login/submit",
				"account", "13712345678", "password", "345678").getResult());
	}

	@Test
	public void refusalsOfThePhoneTheCodeAndTheTerms() throws Exception {
		requestCode("2371234567");
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		requestCode("13800000001");
		LocalServer.await(() -> "手机号码已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((EditText) screen.findViewById(R.id.et_quick_phone)).getText().toString());
		requestCode("13712345678");
		LocalServer.await(() -> local.smsCode("13712345678") != null);
		register(local.smsCode("13712345678"), false);
		assertEquals("请勾选“已阅读并同意使用条款及隐私协议”", ShadowToast.getTextOfLatestToast());
		register("x" + local.smsCode("13712345678"), true);
		LocalServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
	}
}
