/*
 * Shows the detail of one assessment entry chosen in the list fragment, identified by the effectId
 * and date extras of the starting intent. InitViews binds the views, fills the user's name, sex
 * and account number from the application object, gives three lists adapters over empty lists and
 * sends the detail request. callbackData passes the reply to mHandler, which splits it into six
 * groups and rebinds the lists. Two tabs switch the first list between personal and family
 * diseases, and a small popup flips the check-point list between the current and the previous
 * result, tracked by the parity of count.
 */
package com.galvevio.mobile.ui.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.Risk_FoodAdapter;
import com.galvevio.mobile.adapter.Risk_PersionAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.RiskAssessBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.ui.BaseActivity;
import com.galvevio.mobile.util.DensityUtil;
import com.galvevio.mobile.util.ScrollView_ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class HealthManager_effect_Persion_Activity extends BaseActivity
		implements View.OnClickListener {

	private LinearLayout tab_family_layout;
	private LinearLayout tab_persion_layout;
	private TextView risk_date;
	private TextView tab_persion;
	private TextView tab_family;
	private ListView persion_list;
	private Risk_PersionAdapter persionAdapter;
	private ListView yingsu_list;
	private Risk_FoodAdapter dangerAdapter;
	private ListView food_list;
	private Risk_FoodAdapter foodAdapter;
	private TextView header_title;
	private TextView manage_name;
	private TextView manage_sex;
	private TextView manage_Idcard;
	private TextView manage_age;
	private TextView risk_result;
	private AnyCheckApplication appContext;
	private TextView mysmoke;
	private TextView mysport;
	private TextView myzongjie;
	/**
	 * Six groups filled from the reply in this order; InitViews starts them empty so adapters and
	 * tab clicks have a list before the reply arrives.
	 */
	private ArrayList<RiskAssessBean.RiskBean> myDiseases;
	private ArrayList<RiskAssessBean.RiskBean> familyDiseases;
	private ArrayList<RiskAssessBean.RiskBean> checkPoints;
	private ArrayList<RiskAssessBean.RiskBean> foodIntakes;
	private ArrayList<RiskAssessBean.RiskBean> smokeInfos;
	private ArrayList<RiskAssessBean.RiskBean> physical;
	private TextView backImage;
	/**
	 * Dismisses the dialog, then posts the reply to mHandler: non-null data as what 1, null as
	 * what equal to the request code, which the handler ignores unless it is -1.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			showMyDialog(false);
			if (data != null) {
				try {
					mHandler.obtainMessage(1, data)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			} else {
				Message msg = new Message();
				msg.what = url;
				mHandler.sendMessage(msg);
			}
		}
	};
	private View mView;
	private LinearLayout risk_result_linear;
	private PopupWindow popupwindow;

	private Handler mHandler = new Handler() {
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
					RiskAssessBean riskAssessBean = RiskAssessBean
							.getRiskFromJson(dataJson);
					// The reply is used only when it holds exactly six groups, taken by position:
					// 0 personal diseases, 1 family diseases, 2 check points, 3 food intake, 4
					// smoking, 5 physical; any other count leaves the screen as it was, empty
					// lists included.
					if (riskAssessBean.riskDatas.size() == 6) {
						myDiseases = riskAssessBean.riskDatas.get(0);
						familyDiseases = riskAssessBean.riskDatas.get(1);
						checkPoints = riskAssessBean.riskDatas.get(2);
						foodIntakes = riskAssessBean.riskDatas.get(3);
						smokeInfos = riskAssessBean.riskDatas.get(4);
						physical = riskAssessBean.riskDatas.get(5);
						// New adapters are built because the fields now point at new lists, while
						// the old adapters still hold the empty lists from InitViews.
						persionAdapter = new Risk_PersionAdapter(
								AnyCheckApplication.getInstance().healthManagerContext,
								myDiseases);
						dangerAdapter = new Risk_FoodAdapter(
								AnyCheckApplication.getInstance().healthManagerContext,
								checkPoints);
						foodAdapter = new Risk_FoodAdapter(
								AnyCheckApplication.getInstance().healthManagerContext,
								foodIntakes);
						persion_list.setAdapter(persionAdapter);
						yingsu_list.setAdapter(dangerAdapter);
						food_list.setAdapter(foodAdapter);
						// Smoking and physical show only the name of their first entry; an empty
						// group keeps the previous text.
						if (!smokeInfos.isEmpty()) {
							mysmoke.setText(smokeInfos.get(0).name);
						}
						if (!physical.isEmpty()) {
							mysport.setText(physical.get(0).name);
						}
						myzongjie.setText(riskAssessBean.comment);
						manage_age.setText(riskAssessBean.age+"");
						
						// Rerun after the adapters change so each list's height is recomputed for
						// its new rows.
						new ScrollView_ListView().setListViewHeightBasedOnChildren(persion_list);
						new ScrollView_ListView().setListViewHeightBasedOnChildren(yingsu_list);
				        new ScrollView_ListView().setListViewHeightBasedOnChildren(food_list);
					}
				} else {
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before setContentView, and InitViews needs the
		// inflated layout for its findViewById calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_effect_persion_detail);
		InitViews();// 初始化界面
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	private void InitViews() {

		appContext = AnyCheckApplication.getInstance();
		risk_date = (TextView) findViewById(R.id.risk_date);
		header_title = (TextView) findViewById(R.id.header_title);
		manage_name = (TextView) findViewById(R.id.emymanage_habit_name);
		manage_sex = (TextView) findViewById(R.id.emymanage_habit_sex);
		manage_age = (TextView) findViewById(R.id.emymanage_habit_age);
		manage_Idcard = (TextView) findViewById(R.id.emymanage_habit_number);
		risk_result_linear = (LinearLayout) findViewById(R.id.risk_gresult_linear);
		risk_result = (TextView) findViewById(R.id.risk_presult);
		risk_result.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each opening builds a fresh popup, so its option text follows the current value
				// of count.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();

				} else {
					initmPopupWindowView();
					popupwindow.showAsDropDown(risk_result_linear, 0, 2); // 在risk_result_linear下方弹出
				}
			}
		});
		manage_name.setText(appContext.username);
		manage_sex.setText(appContext.sex);
		manage_Idcard.setText(appContext.accountNo);
		mysmoke = (TextView) findViewById(R.id.mysmoke);
		mysport = (TextView) findViewById(R.id.mysport);
		myzongjie = (TextView) findViewById(R.id.myzongjie);
		persion_list = (ListView) findViewById(R.id.mypersion_list);
		yingsu_list = (ListView) findViewById(R.id.myyingsu_list);
		food_list = (ListView) findViewById(R.id.myfood_list);
		tab_family_layout = (LinearLayout) findViewById(R.id.tab_family_layout);
		tab_persion_layout = (LinearLayout) findViewById(R.id.tab_persion_layout);
		tab_persion = (TextView) findViewById(R.id.tab_persion);
		tab_family = (TextView) findViewById(R.id.tab_family);
		tab_persion_layout.setOnClickListener(this);
		tab_family_layout.setOnClickListener(this);

		myDiseases = new ArrayList<RiskAssessBean.RiskBean>();
		familyDiseases = new ArrayList<RiskAssessBean.RiskBean>();
		checkPoints = new ArrayList<RiskAssessBean.RiskBean>();
		foodIntakes = new ArrayList<RiskAssessBean.RiskBean>();
		smokeInfos = new ArrayList<RiskAssessBean.RiskBean>();
		physical = new ArrayList<RiskAssessBean.RiskBean>();
		// Both extras come from the list fragment's row click; date is the entry's name and
		// becomes the header title, shown as the text null if absent.
		String date = getIntent().getStringExtra("date");
		String effectId = getIntent().getStringExtra("effectId");
		header_title.setText(date + "");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("effectId", effectId);
		map.put("assessType", "baseInfo");

			try {
				showMyDialog(true);
				// 802 is the request code for this call; on a null reply it becomes the message's
				// what.
				AnsynHttpRequest.requestByPost(
						HealthManager_effect_Persion_Activity.this,
						"https://app.wellness-portal.example/health/effect/assess/detail", "",
						callbackData,802, map, false, false,
						new ResultInfoParser());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// Adapters over the still empty lists keep the three lists bound while the request runs.
		persionAdapter = new Risk_PersionAdapter(
				AnyCheckApplication.getInstance().healthManagerContext, myDiseases);
		dangerAdapter = new Risk_FoodAdapter(AnyCheckApplication.getInstance().healthManagerContext,
				checkPoints);
		foodAdapter = new Risk_FoodAdapter(AnyCheckApplication.getInstance().healthManagerContext,
				foodIntakes);
		persion_list.setAdapter(persionAdapter);
		yingsu_list.setAdapter(dangerAdapter);
		food_list.setAdapter(foodAdapter);
		backImage = (TextView) findViewById(R.id.header_back);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab paints its own layout with the highlight color and white text and the other one
		// grey with black text, then builds a new adapter over that tab's list, since an adapter
		// is tied to the list it was made with.
		case R.id.tab_persion_layout:
			tab_persion_layout.setBackgroundColor(0xff60D654);
			tab_family_layout.setBackgroundColor(0xffD8D8D8);
			tab_persion.setTextColor(0xffffffff);
			tab_family.setTextColor(0xff000000);
			persionAdapter = new Risk_PersionAdapter(
					AnyCheckApplication.getInstance().healthManagerContext, myDiseases);
			persion_list.setAdapter(persionAdapter);
	          new ScrollView_ListView().setListViewHeightBasedOnChildren(persion_list);
			persionAdapter.notifyDataSetChanged();
			risk_date.setText("确诊时间");
			break;
		case R.id.tab_family_layout:
			risk_date.setText("患病情况");
			tab_family_layout.setBackgroundColor(0xff60D654);
			tab_persion_layout.setBackgroundColor(0xffD8D8D8);
			tab_persion.setTextColor(0xff000000);
			tab_family.setTextColor(0xffffffff);
			persionAdapter = new Risk_PersionAdapter(
					AnyCheckApplication.getInstance().healthManagerContext, familyDiseases);
			 persion_list.setAdapter(persionAdapter);
	          new ScrollView_ListView().setListViewHeightBasedOnChildren(persion_list);
			persionAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

	/**
	 * Deprecation is suppressed for the no-argument BitmapDrawable constructor used as the
	 * background.
	 */
	@SuppressWarnings("deprecation")
	public void initmPopupWindowView() {
		/** 初始化PopupWindow */
		// 自定义布局，显示内容为布局
		View customView = getLayoutInflater().inflate(
				R.layout.manage_popview, null, false);
		// 创建PopupWindow实例,宽为屏幕宽度的2/9,高为屏幕高度的1/18

		popupwindow = new PopupWindow(customView,
				DensityUtil.getScreenWidth(this) * 2 / 9,
				DensityUtil.getScreenHeight(this) / 18);
		// 初始化弹出项及其点击事件

		initPopViews(customView);

		// 动画效果
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// 设置背景色，该处使用透明色
		popupwindow.setFocusable(true);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
	}
	/**
	 * Counts clicks on the popup option; even means the next choice offered is the previous
	 * result, odd means the current one.
	 */
	private int count;

	private void initPopViews(View customView) {
		TextView tv = (TextView) customView.findViewById(R.id.text1);
		// Trace: count 0 shows the previous-result option; clicking it sets LastTime true and
		// makes count 1, so the next popup offers the current result.
		if (count % 2 == 0) {
			tv.setText("上次结果");
		} else {
			tv.setText("本次结果");
		}

		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (count % 2 == 0) {
					// With no check points the header text and adapter are left alone, yet count
					// still advances, so the offered option flips anyway.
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
				count++;

				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					// Clearing the field makes the next header click build a new popup rather than
					// reuse this one.
					popupwindow = null;
				}
			}
		});

	}

}
