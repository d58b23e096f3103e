package com.galvevio.mobile.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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

/**
 * Lists the hypertension effect assessments of the current account, as HealthManager_effect_Sugar
 * does for diabetes. Tapping a row opens its detail screen with the row's effectId and name.
 */
public class HealthManager_effect_Gaoxueya extends Fragment {
	private PullToRefreshListView mPullRefreshListView;
	private OnBaseActivityListener onBaseActivityListener;
	private EffectGridviewAdapter adapter;
	private final ArrayList<EffectBean.Effects> beans = new ArrayList<EffectBean.Effects>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_effect_pre, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		onBaseActivityListener = (OnBaseActivityListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.frame_listview_elistview_pre);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask().execute();
			}
		});
		adapter = new EffectGridviewAdapter(getActivity(), beans);
		mPullRefreshListView.getRefreshableView().setAdapter(adapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's loading header sits at position 0.
				Intent intent = new Intent(getActivity(), HealthManager_effect_Gaoxueya_Activity.class);
				intent.putExtra("effectId", beans.get(position - 1).effectId);
				intent.putExtra("date", beans.get(position - 1).name);
				startActivity(intent);
			}
		});

		HashMap<String, String> mapJson = new HashMap<String, String>();
		mapJson.put("currentPage", "1");
		mapJson.put("pageSize", "10");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountId", AnyCheckApplication.getInstance().accountId + "");
		map.put("assessType", "hypertension");
		map.put("queryJson", JsonUtil2.getJsonStringByEntity(mapJson));
		try {
			onBaseActivityListener.showMDialog("加载中...");
			AnsynHttpRequest.requestByPost(getActivity(), "https://app.server.example/health/effect/assess/list", "",
					callbackData, 50, map, false, false, new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onActivityCreated(savedInstanceState);
	}

	/** Pull to refresh only closes the indicator after a second; no request is sent. */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data, int url) {
			onBaseActivityListener.dismissMDialog();
			if (data != null) {
				mHandler.obtainMessage(1, data).sendToTarget();
			} else if (url == -1) {
				mHandler.sendEmptyMessage(-1);
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				onBaseActivityListener.toast("获取数据失败");
			} else if (((ResultInfo) msg.obj).getResult()) {
				beans.addAll(EffectBean.getEffectFromJson(((ResultInfo) msg.obj).getDataJson()).EffectBeanDatas);
				adapter.notifyDataSetChanged();
			}
		}
	};
}
