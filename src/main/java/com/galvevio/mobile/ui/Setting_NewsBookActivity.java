/*
 * Lists the health topics the user can subscribe to in a grid, lets each tile be toggled, and
 * posts the chosen topic ids when the finish button is pressed. onCreate wires the views, then
 * initViews builds the shared HealthList and its adapter, then findNews posts the list request
 * with request code 48. The network callback records the request code in urlType and passes the
 * parsed result to mHandler, which refills HealthList for code 48. The finish button posts the
 * subscribed ids with code 4144. HealthList backs the grid, the click toggles and the submitted
 * ids alike.
 */
package com.galvevio.mobile.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.BookGridviewAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ImageLoaderBean;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.HealthSenseListBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.JsonUtil2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class Setting_NewsBookActivity extends BaseActivity implements View.OnClickListener{
	private GridView gridview;
	private TextView finish,back;
	private ArrayList<Map<String, Object>> list;
	/**
	 * Shared by the adapter, the item click handler, the finish button and mHandler. Each entry's
	 * subscribe flag is the state that finally gets submitted.
	 */
	private ArrayList<HealthSenseListBean.HealthSenseList> HealthList;
	private BookGridviewAdapter adapter;
	private AnyCheckApplication appContext;
	public ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private ImageLoaderBean imageLoaderBean;
	public DisplayImageOptions options;
	/**
	 * Request code of the latest network callback: 48 for the topic list, 4144 for the
	 * subscription post. mHandler reads it to decide how to treat message 1.
	 */
	private int urlType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newbook);
		gridview=(GridView)findViewById(R.id.book_gridview);
		finish=(TextView)findViewById(R.id.finish);
		back=(TextView)findViewById(R.id.back);
		back.setOnClickListener(this);
		finish.setOnClickListener(this);
		list=new ArrayList<Map<String, Object>>();
		// initViews must run before findNews. It sets appContext, which findNews reads for orgCode
		// and accountId, and it creates HealthList and the adapter that the response fills.
		initViews();
		findNews();
	}
	/**初始化界面**/
	private void initViews(){
		appContext=AnyCheckApplication.getInstance();
		// Tiles show the logo while loading, for an empty url and on failure. Images are cached on
		// disk only and decoded as RGB_565 with integer downsampling, which keeps bitmap memory
		// low.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.my_logo)
		.showImageForEmptyUri(R.drawable.my_logo)
		.showImageOnFail(R.drawable.my_logo)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		imageLoader=appContext.imageLoader;
		animateFirstListener=appContext.animateFirstListener;
		imageLoaderBean=new ImageLoaderBean();
		imageLoaderBean.imageLoader=imageLoader;
		imageLoaderBean.options=options;
		imageLoaderBean.animateFirstListener=animateFirstListener;
		HealthList = new ArrayList<HealthSenseListBean.HealthSenseList>();
		adapter=new BookGridviewAdapter(this,HealthList,imageLoaderBean);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new ItemClickEvent());
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			this.finish();
			break;
		case R.id.finish:
			StringBuffer buffer=new StringBuffer();
			// Collects the ids of tiles whose subscribe flag is set, each followed by a comma. For
			// example, ids 3 and 7 give "3,7,", and the trailing comma is cut below to leave
			// "3,7". With nothing selected, senseIds is sent as an empty string.
			for (int i = 0; i < HealthList.size(); i++) {
				if(HealthList.get(i).subscribe){
					buffer.append(HealthList.get(i).senseId+",");
				}
			}
			String id="";
			if(buffer.length()==0){
				id="";
			}else{
				id=buffer.toString().substring(0, buffer.toString().length()-1);
			}
			HashMap<String, String> map2=new HashMap<String, String>();
			map2.put("senseIds", id);
			map2.put("accountId",appContext.accountId+"");
			try {
				AnsynHttpRequest.requestByPost(Setting_NewsBookActivity.this, "https://app.healthsvc.example/health/sense/subscribe","" , callbackData,4144, map2, false, false,
						new ResultInfoParser());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The activity closes right after posting and does not wait for callbackData.
			this.finish();
			
			break;

		}
		
	}
	/**请求订阅列表**/
	private void findNews() {
		// Asks for the first page with up to 100 topics in a single request, wrapped as JSON under
		// dataJson.
		HashMap<String, String> mapJson=new HashMap<String, String>();
		mapJson.put("currentPage", "1");
		mapJson.put("pageSize", "100");
		String queryJson = JsonUtil2.getJsonStringByEntity(mapJson);
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("dataJson",queryJson);
		map.put("orgCode", appContext.orgCode);
		// Without a logged-in account (accountId 0), no request is sent and the grid stays empty.
		if(appContext.accountId!=0){
			map.put("accountId", appContext.accountId+"");
		}else{
			return;
		}
		showMyDialog(true);
		try {
			AnsynHttpRequest.requestByPost(Setting_NewsBookActivity.this, "https://app.healthsvc.example/health/sense/list","" , callbackData,48, map, false, false,
					new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	class ItemClickEvent implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Flips the tile's subscribe flag and redraws. Nothing is sent until the finish button
			// is pressed.
			if(HealthList.get(position).subscribe){
				HealthList.get(position).subscribe=false;
			}else{
				HealthList.get(position).subscribe=true;
			}
			adapter.notifyDataSetChanged();
		}		
	}
	/**
	 * Routes every response through mHandler. A non-null result goes as message 1 carrying the
	 * data. A null result goes as a message whose what is the request code.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			showMyDialog(false);
			urlType=url;
			if (data!=null) {
				try {
					mHandler.obtainMessage(1, data).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			}else{
				Message msg = new Message();
				msg.what = url;
				mHandler.sendMessage(msg);
			}
		}
	};
	private Handler mHandler = new Handler() {
	public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only a what of -1 shows the failure toast. Other codes from a null result match no
			// case and are ignored.
			case -1:
				showMyDialog(false);
				toast("获取数据失败");
				break;
			case 1:
				ResultInfo result = (ResultInfo) msg.obj;
				showMyDialog(false);
				if(urlType==48){
					if (result.getResult()) {
						String dataJson = result.getDataJson();
						if (dataJson != null) {
							// Clearing first keeps a repeated response from duplicating tiles.
							HealthList.clear();
							HealthSenseListBean healthSenseList = HealthSenseListBean.getHealthSenseListFromJson(dataJson);
							for(HealthSenseListBean.HealthSenseList account:healthSenseList.healthSenseDatas){
								HealthList.add(account);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}else if(urlType==4144){
					if(result.getResult()){
					}
				}
				
				break;

			}
		}
		};
}
