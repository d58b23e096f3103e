/*
 * Shows a five-page swipeable welcome guide, or skips it when it has already been seen. onCreate
 * reads the "about" extra and a stored flag; with about 0 and the flag set, it goes straight to
 * gotoMainActivity. Otherwise it builds image options and a pager adapter whose five fragments
 * each load one asset image. Each page's button calls gotoMainActivity. That method closes this
 * screen, opening MainActivity unless about is 1, and then stores the flag. The fragments are
 * inner classes that use the activity's imageLoader and options, so they only work inside this
 * activity.
 */
package com.galvevio.mobile.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class WelcomeActivity extends FragmentActivity{



	private ViewPager mViewPager;
	private CheckDataAdapter mAdapter;

	/**
	 * The flag is stored as the string "true" through PreferenceUtil rather than as a boolean.
	 */
	private static final String  PREFERENCE_ISNAVIGATE = "prefer_isNavigated";

	public ImageLoader imageLoader;
	public DisplayImageOptions options;

	/**
	 * One asset image per pager page, in page order; the adapter constructor binds them to its
	 * five fragments.
	 */
	String imageUri1 = "assets://welcome1.jpg";
	String imageUri2 = "assets://welcome2.jpg";
	String imageUri3 = "assets://welcome3.jpg";
	String imageUri4 = "assets://welcome4.jpg";
	String imageUri5 = "assets://welcome5.jpg";


	/**
	 * Read from the "about" extra, 0 when absent. With 1 the guide is always shown and leaving it
	 * just closes it; with 0 it is shown only until the flag is first stored.
	 */
	private int about;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// No saved pages are handed on: they are inner classes the system cannot re-create, and
		// the adapter below builds them anew.
		super.onCreate(null);
		setContentView(R.layout.activity_welcome);
		about=getIntent().getIntExtra("about", 0);
		if(about==0&&getIsNavigate()){
			gotoMainActivity();
		}else{
			mViewPager =(ViewPager) findViewById(R.id.pager);
			// All failure and placeholder cases show the welcome1 drawable. Images are cached on
			// disc, not in memory, and decoded as RGB_565, two bytes per pixel, with power-of-two
			// downsampling to limit memory.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.welcome1)          // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.welcome1)  // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.welcome1)       // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(false)                       // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)                         // 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();
			imageLoader=AnyCheckApplication.getInstance().imageLoader;

			mAdapter = new CheckDataAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(mAdapter);
		}
		
			
	}
	
	/**
	 * 
	 *@method_name：gotoMainActivity
	 *@return：void
	 *@Description：跳转到下一个页面的处理方法
	 */
	private void gotoMainActivity()
	{
		// about 1 means the guide was opened on request, so it just closes without opening
		// MainActivity.
		if(about==1){
			this.finish();
		}else{
			Intent intentCheckDetailActivity = new Intent();
			intentCheckDetailActivity.setClass(this, MainActivity.class);
			startActivity(intentCheckDetailActivity);
			this.finish();
		}
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
		// The flag is stored on every exit through this method, so the next launch with about 0
		// skips the guide.
		setIsNavigate();
	}
	
	private boolean getIsNavigate()
    {
    	// A missing value defaults to "false", and the match ignores case, so "TRUE" counts as
    	// seen.
    	String result = PreferenceUtil.getInstance(this).getPreference(PREFERENCE_ISNAVIGATE, "false");
    	if ("true".equalsIgnoreCase(result))
    	{
    		return true;
    	}
    	return false;
    	
    }
	
	private void setIsNavigate()
    {
    	PreferenceUtil.getInstance(this).setPreference(PREFERENCE_ISNAVIGATE, "true");
    	return ;
    }

	//自定义填装
	class CheckDataAdapter extends FragmentPagerAdapter {
		/**
		 * Fixed at five, matching the five fragments and image URIs; changing one needs the others
		 * changed too.
		 */
		private int mCount = 5;
		private DataFragment dataFragment1, dataFragment2, dataFragment3, dataFragment4, dataFragment5;

		/**
		 * All five fragments are built up front and reused, so getItem always returns the same
		 * instance for a position.
		 */
		public CheckDataAdapter(FragmentManager fm){
			super(fm);
			dataFragment1 = new DataFragment();
			dataFragment1.setUrl(imageUri1);

			dataFragment2 = new DataFragment();
			dataFragment2.setUrl(imageUri2);

			dataFragment3 = new DataFragment();
			dataFragment3.setUrl(imageUri3);

			dataFragment4 = new DataFragment();
			dataFragment4.setUrl(imageUri4);

			dataFragment5 = new DataFragment();
			dataFragment5.setUrl(imageUri5);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			switch(position) {
			case 0:
				f = dataFragment1;
				break;
			case 1:
				f = dataFragment2;
				break;
			case 2:
				f = dataFragment3;
				break;
			case 3:
				f = dataFragment4;
				break;
			case 4:
				f = dataFragment5;
				break;
			// Out-of-range positions fall back to the first page; with getCount at 5 the pager
			// never asks for them.
			default:
				f = dataFragment1;
				break;
			}
			return f;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

	}

	class DataFragment extends Fragment{
		ImageView welcome;
		TextView welcomeButton;

		String url;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View mView = inflater.inflate(R.layout.activity_welcome1,null);
			welcome = (ImageView)mView.findViewById(R.id.welcome_img);
			welcomeButton = (TextView)mView.findViewById(R.id.welcomeButton);

			// Uses the activity's imageLoader and options, both set in onCreate before the adapter
			// exists, so they are ready when a page view is built.
			imageLoader.displayImage(url, welcome, options);

			welcomeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoMainActivity();

				}
			});
			return mView;
		}

		private void setUrl(String url){
			this.url = url;
		}
	}
}
