package com.galvevio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;
import com.galvevio.mobile.calendView.CalendarAdapter;
import com.galvevio.mobile.jsonBean.MyPlanlistBean;
import com.galvevio.mobile.ui.fragment.HealthManager_WebviewActivity2;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The intervention plan (干预计划) and health process (健康进程) tabs of the health-management screen,
 * signed in as the seeded account 1, over the server's seeded year plans and process tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthManagerPlanProcessTest {

	private static final String SERVER = "http://service.healthtracker.example/health/process";
	private static final String PLANS = "http://app.example/health/plan";

	@Rule
	public LocalServer local = new LocalServer();

	@Before
	public void signedIn() {
		AnyCheckApplication app = AnyCheckApplication.getInstance();
		app.accountId = 1;
		app.username = "13800000001";
		app.birthday = "1978-05-12";
		app.sex = "男";
		app.age = 48;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static HealthManagerTabActivity open(int tab) {
		HealthManagerTabActivity screen = Robolectric.buildActivity(HealthManagerTabActivity.class).setup().get();
		((RadioButton) screen.findViewById(tab)).performClick();
		idle();
		return screen;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle();
	}

	// ---- 干预计划 ----

	/** Waits for the plan list's answer, which closes the loading dialog. */
	private static void awaitPlanList(HealthManagerTabActivity screen) throws Exception {
		LocalServer.await(() -> !screen.loadingDialog.isShowing());
	}

	private static PopupWindow openPlanList(HealthManagerTabActivity screen) {
		screen.findViewById(R.id.header_arrow).performClick();
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static ListView years(PopupWindow popup) {
		return (ListView) popup.getContentView().findViewById(R.id.plan_listview);
	}

	/** A year row of the list: its label, then its week cells. */
	private static List<String> yearRow(ListView years, int position) {
		View row = years.getChildAt(position);
		List<String> texts = new ArrayList<String>();
		texts.add(text(row, R.id.plan_time));
		GridView weeks = (GridView) row.findViewById(R.id.plan_gridView);
		for (int i = 0; i < weeks.getChildCount(); i++) {
			texts.add(text(weeks.getChildAt(i), R.id.effect_time));
		}
		return texts;
	}

	private static void pickYear(PopupWindow popup, int position) {
		years(popup).getChildAt(position).findViewById(R.id.plan_time).performClick();
		idle();
	}

	private static void pickWeek(PopupWindow popup, int year, int week) {
		GridView weeks = (GridView) years(popup).getChildAt(year).findViewById(R.id.plan_gridView);
		weeks.performItemClick(weeks.getChildAt(week), week, week);
		idle();
	}

	private static ShadowWebView planWeb(HealthManagerTabActivity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.plan_web));
	}

	/** Waits until the plan detail's WebView has been given html, and returns it. */
	private static String awaitPlanPage(HealthManagerTabActivity screen, String html) throws Exception {
		LocalServer.await(() -> screen.findViewById(R.id.plan_web) != null
				&& planWeb(screen).getLastLoadDataWithBaseURL() != null
				&& html.equals(planWeb(screen).getLastLoadDataWithBaseURL().data));
		assertEquals("text/html", planWeb(screen).getLastLoadDataWithBaseURL().mimeType);
		return planWeb(screen).getLastLoadDataWithBaseURL().data;
	}

	private String yearContent(String yearPlanId) throws Exception {
		return new JSONObject(local.post(PLANS + "/year/content", "yearPlanId", yearPlanId).getDataJson()).getString("content");
	}

	private String weekContent(String weekPlanId) throws Exception {
		return new JSONObject(local.post(PLANS + "/week/content", "weekPlanId", weekPlanId).getDataJson()).getString("weekPlan");
	}

	@Test
	public void planListShowsTheYearsAndWeeksAndTheOnePickedOpens() throws Exception {
		HealthManagerTabActivity screen = open(R.id.tab_plan);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.plan_header).getVisibility());
		assertEquals("干预计划", text(screen, R.id.header_title));
		awaitPlanList(screen);

		PopupWindow popup = openPlanList(screen);
		assertEquals(2, years(popup).getChildCount());
		assertEquals(Arrays.asList("2015年度计划表", "第1周", "第2周"), yearRow(years(popup), 0));
		assertEquals(Arrays.asList("2016年度计划表", "第1周"), yearRow(years(popup), 1));

		pickYear(popup, 0);
		assertFalse(popup.isShowing());
		assertTrue(awaitPlanPage(screen, yearContent("1")).contains("2015年度干预计划"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.plan_year).getVisibility());
		assertEquals("2015年度干预计划", text(screen, R.id.plan_year_title));

		popup = openPlanList(screen);
		pickWeek(popup, 0, 1);
		assertFalse(popup.isShowing());
		assertTrue(awaitPlanPage(screen, weekContent("102")).contains("每天食盐不超过6克"));
		assertEquals(View.GONE, screen.findViewById(R.id.plan_year).getVisibility());
	}

	@Test
	public void aYearPickedAfterOneOfItsWeeksShowsTheYearPlanAgain() throws Exception {
		HealthManagerTabActivity screen = open(R.id.tab_plan);
		awaitPlanList(screen);
		pickWeek(openPlanList(screen), 1, 0);
		awaitPlanPage(screen, weekContent("201"));
		assertEquals(View.GONE, screen.findViewById(R.id.plan_year).getVisibility());

		PopupWindow list = openPlanList(screen);
		// A finger that lands on a year label to scroll the list picks nothing.
		touch(years(list).getChildAt(1).findViewById(R.id.plan_time));
		assertTrue(list.isShowing());
		pickYear(list, 1);
		awaitPlanPage(screen, yearContent("2"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.plan_year).getVisibility());
		assertEquals("2016年度干预计划", text(screen, R.id.plan_year_title));
	}

	/**
	 * The page looks for this week's plan only among the plans of the current year. The seed's
	 * plans are of 2015 and 2016, so even right after a year plan was read nothing opens by itself
	 * and no "no plan this week" is said.
	 */
	@Test
	public void thisWeeksPlanIsLookedForOnlyInThisYearsPlans() throws Exception {
		ActivityController<HealthManagerTabActivity> before = Robolectric.buildActivity(HealthManagerTabActivity.class).setup();
		((RadioButton) before.get().findViewById(R.id.tab_plan)).performClick();
		idle();
		awaitPlanList(before.get());
		pickYear(openPlanList(before.get()), 0);
		awaitPlanPage(before.get(), yearContent("1"));
		before.get().findViewById(R.id.header_back).performClick();
		assertTrue(before.get().isFinishing());
		before.pause().stop().destroy();
		ShadowToast.reset();

		HealthManagerTabActivity screen = open(R.id.tab_plan);
		awaitPlanList(screen);
		assertFalse(ShadowToast.showedToast("本周暂无计划"));
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.plan_content)).getChildCount());
	}

	@Test
	public void theArrowTappedAgainClosesTheListAndUndimsTheScreen() throws Exception {
		HealthManagerTabActivity screen = open(R.id.tab_plan);
		awaitPlanList(screen);
		PopupWindow popup = openPlanList(screen);
		assertEquals(0.6f, screen.getWindow().getAttributes().alpha, 0.001f);
		screen.findViewById(R.id.header_arrow).performClick();
		idle();
		assertFalse(popup.isShowing());
		assertEquals(1f, screen.getWindow().getAttributes().alpha, 0.001f);
	}

	@Test
	public void anAccountTheServerDoesNotKnowIsToldSoAndGetsAnEmptyList() throws Exception {
		AnyCheckApplication.getInstance().accountId = 99;
		HealthManagerTabActivity screen = open(R.id.tab_plan);
		LocalServer.await(() -> ShadowToast.showedToast("该用户不存在"));
		assertEquals(0, years(openPlanList(screen)).getCount());
	}

	// ---- 健康进程 ----

	private static String day(int offset) {
		return LocalDate.now().plusDays(offset).toString();
	}

	/** An own plan as the login preload puts it into AnyCheckApplication.PlanList. */
	private static void ownPlan(String date, String time, String title, String type, String remark) {
		MyPlanlistBean.MyPlandataJson plan = new MyPlanlistBean.MyPlandataJson();
		plan.healthMyPlanId = String.valueOf(AnyCheckApplication.getInstance().PlanList.size() + 1);
		plan.healthMyPlanDate = date;
		plan.healthMyPlanTime = time;
		plan.healthMyPlanTitle = title;
		plan.healthMyPlanType = type;
		plan.healthMyPlanRemark = remark;
		plan.healthMyPlanUserId = "1";
		AnyCheckApplication.getInstance().PlanList.add(plan);
	}

	private static ListView tasks(HealthManagerTabActivity screen) {
		return (ListView) screen.findViewById(R.id.interListview);
	}

	/** The listed rows as "group title", e.g. "自我计划 晨起喝水". */
	private static List<String> rows(HealthManagerTabActivity screen) {
		ListView list = tasks(screen);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.process_type) + " " + text(row, R.id.process_title));
		}
		return rows;
	}

	private static int doneIcon(HealthManagerTabActivity screen, int position) {
		ListView list = tasks(screen);
		ImageView done = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.process_done);
		return shadowOf(done.getDrawable()).getCreatedFromResId();
	}

	private static void tapRow(HealthManagerTabActivity screen, int position) {
		ListView list = tasks(screen);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static View calendar(HealthManagerTabActivity screen) {
		return screen.findViewById(R.id.mFCalendarView);
	}

	/** Pages the calendar's month grid until it shows the date. */
	private static GridView showMonthOf(HealthManagerTabActivity screen, String date) {
		while (!CalendarAdapter.dayString.contains(date)) {
			boolean earlier = date.compareTo(CalendarAdapter.dayString.get(0)) < 0;
			touch(calendar(screen).findViewById(earlier ? R.id.previous : R.id.next));
		}
		return (GridView) calendar(screen).findViewById(R.id.gridview);
	}

	/** The mark of a day in the month grid: dot_do, dot_nodo or, for no tasks, tm. */
	private static int mark(HealthManagerTabActivity screen, String date) {
		GridView grid = showMonthOf(screen, date);
		View cell = grid.getChildAt(CalendarAdapter.dayString.indexOf(date) - grid.getFirstVisiblePosition());
		assertEquals(date, cell.getTag());
		return shadowOf(((ImageView) cell.findViewById(R.id.date_icon)).getDrawable()).getCreatedFromResId();
	}

	private static void tapDay(HealthManagerTabActivity screen, String date) {
		GridView grid = showMonthOf(screen, date);
		int position = CalendarAdapter.dayString.indexOf(date);
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
		idle();
	}

	/** The server's days with tasks and whether each is done, as /health/process/list reports them. */
	private Map<String, Boolean> serverDays() throws Exception {
		JSONArray days = new JSONArray(local.post(SERVER + "/list", "accountId", "1",
				"startTime", "2014-01-01 00:00:00", "endTime", day(0) + " 23:59:59").getDataJson());
		Map<String, Boolean> done = new HashMap<String, Boolean>();
		for (int i = 0; i < days.length(); i++) {
			done.put(days.getJSONObject(i).getString("date"), days.getJSONObject(i).getBoolean("done"));
		}
		return done;
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void processMarksTaskDaysListsTodayAndOpensAndCompletesTheTappedTask() throws Exception {
		ownPlan(day(0), "07:00", "晨起喝水", "饮食", "起床后喝一杯温水");
		HealthManagerTabActivity screen = open(R.id.tab_process);
		assertEquals(View.GONE, screen.findViewById(R.id.plan_header).getVisibility());
		LocalServer.await(() -> tasks(screen).getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("自我计划 晨起喝水", "饮食干预 低盐早餐", "运动干预 快走30分钟"), rows(screen));

		List<String> taskDays = Arrays.asList(day(0), day(-1), day(-3));
		for (String shown : new ArrayList<String>(CalendarAdapter.dayString)) {
			if (!taskDays.contains(shown)) {
				assertEquals(shown, R.drawable.tm, mark(screen, shown));
			}
		}
		assertNotEquals(R.drawable.tm, mark(screen, day(0)));
		assertEquals(R.drawable.dot_nodo, mark(screen, day(-1)));
		assertEquals(R.drawable.dot_nodo, mark(screen, day(-3)));

		tapRow(screen, 0);
		Intent own = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyPlanActivity.class.getName(), own.getComponent().getClassName());
		MyPlanActivity plan = Robolectric.buildActivity(MyPlanActivity.class, own).setup().get();
		assertEquals("晨起喝水", text(plan, R.id.plan_title));
		assertEquals("饮食", text(plan, R.id.plan_type));
		assertEquals("起床后喝一杯温水", text(plan, R.id.plan_content));

		tapDay(screen, day(-1));
		assertEquals(day(-1) + " 目标", text(screen, R.id.task_title));
		LocalServer.await(() -> rows(screen).equals(Arrays.asList("监测 测量血压")));
		assertEquals(R.drawable.process_nodone, doneIcon(screen, 0));

		tapRow(screen, 0);
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(HealthManager_WebviewActivity2.class.getName(), page.getComponent().getClassName());
		String url = page.getStringExtra("url");
		assertTrue(url, url.startsWith(local.base + "/files/"));
		assertTrue(read(url).contains("测量血压"));
		WebView web = (WebView) Robolectric.buildActivity(HealthManager_WebviewActivity2.class, page).setup().get()
				.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(R.drawable.process_done, doneIcon(screen, 0));
		LocalServer.await(() -> serverDays().get(day(-1)));
		assertFalse(serverDays().get(day(0)));
		assertFalse(serverDays().get(day(-3)));
	}

	@Test
	public void aDayIsDoneOnlyWhenAllItsTasksAreDone() throws Exception {
		HealthManagerTabActivity screen = open(R.id.tab_process);
		LocalServer.await(() -> tasks(screen).getAdapter().getCount() == 2);
		tapRow(screen, 0);
		LocalServer.await(() -> new JSONArray(local.post(SERVER + "/detail", "accountId", "1", "executeDate", day(0))
				.getDataJson()).getJSONObject(0).getJSONArray("details").getJSONObject(0).getBoolean("done"));
		assertFalse(serverDays().get(day(0)));
		assertEquals(R.drawable.process_done, doneIcon(screen, 0));
		assertEquals(R.drawable.process_nodone, doneIcon(screen, 1));

		tapRow(screen, 1);
		LocalServer.await(() -> serverDays().get(day(0)));
		assertEquals(R.drawable.process_done, doneIcon(screen, 1));
		assertFalse(serverDays().get(day(-1)));
	}

	@Test
	public void aPastDayListsItsOwnPlansAndTasksAndAFutureDayOnlyItsOwnPlans() throws Exception {
		ownPlan(day(-1), "23:59", "睡前拉伸", "运动", "拉伸10分钟");
		ownPlan(day(1), "00:00", "复诊", "就医", "上午到社区医院复查血压");
		HealthManagerTabActivity screen = open(R.id.tab_process);
		LocalServer.await(() -> tasks(screen).getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("饮食干预 低盐早餐", "运动干预 快走30分钟"), rows(screen));
		assertEquals(R.drawable.dot_nodo, mark(screen, day(1)));

		tapDay(screen, day(-1));
		LocalServer.await(() -> rows(screen).equals(Arrays.asList("自我计划 睡前拉伸", "监测 测量血压")));
		assertEquals(R.drawable.process_done, doneIcon(screen, 0));
		assertEquals(R.drawable.process_nodone, doneIcon(screen, 1));
		LocalServer.await(() -> !screen.loadingDialog.isShowing());

		tapDay(screen, day(1));
		assertEquals(day(1) + " 目标", text(screen, R.id.task_title));
		assertFalse(screen.loadingDialog.isShowing());
		assertEquals(Arrays.asList("自我计划 复诊"), rows(screen));
		assertEquals(R.drawable.process_nodone, doneIcon(screen, 0));
	}

	@Test
	public void theCalendarFoldsIntoTheWeekWithTheSameMarksAndATappedWeekDayLoadsItsTasks() throws Exception {
		HealthManagerTabActivity screen = open(R.id.tab_process);
		LocalServer.await(() -> tasks(screen).getAdapter().getCount() == 2);
		View calendar = calendar(screen);
		calendar.findViewById(R.id.header_arrow).performClick();
		idle();
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.Linear_week).getVisibility());
		assertEquals(View.GONE, calendar.findViewById(R.id.gridview).getVisibility());

		int[] days = { R.id.week1, R.id.week2, R.id.week3, R.id.week4, R.id.week5, R.id.week6, R.id.week7 };
		int[] icons = { R.id.week_icon1, R.id.week_icon2, R.id.week_icon3, R.id.week_icon4, R.id.week_icon5,
				R.id.week_icon6, R.id.week_icon7 };
		int[] cells = { R.id.Linear_week1, R.id.Linear_week2, R.id.Linear_week3, R.id.Linear_week4,
				R.id.Linear_week5, R.id.Linear_week6, R.id.Linear_week7 };
		int row = CalendarAdapter.dayString.indexOf(day(0)) / 7;
		List<String> taskDays = Arrays.asList(day(0), day(-1), day(-3));
		int todayCell = -1;
		for (int i = 0; i < 7; i++) {
			String date = CalendarAdapter.dayString.get(row * 7 + i);
			assertEquals(String.valueOf(Integer.parseInt(date.substring(8))), text(calendar, days[i]));
			int icon = shadowOf(((ImageView) calendar.findViewById(icons[i])).getDrawable()).getCreatedFromResId();
			assertEquals(date, taskDays.contains(date) ? R.drawable.dot_nodo : R.drawable.tm, icon);
			todayCell = date.equals(day(0)) ? i : todayCell;
		}

		calendar.findViewById(cells[todayCell]).performClick();
		idle();
		assertEquals(day(0) + " 目标", text(screen, R.id.task_title));
		LocalServer.await(() -> rows(screen).equals(Arrays.asList("饮食干预 低盐早餐", "运动干预 快走30分钟")));

		calendar.findViewById(R.id.header_arrow).performClick();
		idle();
		assertEquals(View.GONE, calendar.findViewById(R.id.Linear_week).getVisibility());
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.gridview).getVisibility());
	}
}
