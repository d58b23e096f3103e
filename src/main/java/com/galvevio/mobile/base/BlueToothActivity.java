/*
 * Finds a blood-pressure or blood-glucose meter over Bluetooth, connects, requests its stored
 * records and turns the reply into header and value objects that subclasses receive through
 * abstract status callbacks. A BroadcastReceiver filters discovered devices by name, pairs and
 * connects through BlueToothChatService, whose messages drive the mHandler state machine. Once
 * connected, the handler sends a "BT:9" probe, then a "BT:" command with the user zone, collects
 * incoming bytes into byteData and parses them when the end marker arrives or the timeout fires.
 * prepareBluetoothAdapter must run before startBTCommunication or enableBTAdapter, because both
 * use mBluetoothAdapter unguarded. The finished flag, bRun and the static aActivity hold the
 * session state shared by the receiver, the handler and the lifecycle methods.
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

import com.galvevio.mobile.R;
import com.galvevio.mobile.bpandbg.BGHeader;
import com.galvevio.mobile.bpandbg.BGRawDataParser;
import com.galvevio.mobile.bpandbg.BGValues;
import com.galvevio.mobile.bpandbg.BPHeader;
import com.galvevio.mobile.bpandbg.BPRawDataParser;
import com.galvevio.mobile.bpandbg.BPValues;
import com.galvevio.mobile.bpandbg.BTInfo;
import com.galvevio.mobile.bpandbg.ByteUtils;
import com.galvevio.mobile.bpandbg.HeadDataParser;
import com.galvevio.mobile.db.DbAdapter;
import com.galvevio.mobile.db.DbHelper;
import com.galvevio.mobile.parser.SinoBGValuesParser;
import com.galvevio.mobile.service.BlueToothChatService;
import com.galvevio.mobile.util.ByteHexHelper;
import com.galvevio.mobile.util.ClsUtils;
import com.galvevio.mobile.util.CommandUitls;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

public abstract class BlueToothActivity extends Activity {
	// Debugging
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	public static final String TIMEOUT_DATA_BUFFER = "TIMEOUT_DATA_BUFFER";
	public static final String TIMEOUT_TIME_CONNETION = "TIMEOUT_TIME_CONNETION";

	/**
	 * Static, so it is shared by every instance and points at whichever activity last called
	 * prepareBluetoothAdapter or enableBTAdapter; the handler clears bRun through it.
	 */
	protected static Activity aActivity = null;

	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Result codes passed to statusFinish: format error, success, transfer in progress and success
	 * with zero records.
	 */
	public static int STATUS_FINISH_DATA_FORMAT_ERROR = 9999;
	public static int STATUS_FINISH_OK = 8888;
	public static int STATUS_TRANSFERING_DATA = 7777;
	public static int STATUS_FINISH_OK_BUT_NO_DATA = 6666;
	/**
	 * Static, so setConnectionTimeout changes the read timeout for every instance; the 8000 ms
	 * default is the wait after the zone command before message 6 forces parsing.
	 */
	protected static int iDefaultConnectionTimeout = 8000;

	// Database
	protected DbAdapter mDb;

	protected boolean bRun = false;
	/**
	 * Set once a session's result has been reported; it stops a second message 6 from parsing
	 * again and makes the next lost or failed message only clear the flag.
	 */
	protected boolean finished = false;
	protected boolean isInit = true;


	// Name of the connected device
	protected String mConnectedDeviceName = null;
	protected String mConnectedDeviceAddress = null;
	// Local Bluetooth adapter
	protected BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	protected BlueToothChatService mChatService = null;
	// Return data from instrument
	protected ByteBuffer bufInputData = ByteBuffer.allocate(11);
	protected int iDataLength = 0;
	/**
	 * Raw reply buffer filled byte by byte by parseInputData; clearData replaces it with a
	 * 3500-byte array before each session.
	 */
	protected byte[] byteData = new byte[1024];
	protected HeadDataParser aParser = HeadDataParser.getInstance();

	protected boolean bDeviceFound = false;
	protected boolean bBTRebond = false;

	protected Set<BluetoothDevice> aPairedBT = null;
	protected ArrayList<BTInfo> aPairedBTList = null;
	protected BTInfo aBTInfo = null;
	
	protected Object aHeader;
	protected Object aValues;
	/**
	 * Selects the fourth command byte: 0, 1 and 2 map to the characters '0', '1' and '2'.
	 */
	protected int iUserZone = 0;
	protected boolean bReadFinished = false;
	/**
	 * Accumulates text chunks from message 20 until exactly 30 characters have arrived.
	 */
	private StringBuffer mStrBuffer = null;
	private Vector<String> aFilter = null;
	protected boolean bSkipDeviceIFNotPaired = false;
	
	// Handles messages coming from the chat service
	protected final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String deviceName = null;
			if (mChatService != null) {
				deviceName = mChatService.getDeviceName();
			}
			
			switch (msg.what) {
			case 1:
				if (D)
					Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);

				switch (msg.arg1) {
				case 3:
					// Connected: after 500 ms send the arg1 9 probe, which starts the command
					// sequence for the recognised device name.
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(
									8, 9,
									-1), 500);
					break;
				case 6:
					if (mChatService != null) {
						try {
							// A stop followed by a start puts the chat service back into its
							// listening state.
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
			case 3:
				byte[] writeBuf = (byte[]) msg.obj;
				// construct a string from the buffer
				String writeMessage = new String(writeBuf);
				break;
			case 2:
				// msg.arg1 carries one received byte; when it completes the end marker, parsing
				// runs 10 ms later instead of waiting for the full timeout.
				parseInputData((msg.arg1));
				if (bReadFinished) {
					this.sendEmptyMessageDelayed(6, 10);
				}
				break;
			case 4:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(
						"device_name");
				// The key is read as "device_adress", so it has to match the key the chat service
				// puts into the bundle.
				mConnectedDeviceAddress = msg.getData().getString(
						"device_adress");
				statusDeviceConnected();
				statusGetConnectedBTDeviceMacAddress(mConnectedDeviceAddress);
				break;
			case 9:
				// Dropping every pending message cancels the scheduled timeout and commands; when
				// the session already finished, this lost or failed notice comes from the stop and
				// is not reported.
				this.removeCallbacksAndMessages(null);
				if (finished) {
					finished = false;
				} else {
					statusConnectionLost();
				}
				break;
			case 10:
				this.removeCallbacksAndMessages(null);
				if (finished) {
					finished = false;
				} else {
					statusConnectionFail();
				}
				break;
			case 8: {
				byte[] cmd = new byte[4];
				cmd[0] = (byte) 'B';
				cmd[1] = (byte) 'T';
				cmd[2] = (byte) ':';

				if (D)
					Log.i(TAG, "MESSAGE_SEND_DATA: " + msg.arg1);

				switch (msg.arg1) {
				case 0:
					// For example, zone 1 gives the four bytes 'B','T',':','1'. Any other zone
					// leaves the fourth byte at zero.
					if (iUserZone == 0) {
						cmd[3] = (byte) '0';
					} else if (iUserZone == 1) {
						cmd[3] = (byte) '1';
					} else if (iUserZone == 2) {
						cmd[3] = (byte) '2';
					}
					mChatService.write(cmd);
					statusTransferingData();		
					// Starts the read timeout; if the end marker shows up first, message 6 fires
					// sooner and the finished flag keeps this later one from doing anything.
					this.sendEmptyMessageDelayed(6, iDefaultConnectionTimeout);
					break;
				case 9:
					if ("SINOCARE".equals(deviceName)) {
						// SINOCARE meters get their own command and answer through message 20 text
						// chunks, not through the byte stream.
						byte[] bts = CommandUitls.askSinoNowCmd();
						mChatService.write(bts);
					} else if ("BT-BPM".equals(deviceName) ||
							"BT-BGM".equals(deviceName)) {
						cmd[3] = (byte) '9';
						mChatService.write(cmd);
						statusTransferingData();		
						// After the "BT:9" probe, wait 1500 ms and then send the zone command
						// through the arg1 0 branch.
						mHandler.sendMessageDelayed(mHandler.obtainMessage(
								8, 0, -1),
								1500);
					}
					break;
				default:
					break;
				}
			}
				break;
			case 6:
				if (D)
					Log.i(TAG, "read time out, finised status = " + finished);
				if (!finished) {

					// The header is taken from byteData offsets 8 to 24, and the record bytes
					// start at offset 40.
					aHeader = aParser.parseHeaderHexData(ByteUtils.subbytes(
							byteData, 8, 24));
					
					System.out.println(ByteHexHelper.bytesToHexString(byteData));
					byte[] but = ByteUtils.subbytes(
							byteData, 8, 24);
					System.out.println(ByteHexHelper.bytesToHexString(but));
					System.out.println();
					
					if (D)
						Log.i(TAG, "MESSAGE FINISHED -- get Header" + aHeader);

					if (aHeader != null) {
						if (aHeader instanceof BPHeader) {
							BPHeader aBPHeader = (BPHeader) aHeader;
							aBPHeader.setCurrentUser(iUserZone);
							BPRawDataParser aBPRawDataParser = BPRawDataParser
									.getInstance();
							aValues = aBPRawDataParser
									.parseValuesHexData(
											aBPHeader,
											ByteUtils.subbytes(byteData, 40,
													(byteData.length - 8)));
						} else if (aHeader instanceof BGHeader) {
							BGHeader aBGHeader = (BGHeader) aHeader;
							// Bounds check before slicing: with the 3500-byte buffer at most
							// (3500-40)/6 = 576 six-byte records fit, so a header claiming 10
							// records reads offsets 40 to 100.
							if (aBGHeader.getRecords() < 0
									|| aBGHeader.getRecords() > (byteData.length - 40) / 6) {
								statusFinish(STATUS_FINISH_DATA_FORMAT_ERROR);
								finished = true;
								
								if (aActivity != null) {
									((BlueToothActivity) aActivity).bRun = false;
								}
								
								this.sendEmptyMessageDelayed(11, 20);
								// This break leaves the whole case 6, skipping the final stop
								// message, so every early exit sends its own message 11.
								break;
							}
							BGRawDataParser aBGRawDataParser = BGRawDataParser
									.getInstance();
							aValues = aBGRawDataParser
									.parseValuesHexData(aBGHeader, ByteUtils
											.subbytes(byteData, 40,
													aBGHeader.getRecords() * 6
															+ 40));
						} else {
							statusFinish(STATUS_FINISH_DATA_FORMAT_ERROR);
							finished = true;
							
							if (aActivity != null) {
								((BlueToothActivity) aActivity).bRun = false;
							}
							
							this.sendEmptyMessageDelayed(11, 20);
							break;
						}
						if (D)
							Log.i(TAG, "aValues = " + aValues);
						
						if (aValues != null) {
							if (aValues instanceof BPValues) {
								if (D)
									Log.i(TAG, "get personfull(iUserZone) = "
											+ ((BPHeader) aHeader)
													.getPersonFull(iUserZone)
											+ ",person index="
											+ ((BPHeader) aHeader)
													.getPersonIndex(iUserZone)
											+ ",mem type="
											+ ((BPHeader) aHeader).getMemType());
								
								// A memory type of 0 counts as a malformed BP header.
								if (aHeader == null ||
										((BPHeader) aHeader).getMemType() == 0) {
									statusFinish(STATUS_FINISH_DATA_FORMAT_ERROR);
									finished = true;
									
									if (aActivity != null) {
										((BlueToothActivity) aActivity).bRun = false;
									}
									
									this.sendEmptyMessageDelayed(11, 20);
									break;
								}
								
								// Not full and index 0 means this user zone holds no readings at
								// all.
								if (!((BPHeader) aHeader).getPersonFull(iUserZone)
										&& ((BPHeader) aHeader)
												.getPersonIndex(iUserZone) == 0) {
									statusFinish(STATUS_FINISH_OK_BUT_NO_DATA);
									finished = true;
									
									if (aActivity != null) {
										((BlueToothActivity) aActivity).bRun = false;
									}
									
									this.sendEmptyMessageDelayed(11, 20);
									break;
								}
								
								
								// A full memory must return the maximum record count for its
								// memory type; otherwise the count must equal the person index.
								// For example, index 12 needs exactly 12 parsed records.
								if (((BPHeader) aHeader).getPersonFull(iUserZone)) {
									BPRawDataParser.getInstance();
									if (((BPValues) aValues).getRecordList().size() != (BPRawDataParser.getMaxRecordByMemType(((BPHeader) aHeader).getMemType()))) {
										statusFinish(STATUS_FINISH_DATA_FORMAT_ERROR);
										finished = true;
										
										if (aActivity != null) {
											((BlueToothActivity) aActivity).bRun = false;
										}
										
										this.sendEmptyMessageDelayed(11, 20);
										break;
									}
								} else {
									if (((BPValues) aValues).getRecordList()
											.size() != ((BPHeader) aHeader)
											.getPersonIndex(iUserZone)) {
										statusFinish(STATUS_FINISH_DATA_FORMAT_ERROR);
										finished = true;
										
										if (aActivity != null) {
											((BlueToothActivity) aActivity).bRun = false;
										}
										
										this.sendEmptyMessageDelayed(11, 20);
										break;
									}
								}

								if (D)
									Log.i(TAG, "get size = "
											+ ((BPValues) aValues)
													.getRecordList().size());
								
								if (((BPValues) aValues).getRecordList()
										.size() == 0) {
									if (D)
										Log.i(TAG,
												"STATUS_FINISH_OK_BUT_NO_DATA");

									statusFinish(STATUS_FINISH_OK_BUT_NO_DATA);
									finished = true;
								} else {
									if (D)
										Log.i(TAG, "STATUS_FINISH_OK");

									finished = true;
									statusFinish(STATUS_FINISH_OK);
								}
							} else if (aValues instanceof BGValues) {
								// BG records are valid only when the parsed count equals the
								// header's record count.
								if (((BGValues) aValues).getRecordList()
										.size() != ((BGHeader) aHeader)
										.getRecords()) {
									statusFinish(STATUS_FINISH_DATA_FORMAT_ERROR);
									finished = true;
								} else {
									if (((BGValues) aValues).getRecordList()
											.size() == 0) {
										statusFinish(STATUS_FINISH_OK_BUT_NO_DATA);
										finished = true;
									} else {
										statusFinish(STATUS_FINISH_OK);
										finished = true;
									}

								}
							} else {
								statusFinish(STATUS_FINISH_DATA_FORMAT_ERROR);
								finished = true;
							}
						} else {
							statusFinish(STATUS_FINISH_DATA_FORMAT_ERROR);
							finished = true;
						}
						
						if (aActivity != null) {
							((BlueToothActivity) aActivity).bRun = false;
						}
					} else {
						if (aActivity != null) {
							((BlueToothActivity) aActivity).bRun = false;
						}
						
						statusFinish(STATUS_FINISH_DATA_FORMAT_ERROR);
						finished = true;
					}
					
					// Stop the chat service 20 ms after reporting; because finished is already
					// set, the resulting lost message is absorbed.
					this.sendEmptyMessageDelayed(11, 20);
				}
				break;

			case 11:
				if (mChatService != null) {
					mChatService.stop();
				}
				break;

			// 蓝牙血糖模块数据返回
			case 20:
				String order = String.valueOf(msg.obj);
				// isInit is only set to false here, so the buffer is created once and keeps
				// growing across messages.
				if (isInit) {
					mStrBuffer = new StringBuffer();
					isInit = false;
				}
				mStrBuffer = mStrBuffer.append(order);
				// Only an exact length of 30 triggers parsing; a shorter buffer waits for more
				// chunks.
				if (mStrBuffer != null && mStrBuffer.length() != 30)
					break;

				System.out.println("mStrBuffer  "+mStrBuffer.toString());
				SinoBGValuesParser parser = SinoBGValuesParser.getInstance();
				aValues = parser.parseValuesHexData(mStrBuffer.toString());
				finished = true;
				statusFinish(STATUS_FINISH_OK);

				if (aActivity != null) {
					((BlueToothActivity) aActivity).bRun = false;
				}
				
				// Waits 3000 ms before stopping the service after a SINOCARE reading.
				this.sendEmptyMessageDelayed(11, 3000);
				break;
			default:
				break;
			}
		}
	};
	
	// The BroadcastReceiver that listens for discovered devices and
	// changes the title when discovery is finished
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			if (action == null) {
				return;
			}

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Devices that report no name are ignored, since the name filter needs one.
				if (device != null && device.getName() == null) {
					return;
				}
				
				if (getSkipIfNotPaired()) {
					if (D)
						Log.i(TAG, "checking none paired device");
					
					boolean bFoundPaired = false;
					// Compares MAC addresses without regard to case against the bonded list built
					// in prepareBluetoothAdapter.
					for (BTInfo aBTInfo : aPairedBTList) {
						if (device.getAddress().equalsIgnoreCase(aBTInfo.getDeviceAddress()))
							bFoundPaired = true;	
					}
					
					if (!bFoundPaired) {
						if (D)
							Log.i(TAG, "skip none paired device!");
						
						return;
					}
				}
				
				if (device != null && filterFoundBTDevice(device.getName())) {
					statusDeviceFound(device.getName());
					// Discovery is cancelled before pairing and connecting, and the first matching
					// device wins.
					mBluetoothAdapter.cancelDiscovery();
					device = mBluetoothAdapter.getRemoteDevice(device
							.getAddress());

					try {
						// Tries to pair with a fixed PIN; the connect below runs whether or not
						// pairing reports success.
						if (ClsUtils.pair(device, "0000")) {
							paireDevice(getResources().getString(
									R.string.pair_successful));
						}
					} catch (Resources.NotFoundException e) {
						// The handler has no case for -1, so this message is ignored.
						mHandler.sendEmptyMessage(-1);
						e.printStackTrace();
					} catch (Exception e) {
						mHandler.sendEmptyMessage(-1);
						e.printStackTrace();
					}

					// Attempt to connect to the device
					mChatService.connect(device, false);

					bDeviceFound = true;
				} else {
					System.out.println("not H&L device skip...");
				}

			} else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
				System.out.println("ACTION_NAME_CHANGED, skip...");

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// Reports not found only when no device matched during the whole scan, and ends
				// the session.
				if (!bDeviceFound) {
					statusDeviceNotFound();
					bRun = false;
					bDeviceFound = false;
				}
			}
		}
	};
	
	protected void setUserZone(int iUserZone) {
		this.iUserZone = iUserZone;
	}
	
	public void setConnectionTimeout(int iData) {
		iDefaultConnectionTimeout = iData;
	}
	
	public int getConnectionTimeout() {
		return iDefaultConnectionTimeout;
	}
	
	/**
	 * Fetches the default adapter lazily; it returns false when the device has no Bluetooth
	 * adapter or the lookup throws.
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
		
		if (mBluetoothAdapter != null) {
			ready = true;
		}
		
		return ready;
	}
	
	/**
	 * Extra name substrings accepted on top of the built-in ones checked in filterFoundBTDevice.
	 */
	protected void setBlueToothDeviceNameFilter(Vector<String> aVector) {
		aFilter = aVector;
	}
	
	protected void setSkipIfNotPaired(boolean skip) {
		bSkipDeviceIFNotPaired = skip;
	}
	
	protected boolean getSkipIfNotPaired() {
		return bSkipDeviceIFNotPaired;
	}
	
	protected void prepareBluetoothAdapter() {
		aActivity = this;
		
		// Check if the device support bluetooth or not
		if (mBluetoothAdapter == null) {
			try {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (mBluetoothAdapter == null) {
			BlueToothNotFound();
			return;
		} else {
			// Snapshot of bonded devices used by the skip-if-not-paired check; it is not refreshed
			// until this method runs again.
			aPairedBT = mBluetoothAdapter.getBondedDevices();
			aPairedBTList = new ArrayList<BTInfo>();
			
			if (aPairedBT.size() > 0) {
				for (BluetoothDevice device : aPairedBT) {
					aBTInfo = new BTInfo();
					aBTInfo.setDeviceName(device.getName());
					aBTInfo.setDeviceAddress(device.getAddress());
					aPairedBTList.add(aBTInfo);
				}
			}
		}
		
		try {
			// Unregistering first keeps the receiver from being registered twice; the exception
			// thrown when it was never registered is ignored.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		try {
			this.registerReceiver(mReceiver, filter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		IntentFilter filter2 = new IntentFilter(
				BluetoothDevice.ACTION_NAME_CHANGED);
		try {
			this.registerReceiver(mReceiver, filter2);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		try {
			this.registerReceiver(mReceiver, filter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void enableBTAdapter() {
		clearData();
		
		aActivity = this;
		
		// Asks the user to turn Bluetooth on with request code 2, which onActivityResult handles.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent,
					2);
		}
	}
	
	protected boolean isBTCommunicationRunning() {
		return bRun;
	}
	
	/**
	 * Stops the service, resets buffers and flags, cancels any scan and marks communication as not
	 * running.
	 */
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
	
	protected void startBTCommunication() {
		bBTRebond = false;
		
		// clearData sets bRun to false, so bRun has to be set to true after it.
		clearData();

		bRun = true;

		statusDetectingBTDevice();

		if (D)
			Log.d(TAG, "startBTCommunication()");

		// Initialize the BluetoothChatService to perform bluetooth connections
		if (mChatService == null) {
			// The chat service reports back through mHandler, which is how every message code
			// above reaches this class.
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

		// Results arrive asynchronously through mReceiver as ACTION_FOUND and
		// ACTION_DISCOVERY_FINISHED broadcasts.
		doDiscovery();
	}
	
	protected void forResume() {
		if (mChatService != null) {
			// Only start the service when it is in the initial state (0)
			if (mChatService.getState() == 0) {
				// Start the Bluetooth chat services
				mChatService.start();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D)
			Log.d(TAG, "onActivityResult " + resultCode);

		switch (requestCode) {
		// Request code 1 expects the device address in the EXTRA_DEVICE_ADDRESS extra and connects
		// to that device directly.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				String address = data.getExtras().getString(
						BlueToothActivity.EXTRA_DEVICE_ADDRESS);
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				// Attempt to connect to the device
				mChatService.connect(device, false);
			}
			break;
		case 2:
			// Refusal to enable Bluetooth is reported the same way as a missing adapter.
			if (resultCode != Activity.RESULT_OK) {
				if (D)
					Log.d(TAG, "BT not enabled");
				BlueToothNotFound();
			}
			break;
		default:
			break;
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops the chat service and drops it, so a later startBTCommunication creates a new one.
		if (mChatService != null)
			mChatService.stop();
		
		mChatService = null;
		
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		
		if (D)
			Log.e(TAG, "--- ON DESTROY ---");
		
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDb = DbHelper.getDb();
	}
	
	/**
	 * Resets per-session state before a new session; it does not touch the SINOCARE text buffer.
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
	
	// Stores one received byte and detects the 0xF7 0xF8 end marker
	private void parseInputData(int iData) {
		// Bytes beyond the buffer capacity are dropped silently.
		if (iDataLength >= byteData.length) {
			return;
		}
		iDataLength++;
		byteData[iDataLength - 1] = (byte) iData;

		// The F7 F8 end marker only counts after more than 287 bytes have arrived, so a marker at
		// bytes 100 and 101 is treated as data.
		if (iDataLength > 287 && !bReadFinished) {
			if (((byte) iData == (byte) 0xF8)
					&& (byteData[iDataLength - 2] == (byte) 0xF7)) {
				bReadFinished = true;
			}
		}
	}
	
	private void doDiscovery() {
		if (D)
			Log.d(TAG, "doDiscovery()");

		// If we're already discovering, stop it
		if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}

		// Request discover from BluetoothAdapter
		mBluetoothAdapter.startDiscovery();
	}
	
	private boolean filterFoundBTDevice(String sBTName) {
		if (sBTName == null) {
			return false;
		}

		// The built-in substrings are checked only for names of 4 or more characters, so
		// "BT-BPM-01" is accepted here without any custom filter.
		if (sBTName.length() >= 4) {
			if (sBTName.indexOf("ISSC") != -1 || sBTName.indexOf("BT-BPM") != -1 || sBTName.indexOf("BT-BGM") != -1) {
				
				return true;
			}
		}
		
		if (aFilter == null) {
			return false;
		}
		
		for (String sName : aFilter) {
			if (sBTName.indexOf(sName) != -1) {
				return true;
			}
		}
		
		return false;
	}
	
	// Bluetooth not available
	protected abstract void BlueToothNotFound();

	// Searching for devices
	protected abstract void statusDetectingBTDevice();

	// 设备找到
	protected abstract void statusDeviceFound(String name);

	// 设备未找到
	protected abstract void statusDeviceNotFound();

	// 设备连接
	protected abstract void statusDeviceConnected();

	// current connected device address is
	protected abstract void statusGetConnectedBTDeviceMacAddress(String address);

	//傳輸數據
	protected abstract void statusTransferingData();

	protected abstract void statusConnectionLost();

	protected abstract void statusConnectionFail();

	// 完成
	protected abstract void statusFinish(int iStatus);

	/**
	 * Receives the localized pairing-success text after ClsUtils.pair returns true.
	 */
	protected abstract void paireDevice(String msg);

	// try connect BT via pairing
	protected abstract void statusTryBTPairing(String msg);
}
