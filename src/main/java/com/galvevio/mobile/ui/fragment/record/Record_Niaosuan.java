/*
 * Shows a history of "ns" values as a line chart, with a two-page pager beneath it: one page for
 * the selected reading and one for advice text. onResume requests history records through
 * callbackData. A successful reply fills healthRecord, rebuilds the chart with initChartViews and
 * hands the newest record to CheckDataAdapter. The adapter passes that record to DataFragment,
 * which fills the reading text and colors the round progress bar, and to SuggestFragment, which
 * requests advice for the record's entityId. The advice reply comes back through the same
 * callbackData and is written into text views that the inner fragments store in the outer
 * fragment's fields.
 */
package com.galvevio.mobile.ui.fragment.record;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.ui.RiliActivityRecord;
import com.galvevio.mobile.ui.fragment.healthcheck4.FragmentBase;
import com.galvevio.mobile.ui.fragment.record.bean.HealthAdviceBean;
import com.galvevio.mobile.ui.fragment.record.bean.HealthRecordBean;
import com.galvevio.mobile.ui.fragment.record.bean.HealthRecordBean.HealthBean;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.view.ChartView;
import com.galvevio.mobile.view.ChartView.ChartData;
import com.galvevio.mobile.view.ChartView.IClickCallBack;
import com.galvevio.mobile.view.RoundProgressBar;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class Record_Niaosuan extends FragmentBase {

	private View mView;
	ChartView mChartView;
	CheckDataAdapter mAdapter;
	// 轮转组件
	ViewPager mPager;
	CirclePageIndicator mIndicator;
	private HealthRecordBean healthRecord;
	
	String dataJson;
	GraphicalView view;
	private LineChart xychart;
	XYSeries series;
	XYSeries seriesTwo;
	private String result;
	private String resultLevel;
	XYMultipleSeriesDataset mDataset;
	private TextView suggestTitle;
	private TextView suggestData;
	
	private TextView data1;
	private TextView data2;
	private TextView data3;
	private TextView tag1;
	private TextView tag2;
	private TextView tag3;
	private RoundProgressBar roundProgressBar;
	
	View.OnClickListener gOCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GraphicalView gv = (GraphicalView) v;
			SeriesSelection ss = gv.getCurrentSeriesAndPoint();
			if (ss != null) {
				int indext = ss.getPointIndex();
				double value1 = mDataset.getSeriesAt(0).getY(indext);
				double value2 = mDataset.getSeriesAt(1).getY(indext);
				Log.e("zz", "value1===>" + value1);
				Log.e("zz", "value2()===>" + value2);
				data1.setText(String.valueOf(value1));
				data2.setText(String.valueOf(value2));
			}
		}
	};

	@Override
	public void onDestroy() {
		// Resets the stored "hisDate" preference to an empty string each time this fragment is
		// destroyed.
		PreferenceUtil.getInstance(getActivity()).setPreference("hisDate", "");
		super.onDestroy();
	}

	

	@Override
	public void onResume() {
		// A non-empty appContext.startDate means a date range was chosen. That range is requested
		// with whole-day bounds and a page size of 100: start D becomes "D 00:00:00" and end E
		// becomes "E 23:59:59". Both dates are then cleared, so the next resume takes the else
		// branch.
		if (!appContext.startDate.equals("")) {
			showMyDialog(true);
			getHistoryData(appContext.startDate + " 00:00:00",
					appContext.endDate + " 23:59:59", "1", "100", "ns",
					"history", new ResultInfoParser(), callbackData);
			appContext.startDate = "";
			appContext.endDate = "";
		} else {
			// Without a chosen range, the empty date strings are passed as they are, with page "1"
			// and size "10".
			showMyDialog(true);
			getHistoryData(appContext.startDate, appContext.endDate, "1", "10",
					"ns", "history", new ResultInfoParser(), callbackData);
		}

		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_record_xueya, null);
		mChartView = (ChartView) mView.findViewById(R.id.chartView);
		mAdapter = new CheckDataAdapter(getChildFragmentManager());
		mPager = (ViewPager) mView.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) mView.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		final float density = getResources().getDisplayMetrics().density;
		mIndicator.setRadius(3 * density);

		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initChartViews() {
		// A null record, as set after a failed history reply, is replaced by an empty bean so the
		// chart is still rebuilt; healthDatas is then read without a null check.
		if (healthRecord == null) {
			healthRecord = new HealthRecordBean();
		}
		mChartView.clearData();
		final List<HealthBean> healthBeans = healthRecord.healthDatas;
		int size = healthBeans.size();
		// With no records, one bean is appended to the list itself. The chart still gets one x
		// label and one point, and the list held by healthRecord grows to size one.
		if (size == 0) {
			HealthBean bean = new HealthBean();
			bean.value = -1111;
			bean.createTime = "2014-01-01";
			healthBeans.add(bean);
			size = 1;
		}
		// X labels are each record's createTime in list order, so label i and point i come from
		// the same bean.
		String[] xLables = new String[size];
		for (int i = 0; i < size; i++) {
			xLables[i] = healthBeans.get(i).createTime;
		}
		// The y axis is labeled in six steps from 0 to 1000, matching the range and count passed
		// on the next line.
		mChartView.SetLables(xLables, new String[] { "0", "200", "400", "600",
				"800", "1000" });
		mChartView.setMaxNumbersAndCount(0, 1000, 5);

		

		// Three series are added in this order; only the second carries values, while the first
		// and third have empty lists and a blank title.
		ChartData chartSbps = new ChartData();
		chartSbps.title = " ";
		List<Pair<Float, Boolean>> sbpDass = new ArrayList<Pair<Float, Boolean>>();
		chartSbps.datas = sbpDass;
		mChartView.addChartData(chartSbps);

		ChartData chartTiwen = new ChartData();
		chartTiwen.color = 0xFF286490;
		chartTiwen.title ="尿酸/μmol/L";
		List<Pair<Float, Boolean>> tiwenData = new ArrayList<Pair<Float, Boolean>>();
		// Each record's value is cast to float and paired with false.
		for (int i = 0; i < size; i++) {
			tiwenData.add(new Pair<Float, Boolean>((float) healthBeans.get(i).value, false));
		}
		chartTiwen.datas = tiwenData;
		mChartView.addChartData(chartTiwen);

		ChartData chartSbp = new ChartData();
		chartSbp.title = " ";
		List<Pair<Float, Boolean>> sbpDas = new ArrayList<Pair<Float, Boolean>>();
		

		chartSbp.datas = sbpDas;
		mChartView.addChartData(chartSbp);

		mChartView.setClickCallBack(new IClickCallBack() {
			@Override
			public void clickData(int position) {
				// The bounds check skips positions beyond the current record list. The chosen
				// record is pushed to both pager pages, which also sends a new advice request.
				if (healthRecord != null
						&& position < healthRecord.healthDatas.size()) {
					HealthBean clickXueyaBean = healthRecord.healthDatas
							.get(position);
					mAdapter.setData(clickXueyaBean);
					mAdapter.notifyDataSetChanged();
					
				}

			}

			@Override
			public void clickLoadMore() {
				// Load more opens RiliActivityRecord; when this fragment resumes, onResume reads
				// appContext.startDate again.
				Intent intent = new Intent(getActivity(),
						RiliActivityRecord.class);
				startActivity(intent);

			}

		});
	}

	/**
	 * 历史数据回调
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, final int url) {
			Log.e(TAG, "callbackData===>" + data);
			Log.e(TAG, "callbackURL===>" + url);
			// The progress dialog shown in onResume is hidden for every reply, before the url id
			// chooses how the reply is handled.
			showMyDialog(false);
			switch (url) {
			case Constants.GET_ADVICE_METHOD:
				// Reply to the advice request sent by SuggestFragment. The UI-thread runnable
				// reads result, which DataFragment.initData set for the selected record.
				if (data != null && ((ResultInfo) data).getResult()) {
					
					final String dataJson = ((ResultInfo) data).getDataJson();
					final String xueyaAdvice = HealthAdviceBean
							.getXueyAdviceText(dataJson);
					Log.e(TAG, "xueyaAdvice===>" + xueyaAdvice);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							suggestTitle.setText("检测结果： " + result);

							// The advice text is split on newlines, and pieces 0 to 7 are joined
							// as HTML, with the odd-indexed pieces wrapped in a font color, so
							// eight pieces are read.
							String[] str = xueyaAdvice.split("\\\n");

							Spanned adviceText = Html.fromHtml(str[0]
									+ "<br /><br />" + "<font color='#437D5A'>"
									+ str[1] + "</font><br /><br />" + str[2]
									+ "<br /><br />" + "<font color='#437D5A'>"
									+ str[3] + "</font><br /><br />" + str[4]
									+ "<br /><br />" + "<font color='#437D5A'>"
									+ str[5] + "</font><br /><br />" + str[6]
									+ "<br /><br />" + "<font color='#437D5A'>"
									+ str[7] + "</font><br />");
							suggestData.setText(adviceText);

						}
					});

				}
				break;
			case Constants.GET_HISTORYDATA_MOTHOD:
				// A null reply ends here with nothing redrawn.
				if (data == null) {
					return;
				}
				// An unsuccessful reply drops the record, so initChartViews draws the one-point
				// chart for an empty list.
				if (!((ResultInfo) data).getResult()) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							toast("没有记录");
							healthRecord = null;
							initChartViews();
							mChartView.invalidate();
						}
					});
					return;
				}
				String dataJson = ((ResultInfo) data).getDataJson();
				HealthRecordBean xueyaRecord = HealthRecordBean
						.getXueyaResultFromJson(dataJson);
				// Page 1 replaces the held record; any other page is merged into it by
				// addJsonData, so later pages extend the chart.
				if (xueyaRecord.currentPage == 1) {
					healthRecord = xueyaRecord;
				} else {
					healthRecord = HealthRecordBean.addJsonData(dataJson,
							healthRecord);
				}
				// 更新数据显示
				Log.e(TAG, "xueyaRecord===>" + String.valueOf(healthRecord));
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initChartViews();
						// initChartViews has already made the list non-empty, so lastSize is at
						// least 0. The last point is marked as selected and its bean fills both
						// pager pages, then showRight and invalidate redraw the chart.
						int lastSize = healthRecord.healthDatas.size() - 1;
						mChartView.setCurrentClickPosition(lastSize, lastSize);
						roundProgressBar.setVisibility(View.VISIBLE);
						
						HealthBean clickXueyaBean = healthRecord.healthDatas
						.get(lastSize);
				
				mAdapter.setData(clickXueyaBean);
				mAdapter.notifyDataSetChanged();
				mChartView.showRight();
				mChartView.invalidate();
				
					}
				});

				break;
			default:
				break;
			}

		}

	};

	/**
	 * 适配器
	 */
	class CheckDataAdapter extends FragmentPagerAdapter {

		/**
		 * getCount returns this value, so the pager has two pages: data at 0 and suggestions at 1.
		 */
		private int mCount = 2;
		// 检测数据
		private DataFragment dataFragment = new DataFragment();
		// 建议
		private SuggestFragment suggestFragment = new SuggestFragment();

		public CheckDataAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * DataFragment runs first, so result is updated before SuggestFragment sends the advice
		 * request whose reply displays it.
		 */
		public void setData(HealthBean bean) {
			dataFragment.setData(bean);
			suggestFragment.setData(bean);
		}

		@Override
		public Fragment getItem(int position) {
			// The same two held instances are returned each time, so setData updates the fragments
			// this adapter hands out.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = dataFragment;
				break;
			case 1:
				fragment = suggestFragment;
				break;
			default:
				fragment = new DataFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

	/**
	 * 第一页 检测数据
	 * 
	 */
	class DataFragment extends Fragment {
		private View mView;
		private HealthBean mHealthBean;
		private TextView textButton;

		public DataFragment() {
		}

		/**
		 * Stores the bean. initData does nothing until onCreateView has set mView, and
		 * onCreateView calls initData itself, so a bean given early is shown once the view exists.
		 */
		public void setData(HealthBean bean) {
			mHealthBean = bean;
			initData();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mView = inflater
					.inflate(R.layout.fragment_helthcheck_data, null);
			findViews();
			initData();

			return mView;
		}

		private void findViews() {

			// These views are stored in the outer fragment's fields, which the history callback
			// and the click listener also use.
			tag1 = (TextView) mView.findViewById(R.id.tag1);
			tag2 = (TextView) mView.findViewById(R.id.tag2);
			tag3 = (TextView) mView.findViewById(R.id.tag3);
			data1 = (TextView) mView.findViewById(R.id.data1);
			data2 = (TextView) mView.findViewById(R.id.data2);
			data3 = (TextView) mView.findViewById(R.id.data3);
			textButton = (TextView) mView.findViewById(R.id.textButton);

			roundProgressBar = (RoundProgressBar) mView.findViewById(R.id.roundProgressBar);
			roundProgressBar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			textButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The text button switches the pager to the suggestion page.
					mPager.setCurrentItem(1);
				}
			});

		}

		private void initData() {
			if (mView == null) {
				return;
			}
			tag2.setText("尿酸");
			try {
				if (mHealthBean != null) {
					data2.setText(String.valueOf(mHealthBean.value)+ " "
						+ mHealthBean.unit);
					// result and resultLevel are kept in the outer fragment; result becomes the
					// ring text here and the advice page title later.
					Record_Niaosuan.this.result = mHealthBean.result;
					resultLevel = mHealthBean.riskLevel;
					roundProgressBar.setText(result);
					roundProgressBar.setTextColor(Color.WHITE);
					
					// Ring color depends on appContext.sex and value. For "男", a value of 300 lies
					// in 149..416 and gets the first color, 500 gets the second, and 100 leaves
					// the current color. Otherwise the range is 87..354.
					if (appContext.sex.equals("男")) {
						if (mHealthBean.value >= 149 && mHealthBean.value <= 416) {
							roundProgressBar.setRoundColor(0xFF00BB00);			
						} else if (mHealthBean.value > 416) {
							roundProgressBar.setRoundColor(0xFFFF0202);
						}
						
					} else {
						
						if (mHealthBean.value >= 87 && mHealthBean.value <= 354) {
							roundProgressBar.setRoundColor(0xFF00BB00);		
						} else if (mHealthBean.value > 354) {
							roundProgressBar.setRoundColor(0xFFFF0202);
						}
						
					
					}

				}
			} catch (Exception e) {
				// Any exception while filling the page is logged, and the views not yet set stay
				// unchanged.
				Log.e("zz", "", e);
			}
		}

	}

	/**
	 * 建议
	 * 
	 */
	class SuggestFragment extends Fragment {
		private View mView;
		private HealthBean mXueyaBean;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mView = inflater.inflate(R.layout.fragment_helthcheck_suggest, null);
			findViews();
			initData();
			return mView;
		}

		private void findViews() {
			// The advice callback writes into these outer fields, so they must be set before an
			// advice reply arrives.
			suggestTitle = (TextView) mView.findViewById(R.id.title);
			suggestData = (TextView) mView.findViewById(R.id.data);
		}

		public void setData(HealthBean bean) {
			mXueyaBean = bean;
			initData();
		}

		private void initData() {
			// Every setData with a bean, and each view creation after one, sends an advice request
			// for the bean's entityId with type "ns". The reply is handled in callbackData under
			// GET_ADVICE_METHOD.
			if (mXueyaBean != null) {

				getHealthAdvice(String.valueOf(mXueyaBean.entityId), "ns",
						new ResultInfoParser(), callbackData);

			}
		}
	}
}
