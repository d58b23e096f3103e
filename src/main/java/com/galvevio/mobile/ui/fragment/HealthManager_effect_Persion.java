/*
 * Shows a pull-to-refresh list of assessment entries for the signed-in account and opens a detail
 * screen when a row is tapped. After the fragment attaches, onActivityCreated builds the views and
 * an empty adapter, then posts one page request. The reply comes back through callbackData, which
 * hands it to mHandler on the main thread. There, successful entries are appended to beans and the
 * adapter is told to redraw. Tapping a row passes that entry's effectId and name to
 * HealthManager_effect_Persion_Activity, while pulling the list only resets the refresh indicator
 * after a one-second pause and sends no request.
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

public class HealthManager_effect_Persion extends Fragment {

	private PullToRefreshListView mPullRefreshListView;
	private AnyCheckApplication appContext;
	/**
	 * Request code of the latest reply, set by callbackData before it posts to mHandler; the
	 * handler parses a result only when this is 50, the code used for the list request.
	 */
	private int httpType;
	/**
	 * Dismisses the loading dialog, records the request code, then posts to mHandler so the list
	 * is changed on the main thread. Non-null data goes out as what 1 with the data as obj; null
	 * sends the request code itself as what, and the handler acts only on -1 and 1.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data,int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			onBaseActivityListener.dismissMDialog();
			httpType=url;
			System.out.println(httpType+"---------------"+50);
			if (data != null) {
				try {
					mHandler.obtainMessage(1, data)
							.sendToTarget();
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
	 * Shared with adapter: the handler appends to it and item clicks read from it, so it must stay
	 * the instance the adapter was built with.
	 */
	private ArrayList<EffectBean.Effects> beans;
	private EffectGridviewAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_effect_persion,
				container, false);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// InitViews must run first: it sets appContext, read for accountId just below, and creates
		// beans and adapter, which the handler fills when the reply arrives.
		InitViews();
		HashMap<String, String> mapJson = new HashMap<String, String>();
		// Only the first page of ten entries is requested; nothing asks for later pages.
		mapJson.put("currentPage", "1");
		mapJson.put("pageSize", "10");
		String queryJson = JsonUtil2.getJsonStringByEntity(mapJson);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountId", appContext.accountId + "");
		map.put("assessType", "baseInfo");
		map.put("queryJson", queryJson);
			try {
				onBaseActivityListener.showMDialog("加载中...");
				// 50 is the request code that callbackData stores in httpType and the handler
				// checks before parsing.
				AnsynHttpRequest.requestByPost(getActivity(),
						"https://app.wellness-portal.example/health/effect/assess/list", "",
						callbackData, 50, map,
						false, false, new ResultInfoParser());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		super.onActivityCreated(savedInstanceState);
	}

	private void InitViews() {
		appContext = AnyCheckApplication.getInstance();
		mPullRefreshListView = (PullToRefreshListView) getActivity()
				.findViewById(R.id.frame_listview_elistview_persion);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						new GetDataTask().execute();
					}
				});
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
		mPullRefreshListView.setOnItemClickListener(new ItemClickEvent());
		actualListView.setAdapter(adapter);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				onBaseActivityListener.dismissMDialog();
				onBaseActivityListener.toast("获取数据失败");
				Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Entries are appended and never cleared, so a second successful delivery would
				// list them twice; an empty result leaves the list untouched.
				if(httpType==50){
				ResultInfo result = (ResultInfo) msg.obj;
				if (result.getResult()) {
					String dataJson = result.getDataJson();
					System.out.println("dataJson---" + dataJson);
					EffectBean Bean = EffectBean.getEffectFromJson(dataJson);
					if (Bean.EffectBeanDatas.size() > 0) {
						for (EffectBean.Effects bean : Bean.EffectBeanDatas) {
							beans.add(bean);
							System.out.println(bean.name+"---------------");
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					// Only the codes "error" and "noRecord" produce a message; any other failure
					// code shows nothing.
					if ("error".equals(result.getErrorCode())) {
						onBaseActivityListener.toast("数据请求发生异常");
					} else if ("noRecord".equals(result.getErrorCode())) {
						Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT)
								.show();
					}

				}
				}
				break;
			}
		}
	};
	private OnBaseActivityListener onBaseActivityListener;

	@Override
	public void onAttach(Activity activity) {

		// The host activity must implement OnBaseActivityListener or this cast throws;
		// callbackData and mHandler rely on it for the dialog and toasts.
		onBaseActivityListener = (OnBaseActivityListener) activity;
		super.onAttach(activity);

	}

	class ItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The index is one less than position, e.g. position 1 reads beans.get(0); the detail
			// screen gets the entry's name under the key date and shows it as its title.
			String effectId = beans.get(position - 1).effectId;
			Intent intent = new Intent(getActivity(),HealthManager_effect_Persion_Activity.class);
				intent.putExtra("effectId", effectId);
				intent.putExtra("date", beans.get(position - 1).name);
				startActivity(intent);
		}
	}

	/**
	 * 下拉刷新时延时一秒后结束刷新状态
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Sleeps on the worker thread so the UI stays responsive; the null result is
				// ignored by onPostExecute.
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
}
