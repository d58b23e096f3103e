/*
 * Collects a blood-pressure reading of systolic, diastolic and pulse, either from a Bluetooth
 * device found through the inherited BlueTooth2 search or typed by hand, then submits it and shows
 * the returned advice. Overridden status hooks switch among three panels through
 * updateConnectionState and fill the edit fields, and edits to the two pressure fields redraw the
 * CustomXueyaView chart. The round button is both start and submit: a press in submit mode goes
 * through FilterValue and submitData, and the reply returns through callbackData and
 * AdviceHandler. The head and submit flags are shared by headPut, statusFinish, AdviceHandler and
 * updateConnectionState, and together they decide which label the button shows.
 */
package com.galvevio.mobile.ui.fragment.healthcheck2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.OnInputMethodManagerListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.BloodPressure;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.bpandbg.BPRecord;
import com.galvevio.mobile.bpandbg.BPValues;
import com.galvevio.mobile.http.NetUtil;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.HealthAdviceBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.service.BluetoothLeService;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.JsonUtil;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.util.StringUtils;
import com.galvevio.mobile.view.CustomXueyaView;
import com.galvevio.mobile.widget.RoundProgressBar;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BlueTooth2 for scanning, connecting, the received aValues and submission helpers, and
 * reacts here only through its overridden hooks.
 */
public class XueyaFragment2 extends BlueTooth2 {

	private View mView;
	private OnInputMethodManagerListener onInputMethodManagerListener;
	BloodPressure bloodPressure;
	private EditText edit_shousuoya, edit_shuzhangya, edit_maibo;

	private LinearLayout xyLay;

	private BluetoothLeService mBluetoothLeService;
	private RoundProgressBar mRoundProgressBar_withStart;

	private boolean mHasSubmitted = false;

	private LinearLayout deviceConnectedLinearlayout;
	private LinearLayout deviceSearchLinearlayout;
	private LinearLayout deviceStatusLinearlayout;
	private TextView deviceResearch;
	private TextView manualInput;

	private TextView textViewDeviceStatus;
	private ProgressBar myProgressBar;
	private TextView textViewConnected;

	private RadioGroup main_radio_group;
	private SurfaceView surfaceView;
	private LinearLayout LinearAdvice;

	/**
	 * Device-name filter handed to the base class; onCreate adds a single entry to it.
	 */
	private Vector<String> aFilter;

	private RelativeLayout layoutCheck;

	private int currentprogress = 0;

	private CustomXueyaView mCustomXueyaView;

	private int progress = 0;
	/**
	 * The running progress thread. Each loop compares itself with this field, so reassigning or
	 * nulling the field retires the previous loop.
	 */
	Thread searchBarThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The adapter is prepared before the filter is set and before communication may start
		// below.
		prepareBluetoothAdapter();

		aFilter = new Vector<String>();
		aFilter.add("BT-BPM");
		setBlueToothDeviceNameFilter(aFilter);

		System.out.println("dicklanya2.............");

		// The CheckBox_xy preference, true by default, chooses automatic device search over manual
		// entry.
		boolean check = PreferenceUtil.getInstance(getActivity()).getPreference("CheckBox_xy", true);

		if (check == true) {

			// Acts as a toggle: a session that is already running is stopped, together with the
			// progress bar, instead of being started a second time.
			if (isBTCommunicationRunning() == false) {
				startBTCommunication();
				startShowSearchProgressbar();
			} else {
				stopBTCommunication();
				stopShowSearchProgressbar();
			}

		} else {
			// Posted rather than handled inline, so AdviceHandler shows the status panel and
			// enables manual entry when its looper processes message 2.
			Message mess = new Message();
			mess.what = 2;
			AdviceHandler.sendMessage(mess);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout params are not applied. initViews
		// must run before any status hook touches the views.
		mView = inflater.inflate(R.layout.fragment_helthcheck_xueya, null);
		initViews();
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity does not implement
		// OnInputMethodManagerListener.
		onInputMethodManagerListener = (OnInputMethodManagerListener) activity;
		super.onAttach(activity);
	}

	private void initViews() {
		xyLay = (LinearLayout) mView.findViewById(R.id.xyLay);
		// Taps on the background are forwarded to the activity together with the tapped view.
		xyLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onInputMethodManagerListener.onInput(v);
			}
		});

		suggestTitle = (TextView) mView.findViewById(R.id.title);
		suggestData = (TextView) mView.findViewById(R.id.data);

		LinearAdvice = (LinearLayout) mView.findViewById(R.id.LinearAdvice);

		layoutCheck = (RelativeLayout) mView.findViewById(R.id.layoutCheck);

		surfaceView = (SurfaceView) mView.findViewById(R.id.surfaceView);

		// The chart draws onto surfaceView, which the radio group shows or hides.
		mCustomXueyaView = new CustomXueyaView(getActivity(), surfaceView);

		deviceConnectedLinearlayout = (LinearLayout) mView
				.findViewById(R.id.device_connected);
		deviceSearchLinearlayout = (LinearLayout) mView
				.findViewById(R.id.device_search);
		deviceStatusLinearlayout = (LinearLayout) mView
				.findViewById(R.id.device_status);
		textViewDeviceStatus = (TextView) mView
				.findViewById(R.id.text_device_status);
		myProgressBar = (ProgressBar) mView.findViewById(R.id.progressbar_search);
		edit_shuzhangya = (EditText) mView.findViewById(R.id.edit_shuzhangya);
		edit_shousuoya = (EditText) mView.findViewById(R.id.edit_shousuoya);
		edit_maibo = (EditText) mView.findViewById(R.id.edit_maibo);

		textViewConnected = (TextView) mView.findViewById(R.id.text_connected);

		deviceResearch = (TextView) mView.findViewById(R.id.text_device_research);
		// Retry restarts communication and the progress bar and leaves only the search panel
		// visible.
		deviceResearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startBTCommunication();
				deviceSearchLinearlayout.setVisibility(View.VISIBLE);
				deviceStatusLinearlayout.setVisibility(View.GONE);
				deviceConnectedLinearlayout.setVisibility(View.GONE);
				startShowSearchProgressbar();

			}
		});

		manualInput = (TextView) mView.findViewById(R.id.text_manual_input);
		manualInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				headPut();

			}
		});
		// Both pressure fields redraw the chart after every edit; pulse is not charted.
		edit_shousuoya.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshXueyaChart();
			}
		});
		edit_shuzhangya.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshXueyaChart();
			}
		});

		main_radio_group = (RadioGroup) mView.findViewById(R.id.main_radio_group);
		main_radio_group.setOnCheckedChangeListener(mRadioCheckedChangeListener);

		mRoundProgressBar_withStart = (RoundProgressBar) mView.findViewById(R.id.roundProgressBar_withStart);

		// The button's text serves as its mode: while it shows the start label there is nothing to
		// submit, and the click handler below ignores the press.
		mRoundProgressBar_withStart.setText("开始");

		mRoundProgressBar_withStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!mRoundProgressBar_withStart.getText().toString().equals("开始")) {

					String dbp = edit_shuzhangya.getText().toString();
					String sbp = edit_shousuoya.getText().toString();
					String pulse = edit_maibo.getText().toString();

					// Only an empty value or exactly "0" is rejected here. Values such as "00" or
					// "301" are left to FilterValue.
					if (StringUtils.isEmpty(sbp) || sbp.equals("0")) {
						toast("收缩压合适的输入范围为0 ~ 300");
						return;
					}

					if (StringUtils.isEmpty(dbp) || dbp.equals("0")) {
						toast("舒张压合适的输入范围为0 ~ 200");
						return;
					}

					if (StringUtils.isEmpty(pulse) || pulse.equals("0")) {
						toast("脉率合适的输入范围为0 ~ 220");
						return;
					}

					// editText_date is assigned at the end of initViews, before any click can
					// reach this handler.
					String date = editText_date.getText().toString();
					int date_cha = Integer.parseInt(DateFormatUtil.getTimeCha(
							date, DateFormatUtil.getNowtime()));

					// A negative difference between the chosen time and now means a future time,
					// so submission is blocked.
					if (date_cha < 0) {
						toast("测量时间不能超过当前时间");
						return;

					}

					boolean b = FilterValue(dbp, sbp, pulse);
					if (b) {
						// The four fields become one flat JSON object, sent with the account id
						// under type "xy".
						HashMap<String, String> mapQueryJson = new HashMap<String, String>();
						mapQueryJson.put("dbp", dbp);
						mapQueryJson.put("sbp", sbp);
						mapQueryJson.put("pulse", pulse);
						mapQueryJson.put("createTime", date);

						String queryJson = JsonUtil
								.getJsonStringByEntity(mapQueryJson);
						// The busy dialog stays open until callbackData closes it.
						showMyDialog(true);
						submitData(queryJson, appContext.accountId + "", "xy",
								new ResultInfoParser(), callbackData);
					}

				}

			}

		});

		editText_date = (EditText) mView.findViewById(R.id.editText_date);
		// TYPE_NULL keeps the soft keyboard away, so the time changes only through showDialog on
		// click.
		editText_date.setInputType(InputType.TYPE_NULL);
		editText_date.setText(DateFormatUtil.getNowtime());
		editText_date.setOnClickListener(new View.OnClickListener() // 时间输入框
		{
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		Log.e("H&L-BaseLib-BlueTooth", "+ ON RESUME +");
		forResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both the progress thread and device communication are stopped so that neither outlives
		// the fragment.
		stopShowSearchProgressbar();
		stopBTCommunication();
	}

	private void refreshXueyaChart() {

		// A parse failure, for example while a field is empty or holds "12a", is ignored, and the
		// chart keeps its last values.
		try {
			int shuzhangya = Integer.parseInt(edit_shuzhangya.getText()
					.toString());
			int shousuoya = Integer
					.parseInt(edit_shousuoya.getText().toString());

			mCustomXueyaView.setCurrentValue(shousuoya, shuzhangya);

		} catch (Exception e) {

		}

	}

	/**
	 * Maps a string resource id to which of the search, status and connected panels is visible.
	 * Ids not listed here, such as R.string.no_data sent by statusFinish, change nothing.
	 */
	protected void updateConnectionState(int resourceId) {
		Log.e("H&L-BaseLib-BlueTooth", "updateConnectionState===>" + resourceId);
		if (resourceId == R.string.device_connected) {

			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.GONE);
			deviceConnectedLinearlayout.setVisibility(View.VISIBLE);

			String deviceName = String.format("设备\"%1$s\"已连接", "BT-BPM");
			textViewConnected.setText(deviceName);

			// Clearing the fields fires the watchers too, but parsing "" fails, so the chart keeps
			// its previous reading.
			edit_shuzhangya.setText("");
			edit_shousuoya.setText("");
			edit_maibo.setText("");

			mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector2);
			mRoundProgressBar_withStart.setCricleColor(0xff0ea850);
			mRoundProgressBar_withStart.setText("开始");

		} else if (resourceId == R.string.connection_lost) {
			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.VISIBLE);
			deviceConnectedLinearlayout.setVisibility(View.GONE);

			mRoundProgressBar_withStart.setCricleColor(0xffd9d9d9);
			// After a lost connection the button offers submit only while a diastolic value is
			// present and not yet submitted. For example, a received 80 that AdviceHandler has not
			// marked as submitted shows the submit label.
			if (edit_shuzhangya.getText().toString().equals("") || submit == true) {
				mRoundProgressBar_withStart.setText("开始");
			} else {
				mRoundProgressBar_withStart.setText("提交");
			}
			mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector);

		} else if (resourceId == R.string.connection_failed) {

			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.VISIBLE);
			deviceConnectedLinearlayout.setVisibility(View.GONE);

		} else if (resourceId == R.string.device_found) {

			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.GONE);
			deviceConnectedLinearlayout.setVisibility(View.VISIBLE);

			String deviceName = String.format("发现设备\"%1$s\"", "BT-BPM");
			textViewConnected.setText(deviceName);

		} else if (resourceId == R.string.importing_data) {

			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.GONE);
			deviceConnectedLinearlayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Animates the search bar on a worker thread, adding 10 every 10 ms. The bar passes 10000 on
	 * tick 1001, roughly ten seconds plus scheduling delay, and the UI runnable then stops the
	 * search and shows the status panel.
	 */
	private void startShowSearchProgressbar() {

		searchBarFlag = true;
		currentSearchPreogress = 0;

		searchBarThread = new Thread(new Runnable() {
			public void run() {
				try {
					// The identity check lets a thread started by a later call retire this one,
					// even while the flag stays true.
					while (searchBarFlag && Thread.currentThread() == searchBarThread) {

						SystemClock.sleep(10);
						if (Thread.currentThread() != searchBarThread) {
							break;
						}

						currentSearchPreogress += 10;

						// getActivity() returns null once the fragment is detached. The resulting
						// exception is caught by the outer catch and ends the loop.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myProgressBar.setProgress(currentSearchPreogress);

								// The value read here can be higher than when this runnable was
								// posted, because the worker keeps incrementing it.
								if (currentSearchPreogress > 10000) {
									stopShowSearchProgressbar();
									stopBTCommunication();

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

	private void stopShowSearchProgressbar() {

		// SystemClock.sleep does not throw on interrupt, so the loop actually ends through the
		// flag and the identity check once the field is nulled.
		searchBarFlag = false;
		if (searchBarThread != null) {
			searchBarThread.interrupt();
			searchBarThread = null;
		}

	}

	/**
	 * Returns true only when all three values are integers of at most three characters, lie within
	 * 0–300, 0–200 and 30–220, and the network is up. Otherwise it shows a toast for the first
	 * failing check only. Example: sbp 120, dbp 80, pulse 25 passes the length checks but fails
	 * the pulse range.
	 */
	private boolean FilterValue(String dbp, String sbp, String pulse) {
		boolean b = false;

		if (!StringUtils.isInteger(sbp)) {
			toast("收缩压必须为整数");
		} else if (!StringUtils.isInteger(dbp)) {
			toast("舒张压必须为整数");
		} else if (!StringUtils.isInteger(pulse)) {
			toast("脉率必须为整数");
		} else if (sbp.length() > 3) {
			toast("收缩压合适的输入范围为0 ~ 300");
		} else if (dbp.length() > 3) {
			toast("舒张压合适的输入范围为0 ~ 200");
		} else if (pulse.length() > 3) {
			toast("脉率合适的输入范围为30 ~ 220");
		} else {

			int isbp = Integer.parseInt(sbp);
			int idbp = Integer.parseInt(dbp);
			int ipulse = Integer.parseInt(pulse);

			if (isbp > 300 || isbp < 0) {
				toast("收缩压合适的输入范围为0 ~ 300");

			} else if (idbp > 200 || idbp < 0) {
				toast("舒张压合适的输入范围为0 ~ 200");
			} else if (ipulse > 220 || ipulse < 30) {
				toast("脉率合适的输入范围为30 ~ 220");
			} else {
				if (!NetUtil.isNetworkConnected(getActivity())) { // 如果网络不通
					toast(getString(R.string.net_error));
				} else {
					b = true;
				}
			}
		}

		return b;
	}

	@Override
	protected void BlueToothNotFound() {
		Toast.makeText(getActivity(), R.string.is_not_available,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void statusDetectingBTDevice() {

	}

	int state = 0;

	@Override
	protected void statusFinish(int status) {
		// A format error and an empty result both map to no_data, which updateConnectionState does
		// not handle, so the panels stay as they are.
		if (status == STATUS_FINISH_DATA_FORMAT_ERROR) {
			updateConnectionState(R.string.no_data);
		} else if (status == STATUS_FINISH_OK_BUT_NO_DATA) {
			updateConnectionState(R.string.no_data);
		} else if (status == STATUS_FINISH_OK
				&& aValues instanceof BPValues) { /* 拿到数据 */

			// Only the label switches to submit here; the reading is sent only when the user
			// presses the button.
			mRoundProgressBar_withStart.setText("提交");

			System.out.println("data record size="
					+ ((BPValues) aValues).getRecordList().size());
			for (BPRecord record : ((BPValues) aValues).getRecordList()) {
				System.out.println("date = " + record.getDate() + ",systolic="
						+ record.getSystolic() + ",diastolic="
						+ record.getDiastolic() + ",pluse= " + record.getPulse());
			}

			if (((BPValues) aValues).getRecordList() != null) {

				mHasSubmitted = false;
				// 以最后测量的记录为准
				int size = ((BPValues) aValues).getRecordList().size();
				BPRecord record = ((BPValues) aValues).getRecordList().get(size - 1);
				System.out.println("date = " + record.getDate() + ",systolic="
						+ record.getSystolic() + ",diastolic="
						+ record.getDiastolic() + ",pluse= " + record.getPulse());
				// Setting the pressure fields fires the watchers, so the chart shows the last
				// record.
				edit_shousuoya.setText(record.getSystolic() + "");
				
				edit_shuzhangya.setText(record.getDiastolic() + "");
				edit_maibo.setText(record.getPulse() + "");
				
				// Clearing both flags marks a device reading that has not been sent. AdviceHandler
				// later restores the start label, and a lost connection shows submit.
				head = false;
				submit = false;

				// The time field is set to now, not to the record's own date.
				editText_date.setText(DateFormatUtil.getNowtime());

			}
		}
	}

	@Override
	protected void statusTransferingData() {

	}

	@Override
	protected void statusDeviceConnected() {
		updateConnectionState(R.string.device_connected);
		// Once connected, the search bar stops before reaching its timeout.
		stopShowSearchProgressbar();
	}

	@Override
	protected void statusTryBTPairing(String device) {

	}

	@Override
	protected void statusDeviceFound(String deviceName) {

		updateConnectionState(R.string.device_found);
	}

	@Override
	protected void statusDeviceNotFound() {
		// Only communication stops here. The search panel stays until the progress thread times
		// out and switches panels.
		stopBTCommunication();
	}

	@Override
	protected void statusConnectionFail() {
		updateConnectionState(R.string.connection_failed);
		stopBTCommunication();

	}

	@Override
	protected void statusConnectionLost() {
		updateConnectionState(R.string.connection_lost);
		stopBTCommunication();
	}

	@Override
	protected void paireDevice(String device) {

	}

	@Override
	protected void statusGetConnectedBTDeviceMacAddress(String address) {

	}

	/**
	 * Handles replies to both requests. In the SUBMIT_DATA_METHOD branch, a successful reply
	 * carries a recordId, which is handed to AdviceHandler to request advice for that record. The
	 * GET_ADVICE_METHOD branch shows the advice itself. The busy dialog opened at submission is
	 * closed first in either case.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		public void back(AutoType data, int url) {
			Log.e("TAG", "callbackData===>" + data);
			Log.e("TAG", "callbackURL===>" + url);
			// Closed before the switch, so every branch, including an unknown url, ends the busy
			// state.
			showMyDialog(false);
			switch (url) {
			case Constants.SUBMIT_DATA_METHOD:
				if (data == null) {
					toast("没有数据返回!");
				} else {
					if (((ResultInfo) data).getResult() == true) {
						String dataJson = ((ResultInfo) data).getDataJson();
						try {
							JSONObject json = new JSONObject(dataJson);
							// optInt yields 0 when recordId is absent, and that 0 is still
							// forwarded.
							int recordId = json.optInt("recordId");

							Message mess = new Message();
							mess.what = 1;
							// Posted through the handler so the advice request and the button
							// update run on the handler's thread.
							mess.obj = recordId + "";

							AdviceHandler.sendMessage(mess);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						// Error codes other than timeExist, error and typeError produce no
						// message.
						if (((ResultInfo) data).getErrorCode().equals(
								"timeExist")) {

							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toast("该测量时间已经存在");
								}
							});

						} else if (((ResultInfo) data).getErrorCode().equals(
								"error")) {

							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toast("数据提交发生异常");
								}
							});

						} else if (((ResultInfo) data).getErrorCode().equals(
								"typeError")) {

							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toast("数据类型错误");
								}
							});
						}

					}

				}

				break;
			case Constants.GET_ADVICE_METHOD:
				if (data == null) {
					showMyDialog(false);
					toast("没有数据返回!");
				} else {
					if (((ResultInfo) data).getResult() == true) {
						String dataJson = ((ResultInfo) data).getDataJson();
						final HealthAdviceBean xueyaAdvice = HealthAdviceBean
								.getXueyaAdviceFromJson(dataJson);
						Log.e("H&L-BaseLib-BlueTooth", "xueyaAdvice===>" + xueyaAdvice);
												
						// A detached fragment skips rendering.
						if (getActivity() == null) break;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								main_radio_group.check(R.id.radio_button2);
								suggestTitle.setText("检测结果： "+xueyaAdvice.result);

								StringBuffer buffer = new StringBuffer();

								// Each advice item adds a type line followed by a content line.
								for (int i = 0; i < xueyaAdvice.adviceDatas.size(); i++) {
									buffer.append(xueyaAdvice.adviceDatas.get(i).type
											+ "\n"
											+ xueyaAdvice.adviceDatas.get(i).content
											+ "\n");
								}

								// The regex matches a newline, so the buffer splits into
								// alternating type and content entries, and the trailing empty
								// entry is dropped.
								String str[] = buffer.toString().split("\\\n");

								// Rendering needs at least eight entries, that is four advice
								// items. With fewer, the previous advice text stays, and entries
								// after the eighth are never shown.
								if (str.length > 7) {

									// Even entries become plain headings and odd entries become
									// #222222 bodies, separated by blank lines.
									Spanned adviceText = Html.fromHtml(
											 str[0]
											+ "<br /><br />"
											+ "<font color='#222222'>"
											+ str[1]
											+ "</font>"
											+ "<br /><br />"
											+  str[2]
											+ "<br /><br />"
											+ "<font color='#222222'>"
											+  str[3]
											+ "</font><br /><br />"
											+ str[4]
											+ "<br /><br />"
											+ "<font color='#222222'>"
											+ str[5]
											+ "</font><br /><br />"
											+ str[6]
											+ "<br /><br />"
											+ "<font color='#222222'>"
											+ str[7]
											+ "</font><br />");

									suggestData.setText(adviceText);
								}
								
								
							}
						});

					} else {
						// Failures here are toasted directly, without runOnUiThread.
						if (((ResultInfo) data).getErrorCode().equals("error")) {
							toast("数据提交发生异常");
						} else if (((ResultInfo) data).getErrorCode().equals(
								"typeError")) {
							toast("数据类型错误");
						}

					}
				}

				break;
			default:
				// 回调url不存在
				break;
			}
		}
	};

	/**
	 * Written by the UI thread and read by the progress thread's loop.
	 */
	private boolean searchBarFlag = false;
	private int currentSearchPreogress = 0;

	TextView suggestTitle, suggestData;
	/**
	 * Set by headPut when manual entry is enabled. After a successful submit, AdviceHandler keeps
	 * the submit label while it is true.
	 */
	private boolean head;

	/**
	 * Switches to manual entry: card backgrounds, enabled fields, hidden check layout, green ring
	 * and the submit label.
	 */
	private void headPut() {

		edit_shousuoya.setBackgroundResource(R.drawable.bg_card_n);
		edit_shuzhangya.setBackgroundResource(R.drawable.bg_card_n);
		editText_date.setBackgroundResource(R.drawable.bg_card_n);
		edit_maibo.setBackgroundResource(R.drawable.bg_card_n);

		mRoundProgressBar_withStart.setText("提交");

		edit_shousuoya.setEnabled(true);
		edit_shuzhangya.setEnabled(true);

		// 设置光标始终停靠在数字后面
		edit_shousuoya.setSelection(edit_shousuoya.getText().length());

		editText_date.setEnabled(true);
		edit_maibo.setEnabled(true);

		layoutCheck.setVisibility(View.GONE);
		mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector2);
		mRoundProgressBar_withStart.setCricleColor(0xff0ea850);

		head = true;

	}

	/**
	 * Set by AdviceHandler after a successful submission. Until statusFinish clears it, a lost
	 * connection shows the start label instead of submit.
	 */
	private boolean submit;

	/**
	 * The first radio button shows the chart and the second shows the advice; callbackData selects
	 * the second once advice arrives.
	 */
	RadioGroup.OnCheckedChangeListener mRadioCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_button1:
				surfaceView.setVisibility(View.VISIBLE);
				LinearAdvice.setVisibility(View.GONE);
				break;
			case R.id.radio_button2:
				surfaceView.setVisibility(View.GONE);
				LinearAdvice.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Message 1 carries a recordId string and requests advice for it. Message 2 turns on manual
	 * entry when automatic search is off, and other codes reach only the base handler.
	 */
	Handler AdviceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {

				getHealthAdvice(msg.obj + "", "xy", new ResultInfoParser(),
						callbackData);

				// Manual entry keeps the submit label for another entry, while a device reading
				// returns the button to start.
				if (head == true) {
					mRoundProgressBar_withStart.setText("提交");
				} else {
					mRoundProgressBar_withStart.setText("开始");
				}

				submit = true;

			} else {
				if (msg.what == 2) {

					deviceSearchLinearlayout.setVisibility(View.GONE);
					deviceStatusLinearlayout.setVisibility(View.VISIBLE);
					deviceConnectedLinearlayout.setVisibility(View.GONE);

					headPut();

				}
			}
			super.handleMessage(msg);
		};

	};

}
