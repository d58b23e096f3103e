/*
 * Shows the signed-in account's plans in a list backed by the application-wide PlanList, reloading
 * it on every resume and deleting an entry after a long-press confirmation. Both requests share
 * one callback, which forwards each result to mHandler on the main thread. For a load, the handler
 * appends the parsed plans to PlanList and then sends itself a message that refreshes the adapter.
 * For a delete, it removes the row saved in location. Tapping a row opens its detail screen, and
 * the add button opens the new-plan screen.
 */
package com.galvevio.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.MyPlanListviewAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.MyPlanlistBean;
import com.galvevio.mobile.parser.ResultInfoParser;

import java.util.HashMap;

import org.json.JSONException;

public class Setting_MyPlan_ListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView back,planadd;
	private MyPlanListviewAdapter adapter;
	private ListView actualListView;
	private AnyCheckApplication appContext;
	/**
	 * Row index of the plan whose delete request is in flight, read when the delete response is
	 * handled.
	 */
	private int location;
	private boolean refresh;
	
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			// Shared by both requests: 49 is the plan list and 67 is the delete, and handleMessage
			// picks its branch from the message's arg1.
			showMyDialog(false);
			if (data != null) {
				try {

					// what 1 selects the result branch, arg1 carries the request code, and obj
					// carries the parsed ResultInfo cast back in handleMessage.
					mHandler//
							.obtainMessage(1, url, 0, data)//
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			} else {
				// With no data, what is set to the request code itself rather than 1.
				Message msg = new Message();
				msg.what = url;
				mHandler.sendMessage(msg);

			}
		}
	};
	
	/**
	 * Created on the main thread during activity construction, so every branch runs on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case -1:
				showMyDialog(false);
				toast("获取数据失败");
				break;
			case 1:
				ResultInfo result = (ResultInfo) msg.obj;
				if (result.getResult()) {
					String data = result.getDataJson();
					// A successful result with no payload is reported only when its error code
					// equals "error".
					if (data != null) {
						if (msg.arg1 == 49) {
							// Fills the static MyPlandata list, which the loop then copies into
							// the shared PlanList.
							MyPlanlistBean.getMyPlanFromJson(data);
							for (MyPlanlistBean.MyPlandataJson detail:MyPlanlistBean.MyPlandata) {
								appContext.PlanList.add(detail);
							}
							// what 2 makes the next pass refresh the adapter after all rows are
							// added.
							mHandler.obtainMessage(2, null).sendToTarget();

						}else if (msg.arg1 == 67){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toast("删除成功");
									// Removes by index, so it depends on location still matching
									// the row chosen in the long-press dialog.
									appContext.PlanList.remove(location);
									adapter.notifyDataSetChanged();
								}
							});

						}

					} else if (result.getErrorCode().equals("error")) {
						toast("数据请求发生异常");
					}
				}
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			}

		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myplan_list);
		appContext = AnyCheckApplication.getInstance();
		actualListView = (ListView) findViewById(R.id.myplanlistview);
		// The adapter holds PlanList itself, so every change to that list needs
		// notifyDataSetChanged.
		adapter = new MyPlanListviewAdapter(aActivity,appContext.PlanList);
		actualListView.setOnItemClickListener(this);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
					AlertDialog.Builder ab = new AlertDialog.Builder(Setting_MyPlan_ListActivity.this);
					ab.setTitle("确定删除 ？");
					ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// location is set after the request starts, but the handler processes
							// the response later on this same main thread, so the index is already
							// stored by then.
							delType(appContext.PlanList.get(position).healthMyPlanId);
							location = position;
						}
					});
					ab.setNegativeButton("取消", null);
					ab.create().show();
				return true;
			}
		});
		
		
		initViews();
	}
	
	@Override
	protected void onResume() {
		
		// Runs on every resume, so returning from the new or detail screen reloads the list.
		getValue();
		super.onResume();
	}
	
	private void initViews(){
		planadd = (TextView)findViewById(R.id.planadd);
		back = (TextView)findViewById(R.id.back);
		back.setOnClickListener(this);
		planadd.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.planadd:
			Intent intent = new Intent(this,Setting_MyPlan_newDetailActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	private void getValue() {
		// Cleared first because handleMessage appends, and a reload would otherwise duplicate
		// rows.
		appContext.PlanList.clear();
		adapter.notifyDataSetChanged();
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("currentPage", "1");
		// Only page 1 with up to 100 plans is requested, and no further pages are fetched.
		map.put("pageSize", "100");
		map.put("accountId", appContext.accountId+"");
		showMyDialog(true);
		try {
			AnsynHttpRequest.requestByPost(this,
					"https://app.healthplan.example/health/task/myPlan",
					"", callbackData, 49, map, false, false,
					new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void delType(String id) {
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("healthMyPlanId", id);
		showMyDialog(true);
		try {
			AnsynHttpRequest.requestByPost(this,
					"https://app.healthplan.example/health/task/myPlan/delete", "",
					callbackData, 67, map, false, false,
					new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,Setting_MyPlan_DetailActivity.class);
		// Appending an empty string sends the id as a String extra.
		intent.putExtra("healthMyPlanId", appContext.PlanList.get(position).healthMyPlanId+"");
		startActivity(intent);
	}
	
	


}
