/*
 * Base for the app's activities. Each instance whose onCreate runs is added to the static
 * mActivityList and removed in onDestroy, so exit can finish them all at once. Both onCreate
 * variants lock the screen to portrait. The two-argument variant can also run checkNetWorkShowLog,
 * which shows a dialog leading to Wi-Fi or operator network settings when there is no connection.
 * showMyDialog shows or dismisses a cancelable loading dialog with an animated image.
 */
package com.galvevio.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.R;
import com.galvevio.mobile.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基类Activity
 */

public abstract class BaseActivity extends Activity implements
		OnClickListener {
	public String TAG = getClass().getSimpleName();
	public Map<String, String> map;
	/**
	 * 存储所有Activity,用于退出系统
	 */
	public static List<Activity> mActivityList = new ArrayList<Activity>();
	public static boolean mIsChangeLangage = true;
	public Activity aActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// exit sets the list to null, so an activity created afterwards starts a fresh list.
		if (mActivityList == null) {
			mActivityList = new ArrayList<Activity>();
		}
		mActivityList.add(this);
		aActivity = this;
		//取消横屏设置
		this.setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		
	}

	/**
	 * Not an override: the framework calls only the one-argument onCreate, so this variant runs
	 * only when a subclass calls it to request the network check.
	 */
	public void onCreate(Bundle savedInstanceState, boolean isCheckNetwork) {
		super.onCreate(savedInstanceState);
		if (mActivityList == null) {
			mActivityList = new ArrayList<Activity>();
		}
		mActivityList.add(this);
		aActivity = this;
		//取消横屏设置
		this.setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//需要时检查网络
		if (isCheckNetwork) {
			checkNetWorkShowLog(mSendType);
		} 
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is null after exit, and activities finished by exit are destroyed later, so
		// removal must be skipped then.
		if (mActivityList != null) {
			mActivityList.remove(this);
		}
		finish();
	}
	/**
	 * Request code for the settings screen. It is set to 2 after the Wi-Fi path and to 1 after the
	 * operator path, so the next launch uses that value.
	 */
	public int mSendType = 2;

	/**
	 * 检查网络是否联通
	 */
	public boolean checkNetWorkShowLog(final int type) {
		// Returns true when connected. Otherwise it shows the dialog and returns false at once,
		// before the user chooses anything.
		boolean isConnected = true;
		if ( !CommonUtils.isNetworkConnected(aActivity) ) {
			AlertDialog.Builder b = new AlertDialog.Builder(aActivity)
					.setTitle(R.string.net_error).setMessage(
							R.string.reminder_content);
			b.setPositiveButton(R.string.settings,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent intent;
							// Type 1 opens Wi-Fi settings; any other value opens mobile network
							// operator settings.
							if (type == 1) {
								intent = new Intent(
										android.provider.Settings.ACTION_WIFI_SETTINGS);
								startActivityForResult(intent, mSendType);
								mSendType = 2;
							} else {
								intent = new Intent(
										android.provider.Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
								// The settings screen is addressed by explicit component name. If
								// no such activity exists, the generic action is used instead.
								ComponentName cName = new ComponentName(
										"com.android.phone",
										"com.android.phone.Settings");
								intent.setComponent(cName);
								try {
									startActivityForResult(intent, mSendType);
								} catch (ActivityNotFoundException e) {
									intent.setComponent(null);
									if (intent.resolveActivity(getPackageManager()) != null) {
										startActivityForResult(intent, mSendType);
									}
								}
								mSendType = 1;
							}
						}
					})
					.setNeutralButton(R.string.network_show_exit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Finishes every tracked activity, which closes the app.
									exit();
								}
							}).show();
			isConnected = false;
		} 
		return isConnected;
	}

	/**
	 * 退出系统
	 */
	public static void exit() {
		mIsChangeLangage = true;
		// Null entries are skipped. The list is dropped only after the loop, so the next onCreate
		// builds a new one.
		for (int i = 0; i < mActivityList.size(); ++i) {
			if (mActivityList.get(i) != null) {
				mActivityList.get(i).finish();
			}
		}
		mActivityList = null;
	}

	public void toast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}
	public Dialog loadingDialog = null; 
	/**
	 * Each true call builds and shows a new dialog and keeps only the newest in loadingDialog. A
	 * false call dismisses that newest one, or does nothing if none was ever shown.
	 */
	public void showMyDialog(boolean b){
		if(b){
			View v=LayoutInflater.from(this).inflate(R.layout.dialog_loading,null);
            LinearLayout layout=(LinearLayout)v.findViewById(R.id.dialog_view);
            ImageView spaceshipImage=(ImageView)v.findViewById(R.id.img);
            TextView view=(TextView)v.findViewById(R.id.tipTextView);
            Animation hyperspaceJumpAnimation=AnimationUtils.loadAnimation(this, R.anim.dialog_my_animation);
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
            
            loadingDialog=new Dialog(this,R.style.loading_dialog);
            loadingDialog.setCancelable(true);
            // The inner dialog_view layout, not the inflated root, becomes the content, filled to
            // the dialog's full size.
            loadingDialog.setContentView(layout,new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            loadingDialog.show();
			
		}else{
			if(loadingDialog!=null)
			loadingDialog.dismiss();
		}
		
	}
	
	protected ListFragment mFrag;

	
}
