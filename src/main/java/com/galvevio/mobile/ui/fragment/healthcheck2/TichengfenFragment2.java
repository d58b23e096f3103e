/*
 * Runs one weight and body-composition check, from a Bluetooth scale or from manual entry, then
 * submits the reading and shows the health advice returned for it. Scale events arrive through the
 * status callbacks of the Bluetooth base class, and updateConnectionState switches between the
 * search, status and connected panels. A finished reading is written into the form by
 * statusFinish. Pressing the round button validates the form and submits it. callbackData receives
 * the submit result and posts the record id to AdviceHandler, which requests advice. callbackData
 * then receives that advice and fills the advice panel. The flags head and submit, together with
 * the button's own text, carry the state shared across these steps.
 */
package com.galvevio.mobile.ui.fragment.healthcheck2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvevio.mobile.OnInputMethodManagerListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.BodyComposition;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.bean.Tichengfen;
import com.galvevio.mobile.http.NetUtil;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.HealthAdviceBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.service.BluetoothLeService;
import com.galvevio.mobile.util.CommandUitls;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.JsonUtil;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.util.StringUtils;
import com.galvevio.mobile.view.TichengfenView;
import com.galvevio.mobile.widget.RoundProgressBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class TichengfenFragment2 extends BlueToothBase2 {

	private View mView;
	private LinearLayout tcfLayout;
	private LinearLayout LinearAdvice;
	private RelativeLayout layoutCheck;
	private EditText edit_tizhong;
	private TextView edit_edit_bmi;

	private TextView text_bmr;
	private TextView text_muscle;
	private TextView text_fat;
	private TextView text_grade;
	private TextView text_gu;
	private TextView text_wather;

	TextView suggestTitle, suggestData;
	private TichengfenView mTichengfenView;

	private RoundProgressBar mRoundProgressBar_withStart;
	private RadioGroup main_radio_group;

	private int currentprogress = 0;
	private int progress = 0;

	private BluetoothLeService mBluetoothLeService;

	private static final long SCAN_PERIOD = 10000;

	private LinearLayout deviceConnectedLinearlayout;
	private LinearLayout deviceSearchLinearlayout;
	private ProgressBar myProgressBar;
	private LinearLayout deviceStatusLinearlayout;
	private TextView textViewDeviceStatus;
	private TextView textViewConnected;
	private TextView deviceResearch;
	private TextView manualInput;
	/**
	 * True once the form is in manual-entry mode through headPut. It gates the BMI recalculation
	 * on tapping the form and picks the button label after a submit. A completed scale reading
	 * sets it back to false.
	 */
	private boolean head;
	/**
	 * Set after a successful submit and cleared when a new scale reading arrives. On connection
	 * loss, the button offers "提交" again only when a weight is present and this flag is false.
	 */
	private boolean submit;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Device-name fragments used by filterFoundBTDevice to accept scanned devices by substring
	 * match.
	 */
	private Vector<String> aFilter;
	volatile Thread searchBarThread;

	private OnInputMethodManagerListener onInputMethodManagerListener;

	Tichengfen tichengfen;

	int state = 0;

	/**
	 * Runs steps that follow an asynchronous result on the handler's thread. What 1 carries the
	 * new record id as a string, requests advice for it with type "tz", and resets the button
	 * label by mode. What 2 switches to manual entry when the Bluetooth option is off.
	 */
	private Handler AdviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {

				getHealthAdvice(msg.obj + "", "tz", new ResultInfoParser(),
						callbackData);
				// 提交完数据后重置按钮文字
				if (head) {
					mRoundProgressBar_withStart.setText("提交");
				} else {
					mRoundProgressBar_withStart.setText("开始");
				}
				// Marks the current reading as submitted, so a later connection loss does not
				// re-offer "提交" for the same weight.
				submit = true;
			} else if (msg.what == 2) {
				deviceSearchLinearlayout.setVisibility(View.GONE);
				deviceStatusLinearlayout.setVisibility(View.VISIBLE);
				deviceConnectedLinearlayout.setVisibility(View.GONE);
				headPut();
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * Controls the search-progress thread. The thread is also stopped by clearing searchBarThread,
	 * because it checks its own identity on every tick.
	 */
	private volatile boolean searchBarFlag = false;
	private volatile int currentSearchPreogress = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prepareBluetoothAdapter();// 蓝牙使用前提
		aFilter = new Vector<String>();
		aFilter.add("Electronic Scale");
		setBlueToothDeviceNameFilter(aFilter);
		// The preference defaults to true, so the scale search starts unless the user has switched
		// it off. If communication is already running, this call stops it and the progress bar
		// instead of restarting them.
		boolean check = PreferenceUtil.getInstance(getActivity())
				.getPreference("CheckBox_tcf", true);// 是否开启了蓝牙功能
		if (check) {
			if (!isBTCommunicationRunning()) {
				startBTCommunication();
				startShowSearchProgressbar();
			} else {
				stopBTCommunication();
				stopShowSearchProgressbar();
			}

		} else {
			// Routed through AdviceHandler because headPut touches views that do not exist yet
			// during onCreate. The queued message runs after onCreateView has inflated them.
			Message mess = new Message();
			mess.what = 2;
			AdviceHandler.sendMessage(mess);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_helthcheck_tichengfen,
				null);
		mView = view;
		initViews();

		return mView;
	}

	private void initViews() {

		suggestTitle = (TextView) mView.findViewById(R.id.title);
		suggestData = (TextView) mView.findViewById(R.id.data);
		tcfLayout = (LinearLayout) mView.findViewById(R.id.tcfLayout);
		LinearAdvice = (LinearLayout) mView.findViewById(R.id.LinearAdvice);

		tcfLayout.setClickable(true);

		layoutCheck = (RelativeLayout) mView.findViewById(R.id.layoutCheck);

		editText_date = (EditText) mView.findViewById(R.id.editText_date);

		// TYPE_NULL stops the keyboard from opening; the date is changed only through showDialog
		// on click.
		editText_date.setInputType(InputType.TYPE_NULL);
		editText_date.setText(DateFormatUtil.getNowtime());
		editText_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		mTichengfenView = (TichengfenView) mView
				.findViewById(R.id.tichengfenView);
		// A value of -1.0 sets the indicator before any BMI is known.
		mTichengfenView.setCurrentValue(-1.0);

		deviceConnectedLinearlayout = (LinearLayout) mView
				.findViewById(R.id.device_connected);
		deviceSearchLinearlayout = (LinearLayout) mView
				.findViewById(R.id.device_search);

		myProgressBar = (ProgressBar) mView
				.findViewById(R.id.progressbar_search);
		deviceStatusLinearlayout = (LinearLayout) mView
				.findViewById(R.id.device_status);
		edit_tizhong = (EditText) mView.findViewById(R.id.edit_tizhong);
		edit_edit_bmi = (TextView) mView.findViewById(R.id.edit_bmi);
		tcfLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The listener comes from onAttach, so a host activity that does not implement it
				// fails there rather than here.
				onInputMethodManagerListener.onInput(v);
				if (head) {
					if (TextUtils.isEmpty(edit_tizhong.getText().toString())
							|| !StringUtils.isNumeric(edit_tizhong.getText()
									.toString())) {
						edit_edit_bmi.setText("");
						return;
					}
					// Without a stored height no BMI can be computed, so the tap leaves the field
					// unchanged. Height is taken in centimetres and converted to metres.
					if (appContext.height == null
							|| appContext.height.equals("")) {
						return;
					}
					// For example, a height of 170 gives b = 1.7, and a weight of 65 gives 65 /
					// 2.89 ≈ 22.49 before formatting.
					double b = Double.parseDouble(appContext.height) / 100;
					Double height_bmi = Double.parseDouble(edit_tizhong
							.getText().toString())
							/ (b * b);
					edit_edit_bmi.setText(StringUtils.singleAccuracy(height_bmi)
							+ "");
					if (!TextUtils.isEmpty(edit_edit_bmi.getText())) {
						// Maps BMI onto the indicator scale as (BMI - 10) / 6; for example, a BMI
						// of 22.0 maps to 2.0. statusFinish uses the same formula.
						float bmi_width = (float) ((Float.parseFloat(edit_edit_bmi
								.getText().toString()) - 10) / 6);
						mTichengfenView.setCurrentValue(bmi_width);
					}
				}

			}
		});
		text_bmr = (TextView) mView.findViewById(R.id.text_bmr);
		text_muscle = (TextView) mView.findViewById(R.id.text_muscle);
		text_fat = (TextView) mView.findViewById(R.id.text_fat);
		text_grade = (TextView) mView.findViewById(R.id.text_grade);
		text_gu = (TextView) mView.findViewById(R.id.text_gu);
		text_wather = (TextView) mView.findViewById(R.id.text_wather);
		textViewDeviceStatus = (TextView) mView
				.findViewById(R.id.text_device_status);
		textViewConnected = (TextView) mView.findViewById(R.id.text_connected);
		deviceResearch = (TextView) mView.findViewById(R.id.text_device_research);
		deviceResearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startBTCommunication();
				deviceSearchLinearlayout.setVisibility(View.VISIBLE);
				deviceStatusLinearlayout.setVisibility(View.GONE);
				deviceConnectedLinearlayout.setVisibility(View.GONE);
				startShowSearchProgressbar();
			}
		});
		manualInput = (TextView) mView.findViewById(R.id.text_manual_input);
		manualInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				headPut();
			}
		});

		main_radio_group = (RadioGroup) mView
				.findViewById(R.id.main_radio_group);
		main_radio_group.setOnCheckedChangeListener(mRadioCheckedChangeListener);

		mRoundProgressBar_withStart = (RoundProgressBar) mView
				.findViewById(R.id.roundProgressBar_withStart);
		mRoundProgressBar_withStart.setText("开始");

		mRoundProgressBar_withStart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The label doubles as state: "开始" means no reading is ready, so the tap does
				// nothing. Any other label triggers validation and submission.
				if (!mRoundProgressBar_withStart.getText().toString()
						.equals("开始")) {
					String weight = edit_tizhong.getText().toString();// 体重
					if (weight.equals("") || weight.equals("0")) {
						toast("体重合适的输入范围为0 ~ 150");
						return;
					}
					String bmi = edit_edit_bmi.getText().toString();// bmi
					String date = editText_date.getText().toString();
					// A negative difference between the chosen date and now is treated as a future
					// time and rejected.
					if (Integer.parseInt(DateFormatUtil.getTimeCha(date,
							DateFormatUtil.getNowtime())) < 0) {
						toast("测量时间不能超过当前时间");
					} else {
						boolean b = FilterValue(weight);
						if (b) {
							// The request body sends height in centimetres and weight in
							// kilograms, with the displayed BMI and the chosen time. The result
							// comes back to callbackData as SUBMIT_DATA_METHOD.
							HashMap<String, String> mapQueryJson = new HashMap<String, String>();
							mapQueryJson.put("height", appContext.height);
							mapQueryJson.put("heightUnit", "CM");
							mapQueryJson.put("weight", weight);
							mapQueryJson.put("weightUnit", "KG");
							mapQueryJson.put("bmi", bmi);
							mapQueryJson.put("createTime", date);
							String queryJson = JsonUtil
									.getJsonStringByEntity(mapQueryJson);
							showMyDialog(true);
							submitData(queryJson, appContext.accountId + "",
									"tz", new ResultInfoParser(), callbackData);
						}
					}
				}
			}
		});
	}

	private void initData() {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Casts the host activity. Attaching this fragment to an activity that lacks
		// OnInputMethodManagerListener throws ClassCastException.
		onInputMethodManagerListener = (OnInputMethodManagerListener) activity;
		super.onAttach(activity);
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		Log.e("anycheck-BlueTooth", "+ ON RESUME +");
		forResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Stops the search thread before the Bluetooth link, so no more progress updates are
		// posted to views that are being destroyed.
		stopShowSearchProgressbar();
		stopBTCommunication();
		super.onDestroy();
	}

	/**
	 * Returns true only when the network is up, the text is numeric, check1point does not reject
	 * it, and the value lies in (0, 150]. For example, "150" passes and "0" fails. Each failure
	 * shows its own toast and returns false.
	 */
	private boolean FilterValue(String weight) {
		boolean b = false;
		if (!NetUtil.isNetworkConnected(getActivity())) {
			toast(getString(R.string.net_error));
			return b;
		}
		if (!StringUtils.isNumeric(weight)) {
			toast("体重合适的输入范围为0 ~ 150");
			return b;
		}
		if (StringUtils.check1point(weight)) {
			toast("保留一位小数");
			return b;
		}
		double dweight = Double.valueOf(weight);
		if (dweight <= 0 || dweight > 150) {
			toast("体重合适的输入范围为0 ~ 150");
			return b;
		}
		b = true;
		return b;
	}

	// 处理建议
	private ObserverCallBack callbackData = new ObserverCallBack() {

		// Handles both server replies and hides the wait dialog first. A submit reply passes its
		// recordId to AdviceHandler with what 1, and an advice reply fills the advice panel on the
		// UI thread. Error codes "timeExist", "error" and "typeError" each get a toast; any other
		// code shows nothing.
		@Override
		public void back(final AutoType data, int url) {
			Log.e("TAG", "callbackData===>" + data);
			Log.e("TAG", "callbackURL===>" + url);
			showMyDialog(false);
			switch (url) {
			case Constants.SUBMIT_DATA_METHOD:
				if (data == null) {

					toast("没有数据返回!");
				} else {
					if (((ResultInfo) data).getResult()) {
						String dataJson = ((ResultInfo) data).getDataJson();

						try {
							JSONObject jso = new JSONObject(dataJson);
							// optInt returns 0 when recordId is absent, and that value is still
							// posted for the advice request.
							int recordId = jso.optInt("recordId");

							Message mess = new Message();
							mess.what = 1;
							mess.obj = recordId + "";
							AdviceHandler.sendMessage(mess);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						if (((ResultInfo) data).getErrorCode().equals(
								"timeExist")) {
							toast("该测量时间已经存在");
						} else if (((ResultInfo) data).getErrorCode().equals(
								"error")) {
							toast("数据提交发生异常");
						} else if (((ResultInfo) data).getErrorCode().equals(
								"typeError")) {
							toast("数据类型错误");
						}
					}
				}
				break;
			case Constants.GET_ADVICE_METHOD:
				if (data == null) {

					toast("没有数据返回!");
				} else {
					if (((ResultInfo) data).getResult()) {
						String dataJson = ((ResultInfo) data).getDataJson();
						final HealthAdviceBean xueyaAdvice = HealthAdviceBean
								.getXueyaAdviceFromJson(dataJson);
						Log.e("anycheck-BlueTooth", "xueyaAdvice===>"
								+ xueyaAdvice);
						Activity activity = getActivity();
						if (activity == null) {
							break;
						}
						// 切换到健康建议主面板
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								main_radio_group.check(R.id.radio_button2);
								suggestTitle.setText("检测结果： "
										+ xueyaAdvice.result);
								// Joins each advice entry as its type line followed by its content
								// line, then splits on newlines so that even indexes hold types
								// and odd indexes hold contents.
								StringBuffer buffer = new StringBuffer();
								for (int i = 0; i < xueyaAdvice.adviceDatas
										.size(); i++) {

									buffer.append(xueyaAdvice.adviceDatas
											.get(i).type
											+ "\n"
											+ xueyaAdvice.adviceDatas.get(i).content
											+ "\n");
								}
								String[] xxTest = buffer.toString().split("\\\n");
								// At least eight pieces, meaning four advice entries, are needed
								// to build the text. Only those four are shown, with contents in
								// dark grey. With fewer entries the previous advice text stays.
								if (xxTest.length > 7) {
									Spanned adviceText = Html
											.fromHtml(xxTest[0]
													+ "<br /><br />"
													+ "<font color='#222222'>"
													+ xxTest[1]
													+ "</font><br /><br />"
													+ xxTest[2]
													+ "<br /><br />"
													+ "<font color='#222222'>"
													+ xxTest[3]
													+ "</font><br /><br />"
													+ xxTest[4]
													+ "<br /><br />"
													+ "<font color='#222222'>"
													+ xxTest[5]
													+ "</font><br /><br />"
													+ xxTest[6]
													+ "<br /><br />"
													+ "<font color='#222222'>"
													+ xxTest[7] + "</font><br />");

									suggestData.setText(adviceText);
								}
							}

						});

					} else {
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
			default:
				break;
			}

		}
	};

	/**
	 * Toggles between the BMI indicator and the advice panel; the advice reply selects
	 * radio_button2 to show its result.
	 */
	RadioGroup.OnCheckedChangeListener mRadioCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_button1:

				mTichengfenView.setVisibility(View.VISIBLE);
				LinearAdvice.setVisibility(View.GONE);
				break;
			case R.id.radio_button2:

				mTichengfenView.setVisibility(View.GONE);
				LinearAdvice.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	// -----------------------蓝牙连接交互----------------------
	@Override
	protected void BlueToothNotFound() {

	}

	/**
	 * Shows exactly one of the search, status and connected panels for each known state, and
	 * resets the button on connect. Unknown resource ids change nothing.
	 */
	protected void updateConnectionState(int resourceId) {

		Log.e("anycheck-BlueTooth", "updateConnectionState===>" + resourceId);
		if (resourceId == R.string.device_connected) {
			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.GONE);
			deviceConnectedLinearlayout.setVisibility(View.VISIBLE);
			String deviceName = String.format(
					"设备\"%1$s\"已连接",
					"Electronic Scale");
			textViewConnected.setText(deviceName);

			edit_tizhong.setText("");
			mRoundProgressBar_withStart
					.setBackgroundResource(R.drawable.check_button_selector2);
			// On connection the weight field is cleared and the button reads "开始", so nothing can
			// be submitted until statusFinish writes a reading.
			mRoundProgressBar_withStart.setCricleColor(0xff0ea850);
			mRoundProgressBar_withStart.setText("开始");
		} else if (resourceId == R.string.connection_lost) {
			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.VISIBLE);
			deviceConnectedLinearlayout.setVisibility(View.GONE);
			// After the link drops, an unsubmitted weight keeps the button as "提交" with a grey
			// circle, so that reading can still be sent by hand.
			if (!edit_tizhong.getText().toString().equals("") && !submit) {
				mRoundProgressBar_withStart.setText("提交");
				mRoundProgressBar_withStart.setCricleColor(0xffd9d9d9);
			} else {
				mRoundProgressBar_withStart.setText("开始");
			}
			mRoundProgressBar_withStart
					.setBackgroundResource(R.drawable.check_button_selector);
		} else if (resourceId == R.string.connection_failed) {
			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.VISIBLE);
			deviceConnectedLinearlayout.setVisibility(View.GONE);
		} else if (resourceId == R.string.device_found) {
			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.GONE);
			deviceConnectedLinearlayout.setVisibility(View.VISIBLE);
			String deviceName = String.format(
					"发现设备\"%1$s\"", "Electronic Scale");
			textViewConnected.setText(deviceName);
		} else if (resourceId == R.string.no_data) {

			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.VISIBLE);
			deviceConnectedLinearlayout.setVisibility(View.GONE);

			toast("人体参数数据无效，请检查身高，年龄，性别是否正确填写!");
		} else if (resourceId == R.string.importing_data) {
			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.GONE);
			deviceConnectedLinearlayout.setVisibility(View.VISIBLE);
			textViewConnected.setText(R.string.importing_data);
		}

	}

	@Override
	protected void statusDetectingBTDevice() {

	}

	/**
	 * Accepts a device when any filter entry appears anywhere in its name. For example,
	 * "Electronic Scale 01" matches "Electronic Scale". A null name or filter returns false.
	 */
	protected boolean filterFoundBTDevice(String sBTName) {

		if (sBTName == null || aFilter == null) {
			return false;
		}

		Iterator<String> iterator = aFilter.iterator();
		String sName;
		while (iterator.hasNext()) {
			sName = iterator.next();
			if (sBTName.indexOf(sName) != -1)
				return true;
		}
		return false;
	}

	/**
	 * Turns a profile field name reported by the base class into a prompt for that field. Other
	 * values are ignored.
	 */
	@Override
	protected void paireDevice(String type) {

		if (type.equals("height")) {
			toast("请正确填写您的身高");
		} else if (type.equals("sex")) {
			toast("请正确填写您的性别");
		} else if (type.equals("age")) {
			toast("请正确填写您的年龄,年龄必须大于或等于10岁");
		}
	}

	@Override
	protected void statusTryBTPairing(String sDeviceName) {

	}

	@Override
	protected void statusDeviceFound(String sDeviceName) {
		updateConnectionState(R.string.device_found);

	}

	@Override
	protected void statusDeviceConnected() {
		updateConnectionState(R.string.device_connected);
		stopShowSearchProgressbar();
	}

	@Override
	protected void statusDeviceNotFound() {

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
	protected void statusSendRequest() {

	}

	@Override
	protected void statusGetConnectedBTDeviceMacAddress(String sMac) {

	}

	@Override
	protected void statusTransferingData() {
		updateConnectionState(R.string.importing_data);

	}

	@Override
	protected void statusFinish(int iFinishState) {
		// Both a format error and a reading with no data are shown as the no_data state, which
		// asks the user to check their height, age and sex.
		if (iFinishState == STATUS_FINISH_DATA_FORMAT_ERROR) {

			updateConnectionState(R.string.no_data);
		} else if (iFinishState == STATUS_FINISH_OK_BUT_NO_DATA) {

			updateConnectionState(R.string.no_data);
		} else if (iFinishState == STATUS_FINISH_OK && aValues instanceof BodyComposition && aValues != null) {

			mRoundProgressBar_withStart.setText("提交");
			// The scale reports weight, muscle, fat and moisture as integers divided by 10 here.
			// For example, a raw weight of 655 is shown as 65.5.
			int weight = ((BodyComposition) aValues).getWeight();
			double height_bmi = ((BodyComposition) aValues).getBmi();
			edit_tizhong.setText(StringUtils.singleAccuracy(weight + 0.0f)
					/ 10.0 + "");
			edit_edit_bmi.setText(StringUtils.singleAccuracy(height_bmi) + "");
			editText_date.setText(DateFormatUtil.getNowtime());
			double bmi_width = (height_bmi - 10) / 6;
			mTichengfenView.setCurrentValue(bmi_width);

			int fat = ((BodyComposition) aValues).getFat();
			int bmr = ((BodyComposition) aValues).getBmr();
			int bone = ((BodyComposition) aValues).getBone();
			int moisture = ((BodyComposition) aValues).getMoisture();
			int muscle = ((BodyComposition) aValues).getMuscle();
			int visceralFatLevel = ((BodyComposition) aValues)
					.getVisceralFatLevel();
			text_bmr.setText(StringUtils.singleAccuracy(bmr) + "");
			text_muscle
					.setText(StringUtils.singleAccuracy(((muscle + 0.0f) / 10))
							+ "");
			text_fat.setText(StringUtils.singleAccuracy(((fat + 0.0f) / 10))
					+ "");
			text_grade.setText(visceralFatLevel + "");
			// Bone is shown as a percentage of body weight. For example, bone 26 and raw weight
			// 655 give 2600 / 6550 ≈ 0.40.
			text_gu.setText(StringUtils.singleAccuracy(bone * 100 / (weight * 10.0f))
					+ "");
			text_wather.setText(StringUtils
					.singleAccuracy(((moisture + 0.0f) / 10)) + "");

			// Marks a fresh, unsubmitted scale reading and leaves manual mode, so tapping the form
			// no longer recomputes BMI over the scale's value.
			submit = false;
			head = false;
			mChatService.write(CommandUitls.closeBodyCompCmd());

		}
	}

	@Override
	protected void autoSubmit() {

	}

	@Override
	protected String testFlag() {
		return null;
	}

	// 开启进度条线程，进度超过上限后显示设备状态栏
	private void startShowSearchProgressbar() {
		// Stops any earlier search thread first, so only one thread updates the bar and its
		// counter starts from 0.
		stopShowSearchProgressbar();
		searchBarFlag = true;
		currentSearchPreogress = 0;
		searchBarThread = new Thread(new Runnable() // 线程
				{
					public void run() // 实现Runnable接口的run方法
					{
						try {
							// Each tick sleeps 12 ms and adds 10, so passing SCAN_PERIOD takes
							// about 1001 ticks, or roughly 12 seconds of sleep. After that the
							// UI-thread update hides the search panel and shows the status panel.
							while (searchBarFlag
									&& searchBarThread == Thread.currentThread()) {
								SystemClock.sleep(12);
								// Rechecked after the sleep, because stopShowSearchProgressbar may
								// have replaced or cleared the thread reference while this thread
								// slept.
								if (searchBarThread != Thread.currentThread()) {
									break;
								}
								currentSearchPreogress += 10;

								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										myProgressBar
												.setProgress(currentSearchPreogress);

										if (currentSearchPreogress > SCAN_PERIOD) {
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
		searchBarThread.start(); // 开启线程
	}

	/**
	 * Clears the flag and reference that the loop checks, and interrupts the thread. Safe to call
	 * when no thread is running.
	 */
	private void stopShowSearchProgressbar() {
		searchBarFlag = false;

		if (searchBarThread != null) {
			searchBarThread.interrupt();
			searchBarThread = null;
		}
	}

	/**
	 * 体重数据位于第5、6字节
	 */

	private void displayData(byte[] data) {
		// Uses the decimal text of byte 5 as whole kilograms and the first character of byte 6's
		// text as the tenth. For example, 65 and 3 give "65.3".
		String shizhong = String.valueOf(data[5]);
		String temperature = String.valueOf(data[6]);

		String temperatureinfo = shizhong + "." + temperature.substring(0, 1);

		edit_tizhong.setText(temperatureinfo);
	}

	/**
	 * Switches the form to manual entry: the weight and date fields become editable, the check
	 * layout is hidden, and the button reads "提交" in green, so the next tap submits.
	 */
	private void headPut() {
		edit_tizhong.setBackgroundResource(R.drawable.bg_card_n);
		editText_date.setBackgroundResource(R.drawable.bg_card_n);
		edit_tizhong.setEnabled(true);
		editText_date.setEnabled(true);
		edit_tizhong.setSelection(edit_tizhong.getText().length());
		editText_date.setEnabled(true);
		layoutCheck.setVisibility(View.GONE);
		mRoundProgressBar_withStart.setText("提交");
		mRoundProgressBar_withStart
				.setBackgroundResource(R.drawable.check_button_selector2);
		mRoundProgressBar_withStart.setCricleColor(0xff0ea850);
		head = true;
	}
}
