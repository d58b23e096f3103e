/*
 * Runs the body-temperature check screen. It finds a Bluetooth thermometer by device name, shows
 * search, status and connection panels, and puts each finished reading into the value field;
 * headPut switches to typing the value by hand instead. The round button's label decides what a
 * tap does: "开始" does nothing, and any other label validates the value and date, then submits them
 * as JSON. On a successful submit, callbackData sends the returned recordId to AdviceHandler,
 * which asks for health advice; that reply is rendered into the advice panel. The static submit
 * and head flags are shared by these paths and decide which label the button shows.
 */
package com.galvevio.mobile.ui.fragment.healthcheck2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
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
import android.view.View.OnClickListener;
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
import com.galvevio.mobile.bean.BodyTemperature;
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
import com.galvevio.mobile.view.TiwenView;
import com.galvevio.mobile.widget.RoundProgressBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体温检测界面
 */
public class TiwenFragment2 extends BlueToothBase2 {
	/**
	 * Taken from the host activity in onAttach; taps on the input area are passed to it with the
	 * tapped view.
	 */
	private OnInputMethodManagerListener onInputMethodManagerListener;
	private View mView;
	private LinearLayout twLay;
	TextView suggestTitle;
	TextView suggestData;
	private EditText mTemperatureValue;
	private TiwenView tiwenView; // 自定义体温控件
	private BluetoothAdapter mBluetoothAdapter; // 蓝牙适配器
	private Handler mHandler;
	private RelativeLayout layoutCheck; // 检测
	private int mCurrentTemp = 0;
	private RoundProgressBar mRoundProgressBar_withStart;
	private LinearLayout deviceConnectedLinearlayout;
	private LinearLayout deviceSearchLinearlayout;
	private LinearLayout deviceStatusLinearlayout;
	/**
	 * Device-name substrings; filterFoundBTDevice accepts a device whose name contains any entry.
	 */
	private Vector<String> aFilter;
	private TextView textViewConnected;
	private TextView deviceResearch;
	private BodyTemperature bodyTemperature;
	private LinearLayout LinearAdvice;
	private RadioGroup main_radio_group;
	private ProgressBar myProgressBar;
	private TextView textViewDeviceStatus;
	/**
	 * Set true by AdviceHandler after a successful submit and false when a new reading arrives; it
	 * decides the button label on connection loss and whether a repeated reading refills the
	 * field. Being static, it is shared by every instance of this fragment.
	 */
	private static boolean submit;
	/**
	 * Previous and current reading in degrees, compared in statusFinish to tell a new reading from
	 * a repeat; oldValue starts at 0.0.
	 */
	private double oldValue;
	private double newValue;
	private TextView manualInput;

	/**
	 * True after headPut switches to manual entry, false after a device reading finishes; after a
	 * successful submit it selects "提交" over "开始".
	 */
	private static boolean head;

	/**
	 * Built with the looper of the thread that constructs the fragment, so its handleMessage runs
	 * there. Message 1 carries a recordId string from the submit callback; message 2 switches to
	 * manual entry when automatic detection is turned off.
	 */
	private Handler AdviceHandler = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The recordId is turned into a string and sent with type "tw"; the reply comes
				// back to callbackData under GET_ADVICE_METHOD.
				getHealthAdvice(msg.obj + "", "tw", new ResultInfoParser(),
						callbackData);
				if (head) {
					mRoundProgressBar_withStart.setText("提交");
				} else {
					mRoundProgressBar_withStart.setText("开始");
				}
				// Marks the value as submitted, so a repeat of the same reading will not refill
				// the field and a lost connection shows "开始".
				submit = true;
			} else if (msg.what == 2) {
				// Shows only the status panel, then enters manual-entry mode.
				deviceSearchLinearlayout.setVisibility(View.GONE);
				deviceStatusLinearlayout.setVisibility(View.VISIBLE);
				deviceConnectedLinearlayout.setVisibility(View.GONE);
				headPut();
			}
			super.handleMessage(msg);
		}

	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareBluetoothAdapter();
        // The name filter is registered before any startBTCommunication call below.
        aFilter = new Vector<String>();
        aFilter.add("AET-R121");
        setBlueToothDeviceNameFilter(aFilter);

		// The "CheckBox_tw" preference, true by default, chooses automatic Bluetooth detection
		// over manual entry.
		boolean check = PreferenceUtil.getInstance(getActivity()).getPreference(
				"CheckBox_tw", true);

		if (check) {
			// Toggles: a running session is stopped along with its search timer; otherwise a
			// session and the timer start.
			if (isBTCommunicationRunning()) {
				stopBTCommunication(); //暂停当前蓝牙
				stopShowSearchProgressbar();
			} else {
				startBTCommunication(); //根据设置连接蓝牙
				startShowSearchProgressbar();
			}
		} else {
			// Posting a message defers the view changes to a later turn of the message loop,
			// instead of touching views that onCreateView has not yet looked up.
			Message msg = new Message();
			msg.what = 2;
			AdviceHandler.sendMessage(msg);
		}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_helthcheck_tiwen, null);
        initViews();
        return mView;
    }

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host activity does not implement the listener.
		onInputMethodManagerListener = (OnInputMethodManagerListener) activity;
		super.onAttach(activity);
	}

    private void initViews() {
    	
    	layoutCheck = (RelativeLayout) mView.findViewById(R.id.layoutCheck);
    	
    	editText_date = (EditText) mView.findViewById(R.id.editText_date);
		// TYPE_NULL keeps the soft keyboard from opening, so the date is chosen only through
		// showDialog.
		editText_date.setInputType(InputType.TYPE_NULL);  
    	// Starts at the current time; statusFinish resets it each time a new reading arrives.
    	editText_date.setText(DateFormatUtil.getNowtime());
    	editText_date.setOnClickListener(new View.OnClickListener()  
        {  
             
            @Override  
            public void onClick(View v)  
            {  
               showDialog();  
                
            }  
        });
    	
    	twLay = (LinearLayout) mView.findViewById(R.id.twLay);
    	twLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onInputMethodManagerListener.onInput(v);
			}
		});
    	
    	suggestTitle = (TextView) mView.findViewById(R.id.title);
    	suggestData = (TextView) mView.findViewById(R.id.data);
    	LinearAdvice = (LinearLayout) mView.findViewById(R.id.LinearAdvice);
		
		tiwenView = (TiwenView) mView.findViewById(R.id.view);
		// The view is fed the temperature minus 35 further down, so -11 here matches a value of
		// 24.
		tiwenView.setCurrentValue(-11.0f);
		
		deviceConnectedLinearlayout = (LinearLayout) mView.findViewById(R.id.device_connected);
		deviceSearchLinearlayout = (LinearLayout) mView.findViewById(R.id.device_search);
		myProgressBar=(ProgressBar)mView.findViewById(R.id.progressbar_search);
		deviceStatusLinearlayout = (LinearLayout) mView.findViewById(R.id.device_status);
		textViewDeviceStatus = (TextView) mView.findViewById(R.id.text_device_status);
		mTemperatureValue = (EditText) mView.findViewById(R.id.edit_temperature_value);
		mTemperatureValue.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Skips the "Lo" marker that statusFinish writes, as well as "HI", empty text and
				// non-numeric text. Otherwise the view gets the value minus 35; for example, 36.5
				// becomes 1.5.
				if(!mTemperatureValue.getText().toString().equals("Lo")){
					if(!mTemperatureValue.getText().toString().equals("HI")){
						if(!mTemperatureValue.getText().toString().equals("")) {
							if(StringUtils.isNumeric(mTemperatureValue.getText().toString())){
								tiwenView.setCurrentValue(Float.parseFloat(mTemperatureValue.getText().toString())-35);
							}
						}
					}
				}
			}
		});
		textViewConnected = (TextView) mView.findViewById(R.id.text_connected);
		deviceResearch = (TextView) mView.findViewById(R.id.text_device_research);
		// Re-searching restarts the Bluetooth session, shows the search panel and restarts the
		// search timer.
		deviceResearch.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
					startBTCommunication(); //根据设置连接蓝牙
					deviceSearchLinearlayout.setVisibility(View.VISIBLE);
					deviceStatusLinearlayout.setVisibility(View.GONE);
					deviceConnectedLinearlayout.setVisibility(View.GONE);
					startShowSearchProgressbar();
			}
		});
		manualInput = (TextView) mView.findViewById(R.id.text_manual_input);
		manualInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headPut();
			}
		});
		main_radio_group=(RadioGroup)mView.findViewById(R.id.main_radio_group);
		main_radio_group.setOnCheckedChangeListener(mRadioCheckedChangeListener);
		mRoundProgressBar_withStart=(RoundProgressBar)mView.findViewById(R.id.roundProgressBar_withStart);
		mRoundProgressBar_withStart.setText("开始");
		mRoundProgressBar_withStart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button label is the state. "开始" does nothing; any other label runs the
				// submit path.
				if(mRoundProgressBar_withStart.getText().toString().equals("开始")) {
					//摸一下体温开始检测
				}else {
					String temp=mTemperatureValue.getText().toString();
					String date=editText_date.getText().toString();
					// A negative time difference means the chosen date is later than now, so the
					// submit is refused.
					if (Integer.parseInt(DateFormatUtil.getTimeCha(date, DateFormatUtil.getNowtime()))<0) {
						toast("测量时间不能超过当前时间");
					}else {
						//往服务器提交数据
						if (temp==null||temp.equals("")) {
							
						}else {
							// The value is checked only when the field is non-empty. On success,
							// the progress dialog opened here is closed by showMyDialog(false) in
							// callbackData.
							boolean FilterPassed=FilterValue(temp);
							if (FilterPassed) {
								HashMap<String,String> mapQueryJson = new HashMap<String, String>();
								 mapQueryJson.put("temperature", temp);
								 mapQueryJson.put("temperatureUnit", "℃");
								 mapQueryJson.put("createTime", date);
								String queryJson=JsonUtil.getJsonStringByEntity(mapQueryJson);
								showMyDialog(true);
					            submitData(queryJson, appContext.accountId+"", "tw", new ResultInfoParser(),callbackData);
							}
						}
					}
				}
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
		Log.e("anycheck-BlueTooth", "+ ON RESUME +");
		forResume();
	}
	
   @Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		stopShowSearchProgressbar();
		stopBTCommunication();
		super.onDestroy();
	}

	/**
	 * Maps a status string id to which of the three panels is visible. Any other id, such as
	 * no_data, matches no branch and leaves the views unchanged.
	 */
	protected void updateConnectionState(int resourceId) {
		Log.e("anycheck-BlueTooth", "updateConnectionState===>"+resourceId);
		if(resourceId == R.string.device_connected){
			this.deviceSearchLinearlayout.setVisibility(View.GONE);
			this.deviceStatusLinearlayout.setVisibility(View.GONE);
			this.deviceConnectedLinearlayout.setVisibility(View.VISIBLE);
			String sTxt = String.format("设备\"%1$s\"已连接", "AET-R121");
			this.textViewConnected.setText(sTxt);
			mTemperatureValue.setText("");
			// On connection the field is cleared so the coming reading starts fresh, and the
			// button takes its active style.
			mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector2);
			mRoundProgressBar_withStart.setCricleColor(-15816624);
		}else if(resourceId == R.string.connection_lost){
			this.deviceSearchLinearlayout.setVisibility(View.GONE);
			this.deviceStatusLinearlayout.setVisibility(View.VISIBLE);
			this.deviceConnectedLinearlayout.setVisibility(View.GONE);
			mRoundProgressBar_withStart.setCricleColor(-2500135);
			// After a loss, "提交" is offered only for a non-empty value not yet submitted; an empty
			// field or an already submitted value gives "开始".
			if (!mTemperatureValue.getText().toString().equals("")) {
				if(!submit) {
					mRoundProgressBar_withStart.setText("提交");
				}else {
					mRoundProgressBar_withStart.setText("开始");
				}
			}else {
				mRoundProgressBar_withStart.setText("开始");
			}
			mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector);
			
		}else if(resourceId == R.string.connection_failed){
			this.deviceSearchLinearlayout.setVisibility(View.GONE);
			this.deviceStatusLinearlayout.setVisibility(View.VISIBLE);
			this.deviceConnectedLinearlayout.setVisibility(View.GONE);
		}else if(resourceId == R.string.device_found){
			this.deviceSearchLinearlayout.setVisibility(View.GONE);
			this.deviceStatusLinearlayout.setVisibility(View.GONE);
			this.deviceConnectedLinearlayout.setVisibility(View.VISIBLE);
			String sTxt = String.format("发现设备\"%1$s\"", "AET-R121");
			this.textViewConnected.setText(sTxt);
		}else if(resourceId == R.string.importing_data){
			this.deviceSearchLinearlayout.setVisibility(View.GONE);
			this.deviceStatusLinearlayout.setVisibility(View.GONE);
			this.deviceConnectedLinearlayout.setVisibility(View.VISIBLE);
			this.textViewConnected.setText(R.string.importing_data);
		}
	}
	
	/**
	 * 验证是否为过滤设备
	 * */
	protected boolean filterFoundBTDevice(String sBTName) {
		// A null name or filter never matches. Otherwise a name containing any filter entry
		// anywhere is accepted.
		if (sBTName == null || aFilter == null) return false;
		String sName;
		Iterator<String> iter = aFilter.iterator();
		while (iter.hasNext()) {
			sName = iter.next();
			if(sBTName.indexOf(sName) != -1) return true;
		}
		return false;
	}
	
	/**
	 * The search timer's loop runs only while it is the thread stored here, so clearing or
	 * replacing this field ends an older loop.
	 */
	Thread searchBarThread;
	private boolean searchBarFlag = false;
	private int currentSearchPreogress = 0;
	
	/**
	 * 显示蓝牙检测时间
	 * */
	private void startShowSearchProgressbar(){
		// Each tick sleeps 12 ms and adds 10. The timeout test needs more than 10000, which is
		// reached after 1001 ticks, about 12 seconds plus scheduling delay.
		searchBarFlag = true;
		currentSearchPreogress = 0;
		searchBarThread = new Thread(new Runnable(){    
		    @Override
			public void run(){  
		        try{  
		            while(searchBarFlag && searchBarThread == Thread.currentThread()){              
		                SystemClock.sleep(12);  
		                currentSearchPreogress = currentSearchPreogress +10;
		                // Views are touched only through runOnUiThread. Any exception in the loop,
		                // including getActivity() returning null after detach, ends the loop
		                // silently.
		                getActivity().runOnUiThread(new Runnable(){    
		          
		                    @Override
							public void run(){   
		                        myProgressBar.setProgress(currentSearchPreogress);               
		                        if(currentSearchPreogress > 10000){
		                        	
		                        	// On timeout the search stops and the status panel is shown,
		                        	// where the user can search again or type a value.
		                        	stopShowSearchProgressbar();
		                            stopBTCommunication();
		                            deviceSearchLinearlayout.setVisibility(View.GONE);
		                            deviceStatusLinearlayout.setVisibility(View.VISIBLE);
		                            deviceConnectedLinearlayout.setVisibility(View.GONE);
		                        }    
		                    }    
		                });    
		            }  
		        }catch(Exception e){}    
		    }
		});  
		searchBarThread.start(); 
	}
	
	/**
	 * SystemClock.sleep ignores interrupts, so the loop really ends on the cleared flag and the
	 * cleared thread field.
	 */
	private void stopShowSearchProgressbar(){
		searchBarFlag = false;
		if(searchBarThread != null){
			searchBarThread.interrupt();
			searchBarThread = null;
		}
	}	

	/**
	 * Checks run in order and the first failure shows its toast: network, numeric, empty or "0",
	 * one decimal place, then range. For example, "29.5" passes the earlier checks but fails the
	 * 30 to 45 range; "37.2" returns true.
	 */
	private boolean FilterValue(String temp) {
		boolean FilterPassed=false;
		if (!NetUtil.isNetworkConnected(getActivity())) {
			toast("网络异常!");
		}
		else if(!StringUtils.isNumeric(temp)){
			toast("体温合适的输入范围为30 ~ 45");
		}
		else if(StringUtils.isEmpty(temp) || temp.equals("0")){
			toast("体温合适的输入范围为30 ~ 45");
		}
		else if (StringUtils.check1point(temp)) {
			toast("只能保留一位小数点!");
		}
		else{
					Double tempValue = Double.parseDouble(temp);
					if (tempValue < 30 || tempValue > 45) {
						toast("体温合适的输入范围为30 ~ 45");
					}else {
					FilterPassed=true;	
					}
			}
		return FilterPassed;
		}	
	
/**
 * Switches between the gauge and the advice panel; the advice callback checks radio_button2 to
 * bring the advice forward.
 */
RadioGroup.OnCheckedChangeListener mRadioCheckedChangeListener=new  RadioGroup.OnCheckedChangeListener() {
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		
		case R.id.radio_button1:
			tiwenView.setVisibility(View.VISIBLE);
			LinearAdvice.setVisibility(View.GONE);
			break;
		case R.id.radio_button2:
			tiwenView.setVisibility(View.GONE);
			LinearAdvice.setVisibility(View.VISIBLE);
			break;
		}
	}
};
	private int progress=0;
	private int currentprogress = 0;
	/**
	 * Routes each server reply by the request code in url; the progress dialog is closed first,
	 * before either branch runs.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {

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
							// optInt gives 0 when "recordId" is missing or not a number. The id is
							// passed through AdviceHandler so the advice request and label changes
							// run on the handler's thread.
							int recordId = new JSONObject(dataJson)
									.optInt("recordId");
							Message msg = new Message();
							msg.what = 1;
							msg.obj = recordId + "";
							AdviceHandler.sendMessage(msg);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {

						// Only the "timeExist", "error" and "typeError" codes produce a message;
						// any other code is dropped without a toast.
						if (((ResultInfo) data).getErrorCode().equals("timeExist")) {
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									toast("该测量时间已经存在");
								}
							});
							
						}else if (((ResultInfo) data).getErrorCode()
								.equals("error")) {
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									toast("数据提交发生异常");
								}
							});
							
						}else if (((ResultInfo) data).getErrorCode()
								.equals("typeError")) {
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
					toast("没有数据返回!");
				} else {
					if (((ResultInfo) data).getResult()) {
						String dataJson = ((ResultInfo) data).getDataJson();

						final HealthAdviceBean xueyaAdvice = HealthAdviceBean
								.getXueyaAdviceFromJson(dataJson);
						Log.e("anycheck-BlueTooth", "xueyaAdvice===>"+xueyaAdvice);
						// Stops if the fragment is no longer attached, since there is no activity
						// to run the update on.
						if (getActivity() == null) break;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								main_radio_group.check(R.id.radio_button2);
								 suggestTitle.setText("检测结果： "+xueyaAdvice.result);
								 StringBuffer sb = new StringBuffer();
									for (int j = 0; j < xueyaAdvice.adviceDatas.size(); j++) {
										String item = xueyaAdvice.adviceDatas
												.get(j).type + "\n"
												+ xueyaAdvice.adviceDatas.get(j).content + "\n";
										sb.append(item);
									}
									// Each advice item adds a type line and a content line, so
									// four items give the eight lines needed. Only the first eight
									// are shown, with content lines in a darker font; with fewer,
									// suggestData keeps its old text.
									String[] lines = sb.toString().split("\\\n");
									// eight lines (type/content pairs) are read below
									if (lines.length > 7) {
										Spanned spText = Html.fromHtml(lines[0]
												+ "<br /><br />" + "<font color='#222222'>" + lines[1] + "</font>"
												+ "<br /><br />" + lines[2]
												+ "<br /><br />" + "<font color='#222222'>" + lines[3] + "</font>"
												+ "<br /><br />" + lines[4]
												+ "<br /><br />" +  "<font color='#222222'>" + lines[5] + "</font>"
												+ "<br /><br />" + lines[6]
												+ "<br /><br />" +  "<font color='#222222'>" + lines[7] + "</font>"
												+ "<br />");
										suggestData.setText(spText);
									}
							}
						});
					} else {
						if (((ResultInfo) data).getErrorCode().equals("error")) {

							toast("数据提交发生异常");

						} else if (((ResultInfo) data).getErrorCode()
								.equals("typeError")) {

							toast("数据类型错误");
						}
					}
				}
				break;
			}
		}

	};

	@Override
	protected String testFlag() {
		return null;
	}

	@Override
	protected void BlueToothNotFound() {
		// Called when Bluetooth is not available on the device.
		Toast.makeText(getActivity(), R.string.is_not_available, Toast.LENGTH_SHORT).show();
		
	}

	@Override
	protected void statusTryBTPairing(String sBT) {
	}

	@Override
	protected void statusDeviceFound(String sBTDeviceName) {
		updateConnectionState(R.string.device_found);
	}

	@Override
	protected void statusDeviceNotFound() {
		// Only the session stops; the panels stay as they are until the search timer runs out.
		stopBTCommunication(); //暂停当前蓝牙
	}

	@Override
	protected void statusDeviceConnected() {
		updateConnectionState(R.string.device_connected);
		// The search timer is stopped so it cannot time out a live connection.
		stopShowSearchProgressbar();
	}

	@Override
	protected void statusTransferingData() {
		updateConnectionState(R.string.importing_data);
	}

	private String oldStr=null;

	@Override
	protected void statusFinish(int iFinishCode) {
		if(iFinishCode == STATUS_FINISH_DATA_FORMAT_ERROR){
			updateConnectionState(R.string.no_data);
		}else if(iFinishCode == STATUS_FINISH_OK_BUT_NO_DATA){
			updateConnectionState(R.string.no_data);
		}else if(iFinishCode == STATUS_FINISH_OK && aValues != null && aValues instanceof BodyTemperature){
			int temperature = ((BodyTemperature)aValues).getValue();
			// The integer division drops digits before scaling: a raw 3675 becomes 367 and then
			// 36.7.
			String value = StringUtils.singleAccuracy(temperature / 10 / 10.0f)+"";

			newValue=temperature/ 10 / 10.0;
			System.out.println(newValue+"--------- 数据--------"+oldValue);
			// The field is filled only when a reading repeats the previous one and has not been
			// submitted. A new value clears the field, resets the date and re-arms the submit state.
			if (newValue!=oldValue) {
				mTemperatureValue.setText("");
				editText_date.setText(DateFormatUtil.getNowtime());
				mRoundProgressBar_withStart.setText("提交");
				submit=false;
			}else if(!submit){
				// A repeated zero reading shows "Lo" and "开始", and the return skips the updates to
				// oldValue and head. The very first reading of 0.0 counts as a repeat, because
				// oldValue also starts at 0.0.
				if (newValue==0.0) {
					mRoundProgressBar_withStart.setText("开始");
					mTemperatureValue.setText("Lo");
					return;
				}
				// Only the label depends on the value being above 30; the field is filled either
				// way.
				if (newValue > 30)
				mRoundProgressBar_withStart.setText("提交");
				mTemperatureValue.setText(value);
			}
			oldValue=newValue;
			head = false;
		}
	}

	@Override
	protected void statusDetectingBTDevice() {
		
	}

	@Override
	protected void statusConnectionFail() {
		// Shows the status panel before stopping the session, so the user can retry or type a
		// value.
		updateConnectionState(R.string.connection_failed);
		stopBTCommunication();		
	}

	@Override
	protected void statusConnectionLost() {
		// updateConnectionState picks the button label from the field and submit before the
		// session is stopped.
		updateConnectionState(R.string.connection_lost);
		stopBTCommunication();		
	}

	@Override
	protected void statusGetConnectedBTDeviceMacAddress(String sMacAddress) {
		
	}
	@Override
	protected void paireDevice(String sBTDeviceName) {
		
	}

	

	@Override
	protected void statusSendRequest() {
		
	}

	@Override
	protected void autoSubmit() {
	}

	
	/**
	 * Switches to manual entry: enables the value and date fields, hides the check layout, gives
	 * the button the "提交" label and its active style, and sets head.
	 */
	private void headPut() {
		mTemperatureValue.setBackgroundResource(R.drawable.bg_card_n);
		editText_date.setBackgroundResource(R.drawable.bg_card_n);
		mRoundProgressBar_withStart.setText("提交");
		mTemperatureValue.setEnabled(true);
		editText_date.setEnabled(true);
		// Puts the cursor after any text already in the field.
		mTemperatureValue.setSelection(mTemperatureValue.getText().length());
		layoutCheck.setVisibility(View.GONE);
		mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector2);
		mRoundProgressBar_withStart.setCricleColor(-15816624);
		head = true;
		
	}
}
