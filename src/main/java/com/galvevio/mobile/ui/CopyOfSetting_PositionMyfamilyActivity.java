/*
 * Shows six family-member entries and sends an SMS to whichever member is tapped, using a phone
 * number saved in preferences. If no number is saved, a dialog offers to open
 * Setting_PositionMyfamilyEditActivity, the same screen the locationsuccess button opens. onCreate
 * also posts a family-list request with request code 40. The callback passes the reply to mHandler
 * as a message whose what is that code, and the handler appends the members to accounts.
 */
package com.galvevio.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.FamilyAccountBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class CopyOfSetting_PositionMyfamilyActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Each family TextView is tied in onClick to one preference key of the form edit_<member>_tel;
	 * back only finishes the activity.
	 */
	private TextView back, fam_father, fam_mather, fam_son, fam_douther, fam_grandpa, fam_grandma = null;
	Button locationsuccess;
	GridView book_gridview;
	/**
	 * Filled only by the handler on a successful list reply. Entries are appended and never
	 * cleared, so a second reply would add the same members again.
	 */
	private ArrayList<FamilyAccountBean.AccountBean> accounts;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the window
		// is already built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_position_family);
		back = (TextView)findViewById(R.id.back);
		fam_father = (TextView)findViewById(R.id.fam_father);
		fam_mather = (TextView)findViewById(R.id.fam_mather);
		fam_son = (TextView)findViewById(R.id.fam_son);
		fam_douther = (TextView)findViewById(R.id.fam_douther);
		fam_grandpa = (TextView)findViewById(R.id.fam_grandpa);
		fam_grandma = (TextView)findViewById(R.id.fam_grandma);
		locationsuccess =(Button)findViewById(R.id.locationsuccess);
		book_gridview = (GridView)findViewById(R.id.book_gridview);
		
		back.setOnClickListener(this);
		fam_father.setOnClickListener(this);
		fam_mather.setOnClickListener(this);
		fam_son.setOnClickListener(this);
		fam_douther.setOnClickListener(this);
		fam_grandpa.setOnClickListener(this);
		fam_grandma.setOnClickListener(this);
		locationsuccess.setOnClickListener(this);
		// Created before FamilyList runs so the handler has a list to append to when the reply
		// arrives.
		accounts = new ArrayList<FamilyAccountBean.AccountBean>();
		FamilyList();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.locationsuccess:
			Intent locationsuccess = new Intent(this,Setting_PositionMyfamilyEditActivity.class);
			startActivity(locationsuccess);
			break;
		case R.id.fam_father:
			// The empty-string default means a missing key and a stored blank number both take the
			// add-number branch.
			String fatherTel =  PreferenceUtil.getInstance(this).getPreference("edit_father_tel", "");
			if(!fatherTel.equals("")){
				// ACTION_SENDTO with an smsto: URI opens a message composer addressed to this
				// number; nothing is sent without the user.
				Uri uri = Uri.parse("smsto:"+fatherTel);           
			    Intent intent = new Intent(Intent.ACTION_SENDTO,uri);        
			    startActivity(intent);
			}else{
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("联系人还没有添加电话号码");
				ab.setMessage("是否现在添加？");
				// The positive button opens the edit screen. The number is read from preferences
				// again on every tap, so a number saved there is used next time.
				ab.setPositiveButton("去添加",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent fam_father = new Intent(CopyOfSetting_PositionMyfamilyActivity.this,Setting_PositionMyfamilyEditActivity.class);
						startActivity(fam_father);
						dialog.dismiss();
					}
				});
				ab.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				ab.create().show();
			}
			
			break;
		case R.id.fam_mather:
			// Same flow as the father case, using the mother's key.
			String motherTel =  PreferenceUtil.getInstance(this).getPreference("edit_mather_tel", "");
			if(!motherTel.equals("")){
				Uri uri = Uri.parse("smsto:"+motherTel);           
			    Intent intent = new Intent(Intent.ACTION_SENDTO,uri);        
			    startActivity(intent);
			}else{
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("联系人还没有添加电话号码");
				ab.setMessage("是否现在添加？");
				ab.setPositiveButton("去添加",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent fam_father = new Intent(CopyOfSetting_PositionMyfamilyActivity.this,Setting_PositionMyfamilyEditActivity.class);
						startActivity(fam_father);
						dialog.dismiss();
					}
				});
				ab.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				ab.create().show();
			}
			
			break;
		case R.id.fam_son:
			// Same flow, using the son's key.
			String sonTel =  PreferenceUtil.getInstance(this).getPreference("edit_son_tel", "");
			if(!sonTel.equals("")){
				Uri uri = Uri.parse("smsto:"+sonTel);           
			    Intent intent = new Intent(Intent.ACTION_SENDTO,uri);        
			    startActivity(intent);
			}else{
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("联系人还没有添加电话号码");
				ab.setMessage("是否现在添加？");
				ab.setPositiveButton("去添加",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent fam_father = new Intent(CopyOfSetting_PositionMyfamilyActivity.this,Setting_PositionMyfamilyEditActivity.class);
						startActivity(fam_father);
						dialog.dismiss();
					}
				});
				ab.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				ab.create().show();
			}
			break;
		case R.id.fam_douther:
			// Same flow, using the daughter's key.
			String daughterTel =  PreferenceUtil.getInstance(this).getPreference("edit_douther_tel", "");
			if(!daughterTel.equals("")){
				Uri uri = Uri.parse("smsto:"+daughterTel);           
			    Intent intent = new Intent(Intent.ACTION_SENDTO,uri);        
			    startActivity(intent);
			}else{
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("联系人还没有添加电话号码");
				ab.setMessage("是否现在添加？");
				ab.setPositiveButton("去添加",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent fam_father = new Intent(CopyOfSetting_PositionMyfamilyActivity.this,Setting_PositionMyfamilyEditActivity.class);
						startActivity(fam_father);
						dialog.dismiss();
					}
				});
				ab.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				ab.create().show();
			}
			
			break;
		case R.id.fam_grandpa:
			// Same flow, using the grandfather's key.
			String grandpaTel =  PreferenceUtil.getInstance(this).getPreference("edit_grandpa_tel", "");
			if(!grandpaTel.equals("")){
				Uri uri = Uri.parse("smsto:"+grandpaTel);           
			    Intent intent = new Intent(Intent.ACTION_SENDTO,uri);        
			    startActivity(intent);
			}else{
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("联系人还没有添加电话号码");
				ab.setMessage("是否现在添加？");
				ab.setPositiveButton("去添加",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent fam_father = new Intent(CopyOfSetting_PositionMyfamilyActivity.this,Setting_PositionMyfamilyEditActivity.class);
						startActivity(fam_father);
						dialog.dismiss();
					}
				});
				ab.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				ab.create().show();
			}
			
			break;
		case R.id.fam_grandma:
			// Same flow, using the grandmother's key.
			String grandmaTel =  PreferenceUtil.getInstance(this).getPreference("edit_grandma_tel", "");
			if(!grandmaTel.equals("")){
				Uri uri = Uri.parse("smsto:"+grandmaTel);           
			    Intent intent = new Intent(Intent.ACTION_SENDTO,uri);        
			    startActivity(intent);
			}else{
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("联系人还没有添加电话号码");
				ab.setMessage("是否现在添加？");
				ab.setPositiveButton("去添加",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent fam_father = new Intent(CopyOfSetting_PositionMyfamilyActivity.this,Setting_PositionMyfamilyEditActivity.class);
						startActivity(fam_father);
						dialog.dismiss();
					}
				});
				ab.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				ab.create().show();
			}
			
			break;
		default:
			break;
		}
	}
	
	// Requests the member list of the current family; the result arrives as message 40
	private void FamilyList(){
		HashMap<String, String> map = new HashMap<String, String>();
		// familyId is read from the application singleton when the call is made and turned into a
		// string by concatenation, for example 12 becomes "12".
		map.put("familyId", "" + AnyCheckApplication.getInstance().familyId);
		// The progress dialog stays up until the handler receives message -1 or a message 40 with a
		// result.
		showMyDialog(true);
		try {
			// The 40 passed here comes back as the url argument of callbackData, which makes it
			// msg.what and routes the reply to case 40.
			AnsynHttpRequest.requestByPost(this, "https://app.service.example/account/family/list", "", callbackData, 40,
					map, false,false,new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Hands every reply to mHandler so that dialog and toast work runs in handleMessage. Non-null
	 * data travels as msg.obj. For null data only what is set, so case 40 finds a null result and
	 * leaves the dialog up.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);

			if (data != null) {
				try {
					
					// obtainMessage takes a message from the pool, sets what to the request code
					// and obj to the parsed data, and sendToTarget queues it on mHandler.
					mHandler.obtainMessage(url, data)
					.sendToTarget();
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
	
		/**
		 * The no-argument Handler binds to the looper of the thread that creates the activity, so
		 * handleMessage runs on that thread's queue.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					toast("获取数据失败");
					showMyDialog(false);
					
					break;
				case 40:
					// The cast relies on the ResultInfoParser given in FamilyList having produced
					// a ResultInfo.
					ResultInfo result = (ResultInfo) msg.obj;
					if (result != null) {
						if (result.getResult()) {
							showMyDialog(false);
							FamilyAccountBean fambean = FamilyAccountBean
									.getFamilyAccountFromJson(result.getDataJson(),
											false);
							// The dialog is already dismissed at this point, so returning early
							// only skips the loop; accounts stays as it was.
							if (null == fambean.Datas) {
								toast("没家庭成员");
								return;
							}
							for (FamilyAccountBean.AccountBean account : fambean.Datas) {
								accounts.add(account);
							}
							

						} else {
							showMyDialog(false);
							// Only the error code "error" gives a toast. Any other failure just
							// closes the dialog without a message.
							if ("error".equals(result.getErrorCode())) {
								toast("数据请求发生异常");
							}
						}
					}
					break;
				default:
					break;
				}

			}
		};

}
