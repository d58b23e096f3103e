package com.galvevio.mobile.ui.fragment.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.HealthRecordValueBean;
import com.galvevio.mobile.calendView.CalendarAdapter;
import com.galvevio.mobile.ui.HealthRecordActivity;
import com.galvevio.mobile.ui.RiliActivityRecord;
import com.galvevio.mobile.util.HorizontalListView;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.view.ChartView;
import com.galvevio.mobile.view.ChartView_ecg;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The history screens, opened as the home list opens them, over records the test uploads. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

	@Rule
	public LocalServer local = new LocalServer();

	@Before
	public void signedIn() {
		AnyCheckApplication.getInstance().accountId = 1;
		AnyCheckApplication.getInstance().sex = "男";
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setPreference("main_layout4", false);
	}

	private void store(String type, String... json) throws Exception {
		for (String record : json) {
			assertTrue(local.post("https://api.healthapp.example/data/collection", "accountId", "1", "dataType", type,
					"dataJson", record).getResult());
		}
	}

	private static ActivityController<HealthRecordActivity> controller(String title) {
		Intent intent = new Intent().putExtra("extra_data", new HealthRecordValueBean(0, title, 18));
		return Robolectric.buildActivity(HealthRecordActivity.class, intent).setup();
	}

	private static HealthRecordActivity open(String title) {
		return controller(title).get();
	}

	private static String text(HealthRecordActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void awaitAdvice(HealthRecordActivity screen, String result, String advice) throws Exception {
		LocalServer.await(() -> text(screen, R.id.data).contains(advice));
		assertEquals("检测结果： " + result, text(screen, R.id.title));
		assertEquals(result, text(screen, R.id.roundProgressBar));
	}

	@Test
	public void tabStripOpensTheNamedTabAndSwitches() {
		HealthRecordActivity screen = open("血糖");
		HorizontalListView tabs = (HorizontalListView) screen.findViewById(R.id.listView);
		assertEquals(9, tabs.getAdapter().getCount());
		assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.pager) instanceof Record_Xuetang);
		tabs.performItemClick(tabs.getChildAt(6), 6, 6);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.pager) instanceof Record_Jibuqi);
	}

	private static int guidesShowing() {
		int showing = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.layout_id) != null) {
				showing++;
			}
		}
		return showing;
	}

	@Test
	public void firstRunGuideShowsOnce() {
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setPreference("main_layout4", true);
		open("血压");
		assertEquals(1, guidesShowing());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.layout_id) != null) {
				dialog.findViewById(R.id.layout_id).performClick();
			}
		}
		assertEquals(0, guidesShowing());
		open("血压");
		assertEquals(0, guidesShowing());
	}

	@Test
	public void bloodPressureChartDataRingAdviceAndTappedPoint() throws Exception {
		store("xy", "{\"sbp\":\"150\",\"dbp\":\"95\",\"pulse\":\"80\",\"createTime\":\"2026-12-01 08:00:00\"}",
				"{\"sbp\":\"130\",\"dbp\":\"85\",\"pulse\":\"72\",\"createTime\":\"2026-12-02 08:00:00\"}");
		HealthRecordActivity screen = open("血压");
		awaitAdvice(screen, "正常高值", "本次血压在正常范围的高值区");
		assertEquals("130 mmHg", text(screen, R.id.data1));
		assertEquals("85 mmHg", text(screen, R.id.data2));
		assertEquals("72 bpm", text(screen, R.id.data3));
		ChartView chart = (ChartView) screen.findViewById(R.id.chartView);
		assertEquals(Float.valueOf(150), chart.mChartDatas.get(0).datas.get(0).first);
		assertEquals(Float.valueOf(130), chart.mChartDatas.get(0).datas.get(1).first);

		float slot = (chart.getWidth() - 55 * chart.getResources().getDisplayMetrics().density) / 5;
		tap(chart, 55 * chart.getResources().getDisplayMetrics().density + slot / 2);
		awaitAdvice(screen, "轻度高血压", "本次血压达到轻度高血压水平");
		assertEquals("150 mmHg", text(screen, R.id.data1));
	}

	@Test
	public void aHistoryTurnedWithThePhoneShowsItsRecordAgain() throws Exception {
		store("xy", "{\"sbp\":\"130\",\"dbp\":\"85\",\"pulse\":\"72\",\"createTime\":\"2026-12-02 08:00:00\"}");
		ActivityController<HealthRecordActivity> screen = controller("血压");
		awaitAdvice(screen.get(), "正常高值", "本次血压在正常范围的高值区");
		screen.recreate();
		awaitAdvice(screen.get(), "正常高值", "本次血压在正常范围的高值区");
		assertEquals("130 mmHg", text(screen.get(), R.id.data1));
	}

	@Test
	public void noRecordsSayNoRecord() throws Exception {
		open("尿酸");
		LocalServer.await(() -> "没有记录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ecgShowsTheNewestWaveformAndStepsBack() throws Exception {
		store("xd", "{\"duration\":\"30\",\"details\":[{\"ecgValue\":\"0000\",\"heartRate\":60}],\"createTime\":\"2026-12-01 09:00:00\"}",
				"{\"duration\":\"30\",\"details\":[{\"ecgValue\":\"00FF80\",\"heartRate\":72}],\"createTime\":\"2026-12-02 09:30:00\"}");
		HealthRecordActivity screen = open("心电");
		LocalServer.await(() -> "72 BPM".equals(text(screen, R.id.data1)));
		assertEquals("12-02 09:30", text(screen, R.id.record_ecg_time));
		ChartView_ecg chart = (ChartView_ecg) screen.findViewById(R.id.chartView_ecg);
		assertEquals(Float.valueOf(255), chart.mChartDatas.get(0).datas.get(0).first);
		assertEquals(Float.valueOf(0), chart.mChartDatas.get(0).datas.get(1).first);
		screen.findViewById(R.id.record_ecg_left).performClick();
		LocalServer.await(() -> "60 BPM".equals(text(screen, R.id.data1)));
		assertFalse(screen.findViewById(R.id.record_ecg_left).isEnabled());
	}

	@Test
	public void temperatureOpenedDirectly() throws Exception {
		store("tw", "{\"temperature\":\"37.5\",\"temperatureUnit\":\"℃\",\"createTime\":\"2026-12-02 10:00:00\"}");
		HealthRecordActivity screen = open("体温");
		awaitAdvice(screen, "低热", "本次体温为低热");
		assertEquals("37.5 ℃", text(screen, R.id.data2));
	}

	@Test
	public void bloodSugarPeriodTabs() throws Exception {
		store("xt", "{\"sugar\":\"5.6\",\"sugarUnit\":\"mmol/L\",\"sugarType\":\"random\",\"createTime\":\"2026-12-02 12:00:00\"}",
				"{\"sugar\":\"6.5\",\"sugarUnit\":\"mmol/L\",\"sugarType\":\"fasting\",\"createTime\":\"2026-12-03 07:00:00\"}");
		HealthRecordActivity screen = open("血糖");
		awaitAdvice(screen, "血糖正常", "本次血糖在正常范围");
		assertEquals("5.6 mmol/L", text(screen, R.id.data3));
		screen.findViewById(R.id.history_xt_kong).performClick();
		awaitAdvice(screen, "空腹血糖受损", "本次空腹血糖高于正常");
		assertEquals("空腹", text(screen, R.id.data2));
		assertEquals("6.5 mmol/L", text(screen, R.id.data3));
	}

	@Test
	public void aSingleBloodOxygenRecordStaysShownWhateverArrowIsTapped() throws Exception {
		store("xo", "{\"oxygenValue\":\"6261\",\"oxygenWaveValue\":\"\",\"prValue\":\"4b4b\",\"piValue\":\"\",\"createTime\":\"2026-12-02 08:30:00\"}");
		HealthRecordActivity screen = open("血氧");
		awaitAdvice(screen, "血氧正常", "本次血氧饱和度正常");
		screen.findViewById(R.id.record_ecg_left).performClick();
		screen.findViewById(R.id.record_ecg_left).performClick();
		screen.findViewById(R.id.record_ecg_right).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("97 %", text(screen, R.id.data2));
	}

	@Test
	public void bloodOxygenAveragesAndADateRangeFromTheCalendar() throws Exception {
		store("xo", "{\"oxygenValue\":\"5a5a\",\"oxygenWaveValue\":\"\",\"prValue\":\"5050\",\"piValue\":\"\",\"createTime\":\"2026-11-01 08:00:00\"}",
				"{\"oxygenValue\":\"6261\",\"oxygenWaveValue\":\"\",\"prValue\":\"4b4b\",\"piValue\":\"\",\"createTime\":\"2026-12-02 08:30:00\"}");
		ActivityController<HealthRecordActivity> controller = controller("血氧");
		HealthRecordActivity screen = controller.get();
		awaitAdvice(screen, "血氧正常", "本次血氧饱和度正常");
		assertEquals("97 %", text(screen, R.id.data2));
		assertEquals("75 BPM", text(screen, R.id.data3));

		PreferenceUtil.getInstance(screen).setPreference("hisDate", "2026-11-01");
		screen.findViewById(R.id.record_ecg_date).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(RiliActivityRecord.class.getName(), pick.getComponent().getClassName());
		RiliActivityRecord calendar = Robolectric.buildActivity(RiliActivityRecord.class, pick).setup().get();
		GridView grid = (GridView) calendar.findViewById(R.id.gridview);
		int day = CalendarAdapter.dayString.indexOf("2026-11-01");
		View cell = grid.getAdapter().getView(day, null, grid);
		grid.performItemClick(cell, day, day);
		assertTrue(calendar.isFinishing());
		assertEquals("2026-10-25", AnyCheckApplication.getInstance().startDate);
		assertEquals("2026-11-08", AnyCheckApplication.getInstance().endDate);
		controller.pause().resume();
		awaitAdvice(screen, "血氧偏低", "本次血氧饱和度偏低");
		assertEquals("90 %", text(screen, R.id.data2));
		assertEquals("", AnyCheckApplication.getInstance().startDate);
	}

	@Test
	public void weightAndBmiWithTheirOwnAdvice() throws Exception {
		store("tz", "{\"height\":\"172\",\"heightUnit\":\"CM\",\"weight\":\"70.0\",\"weightUnit\":\"KG\",\"bmi\":\"\",\"createTime\":\"2026-12-02 07:00:00\"}");
		HealthRecordActivity screen = open("体质");
		awaitAdvice(screen, "超重", "本次体重指数超重");
		assertEquals("70.0 KG", text(screen, R.id.data1));
		assertEquals("23.7 ", text(screen, R.id.data3));
	}

	@Test
	public void aTapAtTheChartsLeftEdgeOrOnTheNoRecordPointShowsNoPlaceholder() throws Exception {
		store("tz", "{\"height\":\"172\",\"heightUnit\":\"CM\",\"weight\":\"70.0\",\"weightUnit\":\"KG\",\"bmi\":\"\",\"createTime\":\"2026-12-02 07:00:00\"}");
		ActivityController<HealthRecordActivity> controller = controller("体质");
		HealthRecordActivity screen = controller.get();
		awaitAdvice(screen, "超重", "本次体重指数超重");
		ChartView chart = (ChartView) screen.findViewById(R.id.chartView);
		tap(chart, 1);
		assertEquals("70.0 KG", text(screen, R.id.data1));

		AnyCheckApplication.getInstance().startDate = "2026-10-25";
		AnyCheckApplication.getInstance().endDate = "2026-11-08";
		controller.pause().resume();
		LocalServer.await(() -> "没有记录".equals(ShadowToast.getTextOfLatestToast()));
		tap(chart, 55 * chart.getResources().getDisplayMetrics().density + 5);
		assertFalse(text(screen, R.id.data1).startsWith("-111"));
	}

	private static void tap(ChartView chart, float x) {
		long now = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void pedometerDistanceAndCalories() throws Exception {
		store("jbq", "{\"stepCount\":\"3200\",\"calories\":\"120\",\"distance\":\"2.5\",\"createTime\":\"2026-12-02 20:00:00\",\"duration\":\"1800\"}");
		HealthRecordActivity screen = open("计步器");
		LocalServer.await(() -> "2.5 公里".equals(text(screen, R.id.data1)));
		assertEquals("120 卡", text(screen, R.id.data2));
	}

	@Test
	public void uricAcidAndCholesterol() throws Exception {
		store("ns", "{\"value\":\"420\",\"unit\":\"μmol/L\",\"createTime\":\"2026-12-02 07:00:00\"}");
		store("dgc", "{\"value\":\"5.2\",\"unit\":\"mmol/L\",\"createTime\":\"2026-12-02 07:00:00\"}");
		HealthRecordActivity uric = open("尿酸");
		awaitAdvice(uric, "尿酸偏高", "本次血尿酸高于参考范围");
		assertEquals("420.0 μmol/L", text(uric, R.id.data2));
		HealthRecordActivity cholesterol = open("总胆固醇");
		awaitAdvice(cholesterol, "胆固醇正常", "本次总胆固醇在参考范围内");
		assertEquals("5.2 mmol/L", text(cholesterol, R.id.data2));
	}
}
