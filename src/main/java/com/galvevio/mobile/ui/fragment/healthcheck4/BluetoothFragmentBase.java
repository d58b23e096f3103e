/*
 * Base fragment for Bluetooth screens. onCreate stores the host activity and the application
 * singleton, checks for Bluetooth LE support, and switches on an adapter that exists but is
 * disabled. It also offers helpers: two post string form maps through AnsynHttpRequest with a
 * caller-supplied parser and callback, and the others show a date-time picker that writes into
 * editText_date, a loading dialog kept in loadingDialog, and short toasts. The request and picker
 * helpers read mContext, so they depend on onCreate having run first.
 */
package com.galvevio.mobile.ui.fragment.healthcheck4;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.galvevio.mobile.widget.DateTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;

public class BluetoothFragmentBase extends Fragment {

    protected AnyCheckApplication appContext;
    /**
     * Evaluated per instance through getClass(), so it holds the runtime subclass name, not
     * BluetoothFragmentBase.
     */
    protected final String TAG = this.getClass().getSimpleName();
    protected Context mContext;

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

    @SuppressLint("ShowToast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        appContext = AnyCheckApplication.getInstance();
        //1. 确保设备具有蓝牙功能硬件，并启用了蓝牙功能
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getActivity(), "当前设备不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // getAdapter() returns null when there is no Bluetooth radio; mBluetoothAdapter then stays
        // null, and any later use of it must test for that.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), "没有蓝牙模块", Toast.LENGTH_LONG).show();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // enable() switches Bluetooth on without asking the user and works asynchronously,
                // so isEnabled() can still report false right after this call.
                mBluetoothAdapter.enable();
            }
        }
    }

    /**
     * Sends accountId, dataType and dataJson as form fields to AnsynHttpRequest.requestByPost,
     * together with Constants.SUBMIT_DATA_METHOD, the parser and the callback. The method returns
     * nothing, so any result reaches the caller only through callbackData. A JSONException is only
     * printed, and this method returns normally.
     */
    protected void submitData(String dataJson, String accountId, String dataType, Parser<? extends AutoType> parser, ObserverCallBack callbackData) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("accountId", accountId);
        map.put("dataType", dataType);
        map.put("dataJson", dataJson);
        try {
            AnsynHttpRequest.requestByPost(mContext,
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
     * showDialog's listener writes to this with no null check, so a subclass must assign it before
     * the user picks a date.
     */
    protected TextView editText_date;

    public void showDialog() {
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
    public void toast(String str) {
        if (getActivity() == null) {
            System.out.println("null....");
            return;
        } else {
            System.out.println("null....not");
        }
        // The toast is made only when getActivity() is not null; the prints above log which
        // case occurred. Call this on the main thread.
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    public Dialog loadingDialog = null;

    /**
     * Passing true inflates R.layout.dialog_loading, starts the image animation and shows a new
     * dialog. Passing false dismisses loadingDialog, and does nothing if no dialog was ever
     * created. Each true call replaces the field, so a later false closes only the newest dialog.
     */
    public void showMyDialog(boolean flag) {
        if (flag) {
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

        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    public BluetoothAdapter mBluetoothAdapter;
}
