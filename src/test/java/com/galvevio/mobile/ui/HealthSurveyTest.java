package com.galvevio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.ui.fragment.PersonalHistoryFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The health survey (PersonalEditActivity: 个人情况, 家族史, 生活习惯) and the side menu's read-only
 * past-history viewer, signed in as a seeded account, over answers the test stores on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthSurveyTest {

	private static final String SURVEY = "http://app.health-platform.example/health/survey/case";
	private static final int PERSONAL = 0, FAMILY = 1, HABITS = 2;

	@Rule
	public LocalServer local = new LocalServer();

	@Before
	public void signedInAsAccount1() {
		signIn(1, "张明", "1978-05-12", "男", 48);
	}

	private static void signIn(int accountId, String username, String birthday, String sex, int age) {
		AnyCheckApplication app = AnyCheckApplication.getInstance();
		app.accountId = accountId;
		app.username = username;
		app.birthday = birthday;
		app.sex = sex;
		app.age = age;
	}

	// ---- the server ----

	/** Stores answers as a submit does: the groups replaced, then option code and answer pairs. */
	private void store(int accountId, String groups, String... codesAndAnswers) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = 0; i < codesAndAnswers.length; i += 2) {
			data.put(new JSONObject().put("optionCode", codesAndAnswers[i]).put("answer", codesAndAnswers[i + 1]));
		}
		JSONArray questions = new JSONArray();
		for (String group : groups.split(",")) {
			questions.put(group);
		}
		assertTrue(local.post(SURVEY + "/submit/answer", "accountId", String.valueOf(accountId),
				"questionJson", questions.toString(), "dataJson", data.toString()).getResult());
	}

	/** The account's answers as /request/all/answer gives them, option code to answer. */
	private Map<String, String> answers(int accountId) throws Exception {
		ResultInfo reply = local.post(SURVEY + "/request/all/answer", "accountId", String.valueOf(accountId));
		assertTrue(reply.getResult());
		Map<String, String> answers = new LinkedHashMap<String, String>();
		JSONArray rows = new JSONArray(reply.getDataJson());
		for (int i = 0; i < rows.length(); i++) {
			answers.put(rows.getJSONObject(i).getString("optionCode"), rows.getJSONObject(i).getString("answer"));
		}
		return answers;
	}

	/** The account's profile as a sign-in returns it. */
	private JSONObject profile(String phone, String password) throws Exception {
		ResultInfo reply = local.post("http://app.vendor.example/account/login/submit", "account", phone, "password", password);
		assertTrue(reply.getResult());
		return new JSONObject(reply.getDataJson());
	}

	// ---- the screen ----

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PersonalEditActivity open() {
		return Robolectric.buildActivity(PersonalEditActivity.class).setup().get();
	}

	/** Taps a tab of the indicator and returns that tab's page. */
	private static View tab(PersonalEditActivity screen, int index) {
		TabPageIndicator indicator = (TabPageIndicator) screen.findViewById(R.id.indicator);
		((ViewGroup) indicator.getChildAt(0)).getChildAt(index).performClick();
		idle();
		return page(screen, index);
	}

	private static View page(PersonalEditActivity screen, int index) {
		Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
		return page.getView();
	}

	private static void tap(View page, int id) {
		page.findViewById(id).performClick();
		idle();
	}

	private static void type(View page, int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static boolean checked(View page, int id) {
		return ((CompoundButton) page.findViewById(id)).isChecked();
	}

	private static boolean shown(View page, int id) {
		return page.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Picks a date in the date picker the last tap opened and confirms it. */
	private static void pick(int year, int month, int day) {
		idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	private static void answerDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** From the personal page's first part, pages down to its third and taps 提交. */
	private static void submitPersonal(View page) {
		tap(page, R.id.pageDown1);
		tap(page, R.id.pageDown2);
		assertTrue(shown(page, R.id.lay3));
		tap(page, R.id.pageDown3);
	}

	/** From the personal page's third part, pages back up to its first. */
	private static void backToFirstPart(View page) {
		tap(page, R.id.pageUP3);
		tap(page, R.id.pageUP2);
		assertTrue(shown(page, R.id.lay1));
	}

	private static final String ALL_PERSONAL_GROUPS = "P1,P2,P3,P4,P5,P6,P7,P8,P9,P10,P11,P12";

	// ---- the survey pages: saved answers shown, changed ones submitted ----

	@Test
	public void personalPageShowsTheSavedAnswersAndSubmitsTheChangedOnes() throws Exception {
		store(1, ALL_PERSONAL_GROUPS, "P1_1", "男", "P2_1", "172", "P3_1", "1.0", "P4_1", "1.2", "P5_1", "A型",
				"P6_2", "青霉素", "P7_1", "没有", "P8_1", "没有", "P9_2", "2012-06-01", "P10_1", "正常", "P11_1", "正常",
				"P12_2", "85");
		PersonalEditActivity screen = open();
		View page = page(screen, PERSONAL);
		LocalServer.await(() -> checked(page, R.id.P9_22));
		assertEquals("张明", text(page, R.id.name));
		assertEquals("1978-05-12", text(page, R.id.birthday));
		assertTrue(checked(page, R.id.P1_1));
		assertEquals("172", text(page, R.id.p2_1));
		assertEquals("1.0", text(page, R.id.P3_1));
		assertEquals("1.2", text(page, R.id.P4_1));
		assertTrue(checked(page, R.id.P10_1) && checked(page, R.id.P11_1));
		assertEquals("85", text(page, R.id.P12_2));
		assertTrue(checked(page, R.id.P5_1) && checked(page, R.id.P6_2) && checked(page, R.id.P7_1) && checked(page, R.id.P8_1));
		assertEquals("2012-06-01", text(page, R.id.P9_2));
		assertTrue(shown(page, R.id.P9_2));
		assertFalse(checked(page, R.id.P9_1));

		type(page, R.id.name, "张小明");
		tap(page, R.id.birthday);
		pick(1979, 6, 15);
		assertEquals("1979-06-15", text(page, R.id.birthday));
		type(page, R.id.p2_1, "175.5");
		tap(page, R.id.pageDown1);
		assertTrue(shown(page, R.id.lay2));
		assertFalse(shown(page, R.id.lay1));
		tap(page, R.id.P5_3);
		assertFalse(checked(page, R.id.P5_1));
		tap(page, R.id.P6_1);
		assertFalse(checked(page, R.id.P6_2));
		tap(page, R.id.pageDown2);
		assertTrue(shown(page, R.id.lay3));
		tap(page, R.id.P9_33);
		assertTrue(shown(page, R.id.P9_3));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()), text(page, R.id.P9_3));
		tap(page, R.id.P9_3);
		pick(2015, 3, 4);
		assertEquals("2015-03-04", text(page, R.id.P9_3));
		tap(page, R.id.pageDown3);
		LocalServer.await(() -> "您已成功完成“个人史”的健康调查！".equals(dialogMessage()));
		assertFalse(page.findViewById(R.id.pageDown3).isEnabled());
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(page.findViewById(R.id.pageDown3).isEnabled());

		assertEquals("张小明", AnyCheckApplication.getInstance().username);
		assertEquals("1979-06-15", AnyCheckApplication.getInstance().birthday);
		JSONObject profile = profile("13800000001", "000001");
		assertEquals("张小明", profile.getString("username"));
		assertEquals("1979-06-15", profile.getString("birthday"));
		Map<String, String> answers = answers(1);
		assertEquals("175.5", answers.get("P2_1"));
		assertEquals("O型", answers.get("P5_3"));
		assertEquals("没有", answers.get("P6_1"));
		assertEquals("2012-06-01", answers.get("P9_2"));
		assertEquals("2015-03-04", answers.get("P9_3"));
		assertFalse(answers.containsKey("P5_1") || answers.containsKey("P6_2"));
		assertEquals("85", answers.get("P12_2"));

		View again = page(open(), PERSONAL);
		LocalServer.await(() -> checked(again, R.id.P9_33));
		assertEquals("张小明", text(again, R.id.name));
		assertEquals("1979-06-15", text(again, R.id.birthday));
		assertEquals("175.5", text(again, R.id.p2_1));
		assertTrue(checked(again, R.id.P5_3) && !checked(again, R.id.P5_1));
		assertTrue(checked(again, R.id.P6_1) && !checked(again, R.id.P6_2));
		assertEquals("2015-03-04", text(again, R.id.P9_3));
		assertTrue(shown(again, R.id.P9_3));
	}

	@Test
	public void familyPageShowsTheSavedAnswersAndSubmitsTheChangedOnes() throws Exception {
		store(1, "F1,F2", "F1_2_1", "父亲-高血压", "F1_1_2", "母亲-没有", "F1_1_3", "兄弟姐妹-没有", "F1_1_4", "子女-没有",
				"F1_11", "", "F2_1", "无");
		PersonalEditActivity screen = open();
		View page = tab(screen, FAMILY);
		LocalServer.await(() -> checked(page, R.id.F1_2_1));
		assertTrue(checked(page, R.id.F1_1_2) && checked(page, R.id.F1_1_3) && checked(page, R.id.F1_1_4));
		assertFalse(checked(page, R.id.F1_1_1));
		assertTrue(checked(page, R.id.F2_1));

		tap(page, R.id.F1_3_2);
		assertFalse(checked(page, R.id.F1_1_2));
		tap(page, R.id.pageDown);
		assertTrue(shown(page, R.id.page2) && shown(page, R.id.submithabits));
		assertFalse(shown(page, R.id.page1) || shown(page, R.id.pageDown));
		tap(page, R.id.F2_2_rd);
		assertTrue(shown(page, R.id.F2_2));
		type(page, R.id.F2_2, "血友病");
		tap(page, R.id.submithabits);
		LocalServer.await(() -> "您已成功完成“家族史”的健康调查！".equals(dialogMessage()));
		answerDialog(DialogInterface.BUTTON_NEGATIVE);

		Map<String, String> answers = answers(1);
		assertEquals("父亲-高血压", answers.get("F1_2_1"));
		assertEquals("母亲-糖尿病", answers.get("F1_3_2"));
		assertEquals("血友病", answers.get("F2_2"));
		assertFalse(answers.containsKey("F1_1_2") || answers.containsKey("F2_1"));

		View again = tab(open(), FAMILY);
		LocalServer.await(() -> checked(again, R.id.F1_3_2));
		assertTrue(checked(again, R.id.F1_2_1));
		assertFalse(checked(again, R.id.F1_1_2));
		assertTrue(checked(again, R.id.F2_2_rd) && !checked(again, R.id.F2_1));
		assertEquals("血友病", text(again, R.id.F2_2));
		assertTrue(shown(again, R.id.F2_2));
	}

	@Test
	public void habitsPageShowsTheSavedAnswersAndSubmitsTheChangedOnes() throws Exception {
		store(1, "L1,L2,L3,L4,L5,L6,L7,L8,L10", "L1_2", "每天", "L1_5", "30", "L1_6", "12", "L1_7", "跑步",
				"L2_1", "不吸烟", "L3_1", "荤素均匀", "L4_1", "不喝", "L5_2", "否", "L6_1", "不饮酒", "L7_1", "正常",
				"L8_1", "良好", "L10_1", "无");
		PersonalEditActivity screen = open();
		View page = tab(screen, HABITS);
		LocalServer.await(() -> checked(page, R.id.L1_2));
		assertTrue(shown(page, R.id.habits_1_minis));
		assertEquals("30", text(page, R.id.L1_5));
		assertEquals("12", text(page, R.id.L1_6));
		assertEquals("跑步", text(page, R.id.L1_7));
		assertTrue(checked(page, R.id.L2_1));
		assertFalse(shown(page, R.id.smoke_1));

		tap(page, R.id.L2_4);
		assertTrue(shown(page, R.id.smoke_1) && shown(page, R.id.smoke_3));
		assertFalse(shown(page, R.id.smoke_2) || checked(page, R.id.L2_1));
		type(page, R.id.L2_5, "10");
		type(page, R.id.L2_7, "20");
		tap(page, R.id.pageDown);
		assertTrue(shown(page, R.id.page2) && !shown(page, R.id.page1));
		assertTrue(checked(page, R.id.L3_1));
		tap(page, R.id.L3_4);
		tap(page, R.id.pageDown);
		tap(page, R.id.pageDown);
		assertFalse(shown(page, R.id.submithabits));
		tap(page, R.id.pageDown);
		assertTrue(shown(page, R.id.page5) && shown(page, R.id.submithabits));
		assertFalse(shown(page, R.id.pageDown));
		tap(page, R.id.L10_2);
		assertTrue(shown(page, R.id.family_somke));
		type(page, R.id.L10_3, "父亲，每天约1小时");
		tap(page, R.id.submithabits);
		LocalServer.await(() -> "您已成功完成“生活习惯”的健康调查！".equals(dialogMessage()));
		answerDialog(DialogInterface.BUTTON_NEGATIVE);

		Map<String, String> answers = answers(1);
		assertEquals("吸烟", answers.get("L2_4"));
		assertEquals("10", answers.get("L2_5"));
		assertEquals("20", answers.get("L2_7"));
		assertFalse(answers.containsKey("L2_1") || answers.containsKey("L2_6") || answers.containsKey("L10_1"));
		assertEquals("荤素均匀", answers.get("L3_1"));
		assertEquals("嗜盐", answers.get("L3_4"));
		assertEquals("父亲，每天约1小时", answers.get("L10_2"));
		assertEquals("30", answers.get("L1_5"));

		View again = tab(open(), HABITS);
		LocalServer.await(() -> checked(again, R.id.L2_4));
		assertTrue(shown(again, R.id.smoke_1) && !shown(again, R.id.smoke_2));
		assertEquals("10", text(again, R.id.L2_5));
		assertTrue(checked(again, R.id.L3_4));
		assertTrue(checked(again, R.id.L10_2) && shown(again, R.id.family_somke));
		assertEquals("父亲，每天约1小时", text(again, R.id.L10_3));
	}

	// ---- the rules ----

	@Test
	public void personalPageRefusesOutOfRangeValuesAndSubmitsNoAnswers() throws Exception {
		signIn(2, "李红", "1981-09-03", "女", 45);
		View page = page(open(), PERSONAL);
		type(page, R.id.name, "李小红");
		String[][] refusals = {
				{ "260", "1.0", "1.0", "身高合适的输入范围为10 ~ 250" },
				{ "163.25", "1.0", "1.0", "身高保留一位小数" },
				{ "163", "0.0", "1.0", "左眼视力合适的输入范围为0.1 ~ 5.0" },
				{ "163", "1.0", "5.1", "右眼视力合适的输入范围为0.1 ~ 5.0" } };
		for (String[] refusal : refusals) {
			type(page, R.id.p2_1, refusal[0]);
			type(page, R.id.P3_1, refusal[1]);
			type(page, R.id.P4_1, refusal[2]);
			submitPersonal(page);
			LocalServer.await(() -> refusal[3].equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(page.findViewById(R.id.pageDown3).isEnabled());
			assertNull(dialogMessage());
			backToFirstPart(page);
		}
		assertTrue(answers(2).isEmpty());
		// The name and birthday go to the server first, before the answers are checked.
		assertEquals("李小红", profile("13900000002", "000002").getString("username"));
	}

	@Test
	public void personalPageListsUnansweredGroupsThenCompletesOrSubmitsAnyway() throws Exception {
		signIn(2, "李红", "1981-09-03", "女", 45);
		View page = page(open(), PERSONAL);
		tap(page, R.id.P1_2);
		type(page, R.id.p2_1, "163");
		submitPersonal(page);
		LocalServer.await(() -> "您还有未完成的题目：5,6,7,8,9,10,11,12,13,14".equals(dialogMessage()));
		assertFalse(page.findViewById(R.id.pageDown3).isEnabled());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(dialogMessage());
		assertTrue(page.findViewById(R.id.pageDown3).isEnabled());
		assertTrue(answers(2).isEmpty());

		tap(page, R.id.P9_1);
		tap(page, R.id.pageDown3);
		LocalServer.await(() -> "您还有未完成的题目：5,6,7,8,9,10,11,12,13".equals(dialogMessage()));
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		LocalServer.await(() -> "您已成功完成“个人史”的健康调查！".equals(dialogMessage()));
		Map<String, String> answers = answers(2);
		assertEquals(3, answers.size());
		assertEquals("女", answers.get("P1_2"));
		assertEquals("163", answers.get("P2_1"));
		assertEquals("没有", answers.get("P9_1"));
	}

	@Test
	public void familyAndHabitsPagesListTheirUnansweredGroups() throws Exception {
		signIn(2, "李红", "1981-09-03", "女", 45);
		PersonalEditActivity screen = open();
		View family = tab(screen, FAMILY);
		tap(family, R.id.pageDown);
		tap(family, R.id.submithabits);
		assertEquals("您还有未完成的题目：1,2", dialogMessage());
		assertFalse(family.findViewById(R.id.submithabits).isEnabled());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(family.findViewById(R.id.submithabits).isEnabled());
		assertTrue(answers(2).isEmpty());

		View habits = tab(screen, HABITS);
		tap(habits, R.id.L1_1);
		assertFalse(shown(habits, R.id.habits_1_minis));
		for (int i = 0; i < 4; i++) {
			tap(habits, R.id.pageDown);
		}
		tap(habits, R.id.L10_1);
		tap(habits, R.id.submithabits);
		assertEquals("您还有未完成的题目：2,3,4,5,6,7,8", dialogMessage());
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		LocalServer.await(() -> "您已成功完成“生活习惯”的健康调查！".equals(dialogMessage()));
		Map<String, String> answers = answers(2);
		assertEquals(2, answers.size());
		assertEquals("不锻炼", answers.get("L1_1"));
		assertEquals("无", answers.get("L10_1"));
	}

	@Test
	public void datePickerRefusesADateAfterToday() throws Exception {
		View page = page(open(), PERSONAL);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.YEAR, 1);
		tap(page, R.id.birthday);
		pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		assertEquals("不能选择未来日期", ShadowToast.getTextOfLatestToast());
		assertEquals("1978-05-12", text(page, R.id.birthday));

		ShadowToast.reset();
		day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		tap(page, R.id.birthday);
		pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		assertEquals("不能选择未来日期", ShadowToast.getTextOfLatestToast());
		assertEquals("1978-05-12", text(page, R.id.birthday));

		ShadowToast.reset();
		day = Calendar.getInstance();
		tap(page, R.id.birthday);
		pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), text(page, R.id.birthday));
	}

	@Test
	public void aDatePickerTurnedWithThePhoneClosesAndTheFieldPicksAgain() throws Exception {
		ActivityController<PersonalEditActivity> screen = Robolectric.buildActivity(PersonalEditActivity.class).setup();
		tap(page(screen.get(), PERSONAL), R.id.birthday);
		screen.recreate();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		View page = page(screen.get(), PERSONAL);
		tap(page, R.id.birthday);
		pick(1979, 6, 15);
		assertEquals("1979-06-15", text(page, R.id.birthday));
	}

	@Test
	public void refusedSubmitsSayTheDataFailed() throws Exception {
		signIn(99, "无名", "1990-01-01", "男", 35);
		View page = tab(open(), FAMILY);
		tap(page, R.id.F1_1_1);
		tap(page, R.id.pageDown);
		tap(page, R.id.F2_1);
		tap(page, R.id.submithabits);
		LocalServer.await(() -> "数据提交发生异常".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(page.findViewById(R.id.submithabits).isEnabled());
		assertNull(dialogMessage());

		assertEquals("noRecord", local.post(SURVEY + "/submit/answer", "accountId", "99", "questionJson", "[\"F2\"]",
				"dataJson", "[]").getErrorCode());
		assertEquals("error", local.post(SURVEY + "/submit/answer", "accountId", "1", "questionJson", "[\"F2\"]",
				"dataJson", "[{\"answer\":\"无\"}]").getErrorCode());
		assertEquals("errorBirthday", local.post("http://app.health-platform.example/account/update/userinfo",
				"accountId", "1", "dataJson", "{\"birthday\":\"1978-13-40\",\"username\":\"张明\"}").getErrorCode());
		assertTrue(answers(1).isEmpty());
		assertEquals("1978-05-12", profile("13800000001", "000001").getString("birthday"));
	}

	@Test
	public void anOfflineSubmitFreesItsButtonAndTheLoadingDialogOnTheFamilyAndHabitsPages() throws Exception {
		signIn(2, "李红", "1981-09-03", "女", 45);
		PersonalEditActivity screen = open();
		ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);

		View family = tab(screen, FAMILY);
		tap(family, R.id.pageDown);
		tap(family, R.id.submithabits);
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(family.findViewById(R.id.submithabits).isEnabled());
		assertFalse(screen.loadingDialog.isShowing());

		View habits = tab(screen, HABITS);
		for (int i = 0; i < 4; i++) {
			tap(habits, R.id.pageDown);
		}
		tap(habits, R.id.submithabits);
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(habits.findViewById(R.id.submithabits).isEnabled());
		assertFalse(screen.loadingDialog.isShowing());
	}

	// ---- the side menu's viewer ----

	/** Hosts the viewer as the side menu does: a fragment activity with a content container. */
	private static TextView pastDiseases() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout content = new FrameLayout(host);
		content.setId(View.generateViewId());
		host.setContentView(content);
		host.getSupportFragmentManager().beginTransaction().replace(content.getId(), new PersonalHistoryFragment()).commit();
		idle();
		TextView answer = (TextView) host.findViewById(R.id.P9_1);
		LocalServer.await(() -> answer.getText().length() > 0);
		return answer;
	}

	@Test
	public void viewerShowsNoPastDiseaseForP9_1AndYesForADisease() throws Exception {
		store(1, "P8,P9", "P8_1", "没有", "P9_1", "没有");
		TextView none = pastDiseases();
		assertEquals("没有", none.getText().toString());
		assertEquals(R.drawable.checkbox_true, shadowOf(none.getCompoundDrawables()[0]).getCreatedFromResId());

		store(1, "P9", "P9_3", "2015-03-04");
		TextView some = pastDiseases();
		assertEquals("有", some.getText().toString());
		assertEquals("2015-03-04", ((TextView) some.getRootView().findViewById(R.id.P9_3)).getText().toString());
	}
}
