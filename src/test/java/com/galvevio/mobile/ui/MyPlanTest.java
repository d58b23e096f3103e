package com.galvevio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.jsonBean.MyPlanlistBean;
import com.galvevio.mobile.util.JsonUtil2;
import com.galvevio.mobile.widget.DateTimePickerDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My plans and their reminders: the plan list of the settings, the new-plan and edit-plan screens
 * with their category popup and date-time picker, the reminder screen the alarm opens, and the
 * plans the login preloads for the health process. Signed in as the seeded account 1; every plan
 * and category is stored by the test or by the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPlanTest {

	private static final String PLAN = "http://app.example/health/task/myPlan";
	private static final String CATEGORY = "http://app.example/health/task/myPlanCategory";

	@Rule
	public LocalServer local = new LocalServer();

	@Before
	public void signedIn() {
		AnyCheckApplication.getInstance().accountId = 1;
		AnyCheckApplication.getInstance().orgCode = "anycheck";
	}

	// ---- the server's side, through the app's own HTTP code ----

	/** Stores a category as the screens' 新建类别 dialog sends it; returns its id. */
	private String storeCategory(int account, String name) throws Exception {
		HashMap<String, String> category = new HashMap<String, String>();
		category.put("name", name);
		category.put("healthUserId", String.valueOf(account));
		return new JSONObject(local.post(CATEGORY + "/submit", "dataJson", JsonUtil2.getJsonStringByEntity(category))
				.getDataJson()).getString("recordId");
	}

	/** Stores a plan as the plan screens send it. */
	private void storePlan(int account, String date, String time, String title, String type, String remark,
			String category) throws Exception {
		HashMap<String, String> plan = new HashMap<String, String>();
		plan.put("healthMyPlanDate", date);
		plan.put("healthMyPlanTime", time);
		plan.put("healthMyPlanTitle", title);
		plan.put("healthMyPlanType", type);
		plan.put("healthMyPlanRemark", remark);
		plan.put("healthMyPlanUserId", String.valueOf(account));
		plan.put("healthMyPlanCategory", category);
		assertTrue(local.post(PLAN + "/submit", "dataJson", JsonUtil2.getJsonStringByEntity(plan)).getResult());
	}

	/** Account 1's stored plans, soonest first. */
	private JSONArray storedPlans() throws Exception {
		return new JSONArray(local.post(PLAN, "accountId", "1", "currentPage", "1", "pageSize", "100").getDataJson());
	}

	private List<String> storedTitles() throws Exception {
		JSONArray plans = storedPlans();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < plans.length(); i++) {
			titles.add(plans.getJSONObject(i).getString("healthMyPlanTitle"));
		}
		return titles;
	}

	private List<String> storedCategories() throws Exception {
		JSONArray categories = new JSONArray(local.post(CATEGORY, "accountId", "1").getDataJson());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < categories.length(); i++) {
			names.add(categories.getJSONObject(i).getString("name"));
		}
		return names;
	}

	// ---- dates ----

	private static String day(int offset) {
		return LocalDate.now().plusDays(offset).toString();
	}

	private static long millis(LocalDateTime moment) {
		return moment.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	// ---- screens ----

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static void type(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		field.performClick();
		field.setText(text);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	private ActivityController<Setting_MyPlan_ListActivity> openList() throws Exception {
		ActivityController<Setting_MyPlan_ListActivity> list = Robolectric.buildActivity(Setting_MyPlan_ListActivity.class)
				.setup();
		ResultInfo stored = local.post(PLAN, "accountId", String.valueOf(AnyCheckApplication.getInstance().accountId),
				"currentPage", "1", "pageSize", "100");
		int plans = stored.getResult() ? new JSONArray(stored.getDataJson()).length() : 0;
		// The reply closes the dialog before it adds the plans.
		LocalServer.await(() -> !list.get().loadingDialog.isShowing()
				&& AnyCheckApplication.getInstance().PlanList.size() == plans);
		return list;
	}

	/** The plan rows as "title type remark". */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.myplan_title) + " " + text(row, R.id.myplan_type) + " " + text(row, R.id.myplan_mark));
		}
		return rows;
	}

	private static List<String> rows(Setting_MyPlan_ListActivity screen) {
		return rows((ListView) screen.findViewById(R.id.myplanlistview));
	}

	private static void longPress(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getAdapter().getItemId(position));
		idle();
	}

	/** Presses a shown row, holds it past the long-press timeout and lifts the finger, as a user does. */
	private static void pressAndHold(ListView list, int position) {
		idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String dialogTitle() {
		return shadowOf(dialog()).getTitle().toString();
	}

	private static void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Waits until a plan screen has its categories, or its plan, from the server. */
	private static <T extends BaseActivity> T loaded(T screen) throws Exception {
		LocalServer.await(() -> !screen.loadingDialog.isShowing());
		return screen;
	}

	/** Taps the category field and returns the popup's list. */
	private static ListView openCategories(Activity screen) {
		click(screen, R.id.healthMyPlanType);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.myplanpopview);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static List<String> categoryRows(ListView categories) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			rows.add(text(categories.getAdapter().getView(i, null, categories), R.id.new_type));
		}
		return rows;
	}

	/** Taps 新建类别, types the name into the dialog and confirms. */
	private static void newCategory(ListView categories, String name) {
		tap(categories, 0);
		assertEquals("请输入类别", dialogTitle());
		((EditText) dialog().findViewById(R.id.dialog_edit)).setText(name);
		confirm();
	}

	private static <T extends View> T find(View root, Class<T> kind) {
		if (kind.isInstance(root)) {
			return kind.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), kind);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the reminder-time field, sets the picker's date and time and confirms. */
	private static void pickTime(Activity screen, LocalDateTime moment) {
		click(screen, R.id.healthMyPlanDate);
		AlertDialog picker = dialog();
		assertTrue(picker instanceof DateTimePickerDialog);
		assertTrue(picker.isShowing());
		View content = picker.getWindow().getDecorView();
		find(content, DatePicker.class).updateDate(moment.getYear(), moment.getMonthValue() - 1, moment.getDayOfMonth());
		TimePicker time = find(content, TimePicker.class);
		time.setHour(moment.getHour());
		time.setMinute(moment.getMinute());
		confirm();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** The intent the next scheduled alarm starts, after checking it is a wake-up alarm at the moment. */
	private static Intent reminderAt(LocalDateTime moment) {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertNotNull("no reminder was set", alarm);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(millis(moment), alarm.getTriggerAtMs());
		assertTrue(shadowOf(alarm.operation).isActivityIntent());
		Intent reminder = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmActivity.class.getName(), reminder.getComponent().getClassName());
		return reminder;
	}

	/** Starts the new-plan screen as the list's 新建 does, and waits for its categories. */
	private static Setting_MyPlan_newDetailActivity openNewPlan(Setting_MyPlan_ListActivity list) throws Exception {
		click(list, R.id.planadd);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(Setting_MyPlan_newDetailActivity.class.getName(), started.getComponent().getClassName());
		return loaded(Robolectric.buildActivity(Setting_MyPlan_newDetailActivity.class, started).setup().get());
	}

	/** Starts the edit screen as a tap on the list's row does, and waits for the plan. */
	private static Setting_MyPlan_DetailActivity openPlan(Setting_MyPlan_ListActivity list, int position)
			throws Exception {
		tap((ListView) list.findViewById(R.id.myplanlistview), position);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(Setting_MyPlan_DetailActivity.class.getName(), started.getComponent().getClassName());
		return loaded(Robolectric.buildActivity(Setting_MyPlan_DetailActivity.class, started).setup().get());
	}

	private static Setting_MyPlan_DetailActivity openPlan(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Setting_MyPlan_DetailActivity.class);
		intent.putExtra("healthMyPlanId", id);
		return loaded(Robolectric.buildActivity(Setting_MyPlan_DetailActivity.class, intent).setup().get());
	}

	/** Fills the new-plan form with an existing category and saves it. */
	private static void addPlan(Setting_MyPlan_newDetailActivity screen, String category, LocalDateTime moment,
			String title, String remark) throws Exception {
		ListView categories = openCategories(screen);
		tap(categories, categoryRows(categories).indexOf(category));
		pickTime(screen, moment);
		type(screen, R.id.healthMyPlanTitle, title);
		type(screen, R.id.healthMyPlanRemark, remark);
		click(screen, R.id.planfinish);
		LocalServer.await(screen::isFinishing);
	}

	// ---- the plan list ----

	@Test
	public void listShowsMyPlansSoonestFirstAndAConfirmedLongPressDeletesOne() throws Exception {
		storePlan(1, day(2), "09:00", "复诊", "就医", "上午到社区医院复查血压", "");
		storePlan(1, day(1), "07:00", "晨起喝水", "饮食", "起床后喝一杯温水", "");
		storePlan(2, day(1), "08:00", "别人的计划", "运动", "不属于本账号", "");
		Setting_MyPlan_ListActivity screen = openList().get();
		assertEquals(Arrays.asList("晨起喝水 饮食 起床后喝一杯温水", "复诊 就医 上午到社区医院复查血压"), rows(screen));

		longPress((ListView) screen.findViewById(R.id.myplanlistview), 0);
		assertEquals("确定删除 ？", dialogTitle());
		confirm();
		LocalServer.await(() -> rows(screen).size() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("复诊 就医 上午到社区医院复查血压"), rows(screen));
		assertEquals(Arrays.asList("复诊"), storedTitles());
	}

	@Test
	public void aHeldRowOnlyAsksToDeleteAndNeitherOpensThePlanNorPicksTheCategory() throws Exception {
		String checkup = storeCategory(1, "复诊");
		storeCategory(1, "运动");
		storePlan(1, day(1), "09:00", "量血压", "复诊", "早饭前量", checkup);
		Setting_MyPlan_ListActivity list = openList().get();
		pressAndHold((ListView) list.findViewById(R.id.myplanlistview), 0);
		assertEquals("确定删除 ？", dialogTitle());
		assertNull(shadowOf(list).getNextStartedActivity());

		Setting_MyPlan_newDetailActivity added = openNewPlan(list);
		pressAndHold(openCategories(added), 2);
		assertEquals("确定删除该类别吗 ？", dialogTitle());
		assertEquals("", text(added, R.id.healthMyPlanType));
		assertTrue(popup().isShowing());

		Setting_MyPlan_DetailActivity edited = openPlan(storedPlans().getJSONObject(0).getString("healthMyPlanId"));
		ShadowAlertDialog.reset();
		pressAndHold(openCategories(edited), 2);
		assertEquals("确定删除该类别吗 ？", dialogTitle());
		assertEquals("复诊", text(edited, R.id.healthMyPlanType));
		assertTrue(popup().isShowing());
	}

	// ---- a new plan, its category and its reminder ----

	@Test
	public void newPlanWithANewCategoryIsStoredListedAndRemindedAtThePickedTime() throws Exception {
		storeCategory(1, "运动");
		ActivityController<Setting_MyPlan_ListActivity> list = openList();
		assertEquals(0, rows(list.get()).size());
		Setting_MyPlan_newDetailActivity screen = openNewPlan(list.get());
		list.pause().stop();
		assertEquals("新建", text(screen, R.id.planNew));

		ListView categories = openCategories(screen);
		assertEquals(0.6f, screen.getWindow().getAttributes().alpha, 0.001f);
		assertEquals(Arrays.asList("新建类别", "运动"), categoryRows(categories));
		newCategory(categories, "饮食");
		LocalServer.await(() -> categories.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("新建类别", "饮食", "运动"), categoryRows(categories));
		assertEquals(Arrays.asList("运动", "饮食"), storedCategories());
		tap(categories, 1);
		assertFalse(popup().isShowing());
		assertEquals(1f, screen.getWindow().getAttributes().alpha, 0.001f);
		assertEquals("饮食", text(screen, R.id.healthMyPlanType));

		pickTime(screen, LocalDateTime.now().minusDays(1).withHour(8).withMinute(30));
		assertEquals("不能选择过去时间！", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(screen, R.id.healthMyPlanDate));
		LocalDateTime when = LocalDate.now().plusDays(1).atTime(8, 30);
		pickTime(screen, when);
		assertEquals(day(1) + " 08:30", text(screen, R.id.healthMyPlanDate));

		type(screen, R.id.healthMyPlanTitle, "晨起喝水");
		type(screen, R.id.healthMyPlanRemark, "起床后喝一杯温水");
		click(screen, R.id.planfinish);
		LocalServer.await(screen::isFinishing);

		JSONArray stored = storedPlans();
		assertEquals(1, stored.length());
		JSONObject plan = stored.getJSONObject(0);
		assertEquals(day(1), plan.getString("healthMyPlanDate"));
		assertEquals("08:30", plan.getString("healthMyPlanTime"));
		assertEquals("晨起喝水", plan.getString("healthMyPlanTitle"));
		assertEquals("饮食", plan.getString("healthMyPlanType"));
		assertEquals("起床后喝一杯温水", plan.getString("healthMyPlanRemark"));
		assertEquals(storedCategoryId("饮食"), plan.getString("healthMyPlanCategory"));

		Intent reminder = reminderAt(when);
		assertEquals("晨起喝水", reminder.getStringExtra("title"));
		assertEquals("起床后喝一杯温水", reminder.getStringExtra("mark"));

		list.restart().resume();
		LocalServer.await(() -> rows(list.get()).size() == 1);
		assertEquals(Arrays.asList("晨起喝水 饮食 起床后喝一杯温水"), rows(list.get()));
	}

	private String storedCategoryId(String name) throws Exception {
		JSONArray categories = new JSONArray(local.post(CATEGORY, "accountId", "1").getDataJson());
		for (int i = 0; i < categories.length(); i++) {
			if (categories.getJSONObject(i).getString("name").equals(name)) {
				return categories.getJSONObject(i).getString("id");
			}
		}
		throw new AssertionError("no category " + name);
	}

	// ---- editing a plan ----

	@Test
	public void aTappedPlanOpensWithItsFieldsAndIsSavedWithItsCategoryKept() throws Exception {
		String checkup = storeCategory(1, "复诊");
		storeCategory(1, "运动");
		storePlan(1, day(1), "09:00", "量血压", "复诊", "早饭前量", checkup);
		ActivityController<Setting_MyPlan_ListActivity> list = openList();
		Setting_MyPlan_DetailActivity screen = openPlan(list.get(), 0);
		list.pause().stop();
		assertEquals("编辑计划", text(screen, R.id.planNew));
		assertEquals("量血压", text(screen, R.id.healthMyPlanTitle));
		assertEquals("早饭前量", text(screen, R.id.healthMyPlanRemark));
		assertEquals("复诊", text(screen, R.id.healthMyPlanType));
		assertEquals(day(1) + " 09:00", text(screen, R.id.healthMyPlanDate));

		ListView categories = openCategories(screen);
		assertEquals(Arrays.asList("新建类别", "复诊", "运动"), categoryRows(categories));
		assertEquals(View.VISIBLE, categories.getAdapter().getView(1, null, categories).findViewById(R.id.new_check)
				.getVisibility());
		assertEquals(View.GONE, categories.getAdapter().getView(2, null, categories).findViewById(R.id.new_check)
				.getVisibility());
		popup().getContentView().findViewById(R.id.plancancel).performClick();
		idle();
		assertFalse(popup().isShowing());

		type(screen, R.id.healthMyPlanTitle, "量血压和心率");
		type(screen, R.id.healthMyPlanRemark, "早饭前坐着量");
		LocalDateTime when = LocalDate.now().plusDays(2).atTime(10, 15);
		pickTime(screen, when);
		click(screen, R.id.planfinish);
		LocalServer.await(screen::isFinishing);

		JSONArray stored = storedPlans();
		assertEquals(1, stored.length());
		JSONObject plan = stored.getJSONObject(0);
		assertEquals("量血压和心率", plan.getString("healthMyPlanTitle"));
		assertEquals("早饭前坐着量", plan.getString("healthMyPlanRemark"));
		assertEquals(day(2), plan.getString("healthMyPlanDate"));
		assertEquals("10:15", plan.getString("healthMyPlanTime"));
		assertEquals("复诊", plan.getString("healthMyPlanType"));
		assertEquals(checkup, plan.getString("healthMyPlanCategory"));
		Intent reminder = reminderAt(when);
		assertEquals("量血压和心率", reminder.getStringExtra("title"));
		assertEquals("早饭前坐着量", reminder.getStringExtra("mark"));

		list.restart().resume();
		LocalServer.await(() -> rows(list.get()).equals(Arrays.asList("量血压和心率 复诊 早饭前坐着量")));

		// Saved twice more at other times, the plan keeps one reminder, at the time saved last.
		for (int hours = 1; hours <= 2; hours++) {
			Setting_MyPlan_DetailActivity again = openPlan(list.get(), 0);
			pickTime(again, when.plusHours(hours));
			type(again, R.id.healthMyPlanTitle, "量心率" + hours);
			click(again, R.id.planfinish);
			LocalServer.await(again::isFinishing);
		}
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals("量心率2", reminderAt(when.plusHours(2)).getStringExtra("title"));
	}

	@Test
	public void aCategoryLongPressedAndConfirmedInThePopupIsDeleted() throws Exception {
		String checkup = storeCategory(1, "复诊");
		storeCategory(1, "运动");
		storePlan(1, day(1), "09:00", "量血压", "复诊", "早饭前量", checkup);
		Setting_MyPlan_DetailActivity screen = openPlan(storedPlans().getJSONObject(0).getString("healthMyPlanId"));
		ListView categories = openCategories(screen);

		ShadowAlertDialog.reset();
		longPress(categories, 0);
		assertNull("新建类别 cannot be deleted", dialog());

		longPress(categories, 2);
		assertEquals("确定删除该类别吗 ？", dialogTitle());
		assertEquals("删除后可能影响到正在使用的计划，且删除后将不能恢复！", shadowOf(dialog()).getMessage().toString());
		confirm();
		LocalServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("新建类别", "复诊"), categoryRows(categories));
		assertEquals(Arrays.asList("复诊"), storedCategories());
		assertTrue(popup().isShowing());
	}

	// ---- the reminder ----

	@Test
	public void theReminderShowsThePlansTitleAndRemarkAndItsButtonClosesIt() throws Exception {
		storeCategory(1, "运动");
		Setting_MyPlan_ListActivity list = openList().get();
		LocalDateTime when = LocalDate.now().plusDays(1).atTime(18, 0);
		addPlan(openNewPlan(list), "运动", when, "快走30分钟", "晚饭后沿河快走");

		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, reminderAt(when)).setup().get();
		assertEquals("标题：快走30分钟", text(alarm, R.id.alarmTitle));
		assertEquals("内容：晚饭后沿河快走", text(alarm, R.id.alarmMark));
		assertFalse(alarm.isFinishing());
		click(alarm, R.id.alarmyes);
		assertTrue(alarm.isFinishing());
	}

	// ---- after signing in again ----

	@Test
	public void signingInPreloadsMyPlansAndTheHealthProcessListsTodaysOne() throws Exception {
		AnyCheckApplication app = AnyCheckApplication.getInstance();
		app.accountId = 0;
		storePlan(1, day(0), "07:00", "晨起喝水", "饮食", "起床后喝一杯温水", "");
		storePlan(1, day(1), "09:00", "复诊", "就医", "上午到社区医院复查血压", "");

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.accounts)).setText("13800000001");
		((EditText) login.findViewById(R.id.password)).setText("000001");
		login.findViewById(R.id.login).performClick();
		LocalServer.await(login::isFinishing);
		assertEquals(1, app.accountId);
		LocalServer.await(() -> app.PlanList.size() == 2);
		List<String> preloaded = new ArrayList<String>();
		for (MyPlanlistBean.MyPlandataJson plan : app.PlanList) {
			preloaded.add(plan.healthMyPlanDate + " " + plan.healthMyPlanTime + " " + plan.healthMyPlanTitle);
		}
		assertEquals(Arrays.asList(day(0) + " 07:00 晨起喝水", day(1) + " 09:00 复诊"), preloaded);

		HealthManagerTabActivity manager = Robolectric.buildActivity(HealthManagerTabActivity.class).setup().get();
		((RadioButton) manager.findViewById(R.id.tab_process)).performClick();
		idle();
		ListView tasks = (ListView) manager.findViewById(R.id.interListview);
		LocalServer.await(() -> tasks.getAdapter().getCount() == 3);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
			View row = tasks.getAdapter().getView(i, null, tasks);
			rows.add(text(row, R.id.process_type) + " " + text(row, R.id.process_title));
		}
		assertEquals(Arrays.asList("自我计划 晨起喝水", "饮食干预 低盐早餐", "运动干预 快走30分钟"), rows);
	}

	// ---- rules and refusals ----

	@Test
	public void aRowWhoseDeleteIsCancelledStays() throws Exception {
		storePlan(1, day(1), "07:00", "晨起喝水", "饮食", "起床后喝一杯温水", "");
		Setting_MyPlan_ListActivity screen = openList().get();
		longPress((ListView) screen.findViewById(R.id.myplanlistview), 0);
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Arrays.asList("晨起喝水 饮食 起床后喝一杯温水"), rows(screen));
		assertEquals(Arrays.asList("晨起喝水"), storedTitles());
	}

	@Test
	public void aPlanDeletedElsewhereIsRefusedAndItsRowStays() throws Exception {
		storePlan(1, day(1), "07:00", "晨起喝水", "饮食", "起床后喝一杯温水", "");
		Setting_MyPlan_ListActivity screen = openList().get();
		assertTrue(local.post(PLAN + "/delete", "healthMyPlanId", storedPlans().getJSONObject(0).getString("healthMyPlanId"))
				.getResult());
		longPress((ListView) screen.findViewById(R.id.myplanlistview), 0);
		confirm();
		LocalServer.await(() -> !screen.loadingDialog.isShowing());
		assertFalse(ShadowToast.showedToast("删除成功"));
		assertEquals(Arrays.asList("晨起喝水 饮食 起床后喝一杯温水"), rows(screen));
	}

	@Test
	public void theNewPlanFormAsksForCategoryTitleRemarkAndTimeInTurn() throws Exception {
		storeCategory(1, "运动");
		Setting_MyPlan_newDetailActivity screen = openNewPlan(openList().get());
		click(screen, R.id.planfinish);
		assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
		ListView categories = openCategories(screen);
		tap(categories, 1);
		click(screen, R.id.planfinish);
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.healthMyPlanTitle, "快走");
		click(screen, R.id.planfinish);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.healthMyPlanRemark, "晚饭后快走");
		click(screen, R.id.planfinish);
		assertEquals("请选择提醒时间", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(0, storedPlans().length());
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void anEmptyOrTakenCategoryNameIsRefusedWithoutAsking() throws Exception {
		storeCategory(1, "运动");
		Setting_MyPlan_newDetailActivity screen = openNewPlan(openList().get());
		ListView categories = openCategories(screen);
		newCategory(categories, "");
		assertEquals("类型不能为空", ShadowToast.getTextOfLatestToast());
		newCategory(categories, "运动");
		assertEquals("类型名已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("新建类别", "运动"), categoryRows(categories));
		assertEquals(Arrays.asList("运动"), storedCategories());
	}

	@Test
	public void theEditFormAsksForTitleAndRemarkAndRefusesAStoredTimeThatHasPassed() throws Exception {
		storePlan(1, day(-1), "08:00", "量血压", "复诊", "早饭前量", "");
		Setting_MyPlan_DetailActivity screen = openPlan(storedPlans().getJSONObject(0).getString("healthMyPlanId"));
		assertEquals(day(-1) + " 08:00", text(screen, R.id.healthMyPlanDate));
		click(screen, R.id.planfinish);
		assertEquals("不能选择过去时间！", ShadowToast.getTextOfLatestToast());

		pickTime(screen, LocalDateTime.now().minusHours(2));
		assertEquals("不能选择过去时间！", ShadowToast.getTextOfLatestToast());
		assertEquals(day(-1) + " 08:00", text(screen, R.id.healthMyPlanDate));

		type(screen, R.id.healthMyPlanRemark, "");
		click(screen, R.id.planfinish);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.healthMyPlanTitle, "");
		click(screen, R.id.planfinish);
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("量血压", storedPlans().getJSONObject(0).getString("healthMyPlanTitle"));
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void aPlanOpenedOfflineAndFilledInOnceBackOnlineIsSavedOverItself() throws Exception {
		storePlan(1, day(1), "09:00", "量血压", "复诊", "早饭前量", "");
		String id = storedPlans().getJSONObject(0).getString("healthMyPlanId");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		Setting_MyPlan_DetailActivity screen = openPlan(id);
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		shadowOf(network).setActiveNetworkInfo(online);
		ListView categories = openCategories(screen);
		newCategory(categories, "饮食");
		LocalServer.await(() -> categories.getAdapter().getCount() == 2);
		tap(categories, 1);
		type(screen, R.id.healthMyPlanTitle, "量心率");
		type(screen, R.id.healthMyPlanRemark, "饭后量");
		pickTime(screen, LocalDate.now().plusDays(2).atTime(10, 15));
		click(screen, R.id.planfinish);
		LocalServer.await(screen::isFinishing);
		assertEquals(Arrays.asList("量心率"), storedTitles());
	}

	@Test
	public void savingAPlanDeletedMeanwhileIsRefusedAndSetsNoReminder() throws Exception {
		storePlan(1, day(1), "09:00", "量血压", "复诊", "早饭前量", "");
		String id = storedPlans().getJSONObject(0).getString("healthMyPlanId");
		Setting_MyPlan_DetailActivity screen = openPlan(id);
		assertTrue(local.post(PLAN + "/delete", "healthMyPlanId", id).getResult());
		type(screen, R.id.healthMyPlanTitle, "量血压和心率");
		click(screen, R.id.planfinish);
		LocalServer.await(() -> !screen.loadingDialog.isShowing());
		assertFalse(screen.isFinishing());
		assertEquals(0, storedPlans().length());
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void anAccountTheServerDoesNotKnowListsNothingAndCannotAddACategory() throws Exception {
		storeCategory(1, "运动");
		storePlan(1, day(1), "09:00", "量血压", "复诊", "早饭前量", "");
		AnyCheckApplication.getInstance().accountId = 99;
		Setting_MyPlan_ListActivity list = openList().get();
		assertEquals(0, rows(list).size());
		Setting_MyPlan_newDetailActivity screen = openNewPlan(list);
		ListView categories = openCategories(screen);
		assertEquals(Arrays.asList("新建类别"), categoryRows(categories));
		newCategory(categories, "饮食");
		LocalServer.await(() -> !screen.loadingDialog.isShowing());
		assertEquals(Arrays.asList("新建类别"), categoryRows(categories));
		assertEquals(Arrays.asList("运动"), storedCategories());
		assertEquals(Arrays.asList("量血压"), storedTitles());
	}
}
