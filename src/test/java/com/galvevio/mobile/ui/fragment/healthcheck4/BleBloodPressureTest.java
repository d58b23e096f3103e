package com.galvevio.mobile.ui.fragment.healthcheck4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The default 血压 page (healthcheck4/XueyaFragment) measuring with a Bluetooth LE cuff through the
 * real BluetoothLeService, whose GATT client Robolectric's shadows play the device for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class BleBloodPressureTest {

	private static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	@Rule
	public LocalServer local = new LocalServer();

	private Application app;
	private BluetoothAdapter adapter;
	private ActivityController<HealthCheckActivity> controller;
	private HealthCheckActivity screen;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic notify;

	@Before
	public void signedInWithBluetoothLe() {
		app = RuntimeEnvironment.getApplication();
		AnyCheckApplication.getInstance().accountId = 1;
		AnyCheckApplication.getInstance().sex = "男";
		AnyCheckApplication.getInstance().age = 40;
		AnyCheckApplication.getInstance().height = "175";
		PreferenceUtil.getInstance(app).setPreference("main_layout2", false);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				service.onBind(new Intent()));
		controller = Robolectric.buildActivity(HealthCheckActivity.class).setup();
		screen = controller.get();
		idle();
	}

	@After
	public void closePage() {
		controller.pause().stop().destroy();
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

	private RoundProgressBar button() {
		return (RoundProgressBar) screen.findViewById(R.id.roundProgressBar_withStart);
	}

	private boolean shown(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * The LE scan finds a cuff of that name; the service's GATT client connects and discovers a
	 * serial service with a write (fff1) and a notify (fff7, with its CCCD) characteristic.
	 */
	private void connect(String name) {
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
		idle();
		gatt = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
		BluetoothGattService serial = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		serial.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		serial.addCharacteristic(notify);
		shadowOf(gatt).addDiscoverableService(serial);
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		idle();
	}

	/** The cuff notifies these bytes on fff7. */
	private void cuffSends(String hex) {
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, bytes(hex));
		idle();
	}

	private byte[] lastWritten() {
		return shadowOf(gatt).getLatestWrittenBytes();
	}

	@Test
	public void bpm188ReadingIsShownUploadedAndAdvised() throws Exception {
		assertTrue(shown(R.id.device_search));
		connect("BPM-188");
		assertEquals("设备\"BPM-188\"已连接", text(R.id.text_connected));
		assertTrue(shown(R.id.device_connected));
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, lastWritten());

		button().performClick();
		assertArrayEquals(bytes("02 40 DC 01 A1 3C"), lastWritten());
		assertEquals("采集数据", button().getText());
		cuffSends("02 40 DD 02 01 2C 00");
		assertEquals("300", button().getText());
		cuffSends("02 40 DD 0C 1C 00 78 00 50 00 00 00 48 00");
		assertEquals("120", text(R.id.edit_shousuoya));
		assertEquals("80", text(R.id.edit_shuzhangya));
		assertEquals("72", text(R.id.edit_maibo));
		assertEquals("提交", button().getText());

		button().performClick();
		LocalServer.await(() -> text(R.id.data).contains("本次血压在正常范围的高值区"));
		assertEquals("检测结果： 正常高值", text(R.id.title));
		assertTrue(shown(R.id.LinearAdvice));
		assertEquals("开始", button().getText());

		ResultInfo history = local.post("https://api.healthapp.example/data/request", "accountId", "1", "dataType", "xy",
				"recordType", "history");
		JsonObject row = JsonParser.parseString(history.getDataJson()).getAsJsonObject().getAsJsonArray("content").get(0)
				.getAsJsonObject();
		assertEquals("120", row.get("sbp").getAsString());
		assertEquals("80", row.get("dbp").getAsString());
		assertEquals("72", row.get("pulse").getAsString());
	}

	@Test
	public void serialModuleStreamShowsLivePressureAbove255AndOnlyAValidReading() {
		connect("SZLSD SPPLE Module");
		button().performClick();
		assertArrayEquals(bytes("FE 81 00 00 00 01"), lastWritten());

		cuffSends("FE 84 01 2C 00 00 FF");
		assertEquals("300", button().getText());
		// A closing frame without a pulse (byte 11) is no reading.
		cuffSends("FE 86 00 00 00 00 00 00 00 00 78 50 00 FF");
		assertEquals("", text(R.id.edit_shousuoya));
		assertEquals("300", button().getText());
		// The reading arrives split over two notifications.
		cuffSends("FE 86 00 00 00 00 00");
		cuffSends("00 00 00 80 52 46 FF");
		assertEquals("128", text(R.id.edit_shousuoya));
		assertEquals("82", text(R.id.edit_shuzhangya));
		assertEquals("70", text(R.id.edit_maibo));
		assertEquals("提交", button().getText());
	}

	@Test
	public void bpm188ErrorFrameOpensADialogWithTheCodesMeaning() {
		connect("BPM-188");
		button().performClick();
		cuffSends("02 40 DD 0C 1C 01 00 00 00 00 00 00 04 00");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("测量错误", shadowOf(dialog).getTitle().toString());
		assertEquals("腕带过松或漏气,请重新测量！", shadowOf(dialog).getMessage().toString());
		assertEquals("开始", button().getText());
		assertEquals("", text(R.id.edit_shousuoya));
	}

	@Test
	public void noCuffFoundLeavesManualEntryWhichRefusesAnOutOfRangeValue() throws Exception {
		BluetoothDevice band = adapter.getRemoteDevice("00:11:22:33:44:77");
		shadowOf(band).setName("Mi Band");
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(band, -60, new byte[0]);
		idle();
		assertTrue(shadowOf(band).getBluetoothGatts().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		assertFalse(shown(R.id.device_search));
		assertTrue(shown(R.id.device_status));
		assertEquals("未连接设备", text(R.id.text_device_status));

		screen.findViewById(R.id.text_manual_input).performClick();
		assertEquals("提交", button().getText());
		((TextView) screen.findViewById(R.id.edit_shousuoya)).setText("350");
		((TextView) screen.findViewById(R.id.edit_shuzhangya)).setText("80");
		((TextView) screen.findViewById(R.id.edit_maibo)).setText("72");
		button().performClick();
		idle();
		assertEquals("收缩压合适的输入范围为0 ~ 300", ShadowToast.getTextOfLatestToast());
		assertEquals("noRecord", local.post("https://api.healthapp.example/data/request", "accountId", "1", "dataType",
				"xy", "recordType", "lastest").getErrorCode());
	}
}
