/*
 * Shows a calendar of health-plan progress and a list of the tasks for the chosen day, mixing the
 * application's locally held PlanList entries with items fetched from the server. On creation it
 * builds today's list from PlanList and asks the server for the days with recorded progress
 * (request type 25); that reply marks calendar days and then requests today's details (type 32).
 * Picking a date or a week rebuilds the list from PlanList and requests that day's details. Every
 * reply passes through callbackData into mHandler, which switches on the request type. Detail
 * requests are wrapped so that only the newest reply is applied.
 */
package com.galvevio.mobile.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.PreocessListviewAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ImageLoaderBean;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.calendView.MFCalendarView;
import com.galvevio.mobile.calendView.onMFCalendarViewListener;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.HealthprocessDate2DateBean;
import com.galvevio.mobile.jsonBean.HealthprocessDateBean;
import com.galvevio.mobile.jsonBean.HealthprocessDateBean.DateBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.ui.MyPlanActivity;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class HealthManager_ProcessFragment extends Fragment implements
		OnClickListener {

	public static final String EXTRA_DATA = "extra_data";

	TextView titleText;
	MFCalendarView calendarView;
	private ArrayList<HashMap<String, Object>> NameMap;
	private TextView header_back;
	private ListView list;
	private View mView;
	private TextView task_title;

	public DisplayImageOptions options;
	public ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private PreocessListviewAdapter adapter;
	private ImageLoaderBean imageLoaderBean;
	/**
	 * Backing list of the adapter. The same instance is handed to PreocessListviewAdapter, so it
	 * is cleared and refilled in place and then followed by notifyDataSetChanged, never replaced.
	 */
	private ArrayList<DateBean> NameDetail;
	/**
	 * Request type of the most recent reply handled by mHandler, taken from the message's arg1.
	 */
	private int type;
	/**
	 * Counts detail requests so newDetailCallback can tell the newest one from older ones.
	 */
	private int detailSeq;
	/**
	 * Shared sink for server replies. It closes the loading dialog, then posts a non-null reply as
	 * message code 1 with the request type in arg1, so parsing runs in mHandler rather than on the
	 * caller's thread. A null reply is posted with the request type itself as the message code,
	 * which mHandler acts on only when that code is -1.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int requestType) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + requestType);

			// 隐藏等待框
			onBaseActivityListener.dismissMDialog();
			if (null != data) {
				try {
					// 数据发到消息列表
					mHandler.obtainMessage(1, requestType, 0, data).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			} else {
				Message msg = new Message();
				msg.what = requestType;
				mHandler.sendMessage(msg);
			}
		}
	};
	AnyCheckApplication appContext;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_process, null);
		// initViews must run before getM because it sets appContext, which getM reads for the
		// account id. onAttach has already set onBaseActivityListener, which getM uses to show the
		// dialog.
		initViews();
		getM();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		// Clears the date that onDateChanged stores, so the last selection does not outlive the
		// stopped fragment in preferences.
		PreferenceUtil.getInstance(
				AnyCheckApplication.getInstance().healthManagerContext).setPreference(
				"Date", "");
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private OnBaseActivityListener onBaseActivityListener;

	@Override
	public void onAttach(Activity activity) {

		// The host activity must implement OnBaseActivityListener; otherwise this cast throws
		// ClassCastException during attach.
		onBaseActivityListener = (OnBaseActivityListener) activity;
		super.onAttach(activity);
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		appContext = AnyCheckApplication.getInstance();

		// Images are cached on disk but not in memory, and the logo drawable is shown while
		// loading, for empty URIs and on failure.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.my_logo)
				.showImageForEmptyUri(R.drawable.my_logo)
				.showImageOnFail(R.drawable.my_logo).cacheInMemory(false)
				.cacheOnDisc(true).build();
		imageLoaderBean = new ImageLoaderBean();
		imageLoaderBean.imageLoader = appContext.imageLoader;
		imageLoaderBean.options = options;
		imageLoaderBean.animateFirstListener = appContext.animateFirstListener;

		header_back = (TextView) mView.findViewById(R.id.header_back);
		header_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		list = (ListView) mView.findViewById(R.id.interListview);
		task_title = (TextView) mView.findViewById(R.id.task_title);

		NameMap = new ArrayList<HashMap<String, Object>>();
		NameDetail = new ArrayList<DateBean>();
		NameDetail.clear();
		// Seeds the list with today's PlanList entries. An entry is marked done when the time
		// difference between its date plus time (with ":00" appended for seconds) and now parses
		// as a positive number.
		for (int j = 0; j < appContext.PlanList.size(); j++) {
			if (appContext.PlanList.get(j).healthMyPlanDate.equals(DateFormatUtil.getNowDate())) {

				DateBean dateBean = new DateBean();
				if (Long.parseLong(DateFormatUtil
						.getTimeCha(
								appContext.PlanList.get(j).healthMyPlanDate
										+ " "
										+ appContext.PlanList.get(j).healthMyPlanTime
										+ ":00", DateFormatUtil.getNowtime())) > 0) {
					dateBean.done = true;
				} else {
					dateBean.done = false;
				}
				dateBean.title = appContext.PlanList.get(j).healthMyPlanTitle;
				dateBean.summary = appContext.PlanList.get(j).healthMyPlanRemark;
				dateBean.type = appContext.PlanList.get(j).healthMyPlanType;
				dateBean.ItemImg = "";
				dateBean.detailId = "";
				// This fixed name marks an entry as a local plan; ItemClickEvent checks it to
				// choose MyPlanActivity over the web view.
				dateBean.name = "自我计划";
				dateBean.content = "";

				NameDetail.add(dateBean);
			}
		}
		adapter = new PreocessListviewAdapter(getActivity(), NameDetail,
				imageLoaderBean);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ItemClickEvent());

		calendarView = (MFCalendarView) mView.findViewById(R.id.mFCalendarView);

		calendarView.setOnCalendarViewListener(new onMFCalendarViewListener() {
			@Override
			public void onDisplayedMonthChanged(int month, int year,
					String monthTitle) {
			}

			@Override
			public void onDateChanged(String date) {
				// Stores the picked date; onStop resets it to empty.
				PreferenceUtil.getInstance(
						AnyCheckApplication.getInstance().healthManagerContext)
						.setPreference("Date", date);
				// Same rebuild as in initViews, but filtered to the picked date instead of today.
				NameDetail.clear();
				for (int j = 0; j < appContext.PlanList.size(); j++) {
					if (appContext.PlanList.get(j).healthMyPlanDate
							.equals(date)) {

						DateBean dateBean = new DateBean();
						if (Long.parseLong(DateFormatUtil
								.getTimeCha(
										appContext.PlanList.get(j).healthMyPlanDate
												+ " "
												+ appContext.PlanList.get(j).healthMyPlanTime
												+ ":00",
										DateFormatUtil.getNowtime())) > 0) {
							dateBean.done = true;
						} else {
							dateBean.done = false;
						}
						dateBean.title = appContext.PlanList.get(j).healthMyPlanTitle;
						dateBean.summary = appContext.PlanList.get(j).healthMyPlanRemark;
						dateBean.type = appContext.PlanList.get(j).healthMyPlanType;
						dateBean.ItemImg = "";
						dateBean.detailId = "";
						dateBean.name = "自我计划";
						dateBean.content = "";

						NameDetail.add(dateBean);
					}
				}
				adapter.notifyDataSetChanged();

				task_title.setText(date + " 目标");

				// Only request details for dates up to today
				if ((Integer.parseInt(date.subSequence(0, 4).toString()) <= Integer
						.parseInt(DateFormatUtil.getYear()))
						&& (Integer.parseInt(date.subSequence(0, 4).toString()) != Integer
								.parseInt(DateFormatUtil.getYear())
								|| (Integer.parseInt(date.subSequence(5, 7)
										.toString()) <= Integer
										.parseInt(DateFormatUtil.getMonth()) && (Integer
								.parseInt(date.subSequence(5, 7).toString()) != Integer
								.parseInt(DateFormatUtil.getMonth()) || Integer
								.parseInt(date.subSequence(8, 10).toString()) <= Integer
								.parseInt(DateFormatUtil.getDay()))))) {
					onBaseActivityListener.showMDialog("加载中...");

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("accountId",
							new StringBuilder(String.valueOf(appContext.accountId)).toString());
					map.put("executeDate", date);

					try {
						// Goes through newDetailCallback so that an answer to an earlier pick
						// cannot be applied after this one.
						AnsynHttpRequest.requestByPost(
								getActivity(),
								"https://service.healthtracker.example/health/process/detail",
								"", newDetailCallback(), 32, map, false, false,
								new ResultInfoParser());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onTwoWeek(ArrayList<String> date) {

			}

			@Override
			public void onCurrentWeek(String date) {
				// Unlike onDateChanged, this always requests details, with no check against future
				// days, and does not store the date in preferences.
				NameDetail.clear();
				for (int j = 0; j < appContext.PlanList.size(); j++) {
					if (appContext.PlanList.get(j).healthMyPlanDate
							.equals(date)) {

						DateBean dateBean = new DateBean();
						if (Long.parseLong(DateFormatUtil
								.getTimeCha(
										appContext.PlanList.get(j).healthMyPlanDate
												+ " "
												+ appContext.PlanList.get(j).healthMyPlanTime
												+ ":00",
										DateFormatUtil.getNowtime())) > 0) {
							dateBean.done = true;
						} else {
							dateBean.done = false;
						}
						dateBean.title = appContext.PlanList.get(j).healthMyPlanTitle;
						dateBean.summary = appContext.PlanList.get(j).healthMyPlanRemark;
						dateBean.type = appContext.PlanList.get(j).healthMyPlanType;
						dateBean.ItemImg = "";
						dateBean.detailId = "";
						dateBean.name = "自我计划";
						dateBean.content = "";

						NameDetail.add(dateBean);
					}
				}
				onBaseActivityListener.showMDialog("加载中...");
				task_title.setText(date + " 目标");
				adapter.notifyDataSetChanged();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("accountId",
						new StringBuilder(String.valueOf(appContext.accountId)).toString());
				map.put("executeDate", date);

				try {
					AnsynHttpRequest.requestByPost(getActivity(),
							"https://service.healthtracker.example/health/process/detail",
							"", newDetailCallback(), 32, map, false, false,
							new ResultInfoParser());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that constructs the fragment. Code 1 carries a ResultInfo, and arg1 picks the branch: 25 for
	 * the progress days, 32 for one day's details, 33 for a completion.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				final ResultInfo result = (ResultInfo) msg.obj;
				type = msg.arg1;
				if (result.getResult()) { // 数据正常

					if (type == 25) {
						String data = result.getDataJson();
						if (data != null) {
							HealthprocessDate2DateBean DateBeanList = HealthprocessDate2DateBean
									.getDateBeanFromJson(data);
							ArrayList<HashMap<String, Object>> eventDays = new ArrayList<HashMap<String, Object>>();

							// Builds the calendar markers. For each server day, every PlanList
							// entry whose date does not contain that day's string is added with a
							// done flag from the same time test used for the list; then the server
							// day itself is added with its own done flag.
							for (int i = 0; i < DateBeanList.DateDatas.size(); i++) {

								for (int j = 0; j < appContext.PlanList.size(); j++) {

									if (!appContext.PlanList.get(j).healthMyPlanDate
											.contains(DateBeanList.DateDatas
													.get(i).date)) {

										if (Long.parseLong(DateFormatUtil
												.getTimeCha(
														appContext.PlanList
																.get(j).healthMyPlanDate
																+ " "
																+ appContext.PlanList
																		.get(j).healthMyPlanTime
																+ ":00",
														DateFormatUtil
																.getNowtime())) > 0) {
											HashMap<String, Object> map = new HashMap<String, Object>();
											map.put("day",
													appContext.PlanList.get(j).healthMyPlanDate);
											map.put("bool", true);
											eventDays.add(map);
										} else {
											HashMap<String, Object> map = new HashMap<String, Object>();
											map.put("day",
													appContext.PlanList.get(j).healthMyPlanDate);
											map.put("bool", false);
											eventDays.add(map);
										}
									}
								}

								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("day", DateBeanList.DateDatas.get(i).date);
								map.put("bool", DateBeanList.DateDatas.get(i).done);
								eventDays.add(map);
							}

							calendarView.setEvents(eventDays);

							// Today's details are requested only when the server returned at least
							// one day.
							if (DateBeanList.DateDatas.size() > 0) {
								NameMap.clear();

								HashMap<String, String> map = new HashMap<String, String>();

								map.put("accountId", new StringBuilder(String.valueOf(appContext.accountId)).toString());
								map.put("executeDate", DateFormatUtil.getNowDate());

								try {
									// Also wrapped by newDetailCallback, so a date picked while
									// this request is in flight takes precedence over today's
									// reply.
									AnsynHttpRequest.requestByPost(
											getActivity(),
											"https://service.healthtracker.example/health/process/detail",
											"", newDetailCallback(), 32, map, false,
											false, new ResultInfoParser());
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					} else if (type == 33) {
						System.out.println("--------任务完成--");
					} else if (type == 32) {
						String data = result.getDataJson();
						if (data != null) {
							System.out.println(data);
							// The parser fills the static processDatas list instead of returning a
							// value, so the loop below reads that shared field.
							HealthprocessDateBean.getDateBeanFromJson(data);
							// Server items are appended after the local plan entries already in
							// NameDetail, and each one is copied field by field into a new
							// DateBean.
							if (HealthprocessDateBean.processDatas.size() > 0) {
								for (int i = 0; i < HealthprocessDateBean.processDatas
										.size(); i++) {

									ArrayList<DateBean> Detail = new ArrayList<DateBean>();
									Detail = (ArrayList<DateBean>) HealthprocessDateBean.processDatas
											.get(i).get("details");
									for (int j = 0; j < Detail.size(); j++) {

										DateBean dateBean = new DateBean();

										dateBean.name = Detail.get(j).name;
										dateBean.summary = Detail.get(j).summary;
										dateBean.ItemImg = Detail.get(j).ItemImg;
										dateBean.detailId = Detail.get(j).detailId;
										dateBean.title = Detail.get(j).title;
										dateBean.done = Detail.get(j).done;
										dateBean.type = Detail.get(j).type;
										dateBean.content = Detail.get(j).content;

										NameDetail.add(dateBean);

									}
								}
								adapter.notifyDataSetChanged();

							}

						}
					}

				} else {
					// Only an error code of exactly "error" shows a toast; any other failed result
					// changes nothing on screen.
					if ("error".equals(result.getErrorCode())) {
						Toast.makeText(getActivity(), "数据请求发生异常",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;// end case 1

			case -1:
				Toast.makeText(AnyCheckApplication.getInstance().healthManagerContext,
						"获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		}

	}

	/**
	 * Requests progress from a fixed start time up to now for this account as type 25. The reply
	 * goes to callbackData directly, not through the sequence wrapper.
	 */
	private void getM() {

		HashMap<String, String> Timemap = new HashMap<String, String>();
		Timemap.put("startTime", "2014-01-01 00:00:00");
		Timemap.put("endTime", DateFormatUtil.getNowtime());
		Timemap.put("accountId", new StringBuilder(String.valueOf(appContext.accountId)).toString());

		onBaseActivityListener.showMDialog("加载中...");
		try {
			AnsynHttpRequest.requestByPost(
					getActivity(),
					"https://service.healthtracker.example/health/process/list",
					"", callbackData, 25, Timemap, false,
					false, new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each call increments detailSeq and captures the new value. When the reply arrives, it is
	 * passed to callbackData only if no newer detail request has been made since; otherwise only
	 * the dialog is closed. Example: one pick makes seq 1 and a second pick makes seq 2, so the
	 * first reply sees 1 != 2 and is dropped.
	 */
	private ObserverCallBack newDetailCallback() {
		final int seq = ++detailSeq;
		return new ObserverCallBack() {
			@Override
			public void back(AutoType data, int requestType) {
				if (seq == detailSeq) {
					callbackData.back(data, requestType);
				} else {
					onBaseActivityListener.dismissMDialog();
				}
			}
		};
	}

	/**
	 * Local plans open MyPlanActivity with their title, type and summary. Any other item opens its
	 * content URL in a web view, is marked done in the list at once, and reports completion to the
	 * server by detailId as type 33.
	 */
	class ItemClickEvent implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (NameDetail.get(position).name.equals("自我计划")) {

				Intent intent = new Intent(
						AnyCheckApplication.getInstance().healthManagerContext,
						MyPlanActivity.class);
				intent.putExtra("title",
						NameDetail.get(position).title);
				intent.putExtra("type",
						NameDetail.get(position).type);
				intent.putExtra("content",NameDetail.get(position).summary);

				startActivity(intent);
			} else {
				String url = NameDetail.get(position).content;
						// Content that does not already start with "http" is treated as a path and
						// prefixed with the service host.
						if(!url.startsWith("http")){
							url = "http://service.healthtracker.example"+url;
						}
				System.out.println(url);
				Intent intent = new Intent(
						AnyCheckApplication.getInstance().healthManagerContext,
						HealthManager_WebviewActivity2.class);
				intent.putExtra("url", url);
				startActivity(intent);

				// Set locally before the server answers; the type 33 reply only logs a line.
				NameDetail.get(position).done = true;
				adapter.notifyDataSetChanged();
				
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("detailId",
						new StringBuilder(String
								.valueOf(NameDetail.get(position).detailId))
								.toString());

				try {
					AnsynHttpRequest.requestByPost(
							getActivity(),
							"https://service.healthtracker.example/health/process/detail/complete",
							"", callbackData, 33, map, false, false,
							new ResultInfoParser());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
