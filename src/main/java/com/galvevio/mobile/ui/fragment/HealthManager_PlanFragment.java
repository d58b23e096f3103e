/*
 * Loads and shows a user's health intervention plan. On activity creation it wires the host
 * activity's header, shows a loading dialog and posts an account-id request; the callback hands
 * the result to a main handler. On success the handler stores the per-year plan list, looks up the
 * current year and week in it, and either swaps in a detail fragment for that week or toasts that
 * there is no plan this week. The header arrow toggles a popup listing the yearly plans over a
 * dimmed window; the popup is rebuilt on each opening and gets the current year list.
 */
package com.galvevio.mobile.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.PlanListviewAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.HealthPlanBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.DensityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * The host activity must implement OnBaseActivityListener, since onAttach casts it and
 * onActivityCreated already uses it to show the loading dialog.
 */
public class HealthManager_PlanFragment extends Fragment implements View.OnClickListener {
	
	private LinearLayout plan_week;
	private PlanListviewAdapter mListViewAdapter;
	private LinearLayout plan_year;
	private TextView plan_week_title,nextarget,nextfocus,nextplan,plan_year_title,plan_year_content;
	private TextView lastweek;
	private TextView header_title,header_back;
	private ImageView header_arrow;
	/**
	 * Null until the arrow is first tapped; each opening assigns a new instance, and a touch on
	 * its root view sets it back to null.
	 */
	private PopupWindow popupwindow;
	private Animation rotateAnimation;
	private ListView plan_listview;
	/**
	 * Each entry maps "year" (compared as a string with the current year) and "appWeekPlans" (a
	 * list of week beans); the whole list is replaced by the response, and a popup built after
	 * that shows the new data.
	 */
	private List<HashMap<String,Object>>yearMap;
	
	private AnyCheckApplication appContext;
	private OnBaseActivityListener onBaseActivityListener;
	private FragmentManager mFragmentManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_plan,container,false);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		appContext = AnyCheckApplication.getInstance();
		mFragmentManager = getActivity().getSupportFragmentManager();
		// The header views belong to the activity's layout, not this fragment's view, so they are
		// looked up through getActivity().
		header_back = (TextView) getActivity().findViewById(R.id.header_back);
		header_title = (TextView) getActivity().findViewById(R.id.header_title);
		header_arrow = (ImageView) getActivity().findViewById(R.id.header_arrow);
		header_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});
		header_arrow.setVisibility(View.VISIBLE);
		header_arrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping the arrow toggles the popup; dismiss() also fires the popup's dismiss
				// listener, which plays the reverse rotation again and restores the window alpha.
				if(popupwindow!=null && popupwindow.isShowing()){
					rotateAnimation =AnimationUtils.loadAnimation(getActivity(), R.anim.arrow_rotate_f);
        	   	 	rotateAnimation.setFillAfter(true);
        	   	 	header_arrow.startAnimation(rotateAnimation);
        	   	 	popupwindow.dismiss();
				}else{
					initmPopupWindowView();
	        	   	popupwindow.showAsDropDown(view, 0, 5);

	        	   	rotateAnimation =AnimationUtils.loadAnimation(getActivity(), R.anim.arrow_rotate);
	        	   	rotateAnimation.setFillAfter(true);
	        	   	header_arrow.startAnimation(rotateAnimation);
	        	   	setBackGroundDard(true);
				}
			}

		});
		header_title.setText("干预计划");
		// Starts empty so a popup opened before the response arrives still gets a non-null list.
		yearMap = new ArrayList<HashMap<String,Object>>();
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("accountId", String.valueOf(appContext.accountId));

		// This dialog is dismissed when the handler gets what 1 or -1.
		onBaseActivityListener.showMDialog("加载中...");
		try {
			AnsynHttpRequest.requestByPost(getActivity(), "https://app.example/health/plan/list", "", callbackData, 51, map,false,false,new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the activity does not implement the listener
		// interface.
		onBaseActivityListener = (OnBaseActivityListener) activity;
		super.onAttach(activity);
	}

	private void initPopViews(View customView){
		plan_listview = (ListView)customView.findViewById(R.id.plan_listview);
		// Runs after popupwindow is assigned in initmPopupWindowView, so the adapter gets the
		// popup just created.
		mListViewAdapter = new PlanListviewAdapter(getActivity(),mFragmentManager,popupwindow,yearMap);
		plan_listview.setAdapter(mListViewAdapter);
		mListViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 创建popupWindow
	 */
	public void initmPopupWindowView() {
		// # 获取自定义布局文件的视图
		View customView = getActivity().getLayoutInflater().inflate(R.layout.plan_popview,
				null, false);
		// Full screen width and 7/10 of the screen height; for example, a 1920 px tall screen
		// gives 1920*7/10 = 1344 px.
		popupwindow = new PopupWindow(customView, DensityUtil.getScreenWidth(getActivity()),DensityUtil.getScreenHeight(getActivity())*7/10);
		initPopViews(customView);
		// # 设置动画
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		popupwindow.setFocusable(true);
		// # popupwindow消失时还原箭头和背景
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every close, whether from the arrow, a touch or onClick, so the arrow
				// and the window dimming are always reset here.
				rotateAnimation =AnimationUtils.loadAnimation(getActivity(), R.anim.arrow_rotate_f);
	    	   	rotateAnimation.setFillAfter(true);
	    	   	header_arrow.startAnimation(rotateAnimation);
				setBackGroundDard(false);
			}

		});
		// # 点击其他地方消失
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed after the popup is closed.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Any click routed here first closes an open popup.
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
		}
		switch (v.getId()) {
		case R.id.plan_week:
		}
	}
	
	/**
	 * Non-null data is posted as what 1 with the data as obj; null data is posted with what set to
	 * the url argument, and the handler acts only on 1 and -1.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			if (data != null) {
				try {
					// The Handler was built with no looper argument, so it runs on the looper of
					// the thread that constructed the fragment.
					mHandler.obtainMessage(1, data).sendToTarget();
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
	 * 主handler
	 * 
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onBaseActivityListener.dismissMDialog();
				// obj holds the object produced by the ResultInfoParser passed with the request.
				ResultInfo info = (ResultInfo) msg.obj;
				if (info.getResult()) {
					// 请求数据成功
					String mjson = info.getDataJson();
					if (null != mjson) {
						HealthPlanBean respone = HealthPlanBean.getPlanFromJson(mjson);
						// An empty yearDatas list leaves the previous yearMap in place.
						if(respone.yearDatas.size()>0){
							yearMap=respone.yearDatas;
							
							Calendar c = Calendar.getInstance();    //获得当前日历对象
							c.setTime(new Date());                            //设置为当前系统时间
							// WEEK_OF_YEAR follows the default locale's first day of the week and
							// minimal days; early January can fall in week 52 or 53 of the
							// previous year, and then no plan matches.
							int weekNum = c.get(Calendar.WEEK_OF_YEAR);
							System.out.println(weekNum+"----------------------weekNum");
							if(yearMap.size()>0){
								for (int i = 0; i < yearMap.size(); i++) {
									System.out.println(yearMap.get(i).get("year")+"----------------------weekNum");
									// Only the entry whose "year" equals the current year is checked.
									if(yearMap.get(i).get("year").equals(String.valueOf(c.get(Calendar.YEAR)))){
										List<HealthPlanBean.weekBean> weekPlans=(List<HealthPlanBean.weekBean>)yearMap.get(i).get("appWeekPlans");
										// Each week plan of that year is compared with the
										// current week. Its week string must parse as an int,
										// or parseInt throws.
										int idx = -1;
										for (int j = 0; j < weekPlans.size(); j++) {
											// The week string is parsed before comparing, so "07"
											// matches weekNum 7.
											if (weekNum == Integer.parseInt(weekPlans.get(j).week)) {
												idx = j;
												break;
											}
										}
										if(idx>=0){
											FragmentTransaction fragmentTransaction=mFragmentManager.beginTransaction();
										    HealthManager_PlanDetailFragment planDetail = new HealthManager_PlanDetailFragment();
										    planDetail.setId(weekPlans.get(idx).weekPlanId, weekPlans.get(idx).week);
										    appContext.YEAR = false;
										    // replace removes whatever fragment is currently in
										    // plan_content.
										    fragmentTransaction.replace(R.id.plan_content, planDetail);
										    // The commit is allowed even after the activity has
										    // saved its state.
										    fragmentTransaction.commitAllowingStateLoss();
										}else{
											// The toast is shown through the application's
											// healthManagerContext, not through this fragment's
											// activity.
											Toast.makeText(AnyCheckApplication.getInstance().healthManagerContext, "本周暂无计划", Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						}
					}
				} else {
					// The dialog is already dismissed; only "error" and "noRecord" get a message,
					// and any other code shows nothing.
					String errorCode = info.getErrorCode();
					if (errorCode.equals("error")) {
						// 系统异常
						onBaseActivityListener.toast("数据请求发生异常");

					} else if (errorCode.equals("noRecord")) {
						// 用户名不存在
						onBaseActivityListener.toast("该用户不存在");
					}
				}
				break;
			// Request failure: the dialog is closed and a generic failure toast is shown.
			case -1:
				onBaseActivityListener.dismissMDialog();
				onBaseActivityListener.toast("获取数据失败");
				break;
			}
		}
	};
	/**
	 * Dims the whole activity window to alpha 0.6 while the popup is open and resets it to 1;
	 * setAttributes must be called, because editing the params object alone does not change the
	 * window.
	 */
	private void setBackGroundDard(boolean dark) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		if(dark){
			lp.alpha=0.6f;
		}else{
			lp.alpha=1f;
		}
		getActivity().getWindow().setAttributes(lp);
	}
}
