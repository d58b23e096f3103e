package com.galvevio.mobile.ui.fragment.healthcheck2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.ui.HealthCheckActivity;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.widget.DateTimePickerDialog;
import com.galvevio.mobile.widget.RoundProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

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
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The classic-Bluetooth blood pressure and blood glucose pages (Settings' Bluetooth version set to
 * classic, so HealthCheckActivity builds the healthcheck2 pages): a BT-BPM or BT-BGM meter found,
 * connected and read, manual entry with the time picker, the upload and the advice.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicBloodPressureAndGlucoseTest {

	/**
	 * The pages show a 10-second search bar driven by a thread that loops SystemClock.sleep(10).
	 * Robolectric's SystemClock.sleep does not wait but moves the test's clock, so that search gives
	 * up at once, which suits the manual-entry tests (a user with no meter near). The tests with a
	 * meter use this clock instead: a worker thread's sleep lasts until the test has moved the clock
	 * on that far, so the search bar only creeps on as the test moves the clock and does not give up
	 * (stopping the chat service) while the meter connects and sends.
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class SearchClock extends ShadowPausedSystemClock {
		/** Set after a test: the sleeps end at once, so leftover search threads finish. */
		static volatile boolean released;

		@Implementation
		protected static void sleep(long millis) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
				return;
			}
			long until = SystemClock.uptimeMillis() + millis;
			while (!released && SystemClock.uptimeMillis() < until) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String HISTORY = "https://api.healthapp.example/data/request";

	@Rule
	public LocalServer local = new LocalServer();

	private ActivityController<HealthCheckActivity> controller;

	@Before
	public void signedInWithClassicBluetooth() {
		AnyCheckApplication app = AnyCheckApplication.getInstance();
		app.accountId = 1;
		app.sex = "男";
		app.age = 30;
		app.height = "175";
		app.ble = 0;
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setPreference("main_layout2", false);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SearchClock.released = false;
	}

	@After
	public void closeThePage() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		SearchClock.released = true;
	}

	// ---- the screen

	private HealthCheckActivity open(int page) {
		controller = Robolectric.buildActivity(HealthCheckActivity.class).setup();
		HealthCheckActivity screen = controller.get();
		choose(screen, page);
		return screen;
	}

	/** The title-bar picker: header_arrow, then the page's button in the popup. */
	private static void choose(HealthCheckActivity screen, int page) {
		View arrow = screen.findViewById(R.id.header_arrow);
		arrow.performClick();
		if (shownPopupButton(page) == null) {
			// The tap closed the picker the page opens by itself a second after it shows.
			arrow.performClick();
		}
		shownPopupButton(page).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View shownPopupButton(int id) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View button = windows.getRootView(name).findViewById(id);
			if (button != null && button.isShown()) {
				return button;
			}
		}
		return null;
	}

	private static String text(HealthCheckActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(HealthCheckActivity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	private static String label(HealthCheckActivity screen) {
		return ((RoundProgressBar) screen.findViewById(R.id.roundProgressBar_withStart)).getText();
	}

	private static void submit(HealthCheckActivity screen) {
		screen.findViewById(R.id.roundProgressBar_withStart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean shown(HealthCheckActivity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void awaitAdvice(HealthCheckActivity screen, String result, String advice) throws Exception {
		LocalServer.await(() -> text(screen, R.id.data).contains(advice));
		assertEquals("检测结果： " + result, text(screen, R.id.title));
		assertTrue(((RadioButton) screen.findViewById(R.id.radio_button2)).isChecked());
		assertTrue(shown(screen, R.id.LinearAdvice));
	}

	/** The records of a type the server holds for the account, newest first; none when it has none. */
	private JSONArray stored(String type) throws Exception {
		ResultInfo answer = local.post(HISTORY, "accountId", "1", "dataType", type, "recordType", "history", "queryJson", "{}");
		if (!answer.getResult()) {
			assertEquals("noRecord", answer.getErrorCode());
			return new JSONArray();
		}
		return new JSONObject(answer.getDataJson()).getJSONArray("content");
	}

	/** Checks a refusal: its toast shown and nothing of the type uploaded. */
	private void assertRefused(String toast, String type) throws Exception {
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored(type).length());
	}

	/** The measuring period picked in the page's edit_mode dialog. */
	private static void period(HealthCheckActivity screen, int which) {
		screen.findViewById(R.id.edit_mode).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[随机, 餐后两小时, 空腹]", Arrays.toString(shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- manual entry

	/** No meter near: the search gives up and the user taps 手动输入. */
	private static void manualEntry(HealthCheckActivity screen) throws Exception {
		LocalServer.await(() -> shown(screen, R.id.device_status));
		screen.findViewById(R.id.text_manual_input).performClick();
	}

	/** editText_date → the DateTimePickerDialog, set to the day `days` from today at 08:00, confirmed. */
	private static String pickTime(HealthCheckActivity screen, int days) {
		assertTrue(screen.findViewById(R.id.editText_date).isEnabled());
		screen.findViewById(R.id.editText_date).performClick();
		DateTimePickerDialog dialog = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		View content = dialog.getWindow().getDecorView();
		find(content, DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		find(content, TimePicker.class).setHour(8);
		find(content, TimePicker.class).setMinute(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()) + " 08:00:00";
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// ---- the meter

	/** Lets the page find a meter of this name and waits until it is connected; the meter's socket. */
	private static BluetoothSocket connect(HealthCheckActivity screen, String name) throws Exception {
		BluetoothDevice meter = found(screen, name);
		String connected = "设备\"" + name + "\"已连接";
		awaitWorker(Duration.ZERO, () -> connected.equals(text(screen, R.id.text_connected)));
		return meter.createRfcommSocketToServiceRecord(SPP);
	}

	private static BluetoothDevice found(HealthCheckActivity screen, String name) {
		BluetoothDevice meter = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(meter).setName(name);
		screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, meter));
		shadowOf(Looper.getMainLooper()).idle();
		return meter;
	}

	/** The page's commands: "BT:9" half a second after connecting, "BT:0" 1.5 s later. */
	private static void awaitCommands(BluetoothSocket meter) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("BT:9", sent(meter));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals("BT:0", sent(meter));
	}

	private static String sent(BluetoothSocket meter) throws IOException {
		PipedInputStream sink = shadowOf(meter).getOutputStreamSink();
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return new String(bytes, StandardCharsets.US_ASCII);
	}

	private static void send(BluetoothSocket meter, byte[] dump) throws IOException {
		OutputStream feeder = shadowOf(meter).getInputStreamFeeder();
		feeder.write(dump);
		feeder.flush();
	}

	/** Polls while the chat service's threads work, moving the clock 10 ms a turn for the page's short delays. */
	private static void awaitMeter(Callable<Boolean> condition) throws Exception {
		awaitWorker(Duration.ofMillis(10), condition);
	}

	private static void awaitWorker(Duration turn, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the meter");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(turn);
		}
	}

	/** Every byte sent has been handed to the page and the chat service's reader waits for more. */
	private static boolean readerWaits(BluetoothSocket meter) throws IOException {
		if (meter.getInputStream().available() > 0) {
			return false;
		}
		boolean waiting = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("BlueToothChatService-read") && thread.isAlive()) {
				if (thread.getState() != Thread.State.TIMED_WAITING) {
					return false;
				}
				waiting = true;
			}
		}
		return waiting;
	}

	/**
	 * A BT-BPM memory dump for user 0: its name, the header (base year 24, the user's record count,
	 * the memory type), 16 bytes for all users, the 40 record slots of memory type 1, the end mark.
	 */
	private static byte[] bpDump(int memType, boolean endMark, byte[]... records) {
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		dump.writeBytes("BT-BPM\0\0".getBytes(StandardCharsets.US_ASCII));
		byte[] header = new byte[32];
		header[1] = 24;
		header[7] = (byte) records.length;
		header[14] = (byte) memType;
		dump.writeBytes(header);
		for (byte[] record : records) {
			dump.writeBytes(record);
		}
		dump.writeBytes(new byte[400 - 10 * records.length]);
		if (endMark) {
			dump.writeBytes(new byte[] { (byte) 0xF7, (byte) 0xF8 });
		}
		return dump.toByteArray();
	}

	/** One slot: 2026 (24 + 2), month, day, hour, minute, systolic, diastolic, pulse, no IHB. */
	private static byte[] bpRecord(int month, int day, int hour, int minute, int sys, int dia, int pulse) {
		return new byte[] { 2, (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) (sys >> 8), (byte) sys, (byte) dia,
				(byte) pulse, 0 };
	}

	/** A BT-BGM memory dump (mmol/L unit): name, header with the record count, 16 bytes, records, the end mark. */
	private static byte[] bgDump(byte[]... records) {
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		dump.writeBytes("BT-BGM\0\0".getBytes(StandardCharsets.US_ASCII));
		byte[] header = new byte[32];
		header[0] = 1;
		header[3] = (byte) records.length;
		header[12] = (byte) records.length;
		dump.writeBytes(header);
		for (byte[] record : records) {
			dump.writeBytes(record);
		}
		dump.writeBytes(new byte[246 - 6 * records.length]);
		dump.writeBytes(new byte[] { (byte) 0xF7, (byte) 0xF8 });
		return dump.toByteArray();
	}

	/** One record of 2026: before meal, month, day, hour, minute, mg/dL. */
	private static byte[] bgRecord(int month, int day, int hour, int minute, int mgdl) {
		return new byte[] { 26, (byte) (month << 4 | mgdl >> 8), (byte) day, (byte) hour, (byte) minute, (byte) mgdl };
	}

	// ---- blood pressure from a BT-BPM meter

	@Test
	@Config(shadows = SearchClock.class)
	public void bloodPressureMeterReadingIsSubmittedAndTheAdviceShown() throws Exception {
		HealthCheckActivity screen = open(R.id.xueya);
		assertEquals("血压", text(screen, R.id.header_title));
		BluetoothSocket meter = connect(screen, "BT-BPM");
		awaitCommands(meter);
		send(meter, bpDump(1, true, bpRecord(11, 30, 20, 0, 150, 95, 80), bpRecord(12, 1, 8, 30, 128, 82, 70)));
		awaitMeter(() -> "提交".equals(label(screen)));
		assertEquals("128", text(screen, R.id.edit_shousuoya));
		assertEquals("82", text(screen, R.id.edit_shuzhangya));
		assertEquals("70", text(screen, R.id.edit_maibo));

		submit(screen);
		awaitAdvice(screen, "正常高值", "本次血压在正常范围的高值区");
		JSONArray stored = stored("xy");
		assertEquals(1, stored.length());
		assertEquals("128", stored.getJSONObject(0).getString("sbp"));
		assertEquals("82", stored.getJSONObject(0).getString("dbp"));
		assertEquals("70", stored.getJSONObject(0).getString("pulse"));
		assertEquals("开始", label(screen));
	}

	@Test
	@Config(shadows = SearchClock.class)
	public void dumpsThePagesCannotReadLeaveNothingToSubmit() throws Exception {
		// Blood pressure: a header without a memory type.
		HealthCheckActivity screen = open(R.id.xueya);
		BluetoothSocket meter = connect(screen, "BT-BPM");
		awaitCommands(meter);
		send(meter, bpDump(0, true, bpRecord(12, 1, 8, 30, 128, 82, 70)));
		awaitMeter(() -> !meter.isConnected());
		assertEquals("", text(screen, R.id.edit_shousuoya));
		assertEquals("开始", label(screen));
		submit(screen);
		assertEquals(0, stored("xy").length());

		// Glucose: a record dated month 0.
		choose(screen, R.id.xuetang);
		ShadowBluetoothDevice.reset();
		BluetoothSocket glucoseMeter = connect(screen, "BT-BGM");
		awaitCommands(glucoseMeter);
		send(glucoseMeter, bgDump(bgRecord(0, 1, 7, 15, 110)));
		awaitMeter(() -> !glucoseMeter.isConnected());
		assertEquals("", text(screen, R.id.edit_tizhong));
		assertEquals("开始", label(screen));
	}

	@Test
	@Config(shadows = SearchClock.class)
	public void aDumpWithoutItsEndMarkIsReadWhenTheEightSecondWaitRunsOut() throws Exception {
		HealthCheckActivity screen = open(R.id.xueya);
		BluetoothSocket meter = connect(screen, "BT-BPM");
		awaitCommands(meter);
		send(meter, bpDump(1, false, bpRecord(12, 1, 8, 30, 128, 82, 70)));
		awaitWorker(Duration.ZERO, () -> readerWaits(meter));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("开始", label(screen));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals("提交", label(screen));
		assertEquals("128", text(screen, R.id.edit_shousuoya));
	}

	@Test
	@Config(shadows = SearchClock.class)
	public void otherDevicesAreSkipped() throws Exception {
		HealthCheckActivity screen = open(R.id.xueya);
		BluetoothDevice oximeter = found(screen, "PC-60NW-1");
		assertFalse(oximeter.createRfcommSocketToServiceRecord(SPP).isConnected());
		assertTrue(shown(screen, R.id.device_search));
		assertEquals("", text(screen, R.id.text_connected));
	}

	@Test
	@Config(shadows = SearchClock.class)
	public void aFailedOrLostConnectionOffersSearchingAgain() throws Exception {
		HealthCheckActivity screen = open(R.id.xueya);
		BluetoothDevice meter = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// The shadow's connect fails on a closed socket: the meter does not answer.
		meter.createRfcommSocketToServiceRecord(SPP).close();
		found(screen, "BT-BPM");
		awaitMeter(() -> shown(screen, R.id.device_status));
		assertEquals("未连接设备", text(screen, R.id.text_device_status));

		screen.findViewById(R.id.text_device_research).performClick();
		assertTrue(shown(screen, R.id.device_search));
		ShadowBluetoothDevice.reset();
		connect(screen, "BT-BPM");
		screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, meter));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(screen, R.id.device_status));
		assertEquals("开始", label(screen));
	}

	// ---- blood glucose from a BT-BGM meter

	@Test
	@Config(shadows = SearchClock.class)
	public void glucoseMeterReadingIsSubmittedWithThePickedPeriod() throws Exception {
		HealthCheckActivity screen = open(R.id.xuetang);
		assertEquals("血糖", text(screen, R.id.header_title));
		BluetoothSocket meter = connect(screen, "BT-BGM");
		awaitCommands(meter);
		send(meter, bgDump(bgRecord(12, 1, 7, 15, 110)));
		awaitMeter(() -> "提交".equals(label(screen)));
		assertEquals("6.1", text(screen, R.id.edit_tizhong));

		period(screen, 2);
		assertEquals("空腹", text(screen, R.id.edit_mode));
		submit(screen);
		awaitAdvice(screen, "血糖正常", "本次血糖在正常范围");
		JSONObject stored = stored("xt").getJSONObject(0);
		assertEquals("6.1", stored.getString("sugar"));
		assertEquals("mmol/L", stored.getString("sugarUnit"));
		assertEquals("fasting", stored.getString("sugarType"));
	}

	@Test
	@Config(shadows = SearchClock.class)
	public void glucoseReadingNeedsAPeriodBeforeItIsSubmitted() throws Exception {
		HealthCheckActivity screen = open(R.id.xuetang);
		BluetoothSocket meter = connect(screen, "BT-BGM");
		awaitCommands(meter);
		send(meter, bgDump(bgRecord(12, 1, 7, 15, 110), bgRecord(12, 1, 12, 40, 140)));
		awaitMeter(() -> "提交".equals(label(screen)));
		assertEquals("7.8", text(screen, R.id.edit_tizhong));
		submit(screen);
		assertRefused("请选择测量时段!", "xt");
	}

	// ---- manual entry and the time picker

	@Test
	public void manualBloodPressureWithAPickedTimeIsUploaded() throws Exception {
		HealthCheckActivity screen = open(R.id.xueya);
		assertFalse(screen.findViewById(R.id.edit_shousuoya).isEnabled());
		manualEntry(screen);
		assertTrue(screen.findViewById(R.id.edit_shousuoya).isEnabled());
		assertTrue(screen.findViewById(R.id.edit_maibo).isEnabled());
		assertEquals("提交", label(screen));

		type(screen, R.id.edit_shousuoya, "115");
		type(screen, R.id.edit_shuzhangya, "75");
		type(screen, R.id.edit_maibo, "66");
		String time = pickTime(screen, -1);
		assertEquals(time, text(screen, R.id.editText_date));
		submit(screen);
		awaitAdvice(screen, "理想血压", "本次血压处于理想水平");
		JSONObject stored = stored("xy").getJSONObject(0);
		assertEquals("115", stored.getString("sbp"));
		assertEquals(time, stored.getString("createTime"));
	}

	@Test
	public void emptyValuesAreRefused() throws Exception {
		HealthCheckActivity screen = open(R.id.xueya);
		manualEntry(screen);
		type(screen, R.id.edit_shuzhangya, "75");
		type(screen, R.id.edit_maibo, "66");
		submit(screen);
		assertRefused("收缩压合适的输入范围为0 ~ 300", "xy");

		choose(screen, R.id.xuetang);
		manualEntry(screen);
		period(screen, 0);
		submit(screen);
		assertRefused("血糖合适的输入范围为0 ~ 30", "xt");
	}

	@Test
	public void aMeasurementTimeInTheFutureIsRefused() throws Exception {
		HealthCheckActivity screen = open(R.id.xueya);
		manualEntry(screen);
		type(screen, R.id.edit_shousuoya, "115");
		type(screen, R.id.edit_shuzhangya, "75");
		type(screen, R.id.edit_maibo, "66");
		pickTime(screen, 1);
		submit(screen);
		assertRefused("测量时间不能超过当前时间", "xy");

		choose(screen, R.id.xuetang);
		manualEntry(screen);
		type(screen, R.id.edit_tizhong, "5.6");
		period(screen, 0);
		pickTime(screen, 1);
		submit(screen);
		assertRefused("测量时间不能超过当前时间", "xt");
	}

	@Test
	public void valuesOutOfRangeAreRefused() throws Exception {
		HealthCheckActivity screen = open(R.id.xueya);
		manualEntry(screen);
		type(screen, R.id.edit_shousuoya, "115");
		type(screen, R.id.edit_shuzhangya, "75");
		type(screen, R.id.edit_maibo, "25");
		submit(screen);
		assertRefused("脉率合适的输入范围为30 ~ 220", "xy");

		choose(screen, R.id.xuetang);
		manualEntry(screen);
		type(screen, R.id.edit_tizhong, "31");
		period(screen, 0);
		submit(screen);
		assertRefused("血糖合适的输入范围为0 ~ 30", "xt");
	}

	@Test
	public void manualEntryStaysOpenAndTheSameTimeTwiceIsRefused() throws Exception {
		HealthCheckActivity screen = open(R.id.xuetang);
		manualEntry(screen);
		type(screen, R.id.edit_tizhong, "8.5");
		period(screen, 1);
		assertEquals("餐后两小时", text(screen, R.id.edit_mode));
		submit(screen);
		awaitAdvice(screen, "糖耐量异常", "本次餐后血糖高于正常");
		assertEquals("hour2", stored("xt").getJSONObject(0).getString("sugarType"));
		assertEquals("提交", label(screen));

		submit(screen);
		LocalServer.await(() -> "该测量时间已经存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, stored("xt").length());
	}
}
