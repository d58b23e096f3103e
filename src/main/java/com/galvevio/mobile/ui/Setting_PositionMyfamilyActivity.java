/*
 * Shows the family's accounts in a grid and, when one is tapped, fetches that member's newest
 * stored position, turns it into an address with the map SDK's reverse geocoder and shows it in a
 * dialog. Both server requests go through AnsynHttpRequest with the shared callbackData. That
 * callback hands each result to mHandler tagged with its request code: 40 for the family list, 41
 * for a position. Parsing and UI updates therefore happen in handleMessage. The tapped member's
 * name is kept in a field so the later geocoder callback can put it in front of the address. The
 * GeoCoder lives from onCreate to onDestroy.
 */
package com.galvevio.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.FamilyGridviewAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.FamilyPosition;
import com.galvevio.mobile.bean.ImageLoaderBean;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.FamilyAccountBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class Setting_PositionMyfamilyActivity extends BaseActivity implements OnGetGeoCoderResultListener, View.OnClickListener {
	/**
	 * Wraps the accounts list; the grid only shows newly added members after notifyDataSetChanged
	 * is called on it.
	 */
	FamilyGridviewAdapter adapter;
	GridView gridview;
	private TextView back;
	/**
	 * Set on each grid tap and read when the reverse geocode result arrives, so the dialog names
	 * the last member tapped.
	 */
	private String name;
	public ImageLoader imageLoader;
	
	private ImageLoadingListener animateFirstListener;
	private ImageLoaderBean imageLoaderBean;
	public DisplayImageOptions options;
	/**
	 * The same list instance is handed to the adapter, so adding to it here changes what the grid
	 * shows; item clicks index into it by grid position.
	 */
	private ArrayList<FamilyAccountBean.AccountBean> accounts;
	GeoCoder mSearch = null;
	/**
	 * The url argument is the request code passed to requestByPost (40 or 41), not an address, and
	 * it becomes msg.what so the handler can tell the two requests apart.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			if (data != null) {
				try {
					// obtainMessage sets both what (the request code) and obj (the parsed result)
					// in one call.
					mHandler.obtainMessage(url, data).sendToTarget();
				} catch (Exception e2) {
					e2.printStackTrace();
					Log.e("Exception", "Exception", e2);
				}
			} else { // 没有获取到数据 给前端提示
				// With no data, only what is set and obj stays null, which case 40 skips and case
				// 41 exits on.
				Message msg = new Message();
				msg.what = url;
				mHandler.sendMessage(msg);
			}
		}
	};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 40 is the family list, 41 a single position, and -1 is treated as a generic failure
			// that toasts and dismisses the progress dialog.
			switch (msg.what) {

			case 40:
				ResultInfo result = (ResultInfo) msg.obj;
				showMyDialog(false);
				if (result != null) {
					if (result.getResult()) { // 单个获取数据成功
						showMyDialog(false);
						// A null Datas array means the family has no members; return leaves the
						// handler without touching the grid.
						FamilyAccountBean fambean = FamilyAccountBean.getFamilyAccountFromJson(result.getDataJson(), false);
						if(fambean.Datas==null){
							toast("没家庭成员");
							return;
						}

						// Members are appended, not replacing what is there; FamilyList runs once
						// from onCreate, so the list starts empty.
						for(FamilyAccountBean.AccountBean account :fambean.Datas){
							accounts.add(account);
						}
						adapter.notifyDataSetChanged();

					} else {
						// Only the error code "error" produces a toast; any other failure code
						// closes the dialog silently.
						if ("error".equals(result.getErrorCode())) {
							toast("数据请求发生异常");
						}
					}
				}
				break;

			case 41:
				ResultInfo Result = (ResultInfo) msg.obj;
				showMyDialog(false);
				if (Result == null) {
					break;
				}
				if (Result.getResult()) {
					// An empty data string skips the lookup without any message.
					if (Result.getDataJson().length() > 0) {
						Gson gson = new Gson();
						FamilyPosition user = gson.fromJson(Result.getDataJson(),FamilyPosition.class);
						// The position is a "latitude,longitude" string, e.g. "30.5,114.3" gives
						// LatLng(30.5, 114.3); a value without a comma leaves no str[1] and
						// throws.
						String[] str = user.getPosition().split(",");
						
						 LatLng ll = new LatLng(Double.parseDouble(str[0]),Double.parseDouble(str[1]));
						 // The address comes back through onGetReverseGeoCodeResult, because this
						 // activity was registered as the geocoder's listener in onCreate.
						 mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
						
					}
				} else {
					toast("没有记录");
				}

				break;
			case -1:
				toast("获取数据失败");
				showMyDialog(false);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_position_family);
		// Created before the grid can be tapped, so the geocoder exists whenever a position
		// response arrives.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		
		// Every loading, empty-URI and failure state shows family_img; images are cached on disk
		// but not in memory, and RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.family_img)
		.showImageForEmptyUri(R.drawable.family_img)
		.showImageOnFail(R.drawable.family_img).cacheInMemory(false)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		imageLoader = AnyCheckApplication.getInstance().imageLoader;
		animateFirstListener = AnyCheckApplication.getInstance().animateFirstListener;
		// Bundles loader, options and listener into one object so the adapter can load member
		// images with them.
		imageLoaderBean = new ImageLoaderBean();
		imageLoaderBean.imageLoader = imageLoader;
		imageLoaderBean.options = options;
		imageLoaderBean.animateFirstListener = animateFirstListener;
		back = (TextView) findViewById(R.id.back);
		gridview= (GridView) findViewById(R.id.family_gridview);

		back.setOnClickListener(this);
		accounts = new ArrayList<FamilyAccountBean.AccountBean>();
		adapter = new FamilyGridviewAdapter(this, accounts, imageLoaderBean);
		gridview.setAdapter(adapter);

		FamilyList();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Fetches by the member's accountId; the reply is handled under code 41.
				getPosition(accounts.get(position).accountId);
				name = accounts.get(position).name;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}
	
	@Override
	protected void onDestroy() {
		// Releases the geocoder before the activity is torn down.
		mSearch.destroy();
		super.onDestroy();
	}

	/**
	 * Posts the account id under request code 41 and shows the progress dialog that case 41
	 * closes.
	 */
	private void getPosition(int accountId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The id is sent as its decimal string, e.g. 17 becomes "17".
        map.put("accountId", new StringBuilder(String.valueOf(accountId)).toString());
        showMyDialog(true);
        try {
            AnsynHttpRequest.requestByPost(
            		Setting_PositionMyfamilyActivity.this,
                    "https://api.service.example/user/position/newest", "",
                    callbackData, 41,
                    map, false, false, new ResultInfoParser());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
	
	/**
	 * Loads members of the family whose id is held by the application singleton, under request
	 * code 40.
	 */
	private void FamilyList() {
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("familyId",AnyCheckApplication.getInstance().familyId+"");
		showMyDialog(true);
		try {
			AnsynHttpRequest.requestByPost(Setting_PositionMyfamilyActivity.this, "https://api.service.example/account/family/list", ""	,
					callbackData, 40, map, false, false,new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
		
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		
		 // A null result or any error code gives a long toast and no dialog.
		 if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			 Toast.makeText(Setting_PositionMyfamilyActivity.this, "抱歉，未能获取到您的位置", Toast.LENGTH_LONG).show();
	            return;
	         }
		 else{
			 AlertDialog.Builder ab=new AlertDialog.Builder(Setting_PositionMyfamilyActivity.this);
	            ab.setTitle("成功获取到最近一次的位置");
	            // The message reads "name:address" using the name saved at the last tap.
	            ab.setMessage(name+":"+result.getAddress());

	            ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                   
	                    dialog.dismiss();
	                }
	            });
	            ab.create().show();
		 }
		
	}

}
