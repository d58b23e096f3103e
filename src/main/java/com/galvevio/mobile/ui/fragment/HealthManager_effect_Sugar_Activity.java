/*
 * Shows the detail of one diabetes risk assessment: the user's profile, a risk level gauge, a
 * summary, and a list of check points that can switch between the current and the previous result.
 * onCreate binds the views, then InitHttp reads effectId and date from the launching intent and
 * posts a request with code 802. callbackData forwards the parsed response to mHandler, which
 * fills the text fields, the colour-coded title, the gauge and the check-point list. Tapping
 * risk_result opens a popup with a single entry that toggles the adapter's LastTime flag; the
 * shared counter count decides which label and mode come next.
 */
package com.galvevio.mobile.ui.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.Risk_SugarAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.RiskAssesSugarBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.ui.BaseActivity;
import com.galvevio.mobile.util.DensityUtil;
import com.galvevio.mobile.util.ScrollView_ListView;
import com.galvevio.mobile.view.SugarfengxianView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class HealthManager_effect_Sugar_Activity extends BaseActivity {

    private TextView backImage;
    private TextView manage_name;// 姓名
    private TextView manage_sex;// 性別  
    private TextView manage_age;// 年龄
    private TextView manage_Idcard;// 身份证号
    private TextView srisk_title;

    private LinearLayout risk_result_linear;
    private TextView risk_result;
    private View mView;
    private PopupWindow popupwindow;
    /**
     * Number of toggles made through the popup. An even value means the next choice is the
     * previous result; an odd value means the current result.
     */
    private int count = 0;
    private TextView header_title;
    private ListView yingsu_list;
    private Risk_SugarAdapter dangerAdapter;
    private SugarfengxianView SugarView;
    private TextView risk_title;
    private EditText read_sugar;
    private TextView zongjie;
    private TextView srisk_level;
    private AnyCheckApplication appContext;

    private int color_superhigh = 0xFFFF2D2D;
    private int color_high = 0xFFFF9224;
    private int color_medium = 0xFFFFDC35;
    private int color_low = 0xFF97CBFF;
    private int color_superlow = 0xFF00DB00;
    /**
     * Indexed by level - 1, so level 1 maps to color_superlow and level 5 to color_superhigh. The
     * same colours appear in the HTML title for each level.
     */
    int colors[] = {color_superlow, color_low, color_medium, color_high,
            color_superhigh};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_effect_sugar_detail);
        // InitViews runs before InitHttp so that header_title and the other views exist when the
        // title is set and when the response is handled.
        InitViews();
        InitHttp();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 加载所有view
     */
    private void InitViews() {
        appContext = AnyCheckApplication.getInstance();

        risk_result_linear = (LinearLayout) findViewById(R.id.risk_result_linear);
        header_title = (TextView) findViewById(R.id.header_title);
        manage_name = (TextView) findViewById(R.id.esmanage_habit_name);
        manage_sex = (TextView) findViewById(R.id.esmanage_habit_sex);
        manage_age = (TextView) findViewById(R.id.esmanage_habit_age);
        manage_Idcard = (TextView) findViewById(R.id.esmanage_habit_number);
        srisk_title = (TextView) findViewById(R.id.srisk_title);

        // Name, sex and ID number come from the application object; age is filled in only from the
        // response.
        manage_name.setText(appContext.username);
        manage_sex.setText(appContext.sex);
        manage_Idcard.setText(appContext.accountNo);

        SugarView = (SugarfengxianView) findViewById(R.id.SugarView);
        yingsu_list = (ListView) findViewById(R.id.yingsu_list);
        read_sugar = (EditText) findViewById(R.id.read_sugar);
        risk_result = (TextView) findViewById(R.id.risk_result);
        risk_result.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label toggles the popup: a second tap closes it, and otherwise a new popup
                // is built each time.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                } else {
                    initmPopupWindowView();

                    popupwindow.showAsDropDown(risk_result_linear, 0, 2);

                }
            }
        });
        zongjie = (TextView) findViewById(R.id.zongjie);
        // Starts empty so the size checks in the popup click are false until a response with check
        // points arrives. dangerAdapter is created only in that case, so the same checks keep it
        // from being used while it is still null.
        checkPoints = new ArrayList<RiskAssesSugarBean.checkPointsbean>();
        backImage = (TextView) findViewById(R.id.header_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void InitHttp() {
        String date = getIntent().getStringExtra("date");
        String effectId = getIntent().getStringExtra("effectId");
        // Concatenating "" turns a missing extra into the text "null" instead of passing null.
        header_title.setText(date+"");

        HashMap<String, String> map = new HashMap<String, String>();
        // The request code 802 reaches callbackData as url, but the handler does not check it.
        map.put("effectId", effectId);
        map.put("assessType", "diabetes");
        try {
            showMyDialog(true);
            AnsynHttpRequest.requestByPost(this,
                    "https://app.server.example/health/effect/assess/detail", "",
                    callbackData, 802, map, false, false,
                    new ResultInfoParser());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * popupwindow的创建方法
     */
    public void initmPopupWindowView() {
        View customView = getLayoutInflater().inflate(
                R.layout.manage_popview, null, false);
        // 创建PopupWindow实例

        popupwindow = new PopupWindow(customView,
                DensityUtil.getScreenWidth(HealthManager_effect_Sugar_Activity.this) * 2 / 9,
                DensityUtil.getScreenHeight(HealthManager_effect_Sugar_Activity.this) / 18);

        initPopViews(customView);

        // 设置动画效果
        popupwindow.setAnimationStyle(R.style.AnimationFade);
        popupwindow.setFocusable(true);
        // 设置背景颜色
        popupwindow.setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * @descript:初始化popupwindow
     */
    private void initPopViews(View customView) {
        TextView text = (TextView) customView.findViewById(R.id.text1);
        // The label shows the mode that the tap will switch to: with count 0 it reads "上次结果" (last
        // result).
        if (count % 2 == 0) {
            text.setText("上次结果");
        } else {
            text.setText("本次结果");
        }
        text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (count % 2 == 0) {
                    // Without check points the label and the adapter stay as they are, but count
                    // still advances, so the next popup offers the other choice anyway.
                    if (checkPoints.size() > 0) {
                        risk_result.setText("上次结果");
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
                // For example, after one tap count is 1, and the next popup reads "本次结果", which
                // switches back to the current results.
                count++;
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    // Cleared so that the next tap on risk_result builds a fresh popup with the
                    // updated label.
                    popupwindow = null;
                }

            }
        });

    }

    /**
     * Check points of the assessment on screen, shared with dangerAdapter once a response has
     * filled them.
     */
    private List<RiskAssesSugarBean.checkPointsbean> checkPoints;

    /**
     * 回调接口
     */
    private ObserverCallBack callbackData = new ObserverCallBack() {
        @Override
        public void back(AutoType data, int url) {
            Log.e("zz", "111111===>" + data);
            Log.e("zz", "111111url===>" + url);
            // Hides the loading dialog on every callback, with or without data.
            showMyDialog(false);
            if (data != null) {
                try {
                    Message msg = mHandler.obtainMessage(1, data);
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exception", "Exception", e);
                }
            } else {
                Message msg = new Message();
                msg.what = url;
                // Null data is sent with what set to the request code, so only a code of -1
                // reaches the failure branch.
                mHandler.sendMessage(msg);
            }
        }
    };
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    showMyDialog(false);
                    toast("获取数据失败");
                    break;

                case 1:
                    ResultInfo result = (ResultInfo) msg.obj;
                    if (result.getResult()) {
                        String dataJson = result.getDataJson();
                        RiskAssesSugarBean riskBean = RiskAssesSugarBean.getRiskAssessFromJson(dataJson);
                        // Check points are read from RiskAssesSugarBean's class-level list, not
                        // from riskBean. The adapter is recreated for each response, and
                        // setListViewHeightBasedOnChildren is then called on the list.
                        if (RiskAssesSugarBean.checkPoints.size()>0){
                            checkPoints=RiskAssesSugarBean.checkPoints;
                            dangerAdapter = new Risk_SugarAdapter(HealthManager_effect_Sugar_Activity.this, checkPoints);
                            yingsu_list.setAdapter(dangerAdapter);
                            ScrollView_ListView listView = new ScrollView_ListView();
                            listView.setListViewHeightBasedOnChildren(yingsu_list);
                        }
                        zongjie.setText(riskBean.comment);
                        // Risk level, current risk and ideal risk are joined into one HTML block
                        // with red labels and line breaks, which is shown in read_sugar.
                        Spanned adviceText = Html
                                .fromHtml("<font color='#E64444'>您患糖尿病的风险等级：</font><br />"+riskBean.riskLevel+"<br /><br />" +
                                        "<font color='#E64444'>当前风险：</font><br />"+riskBean.current+"<br /><br />" +
                                        "<font color='#E64444'>理想风险：</font><br />"+riskBean.ideal+"<br />");
                        read_sugar.setText(adviceText);
                        manage_age.setText(riskBean.age+"");
                        // The gauge takes a colour and a zero-based position: level 3 gives
                        // colors[2] (color_medium) and position 2.
                        SugarView.setCurrentValue(colors[riskBean.level - 1], riskBean.level - 1);
                        // Each level appends its label in the same colour as colors[level - 1];
                        // any other level leaves srisk_title unchanged.
                        switch (riskBean.level) {
                            case 1:
                                Spanned result2 = Html.fromHtml(riskBean.title+"<font color='#00DB00'> 极低风险</font>");
                                srisk_title.setText(result2);
                                break;
                            case 2:
                                Spanned result3 = Html.fromHtml(riskBean.title+"<font color='#97CBFF'> 低风险</font>");
                                srisk_title.setText(result3);
                                break;
                            case 3:
                                Spanned result4 = Html.fromHtml(riskBean.title+"<font color='#FFDC35'> 中等风险</font>");
                                srisk_title.setText(result4);
                                break;
                            case 4:
                                Spanned result5 = Html.fromHtml(riskBean.title+"<font color='#FF9224'> 高风险</font>");
                                srisk_title.setText(result5);
                                break;
                            case 5:
                                Spanned result6 = Html.fromHtml(riskBean.title+"<font color='#FF2D2D'> 极高风险</font>");
                                srisk_title.setText(result6);
                                break;
                        }
                    } else {
                        // Only the failure codes "error" and "noRecord" show a toast; any other
                        // code is ignored.
                        if ("error".equals(result.getErrorCode())) {
                            toast("数据请求发生异常");
                        } else if ("noRecord".equals(result.getErrorCode())) {
                            toast("没有数据");
                        }
                    }

                    break;
            }
        }
    };

}
