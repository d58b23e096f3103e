/*
 * Runs a blood-pressure measurement screen that takes readings from a Bluetooth LE cuff or from
 * manual entry, submits them to a server, and then shows the health advice the server returns. The
 * service binding made in onCreate supplies the BluetoothLeService. A timed scan asks that service
 * to connect to devices whose names match the filter, and the service's broadcasts then drive
 * connection state, GATT service discovery and incoming data. Incoming bytes are parsed either as
 * hex text (BPM-188) or as a 0xfe/0xff framed stream held in the shared cmd buffer, and the
 * resulting readings fill the three edit fields. The count field is a mode that all these paths
 * share: 0 makes the round button send a device command and 2 makes it validate and submit. A
 * successful submit passes the record id through AdviceHandler to request advice, and the advice
 * reply fills the advice panel.
 */
package com.galvevio.mobile.ui.fragment.healthcheck4;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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

import com.galvevio.mobile.OnInputMethodManagerListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.BloodPressure;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.NetUtil;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.service.BluetoothLeService;
import com.galvevio.mobile.service.SampleGattAttributes;
import com.galvevio.mobile.ui.fragment.record.bean.HealthAdviceBean;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.JsonUtil;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.util.StringUtils;
import com.galvevio.mobile.view.CustomXueyaView;
import com.galvevio.mobile.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class XueyaFragment extends BluetoothFragmentBase {

    /**
     * Context given to the constructor. Scan results and the submit click cast it to Activity to
     * call runOnUiThread, so it must be an Activity or those casts throw ClassCastException.
     */
    protected Context mContext2;

    public XueyaFragment(Context context) {

        mContext2 = context;

    }



    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Created in onCreate. It carries the delayed scan-stop runnables and the delayed error-label
     * runnable, and onDestroy removes all of its pending messages so none of them touch views
     * after teardown.
     */
    private Handler mHandler;
    private Handler handler;
    /**
     * Scan length in milliseconds: each scanLeDevice(true) posts a stop 10 s later.
     */
    private static final long SCAN_PERIOD = 10000;

    BloodPressure bloodPressure;

    /**
     * Name of the last matching scan result, null until a device is found. It decides which
     * command format sentAction writes and which parser displayData uses.
     */
    private String mDeviceName;
    private boolean mConnected;
    private String mDeviceAddress;
    private BluetoothLeService mBluetoothLeService;
    /**
     * Name fragments used by filterFoundBTDevice. A device matches when its name contains any
     * entry.
     */
    private Vector<String> aFilter;
    /**
     * Characteristic that commands are written to, picked in displayGattServices. If no listed
     * UUID turns up it stays null, and sentAction then writes nothing.
     */
    private BluetoothGattCharacteristic charaSppleWrite;

    private LinearLayout deviceConnectedLinearlayout;
    private LinearLayout deviceSearchLinearlayout;
    private LinearLayout deviceStatusLinearlayout;

    private CustomXueyaView mCustomXueyaView;

    private EditText edit_shuzhangya;
    private EditText edit_shousuoya;
    private EditText edit_maibo;

    private TextView textViewDeviceStatus;
    private TextView textViewConnected;

    private TextView deviceResearch;
    private TextView manualInput;//手动输入

    private RelativeLayout layoutCheck;//检测结果
    private LinearLayout LinearAdvice;// 健康建议


    private SurfaceView surfaceView;
    private RadioGroup main_radio_group;
    private RoundProgressBar mRoundProgressBar_withStart;
    private ProgressBar myProgressBar;

    /**
     * Frame buffer for non-BPM-188 devices. After each 0xfe, getData stores bytes from index
     * cmd_idx 0, and it reads fields when 0xff arrives. The array is never cleared, so until bytes
     * are overwritten it still holds the previous frame.
     */
    private byte[] cmd = new byte[32];
    /**
     * Round-button mode: -1 before any connection or edit, 0 when a connected device can be told
     * to start, and 2 when the fields should be validated and submitted. The click handler does
     * nothing for any other value.
     */
    private int count = -1;
    TextView suggestTitle;
    TextView suggestData;
    private byte cmd_idx;
    /**
     * Set by headPut when manual entry is active. AdviceHandler then keeps the submit label
     * instead of resetting count to 0.
     */
    private boolean head;
    /**
     * True once advice has been requested for a submitted record. A later disconnect then shows
     * the start label rather than offering to submit the same reading again.
     */
    private boolean submit;

    private LinearLayout xyLay;// 整个布局

    private OnInputMethodManagerListener onInputMethodManagerListener;

    private String errorMessage;
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    /**
     * Last characteristic that notifications were enabled on. It is disabled before a
     * characteristic with UUID fff7 is read.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private final String LIST_NAME = "NAME";
    private final String LIST_UUID = "UUID";

    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment. Only
     * what == 1 is handled, with obj holding the record id as a string.
     */
    Handler AdviceHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            if (msg.what == 1) {

                // Requests advice for the record just stored, under the same "xy" type used for
                // the submit. The reply comes back through callbackData under GET_ADVICE_METHOD.
                getHealthAdvice(msg.obj + "", "xy", new ResultInfoParser(), callbackData);

                // In manual mode the button keeps offering submit. Otherwise it returns to start
                // with count 0, so the next press starts a new device measurement.
                if (head) {

                    mRoundProgressBar_withStart.setText("提交");

                } else {
                    mRoundProgressBar_withStart.setText("开始");
                    count = 0;
                }
                submit = true;
                // The date field is refreshed only while the result layout is visible, so the next
                // entry does not reuse the time just stored.
                if (layoutCheck.getVisibility() == View.VISIBLE) {
                    editText_date.setText(DateFormatUtil.getNowtime());
                }
            }
            super.handleMessage(msg);
        }
    };

    private View mView;

    private int currentprogress = 0;
    private int progress = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binding is asynchronous and mBluetoothLeService stays null until onServiceConnected
        // runs. Matching scan results that arrive before then update the UI but do not connect,
        // and later advertisements during the scan can still connect.
        super.onCreate(savedInstanceState);
        mConnected = false;
        submit = false;
        mHandler = new Handler();

        // Initializes a Bluetooth adapter through BluetoothManager.
        aFilter = new Vector<String>();
        aFilter.add("SZLSD SPPLE Module");
        aFilter.add("BPM-188");
        final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mContext.bindService(new Intent(mContext, BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * initViews must run before initData, because the scan and headPut that initData may call use
     * the views looked up there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_helthcheck_xueya, null);
        initViews();
        initData();
        return mView;

    }

    @Override
    public void onAttach(Activity activity) {
        // The hosting activity must implement OnInputMethodManagerListener, or this cast throws
        // ClassCastException.
        onInputMethodManagerListener = (OnInputMethodManagerListener) activity;
        super.onAttach(activity);
    }

    private void initViews() {

        xyLay = (LinearLayout) mView.findViewById(R.id.xyLay);
        // Taps on the layout background are forwarded to the activity listener, which receives the
        // tapped view.
        xyLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInputMethodManagerListener.onInput(v);
            }
        });
        layoutCheck = (RelativeLayout) mView.findViewById(R.id.layoutCheck);
        suggestTitle = (TextView) mView.findViewById(R.id.title);
        suggestData = (TextView) mView.findViewById(R.id.data);

        LinearAdvice = (LinearLayout) mView.findViewById(R.id.LinearAdvice);

        surfaceView = (SurfaceView) mView.findViewById(R.id.surfaceView);
        mCustomXueyaView = new CustomXueyaView(mContext, surfaceView);
        deviceConnectedLinearlayout = (LinearLayout) mView.findViewById(R.id.device_connected);
        deviceSearchLinearlayout = (LinearLayout) mView.findViewById(R.id.device_search);
        myProgressBar = (ProgressBar) mView.findViewById(R.id.progressbar_search);

        deviceStatusLinearlayout = (LinearLayout) mView.findViewById(R.id.device_status);

        edit_shuzhangya = (EditText) mView.findViewById(R.id.edit_shuzhangya);
        edit_shousuoya = (EditText) mView.findViewById(R.id.edit_shousuoya);
        edit_maibo = (EditText) mView.findViewById(R.id.edit_maibo);

        textViewDeviceStatus = (TextView) mView.findViewById(R.id.text_device_status);
        textViewConnected = (TextView) mView.findViewById(R.id.text_connected);

        deviceResearch = (TextView) mView.findViewById(R.id.text_device_research);
        deviceResearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing submit means that if the fields still hold a reading, a later
                // disconnect offers to submit it again.
                submit = false;
                scanLeDevice(true);

            }
        });

        manualInput = (TextView) mView.findViewById(R.id.text_manual_input);
        manualInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                headPut();

            }
        });


        // The systolic watcher also sets count to 2. Any change to that field, whether typed or
        // filled from the device, therefore puts the button into submit mode. The diastolic
        // watcher below only redraws the chart.
        edit_shousuoya.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                refreshXueyaChart();
                count = 2;
            }
        });
        edit_shuzhangya.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                refreshXueyaChart();


            }
        });

        main_radio_group = (RadioGroup) mView.findViewById(R.id.main_radio_group);
        main_radio_group.setOnCheckedChangeListener(mRadioCheckedChangeListener);

        mRoundProgressBar_withStart = (RoundProgressBar) mView.findViewById(R.id.roundProgressBar_withStart);
        mRoundProgressBar_withStart.setText("开始");
        mRoundProgressBar_withStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                System.out.println("count==" + count);


                // count 0 is set only after a device connects, by AdviceHandler, or by a
                // low-battery or error frame. Pressing the button then sends the start command and
                // marks the button as collecting.
                if (count == 0) {

                    System.out.println("开始发送命令");
                    sentAction(true);
                    mCustomXueyaView.setCurrentValue(-100, -100);
                    mRoundProgressBar_withStart.setCricleColor(Color.rgb(0x0E, 0xA8, 0x30));
                    mRoundProgressBar_withStart.setText("采集数据");

                    mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector2);


                }

                if (count == 2) {

                    String dbp = edit_shuzhangya.getText().toString();
                    String sbp = edit_shousuoya.getText().toString();
                    String pulse = edit_maibo.getText().toString();

                    // The device-status layout is hidden both by headPut and by a successful
                    // connection. If it is visible and the diastolic field is empty, nothing has
                    // been measured or typed yet, so the user is asked to connect.
                    if (deviceStatusLinearlayout.getVisibility() == View.VISIBLE && dbp.equals("")) {

                        ((Activity)mContext2).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                System.out.println("..............1");
                                toast("请连接设备");
                            }
                        });

                    } else {

                        pulse = edit_maibo.getText().toString();
                        // FilterValue shows its own message for each failed check. When it returns
                        // false nothing is sent.
                        boolean b = FilterValue(dbp, sbp, pulse);
                        if (b) {
                            String date = editText_date.getText().toString();
                            // The payload has keys dbp, sbp, pulse and createTime. The time is
                            // whatever the date field shows, set by the clock or chosen through
                            // showDialog.
                            HashMap<String, String> mapQueryJson = new HashMap<String, String>();
                            mapQueryJson.put("dbp", dbp);
                            mapQueryJson.put("sbp", sbp);
                            mapQueryJson.put("pulse", pulse);
                            mapQueryJson.put("createTime", date);

                            String queryJson = JsonUtil.getJsonStringByEntity(mapQueryJson);
                            showMyDialog(true);
                            // The progress dialog opened here is closed in callbackData when the
                            // server replies.
                            submitData(queryJson, appContext.accountId + "", "xy", new ResultInfoParser(), callbackData);

                        }

                    }

                }

            }
        });
        editText_date = (EditText) mView.findViewById(R.id.editText_date);
        // TYPE_NULL keeps the soft keyboard from opening, so the date changes only through the
        // dialog opened on click.
        editText_date.setInputType(InputType.TYPE_NULL);
        editText_date.setText(DateFormatUtil.getNowtime());
        editText_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();

            }
        });


    }

    private void initData() {


        // When the "CheckBox_xy" preference is missing it counts as true, so scanning starts by
        // default. When it is false the screen goes straight to manual entry.
        boolean check = PreferenceUtil.getInstance(getActivity()).getPreference("CheckBox_xy", true);

        if (check) {
            scanLeDevice(true);
        } else {
            deviceSearchLinearlayout.setVisibility(View.GONE);
            deviceStatusLinearlayout.setVisibility(View.VISIBLE);

            headPut();
        }


        // These action strings and the EXTRA_DATA key read later must match what
        // BluetoothLeService broadcasts, or the receiver gets nothing.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        // From API 33 a runtime-registered receiver needs an export flag. RECEIVER_NOT_EXPORTED
        // accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mGattUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mGattUpdateReceiver, intentFilter);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending delayed runnables are removed first, so a scan-stop or error-label runnable
        // cannot run against views that are being destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        stopShowSearchProgressbar();
        mContext.unregisterReceiver(mGattUpdateReceiver);
        mContext.unbindService(mServiceConnection);
        mBluetoothLeService = null;
    }

    protected void scanLeDevice(boolean enable) {

        // The search layout is shown and the status layout hidden on every call, even when enable
        // is false.
        deviceSearchLinearlayout.setVisibility(View.VISIBLE);
        deviceStatusLinearlayout.setVisibility(View.GONE);

        Log.e(TAG, "scanLeDevice");
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    stopShowSearchProgressbar();
                    System.out.println("时间到蓝牙   停止搜索。。。");
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    deviceSearchLinearlayout.setVisibility(View.GONE);
                    // While connected, the status layout stays hidden because the connected layout
                    // is showing instead.
                    if (!mConnected) {
                        deviceStatusLinearlayout.setVisibility(View.VISIBLE);
                    }
                }
            }, SCAN_PERIOD);
            Log.e(TAG, "startLeScan");

            System.out.println("蓝牙   开始搜索。。。");

            startShowSearchProgressbar();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

    }

    /**
     * Redraws only when both fields parse as int. An empty or non-numeric field throws, the
     * exception is swallowed, and the chart keeps its last values. The systolic value is passed
     * first.
     */
    private void refreshXueyaChart() {
        try {
            int shuzhangya = Integer.parseInt(edit_shuzhangya.getText().toString());
            int shousuoya = Integer.parseInt(edit_shousuoya.getText().toString());
            mCustomXueyaView.setCurrentValue(shousuoya, shuzhangya);
        } catch (Exception e) {

        }

    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            ((Activity) mContext2).runOnUiThread(new Runnable() { // 更新界面

                @Override
                public void run() {

                    System.out.println("device的名字:" + device.getName());
                    System.out.println("device的地址:" + device.getAddress());

                    // Example: a device named "BPM-188" matches the second filter entry, its
                    // address and name are stored, and connect starts. The reply arrives later as
                    // an ACTION_GATT_CONNECTED broadcast.
                    if (device != null && filterFoundBTDevice(device.getName())) {
                        mDeviceAddress = device.getAddress();
                        mDeviceName = device.getName();


                        Log.e(TAG, "mLeScanCallback----mDeviceAddress==>" + mDeviceAddress);
                        updateConnectionState(R.string.device_found);
                        if (mBluetoothLeService != null) {
                            boolean isBluetoothConnect = mBluetoothLeService.connect(mDeviceAddress);
                            Log.e(TAG, "mLeScanCallback---isBluetoothConnect===>" + isBluetoothConnect);
                        }
                    }

                }
            });
        }
    };

    /**
     * Takes a string resource id. Only device_connected and connection_lost change the layout;
     * device_found, for example, is only logged.
     */
    protected void updateConnectionState(int resourceId) {
        Log.e(TAG, "updateConnectionState===>" + resourceId);
        if (resourceId == R.string.device_connected) {

            // With no device name the connected broadcast is ignored and the layout stays as it
            // was.
            if (mDeviceName == null) {
                return;
            }

            deviceSearchLinearlayout.setVisibility(View.GONE);
            deviceStatusLinearlayout.setVisibility(View.GONE);
            deviceConnectedLinearlayout.setVisibility(View.VISIBLE);

            mRoundProgressBar_withStart.setCricleColor(Color.rgb(0x0E, 0xA8, 0x30));

            // The device name is put into the connected text, and count 0 lets the round button
            // send the start command.
            String deviceName = String.format("设备\"%1$s\"已连接", mDeviceName);

            mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector2);
            textViewConnected.setText(deviceName);
            count = 0;

        }
        if (resourceId == R.string.connection_lost) {


            deviceSearchLinearlayout.setVisibility(View.GONE);
            deviceStatusLinearlayout.setVisibility(View.VISIBLE);
            deviceConnectedLinearlayout.setVisibility(View.GONE);
            mRoundProgressBar_withStart.setCricleColor(Color.rgb(0xD9, 0xD9, 0xD9));


            // After a disconnect the button offers submit only when the diastolic field holds a
            // value that has not yet been submitted. Otherwise it shows start, and in both cases
            // count 2 means a press validates the fields.
            if (edit_shuzhangya.getText().toString().equals("") || submit) {


                mRoundProgressBar_withStart.setText("开始");

            } else {


                mRoundProgressBar_withStart.setText("提交");
                mRoundProgressBar_withStart.setCricleColor(Color.rgb(0x0E, 0xA8, 0x30));

            }

            mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector);
            count = 2;


        }

    }

    /**
     * Case-sensitive substring match against each filter entry. Example: "BPM-188-A1" contains
     * "BPM-188" and returns true, "bpm-188" returns false, and a null name returns false.
     */
    protected boolean filterFoundBTDevice(String sBTName) {

        if ((sBTName == null) || (aFilter == null)) {
            return false;
        }

        Iterator<String> iter = aFilter.iterator();

        while (iter.hasNext()) {
            String sName = iter.next();
            if (sBTName.indexOf(sName) != -1) {
                return true;
            }
        }

        return false;
    }

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Initializes the service as soon as it is bound, so the connect calls from scan
            // results work from then on.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            mBluetoothLeService.initialize();

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Nulling the reference makes scan results skip connecting until the service is bound
            // again.
            mBluetoothLeService = null;
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e(TAG, "onReceive======>" + intent.getAction());

            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

                System.out.println("收到广播：ACTION_GATT_CONNECTED");
                // mConnected tells the scan timer not to show the status layout again when it
                // ends. The search progress bar stops at once, while the scan itself runs until
                // its timer.
                mConnected = true;
                updateConnectionState(R.string.device_connected);
                stopShowSearchProgressbar();

            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected = false;
                updateConnectionState(R.string.connection_lost);

            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                System.out.println("收到广播。。。发现");
                // Service discovery follows a connection, and this is where the write and notify
                // characteristics are chosen.
                displayGattServices(mBluetoothLeService.getSupportedGattServices());

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.e(TAG, "mGattUpdateReceiver--data===>" + Arrays.toString(intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA")));
                // The extra holds the raw notification or read bytes, which displayData parses
                // according to the device name.
                displayData(intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA"));
            }
        }
    };

    @SuppressLint("NewApi")
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return;
        String uuid = null;
        // 大循环
        String unknownServiceString = "unknown_service";
        ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
        // Loops through available GATT Services.
        ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
        // Rebuilt on each discovery, so characteristics from an earlier connection do not remain.
        mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
        for (BluetoothGattService gattService : gattServices) {
            // Group data
            HashMap<String, String> currentServiceData = new HashMap<String, String>();
            uuid = gattService.getUuid().toString();
            // 直接打印出uuid
            System.out.println("uuid==" + uuid);
            // SampleGattAttributes.lookup supplies a display name, and the given default is used
            // for UUIDs it does not know.
            currentServiceData.put(LIST_NAME, SampleGattAttributes.lookup(uuid, unknownServiceString));
            currentServiceData.put(LIST_UUID, uuid);
            gattServiceData.add(currentServiceData);
            // middle loop
            ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<HashMap<String, String>>();
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();
            // small loop
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                charas.add(gattCharacteristic);
                HashMap<String, String> currentCharaData = new HashMap<String, String>();
                uuid = gattCharacteristic.getUuid().toString();
                // 直接打印出uuid
                System.out.println("uid=2===" + uuid);
                currentCharaData.put(LIST_NAME, SampleGattAttributes.lookup(uuid, "unknownCharaString"));
                currentCharaData.put(LIST_UUID, uuid);
                gattCharacteristicGroupData.add(currentCharaData);
                // Write target. When more than one listed UUID is present, the last one met in
                // discovery order wins. The 2af1 UUID is also in the notify list below, so it can
                // be both written and notified.
                if ("0000fff1-0000-1000-8000-00805f9b34fb".equals(currentCharaData.get(LIST_UUID)) || "00002af1-0000-1000-8000-00805f9b34fb".equals(currentCharaData.get(LIST_UUID))) {
                    System.out.println("......1");
                    System.out.println("..currentCharaData.get(LIST_UUID)...1." + currentCharaData.get(LIST_UUID));
                    charaSppleWrite = gattCharacteristic;
                }
                if ("0000fff7-0000-1000-8000-00805f9b34fb".equals(currentCharaData.get(LIST_UUID))) {
                    if (mGattCharacteristics != null) {
                        final int charaProp = gattCharacteristic.getProperties();
                        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                            // If there is an active notification on a
                            // characteristic, clear
                            // it first so it doesn't update the data field on
                            // the user
                            // interface.
                            if (mNotifyCharacteristic != null) {
                                mBluetoothLeService.setCharacteristicNotification(mNotifyCharacteristic, false);
                                mNotifyCharacteristic = null;
                            }
                            mBluetoothLeService.readCharacteristic(gattCharacteristic);
                        }
                        System.out.println("......2");
                        System.out.println("..currentCharaData.get(LIST_UUID)...2." + currentCharaData.get(LIST_UUID));
                        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            mNotifyCharacteristic = gattCharacteristic;
                            mBluetoothLeService.setCharacteristicNotification(gattCharacteristic, true);
                        }
                    }
                }
                // Notifications are enabled on each listed UUID found, and mNotifyCharacteristic
                // ends up holding the last one.
                if ("000018f0-0000-1000-8000-00805f9b34fb".equals(currentCharaData.get(LIST_UUID)) || "00002af1-0000-1000-8000-00805f9b34fb".equals(currentCharaData.get(LIST_UUID)) || "00002af0-0000-1000-8000-00805f9b34fb".equals(currentCharaData.get(LIST_UUID)) || "0000ff61-0000-1000-8000-00805f9b34fb".equals(currentCharaData.get(LIST_UUID)) || "0000fff2-0000-1000-8000-00805f9b34fb".equals(currentCharaData.get(LIST_UUID))) {
                    if (mGattCharacteristics != null) {
                        System.out.println("......3");
                        System.out.println("..currentCharaData.get(LIST_UUID)...3." + currentCharaData.get(LIST_UUID));
                        final int charaProp = gattCharacteristic.getProperties();
                        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            mNotifyCharacteristic = gattCharacteristic;
                            mBluetoothLeService.setCharacteristicNotification(gattCharacteristic, true);
                        }
                    }
                }
            }
            mGattCharacteristics.add(charas);
            gattCharacteristicData.add(gattCharacteristicGroupData);
        }
    }

    /**
     * Cleared by stopShowSearchProgressbar. The worker thread checks it before and after each
     * sleep.
     */
    private volatile boolean searchBarFlag = false;
    private volatile int currentSearchPreogress = 0;
    /**
     * The worker compares this field with itself, so a new start makes any older worker exit at
     * its next check.
     */
    volatile Thread searchBarThread;

    /**
     * Adds 10 to the progress about every 10 ms, which is roughly 1000 units per second, and posts
     * each value to the UI thread.
     */
    private void startShowSearchProgressbar() {
        searchBarFlag = true;
        currentSearchPreogress = 0;
        searchBarThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    while (searchBarFlag && searchBarThread == Thread.currentThread()) {
                        SystemClock.sleep(10);
                        if (!searchBarFlag || searchBarThread != Thread.currentThread()) {
                            break;
                        }
                        currentSearchPreogress += 10;
                        final int shownProgress = currentSearchPreogress;

                        // After the fragment detaches, getActivity returns null. The
                        // NullPointerException is caught below and the worker ends.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myProgressBar.setProgress(shownProgress);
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
        searchBarFlag = false;
        if (searchBarThread != null)
            searchBarThread.interrupt();
    }

    /**
     * Chooses the command format by device name and writes it to charaSppleWrite. The true branch
     * runs when the round button is pressed with count 0.
     */
    protected void sentAction(boolean b) {
        if (b) {

            if (mDeviceName != null && mDeviceName.equals("BPM-188")) {
                System.out.println("发送命令给1：188");
                // BPM-188 devices get a fixed six-byte array. The array in the other branch
                // differs only in its last two bytes.
                byte[] bt1 = {2, 64, -36, 1, -95, 60};
                if (charaSppleWrite != null) {
                    charaSppleWrite.setValue(bt1);
                    mBluetoothLeService.wirteCharacteristic(charaSppleWrite);
                }
            } else {
                System.out.println("发送命令给1：其他");
                // Other devices get a six-byte array that starts with 0xfe, then a code byte, with
                // zeros in bytes 2 to 4 and a final byte. The two branches differ only in the code
                // byte and the final byte.
                byte[] bs = new byte[6];
                bs[0] = (byte) 0xfe;
                bs[1] = (byte) 0x81;
                bs[5] = (byte) 1;
                if (charaSppleWrite != null) {
                    charaSppleWrite.setValue(bs);
                    mBluetoothLeService.wirteCharacteristic(charaSppleWrite);
                }

            }

        } else {

            if (mDeviceName.equals("BPM-188")) {
                System.out.println("发送命令给2：188");
                byte[] bt1 = {2, 64, -36, 1, -94, 63};
                if (charaSppleWrite != null) {
                    charaSppleWrite.setValue(bt1);
                    mBluetoothLeService.wirteCharacteristic(charaSppleWrite);
                }
            } else {
                System.out.println("发送命令给2：其他");
                byte[] bs = new byte[6];
                bs[0] = (byte) 0xfe;
                bs[1] = (byte) 0x82;
                bs[5] = (byte) 2;
                if (charaSppleWrite != null) {
                    charaSppleWrite.setValue(bs);
                    mBluetoothLeService.wirteCharacteristic(charaSppleWrite);
                }

            }

        }

    }

    protected void displayData(byte[] data) {


        // Chooses the parser by the name stored at scan time. With no name, the data is only
        // logged.
        if (mDeviceName == null) {
            System.out.println("mDeviceName==null");

        } else if (mDeviceName.equals("BPM-188")) {


            System.out.println("接收数据     设备名为：BPM-188");
            if (data != null && data.length > 0) {
                // Each byte becomes two uppercase hex digits and a space, so byte k starts at
                // character 3k. For example, bytes 0x02 and 0x40 give "02 40 ".
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X ", byteChar));

                }
                String string = stringBuilder.toString();

                System.out.println("BPM-188 data=" + string);


                // A 7-byte frame with this header shows a running value taken from bytes 4 and 5,
                // big-endian. Example: 0x01 and 0x2C give 0x012C = 300 on the button.
                if (string.contains("02 40 DD 02 ") && data.length == 7) {
                    string.split("02 40 DD 02 00 ");

                    // Shifts bind tighter than &, and & binds tighter than |. The 0xff00 mask
                    // drops the sign bits of data[4]: 0x81 shifted is 0xFFFF8100, and masking
                    // gives 0x8100.
                    int targets = data[5] & 0xff | data[4] << 8 & 0xff00;

                    mRoundProgressBar_withStart.setText(targets + "");


                } else if (string.contains("02 40 DD 0C 1C ") && string.length() > 30) {
                    //提升健壮性
                    String[] parts = string.split("02 40 DD 0C 1C ");
                    // More than 25 characters after the header means at least nine bytes follow
                    // it, which covers offset 23. If the header occurs twice, parts[1] is only the
                    // text between the first and second occurrence.
                    if (parts[1].length() > 25) {
                        // A first byte of "00" after the header means a reading. Bytes 1, 3 and 7
                        // after the header, at characters 3, 9 and 21, give systolic, diastolic
                        // and pulse in hex. Example: "00 78 00 50 00 00 00 48 ..." gives 120, 80
                        // and 72.
                        if (parts[1].subSequence(0, 2).toString().equals("00")) {
                            mRoundProgressBar_withStart.setText("提交");

                            edit_shousuoya.setText(Integer.parseInt((parts[1].subSequence(3, 5)).toString(), 16) + "");
                            edit_shuzhangya.setText(Integer.parseInt((parts[1].subSequence(9, 11)).toString(), 16) + "");
                            edit_maibo.setText(Integer.parseInt((parts[1].subSequence(21, 23)).toString(), 16) + "");

                        } else {

                            mRoundProgressBar_withStart.setText("开始");
                            // For any other status, byte 7 picks one of seven messages, and
                            // unknown values get the generic one. A dialog then asks for a new
                            // measurement.
                            if (parts[1].subSequence(21, 23).toString().equals("01")) {
                                errorMessage = "传感器信号异常";
                            } else if (parts[1].subSequence(21, 23).toString().equals("02")) {
                                errorMessage = "测量不出结果";
                            } else if (parts[1].subSequence(21, 23).toString().equals("03")) {
                                errorMessage = "测量结果异常";
                            } else if (parts[1].subSequence(21, 23).toString().equals("04")) {
                                errorMessage = "腕带过松或漏气";
                            } else if (parts[1].subSequence(21, 23).toString().equals("05")) {
                                errorMessage = "腕带过紧或气路堵塞";
                            } else if (parts[1].subSequence(21, 23).toString().equals("06")) {
                                errorMessage = "测量中压力干扰严重";
                            } else if (parts[1].subSequence(21, 23).toString().equals("07")) {
                                errorMessage = "压力超300";
                            } else {
                                errorMessage = "测量错误";
                            }
                            AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
                            ab.setTitle("测量错误");
                            ab.setMessage(errorMessage + ",请重新测量！");
                            ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });

                            ab.create().show();

                        }
                    }


                }


            }
        } else {


            System.out.println("接收数据     设备名为：其他");
            if (data != null) {

                for (byte b = 0; b < data.length; b++) {
                    // Every byte passes through getData in order, because frames can be split
                    // across notifications.
                    getData(data[b]);
                }
            }

        }


    }



    private void getData(byte b) {// 数据处理


        // Java compares the byte with the byte-cast case values, so 0xfe and 0xff match as -2 and
        // -1. A payload byte with one of those values is always taken as a marker.
        switch (b) {
            case (byte) 0xfe:
                cmd_idx = 0;

                // When 0xfe arrives, cmd still holds the previous frame. Its cmd[1] is shown
                // unless that frame was an error frame or cmd[1] is 0 or 1.
                if (((cmd[0] & 0xff) == 0x83) || ((cmd[1] & 0xff) == 0) || ((cmd[1] & 0xff) == 1))// 正在测量
                    ;
                else {
                    mRoundProgressBar_withStart.setText(Integer.toString(cmd[1] & 0xff));
                }
                break;
            case (byte) 0xff:
                // Both sides of & are evaluated. A 22-byte frame starting with 0x01 is skipped
                // without changing the fields.
                if (cmd_idx == 22 & (cmd[0] & 0xff) == 0x01)
                    break;
                // The frame counts as a result only when cmd[10] and cmd[11] are non-zero.
                // Example: cmd[9]=0x78, cmd[10]=0x50 and cmd[11]=0x48 give 120, 80 and 72.
                if ((cmd[10] & 0xff) != 0 && (cmd[11] & 0xff) != 0)// 数据有效
                {

                    edit_shousuoya.setText(Integer.toString(cmd[9] & 0xff));
                    edit_shuzhangya.setText(Integer.toString(cmd[10] & 0xff));
                    edit_maibo.setText(Integer.toString(cmd[11] & 0xff));
                    mRoundProgressBar_withStart.setText("提交");
                    // A new device result leaves manual mode and clears submit, so a disconnect
                    // keeps offering submit until it is sent.
                    count = 2;

                    head = false;
                    submit = false;
                    editText_date.setText(DateFormatUtil.getNowtime());
                }

                cmd_idx = 0;

                break;
            default:
                // Bytes beyond the 32nd are dropped until the next marker resets the index.
                if (cmd_idx < 32) {

                    cmd[cmd_idx++] = b;
                    // A five-byte frame starting with 0x84 shows cmd[1]*256 plus cmd[2]. Example:
                    // 0x01 and 0x2C show 300.
                    if (cmd_idx == 5 && (cmd[0] & 0xff) == 0x84) {
                        mRoundProgressBar_withStart.setText(Integer.toString(cmd[1] * 256 + (cmd[2] & 0xff)));
                    }
                }
                break;
        }


        // This check runs after every byte, so the label shows "low" and count stays 0 as long as
        // cmd[0] is 0x85.
        if ((cmd[0] & 0xff) == 0x85)// 电池电压低--报警
        {

            mRoundProgressBar_withStart.setText("low");
            count = 0;
        }
        // The error code and detail are copied before cmd_idx is reset. The next byte then
        // overwrites cmd[0], so the error check stops unless that byte is 0x83 again.
        if ((cmd[0] & 0xff) == 0x83) {

            mRoundProgressBar_withStart.setText("err");
            count = 0;

            final int errCode = cmd[1] & 0xff;
            final int errDetail = cmd[2] & 0xff;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRoundProgressBar_withStart.setText("开始");
                    if (0x01 == errCode) {
                        mRoundProgressBar_withStart.setText(Integer.toString(errCode));
                    } else if (0x02 == errCode) {
                        mRoundProgressBar_withStart.setText(Integer.toString(errCode));
                    } else if (0x04 == errCode) {
                        mRoundProgressBar_withStart.setText(Integer.toString(errCode));
                    } else if (0x05 == errCode) {
                        mRoundProgressBar_withStart.setText(Integer.toString(errCode));
                    } else if (0x03 == errCode) {
                        mRoundProgressBar_withStart.setText(Integer.toString(errCode));
                    } else if (0x29 == errDetail) {
                        mRoundProgressBar_withStart.setText(Integer.toString(0x01));
                    }
                }
            }, 1000);
            cmd_idx = 0;
        }
        byte i = 0;
        for (i = 0; i < cmd.length; i++) {

        }

    }


    /**
     * Checks in fixed order and shows only the first failure: integer format, at most three
     * characters, non-empty and not "0", numeric range, then network. Example: sbp "1000" fails
     * the length check, and "301" passes it but fails the 0 to 300 range.
     */
    private boolean FilterValue(String dbp, String sbp, String pulse) {
        boolean b = false;

        if (!(StringUtils.isInteger(sbp))) {
            toast("收缩压必须为整数");
        } else if (!(StringUtils.isInteger(dbp))) {
            toast("舒张压必须为整数");
        } else if (!(StringUtils.isInteger(pulse))) {
            toast("脉率必须为整数");
        } else if (sbp.length() > 3) {
            toast("收缩压合适的输入范围为0 ~ 300");
        } else if (dbp.length() > 3) {
            toast("舒张压合适的输入范围为0 ~ 200");
        } else if (pulse.length() > 3) {
            toast("脉率合适的输入范围为30 ~ 220");

        } else if (StringUtils.isEmpty(sbp) || (sbp.equals("0"))) {
            toast("收缩压合适的输入范围为0 ~ 300");
        } else if (StringUtils.isEmpty(dbp) || (dbp.equals("0"))) {
            toast("舒张压合适的输入范围为0 ~ 200");
        } else if (StringUtils.isEmpty(pulse) || (pulse.equals("0"))) {
            toast("脉率合适的输入范围为30 ~ 220");

        } else if (!(StringUtils.isInteger(sbp))) {
            toast("收缩压必须为整数");
        } else if (!(StringUtils.isInteger(dbp))) {
            toast("舒张压必须为整数");
        } else if (!(StringUtils.isInteger(pulse))) {
            toast("脉率必须为整数");
        } else {
            int isbp = Integer.parseInt(sbp);
            int idbp = Integer.parseInt(dbp);
            int ipulse = Integer.parseInt(pulse);

            // Ranges are inclusive: systolic 0 to 300, diastolic 0 to 200, pulse 30 to 220.
            // Example: pulse "25" fails and "30" passes.
            if (!(isbp <= 300 && isbp >= 0)) {
                toast("收缩压合适的输入范围为0 ~ 300");
            } else if (!(idbp <= 200 && idbp >= 0)) {
                toast("舒张压合适的输入范围为0 ~ 200");
            } else if (!(ipulse <= 220 && ipulse >= 30)) {
                toast("脉率合适的输入范围为30 ~ 220");
            } else if (!NetUtil.isNetworkConnected(getActivity())) {
                toast(getString(R.string.net_error));
            } else {
                // Only this branch returns true, after all the checks above have passed.
                b = true;
            }
        }

        return b;
    }


    private Runnable runnable;

    /**
     * Switches to manual entry: enables and restyles the inputs, puts the cursor at the end of the
     * systolic field, hides the status and result layouts, and sets head so AdviceHandler keeps
     * submit mode. count is not changed here; the first edit of the systolic field sets it to 2.
     */
    private void headPut() {

        mRoundProgressBar_withStart.setText("提交");

        edit_shousuoya.setEnabled(true);
        edit_shuzhangya.setEnabled(true);
        edit_shousuoya.requestFocus();
        editText_date.setEnabled(true);
        edit_maibo.setEnabled(true);
        edit_shousuoya.setBackgroundResource(R.drawable.bg_card_n);
        edit_shuzhangya.setBackgroundResource(R.drawable.bg_card_n);
        edit_maibo.setBackgroundResource(R.drawable.bg_card_n);
        editText_date.setBackgroundResource(R.drawable.bg_card_n);
        layoutCheck.setVisibility(View.GONE);

        deviceStatusLinearlayout.setVisibility(View.GONE);
        edit_shousuoya.setSelection(edit_shousuoya.getText().length());
        mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector2);
        mRoundProgressBar_withStart.setCricleColor(Color.rgb(0x0E, 0xA8, 0x30));
        head = true;

    }


    /**
     * One callback serves both the submit and the advice requests and dispatches on the request
     * code in url. Any other code is ignored after the dialog closes.
     */
    private ObserverCallBack callbackData = new ObserverCallBack() {

        @Override
        public void back(final AutoType data, int url) {
            Log.e("TAG", "callbackData===>" + data);
            Log.e("TAG", "callbackURL===>" + url);
            showMyDialog(false);
            switch (url) {

                case Constants.SUBMIT_DATA_METHOD: // result commit
                    if (data == null) {
                        toast("没有数据返回!");
                    } else {
                        // On success the circle turns green while a device is connected and grey
                        // otherwise, and the record id is handed to AdviceHandler.
                        if (((ResultInfo) data).getResult()) {
                            if (deviceConnectedLinearlayout.getVisibility() == View.VISIBLE) {
                                mRoundProgressBar_withStart.setCricleColor(Color.rgb(0x0E, 0xA8, 0x30));
                            } else {

                                mRoundProgressBar_withStart.setCricleColor(Color.rgb(0xD9, 0xD9, 0xD9));
                            }

                            String dataJson = ((ResultInfo) data).getDataJson();
                            try {
                                // optInt returns 0 when recordId is missing, so advice is then
                                // requested for record "0".
                                int recordId = new JSONObject(dataJson).optInt("recordId");
                                Message mess = new Message();
                                mess.what = 1;
                                mess.obj = recordId + "";
                                AdviceHandler.sendMessage(mess);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {

                            // Only the error codes timeExist, error and typeError produce a
                            // message, and any other code fails without one.
                            if (((ResultInfo) data).getErrorCode().equals("timeExist")) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast("该测量时间已经存在");
                                    }
                                });

                            } else if (((ResultInfo) data).getErrorCode().equals("error")) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast("数据提交发生异常");
                                    }
                                });

                            } else if (((ResultInfo) data).getErrorCode().equals("typeError")) {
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
                case Constants.GET_ADVICE_METHOD: // health advice
                    if (data == null) {
                        showMyDialog(false);
                        toast("没有数据返回!");
                    } else {
                        if (((ResultInfo) data).getResult()) {

                            String dataJson = ((ResultInfo) data).getDataJson();
                            final HealthAdviceBean xueyaAdvice = HealthAdviceBean.getXueyaAdviceFromJson(dataJson);
                            Log.e(TAG, "xueyaAdvice===>" + xueyaAdvice);
                            // If the fragment has detached there is no activity to update, so the
                            // advice is dropped.
                            if (getActivity() == null) break;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The advice tab is selected first, which shows the advice
                                    // panel through mRadioCheckedChangeListener.
                                    main_radio_group.check(R.id.radio_button2);
                                    suggestTitle.setText("检测结果： " + xueyaAdvice.result);
                                    StringBuffer buffer = new StringBuffer();
                                    for (int i = 0; i < xueyaAdvice.adviceDatas.size(); i++) {
                                        buffer.append(xueyaAdvice.adviceDatas.get(i).type + "\n" + xueyaAdvice.adviceDatas.get(i).content + "\n");
                                    }
                                    // Each advice entry adds a type line and a content line. Text
                                    // appears only when there are more than 7 lines, which means
                                    // at least four entries, and only the first 8 lines are used.
                                    // Example: four entries give 8 lines and are shown; three give
                                    // 6 and the old text stays.
                                    String[] str = buffer.toString().split("\\\n");

                                    if (str.length > 7) {

                                        // Type lines use the default color, and content lines are
                                        // wrapped in a #222222 font tag, with a blank line between
                                        // each pair.
                                        Spanned adviceText = Html.fromHtml(str[0] + "<br /><br />" + "<font color='#222222'>" + str[1] + "</font><br /><br />" + str[2] + "<br /><br />" + "<font color='#222222'>" + str[3] + "</font><br /><br />" + str[4] + "<br /><br />" + "<font color='#222222'>" + str[5] + "</font><br /><br />" + str[6] + "<br /><br />" + "<font color='#222222'>" + str[7] + "</font><br />");
                                        suggestData.setText(adviceText);

                                    }
                                }
                            });

                        } else {
                            if (((ResultInfo) data).getErrorCode().equals("error")) {
                                toast("数据提交发生异常");
                            } else if (((ResultInfo) data).getErrorCode().equals("typeError")) {
                                toast("数据类型错误");
                            }
                        }
                    }

                    break;
            }
        }
    };

    RadioGroup.OnCheckedChangeListener mRadioCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {


        @Override
        public void onCheckedChanged(RadioGroup paramRadioGroup, int paramInt) {
            // The first button shows the chart surface and the second shows the advice panel. Any
            // other id changes nothing.
            switch (paramInt) {
                case R.id.radio_button1:
                    surfaceView.setVisibility(View.VISIBLE);
                    LinearAdvice.setVisibility(View.GONE);
                    break;
                case R.id.radio_button2:
                    surfaceView.setVisibility(View.GONE);
                    LinearAdvice.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };


}
