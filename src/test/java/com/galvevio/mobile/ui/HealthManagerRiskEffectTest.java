package com.galvevio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.ui.fragment.HealthManager_RiskFragment;
import com.galvevio.mobile.ui.fragment.HealthManager_effect_Gaoxueya;
import com.galvevio.mobile.ui.fragment.HealthManager_effect_Gaoxueya_Activity;
import com.galvevio.mobile.ui.fragment.HealthManager_effect_Health;
import com.galvevio.mobile.ui.fragment.HealthManager_effect_Health_Activity;
import com.galvevio.mobile.ui.fragment.HealthManager_effect_Persion;
import com.galvevio.mobile.ui.fragment.HealthManager_effect_Persion_Activity;
import com.galvevio.mobile.ui.fragment.HealthManager_effect_Sugar;
import com.galvevio.mobile.ui.fragment.HealthManager_effect_Sugar_Activity;
import com.galvevio.mobile.ui.fragment.HealthManager_risk_Gaoxueya;
import com.galvevio.mobile.ui.fragment.HealthManager_risk_Persion;
import com.galvevio.mobile.ui.fragment.HealthManager_risk_Sugar;
import com.galvevio.mobile.ui.fragment.HealthManager_risk_health;
import com.galvevio.mobile.util.DensityUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The health-management screen's risk assessment and effect evaluation tabs, opened signed in as
 * the seeded account 1 over survey answers and measurements the test posts first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HealthManagerRiskEffectTest {

	private static final String SERVER = "https://api.healthapp.example";
	private static final int AGE = Period.between(LocalDate.of(1978, 5, 12), LocalDate.now()).getYears();

	@Rule
	public LocalServer local = new LocalServer();

	@Before
	public void signedIn() {
		AnyCheckApplication app = AnyCheckApplication.getInstance();
		app.accountId = 1;
		app.accountNo = "13800000001";
		app.username = "张明";
		app.sex = "男";
		app.birthday = "1978-05-12";
		app.age = AGE;
	}

	// ---- what the test posts, as the survey and measuring screens would

	/** Submits the answers (code, answer pairs) of the named groups, e.g. "F1,L2", as the survey screens do. */
	private ResultInfo submit(String account, String groups, String... codesAndAnswers) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = 0; i < codesAndAnswers.length; i += 2) {
			data.put(new JSONObject().put("optionCode", codesAndAnswers[i]).put("answer", codesAndAnswers[i + 1]));
		}
		return local.post(SERVER + "/health/survey/case/submit/answer", "accountId", account,
				"questionJson", new JSONArray(Arrays.asList(groups.split(","))).toString(), "dataJson", data.toString());
	}

	private void answer(String groups, String... codesAndAnswers) throws Exception {
		assertTrue(submit("1", groups, codesAndAnswers).getResult());
	}

	private void measure(String type, String json) throws Exception {
		assertTrue(local.post(SERVER + "/data/collection", "accountId", "1", "dataType", type, "dataJson", json).getResult());
	}

	private void overweight() throws Exception {
		measure("tz", "{\"height\":\"172\",\"heightUnit\":\"CM\",\"weight\":\"77.0\",\"weightUnit\":\"KG\",\"bmi\":\"\",\"createTime\":\"2026-12-01 07:00:00\"}");
	}

	private void sugar(String type, String value, String time) throws Exception {
		measure("xt", "{\"sugar\":\"" + value + "\",\"sugarUnit\":\"mmol/L\",\"sugarType\":\"" + type + "\",\"createTime\":\"" + time + "\"}");
	}

	private void pressure(int sbp, int dbp, String time) throws Exception {
		measure("xy", "{\"sbp\":\"" + sbp + "\",\"dbp\":\"" + dbp + "\",\"pulse\":\"72\",\"createTime\":\"" + time + "\"}");
	}

	/** An assessment made through the server directly, as another device of the account would. */
	private JSONObject assess(String type) throws Exception {
		ResultInfo result = local.post(SERVER + "/health/risk/assess", "accountId", "1", "assessType", type);
		assertTrue(result.getResult());
		return new JSONObject(result.getDataJson());
	}

	private JSONArray effects(String account, String type) throws Exception {
		ResultInfo result = local.post(SERVER + "/health/effect/assess/list", "accountId", account, "assessType", type,
				"queryJson", "{\"currentPage\":\"1\",\"pageSize\":\"10\"}");
		assertTrue(result.getResult());
		return new JSONObject(result.getDataJson()).getJSONArray("content");
	}

	// ---- the screen

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen on its first tab and waits until all four risk pages show their assessment. */
	private static HealthManagerTabActivity open() throws Exception {
		HealthManagerTabActivity screen = Robolectric.buildActivity(HealthManagerTabActivity.class).setup().get();
		LocalServer.await(() -> !text(page(screen, HealthManager_risk_Sugar.class), R.id.srisk_title).isEmpty()
				&& !text(page(screen, HealthManager_risk_Gaoxueya.class), R.id.prisk_title).isEmpty()
				&& !text(page(screen, HealthManager_risk_Persion.class), R.id.myzongjie).isEmpty()
				&& !text(page(screen, HealthManager_risk_health.class), R.id.point).isEmpty());
		return screen;
	}

	private static Fragment tab(HealthManagerTabActivity screen, Class<? extends Fragment> type) {
		for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(tab)) {
				return tab;
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	/** The view of a page of the risk or effect pager. */
	private static View page(HealthManagerTabActivity screen, Class<? extends Fragment> type) {
		for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
			for (Fragment page : tab.getChildFragmentManager().getFragments()) {
				if (type.isInstance(page) && page.getView() != null) {
					return page.getView();
				}
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	/** Taps the pager tab of the given index in a tab's indicator; returns the pager's page. */
	private static int tapPagerTab(Fragment tab, int index) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(index).performClick();
		idle();
		return ((ViewPager) tab.getView().findViewById(R.id.pager)).getCurrentItem();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The rows a list shows, each as its columns joined with " | ". */
	private static List<String> rows(ListView list, int... columns) {
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			StringBuilder shown = new StringBuilder();
			for (int column : columns) {
				shown.append(shown.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(column)).getText());
			}
			rows.add(shown.toString());
		}
		return rows;
	}

	/** Whether a list sized by ScrollView_ListView, laid out as its page shows it, shows its last row whole. */
	private static boolean showsEveryRow(View root, int id) {
		ListView list = (ListView) root.findViewById(id);
		idle();
		int last = list.getAdapter().getCount() - 1;
		return list.getLastVisiblePosition() == last && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight();
	}

	private static List<String> checkPoints(View root, int list) {
		return rows((ListView) root.findViewById(list), R.id.risk_danger, R.id.risk_result, R.id.risk_look);
	}

	/** Taps a result column head, then the one choice of the popup it opens; returns that choice. */
	private static String choose(View root, int head) {
		root.findViewById(head).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView choice = (TextView) popup.getContentView().findViewById(R.id.text1);
		String label = choice.getText().toString();
		choice.performClick();
		assertFalse(popup.isShowing());
		return label;
	}

	/** The level and current risk a page's risk text states: its lines up to the ideal risk. */
	private static String risk(View root, int id) {
		String shown = text(root, id);
		return shown.contains("\n\n理想风险") ? shown.substring(0, shown.indexOf("\n\n理想风险")) : shown;
	}

	private static String risk(Activity screen, int id) {
		return risk(screen.findViewById(android.R.id.content), id);
	}

	/** How many of the five cells of the level bar's current column are filled, read from its drawing. */
	private static int filledCells(View bar) {
		Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bitmap));
		int margin = DensityUtil.dip2px(bar.getContext(), 15);
		float length = bar.getWidth() - 2 * margin - DensityUtil.dip2px(bar.getContext(), 30);
		int x = (int) (margin + DensityUtil.dip2px(bar.getContext(), 110) + length / 4);
		float cell = DensityUtil.dip2px(bar.getContext(), 170) / 5;
		int filled = 0;
		for (int i = 0; i < 5; i++) {
			if (bitmap.getPixel(x, (int) ((i + 0.5f) * cell)) != Color.WHITE) {
				filled++;
			}
		}
		return filled;
	}

	private static boolean figureOn(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.xiaoren;
	}

	private static void close(HealthManagerTabActivity screen) {
		tab(screen, HealthManager_RiskFragment.class).getView().findViewById(R.id.header_back).performClick();
		assertTrue(screen.isFinishing());
	}

	// ---- risk assessment

	@Test
	public void riskPagesAssessTheAnswersAndMeasurementsThenCompareWithTheLastTime() throws Exception {
		answer("F1", "F1_3_1", "父亲-糖尿病");
		answer("L2", "L2_4", "吸烟");
		overweight();
		sugar("fasting", "6.5", "2026-12-02 07:00:00");
		HealthManagerTabActivity screen = open();

		View sugar = page(screen, HealthManager_risk_Sugar.class);
		assertEquals("糖尿病风险评估 极高风险", text(sugar, R.id.srisk_title));
		assertEquals(5, filledCells(sugar.findViewById(R.id.SugarView)));
		assertEquals("您患糖尿病的风险等级：\n很高\n\n当前风险：\n您当前患糖尿病的风险为很高，共有4项风险因素。", risk(sugar, R.id.read_sugar));
		assertEquals("请尽快就医，并按干预计划控制各项风险因素。", text(sugar, R.id.zongjie));
		assertEquals(Arrays.asList("年龄 | " + AGE + "岁 | <45岁", "体重指数 | 26.0 | 18.5~23.9", "糖尿病家族史 | 有 | 无",
				"空腹血糖 | 6.5mmol/L | 3.9~6.1mmol/L", "体育锻炼 | 未填写 | 每周3次以上"), checkPoints(sugar, R.id.yingsu_list));
		assertEquals("张明", text(sugar, R.id.manage_habit_name));
		assertEquals(String.valueOf(AGE), text(sugar, R.id.manage_habit_age));

		assertEquals(1, tapPagerTab(tab(screen, HealthManager_RiskFragment.class), 1));
		View pressure = page(screen, HealthManager_risk_Gaoxueya.class);
		assertEquals("高血压风险评估 中等风险", text(pressure, R.id.prisk_title));
		assertEquals(3, filledCells(pressure.findViewById(R.id.pSugarView)));
		assertEquals("您患高血压的风险等级：\n中等\n\n当前风险：\n您当前患高血压的风险为中等，共有2项风险因素。", risk(pressure, R.id.pread_sugar));
		assertEquals("请注意改善生活方式，定期复查。", text(pressure, R.id.pzongjie));
		assertEquals(Arrays.asList("年龄 | " + AGE + "岁 | <55岁", "体重指数 | 26.0 | 18.5~23.9", "高血压家族史 | 无 | 无",
				"血压 | 未测量 | <120/80mmHg", "吸烟 | 吸烟 | 不吸烟"), checkPoints(pressure, R.id.pyingsu_list));

		assertEquals(2, tapPagerTab(tab(screen, HealthManager_RiskFragment.class), 2));
		View personal = page(screen, HealthManager_risk_Persion.class);
		assertEquals("请按时复查已有疾病，并关注家族疾病的早期筛查。", text(personal, R.id.myzongjie));
		assertEquals(Arrays.asList("体重指数 | 26.0 | 18.5~23.9", "血压 | 未测量 | <120/80mmHg", "血糖 | 6.5mmol/L | 3.9~6.1mmol/L"),
				checkPoints(personal, R.id.myyingsu_list));
		assertEquals("吸烟情况：吸烟\n", text(personal, R.id.mysmoke));

		assertEquals(3, tapPagerTab(tab(screen, HealthManager_RiskFragment.class), 3));
		View life = page(screen, HealthManager_risk_health.class);
		assertEquals("80分", text(life, R.id.point));
		assertEquals((AGE + 2) + "岁", text(life, R.id.health_evaluation_age));
		assertTrue(figureOn(life, R.id.xiaoren4));
		for (String type : new String[] { "diabetes", "hypertension", "baseInfo", "lifeInfo" }) {
			assertEquals(1, effects("1", type).length());
		}
		close(screen);

		answer("F1", "F1_1_1", "父亲-没有");
		answer("L2", "L2_3", "已戒烟");
		screen = open();
		sugar = page(screen, HealthManager_risk_Sugar.class);
		assertEquals("糖尿病风险评估 高风险", text(sugar, R.id.srisk_title));
		assertEquals(4, filledCells(sugar.findViewById(R.id.SugarView)));
		assertEquals("糖尿病家族史 | 无 | 无", checkPoints(sugar, R.id.yingsu_list).get(2));
		assertEquals("上次结果", choose(sugar, R.id.risk_result));
		assertEquals("上次结果", text(sugar, R.id.risk_result));
		assertEquals("糖尿病家族史 | 有 | 无", checkPoints(sugar, R.id.yingsu_list).get(2));
		assertEquals("本次结果", choose(sugar, R.id.risk_result));
		assertEquals("糖尿病家族史 | 无 | 无", checkPoints(sugar, R.id.yingsu_list).get(2));

		tapPagerTab(tab(screen, HealthManager_RiskFragment.class), 1);
		pressure = page(screen, HealthManager_risk_Gaoxueya.class);
		assertEquals("高血压风险评估 低风险", text(pressure, R.id.prisk_title));
		assertEquals("您患高血压的风险等级：\n低\n\n当前风险：\n您当前患高血压的风险为低，共有1项风险因素。", risk(pressure, R.id.pread_sugar));
		assertEquals("吸烟 | 不吸烟 | 不吸烟", checkPoints(pressure, R.id.pyingsu_list).get(4));
		assertEquals("上次结果", choose(pressure, R.id.prisk_result));
		assertEquals("吸烟 | 吸烟 | 不吸烟", checkPoints(pressure, R.id.pyingsu_list).get(4));
		assertEquals("本次结果", choose(pressure, R.id.prisk_result));
		assertEquals("吸烟 | 不吸烟 | 不吸烟", checkPoints(pressure, R.id.pyingsu_list).get(4));
	}

	// ---- effect evaluation

	/** Taps the effect tab at the foot of the screen and waits until each of the four lists shows its rows. */
	private static Fragment effectTab(HealthManagerTabActivity screen, int rowsEach) throws Exception {
		screen.findViewById(R.id.tab_effect).performClick();
		idle();
		LocalServer.await(() -> effectRows(screen, HealthManager_effect_Sugar.class, R.id.frame_listview_elistview_sugar).size() == rowsEach
				&& effectRows(screen, HealthManager_effect_Gaoxueya.class, R.id.frame_listview_elistview_pre).size() == rowsEach
				&& effectRows(screen, HealthManager_effect_Persion.class, R.id.frame_listview_elistview_persion).size() == rowsEach
				&& effectRows(screen, HealthManager_effect_Health.class, R.id.frame_listview_elistview_health).size() == rowsEach);
		return tab(screen, HealthManagerTabActivity.EffectFragment.class);
	}

	private static ListView effectList(HealthManagerTabActivity screen, Class<? extends Fragment> type, int id) {
		return ((PullToRefreshListView) page(screen, type).findViewById(id)).getRefreshableView();
	}

	private static List<String> effectRows(HealthManagerTabActivity screen, Class<? extends Fragment> type, int id) {
		return rows(effectList(screen, type, id), R.id.effect_title, R.id.effect_time);
	}

	/** Taps the row-th row (from 0) of an effect list; returns the detail screen it starts. */
	private static Intent tapEffect(HealthManagerTabActivity screen, Class<? extends Fragment> type, int id, int row) {
		ListView list = effectList(screen, type, id);
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertNotNull(started);
		return started;
	}

	@Test
	public void effectListsShowEarlierAssessmentsAndEachRowOpensTheStoredOne() throws Exception {
		answer("F1", "F1_3_1", "父亲-糖尿病");
		answer("L2", "L2_4", "吸烟");
		overweight();
		for (String type : new String[] { "diabetes", "hypertension", "baseInfo", "lifeInfo" }) {
			assess(type);
		}
		answer("F1", "F1_2_1", "父亲-高血压");
		answer("L2", "L2_1", "不吸烟");
		HealthManagerTabActivity screen = open();
		Fragment effects = effectTab(screen, 2);
		assertEquals("效果评估", text(effects.getView(), R.id.title));

		JSONArray stored = effects("1", "diabetes");
		assertEquals(2, stored.length());
		assertEquals(Arrays.asList("评估日期 | " + stored.getJSONObject(0).getString("name"), "评估日期 | " + stored.getJSONObject(1).getString("name")),
				effectRows(screen, HealthManager_effect_Sugar.class, R.id.frame_listview_elistview_sugar));
		Intent detail = tapEffect(screen, HealthManager_effect_Sugar.class, R.id.frame_listview_elistview_sugar, 1);
		assertEquals(HealthManager_effect_Sugar_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals(stored.getJSONObject(1).getString("effectId"), detail.getStringExtra("effectId"));
		HealthManager_effect_Sugar_Activity sugar = Robolectric.buildActivity(HealthManager_effect_Sugar_Activity.class, detail).setup().get();
		LocalServer.await(() -> !text(sugar, R.id.srisk_title).isEmpty());
		assertEquals(stored.getJSONObject(1).getString("name"), text(sugar, R.id.header_title));
		assertEquals("糖尿病风险评估 高风险", text(sugar, R.id.srisk_title));
		assertEquals(4, filledCells(sugar.findViewById(R.id.SugarView)));
		assertEquals("您患糖尿病的风险等级：\n高\n\n当前风险：\n您当前患糖尿病的风险为高，共有3项风险因素。", risk(sugar, R.id.read_sugar));
		assertEquals("糖尿病家族史 | 有 | 无", checkPoints(sugar.findViewById(android.R.id.content), R.id.yingsu_list).get(2));

		assertEquals(1, tapPagerTab(effects, 1));
		detail = tapEffect(screen, HealthManager_effect_Gaoxueya.class, R.id.frame_listview_elistview_pre, 1);
		assertEquals(effects("1", "hypertension").getJSONObject(1).getString("effectId"), detail.getStringExtra("effectId"));
		HealthManager_effect_Gaoxueya_Activity pressure = Robolectric.buildActivity(HealthManager_effect_Gaoxueya_Activity.class, detail).setup().get();
		LocalServer.await(() -> !text(pressure, R.id.prisk_title).isEmpty());
		assertEquals("高血压风险评估 中等风险", text(pressure, R.id.prisk_title));
		assertEquals("您患高血压的风险等级：\n中等\n\n当前风险：\n您当前患高血压的风险为中等，共有2项风险因素。", risk(pressure, R.id.pread_sugar));
		assertEquals("吸烟 | 吸烟 | 不吸烟", checkPoints(pressure.findViewById(android.R.id.content), R.id.pyingsu_list).get(4));

		assertEquals(2, tapPagerTab(effects, 2));
		detail = tapEffect(screen, HealthManager_effect_Persion.class, R.id.frame_listview_elistview_persion, 1);
		HealthManager_effect_Persion_Activity personal = Robolectric.buildActivity(HealthManager_effect_Persion_Activity.class, detail).setup().get();
		LocalServer.await(() -> !text(personal, R.id.myzongjie).isEmpty());
		assertEquals("吸烟情况：吸烟\n", text(personal, R.id.mysmoke));
		personal.findViewById(R.id.tab_family_layout).performClick();
		assertEquals(Arrays.asList("父亲-糖尿病 | 患病"), rows((ListView) personal.findViewById(R.id.mypersion_list), R.id.risk_name, R.id.risk_detail));

		assertEquals(3, tapPagerTab(effects, 3));
		detail = tapEffect(screen, HealthManager_effect_Health.class, R.id.frame_listview_elistview_health, 1);
		HealthManager_effect_Health_Activity life = Robolectric.buildActivity(HealthManager_effect_Health_Activity.class, detail).setup().get();
		LocalServer.await(() -> !text(life, R.id.point).isEmpty());
		assertEquals("80分", text(life, R.id.point));
		assertEquals((AGE + 2) + "岁", text(life, R.id.health_evaluation_age));
		assertEquals("吸烟 | 吸烟 | 0", rows((ListView) life.findViewById(R.id.health_list), R.id.health_danger, R.id.health_detail,
				R.id.health_now_point).get(1));
	}

	// ---- the rules and branches these rest on

	private static String point(JSONObject assessment, String name) throws Exception {
		JSONArray points = assessment.getJSONArray("checkPoints");
		for (int i = 0; i < points.length(); i++) {
			if (points.getJSONObject(i).getString("name").equals(name)) {
				return points.getJSONObject(i).getString("value");
			}
		}
		throw new AssertionError("no check point " + name);
	}

	@Test
	public void diseaseRuleWeighsEachRiskFactorAndCapsTheLevel() throws Exception {
		JSONObject diabetes = assess("diabetes");
		assertEquals(2, diabetes.getInt("level"));
		assertEquals("未测量", point(diabetes, "空腹血糖"));
		assertEquals("未填写", point(diabetes, "体育锻炼"));
		JSONObject hypertension = assess("hypertension");
		assertEquals(1, hypertension.getInt("level"));
		assertEquals("很低", hypertension.getString("riskLevel"));
		assertEquals("请保持良好的生活习惯。", hypertension.getString("comment"));
		assertEquals("不吸烟", point(hypertension, "吸烟"));

		sugar("random", "9.0", "2026-12-01 12:00:00");
		assertEquals("未测量", point(assess("diabetes"), "空腹血糖"));
		sugar("fasting", "6.5", "2026-12-02 07:00:00");
		assertEquals(3, assess("diabetes").getInt("level"));
		sugar("fasting", "7.2", "2026-12-03 07:00:00");
		diabetes = assess("diabetes");
		assertEquals(4, diabetes.getInt("level"));
		assertEquals("7.2mmol/L", point(diabetes, "空腹血糖"));

		answer("L1", "L1_4", "偶尔");
		diabetes = assess("diabetes");
		assertEquals(4, diabetes.getInt("level"));
		assertEquals("偶尔", point(diabetes, "体育锻炼"));
		answer("L1", "L1_1", "不锻炼");
		assertEquals(5, assess("diabetes").getInt("level"));

		measure("tz", "{\"height\":\"172\",\"heightUnit\":\"CM\",\"weight\":\"86.0\",\"weightUnit\":\"KG\",\"bmi\":\"\",\"createTime\":\"2026-12-01 07:00:00\"}");
		diabetes = assess("diabetes");
		assertEquals(5, diabetes.getInt("level"));
		assertEquals("您当前患糖尿病的风险为很高，共有6项风险因素。", diabetes.getString("current"));
		assertEquals("29.1", point(diabetes, "体重指数"));
		assertEquals(2, assess("hypertension").getInt("level"));

		pressure(145, 85, "2026-12-01 08:00:00");
		assertEquals(4, assess("hypertension").getInt("level"));
		pressure(125, 75, "2026-12-02 08:00:00");
		hypertension = assess("hypertension");
		assertEquals(3, hypertension.getInt("level"));
		assertEquals("125/75mmHg", point(hypertension, "血压"));
		answer("F1", "F1_2_3", "兄弟姐妹-高血压");
		assertEquals("有", point(assess("hypertension"), "高血压家族史"));
		answer("L2", "L2_4", "吸烟");
		hypertension = assess("hypertension");
		assertEquals(5, hypertension.getInt("level"));
		assertEquals("请尽快就医，并按干预计划控制各项风险因素。", hypertension.getString("comment"));
	}

	private JSONArray answers(String account) throws Exception {
		ResultInfo result = local.post(SERVER + "/health/survey/case/request/all/answer", "accountId", account);
		assertTrue(result.getResult());
		return new JSONArray(result.getDataJson());
	}

	@Test
	public void surveyAnswersReplaceOnlyTheResubmittedGroupsAndUnreadableFormsAreRefused() throws Exception {
		answer("F1,L2", "F1_3_1", "父亲-糖尿病", "F1_2_2", "母亲-高血压", "L2_4", "吸烟");
		answer("L2", "L2_3", "已戒烟");
		JSONArray stored = answers("1");
		assertEquals(3, stored.length());
		assertEquals("F1_3_1", stored.getJSONObject(0).getString("optionCode"));
		assertEquals("F1_2_2", stored.getJSONObject(1).getString("optionCode"));
		assertEquals("已戒烟", stored.getJSONObject(2).getString("answer"));
		answer("F1");
		assertEquals(1, answers("1").length());
		assertEquals(0, answers("2").length());

		assertEquals("noRecord", submit("99", "L2", "L2_1", "不吸烟").getErrorCode());
		assertEquals("noRecord", local.post(SERVER + "/health/survey/case/request/all/answer", "accountId", "99").getErrorCode());
		ResultInfo unreadable = local.post(SERVER + "/health/survey/case/submit/answer", "accountId", "1", "questionJson", "[\"L2\"]",
				"dataJson", "L2_1=不吸烟");
		assertEquals("error", unreadable.getErrorCode());
		ResultInfo noGroups = local.post(SERVER + "/health/survey/case/submit/answer", "accountId", "1", "dataJson", "[]");
		assertEquals("error", noGroups.getErrorCode());
		ResultInfo noCode = local.post(SERVER + "/health/survey/case/submit/answer", "accountId", "1", "questionJson", "[\"L2\"]",
				"dataJson", "[{\"answer\":\"不吸烟\"}]");
		assertEquals("error", noCode.getErrorCode());
		assertEquals("已戒烟", answers("1").getJSONObject(0).getString("answer"));
	}

	@Test
	public void assessmentsAndEffectEntriesRefuseUnknownTypesAccountsAndEntries() throws Exception {
		assertEquals("typeError", local.post(SERVER + "/health/risk/assess", "accountId", "1", "assessType", "kidney").getErrorCode());
		assertEquals("noRecord", local.post(SERVER + "/health/risk/assess", "accountId", "99", "assessType", "diabetes").getErrorCode());
		assertEquals(0, effects("1", "diabetes").length());

		String stored = assess("diabetes").toString();
		String effectId = effects("1", "diabetes").getJSONObject(0).getString("effectId");
		assertEquals(0, effects("2", "diabetes").length());
		assertEquals(0, effects("1", "hypertension").length());
		assertEquals("noRecord", local.post(SERVER + "/health/effect/assess/list", "accountId", "99", "assessType", "diabetes").getErrorCode());
		ResultInfo detail = local.post(SERVER + "/health/effect/assess/detail", "effectId", effectId, "assessType", "diabetes");
		assertEquals(new JSONObject(stored).toString(), new JSONObject(detail.getDataJson()).toString());
		assertEquals("noRecord", local.post(SERVER + "/health/effect/assess/detail", "effectId", effectId, "assessType", "hypertension").getErrorCode());
		assertEquals("noRecord", local.post(SERVER + "/health/effect/assess/detail", "effectId", "999", "assessType", "diabetes").getErrorCode());
	}

	@Test
	public void nothingOnRecordGivesTheLowestLevelsAndThePagesOnlyChangeByTheirTabs() throws Exception {
		HealthManagerTabActivity screen = open();
		View pressure = page(screen, HealthManager_risk_Gaoxueya.class);
		assertEquals("高血压风险评估 极低风险", text(pressure, R.id.prisk_title));
		assertEquals(1, filledCells(pressure.findViewById(R.id.pSugarView)));
		assertEquals(Arrays.asList("年龄 | " + AGE + "岁 | <55岁", "体重指数 | 未测量 | 18.5~23.9", "高血压家族史 | 无 | 无",
				"血压 | 未测量 | <120/80mmHg", "吸烟 | 不吸烟 | 不吸烟"), checkPoints(pressure, R.id.pyingsu_list));
		View sugar = page(screen, HealthManager_risk_Sugar.class);
		assertEquals("糖尿病风险评估 低风险", text(sugar, R.id.srisk_title));
		assertEquals(2, filledCells(sugar.findViewById(R.id.SugarView)));
		View personal = page(screen, HealthManager_risk_Persion.class);
		assertEquals("未发现疾病史，请保持良好的生活习惯。", text(personal, R.id.myzongjie));
		assertEquals(0, ((ListView) personal.findViewById(R.id.mypersion_list)).getAdapter().getCount());
		assertEquals("体育锻炼：未填写\n", text(personal, R.id.mysport));
		View life = page(screen, HealthManager_risk_health.class);
		assertEquals("100分", text(life, R.id.point));
		assertTrue(figureOn(life, R.id.xiaoren4));
		assertFalse(figureOn(life, R.id.xiaoren1));

		Fragment risk = tab(screen, HealthManager_RiskFragment.class);
		ViewPager pager = (ViewPager) risk.getView().findViewById(R.id.pager);
		long now = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, pager.getWidth() / 2f, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 10, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 10, y, 0));
		idle();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(3, tapPagerTab(risk, 3));
		assertEquals(0, tapPagerTab(risk, 0));
		assertEquals("风险评估", text(risk.getView(), R.id.title));
	}

	private static List<String> lifeRows(View life) {
		return rows((ListView) life.findViewById(R.id.health_list), R.id.health_danger, R.id.health_detail, R.id.health_now_point,
				R.id.health_now_improve);
	}

	/** Taps the improvement column head, then one of the two other choices its popup offers. */
	private static String improvement(View life, int choice) {
		life.findViewById(R.id.immediate).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView chosen = (TextView) popup.getContentView().findViewById(choice);
		String label = chosen.getText().toString();
		chosen.performClick();
		assertFalse(popup.isShowing());
		return label;
	}

	@Test
	public void lifestylePageScoresEachHabitAndSwitchesItsImprovementAndScoreColumns() throws Exception {
		answer("L1,L2,L3,L6,L7,L8", "L1_1", "不锻炼", "L2_4", "吸烟", "L3_4", "嗜盐", "L3_5", "嗜油", "L6_4", "每天饮酒", "L7_2", "紧张",
				"L8_3", "差");
		HealthManagerTabActivity screen = open();
		View life = page(screen, HealthManager_risk_health.class);
		assertEquals("5分", text(life, R.id.point));
		assertTrue(figureOn(life, R.id.xiaoren1));
		assertFalse(figureOn(life, R.id.xiaoren4));
		assertEquals(AGE + " 岁", text(life, R.id.health_age));
		assertEquals((AGE + 9) + "岁", text(life, R.id.health_evaluation_age));
		assertEquals((AGE - 2) + "岁", text(life, R.id.health_ideal_age));
		assertEquals("11岁", text(life, R.id.health_space_age));
		assertEquals("按您目前的生活方式，健康年龄为" + (AGE + 9) + "岁。", text(life, R.id.health_evaluation_age_text));
		assertEquals(Arrays.asList("体育锻炼 | 不锻炼 | 0 | 立即改善：每周锻炼3次以上，每次30分钟", "吸烟 | 吸烟 | 0 | 立即改善：不吸烟",
				"饮食 | 嗜盐，嗜油 | 0 | 立即改善：荤素均匀，少盐少油少糖", "饮酒 | 每天饮酒 | 5 | 立即改善：不饮酒或少量饮酒",
				"心理 | 紧张 | 10 | 无需立即改善", "睡眠 | 差 | 10 | 无需立即改善"), lifeRows(life));
		assertTrue(showsEveryRow(life, R.id.health_list));

		assertEquals("继续改善", improvement(life, R.id.htext1));
		assertEquals("继续改善", text(life, R.id.immediate));
		assertEquals("心理 | 紧张 | 10 | 继续改善：逐步做到心态平和", lifeRows(life).get(4));
		assertEquals("努力保持", improvement(life, R.id.htext2));
		assertEquals("努力保持", text(life, R.id.immediate));
		assertEquals("心理 | 紧张 | 10 | 努力做到：心态平和", lifeRows(life).get(4));
		assertEquals("立即改善", improvement(life, R.id.htext1));
		assertEquals("心理 | 紧张 | 10 | 无需立即改善", lifeRows(life).get(4));
		close(screen);

		answer("L1,L2,L3", "L1_2", "每天", "L2_1", "不吸烟", "L3_1", "荤素均匀");
		screen = open();
		life = page(screen, HealthManager_risk_health.class);
		assertEquals("65分", text(life, R.id.point));
		assertTrue(figureOn(life, R.id.xiaoren3));
		assertEquals("吸烟 | 不吸烟 | 20 | 无需立即改善", lifeRows(life).get(1));
		assertEquals("上次得分", choose(life, R.id.risk_hresult));
		assertEquals("上次得分", text(life, R.id.risk_hresult));
		assertEquals("吸烟 | 不吸烟 | 0 | 无需立即改善", lifeRows(life).get(1));
		assertEquals("本次得分", choose(life, R.id.risk_hresult));
		assertEquals("吸烟 | 不吸烟 | 20 | 无需立即改善", lifeRows(life).get(1));
	}

	@Test
	public void personalPageListsPastAndFamilyDiseasesAndComparesTheMeasurements() throws Exception {
		answer("P9,F1,L1,L3", "P9_2", "2015-06-01", "P9_3", "2018-01-20", "F1_1_1", "父亲-没有", "F1_2_2", "母亲-高血压",
				"L1_2", "每天", "L3_1", "荤素均匀");
		pressure(135, 85, "2026-12-01 08:00:00");
		sugar("fasting", "5.6", "2026-12-01 07:00:00");
		HealthManagerTabActivity screen = open();
		View personal = page(screen, HealthManager_risk_Persion.class);
		ListView diseases = (ListView) personal.findViewById(R.id.mypersion_list);
		assertEquals(Arrays.asList("高血压 | 2015-06-01", "糖尿病 | 2018-01-20"), rows(diseases, R.id.risk_name, R.id.risk_detail));
		personal.findViewById(R.id.tab_family_layout).performClick();
		assertEquals("患病情况", text(personal, R.id.risk_date));
		assertEquals(Arrays.asList("母亲-高血压 | 患病"), rows(diseases, R.id.risk_name, R.id.risk_detail));
		personal.findViewById(R.id.tab_persion_layout).performClick();
		assertEquals("确诊时间", text(personal, R.id.risk_date));
		assertEquals(2, diseases.getAdapter().getCount());
		assertEquals(Arrays.asList("体重指数 | 未测量 | 18.5~23.9", "血压 | 135/85mmHg | <120/80mmHg", "血糖 | 5.6mmol/L | 3.9~6.1mmol/L"),
				checkPoints(personal, R.id.myyingsu_list));
		assertEquals(Arrays.asList("饮食习惯 | 荤素均匀 | 荤素均匀"), checkPoints(personal, R.id.myfood_list));
		assertEquals("体育锻炼：每天\n", text(personal, R.id.mysport));
		assertEquals("吸烟情况：未填写\n", text(personal, R.id.mysmoke));
		assertEquals("请按时复查已有疾病，并关注家族疾病的早期筛查。", text(personal, R.id.myzongjie));
		close(screen);

		answer("P9,F1", "P9_1", "没有", "F1_1_1", "父亲-没有");
		pressure(118, 76, "2026-12-05 08:00:00");
		screen = open();
		personal = page(screen, HealthManager_risk_Persion.class);
		assertEquals("未发现疾病史，请保持良好的生活习惯。", text(personal, R.id.myzongjie));
		assertEquals("血压 | 118/76mmHg | <120/80mmHg", checkPoints(personal, R.id.myyingsu_list).get(1));
		assertEquals("上次结果", choose(personal, R.id.risk_presult));
		assertEquals("血压 | 135/85mmHg | <120/80mmHg", checkPoints(personal, R.id.myyingsu_list).get(1));
		assertEquals("本次结果", choose(personal, R.id.risk_presult));
		assertEquals("血压 | 118/76mmHg | <120/80mmHg", checkPoints(personal, R.id.myyingsu_list).get(1));
	}

	@Test
	public void bottomTabsKeepTheirPagesWithoutLoadingThemAgain() throws Exception {
		answer("L2", "L2_4", "吸烟");
		HealthManagerTabActivity screen = open();
		Fragment risk = tab(screen, HealthManager_RiskFragment.class);
		Fragment effects = effectTab(screen, 1);
		assertTrue(effects.isVisible());
		assertTrue(risk.isHidden());
		assertEquals(View.GONE, screen.findViewById(R.id.plan_header).getVisibility());

		answer("L2", "L2_1", "不吸烟");
		screen.findViewById(R.id.tab_risk).performClick();
		idle();
		assertTrue(risk.isVisible());
		assertTrue(effects.isHidden());
		assertEquals("吸烟 | 吸烟 | 不吸烟", checkPoints(page(screen, HealthManager_risk_Gaoxueya.class), R.id.pyingsu_list).get(4));
		assertEquals(1, effects("1", "hypertension").length());

		screen.findViewById(R.id.tab_effect).performClick();
		idle();
		assertTrue(effects.isVisible());
		assertEquals(1, effectRows(screen, HealthManager_effect_Gaoxueya.class, R.id.frame_listview_elistview_pre).size());
		assertEquals(1, effects("1", "diabetes").length());
	}

	@Test
	public void serverDownIsReportedOnEveryPageAndTheLoadingDialogCloses() throws Exception {
		local.server.stop();
		HealthManagerTabActivity screen = Robolectric.buildActivity(HealthManagerTabActivity.class).setup().get();
		LocalServer.await(() -> ShadowToast.shownToastCount() == 4);
		assertTrue(ShadowToast.showedToast("获取数据失败"));
		assertFalse(screen.loadingDialog.isShowing());
		assertEquals("", text(page(screen, HealthManager_risk_Sugar.class), R.id.srisk_title));
		assertEquals(0, ((ListView) page(screen, HealthManager_risk_Gaoxueya.class).findViewById(R.id.pyingsu_list)).getCount());

		ShadowToast.reset();
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), HealthManager_effect_Sugar_Activity.class)
				.putExtra("effectId", "1").putExtra("date", "2026-12-01 08:00:00");
		HealthManager_effect_Sugar_Activity sugar = Robolectric.buildActivity(HealthManager_effect_Sugar_Activity.class, detail).setup().get();
		LocalServer.await(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sugar.loadingDialog.isShowing());
		assertEquals("2026-12-01 08:00:00", text(sugar, R.id.header_title));
	}
}
