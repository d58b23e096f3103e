package com.galvevio.mobile.ui.fragment.healthcheck2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.pedometer.StepService;
import com.galvevio.mobile.service.BluetoothLeService;
import com.galvevio.mobile.ui.HealthCheckActivity;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.widget.CustomDialog;
import com.galvevio.mobile.widget.DateTimePickerDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The pedometer page (计步器), picked in the health-check screen, counting steps from the accelerometer. */
@RunWith(RobolectricTestRunner.class)
public class PedometerPageTest {

	@Rule
	public LocalServer local = new LocalServer();

	private final Application app = RuntimeEnvironment.getApplication();
	private HealthCheckActivity screen;
	private ServiceController<StepService> service;
	private boolean serviceEnded;
	/** The newest weight stored for the account, which the page reads when it opens. */
	private Float storedWeight;
	private Sensor accelerometer;
	private long eventNanos = 1000000000L;

	@Before
	public void signedIn() {
		AnyCheckApplication.getInstance().accountId = 1;
		AnyCheckApplication.getInstance().sex = "男";
		AnyCheckApplication.getInstance().age = 30;
		AnyCheckApplication.getInstance().height = "175";
		PreferenceUtil.getInstance(app).setPreference("main_layout2", false);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothLeService le = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				le.onBind(new Intent()));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
	}

	private void store(String type, String json) throws Exception {
		assertTrue(local.post("https://api.healthapp.example/data/collection", "accountId", "1", "dataType", type,
				"dataJson", json).getResult());
	}

	private void storeWeight(String weight, String time) throws Exception {
		store("tz", "{\"height\":\"175\",\"heightUnit\":\"CM\",\"weight\":\"" + weight
				+ "\",\"weightUnit\":\"KG\",\"bmi\":\"\",\"createTime\":\"" + time + "\"}");
		storedWeight = Float.valueOf(weight);
	}

	/** The stored pedometer records, newest first; none gives an empty list. */
	private JSONArray storedWalks() throws Exception {
		ResultInfo back = local.post("https://api.healthapp.example/data/request", "accountId", "1", "dataType",
				"jbq", "recordType", "history", "queryJson", "{}");
		return back.getResult() ? new JSONObject(back.getDataJson()).getJSONArray("content") : new JSONArray();
	}

	/**
	 * Opens the screen as the home page does, waits out the blood-pressure page's 10 s search, picks 计步器 in the
	 * title-bar picker and waits for the page's weight query. The step service is made ready to bind, as the system
	 * would make it on the page's start.
	 */
	private void openPedometer() throws Exception {
		screen = Robolectric.buildActivity(HealthCheckActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		PopupWindow picker = shadowOf(app).getLatestPopupWindow();
		if (picker == null || !picker.isShowing()) {
			screen.findViewById(R.id.header_arrow).performClick();
			picker = shadowOf(app).getLatestPopupWindow();
		}
		picker.getContentView().findViewById(R.id.jibuqi).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		JibuqiFragment2 page = (JibuqiFragment2) screen.getSupportFragmentManager().findFragmentById(R.id.content);
		LocalServer.await(() -> !page.loadingDialog.isShowing());
		// The reply closes the dialog before it reads the weight.
		if (storedWeight != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
			LocalServer.await(() -> storedWeight.equals(prefs.getFloat("pedometer_body_weight", 0f)));
		}
		while (shadowOf(app).getNextStartedService() != null) {
			// services the blood-pressure page started
		}
		service = Robolectric.buildService(StepService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
				service.get().onBind(new Intent()));
	}

	private void tapRoundButton() {
		screen.findViewById(R.id.roundProgressBar_withStart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the round button showing the elapsed time; when the page stops the step service, the system ends it. */
	private void tapToStop() {
		screen.findViewById(R.id.roundProgressBar_withStart).performClick();
		Intent stopped = shadowOf(app).getNextStoppedService();
		if (stopped != null && !serviceEnded) {
			assertEquals(StepService.class.getName(), stopped.getComponent().getClassName());
			service.destroy();
			serviceEnded = true;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void accelerate(float z, long nanos) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0f, 0f, z }).setTimestamp(nanos).build());
	}

	/** Each step: a reading at rest, then a peak above 11.5 m/s², the next step half a second on. */
	private void walk(int count) {
		for (int i = 0; i < count; i++) {
			accelerate(9.81f, eventNanos);
			accelerate(14f, eventNanos + 100000000L);
			eventNanos += 500000000L;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int seconds(String elapsed) {
		String[] parts = elapsed.split(":");
		return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
	}

	@Test
	public void aWalkIsCountedWithTheNewestWeightAndUploaded() throws Exception {
		storeWeight("90.0", "2026-01-10 07:00:00");
		storeWeight("70.0", "2026-02-10 07:00:00");
		openPedometer();
		assertEquals("开始", text(R.id.roundProgressBar_withStart));
		tapRoundButton();
		assertEquals(StepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("00:00:00", text(R.id.roundProgressBar_withStart));
		walk(30);
		assertEquals("30", text(R.id.step_edit));
		assertEquals("0.021", text(R.id.edit_distance));
		assertEquals("30 × 0.708 × 70 kg × 70 cm / 100000", "1.040", text(R.id.calories_edit));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String elapsed = text(R.id.roundProgressBar_withStart);
		assertTrue(elapsed, elapsed.matches("\\d\\d:\\d\\d:\\d\\d"));
		String time = text(R.id.editText_date);
		tapToStop();
		LocalServer.await(() -> "提交成功!".equals(ShadowToast.getTextOfLatestToast())
				&& "开始".equals(text(R.id.roundProgressBar_withStart)));

		JSONArray walks = storedWalks();
		assertEquals(1, walks.length());
		JSONObject walk = walks.getJSONObject(0);
		assertEquals("30", walk.getString("stepCount"));
		assertEquals("0.021", walk.getString("distance"));
		assertEquals("only whole kilocalories are sent", "1", walk.getString("calories"));
		assertEquals(time, walk.getString("createTime"));
		assertEquals(String.valueOf(seconds(elapsed)), walk.getString("duration"));
	}

	private CustomDialog weightDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomDialog);
		assertEquals("请输入体重(20~220kg)", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		return (CustomDialog) dialog;
	}

	private void enterWeight(CustomDialog dialog, String kg) {
		((EditText) dialog.findViewById(R.id.edit)).setText(kg);
		dialog.findViewById(R.id.positiveButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withNoWeightOnRecordStartAsksForOneFrom20To220Kg() throws Exception {
		openPedometer();
		tapRoundButton();
		CustomDialog dialog = weightDialog();
		assertTrue(dialog.isShowing());
		assertNull("nothing starts before a weight is known", shadowOf(app).getNextStartedService());
		assertEquals("开始", text(R.id.roundProgressBar_withStart));

		enterWeight(dialog, "");
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		enterWeight(dialog, "20");
		assertEquals("体重合适的输入范围为20 ~ 220", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		enterWeight(dialog, "220.5");
		assertEquals("体重合适的输入范围为20 ~ 220", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		enterWeight(dialog, "55");
		assertFalse(dialog.isShowing());

		tapRoundButton();
		assertEquals(StepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		walk(30);
		assertEquals("30 × 0.708 × 55 kg × 70 cm / 100000", "0.817", text(R.id.calories_edit));
	}

	@Test
	public void onlyFirmStepsAQuarterSecondApartCountAndTooFewAreNotSent() throws Exception {
		storeWeight("70.0", "2026-02-10 07:00:00");
		openPedometer();
		tapRoundButton();
		accelerate(9.81f, eventNanos);
		accelerate(11.2f, eventNanos + 100000000L);
		accelerate(9.81f, eventNanos + 200000000L);
		accelerate(14f, eventNanos + 300000000L);
		accelerate(9.81f, eventNanos + 400000000L);
		accelerate(14f, eventNanos + 500000000L);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a sway below 11.5 and a second peak 200 ms on are no steps", "1", text(R.id.step_edit));
		assertEquals("0.0007 km shows as nothing", "0", text(R.id.edit_distance));

		tapToStop();
		assertEquals("不能提交空数据!", ShadowToast.getTextOfLatestToast());
		assertNull("the pedometer keeps running", shadowOf(app).getNextStoppedService());
		assertNotEquals("开始", text(R.id.roundProgressBar_withStart));
		assertEquals(0, storedWalks().length());
	}

	/** Taps the date, sets the picker to the given moment (to the minute) and confirms. */
	private void pickTime(Calendar when) {
		screen.findViewById(R.id.editText_date).performClick();
		DateTimePickerDialog dialog = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
		View content = dialog.getWindow().getDecorView();
		find(content, DatePicker.class).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
				when.get(Calendar.DAY_OF_MONTH));
		find(content, TimePicker.class).setHour(when.get(Calendar.HOUR_OF_DAY));
		find(content, TimePicker.class).setMinute(when.get(Calendar.MINUTE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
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

	@Test
	public void aFutureTimeOrATakenTimeIsRefusedAndTheNextPressSubmitsAgain() throws Exception {
		storeWeight("70.0", "2026-02-10 07:00:00");
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		yesterday.set(Calendar.HOUR_OF_DAY, 8);
		yesterday.set(Calendar.MINUTE, 0);
		yesterday.set(Calendar.SECOND, 0);
		String taken = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(yesterday.getTime());
		store("jbq", "{\"stepCount\":\"500\",\"calories\":\"20\",\"distance\":\"0.35\",\"createTime\":\"" + taken
				+ "\",\"duration\":\"300\"}");
		openPedometer();
		tapRoundButton();
		walk(10);

		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		pickTime(nextYear);
		tapToStop();
		assertEquals("测量时间不能超过当前时间", ShadowToast.getTextOfLatestToast());
		assertNull("the pedometer keeps running", shadowOf(app).getNextStoppedService());

		pickTime(yesterday);
		assertEquals(taken, text(R.id.editText_date));
		tapToStop();
		LocalServer.await(() -> "该测量时间已经存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals("开始", text(R.id.roundProgressBar_withStart));
		assertEquals(1, storedWalks().length());

		yesterday.set(Calendar.HOUR_OF_DAY, 9);
		pickTime(yesterday);
		tapToStop();
		LocalServer.await(() -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray walks = storedWalks();
		assertEquals(2, walks.length());
		assertEquals("10", walks.getJSONObject(0).getString("stepCount"));
		assertEquals("0.007", walks.getJSONObject(0).getString("distance"));
	}
}
