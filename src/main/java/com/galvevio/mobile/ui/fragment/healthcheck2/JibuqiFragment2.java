/*
 * Runs a pedometer screen built on a step-counting service. Pressing the round button starts and
 * binds StepService, and its callbacks become Handler messages that fill the step, distance and
 * timer fields on the Handler's thread; the calorie field is written directly from its callback.
 * Once the label no longer reads 开始, a press checks the date and field values, posts the readings
 * as JSON through submitData, stops the service and resets the counters. Counting needs a body
 * weight, which comes from a one-record history request or, when that weight is not positive, from
 * an input dialog. Replies to both HTTP requests arrive at one ObserverCallBack, which branches on
 * the request method constant.
 */
package com.galvevio.mobile.ui.fragment.healthcheck2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnLockActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.Pedometer;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.Parser;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.pedometer.PedometerSettings;
import com.galvevio.mobile.pedometer.StepService;
import com.galvevio.mobile.ui.fragment.record.bean.HealthRecordBean;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.JsonUtil;
import com.galvevio.mobile.widget.CustomDialog;
import com.galvevio.mobile.widget.RoundProgressBar;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * The Bluetooth status hooks inherited from BlueToothBase2 are all left empty, and testFlag
 * returns null, so this screen relies only on StepService and the HTTP callbacks.
 */
public class JibuqiFragment2 extends BlueToothBase2 {

	/**
	 * Wraps the default SharedPreferences; it reports and clears the service-running flag and
	 * stores the body weight that StepService reads on reloadSettings.
	 */
	private PedometerSettings mPedometerSettings;

	private SharedPreferences mSettings;
	/**
	 * Body weight in kg. Counting cannot start while this is 0 or below; it is set either by the
	 * history reply or by the dialog.
	 */
	private float weight;
	private EditText step_edit;
	private EditText edit_distance, calories_edit;
	Pedometer pedometer;
	private RoundProgressBar mRoundProgressBar_withStart;
	private Timer timer = null;
	private TimerTask timerTask = null;
	/**
	 * True while this fragment has started and bound the service from the button. It decides
	 * whether onDestroy and submit must unbind and stop.
	 */
	private boolean istRunning = false;
	/**
	 * Wall-clock start of the current run. It is static, so every instance of this fragment shares
	 * it.
	 */
	private static long mStartTimer = 0;
	private static long mtValue = 0;

	private static final int STEPS_MSG = 1;
	private static final int PACE_MSG = 2;
	private static final int DISTANCE_MSG = 3;
	private static final int SPEED_MSG = 4;
	private static final int CALORIES_MSG = 5;
	private static final int TIMERS_MSG = 6;

	private int mStepValue;
	private int mPaceValue;
	private float mDistanceValue;
	private float mSpeedValue;
	private float mCaloriesValue;
	private float mDesiredPaceOrSpeed;
	private TextView mDistanceUnits;
	private int mMaintain;
	private boolean mIsMetric;
	private float mMaintainInc;
	private boolean mQuitting = false;
	private boolean mIstAdd = false;
	private StepService mService;
	private boolean mIsRunning;
	private static final int LOCK_MSG = -1;
	private int method = 1;
	/**
	 * Extra milliseconds added to the elapsed time only when mIstAdd is true. It is reset to 0
	 * after submit and on destroy.
	 */
	private static long mTempTime = 0;
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
	private long mTime;
	private LinearLayout mLayoutBtn, mLayoutBtn2, mScreen;
	private Button send_btn, mSend;
	private int mWidth;
	private String mResult;
	public AnyCheckApplication mApplication;
	private View mView;
	private ProgressDialog mProgressDlg;
	private static long mpanseTime = 0;
	private OnLockActivityListener onLockActivityListener;

	@Override
	public void onDestroy() {
		// Undoes the show(true) made in onAttach. Unbinding comes before stopping because the stop
		// only happens while mService is still set.
		onLockActivityListener.show(false);
		if (istRunning) {
			unbindStepService();
			stopStepService();
		}
		istRunning = false;
		mTempTime = 0;
		resetValues(true);
		clearValues();
		super.onDestroy();
	}

	@Override
	protected void BlueToothNotFound() {

	}

	@Override
	public synchronized void onPause() {
		super.onPause();
	}

	@Override
	protected void statusDetectingBTDevice() {

	}

	@Override
	protected void statusFinish(int status) {

	}

	@Override
	protected void autoSubmit() {

	}

	@Override
	protected void statusTransferingData() {

	}

	@Override
	protected void statusSendRequest() {

	}

	@Override
	protected void statusDeviceConnected() {

	}

	@Override
	protected void statusTryBTPairing(String bTDeviceTitle) {

	}

	@Override
	protected void statusDeviceFound(String bTDeviceTitle) {

	}

	@Override
	protected void statusDeviceNotFound() {

	}

	@Override
	protected void statusConnectionFail() {

	}

	@Override
	protected void statusConnectionLost() {

	}

	@Override
	protected void statusGetConnectedBTDeviceMacAddress(
			String btDeviceMacAddress) {

	}

	@Override
	protected void paireDevice(String bTMacAddress) {

	}

	@Override
	protected String testFlag() {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		// The hosting activity must implement OnLockActivityListener, or this cast throws
		// ClassCastException.
		onLockActivityListener = (OnLockActivityListener) activity;
		onLockActivityListener.show(true);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_helthcheck_jibuqi, null);
		initViews();
		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		mApplication = AnyCheckApplication.getInstance();
		step_edit = (EditText) mView.findViewById(R.id.step_edit);
		calories_edit = (EditText) mView.findViewById(R.id.calories_edit);
		edit_distance = (EditText) mView.findViewById(R.id.edit_distance);
		editText_date = (TextView) mView.findViewById(R.id.editText_date);
		editText_date.setText(DateFormatUtil.getNowtime());
		editText_date.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		// mIsRunning starts from the stored flag and is then cleared in storage. startStepService
		// skips startService when the flag was already true.
		mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mPedometerSettings = new PedometerSettings(mSettings);
		mIsRunning = mPedometerSettings.isServiceRunning();
		mPedometerSettings.clearServiceRunning();
		Pedometer pedometer = new Pedometer();
		mTime = pedometer.getTimer();
		mIstAdd = false;
		// One "tz" history record is requested to learn the body weight; the reply comes back
		// under Constants.GET_HISTORYDATA_MOTHOD.
		getHistoryData("", "", "1", "1", "tz", "history",
				new ResultInfoParser(), callbackData);
		mRoundProgressBar_withStart = (RoundProgressBar) mView
				.findViewById(R.id.roundProgressBar_withStart);
		mRoundProgressBar_withStart.setText("开始");
		mRoundProgressBar_withStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label doubles as state: 开始 means idle, and any other text (the running
				// timer) means the press submits.
				if (mRoundProgressBar_withStart.getText().equals("开始")) {
					editText_date.setText(DateFormatUtil.getNowtime());
					// The fields are zeroed before each run, so FilterValue rejects a submit until
					// the service reports non-zero values.
					clearValues();
					if (weight <= 0) {
						dialog();
					} else {
						if (!istRunning) {
							mRoundProgressBar_withStart
									.setBackgroundResource(R.drawable.check_button_selector2);
							istRunning = true;
							startStepService();
							bindStepService();
							mRoundProgressBar_withStart.setText("00:00:00");
							mRoundProgressBar_withStart.setTextSize(40);
							mStartTimer = System.currentTimeMillis();
						} else {
							istRunning = false;
							unbindStepService();
							stopStepService();
							startStepService();
							bindStepService();
							mRoundProgressBar_withStart.setText("00:00:00");
							mRoundProgressBar_withStart.setTextSize(40);
							mStartTimer = System.currentTimeMillis();
						}
					}
				} else {
					String date = editText_date.getText().toString();
					// getTimeCha's result is parsed as an int. A negative value means the chosen
					// date lies after now, and the submit is refused.
					if (Integer.parseInt(DateFormatUtil.getTimeCha(date,
							DateFormatUtil.getNowtime())) < 0) {
						toast("测量时间不能超过当前时间");
					} else {
						if (FilterValue()) {
							// Only the integer part of the calorie text is sent; for example
							// "3.200" becomes "3".
							String[] cal = calories_edit.getText().toString()
									.split("\\.");
							HashMap<String, String> mapQueryJson = new HashMap<String, String>();
							mapQueryJson.put("stepCount", step_edit.getText()
									.toString());
							mapQueryJson.put("calories", cal[0]);
							mapQueryJson.put("distance", edit_distance.getText()
									.toString());
							mapQueryJson.put("createTime", date);
							// The duration is derived from the timer text currently shown on the
							// button, for example "00:01:05", through DateFormatUtil.getsecond.
							mapQueryJson.put("duration", DateFormatUtil
									.getsecond(mRoundProgressBar_withStart
											.getText()));
							String queryJson = JsonUtil
									.getJsonStringByEntity(mapQueryJson);
							System.out.println(DateFormatUtil
									.getsecond(mRoundProgressBar_withStart
											.getText())
									+ "--------------s");
							showMyDialog(true);
							submitData(queryJson,
									appContext.accountId + "", "jbq",
									new ResultInfoParser(), callbackData);
							// Stopping happens right after the request is queued, without waiting
							// for the reply. Only the success reply restores the 开始 label.
							if (istRunning) {
								unbindStepService();
								stopStepService();
							}
							istRunning = false;
							mTempTime = 0;
							resetValues(true);
							mRoundProgressBar_withStart.setTextSize(65);
							mRoundProgressBar_withStart
									.setBackgroundResource(R.drawable.check_button_selector);
						}
					}
				}
			}

			// Returns false and shows a toast when any of the three fields still reads exactly
			// "0". Other text, including an empty field, passes.
			private boolean FilterValue() {
				boolean b = false;
				if ("0".equals(step_edit.getText().toString())
						|| "0".equals(calories_edit.getText().toString())
						|| "0".equals(edit_distance.getText().toString())) {

					toast("不能提交空数据!");
				} else {
					b = true;
				}
				return b;
			}
		});
	}

	/**
	 * Resets the service's counters and mTime only when the service is bound and marked running.
	 * The updateDisplay argument is not read.
	 */
	private void resetValues(boolean updateDisplay) {
		if (mService != null && mIsRunning) {
			mService.resetValues();
			mTime = 0;
		}
	}

	private void clearValues() {
		step_edit.setText("0");
		edit_distance.setText("0");
		calories_edit.setText("0");
	}

	/**
	 * StepService callbacks post here, so the field and label updates run on the thread that
	 * created this Handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STEPS_MSG:
				mStepValue = (int) msg.arg1;
				step_edit.setText("" + mStepValue);
				break;
			case DISTANCE_MSG:
				// The callback sends distance multiplied by 1000 as an int, and this divides it
				// back. For example, 1.2345 becomes 1234 and then 1.234.
				mDistanceValue = ((int) msg.arg1) / 1000f;
				if (mDistanceValue != 0f) {
					// The small epsilon pads the float's text so that five characters exist to
					// cut. For example, 1.234 becomes "1.234001" and then "1.234", and 12.345
					// becomes "12.34".
					edit_distance
							.setText((mDistanceValue + 1E-6f + "").substring(0,
									5));
				}
				break;
			case CALORIES_MSG:
				// caloriesChanged never posts CALORIES_MSG, so this case only runs if another
				// sender uses it. The calorie field is set elsewhere.
				mCaloriesValue = ((int) msg.arg1) / 100000000f;
				System.out.println(mCaloriesValue + "----------------mCaloriesValue");
				break;
			case TIMERS_MSG:
				// Elapsed time is measured against wall-clock time rather than the callback's
				// value. For example, a start 65 000 ms ago gives mtValue 65000, which
				// getFormatTime renders for the label.
				if (mIstAdd == true) {
					mtValue = (int) (System.currentTimeMillis() - mStartTimer)
							+ mTempTime;
				} else {
					// A zero start time means no run has begun yet, so the timer shows 0.
					if (mStartTimer != 0) {
						mtValue = (int) (System.currentTimeMillis() - mStartTimer);
					} else {
						mtValue = 0;
					}
				}
				mTime = mtValue;
				mRoundProgressBar_withStart.setText(DateFormatUtil
						.getFormatTime(mTime));
				break;
			case LOCK_MSG:
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Registering the callback and reloading the settings after binding lets the service
			// pick up the body weight stored through mPedometerSettings.
			mService = ((StepService.StepBinder) service).getService();
			mService.registerCallback(mCallback);
			mService.reloadSettings();
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	private StepService.ICallback mCallback = new StepService.ICallback() {
		public void stepsChanged(int value) {
			mHandler.sendMessage(mHandler.obtainMessage(STEPS_MSG, value, 0));
		}

		public void paceChanged(int value) {
			mHandler.sendMessage(mHandler.obtainMessage(PACE_MSG, value, 0));
		}

		// Floats are scaled by 1000 and truncated to fit the message's int argument, which drops
		// precision beyond three decimals.
		public void distanceChanged(float value) {
			mHandler.sendMessage(mHandler.obtainMessage(DISTANCE_MSG,
					(int) (value * 1000), 0));
		}

		public void speedChanged(float value) {
			mHandler.sendMessage(mHandler.obtainMessage(SPEED_MSG,
					(int) (value * 1000), 0));
		}

		public void caloriesChanged(float value) {

			if (value > 0) {
				// This runs on the service's calling thread, not through mHandler. For example, a
				// value of 3.2 becomes the text "3.200". Values of 0 or below leave the field
				// unchanged.
				calories_edit.setText((value + 0.0001 + "").substring(0, 5));
			}
		}

		public void timersChanged(float value) {
			// The float value is truncated to an int, but the handler ignores it and computes the
			// time itself.
			mHandler.sendMessage(mHandler.obtainMessage(TIMERS_MSG, (int) value,
					0));
		}

	};

	private void startStepService() {
		// The guard prevents a second startService while mIsRunning is true. The flag is set
		// before the call.
		if (!mIsRunning) {
			Log.i("anycheck-BlueTooth", "[SERVICE] Start");
			mIsRunning = true;
			getActivity().startService(
					new Intent(getActivity(), StepService.class));
		}
	}

	private void bindStepService() {
		Log.i("anycheck-BlueTooth", "[SERVICE] Bind");
		// The two flags are distinct bits, so adding them gives the same result as OR-ing them.
		getActivity().bindService(new Intent(getActivity(), StepService.class),
				mConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);

	}

	private void unbindStepService() {
		Log.i("anycheck-BlueTooth", "[SERVICE] Unbind");
		getActivity().unbindService(mConnection);
	}

	/**
	 * stopService is issued only when a binding has delivered mService. mIsRunning is cleared in
	 * either case, so a later start proceeds.
	 */
	private void stopStepService() {
		Log.i("anycheck-BlueTooth", "[SERVICE] Stop");
		if (mService != null) {
			Log.i("anycheck-BlueTooth", "[SERVICE] stopService");
			getActivity().stopService(
					new Intent(getActivity(), StepService.class));
		}
		mIsRunning = false;
	}

	public void dialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				getActivity());
		customBuilder.setTitle("请输入体重(20~220kg)");

		customBuilder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CustomDialog dialog2 = (CustomDialog) dialog;
						// Empty text is rejected with a toast. Any other text is parsed as a float
						// here.
						if (!"".equals(customBuilder.getedit())) {
							float inputWeight = Float.valueOf(customBuilder.getedit());
							// Accepts weights above 20 and up to 220 inclusive, so 20 itself is
							// refused. The dialog stays open until a valid value is entered.
							if (inputWeight <= 20 || inputWeight > 220) {
								toast("体重合适的输入范围为20 ~ 220");
							} else {
								weight = inputWeight;
								mPedometerSettings.setBodyWeight(weight);
								dialog.dismiss();
							}
						} else {
							toast("不能为空");
						}
					}
				});
		customBuilder.setCloseButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog mProgressDlg = customBuilder.create();
		mProgressDlg.show();
	}

	/**
	 * Builds the paging query as JSON and posts it with the account id and data type. The reply
	 * reaches callbackData under GET_HISTORYDATA_MOTHOD, and that branch closes the progress
	 * dialog opened here.
	 */
	protected void getHistoryData(String startTime, String endTime,
			String currentPage, String pageSize, String dataType,
			String recordType, Parser<? extends AutoType> parser,
			ObserverCallBack callbackData) {
		// 转成json
		HashMap<String, String> mapQueryJson = new HashMap<String, String>();
		mapQueryJson.put("startTime", startTime);
		mapQueryJson.put("endTime", endTime);
		mapQueryJson.put("currentPage", currentPage);
		mapQueryJson.put("pageSize", pageSize);
		String queryJson = JsonUtil.getJsonStringByEntity(mapQueryJson);
		showMyDialog(true);
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("queryJson", queryJson);
			map.put("accountId", appContext.accountId + "");
			map.put("dataType", dataType);
			// The recordType argument is not used; "history" is always sent.
			map.put("recordType", "history");

			AnsynHttpRequest.requestByPost(getActivity(),
					"https://api.example/data/request", "", callbackData,
					Constants.GET_HISTORYDATA_MOTHOD, map, false, false, parser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by the submit and history requests, with the url argument carrying the method
	 * constant passed to the request.
	 */
	private com.galvevio.mobile.http.ObserverCallBack callbackData = new com.galvevio.mobile.http.ObserverCallBack() {
		@Override
		public void back(AutoType dataObject, int url) {
			Log.e("TAG", "callbackData===>" + dataObject);
			Log.e("TAG", "callbackURL===>" + url);
			switch (url) {
			case Constants.SUBMIT_DATA_METHOD:
				// Every branch closes the progress dialog.
				if (dataObject == null) {
					showMyDialog(false);
					toast("没有数据返回!");
				} else if (((ResultInfo) dataObject).getResult()) {
					showMyDialog(false);
					toast("提交成功!");
					mRoundProgressBar_withStart.setText("开始");
				} else {
					showMyDialog(false);
					// An error code other than the three checked produces no toast; only the
					// progress dialog closes.
					if (((ResultInfo) dataObject).getErrorCode().equals(
							"timeExist")) {
						toast("该测量时间已经存在");
					} else if (((ResultInfo) dataObject).getErrorCode().equals(
							"error")) {
						toast("数据提交发生异常");
					} else if (((ResultInfo) dataObject).getErrorCode().equals(
							"typeError")) {
						toast("数据类型错误");
					}
				}
				break;
			case Constants.GET_HISTORYDATA_MOTHOD:
				showMyDialog(false);
				if (dataObject != null) {
					if (((ResultInfo) dataObject).getResult()) {
						String string = ((ResultInfo) dataObject).getDataJson();
						HealthRecordBean xueyaResultFromJson = HealthRecordBean
								.getXueyaResultFromJson(string);
						Log.e("anycheck-BlueTooth", "xueyaResultFromJson===>"
								+ xueyaResultFromJson);
						// Takes the weight from the first health record in the reply's data JSON.
						// A weight of 0 or below triggers the input dialog.
						weight = (float) xueyaResultFromJson.healthDatas.get(0).weight;
						if (weight <= 0) {
							dialog();
						}
						// The fetched weight is stored even when it is 0 or below. A valid weight
						// entered in the dialog later overwrites it.
						mPedometerSettings.setBodyWeight(weight);
					}
				}
				break;
			}
		}
	};

}
