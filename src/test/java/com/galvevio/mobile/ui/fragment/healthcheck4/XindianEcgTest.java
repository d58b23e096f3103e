package com.galvevio.mobile.ui.fragment.healthcheck4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.RealSleep;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.service.BluetoothLeService;
import com.galvevio.mobile.ui.HealthCheckActivity;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.widget.RoundProgressBar;
import com.galvevio.mobile.xindian.DrawThreadPC80B;
import com.galvevio.mobile.xindian.MyBluetoooth;
import com.galvevio.mobile.xindian.ReceiveService;
import com.galvevio.mobile.xindian.StaticReceive;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.time.Duration;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The 心电 page for the PC80B recorder (healthcheck4/XindianFragmentNew), picked in the title bar,
 * with the xindian ReceiveService linking to the recorder over RFCOMM and StaticReceive parsing
 * its frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class XindianEcgTest {

	@Rule
	public LocalServer local = new LocalServer();

	private Application app;
	private BluetoothAdapter adapter;
	private ServiceController<ReceiveService> receiveService;
	private ActivityController<HealthCheckActivity> controller;
	private HealthCheckActivity screen;
	private OutputStream recorder;

	@Before
	public void signedInWithThePc80bChosen() {
		app = RuntimeEnvironment.getApplication();
		AnyCheckApplication.getInstance().accountId = 1;
		AnyCheckApplication.getInstance().sex = "男";
		AnyCheckApplication.getInstance().age = 40;
		AnyCheckApplication.getInstance().height = "175";
		PreferenceUtil.getInstance(app).setPreference("main_layout2", false);
		PreferenceUtil.getInstance(app).setPreference("whichOne", "PC80B");
		// The page opens on 血压, the BLE cuff page, which needs LE and binds its service.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				Robolectric.buildService(BluetoothLeService.class).create().get().onBind(new Intent()));
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		DrawThreadPC80B.mECGBuffer.setLength(0);
		// The page's startService is only recorded under Robolectric: the service is made here.
		receiveService = Robolectric.buildService(ReceiveService.class).create();

		controller = Robolectric.buildActivity(HealthCheckActivity.class).setup();
		screen = controller.get();
		screen.findViewById(R.id.header_arrow).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.xindian).performClick();
		idle();
		assertTrue(screen.getSupportFragmentManager().findFragmentByTag("心电") instanceof XindianFragmentNew);
		// The page asks the service to search 1 s after it is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@After
	public void closePage() {
		controller.pause().stop().destroy();
		receiveService.destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] bytes(String hex) {
		String[] parts = hex.split(" ");
		byte[] out = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			out[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return out;
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private RoundProgressBar button() {
		return (RoundProgressBar) screen.findViewById(R.id.roundProgressBar_withStart);
	}

	private BluetoothDevice found(String name) {
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(device).setName(name);
		screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
		return device;
	}

	/** Discovery finds the recorder; the link comes up and the page takes the parsed frames. */
	private void connected() throws Exception {
		BluetoothDevice device = found("PC80B 0012");
		LocalServer.await(() -> MyBluetoooth.isConnected && "提交".equals(button().getText()));
		// The page hands its handler to the parser 1 s (real time) after CONNECTED; a page of an
		// earlier test may still hand over its own late, so wait for this page's.
		Object page = screen.getSupportFragmentManager().findFragmentByTag("心电");
		LocalServer.await(() -> ReflectionHelpers.getStaticField(StaticReceive.class, "sHandler")
				== ReflectionHelpers.getField(page, "mHandler2"));
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(ReceiveService.SPP_UUID);
		recorder = shadowOf(socket).getInputStreamFeeder();
	}

	private void recorderSends(String hex) throws Exception {
		recorder.write(bytes(hex));
		recorder.flush();
	}

	@Test
	public void pc80bRecordingIsShownAndUploadedWithItsWaveform() throws Exception {
		assertEquals("心电", text(R.id.header_title));
		assertTrue(shown(R.id.device_search));
		connected();
		assertEquals("设备 PC80B 已连接", text(R.id.text_connected));
		assertTrue(shown(R.id.device_connected));
		assertTrue(shown(R.id.tip1));

		recorderSends("A5 01 05 00 02 80 82 84 8E");
		LocalServer.await(() -> shown(R.id.tip2));
		recorderSends("A5 02 07 00 02 80 90 A0 90 80 CB");
		recorderSends("A5 03 02 48 00 4D");
		LocalServer.await(() -> "72".equals(text(R.id.text_heart)));
		assertEquals(screen.getResources().getStringArray(R.array.ecg_measureres)[0], text(R.id.testResults));
		assertTrue(shown(R.id.tip3));

		button().performClick();
		LocalServer.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("准备测量", button().getText());
		assertEquals("已完成心电检测并完成数据提交，请前往“健康历史”查看检测记录。", text(R.id.tip4));

		ResultInfo history = local.post("https://api.healthapp.example/data/request", "accountId", "1", "dataType", "xd",
				"recordType", "history");
		JsonObject row = JsonParser.parseString(history.getDataJson()).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("8090a09080", row.get("evgValue").getAsString());
		assertEquals(72, row.get("heartRate").getAsInt());
	}

	@Test
	public void leadOffIsToldAWrongFrameRefusedAndSubmitWaitsForAResult() throws Exception {
		connected();
		button().performClick();
		assertEquals("请测量完成再提交", ShadowToast.getTextOfLatestToast());

		recorderSends("A5 02 07 01 02 80 90 A0 90 80 CC");
		LocalServer.await(() -> "导联脱落".equals(text(R.id.main_pc80B_MSG)));
		// A result whose sum is wrong is dropped; the next good frame still counts.
		recorderSends("A5 03 02 48 00 4E");
		recorderSends("A5 02 07 00 02 80 90 A0 90 80 CB");
		LocalServer.await(() -> " ".equals(text(R.id.main_pc80B_MSG)));
		assertNotEquals("72", text(R.id.text_heart));
		assertFalse(shown(R.id.tip3));
		assertEquals("8090a090808090a09080", DrawThreadPC80B.mECGBuffer.toString());
	}

	@Test
	public void emptyBatteryBlinksTheBatteryMark() throws Exception {
		connected();
		View battery = screen.findViewById(R.id.img_Battery);
		assertEquals(View.INVISIBLE, battery.getVisibility());
		recorderSends("A5 06 01 00 07");
		int changes = 0;
		int last = battery.getVisibility();
		for (int i = 0; i < 100 && changes < 3; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (battery.getVisibility() != last) {
				changes++;
				last = battery.getVisibility();
			}
		}
		assertTrue("the battery mark blinks", changes >= 3);
	}

	@Test
	public void discoveryWithoutARecorderShowsTheStatusPanel() throws Exception {
		found("BPM-188");
		assertFalse(MyBluetoooth.isConnected);
		screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		assertTrue(shown(R.id.device_status));
		assertFalse(shown(R.id.device_search));
		assertEquals("准备测量", button().getText());

		screen.findViewById(R.id.text_device_research).performClick();
		idle();
		assertTrue(shown(R.id.device_search));
		found("PC80B 0012");
		LocalServer.await(() -> MyBluetoooth.isConnected);
	}
}
