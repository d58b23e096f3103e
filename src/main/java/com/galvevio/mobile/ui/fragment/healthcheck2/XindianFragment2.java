/*
 * Runs an ECG measurement screen fed by a Bluetooth device whose name contains "PC80B". onCreate
 * sets that name filter, starts discovery and animates a search bar. The base class reports
 * progress through the status callbacks, which switch among three panels via
 * updateConnectionState. statusFinish parses each OK record's hex fields, adds samples to
 * mECGBuffer and heart rates to mHrBuffer, and feeds ECGControl to draw the waveform. Tapping the
 * round button trims the buffered ECG by the elapsed duration and submits it as JSON; timeStart
 * and startTime are shared by statusFinish, the connection-loss handlers and callbackData, which
 * clears the buffers on success.
 */
package com.galvevio.mobile.ui.fragment.healthcheck2;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ECGRecord;
import com.galvevio.mobile.bean.HealthRecordBean;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.JsonUtil;
import com.galvevio.mobile.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class XindianFragment2 extends BlueToothBase2{

    private EditText Edit_xinlv;
    private int HR=0;
    private int result=0,gain=0;
    private TextView editText_date;
    private LinearLayout deviceSearchLinearlayout, deviceConnectedLinearlayout ,deviceStatusLinearlayout;
    private ProgressBar myProgressBar;
    private ECGControl mECGControl;
    private RoundProgressBar mRoundProgressBar_withStart;
    private SurfaceView mSurfaceView,msurfaceView1;
    private View mView;

    private String startTime, EndTime;
    /**
     * Holds each kept sample as unpadded hex text, so a value under 16 adds one character and any
     * other kept value adds two; the submit code measures this buffer in characters.
     */
    private StringBuffer mECGBuffer = null;
    /**
     * Heart rates are appended in decimal with no separator, one per OK record, so 72 then 75
     * becomes "7275".
     */
    private StringBuffer mHrBuffer = null;

    private int currentprogress = 0;
    private int progress = 0;
    int state = 0;
    private boolean mConnected = false;
    private TextView textViewDeviceStatus,textViewConnected,deviceResearch;
    private String mDeviceName;
    private String mDeviceAddress;
    private boolean StopTime;
    private boolean       timeStart;
    private HealthRecordBean healthRecord;
    private ECGRecord ecgRecord;
    private DrawECGWaveForm mECGWF;
    private ECGRecordNew record2;
    private Vector<String> aFilter;
    private int[] data;
    private int WIDTH;
    // Manager Thread
    private boolean showEcgThreadRunning = false;
    /**
     * Scratch list reused for every record: statusFinish fills it, hands it to a new ECGRecordNew,
     * then clears it.
     */
    private List<Integer> recordData = new ArrayList<Integer>();


    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        prepareBluetoothAdapter();

        // Entries are matched as substrings by filterFoundBTDevice, so any device name containing
        // "PC80B" passes.
        aFilter = new Vector<String>();
        aFilter.add("PC80B");
        setBlueToothDeviceNameFilter(aFilter);

        // Acts as a toggle: a fresh fragment starts discovery and the search bar, while one
        // created with communication already running stops both instead.
        if(!isBTCommunicationRunning()) {
            startBTCommunication();
            startShowSearchProgressbar();
        } else {
            stopBTCommunication();
            stopShowSearchProgressbar();
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_helthcheck_xindian, null);
        initViews();
        initData();
        return mView;
    }

    // 界面的初始化
    private void initViews() {
        mECGBuffer =new StringBuffer();
        mHrBuffer = new StringBuffer();
        record2=new ECGRecordNew();


        WIDTH = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        mSurfaceView = (SurfaceView) mView.findViewById(R.id.surfaceView);
        mECGWF = new DrawECGWaveForm(getActivity(),mSurfaceView);

        // start showing ecg
        mECGControl=new ECGControl(mECGWF);
        // Refresh starts unless showEcgThreadRunning is set; nothing shown here sets it.
        if( showEcgThreadRunning ) {
            mECGControl.stopRefreshUi();
        } else {
            mECGControl.startRefreshUi();
        }
        editText_date = (TextView) mView.findViewById(R.id.editText_date);
        editText_date.setInputType(InputType.TYPE_NULL);  // disable input
        editText_date.setText(DateFormatUtil.getNowtime());


        deviceConnectedLinearlayout = (LinearLayout) mView.findViewById(R.id.device_connected);
        deviceSearchLinearlayout = (LinearLayout) mView.findViewById(R.id.device_search);
        myProgressBar = (ProgressBar) mView.findViewById(R.id.progressbar_search);
        deviceStatusLinearlayout = (LinearLayout) mView.findViewById(R.id.device_status);
        Edit_xinlv = (EditText) mView.findViewById(R.id.Edit_xinlv);

        textViewDeviceStatus = (TextView) mView.findViewById(R.id.text_device_status);
        textViewConnected =(TextView) mView.findViewById(R.id.text_connected);
        deviceResearch = (TextView) mView.findViewById(R.id.text_device_research);
        // Restarts discovery from the status panel, clears the drawing and builds a fresh
        // ECGControl on the same DrawECGWaveForm, so the new session's waveform starts empty.
        deviceResearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBTCommunication();
                deviceSearchLinearlayout.setVisibility(View.VISIBLE);
                deviceStatusLinearlayout.setVisibility(View.GONE);
                deviceConnectedLinearlayout.setVisibility(View.GONE);
                startShowSearchProgressbar();
                mECGControl.CleanCanvas();
                mECGControl=new ECGControl(mECGWF);
                mECGControl.startRefreshUi();
            }
        });


        mRoundProgressBar_withStart = (RoundProgressBar) mView.findViewById(R.id.roundProgressBar_withStart);
        mRoundProgressBar_withStart.setText("准备测量");
        // The label moves from "准备测量" to "提交" on the first OK record in statusFinish and back
        // after a successful submit, which lets this handler tell a ready session from an idle
        // one.
        mRoundProgressBar_withStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //误点击保护
                if (mRoundProgressBar_withStart.getText().toString().equals("准备测量")
                        || mECGBuffer.toString().length() <= 0 ) {

                } else {

                    String endTime = DateFormatUtil.getNowtime(); // endTime

                    // getTimeCha measures from startTime, which statusFinish set at the session's
                    // first OK data, so the duration covers only the time data was flowing.
                    String duration = DateFormatUtil.getTimeCha(startTime,endTime); // duration
                    int ti = Integer.parseInt(duration);  //测量时间 --- 秒

                    int ECGLeg=mECGBuffer.toString().length();  //心电数据长度 --- 每秒 300 点
                    String trimmedEcg=null ;
                    //去除心电首尾数据
                    try {
                        // The code assumes about 300 characters per second. For ti=10 and 4000
                        // characters, the first 3000 are kept, then 500 are dropped from each end,
                        // leaving 2000. Otherwise only the first ti*200 characters are kept.
                        if(ti>1&&ECGLeg>ti*300) {
                            trimmedEcg = mECGBuffer.toString().substring(0, ti * 300);
                            trimmedEcg = trimmedEcg.substring(ti * 50, trimmedEcg.length() - ti * 50);
                        } else {
                            trimmedEcg = mECGBuffer.toString().substring(0, ti * 200);
                        }
                    } catch (Exception e) {
                        //心电RawData 量太小时，所有数据都提交处理
                        trimmedEcg = mECGBuffer.toString();
                    }

                    // The server receives the duration string, the trimmed hex ECG, the
                    // concatenated heart rates and the end time.
                    HashMap<String, String> mapQueryJson = new HashMap<String, String>();
                    mapQueryJson.put("duration", duration);
                    mapQueryJson.put("ecgBuffer",trimmedEcg);
                    mapQueryJson.put("heartBuffer", mHrBuffer.toString());
                    mapQueryJson.put("createTime",endTime);

                    String queryJson = JsonUtil.getJsonStringByEntity(mapQueryJson);

                    // The dialog stays up until callbackData hides it on any SUBMIT_DATA_METHOD
                    // reply.
                    showMyDialog(true);
                    // Posts as record type "xdBuffer" under the current account; the reply is
                    // parsed by ResultInfoParser and delivered to callbackData.
                    submitData(queryJson, appContext.accountId + "", "xdBuffer", new ResultInfoParser(), callbackData);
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
    public void onResume() {
        super.onResume();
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
        if( mECGControl!=null )
            mECGControl.stopRefreshUi();
        super.onDestroy();
    }

    /**
     * Shows exactly one of the search, status and connected panels for each handled string id. Any
     * other id, such as importing_data, only logs.
     */
    protected void updateConnectionState(int resourceId) {
        Log.e("anycheck-BlueTooth","updateConnectionState===>"+resourceId);
        if(resourceId == R.string.device_connected ){
            deviceSearchLinearlayout.setVisibility(View.GONE);
            deviceStatusLinearlayout.setVisibility(View.GONE);
            deviceConnectedLinearlayout.setVisibility(View.VISIBLE);

            final String deviceName = String.format("设备\"%1$s\"已连接","PC80B");
            textViewConnected.setText(deviceName);

            // 修改为 准备测量状态，图标
            Edit_xinlv.setText("");
            // Restyles the button as ready to measure; connection_lost below restores the grey
            // idle look.
            mRoundProgressBar_withStart.setCricleColor(0xFF0EA850);
            mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector2);

        } else if(resourceId == R.string.connection_lost) {
            deviceSearchLinearlayout.setVisibility(View.GONE);
            deviceStatusLinearlayout.setVisibility(View.VISIBLE);
            deviceConnectedLinearlayout.setVisibility(View.GONE);

            // 连接失败，图标复位
            mRoundProgressBar_withStart.setCricleColor(0xFFD9D9D9);
            mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector);


        } else if(resourceId == R.string.connection_failed) {
            deviceSearchLinearlayout.setVisibility(View.GONE);
            deviceStatusLinearlayout.setVisibility(View.VISIBLE);
            deviceConnectedLinearlayout.setVisibility(View.GONE);


        } else if(resourceId == R.string.device_found) {
            deviceSearchLinearlayout.setVisibility(View.GONE);
            deviceStatusLinearlayout.setVisibility(View.GONE);
            deviceConnectedLinearlayout.setVisibility(View.VISIBLE);

            final String deviceName = String.format("发现设备\"%1$s\"","PC80B");
            textViewConnected.setText(deviceName);



        } else if(resourceId == R.string.no_data) {
            deviceSearchLinearlayout.setVisibility(View.GONE);
            deviceStatusLinearlayout.setVisibility(View.VISIBLE);
            deviceConnectedLinearlayout.setVisibility(View.GONE);
            // no_data covers both the format-error and the empty-result finish codes from
            // statusFinish.
            toast("无效数据，请重新测量!");

        }
    }

    /**
     * Returns true as soon as any filter entry occurs inside the name, for example "PC80B-1234". A
     * null name or filter returns false.
     */
    protected boolean filterFoundBTDevice(String sBTName) {
        if(sBTName==null || aFilter == null) return false;
        for(String sName: aFilter) {
            if(sBTName.indexOf(sName) != -1) {
                return true;
            }
        }
        return false;
    }

    // 进度条测试
    private boolean searchBarFlag=false;
    private int currentSearchPreogress = 0;

    Thread searchBarThread;
    /**
     * Every 12 ms the thread adds 10 to the progress, so it passes 10000 after about 1001 ticks,
     * roughly 12 seconds plus scheduling delay. The UI runnable then ends the search and shows the
     * status panel. A device found or connected before then stops the bar first.
     */
    private void startShowSearchProgressbar() {
        searchBarFlag = true;
        currentSearchPreogress = 0;
        // running in thread to show searching progress
        searchBarThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (searchBarFlag) {
                        // SystemClock.sleep ignores interrupts, so the loop ends through
                        // searchBarFlag rather than through the interrupt sent by
                        // stopShowSearchProgressbar.
                        SystemClock.sleep(12);
                        currentSearchPreogress += 10;
                        // If the fragment is detached, getActivity returns null; the exception is
                        // swallowed by the outer catch and the thread ends.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                myProgressBar.setProgress(currentSearchPreogress);
                                // The UI runnable reads the shared counter when it runs, which may
                                // be later than the tick that queued it.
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
                } catch(Exception e) { }
            }
        });
        searchBarThread.start();
    }

    /**
     * The flag ends the loop and the reference is dropped, so a later startShowSearchProgressbar
     * builds a new thread.
     */
    private void stopShowSearchProgressbar() {
        searchBarFlag = false;
        if( searchBarThread!=null ) {
            searchBarThread.interrupt();
            searchBarThread = null;
        }
    }

    @Override
    protected void BlueToothNotFound() {

    }

    @Override
    protected void statusDetectingBTDevice() {

    }

    @Override
    protected void statusFinish(int iSTATUS) {
        if( iSTATUS == STATUS_FINISH_DATA_FORMAT_ERROR )
            updateConnectionState(R.string.no_data); // 数据异常
        else if( iSTATUS == STATUS_FINISH_OK_BUT_NO_DATA)
            updateConnectionState(R.string.no_data);
        else if( iSTATUS == STATUS_FINISH_OK && aValues instanceof ECGRecord) {
            ECGRecord ecgRecord = (ECGRecord) aValues;
            mRoundProgressBar_withStart.setText("提交");
            // The start time is taken only at the first OK data of a connection. Losing or failing
            // the connection, or a successful submit, clears timeStart, so the next session
            // restarts the clock.
            if(!timeStart)
            {
                startTime = DateFormatUtil.getNowtime();
                timeStart=true;
            }
            //带Buffer数据流
            data=((ECGRecord) aValues).getData();
            if(aValues!=null)
            {
                if(((ECGRecord) aValues).getHR()!=null&&!"".equals(((ECGRecord) aValues).getHR()))
                {
                    // Fields arrive as hex text, so "48" becomes 72. An empty HR keeps the
                    // previous value, which is still shown and appended to mHrBuffer.
                    HR=Integer.parseInt(((ECGRecord) aValues).getHR(),16);
                }
                Edit_xinlv.setText(HR + "");
                //心率列表的存储
                mHrBuffer.append(HR+"");
                if(((ECGRecord) aValues).getResult()!=null)
                {
                    result=Integer.parseInt(((ECGRecord) aValues).getResult(), 16);
                }
                if(((ECGRecord) aValues).getGain()!=null)
                {
                    gain= Integer.parseInt(((ECGRecord) aValues).getGain(), 16);
                }
                if(((ECGRecord) aValues).getTestTime()!=null&&((ECGRecord) aValues).getFlag()!=null)
                {
                    // The state digit is the third character of the flag string, read as decimal.
                    state= Integer.parseInt(((ECGRecord) aValues).getFlag().substring(2,3));
                }

                // Samples are taken only when a cut string is present and that same flag character
                // is "0".
                if(((ECGRecord) aValues).getCutStr()!=null&&!"".equals(((ECGRecord) aValues).getCutStr())
                        &&((ECGRecord) aValues).getFlag().substring(2,3).equals("0")){
                    int[] dat=((ECGRecord) aValues).getData();
                    for(int i=0;i<dat.length;i++)
                    {
                        // 心电原始数据处理
                        recordData.add(dat[i] / 10);
                        if(dat[i]/10<256) {
                            mECGBuffer.append(Integer.toHexString(dat[i] / 10));
                        }
                    }

                    // This local record shadows the field of the same name; each batch gets its
                    // own record for ECGControl.
                    ECGRecordNew record2=new ECGRecordNew();
                    record2.setData(recordData);
                    mECGControl.addRecord(record2);
                    // Cleared after handing off, so the next record starts with an empty list.
                    recordData.clear();
                }
            }
        }
    }

    @Override
    protected void autoSubmit() {

    }

    @Override
    protected void statusTransferingData() {
        // importing_data has no branch in updateConnectionState, so the panels stay as they are.
        updateConnectionState(R.string.importing_data);
    }

    @Override
    protected void statusSendRequest() {

    }

    @Override
    protected void statusDeviceConnected() {
        // Switching panels before stopping the bar keeps its timeout branch from running once the
        // device is connected.
        updateConnectionState(R.string.device_connected);
        stopShowSearchProgressbar();
    }

    @Override
    protected void statusTryBTPairing(String paramString) {

    }

    @Override
    protected void statusDeviceFound(String paramString) {
        updateConnectionState(R.string.device_found);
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
        // Clearing timeStart makes the next OK record after reconnecting restart the measurement
        // clock; the buffered ECG is kept until a successful submit.
        timeStart = false;
        if( mECGControl!=null ) mECGControl.stopRefreshUi();
    }

    @Override
    protected void statusConnectionLost() {
        updateConnectionState(R.string.connection_lost);
        stopBTCommunication();
        timeStart = false;
        if( mECGControl!=null ) mECGControl.stopRefreshUi();
    }

    @Override
    protected void statusGetConnectedBTDeviceMacAddress(String paramString) {

    }

    @Override
    protected void paireDevice(String paramString) {

    }

    @Override
    protected String testFlag() {
        // Tag handed to the base class for this measurement type.
        return "postprandial";
    }


    //回调通知
    private ObserverCallBack callbackData = new ObserverCallBack(){
        @Override
        public void back(AutoType data, int url) {
            Log.e("TAG", "callbackData===>" + data);
            Log.e("TAG", "callbackURL===>" + url);
            switch (url) {
                case Constants.SUBMIT_DATA_METHOD:
                    // A null reply hides the dialog and keeps the buffers, so the user can tap
                    // submit again.
                    if(data == null){
                        //提交失败弹出对话框
                        showMyDialog(false);
                        toast("没有数据返回!");
                        break;
                    }
                    if (((ResultInfo)data).getResult()) {
                        showMyDialog(false);
                        // 提交成功

                        toast("提交成功");
                        // Success empties both buffers, resets the clock and restores the idle
                        // label, so the click guard blocks a second submit until new data arrives.
                        mECGBuffer.setLength(0);
                        mHrBuffer.setLength(0);
                        timeStart = false;
                        mRoundProgressBar_withStart.setText("准备测量");

                    } else {
                        showMyDialog(false);
                        // 提交失败，返回异常信息
                        if (((ResultInfo) data).getErrorCode().equals("recordTypeError"))
                            toast("请求类型错误");
                        else if (((ResultInfo) data).getErrorCode().equals("error"))
                            toast("数据提交发生异常");
                        else if (((ResultInfo) data).getErrorCode().equals("typeError"))
                            toast("数据类型错误");
                    }
                    break;
                default:
                    break;
            }
        }
    };


}
