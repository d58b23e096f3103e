/*
 * Shows a pull-to-refresh list of diabetes effect assessments for the current account, and opens a
 * detail screen for the row that is tapped. onActivityCreated binds the views, then posts one
 * request for page 1 with 10 items under request code 50. The response comes back through
 * callbackData, which passes it to mHandler; the handler appends the parsed entries to beans and
 * refreshes the adapter. The hosting activity must implement OnBaseActivityListener, because
 * onAttach casts to it and the loading dialog and toasts go through it. Tapping a row sends its
 * effectId and name to HealthManager_effect_Sugar_Activity.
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

public class HealthManager_effect_Sugar extends Fragment{
	private PullToRefreshListView mPullRefreshListView;
	private AnyCheckApplication appContext;
	private OnBaseActivityListener onBaseActivityListener;
	private EffectGridviewAdapter adapter;
	/**
	 * Backing list shared with the adapter: the handler appends to it and the click listener reads
	 * from it, and nothing in this class clears it.
	 */
	private ArrayList<EffectBean.Effects> beans;
	/**
	 * Request code of the latest callback, compared against 50 in the handler so that only the
	 * list request's result is parsed.
	 */
	private int httpType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_effect_sugar, container,false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// InitViews must run first, because it sets appContext, which is read just below, and
		// creates beans and adapter before any response can arrive.
		InitViews();

		HashMap<String, String> mapJson = new HashMap<String, String>();
		mapJson.put("currentPage", "1");
		mapJson.put("pageSize", "10");

		// The paging values are serialized to one JSON string and sent as a single form value next
		// to accountId and assessType.
		String queryJson = JsonUtil2.getJsonStringByEntity(mapJson);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountId", appContext.accountId+"");
		map.put("assessType", "diabetes");
		map.put("queryJson", queryJson);
		try {
			onBaseActivityListener.showMDialog("加载中...");
			// Request code 50 comes back to callbackData as its url argument and is checked in the
			// handler.
			AnsynHttpRequest.requestByPost(getActivity(),
					"https://app.server.example/health/effect/assess/list", "",
					callbackData, 50, map, false, false,
					new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * 加载所有view
	 */
	private void InitViews() {
		appContext= AnyCheckApplication.getInstance();
		mPullRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.frame_listview_elistview_sugar);
		// BOTH allows pulling from the top and from the bottom, and either pull runs the same
		// listener.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(

						new PullToRefreshBase.OnRefreshListener<ListView>()
						{
							@Override
							public void onRefresh(PullToRefreshBase<ListView> refreshView)
							{
								String label = DateUtils.formatDateTime(
										getActivity(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
								// Update the LastUpdatedLabel
								refreshView.getLoadingLayoutProxy()
										.setLastUpdatedLabel(label);
								// GetDataTask only waits about one second and then ends the
								// refresh animation; it does not fetch data or change the list.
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

	class ItemClickEvent implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			// Position 0 of the list is the pull-to-refresh header, so position 1 maps to beans
			// index 0.
			String effectId = beans.get(position-1).effectId;

			Intent intent = new Intent(getActivity(),
					HealthManager_effect_Sugar_Activity.class);
			intent.putExtra("effectId", effectId);
			// The entry's name travels as "date" and becomes the title of the detail screen.
			intent.putExtra("date", beans.get(position-1).name);
			startActivity(intent);
		}

	}
	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the activity does not implement OnBaseActivityListener.
		onBaseActivityListener = (OnBaseActivityListener) activity;
		super.onAttach(activity);
	}
	private class GetDataTask extends AsyncTask<Void, Void, String[]>
	{

		@Override
		protected String[] doInBackground(Void... params)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 回调接口
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			// The loading dialog is closed on every callback, whether or not data arrived.
			onBaseActivityListener.dismissMDialog();
			httpType = url;
			if (data != null) {
				try {
					// Posting through mHandler moves the UI updates onto the looper of the thread
					// that created the fragment.
					Message msg = mHandler.obtainMessage(1, data);
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			} else {
				// Null data is sent with what set to the request code, so the handler only reacts
				// when that code is -1.
				Message msg = new Message();
				msg.what = url;
				mHandler.sendMessage(msg);
			}
		}
	};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:

					onBaseActivityListener.dismissMDialog();
					onBaseActivityListener.toast("获取数据失败");
					Toast.makeText(getActivity(),
							"获取数据失败", Toast.LENGTH_SHORT).show();
					break;

				case 1:
					if (httpType == 50) {
						ResultInfo result = (ResultInfo) msg.obj;
						// On success the data JSON is parsed into EffectBean and each entry is
						// appended; an empty page leaves the list and adapter untouched.
						if (result.getResult()) {
							String dataJson = result.getDataJson();
							System.out.println("dataJson---" + dataJson);
							EffectBean Bean = EffectBean.getEffectFromJson(dataJson);
							if (Bean.EffectBeanDatas.size() > 0) {
								for (EffectBean.Effects bean:Bean.EffectBeanDatas){
									beans.add(bean);
									System.out.println(bean.name+"---------------");
								}
								adapter.notifyDataSetChanged();
							}
						} else {
							// Only the failure codes "error" and "noRecord" show a message; any
							// other code is ignored.
							if ("error".equals(result.getErrorCode())) {
								onBaseActivityListener.toast("数据请求发生异常");
							} else if ("noRecord".equals(result.getErrorCode())) {

								Toast.makeText(getActivity(),
										"没有数据", Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
			}
		}
	};
}
