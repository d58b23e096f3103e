/*
 * Shows the device's position on a Baidu map, turns the first fix into a street address, and lets
 * the user text that address or open the family-location screen. onCreate starts a LocationClient
 * that reports fixes to MyLocationListenner, which moves the location marker; on the first fix it
 * also starts a reverse geocode and zooms in. onGetReverseGeoCodeResult stores the address in
 * location, which the send-my-location button reads. When no account is logged in, the family
 * button goes through LoginActivity first and continues in onActivityResult.
 */
package com.galvevio.mobile.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.util.DateFormatUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class Setting_PositionActivity extends BaseActivity implements OnGetGeoCoderResultListener,View.OnClickListener{
	private TextView back,myLocation,locationsuccess;
	private Button setMyLocation,setFramilyLocation;
	private String location;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	MapView mMapView;
	BaiduMap mBaiduMap;
	GeoCoder mSearch = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	/**
	 * Cleared on the first fix, so reverse geocoding and zooming happen once; later fixes only
	 * move the marker.
	 */
	boolean isFirstLoc = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_position);
		back=(TextView)findViewById(R.id.back);
		myLocation=(TextView)findViewById(R.id.myLocation);
		locationsuccess=(TextView)findViewById(R.id.locationsuccess);
		setMyLocation=(Button)findViewById(R.id.setMyLocation);
		setFramilyLocation=(Button)findViewById(R.id.setFramilyLocation);
		back.setOnClickListener(this);
		setMyLocation.setOnClickListener(this);
		setFramilyLocation.setOnClickListener(this);
		
		
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);
		mMapView.removeViewAt(1);
		
		
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// The geocoder reports back to this activity through onGetReverseGeoCodeResult.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);		
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Requests coordinates in Baidu's bd09ll latitude/longitude system. setScanSpan then asks
		// for a new fix every 1000 ms.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back:
				this.finish();
				break;
			case R.id.setMyLocation:
				// Both checks run. Before the address arrives the waiting toast shows, and since
				// location is still null the failure toast follows it.
				if(locationsuccess.getText().toString().equals("")){
					Toast.makeText(this, "正在定位您的位置，请稍后...", 1).show();
				}
				if(location!=null&&!location.equals("")){
					// smsto: with no number opens a messaging app with the body filled in and the
					// recipient left to the user. The body holds the address followed by the
					// current time.
					Uri smsToUri = Uri.parse("smsto:");
					Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body", "\"安测健康\"APP定位到我当前的位置为:"+location+" "+DateFormatUtil.getNowtime());
					startActivity(intent);
				}else{
					Toast.makeText(this, "抱歉，未能获取到您的位置", 1).show();
				}
				break;
			case R.id.setFramilyLocation:
				// accountId 0 means nobody is logged in. Request code 111 lets onActivityResult
				// open the family screen after a successful login.
				if(AnyCheckApplication.getInstance().accountId==0){
					Intent intentLocation=new Intent(this,LoginActivity.class);
					startActivityForResult(intentLocation, 111);
				}else{
					Intent intent=new Intent(this,Setting_PositionMyfamilyActivity.class);
					startActivity(intent);
				}
				
				break;
		}
		
	}
	
	@Override
	protected void onPause() {
		// The MapView has to follow the activity lifecycle, so pause and resume are forwarded to
		// it.
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mSearch.destroy();
		// Setting mMapView to null makes onReceiveLocation drop any fix still delivered after
		// destruction.
		mMapView = null;
		super.onDestroy();
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix, or one arriving after onDestroy, is ignored.
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ll));
				// Centres on the first fix at one zoom level below the map's maximum.
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLngZoom(ll, mBaiduMap.getMaxZoomLevel() - 1);
				mBaiduMap.animateMapStatus(u);
			}
		}
	
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// On failure location stays null, and because only the first fix is geocoded there is
			// no retry. The send button then reports failure.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				
				Toast.makeText(this, "抱歉，未能获取到您的位置", 1).show();
				return;
			}
			location=result.getAddress();
			locationsuccess.setText("定位成功！");
			myLocation.setText("您的位置:"+location);
		}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) {
		case 111:
			// Only a login result of 200 continues to the family screen; any other result leaves
			// the user on this screen.
			if (resultCode == 200) {
				Intent news=new Intent(this,Setting_PositionMyfamilyActivity.class);
				startActivity(news);
			} 
			break;
		}
	}
	
	
}
