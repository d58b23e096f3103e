/*
 * Lists "active health" (lifeInfo) assessment records in a pull-to-refresh list. onActivityCreated
 * binds the list with an adapter over beans, then posts page 1 with page size 10 for the current
 * account. The callback stores the request code in httpType and forwards the reply to mHandler,
 * which appends the parsed entries and refreshes the adapter. Tapping a row opens
 * HealthManager_effect_Health_Activity with that record's effectId and name. The host activity
 * must implement OnBaseActivityListener, which supplies the dialogs and toasts.
 */
package com.galvevio.mobile.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.EffectGridviewAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.EffectBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.JsonUtil2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/***
 * 主动健康
 * 
 */
public class HealthManager_effect_Health extends Fragment {

	private AnyCheckApplication appContext;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Backs the adapter; the handler only appends to it.
	 */
	private ArrayList<EffectBean.Effects> beans;// 数据集合
	private EffectGridviewAdapter adapter;
	private ObserverCallBack callbackData; // 接口回调
	/**
	 * Request code of the latest callback; the handler parses a reply only when it is 50.
	 */
	private int httpType; // 地址请求标记类别
	private OnBaseActivityListener onBaseActivityListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_effect_health, container,
				false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views and the adapter are set up before the request is sent; lookup goes through
		// getActivity() because the fragment's layout is already attached to the activity by now.
		InitViews();
		// 初始化http
		callbackData = new ObserverCallBack() {

			@Override
			public void back(AutoType data, int url) {
				Log.e("zz", "111111===>" + data);
				Log.e("zz", "111111url===>" + url);
				onBaseActivityListener.dismissMDialog();
				httpType = url;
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

		// Paging fields are turned into one JSON string and sent as the queryJson parameter next
		// to accountId; the page is always the first.
		HashMap<String, String> mapJson = new HashMap<String, String>();
		mapJson.put("currentPage", "1");// 初次进入或者刷新
		mapJson.put("pageSize", "10");

		String queryJson = JsonUtil2.getJsonStringByEntity(mapJson);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountId", appContext.accountId + "");
		map.put("assessType", "lifeInfo");
		map.put("queryJson", queryJson);
		try {
			// The dialog shown here is closed in the callback.
			onBaseActivityListener.showMDialog("加载中...");
			AnsynHttpRequest.requestByPost(getActivity(),
					"https://app.service.example/health/effect/assess/list", "",
					callbackData, 50, map, false, false,
					new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.onActivityCreated(savedInstanceState);
	}

	private void InitViews() {
		appContext = AnyCheckApplication.getInstance();
		/** 下面是下拉刷新的代码 */
		mPullRefreshListView = (PullToRefreshListView) getActivity()
				.findViewById(R.id.frame_listview_elistview_health);
		// BOTH allows pulling from the top and from the bottom, and either gesture runs the same
		// listener.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新最近的更新日期
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// The refresh sends no request; GetDataTask only ends the refresh
						// animation after about one second.
						new GetDataTask().execute();
					}
				});

		// 添加一个滑动到底部的事件监听
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {

					}
				});
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		beans = new ArrayList<EffectBean.Effects>();
		adapter = new EffectGridviewAdapter(getActivity(), beans);
		// 点击某选项
		mPullRefreshListView.setOnItemClickListener(new ItemClickEvent());

		actualListView.setAdapter(adapter);
	}

	/**
	 * 点击事件
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The refreshable list puts a header row at position 0, so position - 1 indexes beans,
			// e.g. the first data row arrives as position 1 and maps to beans[0].
			String effectId = beans.get(position - 1).effectId;
			Intent intent = new Intent(getActivity(),
					HealthManager_effect_Health_Activity.class);
			intent.putExtra("effectId", effectId);
			intent.putExtra("date", beans.get(position - 1).name);
			startActivity(intent);
		}

	}

	/**
	 * 模拟后台加载，完成后结束刷新
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// The pause is the whole task; the result is null and unused.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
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

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity does not implement the listener.
		onBaseActivityListener = (OnBaseActivityListener) activity;
		super.onAttach(activity);
	}

	/*****
	 * 消息机制
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Replies carrying any other request code are ignored.
				if (httpType == 50) { // 获取主动健康的接口请求
					ResultInfo result = (ResultInfo) msg.obj;
					if (result.getResult()) {// 访问数据成功
						String dataJson = result.getDataJson();
						System.out.println("dataJson---" + dataJson);
						EffectBean Bean = EffectBean
								.getEffectFromJson(dataJson);
						// Appends each entry to the shared list and refreshes once; an empty page
						// changes nothing.
						if (Bean.EffectBeanDatas.size() > 0) {
							for (EffectBean.Effects bean : Bean.EffectBeanDatas) {
								beans.add(bean);
								System.out
										.println(bean.name + "---------------");
							}

							adapter.notifyDataSetChanged();
						}

					} else {// 访问改接口的请求失败
						// "noRecord" is reported twice, through the listener and through a direct
						// Toast; other error codes show nothing.
						if ("noRecord".equals(result.getErrorCode())) {
							onBaseActivityListener.toast("没有数据");
							Toast.makeText(getActivity(), "没有数据",
									Toast.LENGTH_SHORT).show();
						}
					}
				}

				break;
			// Hides the dialog and shows the failure message both through the listener and as a
			// Toast.
			case -1:
				onBaseActivityListener.dismissMDialog();
				onBaseActivityListener.toast("获取数据失败");
				Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

	};
}
