/*
 * Shows the hypertension risk assessment detail for one record. onCreate binds the views and fills
 * name, sex and account number from the application singleton, then posts the effectId from the
 * intent with assessType "hypertension". The callback forwards the reply to mHandler, which parses
 * it into RiskAssesPresureBean and fills the factor list, summary, advice text, level gauge and
 * coloured title. Tapping the result label opens a small popup that switches the factor adapter
 * between last and current results, and the parity of count tracks which one is shown.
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
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.Risk_PreAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.RiskAssesPresureBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.ui.BaseActivity;
import com.galvevio.mobile.util.DensityUtil;
import com.galvevio.mobile.util.ScrollView_ListView;
import com.galvevio.mobile.view.SugarfengxianView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/***
 * 高血压评估详情页
 */
public class HealthManager_effect_Gaoxueya_Activity extends BaseActivity {

	// 异常等级1-5的颜色--超高,高,中等,低,超低
	private int color_superhigh = 0xFFFF2D2D;
	private int color_high = 0xFFFF9224;
	private int color_medium = 0xFFFFDC35;
	private int color_low = 0xFF97CBFF;
	private int color_superlow = 0xFF00DB00;
	/**
	 * Ordered from lowest to highest risk, so index Plevel - 1 picks the level colour, e.g. Plevel
	 * 5 gives index 4, color_superhigh, and Plevel 1 gives color_superlow.
	 */
	int colors[] = { color_superlow, color_low, color_medium, color_high,
			color_superhigh };
	private ObserverCallBack callbackData; // 接口回调

	// 风险等级
	private TextView risk_result;
	private TextView prisk_title, zongjie, manage_name, manage_age,
			manage_sex, manage_Idcard, header_title,prisk_level;
	private EditText read_pre;

	// 影响因素以及总结
	private ListView yingsu_list;
	private AnyCheckApplication appContext;
	private OnBaseActivityListener onBaseActivityListener;
	private LinearLayout risk_result_linear;
	private TextView backImage;
	/** 1-5风险等级 */
	private SugarfengxianView SugarView;
	private PopupWindow popupwindow;
	private Risk_PreAdapter dangerAdapter;
	/**
	 * Even count means the popup offers the last result, odd means it offers the current one; each
	 * tap on the popup label adds one.
	 */
	private int count; // 用来控制切换上次/本次结果
	/**
	 * Starts as an empty list in InitViews, so the label's click check fails until a non-empty
	 * factor list has arrived and replaced it.
	 */
	private List<RiskAssesPresureBean.PresurePointsbean> checkPoints;
	private TextView risk_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView, and the views must exist
		// before InitViews looks them up; InitHttp runs after InitViews because it writes to
		// header_title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_effect_pre_detail);
		InitViews();
		InitHttp();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void InitHttp() {
		callbackData = new ObserverCallBack() {

			@Override
			public void back(AutoType data, int url) {
				Log.e("zz", "111111===>" + data);
				Log.e("zz", "111111url===>" + url);
				showMyDialog(false);
				if (data != null) {// 返回类型正确，不为空的话
					try {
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
		// Both values come from the starting intent; a missing date shows as the text "null"
		// because of the string concatenation.
		String date = getIntent().getStringExtra("date");
		String effectId = getIntent().getStringExtra("effectId");
		header_title.setText(date + "");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("effectId", effectId);
		map.put("assessType", "hypertension");
		try {
			showMyDialog(true);
			// Request code 802 comes back to the callback as its url argument.
			AnsynHttpRequest.requestByPost(
					HealthManager_effect_Gaoxueya_Activity.this,
					"https://app.service.example/health/effect/assess/detail", "",
					callbackData, 802, map, false, false,
					new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void InitViews() {
		appContext = AnyCheckApplication.getInstance();
		manage_name = (TextView) findViewById(R.id.egmanage_habit_name);
		manage_sex = (TextView) findViewById(R.id.egmanage_habit_sex);
		manage_age = (TextView) findViewById(R.id.egmanage_habit_age);
		manage_Idcard = (TextView) findViewById(R.id.egmanage_habit_number);
		header_title = (TextView) findViewById(R.id.header_title);
		manage_name.setText(appContext.username);
		manage_sex.setText(appContext.sex);
		manage_Idcard.setText(appContext.accountNo);
		risk_result_linear = (LinearLayout) findViewById(R.id.risk_presult_linear);
		prisk_title = (TextView) findViewById(R.id.prisk_title);
		SugarView = (SugarfengxianView) findViewById(R.id.pSugarView);
		yingsu_list = (ListView) findViewById(R.id.pyingsu_list);
		read_pre = (EditText) findViewById(R.id.pread_sugar);
		risk_result = (TextView) findViewById(R.id.prisk_result);
		risk_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the popup: dismisses it if showing, otherwise builds a new one and drops
				// it 2 pixels below the result row.
				if (checkPoints.size() > 0) {
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
					} else {
						initmPopupWindowView();
						popupwindow.showAsDropDown(risk_result_linear, 0, 2);
					}
				}

			}
		});
		zongjie = (TextView) findViewById(R.id.pzongjie);
		checkPoints = new ArrayList<RiskAssesPresureBean.PresurePointsbean>();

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

	}

	private void initPopViews(View customView) {

		TextView title = (TextView) customView.findViewById(R.id.text1);

		// The label names the result that is not currently shown, so tapping it switches to that
		// one.
		if (count % 2 == 0) {
			title.setText("上次结果");
		} else {
			title.setText("本次结果");
		}

		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Even count switches the adapter to last-time data and odd count back to current
				// data; the popup is then dismissed and nulled so the next click rebuilds it with
				// the new label.
				if (count % 2 == 0) {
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
					popupwindow = null;
				}
			}
		});
	}

	/**
	 * 初始化弹出窗口
	 */
	public void initmPopupWindowView() {
		View customView = getLayoutInflater().inflate(R.layout.manage_popview,
				null, false);
		// Sized from the screen with integer division, e.g. a 1080x1920 screen gives 240 by 106
		// pixels.
		popupwindow = new PopupWindow(customView,
				DensityUtil.getScreenWidth(this) * 2 / 9,
				DensityUtil.getScreenHeight(this) / 18);
		initPopViews(customView);
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		popupwindow.setFocusable(true);
		// A background drawable lets a focusable PopupWindow close when the user touches outside
		// it.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/*****
	 * 消息机制
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ResultInfo result = (ResultInfo) msg.obj;
				if (result.getResult()) {// 访问数据成功
					String dataJson = result.getDataJson();
					if (dataJson != null) {// 访问的数据为不空的话
						RiskAssesPresureBean riskBean = RiskAssesPresureBean
								.getRiskAssessFromJson(dataJson);
						// Reads the static PresurePoints list rather than a field of riskBean, and
						// swaps in the adapter only when it has entries, so an empty list keeps
						// the list view as it was.
						if (RiskAssesPresureBean.PresurePoints.size() > 0) {
							checkPoints = RiskAssesPresureBean.PresurePoints;
							dangerAdapter = new Risk_PreAdapter(
									HealthManager_effect_Gaoxueya_Activity.this,
									checkPoints);
							yingsu_list.setAdapter(dangerAdapter);
							// Sets the list's height from its rows so every factor shows inside
							// the scrolling page.
							new ScrollView_ListView()
									.setListViewHeightBasedOnChildren(yingsu_list);
						}
						zongjie.setText(riskBean.Pcomment);
						Spanned adviceText = Html
								.fromHtml("<font color='#E64444'>您患高血压的风险等级："
										+ "</font><br />"
										+ riskBean.PriskLevel
										+ "<br /><br /><font color='#E64444'>当前风险："
										+ "</font><br />"
										+ riskBean.Pcurrent
										+ "<br /><br /><font color='#E64444'>理想风险："
										+ "</font><br />" + riskBean.Pideal
										+ "<br />");
						read_pre.setText(adviceText);
						// Plevel runs 1 to 5 and is shifted to index 0 to 4, e.g. Plevel 3 selects
						// colors[2], the medium yellow, and gauge position 2.
						SugarView.setCurrentValue(colors[riskBean.Plevel - 1],
								riskBean.Plevel - 1);
						manage_age.setText(riskBean.age + "");
						Spanned level = null;
						// The font colours repeat the colors array for each level; any other level
						// leaves the title unchanged.
						switch (riskBean.Plevel) {
						case 1:// 极低风险
							level = Html.fromHtml(riskBean.Ptitle
									+ "<font color='#00DB00'> 极低风险</font>");
							prisk_title.setText(level);
							break;

						case 2:// 低风险
							level = Html.fromHtml(riskBean.Ptitle
									+ "<font color='#97CBFF'> 低风险</font>");
							prisk_title.setText(level);
							break;

						case 3:// 中等风险
							level = Html.fromHtml(riskBean.Ptitle
									+ "<font color='#FFDC35'> 中等风险</font>");
							prisk_title.setText(level);
							break;

						case 4:// 高风险
							level = Html.fromHtml(riskBean.Ptitle
									+ "<font color='#FF9224'> 高风险</font>");
							prisk_title.setText(level);
							break;

						case 5:// 极高风险
							level = Html.fromHtml(riskBean.Ptitle
									+ "<font color='#FF2D2D'> 极高风险</font>");
							prisk_title.setText(level);
							break;
						}

					}

				} else {// 访问改接口的请求失败
					// Only "error" and "noRecord" produce a toast; other error codes show nothing.
					String errorCode = result.getErrorCode();
					if ("error".equals(errorCode)) {
						toast("数据请求发生异常");
					} else if ("noRecord".equals(errorCode)) {
						toast("没有数据");
					}
				}
				break;
			// Hides the dialog again before telling the user the load failed.
			case -1:
				showMyDialog(false);
				toast("获取数据失败");
				break;
			}
		}

	};

}
