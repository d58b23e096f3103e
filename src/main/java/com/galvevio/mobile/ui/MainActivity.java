/*
 * Hosts the app's main screen: four tab fragments switched by a radio-group tab adapter, a sliding
 * left menu holding the personal fragment, and a help overlay shown until it is tapped. On start
 * it posts the installed version name to a version endpoint. The callback hands the parsed result
 * to mHandler on the main thread, which builds an apk updater, and the updater reports download
 * progress back through downloadHandler. Tab highlighting is done by hand: setBg resets all four
 * buttons, then the chosen one gets its focused icon, green text and focused background. Exiting
 * with the back key takes a second press within two seconds.
 */
package com.galvevio.mobile.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.UpdatetBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.ui.fragment.HealthDoctorsFragment;
import com.galvevio.mobile.ui.fragment.HomeFragment;
import com.galvevio.mobile.ui.fragment.NewsFragment;
import com.galvevio.mobile.ui.fragment.PersonalFragment;
import com.galvevio.mobile.ui.fragment.SettingFragment;
import com.galvevio.mobile.util.MyApkUpdate;
import com.galvevio.mobile.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class MainActivity extends BaseSlidingFragmentActivity implements
		OnBaseActivityListener {
	private RadioGroup rgs;
	private RadioButton r1, r2, r3, r4;
	FragmentTabAdapter tabAdapter;
	/**
	 * Order matters: positions 0 to 3 here are the index the tab adapter reports to the
	 * checked-change listener, which highlights r1 to r4 in the same order.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private ProgressDialog down_progress;
	/**
	 * Bytes received so far and the total size of the update download; downloadHandler turns them
	 * into a 0 to 100 percentage.
	 */
	private int current_length;
	private int total_length;
	private UpdatetBean bean;
	private AnyCheckApplication appContext;
	private String url;
	private UpdatetBean Bean;
	private AnyCheckApplication mApplication;
	 private ImageLoadingListener animateFirstListener;
	String version;
	 public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	/**
	 * Kept as a field because onActivityResult applies this focused doctor icon to r2 again,
	 * outside onCreate.
	 */
	private Drawable drawable2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.talk_send_icon) // 资源文件中的默认图片
				.showImageForEmptyUri(R.drawable.talk_send_icon) // 当URL为空时的默认显示图片
				.showImageOnFail(R.drawable.talk_send_icon) // 加载图片出错时的默认显示图片
				.cacheInMemory(false) // 不在内存中缓存图片
				.cacheOnDisc(true) // 缓存到sd卡上
				.displayer(new RoundedBitmapDisplayer(60)) // 圆角
				.build();
		animateFirstListener = new AnimateFirstDisplayListener();
		mApplication = AnyCheckApplication.getInstance();
		fragments.add(new HomeFragment());
		// The doctor tab gets the shared image loader and the fade-in listener, so its images load
		// through the same loader instance.
		HealthDoctorsFragment doc=new HealthDoctorsFragment();
		doc.setImgLoad(imageLoader,animateFirstListener);
		fragments.add(doc);
		fragments.add(new NewsFragment());
		fragments.add(new SettingFragment());
		// The left sliding menu is filled with a PersonalFragment through its own transaction,
		// separate from the tab content area.
		setBehindContentView(R.layout.menu_frame);// 设置左菜单
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame, new PersonalFragment())
				.commit();

		setSlidingActionBarEnabled(true);
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		r1 = (RadioButton) findViewById(R.id.tab_rb_a);
		r2 = (RadioButton) findViewById(R.id.tab_rb_b);
		r3 = (RadioButton) findViewById(R.id.tab_rb_c);
		r4 = (RadioButton) findViewById(R.id.tab_rb_d);
		// Focused icons; each needs setBounds to its minimum size because setCompoundDrawables,
		// unlike its WithIntrinsicBounds variant, draws with the bounds already set on the
		// drawable.
		final Drawable drawable1 = getResources().getDrawable(
				R.drawable.main_home1);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
				drawable1.getMinimumHeight());
		drawable2 = getResources().getDrawable(
				R.drawable.main_doc1);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
				drawable2.getMinimumHeight());
		final Drawable drawable3 = getResources().getDrawable(
				R.drawable.main_news1);
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
				drawable3.getMinimumHeight());
		final Drawable drawable4 = getResources().getDrawable(
				R.drawable.main_set1);
		drawable4.setBounds(0, 0, drawable4.getMinimumWidth(),
				drawable4.getMinimumHeight());
		// setBg resets every tab first, then r1 is highlighted, so the home tab starts out
		// selected.
		setBg();
		r1.setCompoundDrawables(null, drawable1, null, null);
		r1.setTextColor(0xFF6ED653);
		r1.setBackgroundColor(getResources()
				.getColor(R.color.tab_background_focus));
		// The help overlay shows while the main_layout1 preference is true, which is the default
		// on first launch; tapping the image stores false, so the overlay stays until the first
		// tap.
		boolean showIntro = PreferenceUtil.getInstance(this).getPreference(
				"main_layout1", true);
		if (showIntro) {
			// 显示应用介绍
			final Dialog dialog = new Dialog(this,R.style.mydialog);
			dialog.setContentView(R.layout.layout);
			ImageView img = (ImageView) dialog.findViewById(R.id.layout_id);
			img.setBackgroundResource(R.drawable.main_layer11);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PreferenceUtil.getInstance(MainActivity.this)
							.setPreference("main_layout1", false);
					dialog.dismiss();
				}
			});

			WindowManager.LayoutParams lay = dialog.getWindow()
					.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Rect rect = new Rect();
			View view = getWindow().getDecorView();
			view.getWindowVisibleDisplayFrame(rect);
			// The dialog fills the screen below the top of the visible frame. For example, a
			// display 1920 pixels tall with rect.top 72 gives a dialog 1848 pixels tall.
			lay.height = dm.heightPixels - rect.top;
			lay.width = dm.widthPixels;
			 
			dialog.show();
		}
		tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content,
				rgs);
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(
							RadioGroup radioGroup, int checkedId, int index) {
						// index is the fragment position. Each case first calls setBg, so only the
						// newly chosen tab keeps the focused look. Choosing home also calls
						// showLayout, which shows the help overlay again if it has not yet been
						// tapped.
						System.out.println("Extra---- " + index + " checked!!! ");
						switch (index) {
						case 0:
							setBg();
							r1.setCompoundDrawables(null, drawable1, null, null);
							r1.setTextColor(0xFF6ED653);
							r1.setBackgroundColor(getResources().getColor(R.color.tab_background_focus));
							showLayout();
							break;
						case 1:
							setBg();
							r2.setCompoundDrawables(null, drawable2, null, null);
							r2.setTextColor(0xFF6ED653);
							r2.setBackgroundColor(getResources().getColor(R.color.tab_background_focus));
							break;
						case 2:
							setBg();
							r3.setCompoundDrawables(null, drawable3, null, null);
						
							r3.setTextColor(0xFF6ED653);
							r3.setBackgroundColor(getResources().getColor(R.color.tab_background_focus));
							break;
						case 3:
							setBg();
							r4.setCompoundDrawables(null, drawable4, null, null);
							r4.setTextColor(0xFF6ED653);
							r4.setBackgroundColor(getResources().getColor(R.color.tab_background_focus));
							break;
						}

					}

				});
		// If reading the version name throws, the exception is only printed, and version keeps its
		// prior value when it is put into the request map.
		try {
                    version =getVersionCode();
                    
                } catch (Exception e) {
                    
                    e.printStackTrace();
                    
                }
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("version", version);
		map.put("type", "androidphone");
		try {
			// Request code 54 comes back as the url argument of callbackData.back. The posted map
			// carries the version and the fixed type androidphone, and the reply is parsed by
			// ResultInfoParser.
			AnsynHttpRequest.requestByPost(this, "https://app.healthapp.example/personal/version","", callbackData, 54,
					map, false, false, new ResultInfoParser());
		 
		} catch (JSONException e) {
			 
			e.printStackTrace();
		}
		
	}
	 /**
	  * Fades an image in over 500 ms only the first time its URI finishes loading. The static list
	  * is shared by every instance, so a URI that has already been shown anywhere in the process
	  * appears without the fade.
	  */
	 private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            if (loadedImage != null) {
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
	 * 没点击的文字和图标
	 */
	private void setBg() {
		// Sets unfocused icons, white text and the plain tab background on all four buttons.
		// Callers then restyle the one selected button, so this must run before that highlight,
		// not after it.
		final Drawable drawable1 = getResources().getDrawable(
		R.drawable.main_home);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
		drawable1.getMinimumHeight());
		final Drawable drawable2 = getResources().getDrawable(
		R.drawable.main_doc);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
		drawable2.getMinimumHeight());
		final Drawable drawable3 = getResources().getDrawable(
		R.drawable.main_news);
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
		drawable3.getMinimumHeight());
		final Drawable drawable4 = getResources().getDrawable(
		R.drawable.main_set);
		drawable4.setBounds(0, 0, drawable4.getMinimumWidth(),
		drawable4.getMinimumHeight());
		r1.setCompoundDrawables(null, drawable1, null, null);
		r1.setTextColor(getResources().getColor(R.color.white));
		r1.setBackgroundColor(getResources().getColor(R.color.tab_background));
		r2.setCompoundDrawables(null, drawable2, null, null);
		r2.setTextColor(getResources().getColor(R.color.white));
		r2.setBackgroundColor(getResources().getColor(R.color.tab_background));
		r3.setCompoundDrawables(null, drawable3, null, null);
		r3.setTextColor(getResources().getColor(R.color.white));
		r3.setBackgroundColor(getResources().getColor(R.color.tab_background));
		r4.setCompoundDrawables(null, drawable4, null, null);
		r4.setTextColor(getResources().getColor(R.color.white));
		r4.setBackgroundColor(getResources().getColor(R.color.tab_background));
		}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/* 退出时间 **/
	private long exitTime = 0;

	/* 正常退出程序 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If more than 2000 ms have passed since the last recorded press, the prompt is shown and
		// the time is recorded; otherwise the process ends. For example, presses at 0 and 1500 ms
		// exit, while presses at 0 and 2500 ms only show the prompt twice.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.exit_prompt),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void toast(final String message) {
		// Posting to the UI thread lets callers show the toast from any thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void showMDialog(String msg) {
		// The message text is not used; this only shows the base class's progress dialog.
		this.showMyDialog(true);
	}

	@Override
	public void dismissMDialog() {
		this.showMyDialog(false);
	}

	/**
	 * Routes the request result through mHandler. A non-null result becomes message 1 carrying the
	 * data. A null result becomes a message whose what is the request code, 54 here, which
	 * mHandler has no case for, so nothing further happens.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			if (data != null)
				try {
					mHandler.obtainMessage(1, data).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			else {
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
			case 1:
				// 更新
				ResultInfo result = (ResultInfo) msg.obj;
				if (result.getResult()) {
					String dataJson = result.getDataJson();
					Bean = UpdatetBean.getUpdatetFromJson(dataJson);
					url = Bean.downloadUrl;
					// The force flag only decides the updater's last constructor argument; the two
					// branches otherwise build it the same way.
					if (Bean.force) {
						new MyApkUpdate(MainActivity.this, downloadHandler,
								mApplication, true).doUpdate(url);
					} else {
						new MyApkUpdate(MainActivity.this, downloadHandler,
								mApplication, false).doUpdate(url);
					}

				}

				break;
			}

		}
	};
	/**
	 * Download messages: 11 carries the total length in arg1 and creates the progress dialog, 2
	 * carries a chunk length in obj, and 3 carries the saved file path. Messages 2 and 3 use the
	 * dialog created by 11, so 11 has to arrive first.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				// Closes the progress dialog, then opens the downloaded file with the system
				// package installer in a new task.
				down_progress.dismiss();
				// 下载完后，调用系统程序对文件进行安装操作
				Intent intent = new Intent();
				String filePath = (String) msg.obj;
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(filePath)),
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			case 11:
				total_length = msg.arg1;
				down_progress = new ProgressDialog(MainActivity.this);
				down_progress.setTitle(R.string.down_update);
				down_progress.setMessage("软件正在更新，请稍后...");
				down_progress.setMax(100);
				down_progress.setProgress(0);
				down_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				down_progress.setIndeterminate(false);
				down_progress.setCancelable(false);
				down_progress.show();
				break;
			case 2:
				int len = (Integer) msg.obj;
				// Chunk lengths add up in current_length, which becomes a percentage of
				// total_length. For example, 500 of 2000 bytes gives a ratio of 0.25 and a
				// progress of 25.
				current_length += len;
				float latestlen = new Float(current_length + "");

				float ratio = latestlen / total_length;
				int allRe = (int) (ratio * 100);
				down_progress.setProgress(allRe);
				break;
			}
		}
	};

	/**
	 * Only request 105 with result code 200 is handled: the adapter's checkDoc is called, then the
	 * doctor tab is styled as selected, in the same way the tab listener does it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case 105:
			if (resultCode == 200) {
				// 申请医生服务回调更新医生部分
				tabAdapter.checkDoc();
				setBg();
				r2.setCompoundDrawables(null, drawable2, null, null);
				r2.setTextColor(0xFF6ED653);
				r2.setBackgroundColor(getResources().getColor(R.color.tab_background_focus));
			}
			break;

		}

	}
	/**
	 * 帮助页面
	 */
	private void showLayout(){
		// Uses the same overlay and preference as onCreate but a different image, so once either
		// overlay is tapped, neither appears again.
		boolean showIntro = PreferenceUtil.getInstance(this).getPreference(
				"main_layout1", true);
		if (showIntro) {
			final Dialog dialog = new Dialog(this,R.style.mydialog);
			dialog.setContentView(R.layout.layout);
			ImageView img = (ImageView) dialog.findViewById(R.id.layout_id);
			img.setBackgroundResource(R.drawable.main_layer1);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PreferenceUtil.getInstance(MainActivity.this)
							.setPreference("main_layout1", false);
					dialog.dismiss();
				}
			});
			WindowManager.LayoutParams lay = dialog.getWindow()
					.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Rect rect = new Rect();
			View view = getWindow().getDecorView();
			view.getWindowVisibleDisplayFrame(rect);
			lay.height = dm.heightPixels - rect.top;
			lay.width = dm.widthPixels;
			 
			dialog.show();
		}
	
	}
	/**
	 * Returns the installed package's versionName string, not its numeric versionCode, by looking
	 * up this app's own package name.
	 */
	private String getVersionCode() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // 获取当前应用的包信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),

        0);

        String versionCode = packInfo.versionName;

        return versionCode;

    }
}
