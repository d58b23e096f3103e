/*
 * A base fragment for health-check screens that finds a Bluetooth measuring device, pairs with it,
 * talks to it through a BluetoothChat2Service and turns its replies into a result.
 * prepareBluetoothAdapter registers the broadcast receiver and snapshots the bonded devices;
 * startBTCommunication resets the buffers, restarts the service and starts discovery. From there
 * the receiver connects to a matching device, and mHandler runs the rest as a message-driven state
 * machine. It sends device-specific commands, collects bytes or hex strings, picks a parser by the
 * connected device's name and reports through the abstract status callbacks that subclasses
 * implement. submitData and getHealthAdvice post the outcome over HTTP, and onDestroy releases the
 * service, the receiver and any pending messages.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.base.BlueToothBaseActivity;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bpandbg.BTInfo;
import com.galvevio.mobile.bpandbg.HeadDataParser;
import com.galvevio.mobile.db.DbAdapter;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.BORawDataParser;
import com.galvevio.mobile.parser.BodyCompositionParser;
import com.galvevio.mobile.parser.BodyTemperatureParser;
import com.galvevio.mobile.parser.ECGDynamicDataParser;
import com.galvevio.mobile.parser.ECGStaticDataParser;
import com.galvevio.mobile.parser.MulRawDataParser;
import com.galvevio.mobile.parser.Parser;
import com.galvevio.mobile.service.BluetoothChat2Service;
import com.galvevio.mobile.util.Base64;
import com.galvevio.mobile.util.ByteHexHelper;
import com.galvevio.mobile.util.ClsUtils;
import com.galvevio.mobile.util.CommandUitls;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.StringUtils;
import com.galvevio.mobile.widget.DateTimePickerDialog;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;

/**
 * 蓝牙测试基类
 */
public abstract class BlueToothBase2 extends Fragment{

	/** 调试 **/
	protected static final boolean D = true;
	/** 调试标签 **/
	protected static final String TAG = "anycheck-BlueTooth";
	/**
	 * These two timeout keys are public constants that nothing in this class reads.
	 */
	public static final String TIMEOUT_TIME_CONNETION = "TIMEOUT_TIME_CONNETION";
	public static final String TIMEOUT_DATA_BUFFER = "TIMEOUT_DATA_BUFFER";
	/** 获得捆绑的蓝牙设备MAC地址 **/
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	/**
	 * Finish codes for statusFinish. The handler passes the identically named codes from
	 * BlueToothBaseActivity instead.
	 */
	public static int STATUS_FINISH_DATA_FORMAT_ERROR = 9999;
	public static int STATUS_FINISH_OK = 8888;
	public static int STATUS_TRANSFERING_DATA = 7777;
	public static int STATUS_FINISH_OK_BUT_NO_DATA = 6666;
	/**
	 * This field is static, so setConnectionTimeout changes it for every instance. It is the
	 * delay, 8000 ms by default, between the handler's msg 8/arg 0 and the timeout message 6.
	 */
	protected static int iDefaultConnectionTimeout = 8000;
	public String Overall;
	protected DbAdapter mDb;
	protected boolean bRun = false;
	protected boolean finished = false;
	private final int MSG_HELLO = 0;
	protected Object aHeader;
	protected Object aValues;
	protected TextView editText_date;
	protected AnyCheckApplication appContext;
	/**
	 * Static and shared by all instances. The handler clears bRun after a result only when this is
	 * non-null, and it is set by prepareBluetoothAdapter and enableBTAdapter.
	 */
	protected static Activity aActivity = null;
	protected String mConnectedDeviceName = null;
	protected String mConnectedDeviceAddress = null;
	protected BluetoothAdapter mBluetoothAdapter = null;
	protected BluetoothChat2Service mChatService = null;

	protected ByteBuffer bufInputData = ByteBuffer.allocate(11);
	protected int iDataLength = 0;
	/**
	 * The receive buffer for single-byte reads, filled in order up to iDataLength. clearData
	 * replaces it with a 3500-byte array, so its 1024-byte size holds only until the first start
	 * or stop.
	 */
	protected byte[] byteData = new byte[1024];
	/**
	 * clearData fetches this parser instance again on each reset.
	 */
	protected HeadDataParser aParser = HeadDataParser.getInstance();
	protected boolean bDeviceFound = false;
	protected boolean bBTRebond = false;
	protected Set<BluetoothDevice> aPairedBT = null;
	protected ArrayList<BTInfo> aPairedBTList = null;
	protected BTInfo aBTInfo = null;
	/**** 常见新的串口通信测量数据处理流程 ****/
	protected boolean isInit = true;
	/**
	 * Set once one of the byte collectors or the hex-string splice decides a frame is complete. It
	 * gates the timeout message 6 and the parse of the first device branch.
	 */
	protected boolean bReadFinished = false;

	/**
	 * Accumulates the hex-string chunks of message 21 until the end marker arrives. A new buffer
	 * is made whenever isInit is true.
	 */
	private StringBuffer strBuffer = null;
	/**
	 * Name substrings supplied by the subclass and consulted by filterFoundBTDevice. While it is
	 * null, only the built-in substrings can match.
	 */
	private Vector<String> aFilter = null;
	protected boolean bSkipDeviceIFNotPaired = false;
	/**
	 * Captured from testFlag in startBTCommunication and handed to every BluetoothChat2Service
	 * this class creates.
	 */
	private String mFlag;

	/**
	 * Holds the spliced ECG hex data produced in message 21, which message 6 passes to
	 * ECGStaticDataParser.
	 */
	protected StringBuffer buffer = null;

	/** 切换数据 **/
	protected Handler mHandler = new Handler() {

		// Each message first reads the connected name from the service. If the service is missing,
		// a new one is built with the stored mFlag, and in that case the name stays null for this
		// message. Every branch below that picks a parser by name therefore does nothing for that
		// message.
		@Override public void handleMessage(Message msg) {
			String mConnectedDeviceNameStr = null;
			if (mChatService != null) {
				mConnectedDeviceNameStr = mChatService.getDeviceName();
			} else {
				mChatService = new BluetoothChat2Service(mHandler, mFlag);
			}
			switch (msg.what) {
			case 1:// 蓝牙设置改变
				if (D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				case 3:// 连接成功
					// 500 ms after the link is up, message 8 with arg 9 sends the opening commands
					// that fit the device name.
					sendMessageDelayed(obtainMessage(8, 9, -1), 500);
					break;
				case 6:// 连接失败
					if (mChatService != null) {
						try {
							mChatService.stop();
							// Stopping and then starting the service again puts it back into a
							// state where it can accept a new connection attempt.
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
			case 2:// 读取单个字节
				// Each byte is appended by parseInputData. Once the end pattern is seen, a timeout
				// message 6 follows 10 ms later so that parsing happens on a later turn of the
				// loop.
				parseInputData(msg.arg1);
				if (bReadFinished) {
					sendEmptyMessageDelayed(6, 10);
				}
				break;
			case 3:// 写指令
				byte[] writeBuf = (byte[]) msg.obj;
				String writeMessage = new String(writeBuf);
				System.out.println(writeMessage + "---------writeMessage------");
				break;
			case 6:// 超时处理
				// 更新数据
				Log.i(TAG, "read time out, finised status = " + finished);
				System.out.println(byteData);
				
				if(mConnectedDeviceNameStr!=null) {
					if(mConnectedDeviceNameStr.equals("BeneCheck")) {
						// This guard makes the branch parse only once per frame. Repeated 6
						// messages, for example the 8000 ms timeout that follows a completed read,
						// are ignored while finished is true or before bReadFinished is set.
						if (finished || !bReadFinished) break;
						// Takes 31 bytes, the same count that askMulData needs before it marks the
						// read finished.
						byte[] bCholesterol = ByteHexHelper.cutOutByte(byteData, 31);
						String sCholesterol = ByteHexHelper.bytesToHexString(bCholesterol);
						System.out.println("sCholesterol："+sCholesterol);
						MulRawDataParser cHOLRawDataParser = MulRawDataParser.getInstance();
						aValues = cHOLRawDataParser.parseValuesHexData(sCholesterol);
						finished = true;
						statusFinish(BlueToothBaseActivity.STATUS_FINISH_OK);
						System.out.println("--------------111");
						if (aActivity != null) {
							bRun = false;
						}
					}else if(mConnectedDeviceNameStr.equals("PC80B")){
						// Unlike the branch above, this one does not check finished or
						// bReadFinished. It parses whatever the buffer holds when message 6
						// arrives.
						statusTransferingData();
						ECGStaticDataParser ecgRawDataParser = ECGStaticDataParser.getInstance();
						aValues = ecgRawDataParser.parseValuesHexData(buffer);
						finished = true;
						statusFinish(BlueToothBaseActivity.STATUS_FINISH_OK);
						System.out.println("--------------2222");
						if (aActivity != null) {
							bRun = false;
						}
					}
				}
				break;

			case 8:// 发送指令
				if (D) Log.i(TAG, "MESSAGE_SEND_DATA: " + msg.arg1);
				switch (msg.arg1) {
				case 0:
					System.out.println("iDefaultConnectionTimeout");
					// This is the final wait. For the first device name, the echo is sent, message
					// 8/arg 0 follows 30000 ms later, and message 6 comes after a further 8000 ms
					// by default, about 38 s in all unless earlier data triggers it.
					sendEmptyMessageDelayed(6, iDefaultConnectionTimeout);
					break;
				case 9:
					if(mConnectedDeviceNameStr!=null){
					if(mConnectedDeviceNameStr.equals("BeneCheck")) {
						// 发送指令
						byte[] bt = CommandUitls.getEcho();
						mChatService.write(bt);
						sendMessageDelayed(obtainMessage(8, 0, -1), 30000);
					}else if(mConnectedDeviceNameStr.equals("PC80B")) {
						byte[] bt = CommandUitls.sendACK();
						mChatService.write(bt);
					}else if(mConnectedDeviceNameStr.equals("PC-60NW-1")){
						// The four request commands are written back to back in this order, each
						// through the same service.
						byte[] bt =  CommandUitls.askO2CmdHeadOn();
						mChatService.write(bt);
						bt = CommandUitls.askO2CmdHeartbeatOn();
						mChatService.write(bt);
						byte[] b2 = CommandUitls.askO2CmdSlaveOn();
						mChatService.write(b2);
						byte[] bt3 = CommandUitls.askO2CmdWaveOn();
						mChatService.write(bt3);
					}else if(mConnectedDeviceNameStr.equals("Electronic Scale")){
						// The subclass is asked through paireDevice for the first missing profile
						// field, checked in the order height, age, sex. Only when all three are
						// present is the body-composition command written.
						if(appContext.height.equals("")) {
							paireDevice("height");
						}else {
							  // An age of 0 or anything under 10 counts as missing. For example,
							  // age 9 triggers paireDevice("age").
							  if(appContext.age==0||appContext.age<10) {
								  paireDevice("age");
							  }else {
								  if(appContext.sex.equals("")) {
									  paireDevice("sex");
								  }else {
									  // Only the first three characters of the height are parsed.
									  // A height of "175cm" gives 175, and "8" gives 8, because
									  // Math.min keeps short strings whole. A non-numeric prefix
									  // would make parseInt throw.
									  mChatService.write(CommandUitls.askBodyCompCmd(1, appContext.age,Integer.parseInt(appContext.height.substring(0,Math.min(3, appContext.height.length())))));
								  }  
							  }
						  }
					}
					}
					break;
				default:
					break;
				}
				break;
			case 4:// 获得蓝牙
				// The connected name and address arrive in the message bundle and are forwarded to
				// the subclass callbacks.
				mConnectedDeviceName = msg.getData().getString("device_name");
				mConnectedDeviceAddress = msg.getData().getString("device_adress");
				statusDeviceConnected();
				statusGetConnectedBTDeviceMacAddress(mConnectedDeviceAddress);
				break;
			case 5:// 读信息
				String sOrder = String.valueOf(msg.obj);
				// msg.obj carries a decimal string for one byte value. askRespData appends it, and
				// a 3 ms message 6 follows once the frame is complete.
				askRespData(Integer.valueOf(sOrder));
				if (bReadFinished) {
					sendEmptyMessageDelayed(6, 3);
				}
				break;
			case 7:
				String mulOrder = String.valueOf(msg.obj);
				// Same pattern as message 5, but askMulData needs 31 bytes to finish instead of 8.
				askMulData(Integer.valueOf(mulOrder));
				String out = ByteHexHelper.bytesToHexString(byteData);
				System.out.println("接收到的段的指令"+out);
				if (bReadFinished) {
					sendEmptyMessageDelayed(6, 10);
				}
				break;
			case 21:
				String s2 = "a5aa";
				String order = (String) msg.obj;
				// Chunks whose first nine characters equal this prefix are dropped before
				// accumulation. Shorter chunks skip the test and are always appended.
				if (order.length() >= 9) {
					String subOrder = order.substring(0, 9);
					if (subOrder.equals("a5550e800")) {
						break;
					}
				}
				try {
					if (isInit) {
						strBuffer = new StringBuffer();
						buffer = new StringBuffer();
						isInit = false;
					}
					
					System.out.println("拼接order:"+order);
					strBuffer = strBuffer.append(order);

					// A chunk equal to the decoded marker ends the transfer. Everything
					// accumulated so far is spliced around the separator "a5aa" into buffer, and
					// message 6 is scheduled so that the static ECG parser runs.
					if (order.equals(Base64.decode("zuwjzuHgzuU0zf=="))) {
						try {
							buffer = StringUtils.spliceEcg(strBuffer.toString(), s2);
						}catch(Exception e) {
							// The failed transfer is dropped, so the measurement asked for next starts anew.
							isInit = true;
							sendEmptyMessageDelayed(66, 3);
							break;
						}
						bReadFinished = true;
						// Resetting isInit makes the next chunk start fresh strBuffer and buffer
						// objects.
						isInit = true;
						sendEmptyMessageDelayed(6, 3);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case 66:
				Toast.makeText(getActivity(), "心电数据解析错误，请重新测量！", Toast.LENGTH_SHORT).show();
				break;
			case 20:
				if(mConnectedDeviceNameStr.equals("PC-60NW-1")) {
				String order2 = String.valueOf(msg.obj);
				// An empty payload is ignored, so no finish callback fires for it.
				if(order2!=null&&!"".equals(order2)) {
					BORawDataParser aBORawDataParser = BORawDataParser.getInstance();
					aValues = aBORawDataParser.parseValuesHexData(order2);
					// 返回结果
					statusFinish(BlueToothBaseActivity.STATUS_FINISH_OK);
					// 显示结果
					System.out.println("--------------333");
					if (aActivity != null) {
						bRun = false;
					}
				}}
				break;
				
			case 22:
				String order3 = (String) msg.obj;
				// Frames with the same nine-character prefix as in message 21 are skipped. Every
				// other frame is parsed on its own and reported as a finished result straight
				// away, with no buffering.
				if(order3.length()>=9 ) {
                    String subOrder = order3.substring(0, 9);
					if(subOrder.equals("a5550e800")){
						break;
					}
				}
				dataParser =  ECGDynamicDataParser.getInstance();
				aValues = dataParser.parseValuesHexData(order3);
				System.out.println("STATUS_FINISH_OKSTATUS_FINISH_OKSTATUS_FINISH_OK");
				statusFinish(BlueToothBaseActivity.STATUS_FINISH_OK);
				System.out.println("--------------444");
				if (aActivity != null) {
					bRun = false;
				}
				break;
			case 23:
				byte[] bs = (byte[])msg.obj;
				int arg = msg.arg1;
					byte[] ontBuffer = ByteHexHelper.cutOutByte(bs, arg);
					System.out.println("ontBuffer指令：   "+ByteHexHelper.bytesToHexString(ontBuffer)+"   size:"+ByteHexHelper.bytesToHexString(ontBuffer).length());
					// An exact match with this 8-byte reply is reported as a data-format error and
					// not parsed. Any other reply goes to BodyCompositionParser together with its
					// length.
					if(ByteHexHelper.bytesToHexString(ontBuffer).equals("fd31000000000031")){
						statusFinish(BlueToothBaseActivity.STATUS_FINISH_DATA_FORMAT_ERROR);
						break;
					}else {
						BodyCompositionParser parser = BodyCompositionParser.getInstance();
						aValues = parser.parseValuesHexData(bs,arg);
						finished = true;
						statusFinish(BlueToothBaseActivity.STATUS_FINISH_OK);
						System.out.println("--------------555");
						if (aActivity != null) {
							bRun = false;
						}

						}
				break;

			case 24:
				byte[] tempbs = (byte[])msg.obj;
				int tempbyteslen = msg.arg1;
				// The trimmed copy is used only for the log line. The parser receives the whole
				// array and the length.
				byte[] ont =  ByteHexHelper.cutOutByte(tempbs,tempbyteslen);
				System.out.println("ontBuffer指令：   "+ByteHexHelper.bytesToHexString(ont)+"   size:"+ByteHexHelper.bytesToHexString(ont).length());
				BodyTemperatureParser temperatureParser = BodyTemperatureParser.getInstance();
				aValues = temperatureParser.parseValuesHexData(tempbs, tempbyteslen);
				finished = true;
				statusFinish(BlueToothBaseActivity.STATUS_FINISH_OK);
				System.out.println("--------------6666");
				if (aActivity != null) {
					bRun = false;
				}

				break;
			case 9:
				// Clearing every pending message cancels any scheduled timeout or command, so a
				// delayed 6 or 8 cannot act on a connection that has ended.
				removeCallbacksAndMessages(null);
				if (finished)
					finished = false;
				System.out.println("-----------连接断开--------------");
				break;
               case 10:
				   removeCallbacksAndMessages(null);
				   // If a result was already delivered, the failure is absorbed and finished is
				   // reset. Otherwise the subclass is told that the connection failed.
				   if (finished)
					   finished = false;
				   else
					   statusConnectionFail();
				   break;
				case 11:
					if (mChatService != null) {
						mChatService.stop();
					}
					break;
			default:break;
			}
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		// Connection drops end at statusConnectionLost. A discovered device is filtered by name,
		// and optionally by the bonded list, before it is paired and connected. When discovery
		// finishes without a match, the subclass is told that no device was found.
		@Override public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				System.out.println("action----" + action);
				if (action != null) {
					// 断开连接
					if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
						System.out.println("断开了----");
						statusConnectionLost();
						return;
					}
					if (BluetoothDevice.ACTION_FOUND.equals(action)) {
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						// Devices that report no name are ignored, because every later test
						// depends on the name.
						if (device != null && device.getName() == null) return;
						if (getSkipIfNotPaired()) {
							Log.i(TAG,"checking none paired device");
							boolean bFoundPaired = false;
							// aPairedBTList is built in prepareBluetoothAdapter, so that method
							// has to run before discovery when skipping unpaired devices is turned
							// on.
							for (BTInfo aBTInfo : aPairedBTList) {
								if (device.getAddress().equalsIgnoreCase(aBTInfo.getDeviceAddress())) bFoundPaired = true;
							}
							if (!bFoundPaired) {
								Log.i(TAG,"skip none paired device!");
								return;
							}
						}
						if (device != null && filterFoundBTDevice(device.getName())) {
							statusDeviceFound(device.getName());
							// Discovery is cancelled before pairing and connecting, and the device
							// is looked up again from the adapter by its address.
							mBluetoothAdapter.cancelDiscovery();
							device = mBluetoothAdapter.getRemoteDevice(device.getAddress());
							if (!device.getName().equals("AET-R121")) {
								// "0000" is the PIN by default, and the three names listed in the
								// else-if get "6666". A pairing failure is only logged, and the
								// connect is attempted anyway.
								String pin = "0000";
								if(device.getName().equals("BeneCheck")) {
									pin = "0000";
								}else if(device.getName().equals("creative wireless")||device.getName().equals("PC-60NW-1")||device.getName().equals("PC80B")) {
									pin = "6666";
								}
								try {
									ClsUtils.pair(device, pin);
								} catch (Resources.NotFoundException e) {
									if (D) e.printStackTrace();
								} catch (Exception e) {
									if (D) e.printStackTrace();
								}
								mChatService.connect(device, false);
								bDeviceFound = true;
							} else {
								System.out.println("not H&L device skip...");
								mChatService.connect(device, false);
								bDeviceFound = true;
							}
						}
					} else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
						System.out.println("ACTION_NAME_CHANGED, skip...");
					} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
						// Reported only when no accepted device turned up during this discovery
						// run. bRun is cleared so that the screen shows communication as stopped.
						if (!bDeviceFound) {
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
	 * Gets the adapter once. If Bluetooth is switched off, it is switched on directly through
	 * enable, without asking the user.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = AnyCheckApplication.getInstance();

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(getActivity(), "没有蓝牙模块", Toast.LENGTH_LONG).show();
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// 开启
				mBluetoothAdapter.enable();
			}
		}
	}

	public void setConnectionTimeout(int iData) {
		iDefaultConnectionTimeout = iData;
	}

	public int getConnectionTimeout() {
		return iDefaultConnectionTimeout;
	}

	/**
	 * Tries to fetch the default adapter lazily and reports whether one exists. It does not check
	 * whether Bluetooth is enabled.
	 */
	public boolean isBlueToothReady() {
		if (mBluetoothAdapter == null) {
			try {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			} catch (Exception e) {
				if (D) e.printStackTrace();
				return false;
			}
		}
		if (mBluetoothAdapter == null) return false;
		return true;
	}

	/** 子类需实现的方法 **/
	abstract protected void BlueToothNotFound();
	abstract protected String testFlag();

	abstract protected void statusDeviceNotFound();
	abstract protected void statusDeviceFound(String sDeviceName);
	abstract protected void statusTryBTPairing(String sDeviceName);
	abstract protected void statusSendRequest();
	abstract protected void statusTransferingData();
	abstract protected void statusGetConnectedBTDeviceMacAddress(String sMacAddr);
	abstract protected void statusDetectingBTDevice();
	abstract protected void statusDeviceConnected();
	abstract protected void statusFinish(int iStatus);
	protected abstract void statusConnectionFail();
	protected abstract void statusConnectionLost();

	abstract protected void autoSubmit();//单次测量自动提交

	abstract protected void paireDevice(String mark);
	/**
	 * The vector is kept by reference, so later changes to it affect matching.
	 */
	protected void setBlueToothDeviceNameFilter(Vector<String> aVector) {
		aFilter = aVector;
	}

	protected void setSkipIfNotPaired(boolean bSkip) {
		bSkipDeviceIFNotPaired = bSkip;
	}
	protected boolean getSkipIfNotPaired() {
		return bSkipDeviceIFNotPaired;
	}

	/**
	 * Must run before startBTCommunication. It stores the activity, calls BlueToothNotFound and
	 * returns early when there is no adapter, copies the bonded devices into BTInfo entries and
	 * registers mReceiver once for each of the five actions. A failed registration is only logged.
	 */
	protected void prepareBluetoothAdapter() {
		aActivity = getActivity();
		if (mBluetoothAdapter == null) {
			try {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			} catch (Exception e) {
				if (D) e.printStackTrace();
			}
		}
		if (mBluetoothAdapter == null) {
			BlueToothNotFound();
			return;
		}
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

		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		try {getActivity().registerReceiver(mReceiver, intentFilter);} catch (Exception e) {if (D) e.printStackTrace();}
		intentFilter = new IntentFilter(BluetoothDevice.ACTION_NAME_CHANGED);
		try {getActivity().registerReceiver(mReceiver, intentFilter);} catch (Exception e) {if (D) e.printStackTrace();}
		intentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		try {getActivity().registerReceiver(mReceiver, intentFilter);} catch (Exception e) {if (D) e.printStackTrace();}
		intentFilter = new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST");
		try {getActivity().registerReceiver(mReceiver, intentFilter);} catch (Exception e) {if (D) e.printStackTrace();}
		intentFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		try {getActivity().registerReceiver(mReceiver, intentFilter);} catch (Exception e) {if (D) e.printStackTrace();}
	}

	/**
	 * Resets the read state and, if Bluetooth is off, asks the user to enable it. The answer comes
	 * back through onActivityResult under request code 2.
	 */
	protected void enableBTAdapter() {
		clearData();
		aActivity = getActivity();
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 2);
		}
	}

	protected boolean isBTCommunicationRunning() {
		if (bRun) return true; else return false;
	}

	/**
	 * The read buffers are reset only when a service exists. Discovery is cancelled and bRun is
	 * cleared in every case.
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

	/**
	 * clearData runs before bRun is set to true, because it sets bRun to false. Reversing the two
	 * would leave communication marked as not running.
	 */
	protected void startBTCommunication() {
		bBTRebond = false;
		clearData();
		bRun = true;
		statusDetectingBTDevice();
		if (D) Log.d(TAG, "startBTCommunication()");

		if (mChatService == null) {
			mFlag = testFlag();
			if (D) Log.d(TAG, "mChatService == null");
			// The first call creates and starts the service with the subclass flag. Later calls
			// stop the existing one, wait 100 ms and start it again before discovery begins.
			mChatService = new BluetoothChat2Service(mHandler, mFlag);
			mChatService.start();
		} else {
			if (D) Log.d(TAG, "mChatService != null");
			try {
				mChatService.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				Thread.sleep(100);
				mChatService.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// 蓝牙检测并自动连接
		doDiscovery();
	}

	protected void forResume() {
	}

	/**
	 * Request 1 connects to an address chosen in a device list. Request 2 is the enable prompt
	 * from enableBTAdapter, and a refusal ends in BlueToothNotFound.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D) Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {
		case 1:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == BlueToothBaseActivity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(EXTRA_DEVICE_ADDRESS);
				// Get the BLuetoothDevice object
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
				// Attempt to connect to the device
				mChatService.connect(device, false);
			}
			break;
		case 2:
			// When the request to enable Bluetooth returns
			if (resultCode != BlueToothBaseActivity.RESULT_OK) {
				// Bluetooth is not enabled or not detected
				Log.d(TAG, "BT not enabled");
				BlueToothNotFound();
			}
			break;
		}
	}
	@Override public synchronized void onPause() {
		super.onPause();
		if (D) Log.e(TAG, "- ON PAUSE -");
	}

	@Override public void onStop() {
		super.onStop();
		if (D) Log.e(TAG, "-- ON STOP --");
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// The connection and the device receiver are released here, not at stop: onCreate alone
		// registers the receiver, so a page back on screen could no longer find its device.
		if (mChatService != null) {
			// The timer is closed after stop, then the reference is cleared so that the handler's
			// lazy path builds a new service if a message still arrives.
			mChatService.stop();
			mChatService.closeTimer();
		}
		mChatService = null;
		try {
			getActivity().unregisterReceiver(mReceiver);
		} catch (Exception e) {}
		// Pending delayed messages are dropped here, so none of them can call back into a
		// destroyed fragment.
		mHandler.removeCallbacksAndMessages(null);
		if (D) Log.e(TAG, "--- ON DESTROY ---");
	}

	public void onBackPressed() {
		super.getActivity().onBackPressed();
	}

	/**
	 * This is the common reset for a new measurement. It clears the running and finished flags,
	 * the byte count and the completion flag, and allocates a new 3500-byte buffer.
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

	private void parseInputData(int iData) {
		// When the buffer is full, further bytes are silently discarded.
		if (iDataLength >= byteData.length) return;
		iDataLength++;
		byteData[iDataLength - 1] = (byte) iData;
		// 以 0xF7 0xF8 结尾时读取完成
		if (iDataLength > 287 && !bReadFinished && (byte) iData == -8 && byteData[iDataLength - 2] == -9) {
			bReadFinished = true;
		}
	}

	private void askRespData(int iData) {
		if (iDataLength >= byteData.length) return;
		iDataLength++;
		byteData[iDataLength - 1] = (byte) iData;
		System.out.println(iDataLength+"  iDataLength  "+iData);
		// A frame is complete once it has at least 8 bytes and its first byte is 0xFF. A stream
		// that starts with any other byte never finishes here.
		if (iDataLength > 7 && !bReadFinished && byteData[0]==-1) {
			System.out.println("bReadFinishedbReadFinished");
			bReadFinished = true;
		}
	}
	private void askMulData(int iData) {
		if (iDataLength >= byteData.length) return;
		iDataLength++;
		byteData[iDataLength - 1] = (byte) iData;
		System.out.println(iDataLength+"  iDataLength  "+iData);
		// The read is marked complete on the 31st byte, whatever the content.
		if (iDataLength > 30 && !bReadFinished) {
			System.out.println("bReadFinishedbReadFinished");
			bReadFinished = true;
		}
	}
	/**
	 * A running discovery is cancelled before a new one starts, and the result arrives as
	 * ACTION_FOUND and ACTION_DISCOVERY_FINISHED broadcasts to mReceiver.
	 */
	private void doDiscovery() {
		if (D) Log.d(TAG, "doDiscovery()");
		// If we're already discovering, stop it
		if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) mBluetoothAdapter.cancelDiscovery();
		// Request discover from BluetoothAdapter
		mBluetoothAdapter.startDiscovery();
	}

	/**
	 * A name of four or more characters matches if it contains any of the three built-in
	 * substrings. Otherwise each subclass filter entry is tested as a substring. For example, a
	 * filter of "ABC" accepts "XABC-1", and a null filter rejects everything that the built-in
	 * check missed.
	 */
	private boolean filterFoundBTDevice(String sBTName) {
		if (sBTName == null) return false;
		if (sBTName.length() >= 4) {
			if (sBTName.indexOf("ISSC") != -1 || sBTName.indexOf("BT-BPM") != -1 || sBTName.indexOf("BT-BGM") != -1) { return true; }
		}
		if (aFilter != null) {
			for (String sName : aFilter) {
				if (sBTName.indexOf(sName) != -1) return true;
			}
		} else return false;
		return false;
	}

	@Override public void onResume() {
		super.onResume();
		if (D) Log.e(TAG, "-- ON ONRESUME --");
	}
	/**
	 * 描述：提交数据.
	 * 
	 * @param dataJson
	 *            健康数据
	 * @param accountId
	 *            用户账户id
	 * @param dataType
	 *            数据类型
	 * @param parser
	 *            提交解析类
	 * @param callbackData
	 */
	protected void submitData(String dataJson, String accountId, String dataType, Parser<? extends AutoType> parser, ObserverCallBack callbackData) {
		// The three values are sent as POST parameters. A JSONException while the request is built
		// is only logged, so callbackData is never invoked in that case.
		HashMap<String, String> baseParams = new HashMap<String, String>();
		baseParams.put("accountId", accountId);
		baseParams.put("dataType", dataType);
		baseParams.put("dataJson", dataJson);

		try {
			AnsynHttpRequest.requestByPost(getActivity(), "https://api.example/data/collection", "", callbackData, Constants.SUBMIT_DATA_METHOD, baseParams, false, false, parser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 描述：获取健康建议.
	 * 
	 * @param recordId
	 *            记录id
	 * @param dataType
	 *            数据类型
	 * @param parser
	 *            解析类
	 * @param callbackData
	 */
	protected void getHealthAdvice(String recordId, String dataType, Parser<? extends AutoType> parser, ObserverCallBack callbackData) {
		// Same request pattern as submitData, with the record id and data type as parameters.
		HashMap<String, String> baseParams = new HashMap<String, String>();
		baseParams.put("recordId", recordId);
		baseParams.put("dataType", dataType);

		try {
			AnsynHttpRequest.requestByPost(getActivity(), "https://api.example/data/advice", "", callbackData, Constants.GET_ADVICE_METHOD, baseParams, false, false, parser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The picker opens at the current time and writes the chosen moment into editText_date, which
	 * the subclass must have assigned before this is called.
	 */
	public void showDialog() {
		final DateTimePickerDialog dialog = new DateTimePickerDialog(getActivity(), System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				editText_date.setText(getStringDate(date));
			}
		});
		dialog.show();
	}
	public static String getStringDate(Long date) {
		// A new formatter is made on each call, giving a year-month-day date and a 24-hour time to
		// the second.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(date);
		return dateString;
	}
	/*
	 * 吐丝提示
	 */
	public void toast(final String str) {
		// Returns quietly when the fragment is detached, and otherwise posts the toast to the UI
		// thread so that it can be called from any thread.
		final Activity activity = getActivity();
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
		    @Override
			public void run() {
		    	Toast.makeText(activity,str, Toast.LENGTH_SHORT).show();
			}
        });
	}
	public void showMyDialog(boolean b) {
		// Each true call builds and shows a new dialog and overwrites loadingDialog. A later false
		// call dismisses only the most recent one.
		if(b) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, null);// 得到加载view
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
			ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
			TextView view = (TextView) v.findViewById(R.id.tipTextView);
			// 加载动画
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_my_animation);
			// 使用ImageView显示动画
			spaceshipImage.startAnimation(hyperspaceJumpAnimation);
			loadingDialog = new Dialog(getActivity(), R.style.loading_dialog);// 创建自定义样式dialog
			loadingDialog.setCancelable(true);
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			loadingDialog.show();
		}else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}
	/**
	 * Assigned from ECGDynamicDataParser.getInstance every time message 22 arrives.
	 */
	private ECGDynamicDataParser dataParser = null;
	public Dialog loadingDialog = null;
}
