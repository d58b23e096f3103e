package com.galvevio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;
import com.galvevio.mobile.pedometer.StepService;
import com.galvevio.mobile.service.BluetoothLeService;
import com.galvevio.mobile.ui.fragment.healthcheck2.JibuqiFragment2;
import com.galvevio.mobile.ui.fragment.healthcheck2.TiwenFragment2;
import com.galvevio.mobile.ui.fragment.healthcheck4.XueyaFragment;
import com.galvevio.mobile.util.PreferenceUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The health-check screen: the title-bar page picker, the first-run guide and the lock while the pedometer runs. */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckScreenTest {

	@Rule
	public LocalServer local = new LocalServer();

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<HealthCheckActivity> controller;
	private HealthCheckActivity screen;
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

	/**
	 * Opens the screen as the home page does and lets the blood-pressure page's 10 s search run out. The window
	 * takes focus once shown, as on a device (setup alone does not deliver it); the screen measures the lock slot
	 * then.
	 */
	private void open() {
		controller = Robolectric.buildActivity(HealthCheckActivity.class).setup().windowFocusChanged(true);
		screen = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
	}

	private PopupWindow picker() {
		return shadowOf(app).getLatestPopupWindow();
	}

	/** Drops the picker down from the title-bar arrow unless it is already showing, and taps a page in it. */
	private void pick(int button) {
		if (picker() == null || !picker().isShowing()) {
			screen.findViewById(R.id.header_arrow).performClick();
		}
		picker().getContentView().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fragment shownPage() {
		return screen.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private float windowAlpha() {
		return screen.getWindow().getAttributes().alpha;
	}

	/** Picks the pedometer with a 70 kg weight on record and starts it. */
	private void startPedometer() throws Exception {
		assertTrue(local.post("https://api.healthapp.example/data/collection", "accountId", "1", "dataType", "tz",
				"dataJson", "{\"height\":\"175\",\"weight\":\"70.0\",\"bmi\":\"\",\"createTime\":\"2026-02-10 07:00:00\"}")
				.getResult());
		open();
		pick(R.id.jibuqi);
		JibuqiFragment2 page = (JibuqiFragment2) shownPage();
		LocalServer.await(() -> !page.loadingDialog.isShowing());
		StepService service = Robolectric.buildService(StepService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
				service.onBind(new Intent()));
		screen.findViewById(R.id.roundProgressBar_withStart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void walk(int count) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		for (int i = 0; i < count; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0f, 0f, 9.81f }).setTimestamp(eventNanos).build());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0f, 0f, 14f }).setTimestamp(eventNanos + 100000000L).build());
			eventNanos += 500000000L;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void lock() {
		screen.findViewById(R.id.header_lock).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static Rect onScreen(View view) {
		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);
		return rect;
	}

	/** A finger put down at (fromX, y), moved to toX and lifted there, as the window hands it to the screen. */
	private void drag(int fromX, int toX, int y) {
		long down = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_MOVE, toX, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private boolean locked() {
		return screen.findViewById(R.id.lockwindow_title).getVisibility() == View.VISIBLE;
	}

	@Test
	public void titleBarPickerSwitchesThePageAndTheTitle() {
		open();
		assertEquals("血压", text(R.id.header_title));
		assertTrue(shownPage() instanceof XueyaFragment);
		assertTrue("the picker drops down by itself a second after opening", picker().isShowing());
		assertEquals(1.0f, windowAlpha(), 0f);
		assertEquals(View.GONE, screen.findViewById(R.id.header_lock).getVisibility());

		pick(R.id.tiwen);
		assertFalse(picker().isShowing());
		assertEquals("体温", text(R.id.header_title));
		assertTrue(shownPage() instanceof TiwenFragment2);

		screen.findViewById(R.id.header_arrow).performClick();
		assertTrue(picker().isShowing());
		assertEquals("pages other than 血压 dim behind the picker", 0.8f, windowAlpha(), 0.001f);
		pick(R.id.jibuqi);
		assertEquals(1.0f, windowAlpha(), 0f);
		assertEquals("计步器", text(R.id.header_title));
		assertTrue(shownPage() instanceof JibuqiFragment2);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.header_lock).getVisibility());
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
	public void firstRunGuideShowsUntilTappedThenNeverAgain() {
		PreferenceUtil.getInstance(app).setPreference("main_layout2", true);
		open();
		assertEquals(1, guidesShowing());
		controller.pause().resume();
		assertEquals("a resume while it shows stacks no second one", 1, guidesShowing());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.layout_id) != null) {
				dialog.findViewById(R.id.layout_id).performClick();
			}
		}
		assertEquals(0, guidesShowing());
		assertFalse(PreferenceUtil.getInstance(app).getPreference("main_layout2", true));
		open();
		assertEquals(0, guidesShowing());
	}

	@Test
	public void lockWhileThePedometerRunsAndSlideAcrossToUnlock() throws Exception {
		startPedometer();
		walk(5);
		assertEquals("5", text(R.id.step_edit));
		lock();
		assertTrue(locked());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.title_bar_title_bar).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lock_slot).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lockwindow_btn_sliding).getVisibility());
		assertTrue(AnyCheckApplication.getInstance().lock);
		assertFalse(screen.findViewById(R.id.header_arrow).isEnabled());
		assertEquals(0.5f, windowAlpha(), 0.001f);

		Rect button = onScreen(screen.findViewById(R.id.roundProgressBar_withStart));
		drag(button.centerX(), button.centerX(), button.centerY());
		assertNull("a tap on the page is caught while locked: nothing is submitted", shadowOf(app).getNextStoppedService());
		walk(5);
		assertEquals("steps still count while locked", "10", text(R.id.step_edit));

		Rect knob = onScreen(screen.findViewById(R.id.lockwindow_btn_sliding));
		Rect slot = onScreen(screen.findViewById(R.id.lock_slot));
		drag(knob.centerX(), slot.right - knob.width() / 2, knob.centerY());
		assertEquals(app.getString(R.string.unlock_success), ShadowToast.getTextOfLatestToast());
		assertFalse(locked());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.title_bar_title_bar).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_up).getVisibility());
		assertFalse(AnyCheckApplication.getInstance().lock);
		assertTrue(screen.findViewById(R.id.header_arrow).isEnabled());
		assertEquals(1.0f, windowAlpha(), 0f);
	}

	@Test
	public void aShortSlideOrOneStartedOffTheKnobKeepsTheLock() throws Exception {
		startPedometer();
		lock();
		View knobView = screen.findViewById(R.id.lockwindow_btn_sliding);
		Rect knob = onScreen(knobView);
		Rect slot = onScreen(screen.findViewById(R.id.lock_slot));
		drag(knob.centerX(), slot.centerX(), knob.centerY());
		assertTrue(locked());
		assertEquals("the knob springs back", 0f, knobView.getTranslationX(), 0f);
		drag(slot.centerX(), slot.right, knob.centerY());
		assertTrue(locked());
		assertTrue(AnyCheckApplication.getInstance().lock);
		assertNull(ShadowToast.getTextOfLatestToast());

		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse("the picker does not drop down over the lock", picker().isShowing());
	}
}
