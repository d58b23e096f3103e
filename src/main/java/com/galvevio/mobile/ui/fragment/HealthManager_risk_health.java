/*
 * Shows a health risk assessment screen with the user's details from the application object, a
 * list of check points, an age comparison and a score marker. InitViews finds the views, sets the
 * click handlers and posts one request. callbackData passes the response to mHandler, which fills
 * the views and swaps in a new adapter. Two popups share state with the adapter: the score popup
 * toggles its LastTime flag by the parity of count, and the improvement popup sets its improve
 * index and relabels the trigger text. Views are looked up on the host activity, so InitViews must
 * run once this fragment's layout is attached there.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.Risk_HealthAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.RiskAssesHealthBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.DensityUtil;
import com.galvevio.mobile.util.ScrollView_ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class HealthManager_risk_health extends Fragment{
	
	
	private OnBaseActivityListener onBaseActivityListener;
	private AnyCheckApplication appContext;
	private TextView manage_name;
	private TextView manage_sex;
	private TextView manage_age;
	private TextView manage_Idcard;
	private TextView health_age;
	private TextView health_point;
	private TextView health_evaluation_age;
	private TextView health_ideal_age;
	private TextView health_space_age;
	private ListView health_list;
	private TextView health_evaluation_age_text;
	private TextView health_ideal_age_text;
	private TextView health_space_age_text;
	private List<RiskAssesHealthBean.HealthcheckPointsbean> checkPoints;
	private Risk_HealthAdapter dangerAdapter;
	private PopupWindow popupwindow;
	private PopupWindow popupwindow2;
	private int count;
	private TextView health_Introduct;
	private TextView health_Analysis;
	private TextView risk_result;
	private LinearLayout risk_hresult_linear;
	private LinearLayout risk_lresult_linear;
	private String title1 = "立即改善";
	private String title2 = "继续改善";
	private String title3 = "努力保持";
	private ImageView xiaoren1;
	private ImageView xiaoren2;
	private ImageView xiaoren3;
	private ImageView xiaoren4;
	private TextView immediate;
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) { 
		View view = inflater.inflate(R.layout.fragment_risk_health, container, false);
		return view;
	} 
	
	@Override 
	public void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState); 
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host activity does not implement
		// OnBaseActivityListener; the listener supplies the loading dialog and the toasts used
		// below.
		onBaseActivityListener = (OnBaseActivityListener) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because every view is found through the activity,
		// which holds this fragment's layout only after onCreateView has returned it.
		InitViews();
	}
	
	private void InitViews() {
		appContext = AnyCheckApplication.getInstance();
		manage_name = (TextView) getActivity().findViewById(R.id.hmanage_habit_name);
		manage_sex = (TextView) getActivity().findViewById(R.id.hmanage_habit_sex);
		manage_age = (TextView) getActivity().findViewById(R.id.hmanage_habit_age);
		manage_Idcard = (TextView) getActivity().findViewById(R.id.hmanage_habit_number);
		risk_hresult_linear = (LinearLayout) getActivity().findViewById(R.id.risk_hresult_linear);
		risk_lresult_linear = (LinearLayout) getActivity().findViewById(R.id.risk_lresult_linear);
		
		// Name, sex and account number come from the application singleton; age is filled in only
		// when the response arrives.
		manage_name.setText(appContext.username);
		manage_sex.setText(appContext.sex);
		manage_Idcard.setText(appContext.accountNo);
		
		xiaoren1 = (ImageView) getActivity().findViewById(R.id.xiaoren1);
		xiaoren2 = (ImageView) getActivity().findViewById(R.id.xiaoren2);
		xiaoren3 = (ImageView) getActivity().findViewById(R.id.xiaoren3);
		xiaoren4 = (ImageView) getActivity().findViewById(R.id.xiaoren4);
		
		health_list = (ListView) getActivity().findViewById(R.id.health_list);
		health_age = (TextView) getActivity().findViewById(R.id.health_age);
		health_point = (TextView) getActivity().findViewById(R.id.point);
		health_evaluation_age = (TextView) getActivity().findViewById(R.id.health_evaluation_age);
		health_ideal_age = (TextView) getActivity().findViewById(R.id.health_ideal_age);
		health_space_age = (TextView) getActivity().findViewById(R.id.health_space_age);
		health_evaluation_age_text = (TextView) getActivity().findViewById(R.id.health_evaluation_age_text);
		health_ideal_age_text = (TextView) getActivity().findViewById(R.id.health_ideal_age_text);
		health_space_age_text = (TextView) getActivity().findViewById(R.id.health_space_age_text);
		risk_result = (TextView) getActivity().findViewById(R.id.risk_hresult);
		risk_result.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A second tap closes an open popup; otherwise a fresh popup is built on each tap,
				// so its label follows the current count.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					return;
				} else {
					initmPopupWindowView();
					popupwindow.showAsDropDown(risk_hresult_linear,
							0, 2);
				}
				
			}
		});
		immediate = (TextView) getActivity().findViewById(R.id.immediate);
		immediate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupwindow2 != null && popupwindow2.isShowing()) {
					popupwindow2.dismiss();
					return;
				} else {
					initmPopupWindowView2();
					popupwindow2.showAsDropDown(risk_lresult_linear,
							0, 2);
				}
				
			}
		});
		// Starts with an empty list so the adapter below can be set before the response arrives; a
		// successful response replaces both the list and the adapter.
		checkPoints = new ArrayList<RiskAssesHealthBean.HealthcheckPointsbean>();		//数据的封装
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountId", appContext.accountId+"");
		map.put("assessType", "lifeInfo");
		try {
			onBaseActivityListener.showMDialog("加载中...");
			// The response is delivered to callbackData, which also dismisses the loading dialog
			// shown above.
			AnsynHttpRequest.requestByPost(getActivity(),
					"https://app.healthsvc.example/health/risk/assess", "", callbackData, 24,
					map, false, false, new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dangerAdapter = new Risk_HealthAdapter(AnyCheckApplication
				.getInstance().healthManagerContext,checkPoints);//数据的封装
		health_list.setAdapter(dangerAdapter);						//为listview设置数据的适配器
		ScrollView_ListView listview = new ScrollView_ListView();
		listview.setListViewHeightBasedOnChildren(health_list);
		
	}
	
	/**
	 * 初始化弹出框
	 */
	public void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = getActivity().getLayoutInflater().inflate(
				R.layout.manage_popview, null, false);
		// 创建PopupWindow实例,宽高按屏幕尺寸计算
		popupwindow = new PopupWindow(customView,
				DensityUtil.getScreenWidth(getActivity()) * 2 / 9,
				DensityUtil.getScreenHeight(getActivity()) / 18);
		// 初始化弹出框的内容视图
		initPopViews(customView);
		// 设置动画效果
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// A focusable popup takes touch and key input, so the back key closes it.
		popupwindow.setFocusable(true);

		// 点击其他地方消失
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	/**
	 * The single option names the mode the list is not showing: an even count offers the previous
	 * score, an odd count the current one. Example: with count 0 the popup shows 上次得分; tapping it
	 * sets LastTime true and count becomes 1, so the next popup offers 本次得分. count increments even
	 * when the list is empty, though the label and the adapter then stay unchanged.
	 */
	private void initPopViews(View customView) {
		TextView title = (TextView) customView.findViewById(R.id.text1);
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
				if (count % 2 == 0) {
					if (checkPoints.size() > 0) {
						risk_result.setText("上次得分");
						dangerAdapter.LastTime = true;
						dangerAdapter.notifyDataSetChanged();
					}
				} else {
					if (checkPoints.size() > 0) {
						risk_result.setText("本次得分");
						dangerAdapter.LastTime = false;
						dangerAdapter.notifyDataSetChanged();
					}
				}
				count++;
				// 关闭弹出框
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					// With the reference nulled, the trigger's check sees null and builds a new
					// popup on the next tap.
					popupwindow = null;
				}

			}
		});
	}
	
	/**
	 * Height is a ninth of the screen against the first popup's eighteenth because this popup
	 * holds two options. On a 1080x1920 screen both popups are 240 px wide, this one 213 px high
	 * and the first 106 px.
	 */
	public void initmPopupWindowView2() {
		// 获取自定义布局文件的视图
		View customView = getActivity().getLayoutInflater().inflate(
				R.layout.manage_popview2, null, false);
		// 创建PopupWindow实例,宽高按屏幕尺寸计算
		popupwindow2 = new PopupWindow(customView,
				DensityUtil.getScreenWidth(getActivity()) * 2 / 9,
				DensityUtil.getScreenHeight(getActivity()) /9);
		// 初始化弹出框的内容视图
		initPopViews2(customView);
		// 设置动画效果
		popupwindow2.setAnimationStyle(R.style.AnimationFade);
		popupwindow2.setFocusable(true);

		// 点击其他地方消失
		popupwindow2.setBackgroundDrawable(new BitmapDrawable());
	}
	
	/**
	 * improve indexes title1, title2 and title3 as 0, 1 and 2. The chosen title goes on immediate
	 * and the other two fill htext1 and htext2 in order. Example: improve 1 puts 继续改善 on immediate
	 * and offers 立即改善 and 努力保持. Any other value leaves all three texts as they were.
	 */
	private void initPopViews2(View customView) {
		final TextView title = (TextView) customView.findViewById(R.id.htext1);
		final TextView htitle2 = (TextView) customView.findViewById(R.id.htext2);
		switch (dangerAdapter.improve) {
		case 0:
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
		default:
			break;
		}
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no check points the tap only closes the popup. Otherwise the tapped label's
				// index becomes improve, and the three labels are rearranged in the same order
				// initPopViews2 uses when it builds the popup.
				if (checkPoints.size()>0) {
				if (title.getText().equals(title1)) {
					dangerAdapter.improve = 0;
					title.setText(title2);
					htitle2.setText(title3);
					immediate.setText(title1);
				} else if (title.getText().equals(title2)){
					dangerAdapter.improve = 1;
					title.setText(title1);
					htitle2.setText(title3);
					immediate.setText(title2);
				} else if (title.getText().equals(title3)){
					dangerAdapter.improve = 2;
					title.setText(title1);
					htitle2.setText(title2);
					immediate.setText(title3);
				}
				dangerAdapter.notifyDataSetChanged();
				}
				// 关闭弹出框
				if (popupwindow2 != null && popupwindow2.isShowing()) {
					popupwindow2.dismiss();
					popupwindow2 = null;
				}

			}
		});
		// Does the same as the htext1 handler, matching on this view's text instead.
		htitle2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkPoints.size()>0) {
				if (htitle2.getText().equals(title1)) {
					dangerAdapter.improve = 0;
					title.setText(title2);
					htitle2.setText(title3);
					immediate.setText(title1);
				} else if (htitle2.getText().equals(title2)){
					dangerAdapter.improve = 1;
					title.setText(title1);
					htitle2.setText(title3);
					immediate.setText(title2);
				} else if (htitle2.getText().equals(title3)){
					dangerAdapter.improve = 2;
					title.setText(title1);
					htitle2.setText(title2);
					immediate.setText(title3);
				}
				dangerAdapter.notifyDataSetChanged();
				}
				// 关闭弹出框
				if (popupwindow2 != null && popupwindow2.isShowing()) {
					popupwindow2.dismiss();
					popupwindow2 = null;
				}

			}
		});
	}
	
	/**
	 * 获取测评信息列表
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			onBaseActivityListener.dismissMDialog();
			if (data != null) {
				try {
					mHandler.obtainMessage((int) 1, data).sendToTarget();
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

	/**
	 * 异步加载
	 */
	private Handler mHandler = new Handler() {

		// The Handler is built with the no-argument constructor, so messages run on the looper of
		// the thread that constructed the fragment, and the views are updated there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ResultInfo result = (ResultInfo) msg.obj;
				if (result.getResult()) {
					String json = result.getDataJson();
					RiskAssesHealthBean riskBean = RiskAssesHealthBean.getRiskAssessFromJson(json);
					// checkPoints is taken from a static field on RiskAssesHealthBean that the
					// parse above fills. An empty list keeps the old adapter, but the scores and
					// ages below are still shown.
					if (RiskAssesHealthBean.checkPoints.size() > 0) {
						checkPoints = RiskAssesHealthBean.checkPoints;
						dangerAdapter = new Risk_HealthAdapter(AnyCheckApplication
								.getInstance().healthManagerContext,checkPoints);//数据的封装
						health_list.setAdapter(dangerAdapter);						//为listview设置数据的适配器
						ScrollView_ListView listview = new ScrollView_ListView();
						listview.setListViewHeightBasedOnChildren(health_list);
					}
					health_point.setText(riskBean.score + "分");
					// The score picks one of four figures by quarter, and each range excludes its
					// lower bound. A score of 60 falls in (50,75] and marks xiaoren3, 25 marks
					// xiaoren1, and 0 or any value outside (0,100] marks none. A figure set by an
					// earlier response is not cleared.
					float scoreValue = Float.parseFloat(riskBean.score);
					if (0<scoreValue && scoreValue<=25) {
						xiaoren1.setImageResource(R.drawable.xiaoren);
					} else if (25<scoreValue&&scoreValue<=50) {
						xiaoren2.setImageResource(R.drawable.xiaoren);
					} else if (50<scoreValue&&scoreValue<=75){
						xiaoren3.setImageResource(R.drawable.xiaoren);
					} else if (75<scoreValue&&scoreValue<=100){
						xiaoren4.setImageResource(R.drawable.xiaoren);
					}
					health_age.setText(riskBean.age + " 岁");
					health_evaluation_age.setText(riskBean.commentAge + "岁");
					health_ideal_age.setText(riskBean.idealAge + "岁");
					health_space_age.setText(riskBean.moreAge + "岁");
					manage_age.setText(riskBean.age + "");
					health_evaluation_age_text.setText(riskBean.comment+"");
					health_ideal_age_text.setText(riskBean.idealComment+"");
					health_space_age_text.setText(riskBean.moreComment+"");
					
				} else {
					String errorCode = result.getErrorCode();
					// Error codes other than these two show nothing.
					if ("error".equals(errorCode)) {
						onBaseActivityListener.toast("数据请求发生异常");
					} else if ("noRecord".equals(errorCode)) {
						onBaseActivityListener.toast("没有数据");
					}
				}
				break;
			case -1:
				// Dismisses the dialog again in case it is still showing, then reports the
				// failure.
				onBaseActivityListener.dismissMDialog();
				onBaseActivityListener.toast("获取数据失败");
				break;
			}

		}
	};
}
