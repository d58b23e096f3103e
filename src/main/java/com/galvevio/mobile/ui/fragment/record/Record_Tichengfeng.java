/*
 * Shows weight and BMI history as a line chart above a two-page pager that holds the selected
 * reading and health advice for it. onResume requests history through getHistoryData, and
 * callbackData stores the parsed pages in healthRecord, rebuilds the chart on the UI thread and
 * selects the last reading. Selecting a reading, automatically or by tapping a chart point, goes
 * through CheckDataAdapter.setData to both inner fragments. DataFragment fills the weight, BMI and
 * colored result ring, and SuggestFragment sends an advice request whose reply also arrives in
 * callbackData. The inner fragments write their views into this fragment's fields, which the
 * callback then updates.
 */
package com.galvevio.mobile.ui.fragment.record;

import android.content.Intent;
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
import com.galvevio.mobile.view.ChartView;
import com.galvevio.mobile.view.ChartView.ChartData;
import com.galvevio.mobile.view.RoundProgressBar;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class Record_Tichengfeng extends FragmentBase {

	
	private View mView;
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private CheckDataAdapter mAdapter;
	private ChartView mChartView;
	private String dataJson;
	
	/**
	 * Records shown in the chart: replaced when page 1 arrives, extended by later pages, and set
	 * to null when the server reports no records.
	 */
	private HealthRecordBean healthRecord;
	GraphicalView view;
	private LineChart xychart;
	XYMultipleSeriesDataset mDataset;
	XYSeries series, seriesTwo;
	/**
	 * Result text of the reading last shown by DataFragment; the advice reply puts it into the
	 * suggestion title.
	 */
	private String resultLevel;
	private String result;
	/**
	 * Click handler for an achartengine GraphicalView: when a point is under the touch, it takes
	 * that point's index, reads series 0's Y value at that index from mDataset and shows it in
	 * data1.
	 */
	View.OnClickListener gOCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GraphicalView gv = (GraphicalView) v;
			SeriesSelection ss = gv.getCurrentSeriesAndPoint();
			if (ss != null) {
				int indext = ss.getPointIndex();
				double value = mDataset.getSeriesAt(0).getY(indext);
				mDataset.getSeriesAt(1).getY(indext);
				data1.setText(String.valueOf(value));
			}
		}
	};
	
	/**
	 * These views belong to the inner fragments' layouts and stay null until their findViews has
	 * run.
	 */
	private TextView tag1, tag3;
	private TextView data1, data3;
	private TextView suggestTitle,suggestData;

	private RoundProgressBar roundProgressBar;

	/**
	 * Handles both the history reply and the advice reply, told apart by the url code; every view
	 * change is posted through runOnUiThread.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data, int url) {
			Log.e(TAG, "callbackData===>" + data);
			Log.e(TAG, "callbackURL===>" + url);

			// Hides the loading dialog opened in onResume before either reply is handled.
			showMyDialog(false);
			switch (url) {// 在此处更新UI
			case Constants.GET_HISTORYDATA_MOTHOD:
				if (data != null) {
					final boolean result = ((ResultInfo) data).getResult();
					if (!result) { // 如果没有记录
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toast("没有记录");
								// Dropping the record makes initChartViews draw a single
								// placeholder point.
								healthRecord = null;
								initChartViews();
								mChartView.invalidate();
							}
						});
						return;
					}
					String dataJson = ((ResultInfo) data).getDataJson();
					HealthRecordBean xueyaResultFromJson = HealthRecordBean
							.getXueyaResultFromJson(dataJson);
					Log.e(TAG, "xueyaResultFromJson===>" + xueyaResultFromJson);
					final int currentPage = xueyaResultFromJson.currentPage;
					// Page 1 starts a fresh record, and any later page is merged into the existing
					// one by addJsonData, so a later page relies on healthRecord already holding
					// earlier pages.
					if (currentPage == 1) {
						healthRecord = xueyaResultFromJson;
					} else {
						healthRecord = HealthRecordBean.addJsonData(dataJson,
								healthRecord);
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initChartViews();
							/*
							 * 默认显示最新的，点击可以查看到原来的数据
							 */
							final int lastSize = healthRecord.healthDatas.size() - 1;
							mChartView.setCurrentClickPosition(lastSize,
									lastSize);
							roundProgressBar.setVisibility(View.VISIBLE);
							final HealthBean clickXueyaBean = healthRecord.healthDatas
									.get(lastSize);
							mAdapter.setData(clickXueyaBean);
							mAdapter.notifyDataSetChanged();
							mChartView.showRight();
							mChartView.invalidate();
						}
					});
				}
				break;

			case Constants.GET_ADVICE_METHOD:
				// This local result shadows the field, which is why the field is read below as
				// Record_Tichengfeng.this.result.
				boolean result = ((ResultInfo) data).getResult();
				if (result) {
					final String dataJson = ((ResultInfo) data)
							.getDataJson();
					final String xueyAdviceText = HealthAdviceBean
							.getXueyAdviceText(dataJson);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							suggestTitle.setText("检测结果： " + Record_Tichengfeng.this.result);
							// The Java literal is a backslash followed by a newline, which as a
							// regex matches one newline; str[0] to str[7] are all read, so the
							// advice text needs at least eight lines.
							String[] str = xueyAdviceText.split("\\\n");
							Spanned adviceText = Html.fromHtml(str[0]
									+ "<br /><br />"
									+ "<font color='#437D5A'>" + str[1]
									+ "</font>" + "<br /><br />" + str[2]
									+ "<br /><br />"
									+ "<font color='#437D5A'>" + str[3]
									+ "</font>" + "<br /><br />" + str[4]
									+ "<br /><br />"
									+ "<font color='#437D5A'>" + str[5]
									+ "</font>" + "<br /><br />" + str[6]
									+ "<br /><br />"
									+ "<font color='#437D5A'>" + str[7]
									+ "</font>" + "<br />");
							suggestData.setText(adviceText);
						}
					});
				}
				break;

			default:
				break;
			}
		}

	};
	
	
	@Override
	public void onResume() {
		// A date range in appContext asks for up to 100 records from the start of startDate to the
		// end of endDate, then is cleared so the next resume takes the other branch, which passes
		// the dates unchanged and asks for 10 records.
		if(!appContext.startDate.equals("")){
			showMyDialog(true);
			getHistoryData(
					appContext.startDate + " 00:00:00", 
					appContext.endDate + " 23:59:59", "1",
					"100", "tz", "history", new ResultInfoParser(),callbackData);
			appContext.startDate="";
			appContext.endDate="";
		
		}else{
			showMyDialog(true);
			getHistoryData(
					appContext.startDate, 
					appContext.endDate, "1",
					"10", "tz", "history", new ResultInfoParser(),callbackData);
		
		}
		
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView=inflater.inflate(R.layout.fragment_record_xueya, null);
		mChartView=(ChartView) mView.findViewById(R.id.chartView);
		// The child fragment manager holds the pager's fragments because they live inside this
		// fragment.
		mAdapter=new CheckDataAdapter(getChildFragmentManager());
		mPager = (ViewPager) mView.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator)mView. findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// The indicator dot radius is 3 dp converted to pixels, e.g. 6 px at density 2.
		float density = getResources().getDisplayMetrics().density;
		mIndicator.setRadius(3 * density);
		return mView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	
	/**
	 * Rebuilds the chart from healthRecord: clears old series, sets one x label per record from
	 * createTime, a fixed 0 to 50 y scale and the BMI line, then installs the click callback.
	 */
	private void initChartViews() {
		
		// A null record, as after an empty reply, becomes an empty one so the code below has a
		// list to read.
		if(healthRecord==null){
			healthRecord=new HealthRecordBean();
		}
		mChartView.clearData();

		final List<HealthBean> healthBeans = healthRecord.healthDatas;
		int size = healthBeans.size();
		// With no records, one placeholder bean is added to the list itself, so the chart has one
		// label and one point; the placeholder stays in healthRecord and clickData can pass it on.
		if (size == 0) {
			HealthBean bean = new HealthBean();
			bean.height = -111;
			bean.weight = -111;
			bean.bmi = -111;
			bean.createTime = "2014-01-01";
			healthBeans.add(bean);
			size = 1;
		}
		final String[] xLables = new String[size];
		for (int i = 0; i < size; i++) {
			xLables[i] = healthBeans.get(i).createTime;
		}
		mChartView.SetLables(xLables, new String[]{"0", "10", "20", "30", "40", "50"});
		mChartView.setMaxNumbersAndCount(0, 50, 5);
		
		// 线
		final ChartData chartSbps = new ChartData();
		chartSbps.title = " ";
		final List<Pair<Float, Boolean>> sbpDass = new ArrayList<Pair<Float, Boolean>>();

		chartSbps.datas = sbpDass;
		mChartView.addChartData(chartSbps);

		// 线
		final ChartData chartBMI = new ChartData();
		chartBMI.color = 0xff286490;
		chartBMI.title = "BMI";
		final List<Pair<Float, Boolean>> BMIData = new ArrayList<Pair<Float, Boolean>>();
		for (int i = 0; i < size; i++) {
			final float fBMI= (float) healthBeans.get(i).bmi;
			final Pair<Float, Boolean> pair = new Pair<Float, Boolean>(fBMI,
					false);// 使用float，会丢精度
			BMIData.add(pair);
		}
		chartBMI.datas = BMIData;
		mChartView.addChartData(chartBMI);
		
		// 线
		final ChartData chartSbp = new ChartData();
		chartSbp.title = " ";
		final List<Pair<Float, Boolean>> sbpDas = new ArrayList<Pair<Float, Boolean>>();

		chartSbps.datas = sbpDas;
		mChartView.addChartData(chartSbp);
		
		
		// clickData ignores positions outside the record list; clickLoadMore opens
		// RiliActivityRecord, and onResume requests history again when this fragment resumes.
		mChartView.setClickCallBack(new ChartView.IClickCallBack() {

			@Override
			public void clickData(final int position) {
				if(healthRecord==null){
					return;
				}
				if(position>=healthRecord.healthDatas.size()){
					return;
				}
				final HealthBean clickXueyaBean = healthRecord.healthDatas
						.get(position);
				mAdapter.setData(clickXueyaBean);
			}

			@Override
			public void clickLoadMore() {
				Intent intent= new Intent(getActivity(), RiliActivityRecord.class);
				startActivity(intent);
				
			}

		});
	}
	
	
	/**
	 * Serves two pages from single instances made in the constructor, so setData reaches the same
	 * fragments the pager shows.
	 */
	class CheckDataAdapter extends FragmentPagerAdapter{

		private int mCount=2;
		private DataFragment dataFragment;
		private SuggestFragment suggestFragment;
		public CheckDataAdapter(FragmentManager fm) {
			super(fm);
			dataFragment=new DataFragment();
			suggestFragment=new SuggestFragment();
		}
		/**
		 * DataFragment is updated first, so its result field is set before SuggestFragment sends
		 * the advice request, as long as DataFragment's view exists.
		 */
		public  void setData(HealthBean bean){
			dataFragment.setData(bean);
			suggestFragment.setData(bean);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment=null;
			switch (position) {
			case 0:
				fragment=dataFragment;
				break;

			case 1:
				fragment=suggestFragment;
				break;
			// Positions past 1 get a fresh DataFragment that holds no data.
			default:
				fragment=new DataFragment();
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
	
	class  DataFragment extends Fragment{
		
		private View mView;
		private TextView textButton;
		public DataFragment(){
		}
		/**
		 * Stores the bean and redraws at once if the view exists; otherwise onCreateView draws it
		 * later.
		 */
		public void setData(HealthBean bean){
			mHealthBean=bean;
			initData();
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mView=inflater.inflate(R.layout.fragment_helthcheck_data_tz, null);
			findViews();
			initData();
			return mView;
		}
		
		private  void findViews(){
			tag1 = (TextView) mView.findViewById(R.id.tag1);
			tag3 = (TextView) mView.findViewById(R.id.tag3);
			data1 = (TextView) mView.findViewById(R.id.data1);
			data3 = (TextView) mView.findViewById(R.id.data3);
			textButton = (TextView)mView. findViewById(R.id.textButton);
			// roundProgressBar is this outer fragment's field, so the history callback can make it
			// visible.
			roundProgressBar = (RoundProgressBar) mView.findViewById(R.id.roundProgressBar);
			roundProgressBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			textButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Turns the pager to the advice page.
					mPager.setCurrentItem(1);
				}
			});
		}
		
		private void initData(){
			// Without a view nothing is set, and result keeps its earlier value.
			if(mView==null){
				return;
			}
			tag1.setText("体重");
			tag3.setText("BMI");
			try {
				if(mHealthBean==null){
					return ;
				}
				final double BMIValue = mHealthBean.bmi;
				data1.setText(String.valueOf(mHealthBean.weight) + " " + mHealthBean.weightUnit);
				data3.setText(String.valueOf(mHealthBean.bmi)+ " " );
				
				// Stores the reading's result in the outer field that the advice reply uses in its
				// title.
				result=mHealthBean.result;
				roundProgressBar.setText(result);
				roundProgressBar.setTextColor(0xffffffff);
				
				// The ring color follows BMI bands: below 18.5, up to 22.999, up to 24.999, up to
				// 29.999, up to 39.999, and above; e.g. BMI 23.5 fails the first two tests and
				// takes the third color.
				if (BMIValue < 18.5) {
					roundProgressBar.setRoundColor(0xff00e3e3);
				} else if (BMIValue <= 22.999) {
					roundProgressBar.setRoundColor(0xff00bb00);
				}else if (BMIValue <= 24.999) {
					roundProgressBar.setRoundColor(0xffebc100);
				}else if (BMIValue <= 29.999) {
					roundProgressBar.setRoundColor(0xffff7e26);
				}else if (BMIValue <= 39.999) {
					roundProgressBar.setRoundColor(0xffff0000);
				}else {
					roundProgressBar.setRoundColor(0xffd94600);
				}
				
				
			} catch (Exception e) {
				// Any failure while filling the views is logged, and the views keep whatever was
				// set before it.
				Log.e("zz", "", e);
			}
		}
		
		
		private HealthBean mHealthBean;
		
	}
	
	class SuggestFragment extends Fragment{
		
		private View mView;
		
		/**
		 * Each call with a non-null bean sends an advice request for its entityId; the reply fills
		 * suggestTitle and suggestData through callbackData.
		 */
		public void setData(HealthBean bean){
			mXueyaBean=bean;
			initData();
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mView=inflater.inflate(R.layout.fragment_helthcheck_suggest, null);
			findViews();
			initData();
			return mView;
		}
		
		private   void findViews(){
			suggestTitle = (TextView) mView.findViewById(R.id.title);
			suggestData = (TextView) mView.findViewById(R.id.data);
		}
		
		private void initData(){
			if (mXueyaBean != null) {
				getHealthAdvice(
						String.valueOf(mXueyaBean.entityId),
						"tz", new ResultInfoParser(), callbackData);
			}
		}
		
		private HealthBean mXueyaBean;
	}
}
