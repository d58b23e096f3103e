/*
 * Searches over Bluetooth for a device whose name contains "PC-60NW-1", shows the search, found,
 * connected and lost states, and collects oxygen and pulse readings to post to a server. The
 * status hooks route through updateConnectionState, which picks which of three panels (search,
 * status, connected) is visible. When a reading finishes, statusFinish fills the edit fields,
 * appends the values as hex text to two buffers and relabels the round button from "开始" to "提交".
 * Pressing the button then posts the buffers as JSON, and the reply flows through callbackData to
 * AdviceHandler, which asks for advice and resets the buffers. A background thread animates the
 * search bar and abandons the search after a fixed count.
 */
package com.galvevio.mobile.ui.fragment.healthcheck2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.BloodOxygen;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.bean.XueYang;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.HealthAdviceBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.JsonUtil;
import com.galvevio.mobile.view.XueyangView;
import com.galvevio.mobile.widget.RoundProgressBar;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class XueyangFragment2 extends BlueToothBase2 {
	
	private View mView;

	XueYang xueYang;
	private Vector<String> aFilter;
	private String mDeviceAddress;
	private String mDeviceName;
	private EditText edit_oxy_value,edit_maibo_value;
	TextView suggestTitle,suggestData;
	private TextView textViewConnected;
	private LinearLayout deviceStatusLinearlayout;
	private LinearLayout LinearAdvice;
	private TextView editText_date;
	/**
	 * Installs the name filter before starting communication so that only matching devices are
	 * accepted. If communication is already running, it is stopped instead, so this acts as a
	 * toggle.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareBluetoothAdapter();
		aFilter=new Vector<String>();
		aFilter.add("PC-60NW-1");
		
		// Created here rather than in onCreateView because both statusFinish and the submit click
		// read them. They keep growing across readings until a successful submit clears them.
		sbOxygen=new StringBuffer();
		sbPluse=new StringBuffer();
		setBlueToothDeviceNameFilter(aFilter);
		if (!isBTCommunicationRunning()) {
			startBTCommunication();
			startShowSearchProgressbar();
		} else {
			stopBTCommunication();
			stopShowSearchProgressbar();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_helthcheck_xueyang, null);
		initViews();
		return mView;
	}



	private void initViews() {
		suggestTitle= (TextView) mView.findViewById(R.id.title);
		suggestData= (TextView) mView.findViewById(R.id.data);
		LinearAdvice= (LinearLayout) mView.findViewById(R.id.LinearAdvice);
		editText_date= (TextView) mView.findViewById(R.id.editText_date);
		// TYPE_NULL keeps the soft keyboard closed, so only code sets the date: here, and again on
		// each finished reading.
		editText_date.setInputType(InputType.TYPE_NULL);
		editText_date.setText(DateFormatUtil.getNowtime());
		xueyangView= (XueyangView) mView.findViewById(R.id.view);
		deviceConnectedLinearlayout= (LinearLayout) mView.findViewById(R.id.device_connected);
		deviceSearchLinearlayout= (LinearLayout) mView.findViewById(R.id.device_search);
		myProgressBar=(ProgressBar)mView. findViewById(R.id.progressbar_search);
		deviceStatusLinearlayout=  (LinearLayout) mView.findViewById(R.id.device_status);
		edit_oxy_value= (EditText) mView.findViewById(R.id.edit_oxy_value);
		edit_maibo_value= (EditText) mView.findViewById(R.id.edit_maibo_value);
		textViewDeviceStatus=(TextView)mView. findViewById(R.id.text_device_status);
		textViewConnected=(TextView) mView.findViewById(R.id.text_connected);
		deviceResearch=  (TextView) mView.findViewById(R.id.text_device_research);
		// A manual re-search restarts communication and the progress thread, and leaves only the
		// search panel visible.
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
		main_radio_group = (RadioGroup) mView.findViewById(R.id.main_radio_group);
		main_radio_group.setOnCheckedChangeListener(mRadioCheckedChangeListener);

		mRoundProgressBar_withStart= (RoundProgressBar) mView.findViewById(R.id.roundProgressBar_withStart);

		// The label doubles as the button's state. While it reads "开始" no reading is pending and a
		// tap does nothing. statusFinish switches it to "提交", and AdviceHandler switches it back
		// after a successful submit.
		mRoundProgressBar_withStart.setText("开始");
		mRoundProgressBar_withStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mRoundProgressBar_withStart.getText().toString().equals("开始")){
					// A submit needs both an oxygen and a pulse reading. The wave and pi fields
					// are always sent empty.
					if(sbOxygen.toString().length()>0&&sbPluse.toString().length()>0){
						HashMap<String, String> mapQueryJson =new HashMap<String, String>();
						mapQueryJson.put("oxygenValue", sbOxygen.toString());
						mapQueryJson.put("oxygenWaveValue", "");
						mapQueryJson.put("prValue", sbPluse.toString());
						mapQueryJson.put("piValue", "");

						mapQueryJson.put("createTime",editText_date.getText().toString());
						String queryJson=JsonUtil.getJsonStringByEntity(mapQueryJson);
						// The dialog opened here is closed in callbackData on both the null and
						// the non-null submit replies.
						showMyDialog(true);
						submitData(queryJson, appContext.accountId+"", "xo",new ResultInfoParser(),callbackData);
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
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stops the search thread and the Bluetooth session so that neither keeps running after
		// the fragment is destroyed.
		stopShowSearchProgressbar();
		stopBTCommunication();
	}
	
	//蓝牙连接提示界面处理
	protected void updateConnectionState(int resourceId)
	{
		Log.e("anycheck-BlueTooth","updateConnectionState===>"+resourceId);
		String deviceName;
		// Each handled id leaves exactly one of the three panels visible. Any other id, such as
		// no_data from statusFinish, changes nothing.
		if(resourceId==R.string.device_connected){
			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.GONE);
			deviceConnectedLinearlayout.setVisibility(View.VISIBLE);
			deviceName = String.format("设备\"%1$s\"已连接","PC-60NW-1");
			textViewConnected.setText(deviceName);

			// A new connection clears the previous reading from both fields.
			edit_oxy_value.setText("");
			edit_maibo_value.setText("");
			mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector2);
			mRoundProgressBar_withStart.setCricleColor(0xff0EA850);
		}else if(resourceId==R.string.connection_lost){
			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.VISIBLE);
			deviceConnectedLinearlayout.setVisibility(View.GONE);
			// Reverses the circle colour and background set by the connected branch.
			mRoundProgressBar_withStart.setCricleColor(0xffD9D9D9);
			mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector);
		}else if(resourceId==R.string.connection_failed){
			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.VISIBLE);
			deviceConnectedLinearlayout.setVisibility(View.GONE);
		}else if(resourceId==R.string.device_found){
			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.GONE);
			deviceConnectedLinearlayout.setVisibility(View.VISIBLE);
			deviceName = String.format("发现设备\"%1$s\"", "PC-60NW-1");
			textViewConnected.setText(deviceName);
		}else if(resourceId==R.string.importing_data){
			deviceSearchLinearlayout.setVisibility(View.GONE);
			deviceStatusLinearlayout.setVisibility(View.GONE);
			deviceConnectedLinearlayout.setVisibility(View.VISIBLE);
			textViewConnected.setText(R.string.importing_data);
		}
	}
	
	/**
	 * Matches by substring, so "PC-60NW-1 X" is accepted because indexOf returns 0 rather than -1.
	 * A null name or a null filter returns false.
	 */
	protected boolean filterFoundBTDevice(String sBTName)
	{
		if(sBTName==null||aFilter==null){
			return false;
		}
		for(String sName:aFilter)
		{
			if(sBTName.indexOf(sName)!=-1)
			{
				return true;
			}
		}
		return false;
	}
	
	protected void statusDeviceFound(String deviceAddress)
	{
		updateConnectionState(R.string.device_found);
	}
	
	protected void statusDeviceConnected() 
	{
		updateConnectionState(R.string.device_connected);
		//连接成功  搜索进度条停止
		stopShowSearchProgressbar();
	}
	
	protected void statusDetectingBTDevice()
	{
		
	}
	
	protected void BlueToothNotFound()
	{
		
	}
	
	protected void paireDevice(String deviceAddress) 
	{
		
	}
	
	protected void statusTryBTPairing(String deviceAddress)
	{
		
	}

	protected void statusGetConnectedBTDeviceMacAddress(String deviceAddress)
	{
		
	}
	
	protected void statusDeviceNotFound()
	{
		// Only communication stops here. The panels and the search thread are left as they are, so
		// the thread still reaches its own timeout.
		stopBTCommunication();
	}
	
	protected void statusSendRequest()
	{
		
	}
	
	protected void statusTransferingData()
	{
		updateConnectionState(R.string.importing_data);
	}
	
	protected void statusFinish(final int status)
	{
		// A format error and an empty result both go to no_data.
		if(status==STATUS_FINISH_DATA_FORMAT_ERROR)
		{
			updateConnectionState(R.string.no_data);
		}
		else if(status==STATUS_FINISH_OK_BUT_NO_DATA)
		{
			updateConnectionState(R.string.no_data);
		}
		else if(status==STATUS_FINISH_OK)
		{
			// aValues comes from the base class, and only a BloodOxygen result is handled.
			if(aValues instanceof BloodOxygen)
			{
				BloodOxygen record=(BloodOxygen)aValues;
				mRoundProgressBar_withStart.setText("提交");
				editText_date.setText(DateFormatUtil.getNowtime());
				if(record.getOxygen()!=null){
					edit_oxy_value.setText(record.getOxygen()+"");
					Integer.parseInt(record.getOxygen());
					// The reading is stored as hex text, so "98" becomes "62" and a pulse of "72"
					// becomes "48". Successive readings concatenate with no separator: two oxygen
					// readings of 98 then 97 give "6261". A non-numeric value throws
					// NumberFormatException.
					String sOxyge=Integer.toHexString(Integer.parseInt(record.getOxygen()));
					System.out.println("oxygen===  "+sOxyge);
					sbOxygen=sbOxygen.append(sOxyge);
				}
				if(record.getPulse()!=null){
				edit_maibo_value.setText(record.getPulse() + "");
				String sPluse=Integer.toHexString(Integer.parseInt(record.getPulse()));
				System.out.println("pluse===  "+sPluse);
				sbPluse=sbPluse.append(sPluse);
				}
			}
		}
	}
	
	protected void statusConnectionFail()
	{
		updateConnectionState(R.string.connection_failed);
		stopBTCommunication();
	}

	protected void statusConnectionLost()
	{
		updateConnectionState(R.string.connection_lost);
		stopBTCommunication();
	}
	
	protected void autoSubmit()
	{
	}
	
	private RoundProgressBar mRoundProgressBar_withStart;
	private RadioGroup main_radio_group;
	private XueyangView xueyangView;

	private TextView textViewDeviceStatus;
	private LinearLayout deviceConnectedLinearlayout;
	private LinearLayout deviceSearchLinearlayout;
	private ProgressBar myProgressBar;
	private TextView deviceResearch;

	private StringBuffer sbOxygen;
	private StringBuffer sbPluse;

	private int currentprogress = 0;
	private int progress = 0;
	@Override
	protected String testFlag() {
		return null;  
	}

	int state= 0 ;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
	 * handleMessage runs there. A message with what 1 is sent only after a successful submit, and
	 * its obj carries the record id as a string.
	 */
	Handler AdviceHandler=new Handler(){

		public void handleMessage(Message msg) {
			if(msg.what==1){
				toast("提交成功");
				getHealthAdvice(msg.obj+"", "xo",new ResultInfoParser(), callbackData);
				mRoundProgressBar_withStart.setText("开始");
				// The buffers are cleared only on success, so after a failed submit the collected
				// values stay available for another tap.
				sbOxygen.setLength(0);
				sbPluse.setLength(0);
			}
			super.handleMessage(msg);
		}

	};
	private boolean searchBarFlag = false;
	private int currentSearchPreogress = 0;
	Thread searchBarThread;
	/**
	 * Every 12 ms the counter rises by 10, so it passes 10000 after 1001 steps, roughly twelve
	 * seconds plus scheduling delay. At that point the search is stopped and the status panel is
	 * shown.
	 */
	private void startShowSearchProgressbar() {
		searchBarFlag = true;
		currentSearchPreogress = 0;
		searchBarThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (searchBarFlag) {
						SystemClock.sleep(12);
						currentSearchPreogress = currentSearchPreogress + 10;
						// The loop runs off the main thread, so each progress update is posted to
						// the UI thread.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myProgressBar.setProgress(currentSearchPreogress);
								if (currentSearchPreogress > 10000) {
									stopShowSearchProgressbar();
									stopBTCommunication();
									deviceSearchLinearlayout.setVisibility(View.GONE);
									deviceStatusLinearlayout.setVisibility(View.VISIBLE);
									deviceConnectedLinearlayout.setVisibility(View.GONE);
								}

							}
						});
					}
				} catch (Exception e) { }

			}
		});
		searchBarThread.start();
	}

	/**
	 * SystemClock.sleep ignores interrupts, so the cleared flag, checked after each sleep, is what
	 * actually ends the loop.
	 */
	private void stopShowSearchProgressbar() {
		searchBarFlag = false;
		if (searchBarThread != null) {
			searchBarThread.interrupt();
			searchBarThread = null;
		}
	}
	//回调
	private ObserverCallBack callbackData =new ObserverCallBack() {
		@Override
		public void back(AutoType data, int url) {
			Log.e("TAG", "callbackData===>"+data);
			Log.e("TAG", "callbackURL===>"+url);
			String temp="";
			switch (url) {
				// On success the record id is read with optInt, which yields 0 when recordId is
				// absent. The id is then passed to AdviceHandler.
				case Constants.SUBMIT_DATA_METHOD:
					if(data!=null){
						showMyDialog(false);
						if(((ResultInfo)data).getResult()){
							temp=((ResultInfo)data).getDataJson();
							JSONObject objData = null;
							try {
								objData = new JSONObject(temp);
								int proId=objData.optInt("recordId");
								Message mess =new Message();
								mess.what=1;
								mess.obj=proId+"";
								AdviceHandler.sendMessage(mess);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							// Only these three error codes raise a toast. Any other code is
							// silent, although the dialog has already been closed.
							if(((ResultInfo)data).getErrorCode().equals("timeExist")){
								toast("该测量时间已经存在");
							}else if(((ResultInfo)data).getErrorCode().equals("error")){
								toast("数据提交发生异常");
							}else if(((ResultInfo)data).getErrorCode().equals("typeError")){
								toast("数据类型错误");
							}
						}
					}else{
						showMyDialog(false);
						toast("没有数据返回!");
					}
					break;
				case Constants.GET_ADVICE_METHOD:
				if(data!=null){
					if(((ResultInfo)data).getResult()){
						temp=((ResultInfo)data).getDataJson();
						final HealthAdviceBean xueyaAdvice =HealthAdviceBean.getXueyaAdviceFromJson(temp);
						Log.e("anycheck-BlueTooth", "xueyaAdvice===>"+xueyaAdvice);
						// Checks that the fragment is still attached before posting UI work.
						if (getActivity() == null) break;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Selecting the second tab fires mRadioCheckedChangeListener,
								// which swaps the chart for the advice panel.
								main_radio_group.check(R.id.radio_button2);
								suggestTitle.setText("检测结果： "+xueyaAdvice.result);
								StringBuffer buffer=new StringBuffer();
								for (int i=0;i<xueyaAdvice.adviceDatas.size();i++){
									buffer.append(xueyaAdvice.adviceDatas.get(i).type+"\n"+xueyaAdvice.adviceDatas.get(i).content+"\n");
								}
								// Each advice item adds a type line and a content line, so
								// splitting on newlines yields alternating types and contents.
								// With four or more items (more than seven pieces), the first four
								// pairs are shown, with each content in the font colour. Fewer
								// items leave suggestData unchanged.
								String[] arrData=buffer.toString().split("\\\n");
								if(arrData.length>7){
									Spanned s= Html.fromHtml(arrData[0] +"<br /><br />"+
											"<font color='#222222'>" + arrData[1] +"</font>"+"<br /><br />"+
											arrData[2] +"<br /><br />"+
											"<font color='#222222'>" + arrData[3] +"</font>"+"<br /><br />"+
											arrData[4] +"<br /><br />"+
											"<font color='#222222'>" + arrData[5] +"</font>"+"<br /><br />"+
											arrData[6] +"<br /><br />"+
											"<font color='#222222'>" + arrData[7] +"</font>"+"<br />"
									);
									suggestData.setText(s);
								}
							}
						});
					}else{
						// An advice failure does not touch the dialog. Only the null reply below
						// closes it.
						if(((ResultInfo)data).getErrorCode().equals("error")){
							toast("数据提交发生异常");
						}else if(((ResultInfo)data).getErrorCode().equals("typeError")){
							toast("数据类型错误");
						}
					}
				}else{
					showMyDialog(false);
					toast("没有数据返回!");
				}
				break;
			}
		}
	};
	/**
	 * Switches between the XueyangView chart and the advice panel.
	 */
	RadioGroup.OnCheckedChangeListener mRadioCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.radio_button1:
					xueyangView.setVisibility(View.VISIBLE);
					LinearAdvice.setVisibility(View.GONE);
					break;
				case R.id.radio_button2:
					xueyangView.setVisibility(View.GONE);
					LinearAdvice.setVisibility(View.VISIBLE);
					break;
			}
		}
	};
}
