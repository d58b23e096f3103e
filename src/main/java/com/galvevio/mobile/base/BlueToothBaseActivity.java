/*
 * Abstract Bluetooth activity that finds a device by name, pairs with it and connects through a
 * BluetoothChat2Service, then turns the bytes or hex text the service posts back into parsed
 * values in aValues. A subclass calls prepareBluetoothAdapter to load bonded devices and register
 * mReceiver, then startBTCommunication, which resets the per-run state, starts or restarts the
 * service and begins discovery. The receiver connects to a found device that passes the name
 * filter. The service then reports through mHandler, whose message codes drive the device request
 * writes, collecting input into byteData or strBuffer, and the parse step. Progress and results
 * reach the subclass only through the abstract status callbacks, and the shared flags bRun,
 * finished and bReadFinished gate each step.
 */
package com.galvevio.mobile.base;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bpandbg.BTInfo;
import com.galvevio.mobile.bpandbg.HeadDataParser;
import com.galvevio.mobile.db.DbAdapter;
import com.galvevio.mobile.db.DbHelper;
import com.galvevio.mobile.parser.BORawDataParser;
import com.galvevio.mobile.parser.BodyCompositionParser;
import com.galvevio.mobile.parser.BodyTemperatureParser;
import com.galvevio.mobile.parser.ECGDynamicDataParser;
import com.galvevio.mobile.parser.ECGStaticDataParser;
import com.galvevio.mobile.parser.MulRawDataParser;
import com.galvevio.mobile.preferences.AppPreference;
import com.galvevio.mobile.service.BluetoothChat2Service;
import com.galvevio.mobile.util.Base64;
import com.galvevio.mobile.util.ByteHexHelper;
import com.galvevio.mobile.util.ClsUtils;
import com.galvevio.mobile.util.CommandUitls;
import com.galvevio.mobile.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

/**
 * BlueTooth based activity
 * 
 */
public abstract class BlueToothBaseActivity extends Activity {

	// Debugging
	protected static final String TAG = "anycheck-BlueTooth";
	protected static final boolean D = true;
	public static final String TIMEOUT_DATA_BUFFER = "TIMEOUT_DATA_BUFFER";
	public static final String TIMEOUT_TIME_CONNETION = "TIMEOUT_TIME_CONNETION";

	/**
	 * Static, so it is shared by every instance of every subclass; the result branches of mHandler
	 * clear bRun through this reference rather than through the handling instance.
	 */
	protected static Activity aActivity = null;

	// Key names send to.
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	// Finish status codes
	public static int STATUS_FINISH_DATA_FORMAT_ERROR = 9999;
	/**
	 * Values handed to statusFinish; every call in this class passes STATUS_FINISH_OK, and none of
	 * these fields is final.
	 */
	public static int STATUS_FINISH_OK = 8888;
	public static int STATUS_TRANSFERING_DATA = 7777;
	public static int STATUS_FINISH_OK_BUT_NO_DATA = 6666;

	// Connection timeout default 8000ms
	protected static int iDefaultConnectionTimeout = 8000;// 连接超时毫秒

	public String Overall;
	protected DbAdapter mDb;
	private int mAge;
	private int mSex;
	/**
	 * Holds the value from testFlag that is passed to the service constructor.
	 */
	private String mFlag;
	public AnyCheckApplication mApplication;
	/**
	 * True while a run is active; startBTCommunication sets it, and clearData,
	 * stopBTCommunication, a discovery that ends without a match, and each result branch clear it.
	 */
	protected boolean bRun = false;
	/**
	 * Set once a result has been reported; message 6 then skips a second parse for the first
	 * device it checks, and messages 9 and 10 reset it instead of reporting loss or failure.
	 */
	protected boolean finished = false;
	// Name of the connected device
	protected String mConnectedDeviceName = null;
	// Address of the connected device
	protected String mConnectedDeviceAddress = null;
	// Local Bluetooth adapter
	protected BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	protected BluetoothChat2Service mChatService = null;
	protected ByteBuffer bufInputData = ByteBuffer.allocate(11);
	/**
	 * Count of bytes stored in byteData; each byte collector increments it, writes at index
	 * iDataLength - 1 and ignores bytes once it reaches the array length.
	 */
	protected int iDataLength = 0;
	/**
	 * Starts at 1024 bytes, but clearData swaps in a 3500-byte array, so after any run starts the
	 * collectors can hold up to 3500 bytes.
	 */
	protected byte[] byteData = new byte[1024];
	protected Object aHeader;
	protected Object aValues;
	protected HeadDataParser aParser = HeadDataParser.getInstance();
	protected boolean bDeviceFound = false;
	protected boolean bBTRebond = false;
	/**
	 * Filled by prepareBluetoothAdapter; the receiver compares found addresses against
	 * aPairedBTList when unpaired devices are skipped.
	 */
	protected Set<BluetoothDevice> aPairedBT = null;
	protected ArrayList<BTInfo> aPairedBTList = null;
	protected BTInfo aBTInfo = null;
	/**
	 * True when the next message 21 must start new strBuffer and buffer objects; it is cleared
	 * after the first fragment and set again once the end fragment is spliced.
	 */
	protected boolean isInit = true;
	private final int MSG_HELLO = 0;
	/**
	 * Set by a byte collector or by message 21 when a full reply is in; message 6 requires it
	 * before parsing for the first device it checks.
	 */
	protected boolean bReadFinished = false;
	private StringBuffer strBuffer = null; // 用于缓存Ecg片段
	/**
	 * Extra name substrings that a found device may contain; null leaves only the built-in
	 * markers.
	 */
	private Vector<String> aFilter = null;
	protected boolean bSkipDeviceIFNotPaired = false;
	/**
	 * Receives the spliced text from message 21; message 6 parses it for the second device it
	 * checks.
	 */
	protected StringBuffer buffer = null;
	private ECGDynamicDataParser dataParser=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mDb must be set before message 20 arrives, because that branch reads the account setting
		// from it.
		mDb = DbHelper.getDb();
	}

	/**
	 * 设置蓝牙连接超时时间
	 */
	public void setConnectionTimeout(int iData) {
		// The field is static, so the new value applies to every instance and outlives this
		// activity; it sets the delay between message 8 with arg1 0 and the parse step.
		iDefaultConnectionTimeout = iData;
	}

	/**
	 * 获取蓝牙连接超时时间
	 */
	public int getConnectionTimeout() {
		return iDefaultConnectionTimeout;
	}

	/**
	 * 判断蓝牙适配器是否准备好
	 */
	public boolean isBlueToothReady() {

		// Fetches the default adapter lazily; a device without Bluetooth yields null and so false,
		// and an exception also gives false without setting the field.
		if (mBluetoothAdapter == null) {
			try {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		if (mBluetoothAdapter != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set BlueTooth device name filter
	 */
	protected void setBlueToothDeviceNameFilter(Vector<String> aVector) {
		aFilter = aVector;
	}

	/**
	 * Set skip if BT not paired flag
	 */
	protected void setSkipIfNotPaired(boolean skip) {
		bSkipDeviceIFNotPaired = skip;
	}

	/**
	 * Get skip if BT not paired flag
	 */
	protected boolean getSkipIfNotPaired() {
		return bSkipDeviceIFNotPaired;
	}

	/**
	 * Prepare BT adapter,if not found, call {@link #BlueToothNotFound()}.
	 */
	protected void prepareBluetoothAdapter() {

		// Records this instance in the shared static so that handler result branches can clear its
		// bRun.
		aActivity = this;
		// setup BT
		if (mBluetoothAdapter == null) {
			try {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			// Returns before any receiver is registered, so without an adapter no discovery
			// broadcast ever reaches mReceiver.
			BlueToothNotFound();
			return;
		}

		// Get a set of currently paired devices
		// List paired devices
		aPairedBT = mBluetoothAdapter.getBondedDevices();
		// A new list is built from a snapshot of the bonded devices; devices bonded later are
		// missing until this method runs again, so with skipping on they are ignored.
		aPairedBTList = new ArrayList<BTInfo>();
		if (aPairedBT.size() > 0) {
			for (BluetoothDevice device : aPairedBT) {
				aBTInfo = new BTInfo();
				aBTInfo.setDeviceName(device.getName());
				aBTInfo.setDeviceAddress(device.getAddress());
				aPairedBTList.add(aBTInfo);
			}
		}

		// Register for broadcasts when a device is discovered
		try {
			// Unregistering first, with any exception ignored, lets this method run again without
			// a double registration; on the first call nothing is registered and the exception is
			// swallowed.
			unregisterReceiver(mReceiver);
		} catch (Exception ex) {

		}
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		try {
			// All four filters register the same receiver object, so the single unregisterReceiver
			// call in onDestroy removes every registration.
			registerReceiver(mReceiver, filter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		IntentFilter filter2 = new IntentFilter(
				BluetoothDevice.ACTION_NAME_CHANGED);
		try {
			registerReceiver(mReceiver, filter2);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Register for broadcasts when discovery has finished
		IntentFilter filter3 = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		try {
			registerReceiver(mReceiver, filter3);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// mReceiver has no branch for this action, so such broadcasts only reach its log line.
		IntentFilter filter4 = new IntentFilter(
				"android.bluetooth.device.action.PAIRING_REQUEST");
		try {
			registerReceiver(mReceiver, filter4);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Enable BT adapter
	 */
	protected void enableBTAdapter() {

		// Resets per-run state before the enable request, which is answered in onActivityResult
		// with request code 2.
		clearData();

		aActivity = this;
		// Assumes prepareBluetoothAdapter has already set mBluetoothAdapter; no request is made
		// when Bluetooth is already on.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// request code 2: enable BT
			startActivityForResult(enableIntent, 2);
		}
	}

	/**
	 * 是否正在运行蓝牙进程
	 */
	protected boolean isBTCommunicationRunning() {
		return bRun;
	}

	/**
	 * 停止蓝牙通信进程
	 * 
	 */
	protected void stopBTCommunication() {

		// clearData runs only if stop returns normally, while bRun is cleared below in every case.
		if (mChatService != null) {
			try {
				mChatService.stop();
				clearData();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}

		if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}

		bRun = false;
	}

	/**
	 * Start BT communication
	 */
	protected void startBTCommunication() {
		// clearData clears bRun, so bRun is set to true only after it.
		bBTRebond = false;
		clearData();
		bRun = true;
		statusDetectingBTDevice();

		Log.d(TAG, "startBTCommunication()");

		// The service is created once with mHandler and the testFlag value; later runs reuse it,
		// and the separate try blocks let start run even when stop throws.
		if (mChatService == null) {
			// Initialize the BluetoothChat2Service to perform bluetooth
			// connections
			mFlag = testFlag();
			mChatService = new BluetoothChat2Service(mHandler, mFlag);
			mChatService.start();

		} else {
			try {
				mChatService.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				mChatService.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Start searching for devices
		doDiscovery();
	}

	/**
	 * For on resume
	 */
	protected void forResume() {
		// when the app has been on sleep mode, we need Start
		// BluetoothChat2Service and wait for our connection (state 0: none)
		if (mChatService != null
				&& mChatService.getState() == 0) {
			// Restarts the service only when it reports state 0; onResume here does not call this
			// method, so a subclass must call it itself.
			mChatService.start();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "onActivityResult " + resultCode);
		// Request code 1 expects an address extra and an existing mChatService; code 2 answers the
		// enable request from enableBTAdapter.
		switch (requestCode) {
		case 1:
			// A device address was returned to connect to
			if (resultCode == Activity.RESULT_OK) {
				String address = data.getExtras().getString(EXTRA_DEVICE_ADDRESS);
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				mChatService.connect(device, false);
			}
			break;
		case 2:
			// When the request to enable Bluetooth returns
			if (resultCode != Activity.RESULT_OK) {
				Log.d(TAG, "BT not enabled");
				BlueToothNotFound();
			}
		}
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		Log.e(TAG, "- ON PAUSE -");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "-- ON STOP --");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is closed after stop, and the field is cleared so a later startBTCommunication
		// builds a new service.
		if (mChatService != null){
			mChatService.stop();
			mChatService.closeTimer();
		}
		mChatService = null;
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception ex) {
		}
		Log.e(TAG, "--- ON DESTROY ---");
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	/**
	 * Clear data
	 * 
	 */
	private void clearData() {

		// Resets every per-run flag and allocates a fresh byteData so that bytes from a previous
		// run never reach the next parse; strBuffer, buffer and isInit are left as they are.
		bRun = false;
		iDataLength = 0;
		aParser = HeadDataParser.getInstance();
		bDeviceFound = false;
		finished = false;
		byteData = new byte[3500];
		bReadFinished = false;
	}

	/**
	 * Parse input data
	 * 
	 * @param iData
	 */
	private void parseInputData(int iData) {

		// The end check needs more than 287 bytes, so an F7 F8 pair early in the data does not end
		// the read; e.g. byte 288 equal to F8 after byte 287 equal to F7 sets bReadFinished.
		if (iDataLength >= byteData.length) {
			return;
		}
		iDataLength++;		
		byteData[iDataLength - 1] = (byte) iData;
		
		// data ends with 0xF7 0xF8
		if (iDataLength > 287 && !bReadFinished && (byte) iData == (byte) 0xF8
				&& byteData[iDataLength - 2] == (byte) 0xF7) {
			bReadFinished = true;
		}
	}

	/**
	 * 获取响应数据
	 * @param iData
	 */
	private void askRespData(int iData) {
		if (iDataLength >= byteData.length) {
			return;
		}
		iDataLength++;
		byteData[iDataLength - 1] = (byte) iData;
		System.out.println(iDataLength + "  iDataLength  " + iData);
		// Ends the read on the eighth byte or later, but only when the first stored byte is 0xFF;
		// with any other first byte it keeps storing until the array is full.
		if (iDataLength > 7 && !bReadFinished && byteData[0] == (byte) 0xFF) {
			System.out.println("bReadFinishedbReadFinished");
			bReadFinished = true;
		}
	}
	
	private void askMulData(int iData){
		if (iDataLength >= byteData.length) {
			return;
		}
		iDataLength++;
		byteData[iDataLength - 1] = (byte) iData;
		System.out.println(iDataLength + "  iDataLength  " + iData);
		// Ends the read on the 31st byte whatever its content.
		if (iDataLength > 30&& !bReadFinished) {
			System.out.println("bReadFinishedbReadFinished");
			bReadFinished = true;
		}
	}

	/**
	 * Start device discover with the BluetoothAdapter
	 * 
	 */
	private void doDiscovery() {
		Log.d(TAG, "doDiscovery()");

		// A running scan is cancelled so discovery starts over; startDiscovery itself assumes the
		// adapter is not null.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		mBluetoothAdapter.startDiscovery();
	}

	/**
	 * Connects to a found device that passes the filters, and reports not found when discovery
	 * ends without any connection attempt.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			String action = intent.getAction();

			Log.e("zz","mReceiver===>" + action);
			if (action == null)
				return;

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {

				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Devices without a name are dropped here, before the paired check.
				if (device!= null && device.getName() == null){
					return;
				}
				
				// 仅搜索已配培设备
				if (getSkipIfNotPaired()) {
					Log.i(TAG, "checking none paired device");
					boolean bFoundPaired = false;
					// check if device not paired
					for (BTInfo aBTInfo : aPairedBTList) {
						if (device.getAddress().equalsIgnoreCase(
								aBTInfo.getDeviceAddress())) {
							bFoundPaired = true;
						}
					}
					if (bFoundPaired == false) {
						Log.i(TAG, "skip none paired device!");
						return;
					}
				}

				// On a match, discovery is cancelled, the device is fetched again by address, and
				// a connection is started.
				if (device != null && filterFoundBTDevice(device.getName())) {

					statusDeviceFound(device.getName());

					mBluetoothAdapter.cancelDiscovery();

					device = mBluetoothAdapter.getRemoteDevice(device
							.getAddress());
					Log.e("zz","device===>" + device);
					Log.e("zz","deviceName===>" + device.getName());
					
					// One device name skips pairing and connects directly; every other name is
					// paired first, with pin 6666 for the three names listed below and 0000 for
					// the rest.
					if(!device.getName().equals("AET-R121")){
						String pin = "0000";//默认密码
						if (device.getName().equals("BeneCheck")){
							pin = "0000";
						}else if (device.getName().equals("creative wireless") || device.getName().equals("PC-60NW-1")
								|| device.getName().equals("PC80B")){
							pin = "6666";
						}
						// Pairing failures are only printed, so connect runs whether or not
						// pairing succeeded.
						try {
							ClsUtils.pair(device, pin);
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}  catch (Exception e) {
							e.printStackTrace();
						}
						// bDeviceFound stops the discovery-finished branch from reporting not
						// found.
						mChatService.connect(device, false);
						bDeviceFound = true;
					}else{//H&L设备跳过配对
						System.out.println("not H&L device skip...");
						mChatService.connect(device, false);
						bDeviceFound = true;
					}
				}

			} else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
				System.out.println("ACTION_NAME_CHANGED, skip...");
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {

				// Ends the run only when no device was acted on during this discovery.
				if (!bDeviceFound) {
					statusDeviceNotFound();
					bRun = false;
					bDeviceFound = false;
				}
			}
		}
	};

	/**
	 * Filter BlueTooth device name.
	 */
	private boolean filterFoundBTDevice(String sBTName) {
		// Skip no name device
		if (sBTName == null) {
			return false;
		}
		// Known BP/BG device names
		if ((sBTName.length() >= 4) && (sBTName.indexOf("ISSC") != -1||
				sBTName.indexOf("BT-BPM") != -1|| sBTName.indexOf("BT-BGM") != -1)) {
			return true;
		}
		// A name passes if it contains any built-in marker above or any aFilter entry; e.g. a name
		// containing ISSC passes whatever the filter holds.
		if (aFilter != null) {
			for (String sName : aFilter) {
				if (sBTName.indexOf(sName) != -1) {
					return true;
				}
			}
		}
		return false;
	}

	// The Handler that gets information back from the BluetoothChat2Service
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The handler is created on the activity's main thread, so every message below runs on
			// that thread; the device name is read from the service on each message and chooses
			// the protocol branch.
			String deviceName = null;
			if (mChatService != null) {
				deviceName = mChatService.getDeviceName();
			}
			
			switch (msg.what) {
			// msg.obj is the decimal text of one byte value; once the reply is complete the parse
			// step is scheduled 3 ms later.
			case 5:
				String order = String.valueOf(msg.obj);
				askRespData(Integer.valueOf(order));
				if (bReadFinished == true) {
					sendEmptyMessageDelayed(6, 3);
				}
				break;
			// Same as message 5 but with the 31-byte rule and a 10 ms delay; all of byteData is
			// printed as hex for each byte.
			case 7:
				String mulOrder = String.valueOf(msg.obj);
				askMulData(Integer.valueOf(mulOrder));
				String out = ByteHexHelper.bytesToHexString(byteData);
				System.out.println("接收到的段的指令"+out);
				if (bReadFinished == true) {
					sendEmptyMessageDelayed(6, 10);
				}
				break;
			case 1:

				Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				
				switch (msg.arg1) {
				// The device request, message 8 with arg1 9, is posted 500 ms after this state
				// change.
				case 3:
					// connected: send the device request
					sendMessageDelayed(obtainMessage(8, 9, -1),
							500);
					break;
				// Stopping and then starting the service makes it ready for a new connection after
				// the data ends.
				case 6:
					// data finished: restart the service
					if (mChatService != null) {
						try {
							mChatService.stop();
							mChatService.start();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					break;
				}
				break;
			case 3:
				// Written bytes are only echoed to the console as text.
				byte[] writeBuf = (byte[]) msg.obj;
				String writeMessage = new String(writeBuf);
				System.out.println(writeMessage + "---------writeMessage------");
				break;
			case 9:
				// 连接断开，移除所有待处理消息
				removeCallbacksAndMessages(null);
				// A disconnect after a reported result only resets finished; any other disconnect
				// reaches the subclass as statusConnectionLost.
				if (finished) {
					finished = false;
					break;
				} else {
					System.out.println("-----------连接断开--------------");
					statusConnectionLost();
				}
				break;
			case 4:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString("device_name");
				mConnectedDeviceAddress = msg.getData().getString(
						"device_adress");

				statusDeviceConnected();

				statusGetConnectedBTDeviceMacAddress(mConnectedDeviceAddress);
				break;
			case 8:
				Log.i(TAG, "MESSAGE_SEND_DATA: " + msg.arg1);
				switch (msg.arg1) {
				case 0:

					System.out.println("iDefaultConnectionTimeout");
					// The parse step runs after the timeout; for a BeneCheck it reports only data
					// that is complete and not reported yet.
					sendEmptyMessageDelayed(6,
							iDefaultConnectionTimeout);
					break;
				case 9:
					// The connected name chooses the request to write; any name not listed writes
					// nothing.
					if (deviceName!= null){
						if (deviceName.equals("BeneCheck")) {
							byte[] bt = CommandUitls.getEcho();
							mChatService.write(bt);
							// Arms a 30 s fallback. Message 8 with arg1 0 then schedules the parse
							// step after iDefaultConnectionTimeout, about 30 + 8 = 38 s in all.
							sendMessageDelayed(obtainMessage(8,0, -1),30 * 1000);
						} else if (deviceName.equals("PC80B")) {
							byte[] bt = CommandUitls.sendACK();
							mChatService.write(bt);
						}else if (deviceName.equals("PC-60NW-1")) {
							// Four requests are written back to back in this order with no delay
							// between them.
							byte[] bt =CommandUitls.askO2CmdHeadOn();
							mChatService.write(bt);
							
							bt = CommandUitls.askO2CmdHeartbeatOn();
							mChatService.write(bt);

							byte[] bt3 = CommandUitls.askO2CmdSlaveOn();
							mChatService.write(bt3);

							byte[] bt4 = CommandUitls.askO2CmdWaveOn();
							mChatService.write(bt4);
							

						}else if(deviceName.equals("Electronic Scale")){//体脂秤
							// Sex is fixed at 1, and a stored age or height of 0 falls back to 20
							// or 175; e.g. a stored age of 34 and height of 0 send 34 and 175.
							mSex = 1;
							int age = AppPreference.getAge();
							if(age == 0){
								age = 20;
							}
							int height = AppPreference.getHeight();
							if(height == 0){
								height = 175;
							}
							byte[] bt = CommandUitls.askBodyCompCmd(mSex, age, height);
							mChatService.write(bt);
						}
					}
					break;
				}
				break;
			case 2:
				// arg1 carries one input byte for the F7 F8 collector.
				parseInputData(msg.arg1);
				// While bReadFinished stays true, every further byte on this path schedules
				// another message 6; a BeneCheck result already reported is not reported again.
				if (bReadFinished == true) {
					sendEmptyMessageDelayed(6, 10);
				}

				break;
			case 6:

				// Parse step for the two device names checked below; for any other name nothing is
				// reported.
				Log.i(TAG, "read time out, finised status = " + finished);
				System.out.println(byteData);
				if (deviceName != null) {
					if (deviceName.equals("BeneCheck")) {
						if (finished || !bReadFinished) break;
						// A 31-byte slice of byteData, made into hex text, is what the parser
						// receives.
						byte[] bCholesterol = ByteHexHelper.cutOutByte(
								byteData, 31);
						String sCholesterol = ByteHexHelper
								.bytesToHexString(bCholesterol);
						System.out.println("sCholesterol：" + sCholesterol);
						MulRawDataParser cHOLRawDataParser = MulRawDataParser
								.getInstance();
						aValues = cHOLRawDataParser
								.parseValuesHexData(sCholesterol);

						finished = true;
						statusFinish(STATUS_FINISH_OK);
						if (aActivity != null) {
							((BlueToothBaseActivity) aActivity).bRun = false;
						}
						// After a result, message 11 stops the service 3 s later.
						sendEmptyMessageDelayed(11, 3000);
					} else if (deviceName.equals("PC80B")) {
						// Parses the spliced text that message 21 left in buffer, without checking
						// bReadFinished or finished.
						Log.e("zz", "PC80B-buffer===>" + buffer);
						statusTransferingData();
						ECGStaticDataParser ecgRawDataParser = ECGStaticDataParser
								.getInstance();
						aValues = ecgRawDataParser.parseValuesHexData(buffer);

						finished = true;
						statusFinish(STATUS_FINISH_OK);
						if(aActivity != null){
							((BlueToothBaseActivity) aActivity).bRun = false;
						}
						sendEmptyMessageDelayed(11, 3000);
					}
				}

				break;
			case 10:
				// Mirrors message 9: a failure after a reported result only resets finished,
				// otherwise statusConnectionFail is called.
				removeCallbacksAndMessages(null);
				if (finished) {
					finished = false;
					break;
				}
				statusConnectionFail();
				break;
			case 11:
				// stop the service
				if (mChatService != null) {
					mChatService.stop();
				}
				break;
			case 20:
				// An empty payload marks the end: if the account's setting flag is 1, a toast
				// shows and autoSubmit follows; any other payload goes to BORawDataParser and is
				// reported without setting finished.
				if ("PC-60NW-1".equals(deviceName)) {
					String orderStr = String.valueOf(msg.obj);
					// String.valueOf turns a null obj into the text null, which is parsed rather
					// than treated as empty.
					if (orderStr == null || "".equals(orderStr)) {

						String account = AppPreference.getAccount();
						int flag = mDb.querySettingData(account);// 获取设置界面选择的结果
						if (1 == flag) {
							Toast.makeText(BlueToothBaseActivity.this, getString(R.string.auto_submit_data),
									Toast.LENGTH_SHORT).show();
							// autoSubmit runs 5 s later, and this handler's looper goes on with
							// other messages meanwhile.
							postDelayed(new Runnable() {
								@Override
								public void run() {
									autoSubmit();
								}
							}, 5000);
						}
					} else {

						BORawDataParser aBORawDataParser = BORawDataParser
								.getInstance();
						aValues = aBORawDataParser.parseValuesHexData(orderStr);

						statusFinish(STATUS_FINISH_OK);

						if (aActivity != null) {
							((BlueToothBaseActivity) aActivity).bRun = false;
						}
					}
				}
				break;

			case 21:

				// Delimiter that spliceEcg uses to rebuild the record from the joined fragments.
				String s2 = "a5aa";
				String order2 = (String) msg.obj;
				// Fragments whose first nine characters equal the fixed prefix are dropped before
				// buffering; fragments shorter than nine characters are always kept.
				if (order2.length() >= 9) {
					String s = order2.substring(0, 9);
					if (s.equals("a5550e800")) {
						break;
					}
				}

				try {
					// The first fragment of a record starts new buffers; later fragments append to
					// strBuffer.
					if (isInit) {
						strBuffer = new StringBuffer();
						buffer = new StringBuffer();
						isInit = false;
					}

					System.out.println("拼接order:" + order2);
					strBuffer = strBuffer.append(order2);

					// The end fragment is found by exact match against a decoded constant; only
					// then is the collected text spliced.
					if (order2.equals(Base64.decode("zuwjzuHgzuU0zf=="))) {
						try {
							buffer = StringUtils.spliceEcg(
								strBuffer.toString(), s2);
						} catch (Exception e) {
							// A splice failure schedules message 66, which shows a toast and
							// finishes the activity; isInit is not reset on this path.
							sendEmptyMessageDelayed(66, 3);
							break;
						}
						// Setting isInit lets the next fragment start a fresh record, and message
						// 6 parses buffer 3 ms later.
						bReadFinished = true;

						isInit = true;
						sendEmptyMessageDelayed(6, 3);
					}

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				break;
			case 22:

				// Each message is parsed on its own and reported at once, without setting finished
				// or stopping the service.
				String order3 = (String) msg.obj;
				if (order3.length() >= 9) {
					String s = order3.substring(0, 9);
					if (s.equals("a5550e800")) {
						break;
					}
				}

				dataParser = ECGDynamicDataParser.getInstance();
				aValues = dataParser.parseValuesHexData(order3);

				System.out.println("STATUS_FINISH_OKSTATUS_FINISH_OKSTATUS_FINISH_OK");
				statusFinish(STATUS_FINISH_OK);

				if (aActivity != null) {
					((BlueToothBaseActivity) aActivity).bRun = false;
				}


				break;
			case 23:
				// obj is the raw read buffer and arg1 its valid length; the parser gets both, and
				// the cut slice is used only for logging.
				byte[] buffer = (byte[]) msg.obj;
				int bytes = msg.arg1;
				byte[] ontBuffer = ByteHexHelper.cutOutByte(buffer, bytes);
				System.out.println("ontBuffer指令：   " + ByteHexHelper.bytesToHexString(ontBuffer)+"   size:"+ByteHexHelper.
								bytesToHexString(ontBuffer).length());
				BodyCompositionParser parser = BodyCompositionParser.getInstance();
				aValues = parser.parseValuesHexData(buffer, bytes);
				finished = true;
				statusFinish(STATUS_FINISH_OK);
				if (aActivity != null) {
					((BlueToothBaseActivity) aActivity).bRun = false;
				}
				sendEmptyMessageDelayed(11, 3000);
				break;
			case 24:
				byte[] buff = (byte[]) msg.obj;
				int byteslen = msg.arg1;
				byte[] ont = ByteHexHelper.cutOutByte(buff, byteslen);
				System.out.println("ontBuffer指令：   " + ByteHexHelper.bytesToHexString(ont)+"   size:"+ByteHexHelper.
						bytesToHexString(ont).length());
				// Same flow as message 23 but with BodyTemperatureParser: report, set finished,
				// and stop the service 3 s later.
				BodyTemperatureParser temperatureParser = BodyTemperatureParser.getInstance();
				aValues = temperatureParser.parseValuesHexData(buff, byteslen);
				finished = true;
				statusFinish(STATUS_FINISH_OK);
				if (aActivity != null) {
					((BlueToothBaseActivity) aActivity).bRun = false;
				}
				sendEmptyMessageDelayed(11, 3000);
				break;
			case 66:
				// Reached when the spliced text cannot be built; the activity is closed after the
				// toast.
				Toast.makeText(getApplicationContext(), "心电数据解析错误，请重新测量！",
						Toast.LENGTH_SHORT).show();
			Tofinish();
			break;

			}
		}
	};

	/**
	 * Public wrapper so that handler code can finish the activity.
	 */
	public void Tofinish() {
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// mApplication is set here, so it stays null until the first onResume.
		mApplication = AnyCheckApplication.getInstance();
		Log.e(TAG, "-- ON ONRESUME --");
	}

	// Call back method to update UI
	protected abstract void statusDeviceFound(String sDeviceName);

	protected abstract void statusDeviceNotFound();

	protected abstract void statusGetConnectedBTDeviceMacAddress(
			String sAddress);

	protected abstract void statusDeviceConnected();

	protected abstract void statusConnectionFail();

	protected abstract void statusConnectionLost();

	protected abstract void statusDetectingBTDevice();

	/**
	 * Receives one of the status codes above; mHandler calls it from its result branches on the
	 * main thread.
	 */
	protected abstract void statusFinish(int bFinishOK);

	protected abstract void BlueToothNotFound();

	protected abstract void statusTryBTPairing(String device);

	protected abstract void statusSendRequest();

	protected abstract void autoSubmit();

	/**
	 * 设备连接中状态
	 */
	protected abstract void statusTransferingData();

	/**
	 * 配对
	 */
	protected abstract void paireDevice(String fg);

	/**
	 * Called once, when the service is first created; its value goes to the service constructor.
	 */
	protected abstract String testFlag();
}
