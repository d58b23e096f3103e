package com.galvevio.mobile.ui.fragment.healthcheck2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.service.BluetoothLeService;
import com.galvevio.mobile.ui.HealthCheckActivity;
import com.galvevio.mobile.ui.fragment.healthcheck4.XindianFragmentNew;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.DensityUtil;
import com.galvevio.mobile.util.PreferenceUtil;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * The health-check pages that talk to classic Bluetooth devices through BluetoothChat2Service:
 * thermometer, oximeter, PC80B ECG, body-composition scale and the BeneCheck multi-function meter,
 * each opened from the title-bar picker, fed the device's bytes and submitted to the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicDevicePagesTest {

	private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	@Rule
	public LocalServer local = new LocalServer();

	private ActivityController<HealthCheckActivity> controller;
	private BluetoothSocket socket;

	@Before
	public void signedInWithBluetoothOn() {
		Application app = RuntimeEnvironment.getApplication();
		AnyCheckApplication profile = AnyCheckApplication.getInstance();
		profile.accountId = 1;
		profile.sex = "男";
		profile.age = 30;
		profile.height = "175";
		PreferenceUtil.getInstance(app).setPreference("main_layout2", false);
		// The default 血压 page on this SDK is the BLE one: it needs the feature and its service.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothLeService le = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				le.onBind(new Intent()));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowBluetoothDevice.reset();
		TracingSurfaceView.traces.clear();
	}

	@After
	public void leave() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	// ---- each device's reading shown, submitted and advised ----

	@Test
	public void thermometerReadingIsShownSubmittedAndAdvised() throws Exception {
		Fragment page = pick(R.id.tiwen, "体温");
		assertTrue(page instanceof TiwenFragment2);
		connect(page, "AET-R121");
		feed(0xfb, 0x01, 0x0e, 0x5b);
		feed(0xfb, 0x01, 0x0e, 0x5b);
		settle(() -> "36.7".equals(text(page, R.id.edit_temperature_value)));
		submit(page);
		awaitAdvice(page, "体温正常", "本次体温在正常范围");
		assertEquals("开始", text(page, R.id.roundProgressBar_withStart));
		assertEquals("36.7", newest("tw").getString("temperature"));
	}

	@Test
	public void aPageBackFromATurnedOffScreenStillFindsAndReadsItsDevice() throws Exception {
		Fragment page = pick(R.id.tiwen, "体温");
		searchRunsOut(page);
		controller.pause().stop().restart().resume();
		searchAgain(page, "AET-R121");
		feed(0xfb, 0x01, 0x0e, 0x5b);
		feed(0xfb, 0x01, 0x0e, 0x5b);
		settle(() -> "36.7".equals(text(page, R.id.edit_temperature_value)));
	}

	@Test
	public void oximeterIsSwitchedOnInOrderAndItsReadingsSubmittedTogether() throws Exception {
		Fragment page = pick(R.id.xueyang, "血氧");
		assertTrue(page instanceof XueyangFragment2);
		connect(page, "PC-60NW-1");
		assertEquals("7e31010133" + "7e32010134" + "7e33010135" + "7e34010136", sent());
		feed(oximeterReading(98, 75));
		feed(oximeterReading(97, 75));
		settle(() -> "97".equals(text(page, R.id.edit_oxy_value)));
		assertEquals("75", text(page, R.id.edit_maibo_value));
		submit(page);
		awaitAdvice(page, "血氧正常", "本次血氧饱和度正常");
		assertEquals("开始", text(page, R.id.roundProgressBar_withStart));
		JSONObject row = newest("xo");
		assertEquals("6261", row.getString("oxygenValue"));
		assertEquals("4b4b", row.getString("pulseValue"));
		assertEquals(97, row.getInt("averageOxygen"));
		assertEquals(75, row.getInt("averagePluse"));
	}

	@Test
	@Config(shadows = TracingSurfaceView.class)
	public void classicEcgDrawsTheTraceShowsTheRateAndUploadsTheBuffer() throws Exception {
		Fragment page = pick(R.id.xindian, "心电");
		assertTrue(page instanceof XindianFragment2);
		connect(page, "PC80B");
		assertEquals("7e200020", sent());
		String before = DateFormatUtil.getNowtime();
		feed(ecgInfoFrame());
		// 49 frames of 25 samples 0x800 (2048, kept as 204): the trace is drawn past 1200 samples.
		for (int i = 0; i < 49; i++) {
			feed(ecgFrame(0x00));
		}
		settle(() -> !TracingSurfaceView.traces.isEmpty());
		assertEquals("72", text(page, R.id.Edit_xinlv));
		SurfaceView surface = (SurfaceView) page.getView().findViewById(R.id.surfaceView);
		float[] trace = TracingSurfaceView.traces.get(0);
		assertEquals(surface.getHeight() - 204 - DensityUtil.dip2px(page.getActivity(), 40), trace[3], 0.01);
		assertEquals(trace[3], trace[trace.length - 1], 0.01);
		// The page uploads 200 characters per second recorded (none under a second): record past one.
		settle(() -> Integer.parseInt(DateFormatUtil.getTimeCha(before, DateFormatUtil.getNowtime())) >= 2);
		submit(page);
		settle(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("准备测量", text(page, R.id.roundProgressBar_withStart));
		JSONObject row = newest("xdBuffer");
		int seconds = Integer.parseInt(row.getString("duration"));
		assertTrue(seconds >= 1);
		assertEquals(repeat("cc", seconds * 100), row.getString("ecgBuffer"));
		// 49 rates: the device-information frame before them was skipped.
		assertEquals(repeat("72", 49), row.getString("heartBuffer"));
	}

	@Test
	public void scaleIsAskedWithTheProfileAndItsAnalysisSubmitted() throws Exception {
		Fragment page = pick(R.id.tichengfen, "体成分");
		assertTrue(page instanceof TichengfenFragment2);
		connect(page, "Electronic Scale");
		assertEquals("7e4003011eaf11", sent());
		feed(0xcf, 0x12, 0x9e, 0xaf, 0x02, 0x8f, 0x00, 0xdc, 0x1c, 0x01, 0x9a, 0x07, 0x01, 0xf4, 0x05, 0xdc);
		settle(() -> "65.5".equals(text(page, R.id.edit_tizhong)));
		assertEquals("21.4", text(page, R.id.edit_bmi));
		assertEquals("1500.0", text(page, R.id.text_bmr));
		assertEquals("41.0", text(page, R.id.text_muscle));
		assertEquals("22.0", text(page, R.id.text_fat));
		assertEquals("7", text(page, R.id.text_grade));
		assertEquals("0.4", text(page, R.id.text_gu));
		assertEquals("50.0", text(page, R.id.text_wather));
		assertEquals("7e410041", sent());
		submit(page);
		awaitAdvice(page, "体重正常", "本次体重指数正常");
		JSONObject row = newest("tz");
		assertEquals("65.5", row.getString("weight"));
		assertEquals("21.4", row.getString("bmi"));
		assertEquals("175", row.getString("height"));
	}

	@Test
	public void beneCheckGlucoseUricAcidAndCholesterolEachUploadedWithAdvice() throws Exception {
		AnyCheckApplication.getInstance().ble = 0;
		Fragment page = pick(R.id.dgn, "血液");
		assertTrue(page instanceof DuogongnengFragment);

		connect(page, "BeneCheck");
		assertEquals("7e100010", sent());
		feed(beneCheck(0x41, 108));
		settle(() -> "6.0".equals(text(page, R.id.edit_value)));
		assertEquals("血糖值 mmol/L", text(page, R.id.text_value));
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.xuetangView).getVisibility());
		page.getView().findViewById(R.id.edit_mode).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		submit(page);
		awaitAdvice(page, "血糖正常", "本次血糖在正常范围");
		assertEquals("fasting", newest("xt").getString("sugarType"));
		assertEquals("6.0", newest("xt").getString("sugar"));

		nextReading(page, R.id.radio_ns, beneCheck(0x51, 50));
		settle(() -> "297.4".equals(text(page, R.id.edit_value)));
		assertEquals("尿酸值 μmol/L", text(page, R.id.text_value));
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.nsView).getVisibility());
		submit(page);
		awaitAdvice(page, "尿酸正常", "本次血尿酸在参考范围内");
		assertEquals("297.4", newest("ns").getString("value"));

		nextReading(page, R.id.radio_dgc, beneCheck(0x61, 193));
		settle(() -> "4.99".equals(text(page, R.id.edit_value)));
		assertEquals("总胆固醇值 mmol/L", text(page, R.id.text_value));
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.dgcView).getVisibility());
		submit(page);
		awaitAdvice(page, "胆固醇正常", "本次总胆固醇在参考范围内");
		assertEquals("4.99", newest("dgc").getString("value"));
	}

	// ---- the rules and mistakes these pages check ----

	@Test
	public void thermometerShowsOnlyARepeatedReadingAndARepeatedZeroAsLo() throws Exception {
		Fragment page = pick(R.id.tiwen, "体温");
		connect(page, "AET-R121");
		feed(0x12, 0x34, 0xfb, 0x01, 0x0e, 0x5b);
		settle(() -> "提交".equals(text(page, R.id.roundProgressBar_withStart)));
		assertEquals("", text(page, R.id.edit_temperature_value));
		assertNothingSent(page, "tw");
		feed(0xfb, 0x01, 0x00, 0x00);
		feed(0xfb, 0x01, 0x00, 0x00);
		settle(() -> "Lo".equals(text(page, R.id.edit_temperature_value)));
		assertEquals("开始", text(page, R.id.roundProgressBar_withStart));
	}

	@Test
	public void typedTemperatureIsCheckedForRangeAndTimeAndSentOnce() throws Exception {
		Fragment page = pick(R.id.tiwen, "体温");
		searchRunsOut(page);
		page.getView().findViewById(R.id.text_manual_input).performClick();
		assertRefused(page, R.id.edit_temperature_value, "46", "体温合适的输入范围为30 ~ 45");
		assertRefused(page, R.id.edit_temperature_value, "36.75", "体温合适的输入范围为30 ~ 45");
		pickDate(page, 1);
		assertRefused(page, R.id.edit_temperature_value, "37.5", "测量时间不能超过当前时间");
		pickDate(page, -1);
		String time = text(page, R.id.editText_date);
		submit(page);
		awaitAdvice(page, "低热", "本次体温为低热");
		assertEquals(time, newest("tw").getString("createTime"));
		submit(page);
		settle(() -> "该测量时间已经存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void oximeterWaveFrameAloneSendsNothing() throws Exception {
		Fragment page = pick(R.id.xueyang, "血氧");
		connect(page, "PC-60NW-1");
		feed(0x00, 0xaa, 0x55, 0x0f, 0x07, 0x02, 0x01, 0x02, 0x03, 0x04, 0x05, 0x77);
		settle(() -> "提交".equals(text(page, R.id.roundProgressBar_withStart)));
		assertEquals("", text(page, R.id.edit_oxy_value));
		assertNothingSent(page, "xo");
	}

	@Test
	public void ecgButtonSendsNothingWithoutATrace() throws Exception {
		Fragment page = pick(R.id.xindian, "心电");
		connect(page, "PC80B");
		int dialogs = loadingDialogs();
		page.getView().findViewById(R.id.roundProgressBar_withStart).performClick();
		assertEquals(dialogs, loadingDialogs());
		// A frame the recorder flags keeps its samples out of the trace; only the rate is shown.
		feed(ecgFrame(0x10));
		settle(() -> "72".equals(text(page, R.id.Edit_xinlv)));
		assertNothingSent(page, "xdBuffer");
	}

	@Test
	public void scaleIsAskedOnlyWithAFullProfileAndItsStatusFrameIsRefused() throws Exception {
		AnyCheckApplication profile = AnyCheckApplication.getInstance();
		profile.height = "";
		Fragment page = pick(R.id.tichengfen, "体成分");
		connect(page, "Electronic Scale");
		assertEquals("请正确填写您的身高", ShadowToast.getTextOfLatestToast());
		assertEquals("", sent());
		profile.height = "175";
		profile.age = 8;
		drop(page);
		searchAgain(page, "Electronic Scale");
		assertEquals("请正确填写您的年龄,年龄必须大于或等于10岁", ShadowToast.getTextOfLatestToast());
		assertEquals("", sent());
		profile.age = 30;
		profile.sex = "";
		drop(page);
		searchAgain(page, "Electronic Scale");
		assertEquals("请正确填写您的性别", ShadowToast.getTextOfLatestToast());
		assertEquals("", sent());
		profile.sex = "男";
		drop(page);
		searchAgain(page, "Electronic Scale");
		assertEquals("7e4003011eaf11", sent());
		feed(0xfd, 0x31, 0x00, 0x00, 0x00, 0x00, 0x00, 0x31);
		settle(() -> "人体参数数据无效，请检查身高，年龄，性别是否正确填写!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.device_status).getVisibility());
		assertEquals("", text(page, R.id.edit_tizhong));
		assertEquals("", sent());
	}

	@Test
	public void typedWeightIsCheckedAndItsBmiWorkedOutFromTheProfileHeight() throws Exception {
		Fragment page = pick(R.id.tichengfen, "体成分");
		searchRunsOut(page);
		page.getView().findViewById(R.id.text_manual_input).performClick();
		assertRefused(page, R.id.edit_tizhong, "", "体重合适的输入范围为0 ~ 150");
		assertRefused(page, R.id.edit_tizhong, "160", "体重合适的输入范围为0 ~ 150");
		assertRefused(page, R.id.edit_tizhong, "65.55", "体重合适的输入范围为0 ~ 150");
		((TextView) page.getView().findViewById(R.id.edit_tizhong)).setText("70");
		page.getView().findViewById(R.id.tcfLayout).performClick();
		assertEquals("22.9", text(page, R.id.edit_bmi));
		submit(page);
		awaitAdvice(page, "体重正常", "本次体重指数正常");
		assertEquals("22.9", newest("tz").getString("bmi"));
	}

	@Test
	public void typedMeterValuesAreCheckedPerTab() throws Exception {
		AnyCheckApplication.getInstance().ble = 0;
		Fragment page = pick(R.id.dgn, "血液");
		searchRunsOut(page);
		page.getView().findViewById(R.id.text_manual_input).performClick();
		assertRefused(page, R.id.edit_value, "6.0", "请选择测量时段!");
		page.getView().findViewById(R.id.edit_mode).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertRefused(page, R.id.edit_value, "35", "血糖合适的输入范围为2.0 ~ 30");
		page.getView().findViewById(R.id.radio_ns).performClick();
		assertRefused(page, R.id.edit_value, "149", "尿酸合适的输入范围为149 ~ 1000");
		page.getView().findViewById(R.id.radio_dgc).performClick();
		assertRefused(page, R.id.edit_value, "4.567", "保留两位小数点");
		assertRefused(page, R.id.edit_value, "12", "总胆固醇合适的输入范围为0 ~ 10");
		((TextView) page.getView().findViewById(R.id.edit_value)).setText("6.5");
		submit(page);
		awaitAdvice(page, "胆固醇偏高", "本次总胆固醇高于参考范围");
		assertEquals("提交", text(page, R.id.roundProgressBar_withStart));
		assertFalse(stored("xt"));
		assertFalse(stored("ns"));
	}

	@Test
	public void blePathHidesTheMeterAndTakesItsEcgPageFromWhichOne() {
		Fragment ecg = pick(R.id.xindian, "心电");
		assertTrue(ecg instanceof XindianFragment2);
		assertEquals(View.INVISIBLE, picker().getContentView().findViewById(R.id.dgn).getVisibility());
		controller.pause().stop().destroy();
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setPreference("whichOne", "PC80B");
		controller = null;
		assertTrue(pick(R.id.xindian, "心电") instanceof XindianFragmentNew);
	}

	// ---- helpers ----

	/** Opens the health-check screen as the app does and picks a page with the title-bar picker. */
	private Fragment pick(int button, String tag) {
		controller = Robolectric.buildActivity(HealthCheckActivity.class).setup();
		HealthCheckActivity screen = controller.get();
		// The picker opens by itself a second after the screen; header_arrow closes and reopens it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(picker().isShowing());
		screen.findViewById(R.id.header_arrow).performClick();
		assertFalse(picker().isShowing());
		screen.findViewById(R.id.header_arrow).performClick();
		assertTrue(picker().isShowing());
		picker().getContentView().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(picker().isShowing());
		assertEquals(tag, ((TextView) screen.findViewById(R.id.header_title)).getText().toString());
		return screen.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static PopupWindow picker() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The device is found by discovery; the page connects, and 500 ms later sends its command. */
	private void connect(Fragment page, String name) throws Exception {
		// The device is announced once the search bar has run out (see searchRunsOut); the page's
		// receiver still answers it by connecting.
		searchRunsOut(page);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		socket = device.createRfcommSocketToServiceRecord(SPP);
		page.getActivity().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
		settle(() -> socket.isConnected() && text(page, R.id.text_connected).contains("已连接"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The meter drops after a reading; the user picks the next tab, searches again and measures. */
	private void nextReading(Fragment page, int tab, byte[] reading) throws Exception {
		drop(page);
		page.getView().findViewById(tab).performClick();
		searchAgain(page, "BeneCheck");
		assertEquals("7e100010", sent());
		feed(reading);
	}

	/** The device goes away: the page shows its status panel with 重新搜索. */
	private static void drop(Fragment page) {
		page.getActivity().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.device_status).getVisibility());
		ShadowBluetoothDevice.reset();
	}

	private void searchAgain(Fragment page, String name) throws Exception {
		page.getView().findViewById(R.id.text_device_research).performClick();
		connect(page, name);
	}

	/** Robolectric's SystemClock.sleep does not wait, so the page's 12 s search bar runs out at once. */
	private static void searchRunsOut(Fragment page) throws Exception {
		settle(() -> page.getView().findViewById(R.id.device_status).getVisibility() == View.VISIBLE);
	}

	private void feed(int... bytes) throws Exception {
		feed(bytes(bytes));
	}

	private void feed(byte[] bytes) throws Exception {
		shadowOf(socket).getInputStreamFeeder().write(bytes);
		shadowOf(socket).getInputStreamFeeder().flush();
	}

	/** What the app has written to the device since the last call, as lowercase hex. */
	private String sent() throws Exception {
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		StringBuilder hex = new StringBuilder();
		while (sink.available() > 0) {
			hex.append(String.format("%02x", sink.read()));
		}
		return hex.toString();
	}

	private static byte[] bytes(int... values) {
		byte[] out = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = (byte) values[i];
		}
		return out;
	}

	/** A PC-60NW-1 parameter frame: SpO2 and pulse rate. */
	private static byte[] oximeterReading(int oxygen, int pulse) {
		return bytes(0xaa, 0x55, 0x0f, 0x08, 0x01, oxygen, pulse, 0x00, 0x28, 0x00, 0x00, 0xc4);
	}

	/** The PC80B's device-information frame (a5 55 0e 80 0...), which the pages skip. */
	private static byte[] ecgInfoFrame() {
		byte[] frame = new byte[18];
		frame[0] = (byte) 0xa5;
		frame[1] = 0x55;
		frame[2] = 0x0e;
		frame[3] = (byte) 0x80;
		return frame;
	}

	/** A PC80B realtime frame: 25 samples 0x800, heart rate 72, the given second flag byte. */
	private static byte[] ecgFrame(int flag) {
		byte[] frame = new byte[58];
		frame[0] = (byte) 0xa5;
		frame[1] = 0x55;
		frame[2] = 0x36;
		frame[3] = 0x01;
		for (int i = 0; i < 25; i++) {
			frame[5 + 2 * i] = 0x08;
		}
		frame[54] = 0x48;
		frame[56] = (byte) flag;
		return frame;
	}

	/** A BeneCheck result: type in byte 15, value little-endian in bytes 28 and 29. */
	private static byte[] beneCheck(int type, int value) {
		byte[] frame = new byte[31];
		frame[15] = (byte) type;
		frame[28] = (byte) value;
		frame[29] = (byte) (value >> 8);
		return frame;
	}

	private static String repeat(String part, int times) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < times; i++) {
			out.append(part);
		}
		return out.toString();
	}

	private static String text(Fragment page, int id) {
		return ((TextView) page.getView().findViewById(id)).getText().toString();
	}

	/** Taps the round button, which must read 提交. */
	private static void submit(Fragment page) {
		assertEquals("提交", text(page, R.id.roundProgressBar_withStart));
		page.getView().findViewById(R.id.roundProgressBar_withStart).performClick();
	}

	/** Types a value, taps 提交 and expects the page's message, with nothing sent. */
	private static void assertRefused(Fragment page, int field, String value, String message) {
		((TextView) page.getView().findViewById(field)).setText(value);
		int dialogs = loadingDialogs();
		submit(page);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, loadingDialogs());
	}

	/** Taps 提交: no loading dialog opens and the server holds nothing of that type. */
	private void assertNothingSent(Fragment page, String type) throws Exception {
		int dialogs = loadingDialogs();
		submit(page);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dialogs, loadingDialogs());
		assertFalse(stored(type));
	}

	/** How many of the pages' loading dialogs (shown while a submit is under way) have opened. */
	private static int loadingDialogs() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.dialog_view) != null) {
				count++;
			}
		}
		return count;
	}

	/** Moves the measuring time by whole years through the page's date-and-time picker. */
	private static void pickDate(Fragment page, int years) {
		page.getView().findViewById(R.id.editText_date).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker date = (DatePicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		date.updateDate(date.getYear() + years, date.getMonth(), date.getDayOfMonth());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void awaitAdvice(Fragment page, String result, String advice) throws Exception {
		settle(() -> text(page, R.id.data).contains(advice));
		assertEquals("检测结果： " + result, text(page, R.id.title));
		assertTrue(((RadioButton) page.getView().findViewById(R.id.radio_button2)).isChecked());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.LinearAdvice).getVisibility());
	}

	/** Lets the main looper and its clock run in short steps, as the device and server answer. */
	private static void settle(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the page");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	/** The newest record of a type, read back through the server. */
	private JSONObject newest(String type) throws Exception {
		ResultInfo reply = local.post("https://api.healthapp.example/data/request", "accountId", "1", "dataType", type,
				"recordType", "history");
		assertTrue(reply.getResult());
		String data = reply.getDataJson();
		if (data.startsWith("[")) {
			JSONArray rows = new JSONArray(data);
			return rows.getJSONObject(rows.length() - 1);
		}
		return new JSONObject(data).getJSONArray("content").getJSONObject(0);
	}

	private boolean stored(String type) throws Exception {
		return local.post("https://api.healthapp.example/data/request", "accountId", "1", "dataType", type,
				"recordType", "history").getResult();
	}

	/** A SurfaceView whose canvas keeps the lines drawn on it (Robolectric's gives no canvas). */
	@Implements(SurfaceView.class)
	public static class TracingSurfaceView extends ShadowSurfaceView {
		static final List<float[]> traces = new CopyOnWriteArrayList<float[]>();

		private final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas() {
					@Override
					public void drawColor(int color) {
					}

					@Override
					public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
					}

					@Override
					public void drawLines(float[] points, Paint paint) {
						traces.add(points.clone());
					}
				};
			}
		};

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}
}
