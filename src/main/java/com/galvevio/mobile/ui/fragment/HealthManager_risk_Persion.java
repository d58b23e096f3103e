/*
 * Shows a personal health risk assessment. When the activity is created, it binds views found
 * through the host activity and fills name, sex and account number from the application singleton.
 * It then posts a request for the account's assessment; the reply reaches callbackData, which
 * passes it to mHandler. The handler splits the parsed result into six groups, rebuilds the three
 * list adapters and fills the smoking, activity, summary and age texts. Two tabs switch the top
 * list between personal and family disease history. A popup on the result label toggles the
 * check-point list between last and current results, with the parity of count deciding which.
 */
package com.galvevio.mobile.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.Risk_FoodAdapter;
import com.galvevio.mobile.adapter.Risk_PersionAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.RiskAssessBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.DensityUtil;
import com.galvevio.mobile.util.ScrollView_ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class HealthManager_risk_Persion extends Fragment implements OnClickListener{

	private TextView	manage_name		, manage_sex, manage_age, manage_Idcard, 
			 mysmoke, mysport, myzongjie, risk_result, risk_date;
	private LinearLayout tab_persion_layout, tab_family_layout,risk_result_linear;
	private TextView tab_persion, tab_family;
	private AnyCheckApplication appContext;

	private PopupWindow popupwindow;
	private OnBaseActivityListener onBaseActivityListener;
	/**
	 * Click counter for the popup: an even value means the next choice is the last-result view, an
	 * odd value the current-result view.
	 */
	private int count;
	
	private ListView persion_list, yingsu_list, food_list;
	
	//个人史
	private ArrayList<RiskAssessBean.RiskBean> myDiseases   ;
	//家族史
	private ArrayList<RiskAssessBean.RiskBean> familyDiseases;
	//本次检测建议
	private ArrayList<RiskAssessBean.RiskBean> checkPoints  ;
	//日常饮食建议
	private ArrayList<RiskAssessBean.RiskBean> foodIntakes  ;
	//吸烟情况
	private ArrayList<RiskAssessBean.RiskBean> smokeInfos   ;
	//身体活动建议
	private ArrayList<RiskAssessBean.RiskBean> physical	;
	
	/**
	 * Each adapter is replaced, not refilled, whenever the list it shows is swapped for a new one.
	 */
	private Risk_PersionAdapter persionAdapter;
	private Risk_FoodAdapter dangerAdapter,foodAdapter;
	private View mView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_risk_persion, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs before super but after onAttach, so onBaseActivityListener is already set when
		// InitViews shows the loading dialog.
		InitViews();
		super.onActivityCreated(savedInstanceState);
	}

	private void InitViews() {
		 appContext = AnyCheckApplication.getInstance();

		risk_result_linear = (LinearLayout) getActivity().findViewById(R.id.risk_gresult_linear);
		manage_name = (TextView) getActivity().findViewById(R.id.mymanage_habit_name);
		manage_sex = (TextView) getActivity().findViewById(R.id.mymanage_habit_sex);
		manage_age = (TextView) getActivity().findViewById(R.id.mymanage_habit_age);
		manage_Idcard = (TextView) getActivity().findViewById(R.id.mymanage_habit_number);
		risk_date = (TextView) getActivity().findViewById(R.id.risk_date);
		// Age is not set here; it arrives only with the assessment response.
		manage_name.setText(appContext.username);
		manage_sex.setText(appContext.sex);
		manage_Idcard.setText(appContext.accountNo);
		
		mysmoke = (TextView) getActivity().findViewById(R.id.mysmoke);
		mysport = (TextView) getActivity().findViewById(R.id.mysport);
		myzongjie = (TextView) getActivity().findViewById(R.id.myzongjie);
		persion_list = (ListView) getActivity().findViewById(R.id.mypersion_list);
		yingsu_list = (ListView) getActivity().findViewById(R.id.myyingsu_list);
		food_list = (ListView) getActivity().findViewById(R.id.myfood_list);
		
		risk_result = (TextView) getActivity().findViewById(R.id.risk_presult);
		//tab
		tab_family_layout = (LinearLayout) getActivity().findViewById(R.id.tab_family_layout);
		tab_persion_layout = (LinearLayout) getActivity().findViewById(R.id.tab_persion_layout);
		tab_persion = (TextView) getActivity().findViewById(R.id.tab_persion);
		tab_family = (TextView) getActivity().findViewById(R.id.tab_family);
		
		// Acts as a toggle: a click closes a visible popup, otherwise a fresh popup is built and
		// dropped 2 pixels below risk_result_linear.
		risk_result.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					initmPopupWindowView();
					popupwindow.showAsDropDown(risk_result_linear, 0, 2);

				}
			}
		});
		tab_persion_layout.setOnClickListener(this);
		tab_family_layout.setOnClickListener(this);
		
		// Starting with empty lists lets the adapters below and the tab clicks work before any
		// response arrives.
		myDiseases = new ArrayList<RiskAssessBean.RiskBean>();
		familyDiseases = new ArrayList<RiskAssessBean.RiskBean>();
		checkPoints = new ArrayList<RiskAssessBean.RiskBean>();
		foodIntakes = new ArrayList<RiskAssessBean.RiskBean>();
		smokeInfos = new ArrayList<RiskAssessBean.RiskBean>();
		physical = new ArrayList<RiskAssessBean.RiskBean>();
		
		HashMap<String, String> map = new HashMap<String, String>();
		// The account id is turned into a string by appending an empty string.
		map.put("accountId", appContext.accountId + "");
		map.put("assessType", "baseInfo");
		try {
			// The dialog shown here is dismissed in callbackData once the request answers.
			onBaseActivityListener.showMDialog("加载中...");
			AnsynHttpRequest.requestByPost(getActivity(), "https://api.healthapp.example/health/risk/assess", "",callbackData,
					24, map, false, false,
					new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// These first adapters wrap the empty lists; the handler replaces them when data comes
		// back.
		persionAdapter = new Risk_PersionAdapter(AnyCheckApplication.getInstance().healthManagerContext, myDiseases);
		dangerAdapter = new Risk_FoodAdapter(AnyCheckApplication.getInstance().healthManagerContext, checkPoints);
		foodAdapter = new Risk_FoodAdapter(AnyCheckApplication.getInstance().healthManagerContext, foodIntakes);
		persion_list.setAdapter(persionAdapter);
		yingsu_list.setAdapter(dangerAdapter);
		food_list.setAdapter(foodAdapter);
	}
	
	@Override
	public void onAttach(Activity activity) {
		onBaseActivityListener = (OnBaseActivityListener) activity;
		super.onAttach(activity);
	}
	/**
	 * A non-null result is posted as message 1 carrying the data. A null result is posted with
	 * what set to the url code, and the handler acts on that only when it is -1.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			onBaseActivityListener.dismissMDialog();
			if (data != null) {
				try {	
					mHandler.obtainMessage(1, data).sendToTarget();
				} catch (Exception e2) {
					e2.printStackTrace();
					Log.e("Exception", "Exception", e2);

				}
			} else {
				Message msg = new Message();
				msg.what = url;
				mHandler.sendMessage(msg);
			}
		}
	};
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) { 
			switch (msg.what) {
			case 1:
				// The cast relies on the request having been parsed by ResultInfoParser.
				ResultInfo result = (ResultInfo) msg.obj;
				if (result.getResult()) {
					//有数据
					String dataJson =  result.getDataJson();
					RiskAssessBean riskAssessBean = RiskAssessBean.getRiskFromJson(dataJson);
					// Groups are read by position: 0 personal history, 1 family history, 2 check
					// points, 3 food intake, 4 smoking, 5 activity. Any count other than six
					// leaves the lists and texts unchanged.
					if(riskAssessBean.riskDatas.size() == 6){
						myDiseases = riskAssessBean.riskDatas.get(0) ;
						familyDiseases = riskAssessBean.riskDatas.get(1);
						checkPoints = riskAssessBean.riskDatas.get(2) ;
						foodIntakes = riskAssessBean.riskDatas.get(3);
						smokeInfos  = riskAssessBean.riskDatas.get(4) ;
						physical = riskAssessBean.riskDatas.get(5) ;
						// New adapters are needed because the old ones still hold the replaced
						// lists.
						persionAdapter = new Risk_PersionAdapter(AnyCheckApplication.getInstance().healthManagerContext, myDiseases);
						dangerAdapter = new Risk_FoodAdapter(AnyCheckApplication.getInstance().healthManagerContext, checkPoints);
						foodAdapter = new Risk_FoodAdapter(AnyCheckApplication.getInstance().healthManagerContext, foodIntakes);
						persion_list.setAdapter(persionAdapter);
						yingsu_list.setAdapter(dangerAdapter);
						food_list.setAdapter(foodAdapter);
						
						// An empty smoking or activity group leaves its text blank.
						mysmoke.setText(smokeInfos.isEmpty() ? "" : (smokeInfos.get(0).name).toString());
						// Only the first entry's name is shown for smoking and activity.
						mysport.setText(physical.isEmpty() ? "" : (physical.get(0).name).toString());
						myzongjie.setText(riskAssessBean.comment);
						manage_age.setText(riskAssessBean.age+"");
						// Called after setAdapter, because it sizes each list from the rows its
						// new adapter supplies.
						new ScrollView_ListView().setListViewHeightBasedOnChildren(persion_list);
						new ScrollView_ListView().setListViewHeightBasedOnChildren(yingsu_list);
						new ScrollView_ListView().setListViewHeightBasedOnChildren(food_list);
					}
					
				} else {

					// Only the "error" and "noRecord" codes produce a message; any other failure
					// code stays silent.
					if ("error".equals(result.getErrorCode())) {
						onBaseActivityListener.toast("数据请求发生异常");
					} else if("noRecord".equals(result.getErrorCode())){
						onBaseActivityListener.toast("没有数据");
					}
				}

				break;

			case -1:
				// The callback has already closed the dialog; closing it again here does no harm.
				onBaseActivityListener.dismissMDialog();
				onBaseActivityListener.toast("获取数据失败");
				break;
			}

		}
	};

	
	/**
	 * Handles both tabs. It highlights the chosen tab in green with white text and greys the other
	 * with black text. It then points the top list at personal or family history and changes the
	 * date column heading to match.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_persion_layout:

			tab_persion_layout.setBackgroundColor(0xff60d654);
			tab_family_layout.setBackgroundColor(0xffd8d8d8);
			tab_persion.setTextColor(0xffffffff);
			tab_family.setTextColor(0xff000000);
			
			// The top list is rebound each time, so a tab shows whatever list the latest response
			// stored.
			persionAdapter = new Risk_PersionAdapter(AnyCheckApplication.getInstance().healthManagerContext, myDiseases);
			persion_list.setAdapter(persionAdapter);
			new ScrollView_ListView().setListViewHeightBasedOnChildren(persion_list);
			persionAdapter.notifyDataSetChanged();
			risk_date.setText("确诊时间");
			break;
		case R.id.tab_family_layout:
			tab_family_layout.setBackgroundColor(0xff60d654);
			tab_persion_layout.setBackgroundColor(0xffd8d8d8);
			tab_persion.setTextColor(0xff000000);
			tab_family.setTextColor(0xffffffff);
			
			persionAdapter = new Risk_PersionAdapter(AnyCheckApplication.getInstance().healthManagerContext, familyDiseases);
			persion_list.setAdapter(persionAdapter);
			new ScrollView_ListView().setListViewHeightBasedOnChildren(persion_list);
			persionAdapter.notifyDataSetChanged();
			risk_date.setText("患病情况");
			break;
		}
	}
	

	public void initmPopupWindowView() {

		// 获取自定义布局文件的视图
		View customView = getActivity().getLayoutInflater().inflate(R.layout.manage_popview, null, false);
		// 创建PopupWindow实例
		popupwindow = new PopupWindow(customView, DensityUtil.getScreenWidth(getActivity()) * 2 / 9, DensityUtil.getScreenHeight(getActivity()) / 18);
		initPopViews(customView);
		// 设置动画效果
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// Being focusable, together with the background drawable set below, lets a touch outside
		// the popup close it.
		popupwindow.setFocusable(true);

		popupwindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 初始化PopupWindow视图
	 * 
	 * @param customView
	 */
	private void initPopViews(View customView) {

		TextView title = (TextView) customView.findViewById(R.id.text1);
		// The label names the view a click will switch to, so it alternates as count grows.
		if (count % 2 == 0) {
			title.setText("上次结果");
		} else {

			title.setText("本次结果");
		}
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (count % 2 == 0) {
					// The view only switches when there are check points to show, but count still
					// advances below, so the label keeps alternating.
					if (checkPoints.size() > 0) {
						risk_result.setText("上次结果");
						// LastTime tells the check-point adapter which result set its rows should
						// display.
						dangerAdapter.LastTime = true ;
						dangerAdapter.notifyDataSetChanged();
					}
				} else {
					if (checkPoints.size() > 0) {
						risk_result.setText("本次结果");
						dangerAdapter.LastTime = false ;
						dangerAdapter.notifyDataSetChanged();
					}

				}
				count++;
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					// Clearing the reference makes the next tap on risk_result build a new popup
					// whose label reflects the updated count.
					popupwindow = null;
				}
			}
		});
	}



}
