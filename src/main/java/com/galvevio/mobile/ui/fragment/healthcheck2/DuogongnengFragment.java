/*
 * Runs a measurement screen for three readings: blood glucose, uric acid and total cholesterol.
 * The fields SUGAR, NS and DGC hold which reading is active, and the radio listener and incoming
 * device readings set them. A value arrives from a Bluetooth device through the base-class status
 * callbacks, mainly statusFinish, or is typed in after headPut enables the fields. Tapping the
 * round button validates the value with FilterValue, turns it into JSON and passes it to
 * submitData. When callbackData reports success it posts the record id to AdviceHandler, which
 * asks getHealthAdvice for advice on the same reading, and callbackData then shows the answer in
 * the advice panel.
 */
package com.galvevio.mobile.ui.fragment.healthcheck2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.View;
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
import com.galvevio.mobile.bean.MultifunctionData;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.NetUtil;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.HealthAdviceBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.JsonUtil;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.util.StringUtils;
import com.galvevio.mobile.view.DanguanchunView;
import com.galvevio.mobile.view.NiaosuanView;
import com.galvevio.mobile.view.XuetangView;
import com.galvevio.mobile.widget.RoundProgressBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class DuogongnengFragment extends BlueToothBase2 {

	/**
	 * Filled from a successful advice response and cleared to empty whenever another measurement
	 * radio is chosen.
	 */
	TextView suggestTitle, suggestData;
	private EditText edit_value;
	private TextView text_mode;
	private TextView edit_mode;
	private TextView manualInput;
	/**
	 * Stays -1 until a period is picked from the edit_mode dialog; the same index goes to the
	 * glucose chart and becomes sugarType on submit.
	 */
	private int mode = -1;// 测量时间段 0 随机 1 餐后两小时 2 空腹

	private LinearLayout deviceStatusLinearlayout;
	private LinearLayout deviceSearchLinearlayout;
	private LinearLayout deviceConnectedLinearlayout;
	private ProgressBar myProgressBar;
	private TextView textViewDeviceStatus;
	private TextView textViewConnected;

	private XuetangView mXuetangView;
	
	private RadioGroup dgnmain_group, advicemain_group;
	
	RadioGroup.OnCheckedChangeListener mRadioCheckedChangeListener;

	/**
	 * Holds the last device reading that statusFinish cast from the base-class aValues.
	 */
	private MultifunctionData record;
	
	private int currentprogress = 0;
	
	private DanguanchunView dgcView;
	/**
	 * In the shown code every switch sets exactly one of SUGAR, NS and DGC to true; most branches
	 * test SUGAR, then NS, and treat anything else as cholesterol.
	 */
	boolean SUGAR = true; //是否点击血糖
	boolean DGC = false;//总胆固醇
	/**
	 * head is true once headPut has switched to manual entry, and statusDeviceConnected clears it;
	 * it picks the button label after advice is requested.
	 */
	boolean head = false;
	/**
	 * submit turns true after a successful submit; it stops statusFinish from overwriting the
	 * value and resets when a device connects.
	 */
	boolean submit = false;
	private View mView;
	private TextView text_value;
	private RoundProgressBar mRoundProgressBar_withStart;
	private RelativeLayout layoutCheck;
	private LinearLayout LinearAdvice;
	private NiaosuanView nsView;
	private LinearLayout dgnLay;// 监听当前层,阻止输入法弹出跟隐藏
	private TextView deviceResearch;// 重新搜索
	private OnInputMethodManagerListener onInputMethodManagerListener;
	boolean NS=false;
	int state = 0;
	/**
	 * Built without a Looper, so messages run on the thread that created the fragment. what=1
	 * carries the record id as a string, and what=2 switches to offline manual entry.
	 */
	Handler AdviceHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Picks the advice type code "xt", "ns" or "dgc" from the flags, in the same order
				// the submit click uses.
				if (SUGAR) {
					getHealthAdvice(msg.obj + "", "xt", new ResultInfoParser(),
							callbackData);
				} else if(NS){
					getHealthAdvice(msg.obj + "", "ns", new ResultInfoParser(),
							callbackData);
				}else{
					getHealthAdvice(msg.obj + "", "dgc",
							new ResultInfoParser(), callbackData);
				}
				// After a manual submit the label stays "提交" (submit) so another value can be
				// entered; otherwise it goes back to "开始" (start), which makes the button inert.
				if (head==true) {
					mRoundProgressBar_withStart.setText("提交");
				} else {
					mRoundProgressBar_withStart.setText("开始");
				}
				submit = true;
			}else if (msg.what == 2) {
				deviceSearchLinearlayout.setVisibility(View.GONE);
				deviceStatusLinearlayout.setVisibility(View.VISIBLE);
				deviceConnectedLinearlayout.setVisibility(View.GONE);
				headPut();
			}
			super.handleMessage(msg);
		};
	};

	
	
	/**
	 * Loop flag for the search progress thread, plus its progress counter, which advances by 10
	 * each tick.
	 */
	private boolean searchBarFlag = false;
	private int currentSearchPreogress = 0;// 开始位置
	Thread searchBarThread;


	/**
	 * One callback serves both requests, and url tells them apart. The submit branch hands off
	 * through AdviceHandler, while the advice branch updates views through runOnUiThread.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {
			Log.e("TAG", "callbackData===>" + data);
			Log.e("TAG", "callbackURL===>" + url);
			// Closes the progress dialog opened before submitData, whatever the outcome.
			showMyDialog(false);
			switch (url) {
			case Constants.SUBMIT_DATA_METHOD:// 提交数据
				if (data == null) {
					showMyDialog(false);
					toast("没有数据返回!");
					break;
				}
				// On success, recordId is read from dataJson; optInt gives 0 when the key is
				// absent. The id is posted as message 1 so the advice request follows.
				if (((ResultInfo) data).getResult()) {
					String dataJson = ((ResultInfo) data).getDataJson();
					try {
						int recordId = new JSONObject(dataJson)
								.optInt("recordId");
						Message mess = new Message();
						mess.what = 1;
						mess.obj = recordId + "";
						AdviceHandler.sendMessage(mess);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// Only the three known error codes show a toast; any other code fails
					// silently.
					if (((ResultInfo) data).getErrorCode().equals("timeExist")) {
						toast("该测量时间已经存在");
					} else if (((ResultInfo) data).getErrorCode().equals(
							"error")) {
						toast("数据提交发生异常");
					} else if (((ResultInfo) data).getErrorCode().equals(
							"typeError")) {
						toast("数据类型错误");
					}
				}

				break;
			case Constants.GET_ADVICE_METHOD:// 健康建议
				if (data == null) {
					toast("没有数据返回!");
					break;
				}

				if (((ResultInfo) data).getResult()) {
					String dataJson = ((ResultInfo) data).getDataJson();
					final HealthAdviceBean xueyaAdvice = HealthAdviceBean
							.getXueyaAdviceFromJson(dataJson);
					Log.e("anycheck-BlueTooth", "xueyaAdvice===>" + xueyaAdvice);
					// getActivity is null once the fragment is detached, and then the advice is
					// dropped.
					if (getActivity() == null) break;
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// Checking radio_button2 triggers mRadioCheckedChangeListener, which
							// hides the charts and shows the advice panel.
							advicemain_group.check(R.id.radio_button2);
							suggestTitle.setText("检测结果： "
									+ xueyaAdvice.result);
							// Each advice item adds "type\n" and "content\n". Splitting on newline
							// with limit -1 keeps the trailing empty piece, so n items give 2n+1
							// pieces. Four items give 9 pieces and pass the length > 7 test; three
							// items give 7 pieces, and then no text is set. Only the first four
							// items are shown.
							StringBuffer buffer = new StringBuffer();
							for (int i = 0; i < xueyaAdvice.adviceDatas.size(); i++) {
								buffer.append(xueyaAdvice.adviceDatas.get(i).type
										+ "\n");
								buffer.append(xueyaAdvice.adviceDatas.get(i).content
										+ "\n");
							}
							String[] str = buffer.toString().split("\\\n", -1);
							if (str.length > 7) {
								// Even pieces (types) stay plain and odd pieces (contents) are
								// wrapped in a font colour, with blank lines between them.
								Spanned adviceText = Html.fromHtml(str[0]
										+ "<br /><br />"
										+ "<font color='#222222'>" + str[1]
										+ "</font>" + "<br /><br />" + str[2]
										+ "<br /><br />"
										+ "<font color='#222222'>" + str[3]
										+ "</font>" + "<br /><br />" + str[4]
										+ "<br /><br />"
										+ "<font color='#222222'>" + str[5]
										+ "</font>" + "<br /><br />" + str[6]
										+ "<br /><br />"
										+ "<font color='#222222'>" + str[7]
										+ "</font>" + "<br />");
								suggestData.setText(adviceText);
							}
						}
					});

				} else {
					// Same error toasts as the submit branch, but posted to the UI thread.
					if (((ResultInfo) data).getErrorCode().equals("timeExist")) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								toast("该测量时间已经存在");
							}
						});
					} else if (((ResultInfo) data).getErrorCode().equals(
							"error")) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								toast("数据提交发生异常");
							}
						});
					} else if (((ResultInfo) data).getErrorCode().equals(
							"typeError")) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								toast("数据类型错误");
							}
						});
					}
				}

				break;
			}
		}
	};

	/**
	 * Holds name fragments; filterFoundBTDevice accepts a device whose name contains any of them.
	 */
	private Vector<String> aFilter;// BLUETOOTH DEVICE NAME


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is prepared and the name filter set before any search starts.
		prepareBluetoothAdapter();

		aFilter = new Vector<String>();
		aFilter.add("BeneCheck");
		setBlueToothDeviceNameFilter(aFilter);

		// ONCE CHECK BLUETOOTH CONNECTION
		boolean check = PreferenceUtil.getInstance(getActivity())
				.getPreference("CheckBox_xye", true);
		if (check) {// ONLINE
			if (!isBTCommunicationRunning()) {
				startBTCommunication();
				startShowSearchProgressbar();
			} else {
				stopBTCommunication();
				stopShowSearchProgressbar();
			}
		} else {// OFFLINE
			// The work is posted instead of done here because the views it touches are assigned
			// later, in onCreateView.
			Message mess = new Message();
			mess.what = 2;
			AdviceHandler.sendMessage(mess);
		}
	}


	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnInputMethodManagerListener, or this cast throws
		// ClassCastException.
		onInputMethodManagerListener = (OnInputMethodManagerListener) activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews has to run before the view is returned, because every field and listener below
		// is resolved from mView.
		mView = inflater.inflate(R.layout.fragment_helthcheck_dgn, null);
		initViews();
		return mView;
	}

	private void initViews() {
		// Passes the clicked view to the host activity's input-method listener.
		dgnLay = (LinearLayout) mView.findViewById(R.id.dgnLay);
		dgnLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onInputMethodManagerListener.onInput(v);
			}
		});
		suggestTitle = (TextView) mView.findViewById(R.id.title);
		suggestData = (TextView) mView.findViewById(R.id.data);
		LinearAdvice = (LinearLayout) mView.findViewById(R.id.LinearAdvice);
		layoutCheck = (RelativeLayout) mView.findViewById(R.id.layoutCheck);
		editText_date = (EditText) mView.findViewById(R.id.editText_date);
		// TYPE_NULL keeps the soft keyboard closed; the date is picked through showDialog instead
		// and starts as the current time.
		editText_date.setInputType(InputType.TYPE_NULL);
		editText_date.setText(DateFormatUtil.getNowtime());
		editText_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		mXuetangView = (XuetangView) mView.findViewById(R.id.xuetangView);
		nsView = (NiaosuanView)mView.findViewById(R.id.nsView);
		dgcView =  (DanguanchunView) mView.findViewById(R.id.dgcView);

		deviceConnectedLinearlayout = (LinearLayout) mView
				.findViewById(R.id.device_connected);
		deviceSearchLinearlayout = (LinearLayout) mView
				.findViewById(R.id.device_search);
		myProgressBar = (ProgressBar) mView
				.findViewById(R.id.progressbar_search);
		deviceStatusLinearlayout = (LinearLayout) mView
				.findViewById(R.id.device_status);

		edit_value = (EditText) mView.findViewById(R.id.edit_value);
		text_value = (TextView) mView.findViewById(R.id.text_value);
		text_mode = (TextView) mView.findViewById(R.id.text_mode);
		edit_mode = (TextView) mView.findViewById(R.id.edit_mode);
		// The dialog index 0..2 lines up with the cities array and with the meaning of mode, so
		// the chart is redrawn with the new period at once.
		edit_mode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("选择一个测量时间段");
				final String[] cities = { "随机", "餐后两小时", "空腹" };
				builder.setItems(cities, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mode = which;
						edit_mode.setText(cities[which]);
						count = 2;
						refreshChart();
					}
				});
				builder.show();

			}
		});
		// Every edit re-parses the value and redraws the chart; text that is not a number is
		// ignored inside refreshChart.
		edit_value.addTextChangedListener(new TextWatcher() {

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

				refreshChart();
				count = 2;
			}
		});
		textViewDeviceStatus = (TextView) mView
				.findViewById(R.id.text_device_status);
		textViewConnected = (TextView) mView.findViewById(R.id.text_connected);
		deviceResearch = (TextView) mView.findViewById(R.id.text_device_research);
		// Restarts the Bluetooth search and its progress bar, and shows only the search panel.
		deviceResearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startBTCommunication();
				deviceSearchLinearlayout.setVisibility(View.VISIBLE);
				deviceStatusLinearlayout.setVisibility(View.GONE);
				deviceConnectedLinearlayout.setVisibility(View.GONE);
				// 开始显示搜索进度条
				startShowSearchProgressbar();
			}
		});
		manualInput = (TextView) mView.findViewById(R.id.text_manual_input);
		// Switches to manual entry without a device.
		manualInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				headPut();
			}
		});
		dgnmain_group = (RadioGroup) mView.findViewById(R.id.dgnmain_group);
		advicemain_group = (RadioGroup) mView.findViewById(R.id.advicemain_group);
		// One listener serves both groups. A measurement radio resets the advice group to
		// radio_button1, clears the advice and the value, resets the date and passes -1 to all
		// three charts. Clearing edit_value fires afterTextChanged, but parsing "" throws inside
		// refreshChart, so the -1 values stay.
		mRadioCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_xt:
					advicemain_group.check(R.id.radio_button1);
					LinearAdvice.setVisibility(View.GONE);
					SUGAR = true;
					DGC = false;
					NS = false;
					// 切换
					mXuetangView.setVisibility(View.VISIBLE);
					dgcView.setVisibility(View.GONE);
					nsView.setVisibility(View.GONE);
					suggestTitle.setText("");
					suggestData.setText("");
					
					text_mode.setVisibility(View.VISIBLE);
					edit_mode.setVisibility(View.VISIBLE);
					
					text_value.setText("血糖值 mmol/L");
					editText_date.setText(DateFormatUtil.getNowtime());
					edit_value.setText("");
					mXuetangView.setCurrentValue(-1f, -1);
					dgcView.setCurrentValue(-1f);
					nsView.setCurrentValue(-1f);
					break;
				case R.id.radio_ns:
					advicemain_group.check(R.id.radio_button1);
					LinearAdvice.setVisibility(View.GONE);
					SUGAR = false;
					DGC = false;
					NS = true;
					// 切换
					mXuetangView.setVisibility(View.GONE);
					dgcView.setVisibility(View.GONE);
					nsView.setVisibility(View.VISIBLE);
					
					suggestTitle.setText("");
					suggestData.setText("");
					
					text_mode.setVisibility(View.GONE);
					edit_mode.setVisibility(View.GONE);
					
					text_value.setText("尿酸值 μmol/L");
					editText_date.setText(DateFormatUtil.getNowtime());
					edit_value.setText("");
					mXuetangView.setCurrentValue(-1f, -1);
					dgcView.setCurrentValue(-1f);
					nsView.setCurrentValue(-1f);

					break;
				case R.id.radio_dgc:
					advicemain_group.check(R.id.radio_button1);
					LinearAdvice.setVisibility(View.GONE);
					SUGAR = false;
					DGC = true;
					NS = false;
					
					suggestTitle.setText("");
					suggestData.setText("");
					
					mXuetangView.setVisibility(View.GONE);
					dgcView.setVisibility(View.VISIBLE);
					nsView.setVisibility(View.GONE);
					text_mode.setVisibility(View.GONE);
					edit_mode.setVisibility(View.GONE);
					text_value.setText("总胆固醇值 mmol/L");
					editText_date.setText(DateFormatUtil.getNowtime());
					edit_value.setText("");
					mXuetangView.setCurrentValue(-1f, -1);
					dgcView.setCurrentValue(-1f);
					nsView.setCurrentValue(-1f);
					break;
				// Brings back the chart for whichever flag is active and hides the advice.
				case R.id.radio_button1:
					if (SUGAR) {
						mXuetangView.setVisibility(View.VISIBLE);
						dgcView.setVisibility(View.GONE);
						nsView.setVisibility(View.GONE);
					}else if(NS){
						mXuetangView.setVisibility(View.GONE);
						dgcView.setVisibility(View.GONE);
						nsView.setVisibility(View.VISIBLE);
					} else {
						mXuetangView.setVisibility(View.GONE);
						dgcView.setVisibility(View.VISIBLE);
						nsView.setVisibility(View.GONE);
					}
					LinearAdvice.setVisibility(View.GONE);
					break;
				case R.id.radio_button2:
					// 查看更多切换健康建议
					mXuetangView.setVisibility(View.GONE);
					dgcView.setVisibility(View.GONE);
					nsView.setVisibility(View.GONE);
					LinearAdvice.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		};
		dgnmain_group.setOnCheckedChangeListener(mRadioCheckedChangeListener);
		// Both groups share the listener, so checking radio_button2 in code also runs this switch.
		advicemain_group.setOnCheckedChangeListener(mRadioCheckedChangeListener);

		// 开始/提交
		mRoundProgressBar_withStart = (RoundProgressBar) mView.findViewById(R.id.roundProgressBar_withStart);
		// The label doubles as state: "开始" means there is nothing to submit, and any other label
		// makes a click submit.
		mRoundProgressBar_withStart.setText("开始");
		mRoundProgressBar_withStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!mRoundProgressBar_withStart.getText().toString().equals("开始")){
					String sugar = edit_value.getText().toString();
					String date = editText_date.getText().toString();
					// getTimeCha gives a numeric string comparing the chosen date with now; a
					// negative value means the date is in the future, and the submit is refused.
					int nowData=Integer.parseInt(DateFormatUtil.getTimeCha(date, DateFormatUtil.getNowtime()));
					if (nowData < 0) {
						toast("测量时间不能超过当前时间");
					} else		if (SUGAR) {
						// Glucose also needs a measuring period, since edit_mode stays empty until
						// the dialog is used.
						if (edit_mode.getText().toString().equals("")) {
							toast("请选择测量时段!");
						} else {
							boolean FilterValue = FilterValue(sugar);
							if (FilterValue) {
								HashMap<String, String> mapQueryJson = new HashMap<String, String>();
								mapQueryJson.put("sugar", sugar);
								mapQueryJson.put("sugarUnit", "mmol/L");
								String MODEStr = null;
								// Maps mode 0, 1, 2 to "random", "hour2", "fasting"; any other
								// value leaves MODEStr null.
								switch (mode) {
								case 0:
									MODEStr = "random";
									break;
								case 1:
									MODEStr = "hour2";
									break;
								case 2:
									MODEStr = "fasting";
									break;
								default:
									break;
								}
								mapQueryJson.put("sugarType", MODEStr);
								mapQueryJson.put("createTime", date);
								// The map becomes JSON and is sent with the account id and type
								// code "xt"; callbackData handles the reply under
								// SUBMIT_DATA_METHOD.
								String queryJson = JsonUtil.getJsonStringByEntity(mapQueryJson);
								showMyDialog(true);
								submitData(queryJson,appContext.accountId+"", "xt", new ResultInfoParser(),
										callbackData);
							}
						}
					} else if(NS) {
						// Uric acid uses the generic value and unit keys, with the unit μmol/L.
						boolean FilterValue = FilterValue(sugar);
						if (FilterValue) {
							HashMap<String, String> mapQueryJson = new HashMap<String, String>();
							mapQueryJson.put("value", sugar);
							mapQueryJson.put("unit", "μmol/L");
							mapQueryJson.put("createTime", date);
							String queryJson = JsonUtil.getJsonStringByEntity(mapQueryJson);
							showMyDialog(true);
							submitData(queryJson,appContext.accountId+"", "ns", new ResultInfoParser(),
									callbackData);
						}
					}else {
						// The remaining case is cholesterol: same keys as uric acid, unit mmol/L,
						// type "dgc".
						boolean FilterValue = FilterValue(sugar);
						if (FilterValue) {
							HashMap<String, String> mapQueryJson = new HashMap<String, String>();
							mapQueryJson.put("value", sugar);
							mapQueryJson.put("unit", "mmol/L");
							mapQueryJson.put("createTime", date);
							String queryJson = JsonUtil.getJsonStringByEntity(mapQueryJson);
							showMyDialog(true);
							submitData(queryJson,appContext.accountId+"", "dgc", new ResultInfoParser(),
									callbackData);
						}
					}
				}
			}
		});
		
	}

	/**
	 * Scales the typed value for the active chart; glucose passes the raw value together with
	 * mode. Male uric acid: 300 gives (300-147)/366 ≈ 0.418, and 140 gives (140-149)/366 ≈ -0.025.
	 * Female: 300 gives (300-87)/363 ≈ 0.587. Cholesterol: 5.2 gives (5.2-1.3)/1.56 = 2.5. Any
	 * exception, such as empty text, is swallowed and the chart is left as it was.
	 */
	private void refreshChart(){
		try {
			float f = Float.parseFloat(edit_value.getText().toString());
			if (SUGAR) {
				mXuetangView.setCurrentValue(f, mode);
			} else if(NS){
				if (appContext.sex.equals("男")) {
					if (f < 150) {
						nsView.setCurrentValue((f - 149f) / 366f);
					} else {
						nsView.setCurrentValue((f - 147) / 366f);
					}
				} else {
					nsView.setCurrentValue((f - 87f) / 363f);
				}
			} else {
				dgcView.setCurrentValue((f - 1.3f) / 1.56f);
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public synchronized void onResume() {
		super.onResume();

		Log.e("anycheck-BlueTooth", "+ ON RESUME +");

		// Hands resume handling to the base class.
		forResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Stops Bluetooth and the progress thread before the base teardown.
		stopBTCommunication();
		// 结束进度条
		stopShowSearchProgressbar();
		super.onDestroy();
	}

	private int count = 0;
	private boolean mHasSubmitted = false;
	/**
	 * Maps a string resource id to which panel shows. Ids with no branch, such as
	 * R.string.no_data, change nothing.
	 */
	protected void updateConnectionState(int resourceId) {
		Log.e("anycheck-BlueTooth", "updateConnectionState===>" + resourceId);
		if (resourceId == R.string.device_connected) {
			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.GONE);
			deviceConnectedLinearlayout.setVisibility(View.VISIBLE);
			String deviceName = String.format("设备\"%1$s\"已连接", "BeneCheck");
			textViewConnected.setText(deviceName);
			// Gives the button the same colour and selector2 background that headPut uses for the
			// ready-to-submit look.
			mRoundProgressBar_withStart.setCricleColor(0xFF0EA850);
			mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector2);
			count = 2;
		} else if (resourceId == R.string.connection_lost) {
			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.VISIBLE);
			deviceConnectedLinearlayout.setVisibility(View.GONE);
			count = 0;

			mRoundProgressBar_withStart.setCricleColor(0xFFD9D9D9);
			// After a lost connection the label reads "提交" only if a value is present and not yet
			// submitted.
			if (!edit_value.getText().toString().equals("")&&!submit) {
				mRoundProgressBar_withStart.setText("提交");
			}else{
				mRoundProgressBar_withStart.setText("开始");
			}
			mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector);
			
		} else if (resourceId == R.string.connection_failed) {
			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.VISIBLE);
			deviceConnectedLinearlayout.setVisibility(View.GONE);
			count = 0;
		} else if (resourceId == R.string.device_found) {
			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.GONE);
			deviceConnectedLinearlayout.setVisibility(View.VISIBLE);
			String deviceName = String.format("发现设备\"%1$s\"", "BeneCheck");
			textViewConnected.setText(deviceName);
			count = 0;
		}
	}

	/**
	 * Called by the base class when a transfer ends; both failure statuses go to no_data, which
	 * updateConnectionState ignores.
	 */
	@Override
	protected void statusFinish(int iSTATUS) {
		if (iSTATUS == STATUS_FINISH_DATA_FORMAT_ERROR) {
			updateConnectionState(R.string.no_data);
		} else if (iSTATUS == STATUS_FINISH_OK_BUT_NO_DATA) {
			updateConnectionState(R.string.no_data);
		} else if (iSTATUS == STATUS_FINISH_OK) {
			// Once submit is set, further device readings are ignored until statusDeviceConnected
			// clears it.
			if (!submit) {
				mRoundProgressBar_withStart.setText("提交");
				if (aValues instanceof MultifunctionData) {
					record = (MultifunctionData) aValues;
					if (record.getMulData() != null && record.getType() != null) {
						// 设备检测到血糖数据
						if (record.getType().equals("41")) {
							// Type "41" is glucose: the raw reading divided by 18, so "90" gives
							// 5.0. Setting edit_value also fires afterTextChanged, which redraws
							// from the shown text.
							Float sugar = Float.parseFloat(record.getMulData()) / 18.0f;
							mXuetangView.setVisibility(View.VISIBLE);
							dgcView.setVisibility(View.GONE);
							nsView.setVisibility(View.GONE);
							SUGAR = true;
							DGC = false;
							NS = false;
							mXuetangView.setCurrentValue(sugar, mode);
							edit_value.setText(StringUtils.singleAccuracy(sugar)
									+ "");
						} else if (record.getType().equals("51")) {
							// 设备检测到尿酸数据
							nsView.setVisibility(View.VISIBLE);
							dgcView.setVisibility(View.GONE);
							mXuetangView.setVisibility(View.GONE);
							// Type "51" is uric acid: raw / 16.81 / 10, then ×1000 for display, so
							// "50.43" gives 300. The chart uses (x-87)/363 whatever the sex; the
							// local NS hides the field, hence this.NS.
							Float NS = Float.parseFloat(record.getMulData()) / 16.81f / 10.0f;
							SUGAR = false;
							DGC =  false;
							this.NS = true;
							nsView.setCurrentValue((NS*1000 - 87f)/ 363f);
							edit_value.setText(StringUtils.singleAccuracy(NS*1000)+"");
							
						} else if (record.getType().equals("61")) {
							// 设备检测到胆固醇数据
							nsView.setVisibility(View.GONE);
							dgcView.setVisibility(View.VISIBLE);
							mXuetangView.setVisibility(View.GONE);
							// Type "61" is cholesterol: raw / 38.66, so "193.3" gives 5.0 and a
							// chart value of (5.0-1.3)/1.56 ≈ 2.37. It is shown with two decimals,
							// matching FilterValue's two-decimal rule.
							Float sugar = Float.parseFloat(record.getMulData()) / 38.66f;
							SUGAR = false;
							DGC =  true;
							NS = false;
							dgcView.setCurrentValue((sugar - 1.3f) / 1.56f);
							edit_value.setText(StringUtils.doubleAccuracy(sugar) + "");
						}
					}
				}
			}
		}
	}

	/**
	 * Substring match: "BeneCheck-01" passes the filter; a null name or a null filter returns
	 * false.
	 */
	protected boolean filterFoundBTDevice(String sBTName) {
		if (sBTName == null) {
			return false;
		}
		if (aFilter == null) {
			return false;
		}
		Iterator<String> iterKey = aFilter.iterator();
		while (iterKey.hasNext()) {
			String sName = iterKey.next();
			if (sBTName.indexOf(sName) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each tick sleeps 12 ms and adds 10, so progress passes 10000 on tick 1001, about 12 seconds
	 * plus scheduling. At that point the search times out, Bluetooth stops and the status panel
	 * shows.
	 */
	private void startShowSearchProgressbar() {
		searchBarFlag = true;
		currentSearchPreogress = 0;
		searchBarThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (searchBarFlag) {
						SystemClock.sleep(12);
						currentSearchPreogress = currentSearchPreogress + 10;
						// Every tick posts a runnable to the UI thread, which reads the shared
						// counter when it runs.
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								myProgressBar.setProgress(currentSearchPreogress);
								if (currentSearchPreogress > 10 * 1000) {
									stopShowSearchProgressbar();
									stopBTCommunication();
									deviceSearchLinearlayout
											.setVisibility(View.GONE);
									deviceStatusLinearlayout
											.setVisibility(View.VISIBLE);
									deviceConnectedLinearlayout
											.setVisibility(View.GONE);
									count = 0;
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

	// 停止搜索进度条
	private void stopShowSearchProgressbar() {
		// The flag is cleared before the interrupt; SystemClock.sleep defers interrupts, so the
		// loop ends at its next flag check.
		searchBarFlag = false;
		if (searchBarThread != null) {
			searchBarThread.interrupt();
			searchBarThread = null;
		}
	}


	/**
	 * 过滤数据
	 * 
	 * @param value
	 *            , 测量值
	 * @return true, 数据合法 false， 数据不合法
	 */
	private boolean FilterValue(String value) {
		// Checks run in order: network, empty or "0", numeric form (skipped for cholesterol),
		// decimal places, then range. Each failure shows one toast. Male uric acid 149 fails
		// because the lower bound is exclusive and 150 passes; glucose 1.5 fails against 2.0 ~ 30;
		// cholesterol accepts 0 to 10 inclusive.
		boolean flag = false;
		// 过滤网络
		if (!NetUtil.isNetworkConnected(getActivity())) {
			toast(getString(R.string.net_error));
		} else {
			// The empty-or-zero message quotes the glucose range for every measurement.
			if (value.equals("") || value.equals("0")) {
				toast("血糖合适的输入范围为2.0 ~ 30");
			} else {
				// The toasts ask for at most one decimal place, or two for cholesterol.
				if (!StringUtils.isNumeric(value) && !DGC) {
					toast("保留一位小数点");
				} else {
					if (DGC) {
						if (StringUtils.check2point(value)) {
							toast("保留两位小数点");
							return flag;
						}
					} else {
						if (StringUtils.check1point(value)) {
							toast("保留一位小数点");
							return flag;
						}
					}

					// 过滤数据
					if (SUGAR) {
						if (Double.parseDouble(value) < 2.0
								|| Double.parseDouble(value) > 30) {
							toast("血糖合适的输入范围为2.0 ~ 30");
							return flag;
						}
					} else if (DGC) {
						if (Double.parseDouble(value) < 0
								|| Double.parseDouble(value) > 10) {
							toast("总胆固醇合适的输入范围为0 ~ 10");
							return flag;
						}
					} else {
						if (appContext.sex.equals("男")) {
							if (Double.parseDouble(value) <= 149
									|| Double.parseDouble(value) > 1000) {
								toast("尿酸合适的输入范围为149 ~ 1000");
								return flag;
							}
						} else {
							if (Double.parseDouble(value) <= 87
									|| Double.parseDouble(value) > 1000) {
								toast("尿酸合适的输入范围为87 ~ 1000");
								return flag;
							}
						}
					}
					flag = true;
				}
			}
		}
		return flag;
	}


	/**
	 * Base-class hooks with empty bodies, here and below, take no action on this screen.
	 */
	@Override
	protected void BlueToothNotFound() {

	}

	@Override
	protected void statusDetectingBTDevice() {

	}

	@Override
	protected void autoSubmit() {

	}

	@Override
	protected void statusTransferingData() {

	}

	/**
	 * A new connection clears head and submit, so the next device reading can fill in the value
	 * and the label.
	 */
	@Override
	protected void statusDeviceConnected() {
		updateConnectionState(R.string.device_connected);
		stopShowSearchProgressbar();
		head = false;
		submit = false;
	}

	@Override
	protected void statusTryBTPairing(String sMsg) {

	}

	@Override
	protected void statusDeviceFound(String sBTDeviceMacAddress) {
		// Shows the found-device text in the connected panel and sets count to 0.
		updateConnectionState(R.string.device_found);

	}

	@Override
	protected void statusDeviceNotFound() {
		// Only stops communication; the panels stay as they are.
		stopBTCommunication();

	}

	@Override
	protected void statusConnectionFail() {
		updateConnectionState(R.string.connection_failed);
		stopBTCommunication();
	}

	@Override
	protected void statusSendRequest() {

	}

	@Override
	protected String testFlag() {
		// Returns null to the base class for this flag.
		return null;
	}

	@Override
	protected void statusConnectionLost() {
		// Updates the panels and label first, then stops communication.
		updateConnectionState(R.string.connection_lost);
		stopBTCommunication();
	}

	/**
	 * Manual entry: enables the value and date fields, resets the date to now, hides layoutCheck,
	 * gives the button the submit label and colour, and sets head.
	 */
	private void headPut() {
		mRoundProgressBar_withStart.setText("提交");
		edit_value.setBackgroundResource(R.drawable.bg_card_n);
		editText_date.setText(DateFormatUtil.getNowtime());
		editText_date.setBackgroundResource(R.drawable.bg_card_n);
		edit_value.setEnabled(true);
		edit_value.requestFocus();
		layoutCheck.setVisibility(View.GONE);
		editText_date.setEnabled(true);
		mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector2);
		mRoundProgressBar_withStart.setCricleColor(0xFF0EA850);
		head = true;
	}
	@Override
	protected void paireDevice(String sBTDeviceMacAddress) {

	}

	@Override
	protected void statusGetConnectedBTDeviceMacAddress(
			String sBTDeviceMacAddress) {

	}
}
