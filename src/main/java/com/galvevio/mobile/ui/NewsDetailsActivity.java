/*
 * Shows a paged list of content items for the id passed in the launching Intent, fetched by POST
 * requests into a pull-to-refresh list. onResume clears the list and loads page 1. Pulling up asks
 * for the next page while currentPage is below toalPage. Each response goes from callbackData to
 * mHandler, where message 1 parses and appends items, 2 redraws the list and closes an active
 * pull, and -1 reports failure. The refresh flag is shared by the listener, callback and handler;
 * it marks a pull-up in progress, so the blocking dialog is skipped and the pull is closed once
 * its result is handled.
 */
package com.galvevio.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.NewsListviewAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ImageLoaderBean;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.HealthSenseListDetailBean;
import com.galvevio.mobile.jsonBean.HealthSenseListDetailBean.HealthSenseDetail;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.ui.fragment.HealthManager_WebviewActivity2;
import com.galvevio.mobile.util.JsonUtil2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 功能描述：新闻详情页<br>
 */
public class NewsDetailsActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private AnyCheckApplication appContext;
	private ListView actualListView;
	private TextView header_back;
	private TextView header_title;
	private ImageLoaderBean imageLoaderBean;
	private NewsListviewAdapter mAdapter;
	public DisplayImageOptions options;
	private ArrayList<HealthSenseDetail> HealthDetail;
	/**
	 * Total page count, taken from pageNum in the last response; it is 0 until one arrives, so an
	 * early pull-up finds no more data.
	 */
	private int toalPage;
	/**
	 * Page last requested: getValue() resets it to 1, a pull-up raises it before sending, and a
	 * failed pull-up lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * True only between a pull-up and the handling of its result.
	 */
	private boolean refresh;

	/**
	 * Reports RESULT_CANCELED to the caller before finishing, the same as the header back button.
	 */
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED, new Intent());
		this.finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_news_details);
		initView();
		mPullRefreshListView = ((PullToRefreshListView) findViewById(R.id.frame_listview_news));
		// 设置上下拉刷新的模式
		mPullRefreshListView.setMode(Mode.BOTH);
		// 设置刷新事件监听器
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					// 下拉刷新
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								NewsDetailsActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Pulling down reloads nothing; GetDataTask only waits about a second and
						// then closes the header.
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							new GetDataTask().execute();
						}
						// 上拉加载更多
						else {
							// Set before sending, so the callback leaves the dialog alone and the
							// handler knows to close the pull.
							refresh = true;
							if (currentPage < toalPage) {
								currentPage = currentPage + 1;
								getValue(currentPage);
							} else {
								// Message 2 closes the pull even though no request was sent, e.g.
								// toalPage 3 and currentPage 3.
								mHandler.obtainMessage(2, null).sendToTarget();
								Toast.makeText(NewsDetailsActivity.this,
										"没有更多的数据了", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		// 获取listview对象
		actualListView = mPullRefreshListView.getRefreshableView();
		// The adapter is given HealthDetail, which mHandler clears and appends to before calling
		// notifyDataSetChanged; initView must run first, because it creates both this list and
		// imageLoaderBean.
		mAdapter = new NewsListviewAdapter(aActivity, imageLoaderBean,
				HealthDetail);
		actualListView.setOnItemClickListener(this);
		actualListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, including back from the web view, so the list is
		// reloaded from page 1 each time.
		getValue();
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is treated as a header row, so list position 1 maps to item 0.
		String url = HealthDetail.get(position - 1).url;
		// A relative path such as /news/5 gets the site host put in front of it; absolute URLs
		// pass through unchanged.
		if (!url.startsWith("http")) {
			url = "http://app.vendor.example" + url;
		}
		System.out.println(url + "-----------------url");
		Intent intent = new Intent(NewsDetailsActivity.this,
				HealthManager_WebviewActivity2.class);
		intent.putExtra("url", url);
		startActivity(intent);

	}

	private void initView() {
		appContext = AnyCheckApplication.getInstance();
		header_back = (TextView) findViewById(R.id.header_back);
		header_title = (TextView) findViewById(R.id.header_title);
		header_back.setOnClickListener(this);
		HealthDetail = new ArrayList<HealthSenseDetail>();
		header_title.setText(getIntent().getStringExtra("title"));
		// The stub, empty-URI and failure cases all show the same logo; images are cached in
		// memory and on disk, and the rounded displayer uses radius 0.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.my_logo)
				.showImageForEmptyUri(R.drawable.my_logo)
				.showImageOnFail(R.drawable.my_logo).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		
		// Bundles the application-wide loader and listener with these options for the adapter.
		imageLoaderBean = new ImageLoaderBean();
		imageLoaderBean.imageLoader = appContext.imageLoader;
		imageLoaderBean.options = this.options;
		imageLoaderBean.animateFirstListener = appContext.animateFirstListener;
	}

	/**
	 * 异步加载数据
	 */
	private void getValue() {
		// Emptying and redrawing first means stale rows do not stay on screen while page 1 loads;
		// resetting currentPage makes the next pull-up ask for page 2.
		HealthDetail.clear();
		mAdapter.notifyDataSetChanged();
		currentPage = 1;
		HashMap<String, String> mapJson = new HashMap<String, String>();
		mapJson.put("currentPage", "1");
		mapJson.put("pageSize", "10");
		// The page parameters travel as one JSON string in the dataJson field.
		String queryJson = JsonUtil2.getJsonStringByEntity(mapJson);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("senseId", getIntent().getStringExtra("id"));
		map.put("dataJson", queryJson);
		// accountId is sent only when it is nonzero.
		if (appContext.accountId != 0) {
			map.put("accountId", appContext.accountId + "");
		}
		showMyDialog(true);
		try {
			AnsynHttpRequest
					.requestByPost(
							this,
							"https://app.vendor.example/health/sense/content",
							"", callbackData,
							49, map,
							false, false, new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 描述：后台返回的数据
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			// A pull-up never shows the dialog, so the dialog is only hidden here for non-pull
			// loads.
			if (!refresh) {
				showMyDialog(false);
			}
			if (data != null) {
				try {
					mHandler.obtainMessage(1, data)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			}
			// dataError
			else {
				// On null data, the int the callback received becomes the message code; the
				// handler acts only on 1, 2 and -1, so a -1 leads to the failure toast and other
				// values do nothing.
				Message msg = new Message();
				msg.what = url;
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * 描述：处理后台返回的数据
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Case 1 expects the object produced by ResultInfoParser.
				ResultInfo result = (ResultInfo) msg.obj;
				if (result.getResult()) {
					String data = result.getDataJson();
					if (data != null) {
						HealthSenseListDetailBean healthSenseDetail = HealthSenseListDetailBean
								.getHealthSenseListDetailFromJson(data);
						// pageNum is stored as the total page count that limits pull-up loading.
						toalPage = healthSenseDetail.pageNum;
						// Items are appended, so page 2 follows page 1 in the list.
						for (HealthSenseDetail detail : healthSenseDetail.healthSenseDatas) {
							HealthDetail.add(detail);
						}
						mHandler.obtainMessage(2, null)
								.sendToTarget();
					} else {

						// With a successful result but no data, a toast appears only when the
						// error code is "error".
						if ("error".equals(result.getErrorCode())) {
							toast("数据请求发生异常");
						}
					}
				}
				break;
			// Redraws the list for new items and, during a pull-up, clears the flag and closes the
			// pull.
			case 2:
				mAdapter.notifyDataSetChanged();
				if (refresh) {
					refresh = false;
					mPullRefreshListView.onRefreshComplete();
				}
				break;
			case -1:
				showMyDialog(false);
				if (refresh) {
					refresh = false;
					// A failed pull-up rolls the counter back so the same page is requested next
					// time, e.g. a failed page 3 leaves currentPage at 2.
					currentPage = currentPage - 1;
					mPullRefreshListView.onRefreshComplete();
				}
				toast("获取数据失败");
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			setResult(Activity.RESULT_CANCELED, new Intent());
			this.finish();
			break;
		}
	}

	/**
	 * 滑动加载更多或者刷新数据
	 * 
	 * @param current
	 */
	private void getValue(int current) {
		// Unlike getValue(), this does not clear the list, so the new page is appended to the rows
		// already loaded.
		HashMap<String, String> mapJson = new HashMap<String, String>();
		mapJson.put("currentPage", current + "");
		mapJson.put("pageSize", "10");
		String queryJson = JsonUtil2.getJsonStringByEntity(mapJson);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("senseId", getIntent().getStringExtra("id"));
		map.put("dataJson", queryJson);
		if (appContext.accountId != 0) {
			map.put("accountId", appContext.accountId + "");
		}
		// During a pull-up the pull header shows progress, so the dialog is not opened.
		if (!refresh) {
			showMyDialog(true);
		}
		try {
			AnsynHttpRequest
					.requestByPost(
							this,
							"https://app.vendor.example/health/sense/content",
							"", callbackData,
							49, map,
							false, false, new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Waits briefly in the background, then completes the pull-down refresh.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// Waits one second and returns null; the result is not used beyond closing the
				// refresh.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

}
