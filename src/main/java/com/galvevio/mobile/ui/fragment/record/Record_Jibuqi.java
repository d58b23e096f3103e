/*
 * Shows pedometer history. Each resume asks for history records, and callbackData parses the reply
 * into HealthRecord. HealthRecord feeds a chart of distance per record and a one-page pager with
 * the selected record's distance and calories. Tapping a chart point passes that record to the
 * pager. The load-more action opens RiliActivityRecord. onResume uses the appContext start and end
 * dates once and then clears them, so a chosen range applies to a single fetch. Chart and pager
 * updates from the callback are posted with runOnUiThread.
 */
package com.galvevio.mobile.ui.fragment.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.galvevio.mobile.ui.fragment.record.bean.HealthRecordBean;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.view.ChartView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class Record_Jibuqi extends FragmentBase{
	
	private TextView suggestTitle, suggestData;
	/**
	 * Outer fields, assigned by DataFragment.findViews, so both the page and chartClickListener
	 * write the same views. They stay null until that page's view exists.
	 */
	private TextView data1, data2, data3 ;
	private TextView tag1, tag2, tag3 ;
	ViewPager mPager;
	CirclePageIndicator mIndicator;
	CheckDataAdapter mAdapter;
	XYMultipleSeriesDataset mDataset;
	XYSeries series, seriesTwo;
	GraphicalView view;
	private LineChart xychart;
	private View mView;
	ChartView mChartView;
	String dataJson;
	
	@Override
	public void onResume() {
		// A chosen range covers whole days, from 00:00:00 on the first day to 23:59:59 on the
		// last, with page 1 and size 100.
		if(!appContext.startDate.equals("")){
			 showMyDialog(true);
				getHistoryData(appContext.startDate+" 00:00:00",
						appContext.endDate+" 23:59:59", "1", "100", "jbq", "history",
						new ResultInfoParser(), callbackData);
			 appContext.startDate = "";
			 appContext.endDate = "";
		}else{
			 // With no range, the empty dates are sent and the page size is 10.
			 showMyDialog(true);
			getHistoryData(appContext.startDate, appContext.endDate, "1", "10","jbq","history",
					new ResultInfoParser(), callbackData);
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
		// Hidden because the adapter has a single page.
		mIndicator.setVisibility(View.GONE);
		return mView;
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * Position 0 always returns the same DataFragment instance, so setData reaches the page being
	 * shown. Any other position would get a new, empty fragment.
	 */
	class CheckDataAdapter extends FragmentPagerAdapter {
		private int mCount = 1;
		private DataFragment dataFragment;
		
		public CheckDataAdapter(FragmentManager fm) {
			super(fm);
			dataFragment = new DataFragment();
		}
		
		public void setData(HealthRecordBean.HealthBean bean){
			dataFragment.setData(bean);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment ;
			switch (position) {
			case 0:
				fragment = dataFragment ;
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
	 * Requests advice for the bean's entityId with type "xt" and sends the reply to callbackData.
	 * callbackData acts only on GET_HISTORYDATA_MOTHOD.
	 */
	class SuggestFragment extends Fragment {
		private View mView;
		private HealthRecordBean.HealthBean mHealthBean;
		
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
			suggestTitle = (TextView) mView.findViewById(R.id.title);
			suggestData = (TextView) mView.findViewById(R.id.data);
		}
		
		public void setData(HealthRecordBean.HealthBean bean) {
			mHealthBean = bean;
			initData();
		}
		
		private void initData() {
			if (mHealthBean != null) {
				getHealthAdvice(String.valueOf(mHealthBean.entityId),
						"xt", new ResultInfoParser(),callbackData);
				
			}
		}
	}
	
	
	class DataFragment extends Fragment {
		
		
		private View mView;
		private HealthRecordBean.HealthBean mHealthBean;
		
		public DataFragment() {
		}
		
		/**
		 * Can be called before the view exists. initData then returns early, and onCreateView runs
		 * it again with the stored bean.
		 */
		public void setData(HealthRecordBean.HealthBean bean) {
			mHealthBean = bean;
			initData();
		}

		 @Override
	     public void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
	     }
		 //初始化显示的UI的函数
		 @Override
		 public View onCreateView(LayoutInflater inflater, ViewGroup container,
				    Bundle savedInstanceState) {
			 mView = inflater.
				    inflate(R.layout.fragment_helthcheck_data_jbq, null);
			 findViews();
			 initData();
			return mView;
		  }
		 
		 private void findViews() {
				tag1 = (TextView) mView.findViewById(R.id.tag1);
				tag2 = (TextView) mView.findViewById(R.id.tag2);
				data1 = (TextView) mView.findViewById(R.id.data1);
				data2 = (TextView) mView.findViewById(R.id.data2);
			}
			
			private void initData() {
				if (mView == null) {
					return;
				}
				// Labels for distance and calories, filled even when there is no bean yet.
				tag1.setText("行程");
				tag2.setText("热量");
				try {
					if(mHealthBean != null){
						
						// Exceptions here are only logged, so the page keeps its previous text.
						data1.setText(mHealthBean.distance+" 公里");
						data2.setText(mHealthBean.calories+" 卡");
						
					}	
				} catch (Exception e) {
					Log.e("zz", "", e);
					
				}				
			}

		 
		
		
		
		
	}
	
		//点击监听写表
		View.OnClickListener chartClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Series 0 holds distance and series 1 holds calories. The tapped point's index
				// selects the Y values copied into the two data views.
				GraphicalView gv = (GraphicalView) v;
				SeriesSelection ss = gv.getCurrentSeriesAndPoint();
				if(ss != null){

					int indext = ss.getPointIndex();
					
					double value1 = mDataset.getSeriesAt(0).getY(indext); //行程
					double value2 = mDataset.getSeriesAt(1).getY(indext); //热量
				
					Log.e("zz","value1===>"+value1);
					Log.e("zz","value2()===>"+value2);
				
					data1.setText(String.valueOf(value1));
					data2.setText(String.valueOf(value2));
				

				}
			}	
		};		

		@Override
		public void onDestroy() {
			// Clears the stored "hisDate" preference, so a later instance starts without it.
			PreferenceUtil.getInstance(getActivity()).setPreference("hisDate", "");
			super.onDestroy();
		}
		
		private ObserverCallBack callbackData = new ObserverCallBack() {
			
			@Override
			public void back(AutoType data, int url) {
				Log.e(TAG, "callbackDataxxxxxxxxxxxx===>"+data);
				Log.e(TAG, "callbackURL===>"+url);
				// Closes the dialog before the switch, so every reply, known or not, closes it.
				showMyDialog(false);
				switch (url) {
				case Constants.GET_HISTORYDATA_MOTHOD: 
					if(data != null){
						
						//记录列表
						if(!((ResultInfo)data).getResult()){
							// A false result means no records. HealthRecord becomes null, and the
							// rebuilt chart then shows one placeholder point.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toast("没有记录");
									HealthRecord = null;
									initChartViews();
									mChartView.invalidate();
								}
							});
							
						}else{
						String JsonData = ((ResultInfo)data).getDataJson();
						HealthRecordBean xueyaResult = HealthRecordBean.getXueyaResultFromJson(JsonData);
						// Page 1 replaces the record set, and later pages are appended to the
						// existing one with addJsonData.
						if (xueyaResult.currentPage == 1) {
							HealthRecord = xueyaResult;
						}else{
							HealthRecord = HealthRecordBean.addJsonData(JsonData, HealthRecord);
						}
						Log.e(TAG, "xueyaRecord===>"+String.valueOf(HealthRecord));
						 
						FragmentActivity activity = getActivity();
						// After the fragment is detached, getActivity returns null and the UI
						// update is skipped.
						if (activity == null) {
							break;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initChartViews();
								// Highlights the newest entry and shows it in the pager, so the
								// last record is selected after each load.
								int lastSize = HealthRecord.healthDatas.size() - 1 ;
								mChartView.setCurrentClickPosition(lastSize, lastSize);
								HealthRecordBean.HealthBean clickXueyaBean = HealthRecord.healthDatas.get(lastSize);
								mAdapter.setData(clickXueyaBean);
								mAdapter.notifyDataSetChanged();
								mChartView.showRight();
								mChartView.invalidate();
							}
						});
					}	
					}
					
					break;
				
				default:
					break;
				}
				
			}
			
		};		
		
		/**
		 * Current record set. The callback writes it, the chart builder and click handler read it,
		 * and it is null before the first reply.
		 */
		private HealthRecordBean HealthRecord;
		
		private void initChartViews() {
			if(HealthRecord == null){
				// A null set becomes an empty bean, so the chart can always be built.
				HealthRecord = new HealthRecordBean();
			}
			 mChartView.clearData();
			 //------------1.1 获取x轴
			 List<HealthRecordBean.HealthBean> healthBeans = HealthRecord.healthDatas;
			 int size = healthBeans.size();
			 // With no records, a placeholder bean with -111 in every field is added to
			 // HealthRecord.healthDatas itself. A tap at position 0 then shows -111 values in the
			 // pager.
			 if(size == 0){
				 HealthRecordBean.HealthBean bean = new HealthRecordBean.HealthBean();
	        	    bean.duration = -111;
	        	    bean.distance = -111;
	        	    bean.stepCount = -111;
	        	    bean.calories = -111;
	        	    bean.createTime = "2014-01-01";
	        	    
	        	    healthBeans.add(bean);
	        	    size = 1 ;
			 }
			 // One x-axis label per record, taken from createTime in list order.
			 String lables[] = new String[size];
			 for (int i = 0; i < lables.length; i++) {
				HealthRecordBean.HealthBean healthBean = healthBeans.get(i) ;
				lables[i] = healthBean.createTime ;
			}
			 mChartView.SetLables(lables, new String[]{"0", "1","2","3","4"});
			//--------1.2最大值和数量
			mChartView.setMaxNumbersAndCount(0, 4, 5);
			//-------1.3add data
			
			ChartView.ChartData chartSbps = new ChartView.ChartData();
			// Three series are added in this order: an empty untitled one, distance, and another
			// empty one. Only the middle series holds points, each flagged false.
			chartSbps.title = " ";
			List<Pair<Float, Boolean>> sbpDass = new ArrayList<Pair<Float, Boolean>>();
			chartSbps.datas = sbpDass;
			mChartView.addChartData(chartSbps);
			 
			//行程数据
			ChartView.ChartData chartRandom = new ChartView.ChartData();
			chartRandom.color = 0xFF286490;
			chartRandom.title = "运动行程/公里";
			List<Pair<Float, Boolean>> randomData = new ArrayList<Pair<Float, Boolean>>();
			for (int i = 0 ; i < size ; i ++) {
				randomData.add(new Pair<Float, Boolean>((float)healthBeans.get(i).distance, false));
			}
			chartRandom.datas = randomData;
			mChartView.addChartData(chartRandom);
			
			ChartView.ChartData chartSbp = new ChartView.ChartData();
			chartSbp.title = " ";
			List<Pair<Float, Boolean>> sbpDas = new ArrayList<Pair<Float, Boolean>>();
			chartSbp.datas = sbpDas;
			mChartView.addChartData(chartSbp);
			 
			//------2点击监听
			mChartView.setClickCallBack(new ChartView.IClickCallBack() {
				@Override
				public void clickData(int position) {
					if (HealthRecord != null) {
						
						// Positions past the end of the record list are ignored.
						if (position < HealthRecord.healthDatas.size()) {
							HealthRecordBean.HealthBean clickXueyaBean = HealthRecord.healthDatas.get(position);
							
							// 改变mAdapter数据
							mAdapter.setData(clickXueyaBean);
						}
					}
				}

				@Override
				public void clickLoadMore() {
					// When the user comes back, onResume runs again and fetches, using the
					// appContext dates if they were set.
					Intent intent = new Intent(getActivity(), RiliActivityRecord.class);
					startActivity(intent);
				}

				
			});
			
		}
			
}
