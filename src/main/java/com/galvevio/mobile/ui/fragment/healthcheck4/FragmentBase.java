/*
 * Base fragment for health-check screens that builds form requests for the server and offers small
 * UI helpers. onCreate stores the host activity in mContext, creates mHandler on the calling
 * thread and takes the application singleton, whose accountId the history queries send. Each
 * request method fills a HashMap of string fields, in some cases with a nested JSON string named
 * queryJson built by JsonUtil. It then hands the map, a method constant, the parser and the
 * callback to AnsynHttpRequest.requestByPost, so results reach the caller only through that
 * callback. The UI helpers show a date-time picker that writes into editText_date, a loading
 * dialog, and toasts posted to the UI thread.
 */
package com.galvevio.mobile.ui.fragment.healthcheck4;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.Parser;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.JsonUtil;
import com.galvevio.mobile.widget.DateTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;

/**
 * NewApi suppression turns off lint's API-level checks for every member of this class.
 */
@SuppressLint("NewApi")
public class FragmentBase extends Fragment {

    protected AnyCheckApplication appContext;
    protected final String TAG = this.getClass().getSimpleName();
    protected Context mContext;
    /**
     * new Handler() binds to the Looper of the thread running onCreate, normally the main thread,
     * so runnables posted to it run there.
     */
    protected Handler mHandler;

    protected Boolean isModelData = true;
    // 存入SharedPreferences里面的key
    protected static final String PREFERENCE_VALUE_TIWEN = "value_tiwen";
    protected static final String PREFERENCE_VALUE_XINDIAN = "value_xindian";
    protected static final String PREFERENCE_VALUE_XUETANG = "value_xuetang";
    protected static final String PREFERENCE_VALUE_XUEYA = "value_xueya";
    protected static final String PREFERENCE_VALUE_XUEYANG = "value_xueyang";
    protected static final String PREFERENCE_VALUE_TIZHI = "value_tizhi";

    /**
     * These are only declared in this class; because the strings name stored keys, changing a
     * value makes data saved under the old key unreachable.
     */
    protected static final String PREFERENCE_VALUE_TICHENGFEN = "value_tichengfen";
    protected static final String PREFERENCE_VALUE_DUOGONGNENG = "value_duogongneng";
    protected static final String PREFERENCE_VALUE_JIBUQI = "value_jibuqi";


    // 存入SharedPreferences里面的key
    protected static final String PREFERENCE_TIWEN = "dataJson_tiwen";
    /**
     * The stored key is spelled dataJson_xidian, so code reading this data must use the constant
     * or that exact string.
     */
    protected static final String PREFERENCE_XINDIAN = "dataJson_xidian";
    protected static final String PREFERENCE_XUETANG = "dataJson_xuetang";
    protected static final String PREFERENCE_XUEYA = "dataJson_xueya";
    protected static final String PREFERENCE_XUEYANG = "dataJson_xueyang";
    protected static final String PREFERENCE_TIZHI = "dataJson_tizhi";


    protected static final String PREFERENCE_TICHENGFEN = "dataJson_tichengfen";
    protected static final String PREFERENCE_DUOGONGNENG = "dataJson_duogongneng";
    protected static final String PREFERENCE_JIBUQI = "dataJson_jibuqi";


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext and appContext stay null until this runs, and the request methods read both, so
        // none of them may be called earlier.
        mContext = getActivity();
        mHandler = new Handler();
        appContext = AnyCheckApplication.getInstance();

    }
    protected void submitData(String dataJson, String accountId, String dataType, Parser<? extends AutoType> parser, ObserverCallBack callbackData) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("accountId", accountId);
        map.put("dataType", dataType);
        map.put("dataJson", dataJson);
        try {
            // This call passes getActivity() instead of mContext; both refer to the same activity
            // while the fragment is attached, but getActivity() returns null once it detaches.
            AnsynHttpRequest.requestByPost(getActivity(),
                    "https://api.healthapp.example/data/collection", "",
                    callbackData,
                    Constants.SUBMIT_DATA_METHOD,
                    map, false, false,
                    parser
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as submitData, with recordId and dataType as the only fields and
     * Constants.GET_ADVICE_METHOD as the method constant.
     */
    protected void getHealthAdvice(String recordId, String dataType, Parser<? extends AutoType> parser, ObserverCallBack callbackData) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("recordId", recordId);
        map.put("dataType", dataType);
        try {
            AnsynHttpRequest.requestByPost(mContext,
                    "https://api.healthapp.example/data/advice", "",
                    callbackData,
                    Constants.GET_ADVICE_METHOD,
                    map, false, false,
                    parser
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The time range and paging travel as one JSON string: startTime, endTime, currentPage and
     * pageSize go into mapQueryJson, which JsonUtil turns into the single queryJson field. For
     * example, currentPage "2" and pageSize "10" end up inside queryJson rather than as separate
     * form fields. Only dataType is logged, under the tag zz.
     */
    protected void getHistoryData(String startTime, String endTime, String currentPage, String pageSize, String dataType, String recordType, final Parser<? extends AutoType> parser, ObserverCallBack callbackData) {
        Log.e("zz", "getHistoryData===>" + dataType);
        HashMap<String, String> mapQueryJson = new HashMap<>();
        mapQueryJson.put("startTime", startTime);
        mapQueryJson.put("endTime", endTime);
        mapQueryJson.put("currentPage", currentPage);
        mapQueryJson.put("pageSize", pageSize);
        String queryJson = JsonUtil.getJsonStringByEntity(mapQueryJson);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("queryJson", queryJson);
        // Concatenating with an empty string turns accountId into text, so 42 is sent as "42". The
        // account always comes from the application object, not from a parameter.
        map.put("accountId", appContext.accountId + "");
        map.put("dataType", dataType);
        // The recordType field sent here is the literal history, whatever the recordType argument
        // holds.
        map.put("recordType", "history");
        try {
            AnsynHttpRequest.requestByPost(mContext,
                    "https://api.healthapp.example/data/request", "",
                    callbackData,
                    Constants.GET_HISTORYDATA_MOTHOD,
                    map, false, false,
                    parser
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends no time range or paging, only accountId, dataType and the caller's recordType.
     * Constants.GET_HISTORYDATA_LASTEST identifies this request to the same URL that the history
     * queries use.
     */
    protected void getHistoryLastestData(String dataType, String recordType, final Parser<? extends AutoType> parser, ObserverCallBack callbackData) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("accountId", appContext.accountId + "");
        map.put("dataType", dataType);
        map.put("recordType", recordType);
        try {
            AnsynHttpRequest.requestByPost(mContext,
                    "https://api.healthapp.example/data/request", "",
                    callbackData,
                    Constants.GET_HISTORYDATA_LASTEST,
                    map, false, false,
                    parser
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike getHistoryData, queryJson holds only startTime and endTime, and segCount goes out as
     * its own top-level field beside the caller's recordType. It shares
     * Constants.GET_HISTORYDATA_MOTHOD with the other history requests and passes getActivity() as
     * the context.
     */
    protected void getEcgHistoryData(String startTime, String endTime, String dataType, String recordType, String segCount, final Parser<? extends AutoType> parser, ObserverCallBack callbackData) {
        Log.e("zz", "getHistoryData===>" + dataType);
        HashMap<String, String> mapQueryJson = new HashMap<>();
        mapQueryJson.put("startTime", startTime);
        mapQueryJson.put("endTime", endTime);
        String queryJson = JsonUtil.getJsonStringByEntity(mapQueryJson);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("queryJson", queryJson);
        map.put("accountId", appContext.accountId + "");
        map.put("dataType", dataType);
        map.put("recordType", recordType);
        map.put("segCount", segCount);

        try {
            AnsynHttpRequest.requestByPost(getActivity(),
                    "https://api.healthapp.example/data/request", "",
                    callbackData,
                    Constants.GET_HISTORYDATA_MOTHOD,
                    map, false, false,
                    parser
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Built like getEcgHistoryData, with a top-level seconds field in place of segCount; queryJson
     * again carries only the time range.
     */
    protected void getOxyHistoryData(String startTime, String endTime, String dataType, String recordType, String seconds, final Parser<? extends AutoType> parser, ObserverCallBack callbackData) {
        Log.e("zz", "getHistoryData===>" + dataType);
        HashMap<String, String> mapQueryJson = new HashMap<>();
        mapQueryJson.put("startTime", startTime);
        mapQueryJson.put("endTime", endTime);
        String queryJson = JsonUtil.getJsonStringByEntity(mapQueryJson);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("queryJson", queryJson);
        map.put("accountId", appContext.accountId + "");
        map.put("dataType", dataType);
        map.put("recordType", recordType);
        map.put("seconds", seconds);
        try {
            AnsynHttpRequest.requestByPost(getActivity(),
                    "https://api.healthapp.example/data/request", "",
                    callbackData,
                    Constants.GET_HISTORYDATA_MOTHOD,
                    map, false, false,
                    parser
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the same four-field queryJson as getHistoryData and adds a top-level type field. The
     * recordType field again goes out as the literal history.
     */
    protected void getXTHistoryData(String startTime, String endTime, String currentPage, String pageSize, String dataType, String recordType, String type, final Parser<? extends AutoType> parser, ObserverCallBack callbackData) {
        Log.e("zz", "getHistoryData血糖===>" + dataType);
        HashMap<String, String> mapQueryJson = new HashMap<>();
        mapQueryJson.put("startTime", startTime);
        mapQueryJson.put("endTime", endTime);
        mapQueryJson.put("currentPage", currentPage);
        mapQueryJson.put("pageSize", pageSize);
        String queryJson = JsonUtil.getJsonStringByEntity(mapQueryJson);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("queryJson", queryJson);
        map.put("accountId", appContext.accountId + "");
        map.put("dataType", dataType);
        map.put("recordType", "history");
        map.put("type", type);
        try {
            AnsynHttpRequest.requestByPost(mContext,
                    "https://api.healthapp.example/data/request", "",
                    callbackData,
                    Constants.GET_HISTORYDATA_MOTHOD,
                    map, false, false,
                    parser
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * showDialog's listener writes to this with no null check, so a subclass must assign it before
     * the user picks a date.
     */
    protected TextView editText_date;

    public void showDialog() {
        // The picker opens at the current time in milliseconds; the picked value passes through
        // getStringDate before it reaches editText_date.
        DateTimePickerDialog dialog = new DateTimePickerDialog(mContext, System.currentTimeMillis());
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                editText_date.setText(getStringDate(date));
            }
        });
        dialog.show();
    }

    /**
     * A new SimpleDateFormat on each call means no formatter is shared between threads.
     * format(Object) reads the Long as epoch milliseconds in the default time zone, giving 19
     * zero-padded characters on a 24-hour clock.
     */
    public static String getStringDate(Long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(date);
        return dateString;
    }


    @SuppressLint("ShowToast")
    public void toast(final String str){
        // The activity is read once and captured, so the Runnable uses that instance even if the
        // fragment detaches before it runs; a null activity skips the toast silently.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // runOnUiThread runs the Runnable at once when already on the UI thread and otherwise
        // posts it, so this toast can be called from background callbacks.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public Dialog loadingDialog = null;

    /**
     * Passing true inflates R.layout.dialog_loading, starts the image animation and shows a new
     * dialog. Passing false dismisses loadingDialog, and does nothing if no dialog was ever
     * created. Each true call replaces the field, so a later false closes only the newest dialog.
     */
    public void showMyDialog(boolean flag){
        if(flag){
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
            ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
            TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
            // 加载动画
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.dialog_my_animation);
            // 使用ImageView显示动画
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);

            loadingDialog = new Dialog(getActivity(),
                    R.style.loading_dialog);// 创建自定义样式dialog

            // The back button can close the dialog without clearing loadingDialog; a later false
            // call then calls dismiss() on a dialog that is not showing, which has no effect.
            loadingDialog.setCancelable(true);
            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
                    loadingDialog.show();

        }else {
            if(loadingDialog!= null){
                loadingDialog.dismiss();
            }
        }
    }
}
