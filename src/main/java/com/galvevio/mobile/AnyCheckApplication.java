package com.galvevio.mobile;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.db.DbHelper;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.MyPlanlistBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.PreferenceUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * Application subclass holding the signed-in account fields shared across the app. Created on the
 * main thread, so handlers built in its fields and in onCreate post to the main looper.
 */
public class AnyCheckApplication extends Application {
	public int accountId;
	public String username;
	public String accountNo;
	public String birthday;

	public Integer familyId;
	public String sex;
	public String image;
	public String height="";
	public String phone;
	public boolean YEAR;
	private static AnyCheckApplication instance;
	public String version;
	public String doctor;
	public StringBuffer ThisMon;
	public String Today;
	public int age;
	public int ble;
	public String orgCode;
	public boolean lock,auto;
	public boolean main_layout1;
	public boolean main_layout2;
	public boolean main_layout3;
	public boolean main_layout4;
	public Bitmap bm;
	public String startDate = "";
	public String endDate = "";
	public ArrayList<MyPlanlistBean.MyPlandataJson> PlanList;
	public Context healthManagerContext;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	public ImageLoader imageLoader = ImageLoader.getInstance();
	
	public DisplayImageOptions options; //初始化图片配置 用于缓主要目的减少不断加载图片解析图片耗时问题
	public ImageLoadingListener animateFirstListener;
	

	/**
	 * Returns null until onCreate has assigned instance.
	 */
	public static AnyCheckApplication getInstance() {
		return instance;
	}

	private Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before initImageLoader, which reads getInstance() for the cache directory.
		instance = this;
		 DbHelper.initialize(this);
		 System.out.println("AnyCheckApplication");
		 PlanList=new ArrayList<MyPlanlistBean.MyPlandataJson>();
		initialize();
		
		 auto=PreferenceUtil.getInstance(getApplicationContext()).getPreference("", false);
		// Heap limit in MB, e.g. 268435456 bytes / 1024 / 1024 = 256.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
        Log.d("TAG", "Max memory is " + maxMemory + "MB");
        // If the package lookup throws, version stays null.
        try {
			version=getVersionCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
   		 // The map SDK is initialized before the location client is created below.
   		 SDKInitializer.initialize(this);   		 
   	// The loader is configured before LoadImage builds options and before any adapter calls
   	// displayImage.
   	initImageLoader(getApplicationContext());
   	LoadImage();

   	
   	// API 18 is Android 4.3, where Bluetooth Low Energy became available. The flag is kept both in
   	// preferences and in the ble field.
   	if(Build.VERSION.SDK_INT<18){
   		PreferenceUtil.getInstance(this).setPreference("ble",0);
   		ble=0;
   	}else{
   		PreferenceUtil.getInstance(this).setPreference("ble",1);
   		ble=1;
   	}
    mLocClient = new LocationClient(this);
    mLocClient.registerLocationListener(myListener);
    LocationClientOption option = new LocationClientOption();
		  option.setOpenGps(true);
		  option.setCoorType("bd09ll"); // 设置坐标类型
		  // Asks for a fix every 1000 ms while the client runs.
		  option.setScanSpan(1000);
		  mLocClient.setLocOption(option);
		  mLocClient.start();
		  // Restarts the client every 20000000 ms, about 5.6 hours (20000000 / 3600000). The
		  // listener stops the client after it sends a fix, so this is what triggers the next one.
		  final Handler handler = new Handler();  
		  final Runnable runnable = new Runnable() {  
		      @Override  
		      public void run() {  
		    	  mLocClient.start();
		          handler.postDelayed(this, 20000000); 
		      }  
		  };  
		  handler.postDelayed(runnable, 20000000); 
	}
	
	  /**
	   * Returns versionName, the display string, not the numeric version code.
	   */
	  private String  getVersionCode() throws Exception {        
	        //getPackageName()是你当前类的包名，0代表是获取版本信息
	        PackageManager packageManager = getApplicationContext().getPackageManager();
	        PackageInfo packInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(),0);
	        String version = packInfo.versionName;
	        return version;
	    }
	
	
	/**
	 * 加载 图片初始化
	 */
	private void LoadImage() {
		// Memory caching is off and disk caching is on. RGB_565 uses 2 bytes per pixel instead of
		// 4. app_logo is shown while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.app_logo) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.app_logo) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.app_logo) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build(); // 创建配置过得DisplayImageOption对象
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	private void initialize() {
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * The cache lives in "anycheck/Cache" under the app's own cache directory and has no size cap.
	 * LIFO loads the most recently requested images first.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(getInstance(),  "anycheck/Cache");// 获取到缓存的目录地址
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Fades an image in only the first time its URI is shown. The static list is shared by every
	 * view and entries are never removed, so repeats appear without animation while the process
	 * lives.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the view untouched.
			if (loadedImage != null) {
				// Assumes the listener is only attached to ImageViews.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			if (location == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			         LatLng point =  new LatLng(location.getLatitude(),
								location.getLongitude());
			         // String concatenation never yields null, so only a nonzero accountId decides
			         // whether the fix is sent.
			         if ((location.getLatitude()+"")!=null&&accountId!=0) {
			        	 // Stopped after the first usable fix, so each start uploads one position.
			        	 mLocClient.stop();
			        	 HashMap<String, String> map = new HashMap<String, String>();
							map.put("accountId", accountId+"");
							// Sent as "latitude,longitude", e.g. "39.9,116.4".
							map.put("position", location.getLatitude()+","+
								location.getLongitude());
							try {
								// Request code 305 comes back as the url argument of
								// callbackData.back.
								AnsynHttpRequest.requestByPost(getApplicationContext(),
										"https://app.healthapp.example/user/position/submit", "",
										callbackData, 305, map, false,
										false, new ResultInfoParser());
							} catch (JSONException e) {
								e.printStackTrace();
							}
			        	 System.out.println(location.getLatitude()+"-------定位---------"+location.getLongitude());
					}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}

	
	
	/**
	 * A non-null result is posted as what=1. A null result is posted with what set to the request
	 * code (305), which handleMessage ignores.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			if (data != null) {
				try {

					mHandler.obtainMessage(1,
							data).sendToTarget();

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
	private Handler mHandler = new Handler() {
	
		@Override
		public void handleMessage(Message msg) {
			ResultInfo result = null;
			switch (msg.what) {
			case 1:
				// Assumes ResultInfoParser produced a ResultInfo.
				result = (ResultInfo) msg.obj;
				if (result.getResult()) {
					System.out.println("----------定位成功----------------");
				}
				break;
			}
		}
	};
}
