/*
 * Shows a diabetes risk assessment for the logged-in account. Once the host activity exists, it
 * binds views, fills name, sex and account number from the application object, and posts an
 * assessment request. The async callback passes the result to a Handler, which fills the factor
 * list, the summary, the gauge and a colour-coded level title. A popup opened from the result
 * label switches the adapter between last-time and this-time data, and a counter decides which way
 * each tap goes. onAttach must run first, because the callback and the handler use the listener it
 * stores.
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
import com.galvevio.mobile.adapter.Risk_SugarAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.RiskAssesSugarBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.DensityUtil;
import com.galvevio.mobile.util.ScrollView_ListView;
import com.galvevio.mobile.view.SugarfengxianView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 糖尿病风险评估
 */
public class HealthManager_risk_Sugar extends Fragment {
	private View mView;
	private OnBaseActivityListener onBaseActivityListener;
	private AnyCheckApplication appContext;
	private TextView manage_name, manage_age, manage_sex, manage_Idcard,
	risk_title,srisk_title,zongjie,risk_result;
	private LinearLayout risk_result_linear;
	private SugarfengxianView SugarView;
	private ListView yingsu_list;
	private List<RiskAssesSugarBean.checkPointsbean> checkPoints;
	private PopupWindow popupwindow;
	private EditText read_sugar;
	private Risk_SugarAdapter dangerAdapter;
	/**
	 * Parity sets the popup's direction. An even value offers switching to last time's result and
	 * an odd value offers this time's. Each tap on the popup item adds one.
	 */
	private int count;

	private int color_superhigh = 0xFFFF2D2D;
	private int color_high = 0xFFFF9224;
	private int color_medium = 0xffffdc35;
	private int color_low = 0xff97cbff;
	private int color_superlow = 0XFF00DB00;
	/**
	 * Indexed by level minus one, so level 1 maps to green (superlow) and level 5 maps to red
	 * (superhigh).
	 */
	int[] colors = { color_superlow, color_low, color_medium, color_high,
			color_superhigh };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_risk_sugar, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up through getActivity(), so the fragment layout must already be in the
		// activity. InitViews must run before InitHttp, because the request reads appContext and
		// the handler later writes into these views.
		InitViews();
		InitHttp();
		super.onActivityCreated(savedInstanceState);
	}

	private void InitViews() {
		appContext = AnyCheckApplication.getInstance();
		manage_name = (TextView) getActivity().findViewById(
				R.id.manage_habit_name);
		risk_result_linear = (LinearLayout) getActivity().findViewById(
				R.id.risk_result_linear);
		manage_sex = (TextView) getActivity().findViewById(R.id.manage_habit_sex);
		manage_age = (TextView) getActivity().findViewById(R.id.manage_habit_age);
		manage_Idcard = (TextView) getActivity().findViewById(
				R.id.manage_habit_number);
		manage_name.setText(appContext.username);
		manage_sex.setText(appContext.sex);
		manage_Idcard.setText(appContext.accountNo);
		SugarView = (SugarfengxianView) getActivity().findViewById(
				R.id.SugarView);
		yingsu_list = (ListView) getActivity().findViewById(R.id.yingsu_list);
		read_sugar = (EditText) getActivity().findViewById(R.id.read_sugar);
		srisk_title = (TextView) getActivity().findViewById(R.id.srisk_title);
		risk_result = (TextView) getActivity().findViewById(R.id.risk_result);
		// A tap closes the popup if it is showing. Otherwise it builds a new popup and drops it 2
		// px below risk_result_linear.
		risk_result.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					initmPopupWindowView();
					// // 显示窗口
					popupwindow.showAsDropDown(risk_result_linear, 0, 2);

				}
			}
		});
		zongjie = (TextView) getActivity().findViewById(R.id.zongjie);
		// Starts empty so the popup's size checks see zero until a non-empty response replaces the
		// list.
		checkPoints=new ArrayList<RiskAssesSugarBean.checkPointsbean>();
	}

	private void InitHttp() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountId", ""+ appContext.accountId);
		map.put("assessType", "diabetes");
		try {
			// The loading dialog is closed in the callback, whatever the outcome.
			onBaseActivityListener.showMDialog("加载中...");
			AnsynHttpRequest.requestByPost(getActivity(), "https://app.riskservice.example/health/risk/assess","", callbackData,
					280, map,false,false, new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onAttach(Activity activity) {
		// The host activity must implement OnBaseActivityListener, or this cast throws
		// ClassCastException.
		onBaseActivityListener = (OnBaseActivityListener) activity;
		super.onAttach(activity);
	}

	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {
			Log.e("zz","111111===>"+data);
			Log.e("zz","111111url===>"+url);
			onBaseActivityListener.dismissMDialog();
			if (data != null) {
				try {
					// View updates are routed through mHandler so they run on the thread whose
					// looper it was bound to when the fragment was constructed.
					mHandler.obtainMessage(1, data).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			} else {
				// A null result forwards the url argument as the message code. The handler acts
				// only on -1 and ignores any other code.
				Message msg=new Message();
				msg.what=url;
				mHandler.sendMessage(msg);
			}
		}

	};
	private void initPopViews(View customView) {
		TextView title = (TextView) customView.findViewById(R.id.text1);
		// The label names the view that tapping will switch to, not the view currently shown.
		if(count%2==0){
			title.setText("上次结果");
		}else{
			title.setText("本次结果");
		}
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Worked case: count is 0, so a tap sets LastTime true, relabels the result as
				// last time and makes count 1. The next popup then offers this time's result. With
				// an empty list only the counter moves.
				if (count%2 == 0) {
					if (checkPoints.size() > 0) {
						risk_result.setText("上次结果");
						dangerAdapter.LastTime=true;
						dangerAdapter.notifyDataSetChanged();
					}
				} else {
					if (checkPoints.size() > 0) {
						risk_result.setText("本次结果");
						dangerAdapter.LastTime=false;
						dangerAdapter.notifyDataSetChanged();
					}
				}
				count++;
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					// Nulling the popup makes the next tap on risk_result build a fresh one with
					// the updated label.
					popupwindow=null;
				}
			}
		});

	}
	public void initmPopupWindowView() {
		// // 获取自定义布局文件的视图
		View customView = getActivity().getLayoutInflater().inflate(R.layout.manage_popview,null, false);
		// // 创建PopupWindow实例
		popupwindow = new PopupWindow(customView, DensityUtil.getScreenWidth(getActivity()) *2 / 9,
				DensityUtil.getScreenHeight(getActivity()) / 18);
		initPopViews(customView);
		// // 设置动画效果
		 popupwindow.setAnimationStyle(R.style.AnimationFade);
		popupwindow.setFocusable(true);

		// A background drawable together with focusable lets a touch outside the popup or the back
		// key dismiss it.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());

	}


	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			String dataJson = "";
			switch (msg.what) {
			case 1:
				// msg.obj is cast to ResultInfo, so the parser given in InitHttp must produce one.
				ResultInfo result = (ResultInfo) msg.obj;
				if (result.getResult()) {
					dataJson = result.getDataJson();
					// The parser also fills the static RiskAssesSugarBean.checkPoints. The list
					// and adapter are replaced only when it is non-empty, so an empty response
					// keeps the earlier list.
					RiskAssesSugarBean bean = RiskAssesSugarBean.getRiskAssessFromJson(dataJson);
					if (RiskAssesSugarBean.checkPoints.size() > 0) {
						checkPoints = RiskAssesSugarBean.checkPoints;
						dangerAdapter = new Risk_SugarAdapter(
								AnyCheckApplication.getInstance().healthManagerContext,
								checkPoints);
						yingsu_list.setAdapter(dangerAdapter);
						// Resizes the list to the full height of its rows so all of them show
						// inside the enclosing scroll view.
						new ScrollView_ListView().setListViewHeightBasedOnChildren(yingsu_list);
					}
					zongjie.setText(bean.comment);
					Spanned sp = Html
							.fromHtml("<font color='#E64444'>您患糖尿病的风险等级："
									+ "</font><br />"
									+ bean.riskLevel
									+ "<br /><br /><font color='#E64444'>当前风险："
									+ "</font><br />"
									+ bean.current
									+ "<br /><br /><font color='#E64444'>理想风险："
									+ "</font><br />" + bean.ideal + "<br />");

					read_sugar.setText(sp);
					// bean.level is read as 1 to 5. For example, level 3 selects colors[2], the
					// medium yellow, and gauge position 2.
					SugarView.setCurrentValue(colors[bean.level - 1],bean.level - 1);
					manage_age.setText(""+bean.age);

					// Each suffix's hex colour matches the colors entry for the same level. Any
					// level outside 1 to 5 leaves the title unchanged.
					switch (bean.level) {
					case 1:
						Spanned rsp1 = Html.fromHtml(bean.title
								+ "<font color='#00DB00'>" + " 极低风险"
								+ "</font>");
						srisk_title.setText(rsp1);
						break;
					case 2:
						Spanned rsp2 = Html.fromHtml(bean.title
								+ "<font color='#97CBFF'>" + " 低风险"
								+ "</font>");
						srisk_title.setText(rsp2);
						break;
					case 3:
						Spanned rsp3 = Html.fromHtml(bean.title
								+ "<font color='#FFDC35'>" + " 中等风险"
								+ "</font>");
						srisk_title.setText(rsp3);
						break;
					case 4:
						Spanned rsp4 = Html.fromHtml(bean.title
								+ "<font color='#FF9224'>" + " 高风险"
								+ "</font>");
						srisk_title.setText(rsp4);
						break;
					case 5:
						Spanned rsp5 = Html.fromHtml(bean.title
								+ "<font color='#FF2D2D'>" + " 极高风险"
								+ "</font>");
						srisk_title.setText(rsp5);
						break;
					}

				} else {
					// Error codes other than these two produce no message.
					if("error".equals(result.getErrorCode())){
						onBaseActivityListener.toast("数据请求发生异常");
					}else if("noRecord".equals(result.getErrorCode())){
						onBaseActivityListener.toast("没有数据");
					}
				}
				break;

			// Code -1 comes only from the callback's null-data branch.
			case -1:
				onBaseActivityListener.dismissMDialog();
				onBaseActivityListener.toast("获取数据失败");
				break;
			}
		};

	};

}
