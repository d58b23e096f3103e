package com.galvevio.mobile.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;
import com.galvevio.mobile.jsonBean.UpdatetBean;
import com.galvevio.mobile.jsonBean.UserBean;
import com.galvevio.mobile.ui.fragment.HealthHistoryFragment;
import com.galvevio.mobile.ui.fragment.HealthManager_Edit_Habits;
import com.galvevio.mobile.ui.fragment.PersonalFragment;
import com.galvevio.mobile.ui.fragment.PersonalHistoryFragment;
import com.galvevio.mobile.util.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.LocalDate;
import java.time.Period;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings tab, the about screen it opens and the side menu (PersonalFragment), each reached
 * from MainActivity as the user reaches them, against the replacement server. Signing in goes
 * through LoginActivity with "remember" ticked, which saves the username/pass the side menu uses.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

	private static final String SERVER = "http://app.vendor.example";

	@Rule
	public LocalServer local = new LocalServer();

	private static AnyCheckApplication app() {
		return AnyCheckApplication.getInstance();
	}

	/**
	 * Signs in as account 1 on the LoginActivity a screen asked for, "remember" ticked as it opens,
	 * and returns to that screen as Android does: paused while away, given the result, resumed.
	 */
	private static void signIn(ActivityController<? extends Activity> screen, IntentForResult asked) throws Exception {
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		screen.pause();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		((EditText) login.findViewById(R.id.accounts)).setText("13800000001");
		((EditText) login.findViewById(R.id.password)).setText("000001");
		login.findViewById(R.id.login).performClick();
		LocalServer.await(login::isFinishing);
		shadowOf(screen.get()).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
		screen.resume();
		idle();
	}

	/** Signs in from the home tab's menu button, which then opens the side menu. */
	private static void signInFromHome(ActivityController<MainActivity> main) throws Exception {
		main.get().findViewById(R.id.home_menu).performClick();
		signIn(main, shadowOf(main.get()).getNextStartedActivityForResult());
		shadowOf(main.get()).clearNextStartedActivities();
	}

	private static PersonalFragment menu(MainActivity main) {
		return (PersonalFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
	}

	private static Fragment menuTab(MainActivity main) {
		return menu(main).getChildFragmentManager().findFragmentById(R.id.health_BaseInfo);
	}

	/** MainActivity once the side menu's silent sign-in has answered and the start's update offer is declined. */
	private static ActivityController<MainActivity> openMain() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		LocalServer.await(() -> menuTab(main) != null && ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(main).clearNextStartedActivities();
		return controller;
	}

	private static ActivityController<MainActivity> openSettings() throws Exception {
		ActivityController<MainActivity> controller = openMain();
		controller.get().findViewById(R.id.tab_rb_d).performClick();
		idle();
		return controller;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static Bitmap shown(ImageView icon) {
		Drawable drawable = icon.getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	private static Bitmap download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Waits until the side menu's avatar is the account's image as the server serves it. */
	private static ImageView awaitAvatar(MainActivity main) throws Exception {
		ImageView icon = (ImageView) menu(main).getView().findViewById(R.id.icon);
		Bitmap served = download(app().image);
		LocalServer.await(() -> shown(icon) != null && shown(icon).sameAs(served));
		return icon;
	}

	/** Picks a gallery image for the avatar and returns the crop request it leads to. */
	private static IntentForResult pickFromGallery(MainActivity main, Uri picked) {
		menu(main).getView().findViewById(R.id.icon).performClick();
		ShadowAlertDialog choose = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "选择本地图片", "拍照" }, choose.getItems());
		choose.clickOnItem(0);
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private static Bitmap photo() {
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		return photo;
	}

	/** Stores survey answers for account 1 as the survey's submit does. */
	private void storeAnswers(String groups, String... codesAndAnswers) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = 0; i < codesAndAnswers.length; i += 2) {
			data.put(new JSONObject().put("optionCode", codesAndAnswers[i]).put("answer", codesAndAnswers[i + 1]));
		}
		assertTrue(local.post(SERVER + "/health/survey/case/submit/answer", "accountId", "1",
				"questionJson", new JSONArray(groups.split(",")).toString(), "dataJson", data.toString()).getResult());
	}

	// ---- side menu

	@Test
	public void sideMenuShowsTheSavedAccountsProfileAvatarAndSurveyTabs() throws Exception {
		storeAnswers("P3,F1,L1", "P3_1", "5.0", "F1_11", "肺结核", "L1_5", "每天两餐");
		ActivityController<MainActivity> controller = openMain();
		signInFromHome(controller);
		MainActivity main = controller.get();
		assertTrue(main.findViewById(R.id.menu_frame).isShown());
		View menu = menu(main).getView();
		LocalServer.await(() -> text(menu, R.id.name).equals("张明"));
		assertEquals("性别：男", text(menu, R.id.profile_sex));
		assertEquals("年龄：" + Period.between(LocalDate.of(1978, 5, 12), LocalDate.now()).getYears(), text(menu, R.id.profile_age));
		assertEquals("身高：172cm", text(menu, R.id.profile_height));
		awaitAvatar(main);

		assertTrue(menuTab(main) instanceof PersonalHistoryFragment);
		LocalServer.await(() -> text(menu, R.id.profile_eyeleft).equals("视力-左眼：5.0"));
		menu.findViewById(R.id.personal_tab2).performClick();
		idle();
		assertTrue(menuTab(main) instanceof HealthHistoryFragment);
		LocalServer.await(() -> text(menu, R.id.F1_11).equals("肺结核"));
		menu.findViewById(R.id.personal_tab3).performClick();
		idle();
		assertTrue(menuTab(main) instanceof HealthManager_Edit_Habits);
		assertTrue(menu.findViewById(R.id.personal_tab3).isSelected());
		LocalServer.await(() -> text(menu, R.id.L1_5).equals("每天两餐"));

		menu.findViewById(R.id.edit).performClick();
		assertEquals(PersonalEditActivity.class.getName(), started(main));
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedShownAndServed() throws Exception {
		ActivityController<MainActivity> controller = openMain();
		signInFromHome(controller);
		MainActivity main = controller.get();
		ImageView icon = awaitAvatar(main);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		IntentForResult crop = pickFromGallery(main, picked);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		assertEquals(320, crop.intent.getIntExtra("outputX", 0));
		assertTrue(crop.intent.getBooleanExtra("return-data", false));

		Bitmap photo = photo();
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		LocalServer.await(() -> shown(icon) == photo);
		String image = UserBean.getGsonBean(local.post(SERVER + "/account/login/submit",
				"account", "13800000001", "password", "000001").getDataJson()).image;
		// Sent as the JPEG that its suffix names.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
		assertTrue(download(image).sameAs(sent));

		// Leaving and coming back signs in again and shows the new avatar, not the one of the first sign-in.
		controller.pause().resume();
		LocalServer.await(() -> shown(icon) != photo);
		assertTrue(shown(icon).sameAs(sent));
	}

	@Test
	public void signedOutSideMenuKeepsEmptyLabelsAndEditDoesNothing() throws Exception {
		MainActivity main = openMain().get();
		View menu = menu(main).getView();
		assertEquals("", text(menu, R.id.name));
		assertEquals("性别：", text(menu, R.id.profile_sex));
		assertEquals("年龄：", text(menu, R.id.profile_age));
		assertEquals("身高：", text(menu, R.id.profile_height));
		assertTrue(menuTab(main) instanceof PersonalHistoryFragment);
		menu.findViewById(R.id.edit).performClick();
		assertNull(started(main));
	}

	@Test
	public void aCancelledPickUploadsNothingAndARefusedUploadToasts() throws Exception {
		MainActivity main = openMain().get();
		ImageView icon = (ImageView) menu(main).getView().findViewById(R.id.icon);
		icon.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		// Signed out, the upload names account 0, which the server refuses.
		IntentForResult crop = pickFromGallery(main, Uri.parse("content://media/external/images/media/8"));
		Bitmap photo = photo();
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		LocalServer.await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(icon) != photo);
	}

	// ---- settings tab

	private static final int[] GATED = { R.id.vipservice, R.id.plan, R.id.news, R.id.modify_pwd };
	private static final int[] GATED_CODES = { 111, 110, 109, 107 };
	private static final Class<?>[] GATED_SCREENS = { Setting_vipserviceActivity.class,
			Setting_MyPlan_ListActivity.class, Setting_NewsBookActivity.class, Setting_ModifyActivity.class };

	@Test
	public void signedInEveryEntryOpensItsScreenAndClearCacheShowsZero() throws Exception {
		ActivityController<MainActivity> controller = openSettings();
		MainActivity main = controller.get();
		main.findViewById(R.id.vipservice).performClick();
		signIn(controller, shadowOf(main).getNextStartedActivityForResult());
		assertEquals(Setting_vipserviceActivity.class.getName(), started(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.log_out).getVisibility());
		int[] open = { R.id.dataType, R.id.about, R.id.recommended, R.id.position };
		Class<?>[] screens = { Setting_DataTpyeActivity.class, Setting_AbousActivity.class,
				Setting_RecommendActivity.class, Setting_PositionActivity.class };
		for (int i = 0; i < open.length; i++) {
			main.findViewById(open[i]).performClick();
			assertEquals(screens[i].getName(), started(main));
		}
		for (int i = 0; i < GATED.length; i++) {
			main.findViewById(GATED[i]).performClick();
			assertEquals(GATED_SCREENS[i].getName(), started(main));
		}
		main.findViewById(R.id.clearCache).performClick();
		assertEquals("0 M", text(main.getWindow().getDecorView(), R.id.CacheSize));
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signedOutGatedEntriesAskForSignInAndOpenOnlyAfterIt() throws Exception {
		MainActivity main = openSettings().get();
		assertEquals(View.GONE, main.findViewById(R.id.log_out).getVisibility());
		for (int i = 0; i < GATED.length; i++) {
			main.findViewById(GATED[i]).performClick();
			IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
			assertEquals(GATED_CODES[i], login.requestCode & 0xffff);
			shadowOf(main).clearNextStartedActivities();
			shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
			assertNull(started(main));
			shadowOf(main).receiveResult(login.intent, 200, null);
			assertEquals(GATED_SCREENS[i].getName(), started(main));
		}
	}

	@Test
	public void bluetoothChooserSavesThePickAndPreselectsIt() throws Exception {
		MainActivity main = openSettings().get();
		String[] versions = main.getResources().getStringArray(R.array.ble);
		TextView row = (TextView) main.findViewById(R.id.bluetoothChecek);
		assertEquals(versions[1], row.getText().toString());
		row.performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, chooser.getListView().getCheckedItemPosition());
		shadowOf(chooser).clickOnItem(0);
		assertFalse(chooser.isShowing());
		assertEquals(versions[0], row.getText().toString());
		assertEquals(0, PreferenceUtil.getInstance(main).getPreference("ble", 1));
		assertEquals(0, app().ble);
		row.performClick();
		assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}

	@Test
	public void logoutCancelKeepsTheSessionConfirmEndsItAndRestartsMain() throws Exception {
		ActivityController<MainActivity> controller = openSettings();
		MainActivity main = controller.get();
		main.findViewById(R.id.modify_pwd).performClick();
		signIn(controller, shadowOf(main).getNextStartedActivityForResult());
		shadowOf(main).clearNextStartedActivities();
		assertEquals(View.VISIBLE, main.findViewById(R.id.log_out).getVisibility());
		main.findViewById(R.id.setting_finish).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(0.6f, main.getWindow().getAttributes().alpha, 0.001f);
		popup.getContentView().findViewById(R.id.cancleButton).performClick();
		assertFalse(popup.isShowing());
		assertEquals(1.0f, main.getWindow().getAttributes().alpha, 0.001f);
		assertEquals(1, app().accountId);
		assertNull(started(main));

		main.findViewById(R.id.setting_finish).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.confirmButton).performClick();
		assertEquals(0, app().accountId);
		assertEquals("", app().username);
		assertEquals("", app().image);
		assertNull(app().bm);
		assertEquals(Integer.valueOf(0), app().familyId);
		assertEquals(View.GONE, main.findViewById(R.id.log_out).getVisibility());
		assertFalse(popup.isShowing());
		assertEquals(MainActivity.class.getName(), started(main));
		assertTrue(main.isFinishing());
	}

	// ---- about

	private static ActivityController<Setting_AbousActivity> openAbout(MainActivity main) {
		main.findViewById(R.id.about).performClick();
		Intent about = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(Setting_AbousActivity.class, about).setup();
	}

	private static boolean[] helpPreferences(Activity screen) {
		boolean[] shown = new boolean[4];
		for (int i = 0; i < 4; i++) {
			shown[i] = PreferenceUtil.getInstance(screen).getPreference("main_layout" + (i + 1), true);
		}
		return shown;
	}

	@Test
	public void aboutTogglesHelpOpensTermsAndUpdateAndFeedbackAfterSignIn() throws Exception {
		ActivityController<Setting_AbousActivity> controller = openAbout(openSettings().get());
		Setting_AbousActivity about = controller.get();
		CheckBox help = (CheckBox) about.findViewById(R.id.about_help);
		assertTrue(help.isChecked());
		help.performClick();
		assertArrayEquals(new boolean[] { false, false, false, false }, helpPreferences(about));
		help.performClick();
		assertArrayEquals(new boolean[] { true, true, true, true }, helpPreferences(about));

		about.findViewById(R.id.servicetip).performClick();
		assertEquals(DisclaimerActivity.class.getName(), started(about));

		about.findViewById(R.id.softupdate).performClick();
		LocalServer.await(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent update = shadowOf(about).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("1.1", ((UpdatetBean) update.getSerializableExtra("update")).version);

		about.findViewById(R.id.feedback).performClick();
		IntentForResult login = shadowOf(about).getNextStartedActivityForResult();
		assertEquals(108, login.requestCode);
		shadowOf(about).clearNextStartedActivities();
		shadowOf(about).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertNull(started(about));
		signIn(controller, login);
		assertEquals(Setting_FeedBackActivity.class.getName(), started(about));
		about.findViewById(R.id.feedback).performClick();
		assertEquals(Setting_FeedBackActivity.class.getName(), started(about));
	}

	/**
	 * The seed's newest version (1.1) is newer than the manifest's 1.0, so the "latest" answer needs
	 * the installed app to be 1.1: its package info and the Application's copy made at start.
	 */
	@Test
	public void updateCheckSaysLatestVersionOrThatItFailed() throws Exception {
		MainActivity main = openSettings().get();
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.1";
		app().version = "1.1";
		Setting_AbousActivity about = openAbout(main).get();
		about.findViewById(R.id.softupdate).performClick();
		TextView version = (TextView) about.findViewById(R.id.softupdate_version);
		LocalServer.await(() -> version.getText().toString().equals("当前为最新版本:1.1"));
		assertNull(started(about));

		int closed;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = free.getLocalPort();
		}
		System.setProperty("anycheck.server", "http://127.0.0.1:" + closed);
		about.findViewById(R.id.softupdate).performClick();
		LocalServer.await(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(started(about));
	}
}
