package com.galvevio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.Accounts;
import com.galvevio.mobile.db.DbHelper;
import com.galvevio.mobile.util.Base64;

import cn.jpush.android.api.JPushInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public LocalServer local = new LocalServer();

	private LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.accounts)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	private static String savedPassword(String name) {
		Cursor cursor = DbHelper.getDb().fetchAllAccounts();
		try {
			while (cursor.moveToNext()) {
				if (cursor.getString(cursor.getColumnIndex("name")).equals(name)) {
					return cursor.getString(cursor.getColumnIndex("password"));
				}
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void signInSavesTheAccountFillsTheSessionAndAnswers200() throws Exception {
		final LoginActivity login = open();
		type(login, "13800000001", "000001");
		LocalServer.await(login::isFinishing);
		assertEquals(200, shadowOf(login).getResultCode());
		AnyCheckApplication app = AnyCheckApplication.getInstance();
		assertEquals(1, app.accountId);
		assertEquals(Integer.valueOf(1), app.familyId);
		assertEquals("张明", app.username);
		assertEquals("13800000001", JPushInterface.getAlias(app));
		assertEquals("000001", Base64.decode(savedPassword("13800000001")));
	}

	@Test
	public void refusalsKeepTheScreenOpen() throws Exception {
		LoginActivity login = open();
		type(login, "", "000001");
		assertEquals("请输入手机号/邮箱！", ShadowToast.getTextOfLatestToast());
		type(login, "13800000001", "");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		type(login, "13000000000", "000001");
		LocalServer.await(() -> "该账号不存在".equals(ShadowToast.getTextOfLatestToast()));
		type(login, "13800000001", "000002");
		LocalServer.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals(0, AnyCheckApplication.getInstance().accountId);
	}

	@Test
	public void savedAccountsAreOfferedAndCanBeDeleted() throws Exception {
		Accounts remembered = new Accounts();
		remembered.setName("13800000001");
		remembered.setPassword(Base64.encode("000001"));
		remembered.setRemenber("true");
		remembered.setTime(2);
		DbHelper.getDb().addAccount(remembered);
		Accounts forgotten = new Accounts();
		forgotten.setName("13900000002");
		forgotten.setRemenber("false");
		forgotten.setTime(1);
		DbHelper.getDb().addAccount(forgotten);

		LoginActivity login = open();
		EditText password = (EditText) login.findViewById(R.id.password);
		assertEquals("000001", password.getText().toString());
		login.findViewById(R.id.more_account).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("13900000002", ((EditText) login.findViewById(R.id.accounts)).getText().toString());
		assertEquals("", password.getText().toString());

		login.findViewById(R.id.more_account).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = list.getListView();
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.account_delete).performClick();
		assertFalse(list.isShowing());
		assertFalse(DbHelper.getDb().queryAccountsForName("13800000001"));
		assertTrue(DbHelper.getDb().queryAccountsForName("13900000002"));
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUntickedRememberKeepsNoPassword() throws Exception {
		LoginActivity login = open();
		((CheckBox) login.findViewById(R.id.auto_save_password)).setChecked(false);
		type(login, "13900000002", "000002");
		LocalServer.await(login::isFinishing);
		assertNull(savedPassword("13900000002"));
	}
}
