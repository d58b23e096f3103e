/*
 * Drives an ECG measurement screen: it starts a receiving service, requests device discovery by
 * broadcast, animates a search bar, and switches between search, status and connected panels as
 * Bluetooth state broadcasts arrive. Once a device connects, a delayed thread registers mHandler2
 * with StaticReceive, so wave, prepare and result messages reach it; these resume drawing, set the
 * gain and, on a result, cut the buffered ECG text into 400-character detail beans. After a
 * measurement, the round button serializes duration, details and time to JSON and submits them,
 * and callbackData resets the state on success. The drawing thread starts in onResume, pauses in
 * onPause and stops in onDestroy, which also releases the service and both receivers.
 */
package com.galvevio.mobile.ui.fragment.healthcheck4;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvevio.mobile.OnReplaceActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ECGRecord;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.ElectrocardioDetailBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.JsonUtil;
import com.galvevio.mobile.widget.RoundProgressBar;
import com.galvevio.mobile.xindian.BackGround;
import com.galvevio.mobile.xindian.DrawThreadPC80B;
import com.galvevio.mobile.xindian.MyBluetoooth;
import com.galvevio.mobile.xindian.ReceiveService;
import com.galvevio.mobile.xindian.StaticReceive;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 心电
 * 
 */
public class XindianFragmentNew extends FragmentBase {

	/**
	 * Extra key under which dismiss stores the connected device's name.
	 */
	public static final String CONNECTED_DEVICE_NAME = "CONNAME";

	private View mView; // 主View

	OnReplaceActivityListener replaceListener;

	private RoundProgressBar mRoundProgressBar_withStart;

	/**
	 * 传输模式，1=实时传输，0=非实时传输
	 */
	private int nTransMode = 0;
	/**
	 * Background grid view; setGain keeps its gain equal to the drawing view's so the wave and the
	 * grid scale together.
	 */
	private BackGround drawBG;
	/**
	 * A view found in the layout that is also the Runnable run by drawThread.
	 */
	private DrawThreadPC80B drawRunable;
	/**
	 * Created at most once per lifetime in onResume while null, and set back to null in onDestroy.
	 */
	private Thread drawThread;

	public boolean realValue = false;
	private TextView tv_MSG;
	Thread searchBarThread;
	private ProgressBar myProgressBar;
	private LinearLayout deviceConnectedLinearlayout;
	private LinearLayout deviceSearchLinearlayout;
	private LinearLayout deviceStatusLinearlayout;
	private TextView mTextResult;
	private TextView mXindianValue;
	private TextView textViewConnected;
	private TextView deviceResearch;
	/**
	 * Indexed directly by a result's nResult value, so that value must lie within the array's
	 * bounds.
	 */
	private String[] measureResult;// 测量结论
	private LinearLayout tip1,tip2,tip3;
	private ImageView img_Pulse, img_Battery;// 搏动标志、电池电量标志
	private static final int BATTERY_ZERO = 0x302;// 电池电量为零
	private TextView tip4;
	public static final int RECEIVEMSG_PULSE_OFF = 0x115;// 搏动标志
	/**
	 * An empty string means no wave has arrived yet; initViews sets it to empty, and it must be
	 * non-null before the handler compares it.
	 */
	private String startTime;// 测量开始时间
	/**
	 * Stops repeated result messages from rebuilding Datas; a prepare message or a successful
	 * submit clears it.
	 */
	private boolean finish = false;// 是否测量完成
	/**
	 * Detail chunks built from one result; an empty list makes a submit click only show a prompt.
	 */
	private ArrayList<ElectrocardioDetailBean> Datas = new ArrayList<ElectrocardioDetailBean>();
	ECGRecord ecgRecord;
	int count;
	int state = 0;
	String string = null;
	/**
	 * Added to the submitted duration; nothing here assigns it, so it keeps the int default 0.
	 */
	private int TimeTemp;
	/**
	 * Receives messages from the drawing view and, once dismiss has run, from StaticReceive. Built
	 * without a looper argument, so it handles them on the looper of the thread that constructs
	 * the fragment.
	 */
	private Handler mHandler2 = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RECEIVEMSG_PULSE_OFF:
				System.out.println(" RECEIVEMSG_PULSE_OFF");
				showPulse(false);
				break;
			case BATTERY_ZERO:// 电池电量闪
				if (img_Battery.isShown()) {
					img_Battery.setVisibility(View.INVISIBLE);
				} else {
					img_Battery.setVisibility(View.VISIBLE);
				}
				// Re-posts itself every 500 ms, so a single BATTERY_ZERO message starts a blink
				// that keeps repeating.
				mHandler2.sendEmptyMessageDelayed(BATTERY_ZERO, 500L);
				break;
			case StaticReceive.MSG_PULSE:// 搏动信号
				System.out.println(" MSG_DATA_PULSE");
				break;
			case StaticReceive.MSG_ECG:// 实时显示心率和心电图
				switch (msg.arg1) {
				// 通信模块传输模式
				case StaticReceive.ARG_TRANS_MODE:
					// Unboxed from msg.obj, so the sender must put a non-null Integer there.
					nTransMode = (Integer) msg.obj;
					break;
				// 波形数据
				case StaticReceive.ARG_WAVE:
					// The first wave of a measurement stamps the start time from which the submit
					// click computes the duration.
					if (startTime.equals("")) {
						startTime = DateFormatUtil.getNowtime();
					}
					// Drawing is paused after each result, so the next wave resumes it.
					if (drawRunable.isPause()) {
						drawRunable.Continue();
					}
					Bundle db = msg.getData();
					boolean bLeadoff = db.getBoolean("bLeadoff");
					// 导联脱落
					if (bLeadoff) {
						setMSG("导联脱落");
					} else
						setMSG(" ");
					// 通信模块实时传输模式（0=错误 1=通用）
					int nTransMode = db.getInt("nTransMode");
					// 增益
					int nGain = db.getInt("nGain");
					// A zero or negative gain falls back to 2 inside setGain.
					setGain(nGain);
					break;
				// 测量结果
				case StaticReceive.ARG_RESULT:
					System.out.println(" 测量结果");
					setMSG("测量完成");
					final Bundle peddb = msg.getData();
					String time = peddb.getString("time");// 心电信号时钟数
					// Only the first result with a non-zero heart rate builds details; later
					// result messages only refresh the displayed rate.
					if (!finish && peddb.getInt("nHR") != 0) {
						finish = true;
						// Takes the text gathered in the shared static buffer and empties it, so
						// the next measurement starts from an empty buffer.
						String str = DrawThreadPC80B.mECGBuffer.toString()
								.trim();
						System.out.println("s大小===" + str.length());
						DrawThreadPC80B.mECGBuffer.setLength(0);
						System.out
								.println("DrawThreadPC80B.mECGBuffer size=="
										+ DrawThreadPC80B.mECGBuffer.length());
						if (Datas.size() != 0) {
							Datas.clear();
							System.out.println("清除上次数据..");
						}
						// Builds length/400+1 chunks, each with the same heart rate. Length 1000
						// gives 3 chunks: 0–400, 400–800 and 800–1000. Length 800 also gives 3,
						// the last being substring(800, 800), which is empty. Length 0 gives one
						// empty chunk.
						for (int i = 0; i < str.length() / 400 + 1; i++) {
							ElectrocardioDetailBean beantemp = new ElectrocardioDetailBean();
							beantemp.setHeartRate(peddb.getInt("nHR"));
							beantemp.setEcgValue(str.substring(i * 400, i * 400
									+ 400 < str.length() ? i * 400 + 400 : str
									.length()));
							Datas.add(beantemp);
						}
						tip2.setVisibility(View.GONE);
						tip3.setVisibility(View.VISIBLE);
						mTextResult.setText(measureResult[peddb.getInt("nResult")]);
					}
					// Runs on every result, even when finish was already set: it clears the wave,
					// pauses drawing and resets the gain to 2 through setGain(0).
					drawRunable.cleanWaveData();
					drawRunable.Pause();
					setGain(0);
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mXindianValue.setText(peddb.getInt("nHR")
									+ "");
						}
					});
					break;
				// 准备阶段波形
				case StaticReceive.ARG_PREPARE:
					System.out.println("准备阶段波形");
					// The prepare phase re-arms finish so the next result builds fresh details.
					// The label change below moves button clicks onto the submit path.
					if (finish) {
						finish = false;
					}
					mRoundProgressBar_withStart.setText("提交");
					tip1.setVisibility(View.GONE);
					tip2.setVisibility(View.VISIBLE);
					tip3.setVisibility(View.GONE);
					tip4.setText("");
					mXindianValue.setText("0");
					if (drawRunable.isPause()) {
						drawRunable.Continue();
					}
					Bundle readydb = msg.getData();
					boolean leadoff = readydb.getBoolean("bLeadoff");
					// 导联脱落
					if (leadoff) {
						setMSG("导联脱落");
					} else
						setMSG(" ");
					int gain = readydb.getInt("nGain");
					setGain(gain);
					break;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 延时后把消息句柄交给 StaticReceive
	 * 
	 * @param time 延时秒数
	 */
	public void dismiss(final long time) {
		// Waits time seconds on a background thread, then registers mHandler2 with StaticReceive
		// only if a device is connected and known. Otherwise it ends without registering anything.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(time * 1000L);
					BluetoothDevice d = MyBluetoooth.getConDevice();
					if (MyBluetoooth.isConnected && d != null) {
						Intent i = new Intent();
						i.putExtra(CONNECTED_DEVICE_NAME,
								d.getName());
						StaticReceive.setmHandler(mHandler2);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 设置增益倍数
	 * 
	 * @param value
	 */
	private void setGain(int value) {
		// For example, setGain(0) gives 2 and setGain(4) gives 4; both views always receive the
		// same value.
		if (value <= 0)
			value = 2;
		drawRunable.setGain(value);
		drawBG.setGain(value);
	}

	/**
	 * 设置提示消息
	 * 
	 * @param text
	 */
	private void setMSG(String text) {
		setTVtext(tv_MSG, text);
	}

	/**
	 * Makes tv visible if it is hidden. A null or empty value leaves the text unchanged, so
	 * setMSG("") only shows the view, and "0" is shown as "no data".
	 */
	private void setTVtext(TextView tv, String value) {
		if (tv != null) {
			if (tv.isShown() == false)
				tv.setVisibility(View.VISIBLE);
			if (value != null && !value.equals("")) {
				if (value.equals("0"))
					tv.setText("no data");
				else
					tv.setText(value);
			}
		}
	}

	protected Context mContext2;

	/**
	 * The stored context is used by startCon to send the discovery broadcast.
	 */
	public XindianFragmentNew(Context mycontext) {
		mContext2 = mycontext;
	}

	public void onAttach(Activity activity) {
		// The host activity must implement OnReplaceActivityListener, or this cast throws
		// ClassCastException.
		replaceListener = (OnReplaceActivityListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_helthcheck_ecgnew, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the receiving service before initViews, whose delayed task asks for discovery.
		getActivity().startService(
				new Intent(getActivity(), ReceiveService.class));
		initViews();
	}

	/**
	 * Looks up every view, registers both receivers, wires the research and submit clicks, and
	 * starts discovery plus the search bar after one second.
	 */
	private void initViews() {
		measureResult = getResources()
				.getStringArray(R.array.ecg_measureres);
		startTime = "";
		// 画布
		drawRunable = (DrawThreadPC80B) mView
				.findViewById(R.id.main_pc80B_view_draw);
		// 背景格子
		drawBG = (BackGround) mView.findViewById(R.id.main_pc80B_view_bg);
		// 消息句柄-绘图
		drawRunable.setmHandler(mHandler2);

		tv_MSG = (TextView) mView.findViewById(R.id.main_pc80B_MSG);
		img_Pulse = (ImageView) mView.findViewById(R.id.img_Pulse);
		img_Battery = (ImageView) mView.findViewById(R.id.img_Battery);
		// Both receivers are registered here and unregistered in onDestroy, so each register must
		// stay paired with its unregister.
		IntentFilter i = new IntentFilter();
		i.addAction("disconnect");
		getActivity().registerReceiver(receiver, i);
		IntentFilter i2 = new IntentFilter("state_change");
		i2.addAction("bluetooth_off");
		getActivity().registerReceiver(receiver2, i2);

		tip1 = (LinearLayout) mView.findViewById(R.id.tip1);// 提示信息1
		tip2 = (LinearLayout) mView.findViewById(R.id.tip2);// 提示信息2
		tip3 = (LinearLayout) mView.findViewById(R.id.tip3);// 提示信息3
		mTextResult = (TextView) mView.findViewById(R.id.testResults);// “测量结果”字样
		tip4 = (TextView) mView.findViewById(R.id.tip4);// 提示4
		tip1.setVisibility(View.GONE);
		tip2.setVisibility(View.GONE);
		tip3.setVisibility(View.GONE);
		tip4.setText("");

		deviceConnectedLinearlayout = (LinearLayout) mView
				.findViewById(R.id.device_connected);
		deviceSearchLinearlayout = (LinearLayout) mView
				.findViewById(R.id.device_search);
		myProgressBar = (ProgressBar) mView.findViewById(R.id.progressbar_search);
		deviceStatusLinearlayout = (LinearLayout) mView
				.findViewById(R.id.device_status);
		
		editText_date=(TextView) mView.findViewById(R.id.editText_date);
		editText_date.setInputType(InputType.TYPE_NULL);
		editText_date.setText(DateFormatUtil.getNowtime());
		
		mXindianValue = (TextView) mView.findViewById(R.id.text_heart);
		textViewConnected = (TextView) mView.findViewById(R.id.text_connected);
		
		deviceResearch = (TextView) mView.findViewById(R.id.text_device_research);
		// Re-requests discovery, shows only the search panel and restarts the search bar from 0.
		deviceResearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startCon();
				deviceSearchLinearlayout.setVisibility(View.VISIBLE);
				deviceStatusLinearlayout.setVisibility(View.GONE);
				deviceConnectedLinearlayout.setVisibility(View.GONE);
				startShowSearchProgressbar();
			}
		});

		mRoundProgressBar_withStart = (RoundProgressBar) mView
				.findViewById(R.id.roundProgressBar_withStart);
		mRoundProgressBar_withStart.setText("准备测量");
		// While the label is still the initial one set above, clicks do nothing. Once a connect or
		// prepare event changes it, a click submits Datas if it holds chunks, or prompts and
		// empties the shared buffer if it does not.
		mRoundProgressBar_withStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mRoundProgressBar_withStart.getText().toString()
						.equals("准备测量")) {
					//上传
					if (Datas.size() == 0) {
						toast("请测量完成再提交");
						DrawThreadPC80B.mECGBuffer.setLength(0);
					} else {
						String time = DateFormatUtil.getNowtime();
						String duration = "";
						// The string returned by getTimeCha for startTime and now is parsed as an
						// int and TimeTemp is added; a return of "35" gives "35". A non-numeric
						// return throws NumberFormatException.
						if (!"".equals(startTime)) {
							duration = Integer.parseInt(DateFormatUtil
									.getTimeCha(startTime, time))
									+ TimeTemp
									+ "";
						} else {
							duration = TimeTemp + "";
						}

						// The JSON payload has three keys: duration as a string, details as the
						// chunk list, and createTime as the submit time.
						HashMap<String, Object> mapQueryJson = new HashMap<String, Object>();
						mapQueryJson.put("duration", duration);
						mapQueryJson.put("details", Datas);
						mapQueryJson.put("createTime", time);
						String queryJson = JsonUtil
								.getJsonStringByEntity(mapQueryJson);
						showMyDialog(true);
						// Submits under the current account id with type "xd"; the response
						// arrives in callbackData, which closes the dialog.
						submitData(queryJson, appContext.accountId + "", "xd",
								new ResultInfoParser(), callbackData);

					}

				}
			}
		});
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startCon();// 扫描设备
				startShowSearchProgressbar();
			}
		}, 1000);
	}

	private void startCon() {
		System.out.println("startCon");
		// Asks the receiving side, by broadcast, to start discovery, passing 3 as the "device"
		// extra.
		mContext2.sendBroadcast(new Intent("startDiscovery")
				.putExtra("device", 3));
	}

	/**
	 * 显示搏动闪
	 * 
	 * @param value
	 */
	private void showPulse(boolean value) {
		// Shows the pulse icon, then a thread sends RECEIVEMSG_PULSE_OFF after 50 ms, and
		// mHandler2 hides the icon again.
		if (value) {
			img_Pulse.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler2.sendEmptyMessage(RECEIVEMSG_PULSE_OFF);
				}
			}.start();
		} else {
			img_Pulse.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 返回时调用
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e("zz", "onResume===>");
		// The thread is created only while drawThread is null; later resumes just continue the
		// paused drawing.
		if (drawThread == null) {
			drawThread = new Thread(drawRunable, "DrawPC80BThread");
			System.out.println("drawThread.start()");
			drawThread.start();
		}
		if (drawRunable.isPause())
			drawRunable.Continue();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses drawing only if the thread was ever started.
		if (drawThread != null) {
			if (!drawRunable.isPause())
				drawRunable.Pause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Resets the heart-rate text, the search progress and the tips, so a returning user does
		// not see stale values.
		mXindianValue.setText("0");
		currentSearchPreogress=0;
		tip1.setVisibility(View.GONE);
		tip2.setVisibility(View.GONE);
		tip4.setText("");
	}

	@Override
	public void onDestroy() {
		// 状态复位
		if (MyBluetoooth.isConnected)
			getActivity().sendBroadcast(new Intent("disconnect"));

		// Stops the drawing loop before dropping the thread reference. Both receivers must still
		// be registered here, or unregisterReceiver throws IllegalArgumentException.
		if (!drawRunable.isStop())
			drawRunable.Stop();
		drawThread = null;
		stopShowSearchProgressbar();
		getActivity().stopService(
				new Intent(getActivity(), ReceiveService.class));
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(receiver2);
		stopShowSearchProgressbar();
		super.onDestroy();
	}

	/**
	 * 蓝牙状态改变通知广播
	 */
	private BroadcastReceiver receiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			String action = i.getAction();
			System.out.println("action===" + action);
			if (action.equals("state_change")) {
				// Reads the state name from the "arg1" extra; an intent without extras or without
				// that key throws NullPointerException here.
				String state = i.getExtras().getString("arg1");
				if (state.equals("OPENING")) {
					System.out.println("OPENING");
				} else if (state.equals("OPENINGFILE")) {
					System.out.println("OPENINGFILE");
					// After the OPENINGFILE state, waits 5 seconds before registering the handler.
					dismiss(5L);
				} else if (state.equals("DISCOVERYING")) {
					// 不处理 此状态一直在接收 ，
					System.out.println("DISCOVERYING");
				} else if (state.equals("CONNECTING")) {
					System.out.println("CONNECTING");
				} else if (state.equals("CONNECTED")) {
					System.out.println("CONNECTED");
					// On connect, sets the progress to 100, stops the search bar, shows the
					// connected panel and the first tip, then registers the handler after 1
					// second.
					mRoundProgressBar_withStart.setText("提交");
					textViewConnected.setText("设备 PC80B 已连接");
					currentSearchPreogress = 100;
					mRoundProgressBar_withStart
							.setProgress(currentSearchPreogress);
					stopShowSearchProgressbar();
					deviceSearchLinearlayout.setVisibility(View.GONE);
					deviceStatusLinearlayout.setVisibility(View.GONE);
					deviceConnectedLinearlayout.setVisibility(View.VISIBLE);
					tip1.setVisibility(View.VISIBLE);
					tip2.setVisibility(View.GONE);
					dismiss(1);

				} else if (state.equals("CONNECTFILE")
						|| state.equals("DISCOVERYED")) {
					// 0 = 蓝牙正常状态
					if (MyBluetoooth.bluStatus == 0) {
						
						System.out.println("BLU_STATUS_NORMAL");
						deviceSearchLinearlayout.setVisibility(View.GONE);
						deviceStatusLinearlayout.setVisibility(View.VISIBLE);
						deviceConnectedLinearlayout.setVisibility(View.GONE);
						tip1.setVisibility(View.GONE);
						tip2.setVisibility(View.GONE);
						tip4.setText("");
					}
				}
			} else if (action.equals("bluetooth_off")) {
				System.out.println("ACTION_BLUETOOH_OFF");
				deviceSearchLinearlayout.setVisibility(View.GONE);
				deviceStatusLinearlayout.setVisibility(View.VISIBLE);
				deviceConnectedLinearlayout.setVisibility(View.GONE);
				// When Bluetooth is turned off, asks the other side by broadcast to stop discovery
				// and to disconnect.
				getActivity().sendBroadcast(new Intent("stopDiscovery"));
				getActivity().sendBroadcast(new Intent("disconnect"));

			}
		}
	};

	/**
	 * 客户端断开通知广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("ReceiveService.ACTION_BLU_DISCONNECT。。。1");
			// Only logs the disconnect action; the screen state is not changed.
			if (intent.getAction().equals("disconnect")) {
				System.out.println("ReceiveService.ACTION_BLU_DISCONNECT，。。2");
			}
		}
	};
	
	/**
	 * Loop condition of the search thread, set by start and cleared by stop.
	 */
	private boolean searchBarFlag = false;
	/**
	 * Shared by the search thread, its UI runnables, the connect branch (which sets 100) and
	 * onStop (which sets 0).
	 */
	private int currentSearchPreogress = 0;

	/**
	 * start to show search bar
	 */
	private void startShowSearchProgressbar() {
		// Stops any earlier search thread first, so that only one thread at a time increments the
		// progress.
		stopShowSearchProgressbar();
		searchBarFlag = true;
		currentSearchPreogress = 0;

		searchBarThread = new Thread(new Runnable() {

			public void run() {

				try {

					while (searchBarFlag && !Thread.currentThread().isInterrupted()) {

						// Steps of 10 every 10 ms reach 10000 after about 1000 steps, roughly 10
						// seconds plus scheduling delay.
						SystemClock.sleep(10);

						currentSearchPreogress = currentSearchPreogress + 10;
						getActivity().runOnUiThread(new Runnable() {

							public void run() {
								/* update the progress bar value */
								if (10000 >= currentSearchPreogress) {
									myProgressBar
											.setProgress(currentSearchPreogress);
								}
								// At 10000 the search is treated as timed out: the thread stops
								// and the status panel replaces the search panel.
								if (currentSearchPreogress >= 10000) {
									// set the progress bar disappear
									stopShowSearchProgressbar();
									deviceSearchLinearlayout
											.setVisibility(View.GONE);
									deviceStatusLinearlayout
											.setVisibility(View.VISIBLE);
									deviceConnectedLinearlayout
											.setVisibility(View.GONE);
								}
							}

						});

					}
				} catch (Exception e) {
				}
			}

		});

		searchBarThread.start();

	}

	/**
	 * stop to show the search bar
	 */
	private void stopShowSearchProgressbar() {
		// SystemClock.sleep does not throw when interrupted but keeps the interrupt status, so the
		// loop's isInterrupted check ends the thread even before it reads the cleared flag.
		searchBarFlag = false;
		if (searchBarThread != null) {
			searchBarThread.interrupt();
		}
	}
	
	/**
	 * 提交数据回调
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data, int url) {
			Log.e("TAG", "callbackData===>" + data);
			Log.e("TAG", "callbackURL===>" + url);
			switch (url) {
			// Only submit responses are handled; any other url is ignored.
			case Constants.SUBMIT_DATA_METHOD:
				if (data == null) {
					showMyDialog(false);
					toast("没有数据返回!");
				} else {
					if (((ResultInfo) data).getResult()) {
						// A visibility of 0 means VISIBLE: the circle turns green while the
						// connected panel is shown, and grey otherwise.
						if (deviceConnectedLinearlayout.getVisibility() == 0) {
							mRoundProgressBar_withStart.setCricleColor(Color.rgb(0x0E, 0xA8, 0x50));
						} else {
							mRoundProgressBar_withStart.setCricleColor(Color.rgb(0xD9, 0xD9, 0xD9));
						}
						showMyDialog(false);
						// Clears the buffer, the details, finish and startTime so the next
						// measurement starts fresh. The label goes back to its initial text, so
						// clicks do nothing until the next connect or prepare event.
						DrawThreadPC80B.mECGBuffer.setLength(0);
						toast("提交成功");
						Datas.clear();
						finish = false;
						startTime = "";
						setMSG("");
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mRoundProgressBar_withStart.setText("准备测量");
								tip1.setVisibility(View.GONE);
								tip2.setVisibility(View.GONE);
								tip4.setText("已完成心电检测并完成数据提交，请前往“健康历史”查看检测记录。");
							}
						});
					} else {
						showMyDialog(false);
						// Three error codes map to toasts; any other code only closes the dialog,
						// and a null code throws NullPointerException.
						if (((ResultInfo) data).getErrorCode().equals("recordTypeError")) {
							toast("请求类型错误");
						} else if (((ResultInfo) data).getErrorCode().equals("error")) {
							toast("数据提交发生异常");
						} else if (((ResultInfo) data).getErrorCode().equals("typeError")) {
							toast("数据类型错误");
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
