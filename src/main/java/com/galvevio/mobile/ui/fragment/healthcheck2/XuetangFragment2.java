/*
 * Drives a blood glucose check screen: it searches over Bluetooth for a meter whose name contains
 * "BT-BGM", shows a search, status or connected panel, and fills the sugar field from the meter's
 * last record or from manual entry. The round button submits the value, its unit, the chosen
 * measurement period and the time as JSON through submitData. callbackData then receives the
 * server reply, and on success posts the returned recordId to AdviceHandler, which requests health
 * advice that callbackData renders into the advice tab. The static flags head (manual entry mode)
 * and submit (current value already sent) are shared by every instance and decide which label the
 * button shows after each step.
 */
package com.galvevio.mobile.ui.fragment.healthcheck2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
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
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.bean.SinoBGValues;
import com.galvevio.mobile.bpandbg.BGHeader;
import com.galvevio.mobile.bpandbg.BGRecord;
import com.galvevio.mobile.bpandbg.BGValues;
import com.galvevio.mobile.http.NetUtil;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.HealthAdviceBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.JsonUtil;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.util.StringUtils;
import com.galvevio.mobile.view.XuetangView;
import com.galvevio.mobile.widget.RoundProgressBar;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class XuetangFragment2 extends BlueTooth2 {

    /**
     * Root layout; tapping it hands the view to the host activity's onInput listener.
     */
    private LinearLayout xtLay;

    private View mView;

    private EditText edit_sugar;

    /**
     * Round start/submit button. Its text doubles as state: while it reads "开始" (start) a tap does
     * nothing, and once it reads "提交" (submit) a tap validates and sends the form.
     */
    private RoundProgressBar mRoundProgressBar_withStart;
    private int currentprogress = 0;
    private int progress = 0;

    private RelativeLayout layoutCheck;
    private TextView suggestTitle, suggestData;
    private LinearLayout LinearAdvice;
    private XuetangView mXuetangView;
    private LinearLayout deviceStatusLinearlayout, deviceConnectedLinearlayout, deviceSearchLinearlayout;
    private TextView textViewConnected, textViewDeviceStatus, deviceResearch, manualInput;

    /**
     * Static, so their values outlive one fragment instance. head is set by headPut and cleared
     * when a meter reading arrives, and submit is set after a successful submission and cleared by
     * a new reading.
     */
    private static boolean head, submit;

    private TextView edit_mode;

    /**
     * Chosen measurement period, 0 to 2, in the order of the period dialog's items. It selects the
     * sugarType sent to the server and is passed to the chart.
     */
    private String[] modeLabels;

    private OnInputMethodManagerListener onInputMethodManagerListener;

    /**
     * Name fragments a found Bluetooth device must contain; onCreate puts the single entry
     * "BT-BGM" here and hands the list to the base class as the device name filter.
     */
    private Vector<String> aFilter;

    int state = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Bluetooth is prepared here, before any view exists, so the search can begin as soon as
        // the fragment is created.
        super.onCreate(savedInstanceState);
        prepareBluetoothAdapter();
        aFilter = new Vector<String>();
        aFilter.add("BT-BGM");
        setBlueToothDeviceNameFilter(aFilter);

        // The "CheckBox_xt" preference, true when unset, chooses automatic device search; when it
        // is false the screen goes straight to manual entry.
        boolean check = PreferenceUtil.getInstance(getActivity()).getPreference("CheckBox_xt",
                true);

        if (check) {
            // Acts as a toggle: a search already running is stopped together with its progress bar
            // instead of being restarted.
            if (!isBTCommunicationRunning()) {
                startBTCommunication();
                startShowSearchProgressbar();
            } else {
                stopBTCommunication();
                stopShowSearchProgressbar();
            }
        } else {
            // Queued rather than applied directly, so the panel changes and headPut run later on
            // the handler's thread instead of inside onCreate.
            Message mess = new Message();
            mess.what = 2;
            AdviceHandler.sendMessage(mess);
        }
    }

    /**
     * Built during fragment construction, so it uses that thread's looper. The network callback
     * talks to the views only through this handler or runOnUiThread.
     */
    Handler AdviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what == 1 carries the recordId string of a stored reading and requests advice for
            // it. In manual mode (head true) the button keeps its submit label so another value
            // can be entered, and otherwise it returns to the start label.
            if (msg.what == 1) {
                getHealthAdvice("" + msg.obj, "xt", new ResultInfoParser(),
                        callbackData);
                if (head) {
                    mRoundProgressBar_withStart.setText("提交");
                } else {
                    mRoundProgressBar_withStart.setText("开始");
                }
                // Marks the current value as sent, so a later connection loss resets the button to
                // start instead of offering the same value again.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id that initViews looks up, since each found view is used
        // without a null check.
        mView = inflater.inflate(R.layout.fragment_helthcheck_xuetang, null);
        initViews();
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement OnInputMethodManagerListener; any other activity makes
        // this cast throw ClassCastException.
        onInputMethodManagerListener = (OnInputMethodManagerListener) activity;
        super.onAttach(activity);
    }

    private void initViews() {
        xtLay = (LinearLayout) mView.findViewById(R.id.xtLay);
        xtLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInputMethodManagerListener.onInput(v);
            }
        });
        layoutCheck = (RelativeLayout) mView.findViewById(R.id.layoutCheck);

        suggestTitle = (TextView) mView.findViewById(R.id.title);
        suggestData = (TextView) mView.findViewById(R.id.data);
        LinearAdvice = (LinearLayout) mView.findViewById(R.id.LinearAdvice);
        mXuetangView = (XuetangView) mView.findViewById(R.id.xuetangView);
        deviceConnectedLinearlayout = (LinearLayout) mView.findViewById(R.id.device_connected);
        deviceSearchLinearlayout = (LinearLayout) mView.findViewById(R.id.device_search);

        myProgressBar = (ProgressBar) mView.findViewById(R.id.progressbar_search);
        deviceStatusLinearlayout = (LinearLayout) mView.findViewById(R.id.device_status);
        edit_sugar = (EditText) mView.findViewById(R.id.edit_tizhong);
        edit_mode = (TextView) mView.findViewById(R.id.edit_mode);
        // Opens a dialog of three periods. The chosen index becomes mode and the label is copied
        // into edit_mode, which the submit path requires to be non-empty.
        edit_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("选择一个测量时间段");
                final String cities[] = {
                        "随机", "餐后两小时", "空腹"
                };
                builder.setItems(cities, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mode = which;
                        edit_mode.setText(cities[which]);
                        // Redraws the chart at once, so the sugar value already typed is shown
                        // against the newly chosen period.
                        refreshChart();
                    }
                });
                builder.show();
            }
        });
        textViewDeviceStatus = (TextView) mView.findViewById(R.id.text_device_status);
        textViewConnected = (TextView) mView.findViewById(R.id.text_connected);

        deviceResearch = (TextView) mView.findViewById(R.id.text_device_research);
        // Restarts the Bluetooth search and shows only the search panel with a fresh progress
        // count.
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

        main_radio_group = (RadioGroup) mView.findViewById(R.id.main_radio_group);
        main_radio_group.setOnCheckedChangeListener(mRadioCheckedChangeListener);

        mRoundProgressBar_withStart = (RoundProgressBar) mView
                .findViewById(R.id.roundProgressBar_withStart);
        mRoundProgressBar_withStart.setText("开始");
        mRoundProgressBar_withStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-start label lets the form through, so a tap before a reading or
                // before manual mode is ignored.
                if (!mRoundProgressBar_withStart.getText().toString().equals("开始")) {
                    if (edit_mode.getText().toString().equals("")) {
                        toast("请选择测量时段!");
                        return;
                    }
                    String sugar = edit_sugar.getText().toString();
                    String date = editText_date.getText().toString();
                    // getTimeCha compares the chosen date with the current time. A negative result
                    // is treated as a measurement time in the future and aborts the submission.
                    if (Integer.parseInt(DateFormatUtil.getTimeCha(date,
                            DateFormatUtil.getNowtime())) < 0) {
                        toast("测量时间不能超过当前时间");
                        return;
                    }
                    // FilterValue also checks the network, so a false result means a toast has
                    // already explained the rejection.
                    boolean valueValid = FilterValue(sugar);
                    if (valueValid) {
                        HashMap<String, String> mapQueryJson = new HashMap<>();
                        mapQueryJson.put("sugar", sugar);
                        mapQueryJson.put("sugarUnit", "mmol/L");
                        String MODEStr = null;
                        // The mapping follows the dialog item order: index 0 sends "random", 1
                        // sends "hour2" and 2 sends "fasting".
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
                        // The JSON holds sugar, sugarUnit fixed to "mmol/L", sugarType and
                        // createTime, all as strings.
                        String queryJson = JsonUtil.getJsonStringByEntity(mapQueryJson);

                        // The busy dialog stays up until callbackData.back closes it for either
                        // request.
                        showMyDialog(true);
                        submitData(queryJson, appContext.accountId + "", "xt",
                                new ResultInfoParser(), callbackData);
                    }
                }
            }
        });

        editText_date = (EditText) mView.findViewById(R.id.editText_date);
        // Input type 0 keeps the soft keyboard from editing the date, so it can only be changed
        // through showDialog on tap; it starts at the current time.
        editText_date.setInputType(0);
        editText_date.setText(DateFormatUtil.getNowtime());
        editText_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * Parses the sugar field and passes it to the chart with the current mode. An empty or
     * non-numeric field throws, and the exception is swallowed, so the chart simply keeps its last
     * value.
     */
    private void refreshChart() {
        try {
            float Value = Float.parseFloat(edit_sugar.getText().toString());
            mXuetangView.setCurrentValue(Value, mode);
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

        Log.e("H&L-BaseLib-BlueTooth", "+ ON RESUME +");

        forResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The progress thread and the Bluetooth search are both stopped before super.onDestroy, so
     * neither keeps running for a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        stopShowSearchProgressbar();
        stopBTCommunication();

        super.onDestroy();
    }

    /**
     * Handles replies to both requests, chosen by the url code. UI changes go through
     * runOnUiThread or AdviceHandler, which lets them run from the thread that delivers the reply.
     */
    private ObserverCallBack callbackData = new ObserverCallBack() {
        @Override
        public void back(final AutoType data, int url) {
            Log.e("TAG", "callbackData===>" + data);
            Log.e("TAG", "callbackURL===>" + url);
            showMyDialog(false);
            switch (url) {
                case Constants.SUBMIT_DATA_METHOD:
                    if (data == null) {
                        toast("没有数据返回!");
                        return;
                    }
                    // On success the new record's id is read from dataJson. optInt yields 0 when
                    // the key is absent, and a JSONException skips the advice request entirely.
                    if (((ResultInfo) data).getResult()) {
                        String dataJson = ((ResultInfo) data).getDataJson();
                        int recordId = 1;
                        try {
                            recordId = new JSONObject(dataJson).optInt("recordId");

                            Message mess = new Message();
                            mess.what = 1;
                            mess.obj = recordId + "";
                            AdviceHandler.sendMessage(mess);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Each known error code maps to its own toast; any other code shows
                        // nothing to the user.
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
                    break;
                case Constants.GET_ADVICE_METHOD:
                    if (data == null) {
                        toast("没有数据返回!");
                        return;
                    }
                    if (((ResultInfo) data).getResult()) {
                        String dataJson = ((ResultInfo) data).getDataJson();
                        final HealthAdviceBean xueyaAdvice =
                                HealthAdviceBean.getXueyaAdviceFromJson(dataJson);
                        Log.e("H&L-BaseLib-BlueTooth", "xueyaAdvice===>" + xueyaAdvice);
                        // Stops here if the fragment has already left its activity, since
                        // runOnUiThread needs one.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checking the second radio button fires
                                // mRadioCheckedChangeListener, which hides the chart and shows the
                                // advice panel.
                                main_radio_group.check(R.id.radio_button2);
                                suggestTitle.setText("检测结果： " + xueyaAdvice.result);
                                StringBuffer sb = new StringBuffer();
                                // Each advice entry adds two lines, its type and then its content,
                                // so four entries give eight lines after the split.
                                for (int i = 0; i < xueyaAdvice.adviceDatas.size(); i++) {
                                    sb.append(xueyaAdvice.adviceDatas.get(i).type + "\n"
                                            + xueyaAdvice.adviceDatas.get(i).content + "\n");
                                }
                                // The regex matches a newline, and Java's split drops the trailing
                                // empty string. A type or content holding its own newline shifts
                                // the type/content pairing, and fewer than eight parts leave
                                // suggestData unchanged.
                                String[] dataL = sb.toString().split("\\\n");
                                // the text below reads entries 0..7
                                if (dataL.length > 7) {
                                    // Even parts (types) stay plain and odd parts (contents) are
                                    // wrapped in a dark font tag, with blank lines between them;
                                    // parts past index 7 are not shown.
                                    Spanned i = Html.fromHtml(dataL[0] + "<br /><br />"
                                            + "<font color='#222222'>" + dataL[1]
                                            + "</font><br /><br />" + dataL[2] + "<br /><br />"
                                            + "<font color='#222222'>" + dataL[3]
                                            + "</font><br /><br />" + dataL[4] + "<br /><br />"
                                            + "<font color='#222222'>" + dataL[5]
                                            + "</font><br /><br />" + dataL[6] + "<br /><br />"
                                            + "<font color='#222222'>" + dataL[7] + "</font><br />");
                                    suggestData.setText(i);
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
                    break;
            }
        }
    };

    /**
     * Maps a status string id to which of the three panels is visible, with exactly one panel
     * visible per branch. Any id matched by no branch, such as R.string.no_data from statusFinish,
     * leaves the screen unchanged.
     */
    protected void updateConnectionState(int resourceId) {

        Log.e("H&L-BaseLib-BlueTooth", "updateConnectionState===>" + resourceId);

        if (resourceId == R.string.device_connected) {
            deviceSearchLinearlayout.setVisibility(View.GONE);
            deviceStatusLinearlayout.setVisibility(View.GONE);
            deviceConnectedLinearlayout.setVisibility(View.VISIBLE);
            String deviceName = String.format("设备\"%1$s\"已连接", "BT-BGM");
            textViewConnected.setText(deviceName);
            // A new connection clears the previous value and turns the button green, the same look
            // headPut uses for manual entry.
            edit_sugar.setText("");
            mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector2);
            mRoundProgressBar_withStart.setCricleColor(0xff0ea850);
        } else if (resourceId == R.string.connection_lost) {
            deviceSearchLinearlayout.setVisibility(View.GONE);
            deviceStatusLinearlayout.setVisibility(View.VISIBLE);
            deviceConnectedLinearlayout.setVisibility(View.GONE);
            mRoundProgressBar_withStart.setCricleColor(0xffd9d9d9);
            // After a lost connection, an unsent value keeps the submit label so it can still be
            // uploaded. An empty field or a value already sent returns the button to start, and
            // the button is greyed.
            if (edit_sugar.getText().toString().equals("") || submit) {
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
            String deviceName = String.format("发现设备\"%1$s\"", "BT-BGM");
            textViewConnected.setText(deviceName);
        } else if (resourceId == R.string.importing_data) {
            deviceSearchLinearlayout.setVisibility(View.GONE);
            deviceStatusLinearlayout.setVisibility(View.GONE);
            deviceConnectedLinearlayout.setVisibility(View.VISIBLE);
        }
    }

    //Accept a found device only if its name contains one of the filter names
    protected boolean filterFoundBTDevice(String sBTName) {
        // A null name or null filter rejects the device. Otherwise the test is a substring match,
        // so for example "BT-BGM 12" passes while "BGM" alone does not.
        if (sBTName == null || (aFilter == null))
            return false;

        for (String sName : aFilter) {
            if (sBTName.indexOf(sName) != -1)
                return true;
        }

        return false;
    }

    /**
     * show searchProgressbar
     */
    private boolean searchBarFlag = false;
    /**
     * Counts up by 10 every 12 ms while the search runs. The search gives up once it passes 10000,
     * after at least 1001 ticks, so about 12 seconds plus scheduling delay.
     */
    private int currentSearchPreogress = 0;
    private ProgressBar myProgressBar;
    Thread searchBarThread;

    private void startShowSearchProgressbar() {
        searchBarFlag = true;
        currentSearchPreogress = 0;
        // SystemClock.sleep ignores interrupts, so the loop ends through searchBarFlag being
        // cleared rather than through interrupt.
        searchBarThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (searchBarFlag) {
                        SystemClock.sleep(12);
                        currentSearchPreogress = currentSearchPreogress + 10;
                        // Each tick posts a UI update; the one that sees the count above 10000
                        // stops the search and the Bluetooth session and shows the status panel.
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
                } catch (Exception ex) {
                }
            }
        });
        searchBarThread.start();
    }

    private void stopShowSearchProgressbar() {
        searchBarFlag = false;
        // Clears the reference so the next startShowSearchProgressbar creates a new thread. A tick
        // already posted may still run once after this.
        if (searchBarThread != null) {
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

        // A format error and a successful read with no data are both reported as no_data, which
        // updateConnectionState does not match, so only a good read changes the form.
        if (iSTATUS == STATUS_FINISH_DATA_FORMAT_ERROR)
            updateConnectionState(R.string.no_data);
        else if (iSTATUS == STATUS_FINISH_OK_BUT_NO_DATA)
            updateConnectionState(R.string.no_data);
        else if (iSTATUS == STATUS_FINISH_OK) {
            // Two result types are handled. BGValues holds a record list plus a header whose unit
            // 0 means mmol, while SinoBGValues holds a single value; only the BGValues branch
            // switches the button to submit.
            if (aValues instanceof BGValues) {
                //提交按钮可用
                mRoundProgressBar_withStart.setText("提交");
                int m = ((BGHeader) aHeader).getUnit();
                if (m == 0)
                    System.out.println("Blood Glucose device Default unit is mmol");
                else
                    System.out.println("Blood Glucose device Default unit is mg/dL");

                List<BGRecord> sinoBG = ((BGValues) aValues).getRecordList();

                for (BGRecord record : sinoBG) {
                    System.out.println(
                            "date = " + record.getDate() + " " + record.getTime() + ",mg/dL=" +
                                    record.getMGDL() + ",mmol=" + record.getMMOL() + ",after meal");
                }

                // Only the last record in the list is put into the form. The ACPC value of 1, 2 or
                // anything else changes only the log suffix, and every branch writes the mmol
                // value.
                if ((sinoBG = ((BGValues) aValues).getRecordList()) != null) {
                    int size = ((BGValues) aValues).getRecordList().size();
                    BGRecord record = (BGRecord) ((BGValues) aValues).getRecordList().get(size - 1);
                    if (record.getACPC() == 1) {
                        System.out.println(
                                "date = " + record.getDate() + " " + record.getTime() + ",mg/dL=" +
                                        record.getMGDL() + ",mmol=" + record.getMMOL() +
                                        ",before meal");
                        edit_sugar.setText(record.getMMOL() + "");
                    } else if (record.getACPC() == 2) {
                        System.out.println(
                                "date = " + record.getDate() + " " + record.getTime() + ",mg/dL=" +
                                        record.getMGDL() + ",mmol=" + record.getMMOL() +
                                        ",after meal");
                        edit_sugar.setText(record.getMMOL() + "");
                    } else {
                        System.out.println(
                                "date = " + record.getDate() + " " + record.getTime() + ",mg/dL=" +
                                        record.getMGDL() + ",mmol=" + record.getMMOL());
                        edit_sugar.setText(record.getMMOL() + "");
                    }
                }
            } else if (aValues instanceof SinoBGValues) {
                // The device value is divided by 10 to give one decimal place, for example 56
                // becomes "5.6".
                edit_sugar.setText(((SinoBGValues) aValues).getValue() / (float) 10 + "");
            }
            // A fresh reading resets the date to now and clears both flags. The value counts as
            // unsent, and the advice handler will return the button to start after submission.
            editText_date.setText(DateFormatUtil.getNowtime());
            head = false;
            submit = false;
        }
    }

    @Override
    protected void statusTransferingData() {
        // Bluetooth status callbacks from the base class are turned into panel changes here, and
        // some also stop the search or the progress bar.
        updateConnectionState(R.string.importing_data);
    }

    @Override
    protected void statusDeviceConnected() {
        updateConnectionState(R.string.device_connected);

        // Once connected, the search countdown is stopped so its timeout cannot hide the connected
        // panel.
        stopShowSearchProgressbar();
    }

    @Override
    protected void statusTryBTPairing(String sBTName) {
    }

    @Override
    protected void statusDeviceFound(String sDevice) {
        updateConnectionState(R.string.device_found);
    }

    @Override
    protected void statusDeviceNotFound() {
        stopBTCommunication();
    }

    @Override
    protected void statusConnectionFail() {
        // A failed or lost connection shows the status panel and also ends the Bluetooth session,
        // so a new search needs the retry link.
        updateConnectionState(R.string.connection_failed);

        stopBTCommunication();
    }

    @Override
    protected void statusConnectionLost() {
        updateConnectionState(R.string.connection_lost);

        stopBTCommunication();
    }

    @Override
    protected void paireDevice(String sBTMac) {
    }

    @Override
    protected void statusGetConnectedBTDeviceMacAddress(String bdMac) {
    }

    /**
     * 检测血糖仪过滤
     */
    private boolean FilterValue(String testValue) {
        boolean flag = false;
        // Checks run in order and stop at the first failure: numeric form, then the exact strings
        // "" and "0", then StringUtils.check1point, then the inclusive range 0 to 30, then
        // network. For example "31" fails the range check, while "0.0" passes the string test and
        // is accepted by the range check.
        if (!StringUtils.isNumeric(testValue)) {
            // Returns true only when every check passes; each failure shows one toast and returns
            // false.
            toast("血糖合适的输入范围为0 ~ 30");
        } else if (testValue.equals("") || testValue.equals("0")) {
            toast("血糖合适的输入范围为0 ~ 30");
        } else if (StringUtils.check1point(testValue)) {
            toast("保留一位小数");
        } else if (Double.parseDouble(testValue) < 0 ||
                Double.parseDouble(testValue) > 30) {
            toast("血糖合适的输入范围为0 ~ 30");
        } else if (!NetUtil.isNetworkConnected(getActivity())) {
            toast(getString(R.string.net_error));
        } else {
            flag = true;
        }
        return flag;
    }

    private RadioGroup main_radio_group;
    /**
     * Switches the lower area between the chart (radio_button1) and the advice text
     * (radio_button2); the advice callback selects the second.
     */
    RadioGroup.OnCheckedChangeListener mRadioCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_button1:
                    mXuetangView.setVisibility(View.VISIBLE);
                    LinearAdvice.setVisibility(View.GONE);
                    break;
                case R.id.radio_button2:
                    mXuetangView.setVisibility(View.GONE);
                    LinearAdvice.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    private int mode;
    /** Set on the page HealthCheckActivity opens through onReplace("sugar"). */
    private boolean bool;

    public void setBool(boolean bool) {
        this.bool = bool;
    }

    /**
     * Switches the form to manual entry: both fields become editable, the check layout is hidden
     * and the button turns green with the submit label. head is set so that after a successful
     * submission the button stays on submit for the next manual value.
     */
    private void headPut() {
        edit_sugar.setEnabled(true);
        editText_date.setEnabled(true);
        edit_sugar.setBackgroundResource(R.drawable.bg_card_n);
        editText_date.setBackgroundResource(R.drawable.bg_card_n);
        layoutCheck.setVisibility(View.GONE);
        mRoundProgressBar_withStart.setText("提交");
        // Places the cursor after any text already in the field, for example a value imported from
        // the meter.
        edit_sugar.setSelection(edit_sugar.getText().length());
        mRoundProgressBar_withStart.setBackgroundResource(R.drawable.check_button_selector2);
        mRoundProgressBar_withStart.setCricleColor(0xff0ea850);
        head = true;
    }
}
