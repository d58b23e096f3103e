/*
 * Shows the details of one health-management effect assessment: the user's name, sex and account
 * number from the application object, then a score, several ages with comments, and a list of
 * check points loaded by a POST request. InitViews binds the views, shows a progress dialog and
 * sends the request with the date and effectId from the launching Intent. callbackData passes the
 * response to mHandler, which fills the views and sets a new Risk_HealthAdapter on the list. Two
 * drop-down pop-ups change how that adapter draws its rows: one flips its LastTime flag between
 * the last and the current score, the other sets its improve level to 0, 1 or 2.
 */
package com.galvevio.mobile.ui.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.Risk_HealthAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.RiskAssesHealthBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.ui.BaseActivity;
import com.galvevio.mobile.util.DensityUtil;
import com.galvevio.mobile.util.ScrollView_ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

//健康管理效果详情页面
public class HealthManager_effect_Health_Activity extends BaseActivity {

    private TextView manage_name, manage_sex, manage_age, manage_Idcard,
            header_title, health_Introduct, health_Analysis;
    private Risk_HealthAdapter dangerAdapter;
    private LinearLayout risk_hresult_linear;
    private ImageView xiaoren1, xiaoren2, xiaoren3,
            xiaoren4;
    private ListView health_list;
    private TextView risk_result, immediate, health_age, health_point,
            health_evaluation_age, health_ideal_age, health_space_age,
            health_evaluation_age_text;
    private TextView health_ideal_age_text, health_space_age_text;
    private PopupWindow popupwindow;
    private PopupWindow popupwindow2;
    private AnyCheckApplication appContext;
    private TextView backImage;
    /**
     * Click counter for the score pop-up; only its parity is used: even offers "上次得分", odd offers
     * "本次得分", and each choice made in that pop-up adds one.
     */
    private int count;
    /**
     * Starts as an empty list so the pop-up handlers can call size() before any response arrives;
     * it is replaced by the parsed list once a non-empty one comes back.
     */
    private List<RiskAssesHealthBean.HealthcheckPointsbean> checkPoints;
    private LinearLayout risk_lresult_linear;
    /**
     * The three improve labels serve as both display text and the keys the second pop-up compares
     * against, so their order matches improve values 0, 1 and 2.
     */
    private String title1 = "立即改善";
    private String title2 = "继续改善";
    private String title3 = "努力保持";

    /**
     * Runs when request 802 completes; it hides the progress dialog that InitViews showed before
     * handing the result on.
     */
    private ObserverCallBack callbackData = new ObserverCallBack() {

        @Override
        public void back(AutoType data, int url) {
            Log.e("zz", "111111===>" + data);
            Log.e("zz", "111111url===>" + url);
            showMyDialog(false);
            if (data != null) {
                try {
                    // Message code 1 carries the parsed result to mHandler, so view updates run on
                    // the thread that created the handler.
                    mHandler.obtainMessage(1, data).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exception", "Exception", e);
                }
            } else {

                // With no data, the request code itself becomes msg.what, so only a code that
                // matches one of the handler's cases leads to any feedback.
                Message msg = new Message();
                msg.what = url;
                mHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to that
     * thread's looper and may touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	
            case 1:
                ResultInfo result = (ResultInfo) msg.obj;
                // A failed result does not touch the views; only the error codes "error" and
                // "noRecord" produce a toast, and any other code is ignored without a message.
                if (result.getResult()) {
                    String dataJson = result.getDataJson();
                    RiskAssesHealthBean riskBean = RiskAssesHealthBean
                            .getRiskAssessFromJson(dataJson);

                    // The check points come from a static field on RiskAssesHealthBean that
                    // getRiskAssessFromJson fills, not from riskBean, so an empty list keeps the
                    // adapter created in InitViews.
                    if (RiskAssesHealthBean.checkPoints.size() > 0) {
                        checkPoints = RiskAssesHealthBean.checkPoints;
                        dangerAdapter = new Risk_HealthAdapter(
                                HealthManager_effect_Health_Activity.this,
                                checkPoints);
                        health_list.setAdapter(dangerAdapter);
                        // The height helper runs again because the list now has a new adapter with
                        // different rows.
                        ScrollView_ListView sc = new ScrollView_ListView();
                        sc.setListViewHeightBasedOnChildren(health_list);
                    }
                    if (!riskBean.score.equals("")) {
                        if (!riskBean.score.equals("")) {
                            health_point.setText(riskBean.score + "分");
                            float f = Float.parseFloat(riskBean.score);

                            // Buckets are 0<f<=25, 25<f<=50, 50<f<=75, 75<f<=100, and only one
                            // image is switched. A score of 0 or above 100 switches none.
                            if (0 < f && f <= 25) {
                                xiaoren1.setImageResource(R.drawable.xiaoren);
                            } else if (25 < f && f <= 50) {
                                xiaoren2.setImageResource(R.drawable.xiaoren);
                            } else if (50 < f && f <= 75) {
                                xiaoren3.setImageResource(R.drawable.xiaoren);
                            } else if (75 < f && f <= 100) {
                                xiaoren4.setImageResource(R.drawable.xiaoren);
                            }
                        }
                    }
                    // These fields are written whether or not the score was empty; the age is
                    // shown twice, once with " 岁" in the results and once bare in the header
                    // block.
                    health_age.setText(riskBean.age + " 岁");
                    health_evaluation_age.setText(riskBean.commentAge + "岁");
                    health_ideal_age.setText(riskBean.idealAge + "岁");
                    health_space_age.setText(riskBean.moreAge + "岁");
                    manage_age.setText(riskBean.age + "");
                    health_evaluation_age_text
                            .setText(riskBean.comment + "");
                    health_ideal_age_text.setText(riskBean.idealComment
                            + "");
                    health_space_age_text.setText(riskBean.moreComment + "");

                } else {
                    if ("error".equals(result.getErrorCode())) {
                        toast("数据请求发生异常");
                    } else if ("noRecord".equals(result.getErrorCode())) {
                        toast("没有数据");
                    }
                }
                break;
            // Hides the dialog again as well, since this path is not guaranteed to pass through
            // the callback's own dismiss.
            case -1:
                showMyDialog(false);
                toast("获取数据失败");
                break;
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, or Android throws when
        // the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_effect_health_detail);
        InitViews();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View arg0) {

    }

    /**
     * Must run after setContentView because every findViewById here depends on the inflated
     * layout.
     */
    private void InitViews() {
        appContext = AnyCheckApplication.getInstance();
        manage_name = (TextView) findViewById(R.id.ehmanage_habit_name);
        manage_sex = (TextView) findViewById(R.id.ehmanage_habit_sex);
        manage_age = (TextView) findViewById(R.id.ehmanage_habit_age);
        manage_Idcard = (TextView) findViewById(R.id.ehmanage_habit_number);
        header_title = (TextView) findViewById(R.id.header_title);
        // The profile fields come from the application singleton rather than the response; sex is
        // concatenated with "" so a non-string value still reaches setText.
        manage_name.setText(appContext.username);
        manage_sex.setText(appContext.sex + "");
        manage_Idcard.setText(appContext.accountNo);

        risk_hresult_linear = (LinearLayout) findViewById(R.id.risk_hresult_linear);

        risk_lresult_linear = (LinearLayout) findViewById(R.id.risk_lresult_linear);

        // xiaoren
        xiaoren1 = (ImageView) findViewById(R.id.xiaoren1);
        xiaoren2 = (ImageView) findViewById(R.id.xiaoren2);
        xiaoren3 = (ImageView) findViewById(R.id.xiaoren3);
        xiaoren4 = (ImageView) findViewById(R.id.xiaoren4);
        health_list = (ListView) findViewById(R.id.health_list);
        health_age = (TextView) findViewById(R.id.health_age);
        health_point = (TextView) findViewById(R.id.point);
        health_evaluation_age = (TextView) findViewById(R.id.health_evaluation_age);
        health_ideal_age = (TextView) findViewById(R.id.health_ideal_age);
        health_space_age = (TextView) findViewById(R.id.health_space_age);

        health_evaluation_age_text = (TextView) findViewById(R.id.health_evaluation_age_text);
        health_ideal_age_text = (TextView) findViewById(R.id.health_ideal_age_text);
        health_space_age_text = (TextView) findViewById(R.id.health_space_age_text);
        risk_result = (TextView) findViewById(R.id.risk_hresult);

        // Tapping the score label toggles its pop-up: if it is showing, it is dismissed; otherwise
        // a fresh one is built and dropped 2 pixels below risk_hresult_linear.
        risk_result.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                } else {
                    initmPopupWindowView();
                    popupwindow
                            .showAsDropDown(risk_hresult_linear, 0, 2);
                }
            }
        });

        immediate = (TextView) findViewById(R.id.immediate);

        // Same toggle for the improve-level pop-up, anchored 2 pixels below risk_lresult_linear.
        immediate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupwindow2 != null && popupwindow2.isShowing()) {
                    popupwindow2.dismiss();
                } else {
                    initmPopupWindowView2();
                    popupwindow2
                            .showAsDropDown(risk_lresult_linear, 0, 2);
                }
            }
        });
        checkPoints = new ArrayList<RiskAssesHealthBean.HealthcheckPointsbean>();
        // Both extras may be absent; the date then shows as "null" in the header, and effectId
        // goes into the request map as null.
        String date = getIntent().getStringExtra("date");
        String effectId = getIntent().getStringExtra("effectId");

        header_title.setText(date + "");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("effectId", effectId);
        // The request always asks for the "lifeInfo" assessment type; 802 is the request code that
        // the callback receives back as url.
        map.put("assessType", "lifeInfo");
        try {
            showMyDialog(true);
            AnsynHttpRequest.requestByPost(this,
                    "https://app.healthsvc.example/health/effect/assess/detail", "",
                    callbackData, 802, map, false, false,
                    new ResultInfoParser());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An adapter over the empty list is set here so the list and dangerAdapter exist before
        // the response; initPopViews2 reads dangerAdapter.improve, so this line must stay before
        // any pop-up can open.
        dangerAdapter = new Risk_HealthAdapter(this, checkPoints);
        health_list.setAdapter(dangerAdapter);
        ScrollView_ListView sc = new ScrollView_ListView();
        sc.setListViewHeightBasedOnChildren(health_list);
        /* 返回键 */
        backImage = (TextView) findViewById(R.id.header_back);
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a new one-row pop-up on each call; with a 1080 by 1920 screen it is 1080*2/9 = 240
     * wide and 1920/18 = 106 tall.
     */
    public void initmPopupWindowView() {
        // 获取自定义布局文件的视图
        View customView = getLayoutInflater().inflate(R.layout.manage_popview,
                null, false);
        // 创建PopupWindow实例
        popupwindow = new PopupWindow(customView,
                DensityUtil.getScreenWidth(this) * 2 / 9,
                DensityUtil.getScreenHeight(this) / 18);

        // 自定义view添加点击事件
        initPopViews(customView);

        // 设置动画
        popupwindow.setAnimationStyle(R.style.AnimationFade);
        popupwindow.setFocusable(true);

        // PopupWindow needs a non-null background so that, while focusable, a touch outside it or
        // the back key dismisses it.
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * The single label offers whichever score view is not current, decided by count, so reopening
     * after a choice offers the other option.
     */
    private void initPopViews(View customView) {
        final TextView title = (TextView) customView.findViewById(R.id.text1);
        title.setBackgroundColor(0xFFD7EAD7);
        title.setTextSize(14);
        if (count % 2 == 0) {
            title.setText("上次得分");
        } else {
            title.setText("本次得分");
        }
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each choice switches the adapter flag and the risk_result label, but only once
                // check points have loaded; count still increases even when the list is empty, so
                // the next pop-up offers the other option anyway.
                if (count % 2 == 0) {// 上次得分
                    if (checkPoints.size() > 0) {
                        risk_result.setText("上次得分");
                        dangerAdapter.LastTime = true;
                        dangerAdapter.notifyDataSetChanged();
                    }
                } else {// 本次得分
                    if (checkPoints.size() > 0) {
                        risk_result.setText("本次得分");
                        dangerAdapter.LastTime = false;
                        dangerAdapter.notifyDataSetChanged();
                    }
                }
                count++;
                if (popupwindow != null && popupwindow.isShowing()) {

                    popupwindow.dismiss();
                    // Dropping the reference makes the next tap on risk_result build a new pop-up
                    // with the updated label.
                    popupwindow = null;
                }
            }
        });
    }

    /**
     * Same as the score pop-up but twice as tall (screen height / 9) to hold two rows, for example
     * 213 on a 1920-high screen.
     */
    public void initmPopupWindowView2() {
        // 获取自定义布局文件的视图
        View customView = getLayoutInflater().inflate(
                R.layout.manage_popview2, null, false);
        // 创建PopupWindow实例
        popupwindow2 = new PopupWindow(customView,
                DensityUtil.getScreenWidth(this) * 2 / 9,
                DensityUtil.getScreenHeight(this) / 9);

        // 自定义view添加点击事件
        initPopViews2(customView);

        // 设置动画
        popupwindow2.setAnimationStyle(R.style.AnimationFade);
        popupwindow2.setFocusable(true);

        popupwindow2.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * The two rows always show the two levels other than the one in immediate; for improve 1,
     * immediate reads "继续改善" and the rows read "立即改善" and "努力保持".
     */
    private void initPopViews2(View customView) {
        final TextView title = (TextView) customView.findViewById(R.id.htext1);
        final TextView htitle2 = (TextView) customView.findViewById(R.id.htext2);
        // No default branch: an improve value outside 0–2 leaves immediate and both rows with
        // their current text.
        switch (dangerAdapter.improve) {
            case 0:// 默认立即改善
                immediate.setText(title1);
                title.setText(title2);
                htitle2.setText(title3);
                break;
            case 1:
                immediate.setText(title2);
                title.setText(title1);
                htitle2.setText(title3);
                break;
            case 2:
                immediate.setText(title3);
                title.setText(title1);
                htitle2.setText(title2);
                break;
        }
        // Tapping a row makes its level current; for example, tapping "努力保持" while improve is 1
        // sets improve to 2, puts "努力保持" in immediate and relabels the rows "立即改善" and "继续改善".
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no check points loaded, the tap changes nothing except closing the pop-up.
                if (checkPoints.size() > 0) {
                    if (title.getText().equals(title1)) {// 立即改善
                        dangerAdapter.improve = 0;
                        title.setText(title2);
                        htitle2.setText(title3);
                        immediate.setText(title1);
                    } else if (title.getText().equals(title2)) {// 继续改善
                        dangerAdapter.improve = 1;
                        title.setText(title1);
                        htitle2.setText(title3);
                        immediate.setText(title2);
                    } else if (title.getText().equals(title3)) {// 努力保持
                        dangerAdapter.improve = 2;
                        title.setText(title1);
                        htitle2.setText(title2);
                        immediate.setText(title3);
                    }
                    dangerAdapter.notifyDataSetChanged();
                }

                if (popupwindow2 != null && popupwindow2.isShowing()) {
                    popupwindow2.dismiss();
                    // Nulling it here means the next tap on immediate builds a new pop-up whose
                    // rows are labelled again from dangerAdapter.improve.
                    popupwindow2 = null;
                }
            }
        });
        // Mirrors the first row's handler, so whichever row shows a given label sets the same
        // improve value and the same three labels.
        htitle2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkPoints.size() > 0) {
                    if (htitle2.getText().equals(title1)) {// 立即改善
                        dangerAdapter.improve = 0;

                        title.setText(title2);
                        htitle2.setText(title3);
                        immediate.setText(title1);

                    } else if (htitle2.getText().equals(title2)) {// 继续改善
                        dangerAdapter.improve = 1;
                        title.setText(title1);
                        htitle2.setText(title3);
                        immediate.setText(title2);
                    } else if (htitle2.getText().equals(title3)) {// 努力保持
                        dangerAdapter.improve = 2;
                        title.setText(title1);
                        htitle2.setText(title2);
                        immediate.setText(title3);
                    }
                    dangerAdapter.notifyDataSetChanged();
                }
                if (popupwindow2 != null && popupwindow2.isShowing()) {
                    popupwindow2.dismiss();
                    popupwindow2 = null;

                }
            }
        });
    }

}
