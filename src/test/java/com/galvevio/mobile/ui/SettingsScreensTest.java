package com.galvevio.mobile.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;
import com.galvevio.mobile.jsonBean.UpdatetBean;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screens of the account area, each opened signed in as the seeded account 2. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	@Rule
	public LocalServer local = new LocalServer();

	@Before
	public void signedIn() {
		AnyCheckApplication.getInstance().accountId = 2;
		AnyCheckApplication.getInstance().orgCode = "anycheck";
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private static void modify(Setting_ModifyActivity screen, String old, String fresh, String again) {
		((EditText) screen.findViewById(R.id.oldpassword)).setText(old);
		((EditText) screen.findViewById(R.id.newpassword)).setText(fresh);
		((EditText) screen.findViewById(R.id.newpassword2)).setText(again);
		screen.findViewById(R.id.submit).performClick();
	}

	@Test
	public void changePasswordChecksTheFormThenTheOldPassword() throws Exception {
		Setting_ModifyActivity screen = Robolectric.buildActivity(Setting_ModifyActivity.class).setup().get();
		modify(screen, "", "654321", "654321");
		assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
		modify(screen, "000002", "65432", "65432");
		assertEquals("新密码长度为6-20", ShadowToast.getTextOfLatestToast());
		modify(screen, "000002", "654321", "654322");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		modify(screen, "654321", "654321", "654321");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("新密码不能和旧密码相同"));
		modify(screen, "111111", "654321", "654321");
		LocalServer.await(() -> "原密码错误".equals(dialogMessage()));
		modify(screen, "000002", "654321", "654321");
		LocalServer.await(() -> "请牢记您的密码".equals(dialogMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LocalServer.await(screen::isFinishing);
		assertTrue(local.post("http://app.vendor.example/account/login/submit",
				"account", "13900000002", "password", "654321").getResult());
	}

	@Test
	public void feedbackNeedsTextThenThanks() throws Exception {
		Setting_FeedBackActivity screen = Robolectric.buildActivity(Setting_FeedBackActivity.class).setup().get();
		screen.findViewById(R.id.finish).performClick();
		assertEquals("反馈内容输入不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.toldText)).setText("希望增加用药提醒");
		screen.findViewById(R.id.finish).performClick();
		LocalServer.await(() -> "谢谢您的反馈意见，我们会做的更好！".equals(dialogMessage()));
	}

	@Test
	public void dataTypeSwitchesPersist() {
		Setting_DataTpyeActivity screen = Robolectric.buildActivity(Setting_DataTpyeActivity.class).setup().get();
		((CheckBox) screen.findViewById(R.id.CheckBox_xy)).setChecked(false);
		((CheckBox) screen.findViewById(R.id.CheckBox_tw)).setChecked(false);
		Setting_DataTpyeActivity again = Robolectric.buildActivity(Setting_DataTpyeActivity.class).setup().get();
		int[] ids = { R.id.CheckBox_xy, R.id.CheckBox_xt, R.id.CheckBox_tw, R.id.CheckBox_tcf, R.id.CheckBox_xye };
		boolean[] checked = new boolean[ids.length];
		for (int i = 0; i < ids.length; i++) {
			checked[i] = ((CheckBox) again.findViewById(ids[i])).isChecked();
		}
		assertArrayEquals(new boolean[] { false, true, false, true, true }, checked);
	}

	@Test
	public void recommendSharesTheTypedText() {
		Setting_RecommendActivity screen = Robolectric.buildActivity(Setting_RecommendActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.recommendText)).setText("推荐安测健康");
		screen.findViewById(R.id.recommend).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("推荐安测健康", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static boolean[] marks(Setting_NewsBookActivity screen) {
		GridView grid = (GridView) screen.findViewById(R.id.book_gridview);
		boolean[] marks = new boolean[grid.getAdapter().getCount()];
		for (int i = 0; i < marks.length; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			marks[i] = shadowOf(cell.findViewById(R.id.book_bottomimg).getBackground()).getCreatedFromResId() == R.drawable.book_check;
		}
		return marks;
	}

	private static Setting_NewsBookActivity openNewsBook() throws Exception {
		Setting_NewsBookActivity screen = Robolectric.buildActivity(Setting_NewsBookActivity.class).setup().get();
		LocalServer.await(() -> ((GridView) screen.findViewById(R.id.book_gridview)).getAdapter().getCount() == 6);
		return screen;
	}

	@Test
	public void newsTopicsShowTheSubscriptionsAndKeepTheToggledSet() throws Exception {
		Setting_NewsBookActivity screen = openNewsBook();
		GridView grid = (GridView) screen.findViewById(R.id.book_gridview);
		assertEquals("高血压", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.book_text)).getText().toString());
		assertArrayEquals(new boolean[] { false, true, false, true, false, false }, marks(screen));
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 0);
		assertArrayEquals(new boolean[] { true, false, false, true, false, false }, marks(screen));
		screen.findViewById(R.id.finish).performClick();
		assertTrue(screen.isFinishing());
		LocalServer.await(() -> {
			Setting_NewsBookActivity again = openNewsBook();
			return marks(again)[0] && !marks(again)[1];
		});
	}

	@Test
	public void updateShowsTheNewVersionAndDownloadsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpdatetBean bean = UpdatetBean.getUpdatetFromJson(local.post("http://app.vendor.example/personal/version",
				"version", "1.0", "type", "androidphone").getDataJson());
		Intent intent = new Intent().putExtra("update", bean);
		UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		assertEquals("1.0", ((TextView) screen.findViewById(R.id.current_version)).getText().toString());
		assertEquals("1.1", ((TextView) screen.findViewById(R.id.new_version)).getText().toString());
		assertEquals("1 M", ((TextView) screen.findViewById(R.id.version_size)).getText().toString());
		assertEquals(bean.summary, ((TextView) screen.findViewById(R.id.version_summary)).getText().toString());
		screen.findViewById(R.id.next).performClick();
		LocalServer.await(() -> "发现新版本，是否下载更新？".equals(dialogMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LocalServer.await(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
		File apk = new File(Environment.getExternalStorageDirectory(), "anycheck/androidphone2.apk");
		try (InputStream served = new URL(bean.downloadUrl).openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		assertFalse(shadowOf(screen).getNextStartedActivity() != null);
	}
}
