/*
 * Runs the settings screen, where each row opens a settings activity, picks a Bluetooth mode,
 * clears the image cache or starts a log-out confirmation. Every listener is this fragment, so all
 * clicks go through one onClick that branches on the view id. Rows that need an account check the
 * application's accountId first. When it is 0 they start LoginActivity for a result with a request
 * code per row, and onActivityResult opens the wanted screen only when that login returns 200. The
 * AnyCheckApplication singleton holds the session fields and the ble choice shared with other
 * screens, and log-out resets those fields before restarting MainActivity.
 */
package com.galvevio.mobile.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.UserInfo;
import com.galvevio.mobile.db.DbAdapter;
import com.galvevio.mobile.ui.BaseSlidingFragmentActivity;
import com.galvevio.mobile.ui.LoginActivity;
import com.galvevio.mobile.ui.MainActivity;
import com.galvevio.mobile.ui.Setting_AbousActivity;
import com.galvevio.mobile.ui.Setting_DataTpyeActivity;
import com.galvevio.mobile.ui.Setting_ModifyActivity;
import com.galvevio.mobile.ui.Setting_MyPlan_ListActivity;
import com.galvevio.mobile.ui.Setting_NewsBookActivity;
import com.galvevio.mobile.ui.Setting_PositionActivity;
import com.galvevio.mobile.ui.Setting_RecommendActivity;
import com.galvevio.mobile.ui.Setting_vipserviceActivity;
import com.galvevio.mobile.util.FileSizeUtil;
import com.galvevio.mobile.util.PreferenceUtil;

import java.io.File;

/**
 * The host activity must implement OnBaseActivityListener and extend BaseSlidingFragmentActivity,
 * because onAttach and onResume cast it to those types and throw ClassCastException otherwise.
 */
public class SettingFragment extends Fragment implements View.OnClickListener{
	private View mView;
	private LinearLayout log_out;
	private RelativeLayout clearCache;
	private TextView CacheSize,position ,modify_pwd,news,plan,vipservice,dataType,recommended,about,bluetoothChecek;
	private UserInfo mUserInfo;
	private DbAdapter mDb;
	private ProgressDialog mProgressDlg;
	private PopupWindow popupWindow;//定义popspinner 弹出层
	private View popupWindowView;//popupWindow加载视图
	private OnBaseActivityListener onBaseActivityListener;
	private Button confirmButton,cancleButton;
	private AnyCheckApplication mApplication;
	private String[] mBleselector;
	/**
	 * Replaced by a new instance each time the Bluetooth dialog opens, so it starts from the
	 * stored choice.
	 */
	private RadioOnClick OnClick=new RadioOnClick(0);
	private ListView areaListView;

	@Override
	public void onAttach(Activity activity) {
		onBaseActivityListener=(OnBaseActivityListener) activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_settings,null);
		initViews();
		return mView;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	private void initViews() {
	    // Labels for the Bluetooth choices, indexed by mApplication.ble, so ble must be a valid
	    // index into R.array.ble or the label lookups below throw.
	    mBleselector = getResources().getStringArray(R.array.ble);
	    mApplication=AnyCheckApplication.getInstance();
		log_out=(LinearLayout)mView.findViewById(R.id.log_out);
		bluetoothChecek=(TextView)mView.findViewById(R.id.bluetoothChecek);
		clearCache=(RelativeLayout)mView.findViewById(R.id.clearCache);
		CacheSize=(TextView)mView.findViewById(R.id.CacheSize);
		recommended=(TextView)mView.findViewById(R.id.recommended);
		position = (TextView)mView.findViewById(R.id.position);
		modify_pwd = (TextView)mView.findViewById(R.id.modify_pwd);
		news = (TextView)mView.findViewById(R.id.news);
		plan = (TextView )mView.findViewById(R.id.plan);
		vipservice = (TextView)mView.findViewById(R.id.vipservice);
		dataType = (TextView)mView.findViewById(R.id.dataType);
		about = (TextView)mView.findViewById(R.id.about);
		bluetoothChecek.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		recommended.setOnClickListener(this);
		position.setOnClickListener(this);
		modify_pwd.setOnClickListener(this);
		news.setOnClickListener(this);
		plan.setOnClickListener(this);
		vipservice.setOnClickListener(this);
		dataType.setOnClickListener(this);
		about.setOnClickListener(this);
		// The label follows the in-memory mApplication.ble, while the dialog opened from this row
		// starts from the stored "ble" preference.
		bluetoothChecek.setText(new StringBuilder().append(mBleselector[mApplication.ble]).toString());
		mView.findViewById(R.id.setting_finish).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// accountId 0 is treated as no logged-in account. Running this on every resume makes the
		// log-out row appear after a login finishes.
		if (AnyCheckApplication.getInstance().accountId==0) {
			log_out.setVisibility(View.GONE);
		}else {
			log_out.setVisibility(View.VISIBLE);
		}
		// 2: 关闭滑动菜单的触摸滑出
		((BaseSlidingFragmentActivity)getActivity()).getSlidingMenu().setTouchModeAbove(2);  
		try {
			// Any exception from the size lookup is only printed, so CacheSize keeps whatever text
			// it had before.
			Double d=FileSizeUtil.getFileOrFilesSize(Environment.getExternalStorageDirectory()+"/anycheck/Cache",3);
			CacheSize.setText(d+" MB");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	//递归求取目录大小（MB）
	  public static long getFolderSize(File file) throws Exception {
	    // Sums file lengths in bytes across nested folders, then integer-divides by 1048576
	    // (2^20), so the MB value is truncated: 3,145,728 bytes gives 3 and 1,000,000 bytes gives
	    // 0.
	    long size = 0;
	    File[] fileList = file.listFiles();
	    for (int i = 0; i < fileList.length; i++) {
	     if (fileList[i].isDirectory()) {
	     size = size + getFolderSize(fileList[i]);
	    } else {
	     size = size + fileList[i].length();
	    }
	  }
	  return size/1048576;
	}
	@Override
	public void onClick(View v) {
		// Besides the settings rows, the popup's confirmButton and cancleButton also arrive here,
		// because they are given this fragment as their listener.
		switch (v.getId()) {
		case R.id.dataType:
			Intent dataType=new Intent (getActivity(),Setting_DataTpyeActivity.class);
			startActivity(dataType);
			break;
			case R.id.bluetoothChecek:
				// The stored "ble" preference (default 1) sets the checked row, and the same
				// RadioOnClick is both the checked index source and the item listener.
				int ble=PreferenceUtil.getInstance(getActivity()).getPreference("ble", 1);
				OnClick=new RadioOnClick(ble);
				final AlertDialog ad=new AlertDialog.Builder(getActivity())
				.setTitle(R.string.bluetooth_version)
				.setSingleChoiceItems(mBleselector, OnClick.getIndex(), OnClick)
				.create();
				areaListView=ad.getListView();
				ad.show();
				break;
		case R.id.about:
			Intent about = new Intent(getActivity(),Setting_AbousActivity.class);
            startActivity(about);
			break;
		case R.id.vipservice:
			// The request codes are 107 for modify_pwd, 109 for news, 110 for plan and 111 for
			// vipservice. onActivityResult matches these values, so both places must change
			// together. The break inside the if leaves the switch.
			if(mApplication.accountId==0){
				Intent loginIntent=new Intent(getActivity(),LoginActivity.class);
				startActivityForResult(loginIntent, 111);
				break;
			}
			Intent vipservice = new Intent(getActivity(),Setting_vipserviceActivity.class);
            startActivity(vipservice);
			break;
		case R.id.plan:
			if(mApplication.accountId==0){
				Intent loginIntent=new Intent(getActivity(),LoginActivity.class);
				startActivityForResult(loginIntent, 110);
				break;
			}
			Intent plan = new Intent(getActivity(),Setting_MyPlan_ListActivity.class);
            startActivity(plan);
			break;
		case R.id.news:
			if(mApplication.accountId==0){
				Intent loginIntent=new Intent(getActivity(),LoginActivity.class);
				startActivityForResult(loginIntent, 109);
				break;
			}
			Intent news = new Intent(getActivity(),Setting_NewsBookActivity.class);
            startActivity(news);
			break;
		case R.id.position:
			Intent position = new Intent(getActivity(),Setting_PositionActivity.class);
            startActivity(position);
			break;
		case R.id.modify_pwd:
			if(mApplication.accountId==0){
				Intent loginIntent=new Intent(getActivity(),LoginActivity.class);
				startActivityForResult(loginIntent, 107);
			}else {
				Intent modify_pwd = new Intent(getActivity(),Setting_ModifyActivity.class);
            	startActivity(modify_pwd);
			}
			break;
		case R.id.clearCache:
			// The label is set to "0 M" before both image loader caches are cleared. The folder is
			// measured again only on the next onResume.
			CacheSize.setText("0 M");
			Toast.makeText(getActivity(), "缓存已清除", Toast.LENGTH_SHORT).show();
			mApplication.imageLoader.clearMemoryCache();
			mApplication.imageLoader.clearDiscCache();
			break;
		case R.id.recommended:
			Intent recommended = new Intent(getActivity(),Setting_RecommendActivity.class);
            startActivity(recommended);
			break;
		case R.id.setting_finish:
			// The popup view is inflated fresh on each click and shown full screen with focus, so
			// it takes input until it is dismissed.
			popupWindowView = ((LayoutInflater) this.getActivity().getSystemService(this.getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setting_finish_popupwindow, null);
			popupWindow =new PopupWindow(popupWindowView,
					ViewGroup.LayoutParams.MATCH_PARENT,//宽
					ViewGroup.LayoutParams.MATCH_PARENT, //高
					true);//是否获取焦点 
			// Giving the PopupWindow a background lets a touch outside it or the back key dismiss
			// it, and that dismissal then reaches the listener that restores the alpha.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setBackGroundDard(false);
				}
			});
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			// Dims the host window to 0.6 alpha. Every dismissal of the popup sets it back to
			// 1.0.
			setBackGroundDard(true);
			confirmButton=(Button)popupWindowView.findViewById(R.id.confirmButton);
			confirmButton.setOnClickListener(this);
			cancleButton=(Button)popupWindowView.findViewById(R.id.cancleButton);
			cancleButton.setOnClickListener(this);
			// confirmButton serves only as the anchor that supplies a window token, and the popup
			// is centered on the screen.
			popupWindow.showAtLocation(confirmButton, Gravity.CENTER, 0, 0);
			break;
		case R.id.confirmButton:
			// Log-out clears the session fields on the application singleton, hides the log-out
			// row and empties the stored "Date" preference.
			AnyCheckApplication.getInstance().accountId=0;
			AnyCheckApplication.getInstance().image="";
			AnyCheckApplication.getInstance().accountNo="";
			AnyCheckApplication.getInstance().age=0;
			AnyCheckApplication.getInstance().auto=false;
			AnyCheckApplication.getInstance().birthday="";
			AnyCheckApplication.getInstance().bm=null;
			AnyCheckApplication.getInstance().familyId=0;
			AnyCheckApplication.getInstance().orgCode="";
			AnyCheckApplication.getInstance().sex="";
			AnyCheckApplication.getInstance().phone="";
			AnyCheckApplication.getInstance().username="";
			AnyCheckApplication.getInstance().doctor="";
			AnyCheckApplication.getInstance().height="";
			log_out.setVisibility(View.GONE);
			PreferenceUtil.getInstance(getActivity()).setPreference("Date", "");
			// popupWindow.dismiss() also triggers onDismiss, which sets the same alpha of 1.0.
			setBackGroundDard(false);
			popupWindow.dismiss();
			// MainActivity is started with a slide transition and the host activity is finished,
			// so back does not return to the logged-out settings.
			Intent intent=new Intent(getActivity(),MainActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_right_out);
			getActivity().finish();
			break;
		case R.id.cancleButton:
			// dismiss() runs the dismiss listener, which already restores full alpha. The call
			// after it sets the same value again.
			popupWindow.dismiss();
			setBackGroundDard(false);
			break;
		}
	}
	private CharSequence getTitle() {
		return null;
	}
    private void setBackGroundDard(boolean isDark) {
           // Changing alpha on the host window's attributes dims the whole activity behind the
           // popup, not just this fragment.
           WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
           if (isDark) {
                  lp.alpha = 0.6f;
           } else {
                  lp.alpha = 1.0f;
           }
           getActivity().getWindow().setAttributes(lp);
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 200 opens the screen that was asked for. Any other result,
		// including a cancelled login, leaves the user on this screen.
		switch (requestCode) {
		case 107:
			if(resultCode==200){
				Intent modify_pwd = new Intent(getActivity(),Setting_ModifyActivity.class);
	        	startActivity(modify_pwd);
			}
			break;
		case 109:
			if(resultCode==200){
				Intent news = new Intent(getActivity(),Setting_NewsBookActivity.class);
	            startActivity(news);
			}
			break;
		case 110:
			if(resultCode==200){
				Intent news = new Intent(getActivity(),Setting_MyPlan_ListActivity.class);
	            startActivity(news);
			}
			break;
		case 111:
			if(resultCode==200){
				Intent vipservice = new Intent(getActivity(),Setting_vipserviceActivity.class);
	            startActivity(vipservice);
			}
			break;
		default:
			break;
		}
	}
	 /**
	  * Listener for the single-choice Bluetooth list. whichButton is the position of the tapped
	  * item, which is also the index into mBleselector.
	  */
	 class RadioOnClick implements DialogInterface.OnClickListener 
	    {
	        private int index; 
	        
			public RadioOnClick(int i) {
	            this.index = i;
			}
			
			public void setIndex(int index) 
	        {
	            this.index = index;
	        } 
	        
	        public int getIndex() 
	        {
	            return index;
	        }
	        
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	            setIndex(whichButton);
	    		// Choice 1 is refused on API levels below 18, parsed from the SDK string. A toast
	    		// is shown and the dialog stays open, but index already holds the tapped value
	    		// even though nothing is saved.
	    		if (index==1 && Integer.valueOf(android.os.Build.VERSION.SDK) < 18) {
					Toast.makeText(getActivity(), "检测到您的手机版本低于4.3，请先升级到android 4.3才能正常使用!", Toast.LENGTH_SHORT).show();
				}else {
					// An accepted choice is written to the label, the "ble" preference and
					// mApplication.ble, then the dialog closes.
					bluetoothChecek.setText(new StringBuilder().append(mBleselector[index]).toString());
		            PreferenceUtil.getInstance(getActivity()).setPreference("ble", index);
		            mApplication.ble=index;
		            dialog.dismiss();
				}
	        }
	    }
}
