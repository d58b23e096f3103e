/*
 * Finds a blood pressure or blood glucose meter over classic Bluetooth, pairs and connects to it
 * through BlueToothChatService, asks it for one user's stored readings, and parses the reply into
 * header and value objects, reporting each stage to a subclass through the abstract status
 * callbacks. startBTCommunication clears the buffers, restarts the service and starts discovery.
 * mReceiver filters discovered devices by name, pairs with a match and connects. The service then
 * posts messages to mHandler, which sends commands, collects incoming bytes in byteData and parses
 * them when an end marker arrives or the timeout fires. prepareBluetoothAdapter must run first, so
 * that the receiver is registered and the paired-device list exists. Helpers for posting results
 * to a server, a date picker, toasts and a loading dialog sit alongside.
 */
package com.galvevio.mobile.ui.fragment.healthcheck2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.base.BlueToothActivity;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bpandbg.BGHeader;
import com.galvevio.mobile.bpandbg.BGRawDataParser;
import com.galvevio.mobile.bpandbg.BGValues;
import com.galvevio.mobile.bpandbg.BPHeader;
import com.galvevio.mobile.bpandbg.BPRawDataParser;
import com.galvevio.mobile.bpandbg.BPValues;
import com.galvevio.mobile.bpandbg.BTInfo;
import com.galvevio.mobile.bpandbg.ByteUtils;
import com.galvevio.mobile.bpandbg.HeadDataParser;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.Parser;
import com.galvevio.mobile.parser.SinoBGValuesParser;
import com.galvevio.mobile.service.BlueToothChatService;
import com.galvevio.mobile.util.ByteHexHelper;
import com.galvevio.mobile.util.ClsUtils;
import com.galvevio.mobile.util.CommandUitls;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.widget.DateTimePickerDialog;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;

/**
 * 基于已有的蓝牙数据传输整合的蓝牙基类，
 * 子类需要实现其中的抽象状态回调。
 */
public abstract class BlueTooth2 extends Fragment {
	// Debugging
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	/**
	 * Gates the extra logging in the handler, onActivityResult and the lifecycle methods.
	 */
	protected static final boolean D = true;
	protected AnyCheckApplication appContext;
	/**
	 * Static, so every instance shares it; it is set by prepareBluetoothAdapter and
	 * enableBTAdapter, and the handler clears bRun only when it is non-null.
	 */
	protected static Activity aActivity = null;
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public static int STATUS_FINISH_DATA_FORMAT_ERROR = 9999; // 有数据但格式不对
	public static int STATUS_FINISH_OK = 8888; // 正确完成有数据并且数据和长度都对了的时候
	public static int STATUS_TRANSFERING_DATA = 7777;
	public static int STATUS_FINISH_OK_BUT_NO_DATA = 6666; // 正确完成但是无数据
	public static final String TIMEOUT_DATA_BUFFER = "TIMEOUT_DATA_BUFFER";
	public static final String TIMEOUT_TIME_CONNETION = "TIMEOUT_TIME_CONNETION";

	/**
	 * Static, so setConnectionTimeout changes it for every instance; it is the delay between
	 * requesting a user's data and forcing a parse with message 6.
	 */
	protected static int iDefaultConnectionTimeout = 8000; // Milliseconds
	/**
	 * Set by message 6 (a BPHeader or BGHeader, and BPValues or BGValues) or by message 20 for the
	 * Sino path, and left for the subclass to read after statusFinish.
	 */
	protected Object aHeader;
	protected Object aValues;

	// 蓝牙读取数据需要的变量
	protected boolean bRun = false;
	/**
	 * True once a result has been reported for the current read, so a second message 6 does
	 * nothing; cleared by clearData and by messages 9 and 10.
	 */
	protected boolean finished = false;
	/**
	 * While true, the next Sino chunk (message 20) starts a fresh mStrBuffer instead of appending
	 * to the previous reading.
	 */
	protected boolean isInit = true;
	// 蓝牙读取数据需要的变量end
	// Name of the connected device
	protected String mConnectedDeviceName = null;
	protected String mConnectedDeviceAddress = null;
	// Local Bluetooth adapter
	protected BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	protected BlueToothChatService mChatService = null;
	// 蓝牙接受数据需要的变量
	protected ByteBuffer bufInputData = ByteBuffer.allocate(11);
	/**
	 * Number of bytes stored so far in byteData by parseInputData.
	 */
	protected int iDataLength = 0;
	/**
	 * Replaced with a 3500-byte array by clearData; that length caps parseInputData and bounds the
	 * glucose record check in message 6.
	 */
	protected byte[] byteData = new byte[1024];
	protected HeadDataParser aParser = HeadDataParser.getInstance();
	/**
	 * Set once a matching device has been connected to, so that the discovery-finished broadcast
	 * reports "not found" only when nothing matched.
	 */
	protected boolean bDeviceFound = false;
	protected boolean bBTRebond = false;
	// 蓝牙接受数据需要的变量end
	protected Set<BluetoothDevice> aPairedBT = null;

	protected ArrayList<BTInfo> aPairedBTList = null;
	protected BTInfo aBTInfo = null;
	/**
	 * Chooses which user's records are requested (0, 1 and 2 become ASCII '0', '1', '2' in the
	 * command) and which person counters of the BP header are checked.
	 */
	protected int iUserZone = 0;

	/**
	 * Set by parseInputData when the end marker arrives; the handler then queues message 6 after
	 * 10 ms instead of waiting for the full timeout.
	 */
	protected boolean bReadFinished = false;
	private StringBuffer mStrBuffer = null;
	/**
	 * Extra name substrings accepted by filterFoundBTDevice besides the built-in ones.
	 */
	private Vector<String> aFilter = null;
	protected boolean bSkipDeviceIFNotPaired = false;

	// The Handler that gets information back from the
	// BluetoothService
	protected final Handler mHandler;
	{
		// The no-argument Handler binds to the Looper of the thread that builds the fragment. When
		// a message arrives with no service, a new service is made on this handler and
		// commandContent stays null, so message 8 with arg1 9 then writes nothing.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String commandContent = null;
				if (mChatService != null) {
					commandContent = mChatService.getDeviceName();
				} else {
					mChatService = new BlueToothChatService(mHandler);
				}
				// Dispatches on the message codes posted by the service and by the handler itself.
				switch (msg.what) {
				// 蓝牙状态变化
				case 1:
					if (D)
						Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
					// Only connection states 3 and 6 trigger work; every other state is only
					// logged.
					switch (msg.arg1) {
					// 蓝牙连接，发出蓝牙连接请求
					case 3:
						// 连接到蓝牙的指令
						sendMessageDelayed(
								obtainMessage(8, 9, -1),
								500);

						break;
					// 连接出错，重启服务
					case 6:
						if (mChatService != null) {
							try {

								// Restarting the service puts it back to listening after an error;
								// exceptions are only printed, so the handler keeps running.
								mChatService.stop();

								mChatService.start();
							} catch (Exception e) {

								e.printStackTrace();
							}

						}
						break;
					default:
						break;
					}
					break;
				// 蓝牙接收数据
				case 2:
					// Each message 2 carries one received byte in arg1. The early message 6 queued
					// here and the timeout message 6 from the user request can both arrive;
					// finished turns the second into a no-op.
					parseInputData(msg.arg1);
					if (bReadFinished) {
						sendEmptyMessageDelayed(6, 10);
					}
					break;
				// 蓝牙发送数据
				case 3:
					byte[] writeBuf = (byte[]) msg.obj;

					// construct a string from the buffer
					String writeMessage = new String(writeBuf);
					break;
				// 已连接设备的名称和地址
				case 4:
					// save the connected device's name
					mConnectedDeviceName = msg.getData().getString(
							"device_name");
					// The sender must use the same bundle keys, including the spelling
					// "device_adress".
					mConnectedDeviceAddress = msg.getData().getString(
							"device_adress");
					// The subclass is told about the connection before it receives the MAC
					// address.
					statusDeviceConnected();
					statusGetConnectedBTDeviceMacAddress(mConnectedDeviceAddress);
					break;
				// 读取超时或读取完成，解析数据
				case 6:
					Log.i(TAG,
							"read time out, finised status = "
									+ finished);
					// The first message 6 of a read parses byteData and reports a result; later
					// ones are ignored until finished is cleared.
					if (!finished) {
						// The header parser gets ByteUtils.subbytes(byteData, 8, 24), and the
						// class of the object it returns picks the blood pressure or glucose path;
						// null is reported as a format error.
						aHeader = aParser.parseHeaderHexData(ByteUtils
								.subbytes(byteData, 8, 24));
						System.out.println(ByteHexHelper
								.bytesToHexString(byteData));
						byte[] but = ByteUtils.subbytes(byteData, 8, 24);
						System.out.println(ByteHexHelper.bytesToHexString(but));
						System.out.println();
						Log.i(TAG,
								"MESSAGE FINISHED -- get Header" + aHeader);
						if (aHeader != null) {
							if (aHeader instanceof BPHeader) {
								BPHeader aBPHeader = (BPHeader) aHeader;
								// The current user is stored on the header before value parsing,
								// so BPRawDataParser receives iUserZone through the header.
								aBPHeader.setCurrentUser(iUserZone);
								BPRawDataParser aBPRawDataParser = BPRawDataParser
										.getInstance();
								// NOTE 0~7中是head，8~39中的数据是下属于所有用户的，40~末尾中的数据是属于当前用户的
								aValues = aBPRawDataParser.parseValuesHexData(
										aBPHeader, ByteUtils.subbytes(byteData,
												40, byteData.length - 8));
							} else if (aHeader instanceof BGHeader) {
								BGHeader aBGHeader = (BGHeader) aHeader;
								// The end of the glucose records is records × 6 + 40, computed as
								// a long so a large count cannot overflow. For example, 10 records
								// end at byte 100, while 577 end at 3502, which exceeds the
								// 3500-byte buffer and is reported as a format error. Because this
								// check passes first, the int product on the next call cannot
								// overflow.
								long lRecordsEnd = (long) aBGHeader.getRecords() * 6 + 40;
								if (aBGHeader.getRecords() < 0
										|| lRecordsEnd > byteData.length) {
									// Every early failure repeats this sequence: report, mark
									// finished, clear bRun when an activity is known, stop the
									// service 20 ms later through message 11, then break out of
									// the switch so the common tail does not run a second time.
									statusFinish(BlueToothActivity.STATUS_FINISH_DATA_FORMAT_ERROR);
									finished = true;
									if (aActivity != null) {
										bRun = false;
									}
									sendEmptyMessageDelayed(11, 20);
									break;
								}
								BGRawDataParser aBGRawDataParser = BGRawDataParser
										.getInstance();
								aValues = aBGRawDataParser.parseValuesHexData(
										aBGHeader,
										ByteUtils.subbytes(byteData,40,aBGHeader.getRecords() * 6 + 40)
										);
							} else {
								statusFinish(BlueToothActivity.STATUS_FINISH_DATA_FORMAT_ERROR);
								finished = true;
								if (aActivity != null) {
									bRun = false;
								}
								sendEmptyMessageDelayed(11, 20);
								break;
							}
							Log.i(TAG,
									"aValues = " + aValues);
							if (aValues != null) {
								if (aValues instanceof BPValues) {
									Log.i(TAG,
											"get personfull(iUserZone) = "
													+ ((BPHeader) aHeader)
															.getPersonFull(iUserZone)
													+ ",person index="
													+ ((BPHeader) aHeader)
															.getPersonIndex(iUserZone)
													+ ",mem type="
													+ ((BPHeader) aHeader)
															.getMemType());
									// A memory type of 0 is treated as malformed data.
									if (aHeader == null
											|| ((BPHeader) aHeader).getMemType() == 0) {
										statusFinish(BlueToothActivity.STATUS_FINISH_DATA_FORMAT_ERROR);
										finished = true;
										if (aActivity != null) {
											bRun = false;
										}
										sendEmptyMessageDelayed(11, 20);
										break;
									}
									// A user slot that is neither full nor has a nonzero index
									// holds no records, so this ends as OK-but-no-data before any
									// count check.
									if (!((BPHeader) aHeader)
											.getPersonFull(iUserZone)
											&& ((BPHeader) aHeader)
													.getPersonIndex(iUserZone) == 0) {
										statusFinish(BlueToothActivity.STATUS_FINISH_OK_BUT_NO_DATA);
										finished = true;
										if (aActivity != null) {
											bRun = false;
										}
										sendEmptyMessageDelayed(11, 20);
										break;
									}
									// 尝试计算得出当前用户的记录数，并判断读到的记录是否等于此记录数
									int size = 0;
									// The expected record count is the maximum for the memory type
									// when the slot is full, otherwise the person index. For
									// example, with the slot not full and an index of 5, exactly 5
									// records must have been parsed or the result is a format
									// error.
									if (((BPHeader) aHeader)
											.getPersonFull(iUserZone)) {
										BPRawDataParser
												.getInstance();
										size = BPRawDataParser
												.getMaxRecordByMemType(((BPHeader) aHeader)
														.getMemType());
										if (((BPValues) aValues)
												.getRecordList().size() != size) {
											statusFinish(BlueToothActivity.STATUS_FINISH_DATA_FORMAT_ERROR);
											finished = true;
											if (aActivity != null) {
												bRun = false;
											}
											sendEmptyMessageDelayed(11, 20);
											break;
										}
									} else {
										if (((BPValues) aValues)
												.getRecordList().size() != ((BPHeader) aHeader)
												.getPersonIndex(iUserZone)) {
											statusFinish(BlueToothActivity.STATUS_FINISH_DATA_FORMAT_ERROR);
											finished = true;
											if (aActivity != null) {
												bRun = false;
											}
											sendEmptyMessageDelayed(11, 20);
											break;
										}
									}
									Log.i(TAG,
											"get size = "
													+ ((BPValues) aValues)
															.getRecordList()
															.size());
									// Once the count matches, zero records ends as OK-but-no-data;
									// anything else is a full success.
									if (((BPValues) aValues).getRecordList()
											.size() == 0) {
										Log.i(TAG,
												"STATUS_FINISH_OK_BUT_NO_DATA");
										statusFinish(BlueToothActivity.STATUS_FINISH_OK_BUT_NO_DATA);
										finished = true;
									} else {
										Log.i(TAG,
												"STATUS_FINISH_OK");
										finished = true;
										statusFinish(BlueToothActivity.STATUS_FINISH_OK);
										System.out
												.println("--------------111");
									}

								} else if (aValues instanceof BGValues) {
									// A glucose read needs exactly as many records as the header
									// declares; these branches fall through to the common tail
									// instead of breaking early.
									if (((BGValues) aValues).getRecordList()
											.size() != ((BGHeader) aHeader)
											.getRecords()) {
										statusFinish(BlueToothActivity.STATUS_FINISH_DATA_FORMAT_ERROR);
										finished = true;
									} else if (((BGValues) aValues)
											.getRecordList().size() == 0) {
										statusFinish(BlueToothActivity.STATUS_FINISH_OK_BUT_NO_DATA);
										finished = true;
									} else {
										finished = true;
										statusFinish(BlueToothActivity.STATUS_FINISH_OK);
										System.out
												.println("--------------222");
									}
								} else {
									statusFinish(BlueToothActivity.STATUS_FINISH_DATA_FORMAT_ERROR);
									finished = true;
								}
							} else {
								statusFinish(BlueToothActivity.STATUS_FINISH_DATA_FORMAT_ERROR);
								finished = true;
							}
							// Common tail for the paths that did not break early: stop the run
							// when an activity is known, then stop the service 20 ms later.
							if (aActivity != null) {
								bRun = false;
							}
						} else {
							if (aActivity != null) {
								bRun = false;
							}
							statusFinish(BlueToothActivity.STATUS_FINISH_DATA_FORMAT_ERROR);
							finished = true;
						}
						sendEmptyMessageDelayed(11, 20);
					}
					break;
				// 向设备发送指令
				case 8:
					// Commands are four bytes, the ASCII "BT:" followed by one ASCII digit in
					// command[3].
					byte[] command = new byte[4];
					command[0] = (byte) 0x42;// B
					command[1] = (byte) 0x54;// T
					command[2] = (byte) 0x3A;// :
					Log.i(TAG,
							"MESSAGE_SEND_DATA: " + msg.arg1);
					switch (msg.arg1) {
					// 已连接，发出连接后的第一条指令
					case 9:
						// The device name reported by the service picks the protocol. "SINOCARE"
						// gets its own query. "BT-BPM" and "BT-BGM" get "BT:9", then after 1.5 s
						// the user-data request; any other name gets no command.
						if ("SINOCARE".equals(commandContent)) {
							byte[] bts = CommandUitls.askSinoNowCmd();
							mChatService.write(bts);
						} else if ("BT-BPM".equals(commandContent) || "BT-BGM".equals(commandContent)) {
							// data transfer
							command[3] = 0x39;// 9
							mChatService.write(command);
							statusTransferingData();
							sendMessageDelayed(
									obtainMessage(8, 0, -1), 1500);
							
						}
						break;
					// 请求传输当前用户的数据
					case 0:
						// A user zone outside 0–2 leaves command[3] as a zero byte.
						if (iUserZone == 0) {
							command[3] = 0x30;// 0
						} else if (iUserZone == 1) {
							command[3] = 0x31;// 1
						} else if (iUserZone == 2) {
							command[3] = 0x32;// 2
						}
						mChatService.write(command);
						statusTransferingData();
						// This timeout forces a parse if the end marker never arrives.
						sendEmptyMessageDelayed(6,
								iDefaultConnectionTimeout);
						break;
					default:
						break;
					}

					break;
				// 连接断开
				case 9:
					// Dropping every pending message stops a queued timeout or command from acting
					// after the link is gone.
					removeCallbacksAndMessages(null);
					if (finished) {
						finished = false;
						System.out.println("-----------连接断开--------------");
					}
					break;
				case 10:
					// A disconnect after a completed read only resets finished; a disconnect
					// before any result is reported as a connection failure.
					removeCallbacksAndMessages(null);
					if (finished) {
						finished = false;
					} else {
						statusConnectionFail();
					}
					break;
				// 停止蓝牙服务
				case 11:
					// Stopping the service is the final step of every reported result.
					if (mChatService != null) {
						mChatService.stop();
					}
					break;
				// sino series

				case 20:
					// Each message 20 carries a text chunk in obj, appended until the buffer
					// length equals 30 exactly. For example, chunks of 10, 10 and 10 characters
					// parse on the third; parsing happens only at exactly 30.
					String mString = String.valueOf(msg.obj);
					if (isInit) {
						mStrBuffer = new StringBuffer();
						isInit = false;
					}
					mStrBuffer = mStrBuffer.append(mString);

					if (mStrBuffer != null
							&& mStrBuffer.length() == 30) {
						System.out.println("mStrBuffer  "
								+ mStrBuffer.toString());
						SinoBGValuesParser parser = SinoBGValuesParser
								.getInstance();
						aValues = parser.parseValuesHexData(mStrBuffer
								.toString());
						finished = true;
						isInit = true;
						statusFinish(BlueToothActivity.STATUS_FINISH_OK);
						System.out.println("--------------333");
						if (aActivity != null) {
							bRun = false;
						}
						// The service is stopped 3 s after the Sino result is reported.
						sendEmptyMessageDelayed(11, 3000);
					}

					break;

				// end of sino series
				default:
					break;
				}
			}
		};

	}

	// The BroadcastReceiver that listens for discovered devices and
	// changes the title when discovery is finished
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Handles disconnects and the discovery broadcasts registered in prepareBluetoothAdapter;
		// discovery stops at the first device that passes the filters.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {

				String action = intent.getAction();
				System.out.println("action--------dick----------" + action);
				if (action != null) {
					if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
						System.out.println("断开了----");
						statusConnectionLost();

					} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {

						// Get the BluetoothDevice object from the Intent
						BluetoothDevice device = intent
								.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						// A discovered device whose name is null is ignored. When skipping is on,
						// its address is matched case-insensitively against aPairedBTList, which
						// prepareBluetoothAdapter fills.
						if (device == null || device.getName() != null) {
							// Skip devices that are not paired
							if (getSkipIfNotPaired() == true) {
								Log.i(TAG,
										"checking none paired device");
								boolean bFoundPaired = false;
								for (BTInfo aBTInfo : aPairedBTList) {
									if (device.getAddress().equalsIgnoreCase(
											aBTInfo.getDeviceAddress())) {
										bFoundPaired = true;
									}
								}
								if (bFoundPaired == false) {
									Log.i(TAG,
											"skip none paired device!");
									return;
								}
							}
							// If it's not supported, skip it!
							if (device != null
									&& filterFoundBTDevice(device.getName())) {
								statusDeviceFound(device.getName());
								// Discovery is cancelled before pairing and connecting. Pairing
								// exceptions post message -1, which falls to the handler's default
								// case, and the connect is attempted whether or not pairing
								// reported success.
								mBluetoothAdapter.cancelDiscovery();
								device = mBluetoothAdapter
										.getRemoteDevice(device.getAddress());
								try {
									if (ClsUtils.pair(device, "0000") == true) {
										paireDevice(getResources()
												.getString(R.string.pair_successful));
									}
								} catch (Resources.NotFoundException e) {
									mHandler.sendEmptyMessage(-1);

									e.printStackTrace();
								} catch (Exception e) {
									mHandler.sendEmptyMessage(-1);
									e.printStackTrace();
								}
								// Try connect
								mChatService.connect(device, false);
								bDeviceFound = true;
							} else {
								System.out
										.println("not H&L device skip...");
							}

						}
					} else if (BluetoothDevice.ACTION_NAME_CHANGED
							.equals(action)) {
						System.out.println("ACTION_NAME_CHANGED, skip...");

					} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
							.equals(action)) {
						// Reaching the end of discovery with no match reports "not found" and ends
						// the run.
						if (bDeviceFound == false) {
							statusDeviceNotFound();
							bRun = false;
							bDeviceFound = false;
						}

					}
				}

			}
		}

	};

	/**
	 * Turns the adapter on directly with enable() rather than prompting; a device without
	 * Bluetooth only gets a toast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = AnyCheckApplication.getInstance();

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(getActivity(), "没有蓝牙模块", Toast.LENGTH_LONG).show();
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				mBluetoothAdapter.enable();
			}
		}
	}

	protected void setUserZone(int iUserZone) {
		this.iUserZone = iUserZone;
	}

	/**
	 * The timeout is static, so this affects all instances, including any read already waiting on
	 * its timeout.
	 */
	public void setConnectionTimeout(int iData) {
		iDefaultConnectionTimeout = iData;
	}

	public int getConnectionTimeout() {
		return iDefaultConnectionTimeout;
	}

	/**
	 * Returns true whenever an adapter can be obtained; it does not check whether Bluetooth is
	 * switched on.
	 */
	public boolean isBlueToothReady() {
		boolean ready = false;
		if (mBluetoothAdapter == null) {
			try {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			} catch (Exception ex) {
				ex.printStackTrace();
				return ready;
			}
		}
		if (mBluetoothAdapter != null)
			ready = true;
		return ready;
	}

	protected void setBlueToothDeviceNameFilter(Vector<String> aVector) {
		aFilter = aVector;
	}

	protected void setSkipIfNotPaired(boolean skip) {
		bSkipDeviceIFNotPaired = skip;
	}

	protected boolean getSkipIfNotPaired() {
		return bSkipDeviceIFNotPaired;
	}

	/**
	 * Unregistering first keeps repeated calls from registering the receiver twice; the exception
	 * thrown when it was never registered is ignored. Five separate filters feed the same
	 * receiver.
	 */
	protected void prepareBluetoothAdapter() {
		aActivity = getActivity();
		if (mBluetoothAdapter == null) {
			try {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			BlueToothNotFound();
		} else {
			// Remember paired devices so unpaired ones can be skipped while searching
			aPairedBT = mBluetoothAdapter.getBondedDevices();
			aPairedBTList = new ArrayList<BTInfo>();
			if (aPairedBT.size() > 0) {
				// Loop through paired devices
				for (BluetoothDevice device : aPairedBT) {
					aBTInfo = new BTInfo();
					aBTInfo.setDeviceName(device.getName());
					aBTInfo.setDeviceAddress(device.getAddress());
					aPairedBTList.add(aBTInfo);
				}
			}

			try {
				getActivity().unregisterReceiver(mReceiver);
			} catch (Exception ex) {

			}
			// Register for broadcasts when a device is discovered
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			try {
				getActivity().registerReceiver(mReceiver, filter);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Register for broadcasts when a device name changes
			filter = new IntentFilter(BluetoothDevice.ACTION_NAME_CHANGED);
			try {
				getActivity().registerReceiver(mReceiver, filter);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Register for broadcasts when discovery has finished
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			try {
				getActivity().registerReceiver(mReceiver, filter);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			filter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
			try {
				getActivity().registerReceiver(mReceiver, filter);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			filter = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECTED);
			try {
				getActivity().registerReceiver(mReceiver, filter);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Request code 2 is matched in onActivityResult, where a refusal leads to BlueToothNotFound.
	 */
	protected void enableBTAdapter() {
		clearData();
		aActivity = getActivity();
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 2);
		}
	}

	protected boolean isBTCommunicationRunning() {
		return bRun;
	}

	protected void stopBTCommunication() {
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
	 * Order matters: state is cleared and bRun set before the service restarts, and discovery
	 * starts last, so any broadcast finds clean buffers.
	 */
	protected void startBTCommunication() {
		bBTRebond = false;
		clearData();
		bRun = true;
		statusDetectingBTDevice();
		Log.d(TAG, "startBTCommunication()");
		if (mChatService == null) {
			mChatService = new BlueToothChatService(mHandler);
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
		doDiscovery();
	}

	protected void forResume() {
		if (mChatService != null) {
			// Only if the state is none (0), do we know that we haven't
			// started already
			if (mChatService.getState() == 0) {
				// Start the Bluetooth chat services
				mChatService.start();
			}
		}
	}

	/**
	 * Request 1 expects a device address under EXTRA_DEVICE_ADDRESS and connects to it; request 2
	 * reports BlueToothNotFound when the user declines to enable Bluetooth.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D)
			Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {
		case 1:
			// When a device to connect is returned
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						EXTRA_DEVICE_ADDRESS);
				// Get the BLuetoothDevice object
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				// Attempt to connect to the device
				mChatService.connect(device, false);
			}
			break;
		case 2:
			// When the request to enable Bluetooth returns
			if (resultCode != Activity.RESULT_OK) {
				// User did not enable Bluetooth or an error occured
				Log.d(TAG, "BT not enabled");
				BlueToothNotFound();
			}
		}
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		if (D)
			Log.e(TAG, "- ON PAUSE -");
	}

	@Override
	public void onStop() {
		super.onStop();
		if (D)
			Log.e(TAG, "-- ON STOP --");
	}

	/**
	 * The service is stopped and released and the receiver is unregistered; an exception from
	 * unregistering is ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stop the Bluetooth chat services
		if (mChatService != null)
			mChatService.stop();
		mChatService = null;
		try {
			getActivity().unregisterReceiver(mReceiver);
		} catch (Exception ex) {

		}
		Log.e(TAG, "--- ON DESTROY ---");
	}

	public void onBackPressed() {
		super.getActivity().onBackPressed();
	}

	/**
	 * Resets the per-read state before each run; the 3500-byte buffer set here is the limit used
	 * by parseInputData and the glucose bound check.
	 */
	private void clearData() {
		bRun = false;
		iDataLength = 0;
		aParser = HeadDataParser.getInstance();
		bDeviceFound = false;
		finished = false;
		byteData = new byte[3500];
		bReadFinished = false;
	}

	/**
	 * Appends one byte and drops any further bytes once byteData is full.
	 */
	private void parseInputData(int iData) {
		if (iDataLength >= byteData.length) {
			return;
		}
		iDataLength++;
		byteData[iDataLength - 1] = (byte) iData;
		// 数据以 0xF7 0xF8 结尾
		if (iDataLength > 287 && !bReadFinished) {
			// The end marker is F7 followed by F8, and the F8 counts only as the 288th byte or
			// later, so an F7 F8 pair earlier in the stream does not end the read.
			if ((byte) iData == (byte) 0xF8 && byteData[iDataLength - 2] == (byte) 0xF7) {
				bReadFinished = true;
			}
		}
	}

	/**
	 * Start device discover with the BluetoothAdapter
	 */
	private void doDiscovery() {
		// Any running discovery is cancelled and restarted; results arrive through mReceiver.
		Log.d(TAG, "doDiscovery()");
		// If we're already discovering, stop it
		if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		// Request discover from BluetoothAdapter
		mBluetoothAdapter.startDiscovery();
	}

	/*
	 * 从找到的设备中过滤出ISSC、BT-BPM、BT-BGM及名称含有传入过滤字符串的设备
	 */
	private boolean filterFoundBTDevice(String sBTName) {
		// Names containing "ISSC", "BT-BPM" or "BT-BGM" always pass; otherwise a name passes only
		// if it contains one of the aFilter strings, so with no filter set nothing else passes.
		// For example, "BT-BPM-01" passes, but "SINOCARE" needs a matching aFilter entry.
		if (sBTName == null)
			return false;
		if ((sBTName.length() >= 4)) {
			if (sBTName.indexOf("ISSC") != -1
					|| sBTName.indexOf("BT-BPM") != -1
					|| sBTName.indexOf("BT-BGM") != -1) {
				return true;
			}
		}
		if (aFilter == null)
			return false;
		String sName = "";
		Iterator<String> iterator = aFilter.iterator();
		while (iterator.hasNext()) {
			sName = iterator.next();
			if (sBTName.indexOf(sName) != -1) {
				return true;
			}
		}
		return false;
	}


	/**
	 * 提交测量数据
	 */
	protected void submitData(String dataJson, String accountId,
			String dataType, Parser<? extends AutoType> parser,
			ObserverCallBack callbackData) {
		// Sends the account, the data type and the JSON reading as form fields in an asynchronous
		// POST; the reply reaches callbackData through parser, and a JSONException is only
		// printed.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountId", accountId);
		map.put("dataType", dataType);
		map.put("dataJson", dataJson);
		try {
			AnsynHttpRequest.requestByPost(getActivity(),
					"https://app.health-data.example/data/collection", "", callbackData,
					Constants.SUBMIT_DATA_METHOD, map, false, false, parser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取健康建议
	 */
	protected void getHealthAdvice(String recordId, String dataType,
			Parser<? extends AutoType> parser, ObserverCallBack callbackData) {
		// Same asynchronous POST pattern as submitData, keyed by the record id returned for a
		// submitted reading.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("recordId", recordId);
		map.put("dataType", dataType);
		try {
			AnsynHttpRequest.requestByPost(getActivity(), "https://app.health-data.example/data/advice", "",
					callbackData, Constants.GET_ADVICE_METHOD, map, false, false,
					parser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the picked time into editText_date, which a subclass must assign before the user
	 * confirms.
	 */
	public void showDialog() {
		DateTimePickerDialog dialog = new DateTimePickerDialog(getActivity(),
				System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				editText_date.setText(getStringDate(date));
			}
		});
		dialog.show();
	}

	/**
	 * Formats epoch milliseconds in the device's default time zone.
	 */
	public static String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(date);
		return dateString;
	}

	protected EditText editText_date;

	/**
	 * Posts to the UI thread so it can be called from any thread; it does nothing once the
	 * fragment is detached.
	 */
	public void toast(final String message) {
		final Activity activity = getActivity();
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT)
						.show();
			}
		});

	}

	/***
	 * 
	 * 显示自定义加载动画
	 * 
	 */
	public Dialog loadingDialog = null;

	/**
	 * Each show builds a new dialog and overwrites loadingDialog, so hiding dismisses only the
	 * most recent one.
	 */
	public void showMyDialog(boolean show) {
		if (show) {
			View v = (View) LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_loading, null);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
			ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
			TextView view = (TextView) v.findViewById(R.id.tipTextView);

			// 加载动画
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
					getActivity(), R.anim.dialog_my_animation);
			// 使用ImageView显示动画
			spaceshipImage.startAnimation(hyperspaceJumpAnimation);

			loadingDialog = new Dialog(getActivity(), R.style.loading_dialog);// 创建自定义样式dialog
			loadingDialog.setCancelable(true);// 可以用“返回键”取消
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
			loadingDialog.show();
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Called from message 10 when the link drops before any result was reported.
	 */
	protected abstract void statusConnectionFail();

	protected abstract void statusConnectionLost();

	protected abstract void statusDeviceFound(String deviceName);

	protected abstract void statusDeviceNotFound();

	protected abstract void statusTryBTPairing(String deviceName);

	protected abstract void statusDeviceConnected();

	protected abstract void statusTransferingData();

	protected abstract void statusGetConnectedBTDeviceMacAddress(
			String deviceAdress);

	protected abstract void statusDetectingBTDevice();

	protected abstract void paireDevice(String message);

	/**
	 * Receives one of BlueToothActivity's result codes once per read, after aHeader and aValues
	 * are set.
	 */
	protected abstract void statusFinish(int actionCode);

	/**
	 * Called when no adapter can be obtained or the user declines to enable Bluetooth.
	 */
	protected abstract void BlueToothNotFound();
}
