/*
 * Fetches a hypertension risk assessment for the logged-in account and shows it in this fragment.
 * The results are a profile header, a list of factor points, a five-step colored gauge, a summary
 * and a colored level title. onActivityCreated binds the views and then posts the request. The
 * asynchronous callback hands the parsed result to mHandler, and mHandler fills the views. Tapping
 * the result label opens a one-item popup that flips the factor list between the last and the
 * current result, with the parity of count tracking which one is shown.
 */
package com.galvevio.mobile.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.Risk_PreAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.RiskAssesPresureBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.DensityUtil;
import com.galvevio.mobile.util.ScrollView_ListView;
import com.galvevio.mobile.view.SugarfengxianView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 高血压风险评估
 */
public class HealthManager_risk_Gaoxueya extends Fragment {
    private AnyCheckApplication appContext;
    private SugarfengxianView SugarView;
    private TextView risk_result, manage_name, manage_sex, manage_age, manage_Idcard, zongjie,
            prisk_title;
    private OnBaseActivityListener onBaseActivityListener;
    private EditText read_pre;
    private LinearLayout risk_result_linear;
    private ListView yingsu_list;
    private View mView;
    private Risk_PreAdapter dangerAdapter;
    private PopupWindow popupwindow;
    private TextView risk_title;
    /**
     * Counts flips made through the popup and starts at 0. When it is even, the list shows the
     * current result and the popup offers the last one; when it is odd, the reverse holds.
     */
    private int count;
    private List<RiskAssesPresureBean.PresurePointsbean> checkPoints;
    /**
     * Fully opaque ARGB values. Their hex digits match the font colors used for the five level
     * titles in mHandler.
     */
    private int color_superhigh = 0xffFF2D2D;
    private int color_high = 0xffFF9224;
    private int color_medium = 0xffFFDC35;
    private int color_low = 0xff97CBFF;
    private int color_superlow = 0xff00DB00;
    /**
     * Ordered from lowest to highest risk, so level n uses index n-1. For example, level 3 gives
     * colors[2], which is 0xffFFDC35.
     */
    int[] colors = new int[]{color_superlow, color_low, color_medium, color_high, color_superhigh};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching. InitViews later finds these widgets through the activity
        // rather than through this returned view.
        return inflater.inflate(R.layout.fragment_risk_pre, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // InitViews must run first because InitHttp reads appContext and the callback writes into
        // the views that InitViews binds.
        InitViews();
        InitHttp();
        super.onActivityCreated(savedInstanceState);
    }

    private void InitHttp() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("accountId", appContext.accountId + "");
        map.put("assessType", "hypertension");
        try {
            // The loading dialog is dismissed in the callback once the request returns.
            onBaseActivityListener.showMDialog("加载中...");
            // The POST carries accountId and assessType. Its result reaches callbackData with
            // ResultInfoParser as the parser and 536 as the request code.
            AnsynHttpRequest.requestByPost(this.getActivity(),
                    "https://app.healthcheck.example/health/risk/assess", "", callbackData, 536, map,
                    false, false, new ResultInfoParser());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void InitViews() {
        appContext = AnyCheckApplication.getInstance();
        risk_result_linear = (LinearLayout) getActivity().findViewById(R.id.risk_presult_linear);
        manage_name = (TextView) getActivity().findViewById(R.id.pmanage_habit_name);
        manage_sex = (TextView) getActivity().findViewById(R.id.pmanage_habit_sex);
        manage_age = (TextView) getActivity().findViewById(R.id.pmanage_habit_age);
        manage_Idcard = (TextView) getActivity().findViewById(R.id.pmanage_habit_number);
        prisk_title = (TextView) getActivity().findViewById(R.id.prisk_title);
        manage_name.setText(appContext.username);
        manage_sex.setText(appContext.sex);
        manage_Idcard.setText(appContext.accountNo);
        SugarView = (SugarfengxianView) getActivity().findViewById(R.id.pSugarView);
        yingsu_list = (ListView) getActivity().findViewById(R.id.pyingsu_list);
        read_pre = (EditText) getActivity().findViewById(R.id.pread_sugar);
        risk_result = (TextView) getActivity().findViewById(R.id.prisk_result);
        // Each tap either hides the showing popup or builds a new one, so the popup's label always
        // reflects the current count.
        risk_result.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                } else {
                    initmPopupWindowView();
                    // Anchored just below the result row, 2 pixels down.
                    popupwindow.showAsDropDown(risk_result_linear, 0, 2);
                }
            }
        });
        zongjie = (TextView) getActivity().findViewById(R.id.pzongjie);
        // Starts as an empty list so the popup's size checks work before any data arrives.
        checkPoints = new ArrayList<>();
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement OnBaseActivityListener, or this cast throws a
        // ClassCastException.
        onBaseActivityListener = (OnBaseActivityListener) activity;
        super.onAttach(activity);
    }

    // 回调
    private ObserverCallBack callbackData = new ObserverCallBack() {

        @Override
        public void back(AutoType data, int url) {
            Log.e("zz", "111111===>" + data);
            Log.e("zz", "111111url===>" + url);
            onBaseActivityListener.dismissMDialog();
            if (data != null) {
                try {
                    // Posting to mHandler moves the view updates onto the thread of the handler's
                    // looper.
                    mHandler.obtainMessage(1, data).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exception", "Exception", e);
                }
            } else {
                // With no data, the message code is the url value from the callback. Only -1 gets
                // handling in mHandler; any other code falls to the default case.
                Message msg = new Message();
                msg.what = url;
                mHandler.sendMessage(msg);
            }
        }
    };

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // This assumes ResultInfoParser produced a ResultInfo for message 1.
                    ResultInfo result = (ResultInfo) msg.obj;
                    if (result.getResult()) {
                        String dataJson = result.getDataJson();
                        // Besides returning the bean, parsing fills the static PresurePoints list
                        // that is read on the next line.
                        RiskAssesPresureBean riskBean = RiskAssesPresureBean
                                .getRiskAssessFromJson(dataJson);
                        // checkPoints and the adapter are replaced only when points came back. An
                        // empty list therefore leaves checkPoints empty, which keeps the popup
                        // from touching dangerAdapter.
                        if (RiskAssesPresureBean.PresurePoints.size() > 0) {
                            checkPoints = RiskAssesPresureBean.PresurePoints;
                            dangerAdapter = new Risk_PreAdapter(AnyCheckApplication.getInstance().healthManagerContext, checkPoints);
                            yingsu_list.setAdapter(dangerAdapter);
                            // This runs after setAdapter, so the list already has rows when its
                            // height is set from its children.
                            ScrollView_ListView slistview = new ScrollView_ListView();
                            slistview.setListViewHeightBasedOnChildren(yingsu_list);
                        }
                        zongjie.setText(riskBean.Pcomment);
                        // The text has red headings followed by the level, the current risk and
                        // the ideal risk, each inserted as given by the server.
                        Spanned adviceText = Html
                                .fromHtml("<font color='#E64444'>您患高血压的风险等级："
                                        + "</font><br />" + riskBean.PriskLevel
                                        + "<br /><br /><font color='#E64444'>当前风险："
                                        + "</font><br />" + riskBean.Pcurrent
                                        + "<br /><br /><font color='#E64444'>理想风险："
                                        + "</font><br />" + riskBean.Pideal
                                        + "<br />");
                        read_pre.setText(adviceText);

                        manage_age.setText(riskBean.age + "");
                        // Levels outside 1 to 5 leave the gauge untouched instead of indexing past
                        // colors.
                        if (riskBean.Plevel >= 1 && riskBean.Plevel <= colors.length) {
                            SugarView.setCurrentValue(colors[riskBean.Plevel - 1],
                                    riskBean.Plevel - 1);
                        }
                        // Each of the five levels appends its label in the same color as its gauge
                        // entry. Any other value leaves prisk_title as it was.
                        switch (riskBean.Plevel) {
                            case 1:
                                Spanned level = Html
                                        .fromHtml(riskBean.Ptitle
                                                + "<font color='#00DB00'> 极低风险"
                                                + "</font>");
                                prisk_title.setText(level);
                                break;
                            case 2:
                                Spanned level2 = Html
                                        .fromHtml(riskBean.Ptitle
                                                + "<font color='#97CBFF'> 低风险"
                                                + "</font>");
                                prisk_title.setText(level2);
                                break;
                            case 3:
                                Spanned level3 = Html
                                        .fromHtml(riskBean.Ptitle
                                                + "<font color='#FFDC35'> 中等风险"
                                                + "</font>");
                                prisk_title.setText(level3);
                                break;
                            case 4:
                                Spanned level4 = Html
                                        .fromHtml(riskBean.Ptitle
                                                + "<font color='#FF9224'> 高风险"
                                                + "</font>");
                                prisk_title.setText(level4);
                                break;
                            case 5:
                                Spanned level5 = Html
                                        .fromHtml(riskBean.Ptitle
                                                + "<font color='#FF2D2D'> 极高风险"
                                                + "</font>");
                                prisk_title.setText(level5);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Only the "error" and "noRecord" codes produce a toast; any other failure
                        // code shows nothing.
                        if ("error".equals(result.getErrorCode()))
                            onBaseActivityListener.toast("数据请求发生异常");
                        else if ("noRecord".equals(result.getErrorCode()))
                            onBaseActivityListener.toast("没有数据");
                    }
                    break;
                case -1:
                    // The dialog is dismissed again here because this path can arrive without
                    // going through the dismissal in the callback.
                    onBaseActivityListener.dismissMDialog();
                    onBaseActivityListener.toast("获取数据失败");
                    break;
                default:
                    break;
            }
        }
    };

    //设置弹出窗体
    public void initmPopupWindowView() {
        View customView = getActivity().getLayoutInflater().inflate(R.layout.manage_popview, null,
                false);
        // 宽为屏幕宽度的2/9，高为屏幕高度的1/18
        popupwindow = new PopupWindow(customView, DensityUtil.getScreenWidth(getActivity()) * 2 / 9,
                DensityUtil.getScreenHeight(getActivity()) / 18);
        initPopViews(customView);
        // 设置动画效果
        popupwindow.setAnimationStyle(R.style.AnimationFade);
        // Focusable, so the popup takes touches and the back key while it is shown.
        popupwindow.setFocusable(true);
        // 设置背景，使点击外部或返回键时窗体消失
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 该方法是设置popwindow上的内容的设置。
     */
    private void initPopViews(View customView) {
        TextView title = (TextView) customView.findViewById(R.id.text1);
        // The label names the view the user can switch to. An even count means the current result
        // is showing, so the popup offers the last one.
        if (count % 2 == 0) {
            title.setText("上次结果");
        } else {
            title.setText("本次结果");
        }
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Even count switches the list to the last result and odd count switches it back,
                // but only once points have loaded. count still increases when nothing loaded, so
                // the label alternates either way.
                if (count % 2 == 0) {
                    if (checkPoints.size() > 0) {
                        risk_result.setText("上次结果");
                        // The adapter reads LastTime when it builds rows, so notifyDataSetChanged
                        // is needed to redraw with the new choice.
                        dangerAdapter.LastTime = true;
                        dangerAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (checkPoints.size() > 0) {
                        risk_result.setText("本次结果");
                        dangerAdapter.LastTime = false;
                        dangerAdapter.notifyDataSetChanged();
                    }
                }
                count++;
                if (popupwindow != null && popupwindow.isShowing()) {//当前界面中已存在popwindow，对其进行清除
                    popupwindow.dismiss();
                    // Clearing the field makes the next tap on risk_result build a fresh popup
                    // with the updated label.
                    popupwindow = null;
                }

            }
        });
    }

}
