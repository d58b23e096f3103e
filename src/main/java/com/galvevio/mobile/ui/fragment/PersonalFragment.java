/*
 * Shows the signed-in user's profile screen and lets them change their avatar. On each resume it
 * posts the stored account name and password, and the handler fills in the name, sex, age and
 * height from the reply, copies them to the application object and downloads the avatar on a
 * worker thread. Three tab labels swap a child fragment into the health_BaseInfo container.
 * Tapping the avatar offers the gallery or the camera; gallery images are cropped first, and
 * either bitmap is compressed to JPEG, Base64-encoded and posted as the new image. Replies reach
 * the UI through callbackData, which forwards the request code to mHandler as the message code.
 */
package com.galvevio.mobile.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.UserBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.ui.PersonalEditActivity;
import com.galvevio.mobile.util.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;

public class PersonalFragment extends Fragment implements View.OnClickListener {
	private TextView name, phone, mail, edit, profile_age, profile_sex,
			profile_bloodtype, profile_height, profile_eyeleft,
			profile_eyeright,detail;
	private ImageView icon;

	private OnBaseActivityListener onBaseActivityListener;
	/**
	 * When true, onResume skips initData so returning from the gallery, camera or crop screen does
	 * not reload the profile; it is set before those screens open and cleared after a successful
	 * upload or when the edit screen is opened.
	 */
	private boolean refluse;

	private AnyCheckApplication application;
	private TextView personal_tab1, personal_tab2, personal_tab3;

private String eyeleft,eyeright;
	/**
	 * Runs when an AnsynHttpRequest finishes; the url argument is the request code given to
	 * requestByPost (1 for the profile reply, 68 for the upload reply), so it is posted to
	 * mHandler as msg.what.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {
			if (data != null)//若不为空，说明解析完毕；若为空，说明解析失败。
			{
				try {
					mHandler.obtainMessage(url, data).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// On a failed parse an empty message with only the code is sent, so handleMessage
				// still runs and finds msg.obj null, which shows the failure toast for 68 and
				// skips the field update for 1.
				Message msg = new Message();
				msg.what = url;
				mHandler.sendMessage(msg);
			}
		}

	};
	private View mView;
	private LinearLayout health_BaseInfo;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes match the request codes passed to requestByPost in initData (1) and in
			// the two upload paths (68).
			switch (msg.what) {
			case 68:
				ResultInfo resultInfo = (ResultInfo) msg.obj;
				if(resultInfo != null && resultInfo.getResult()){
					System.out.println("上传成功");
					onBaseActivityListener.dismissMDialog();
					// photo holds the bitmap that was just uploaded, so the avatar changes only
					// after the server confirms.
					icon.setImageBitmap(photo);
					refluse = false;
				}else{
					onBaseActivityListener.dismissMDialog();
					Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 1:
				ResultInfo result = (ResultInfo) msg.obj;
				// The first tab is selected on every profile reply, including failed ones, so the
				// child area is never left empty after a load.
				changeTab(1);
				if (result != null && result.getResult()) {
					UserBean userBean = UserBean.getGsonBean(result
							.getDataJson());
					name.setText(userBean.username);
					profile_sex.setText("性别：" + userBean.sex);
					// An age of 0 is shown as the bare caption with no number.
					if (userBean.age == 0) {
						profile_age.setText("年龄：");

					} else {
						profile_age.setText("年龄：" + userBean.age);

					}
					profile_height.setText("身高：" + userBean.height + "cm");
					// These values are copied to the shared application object so other screens
					// can read them without another request.
					application.height = userBean.height;
					application.sex = userBean.sex;
					application.age = userBean.age;
					application.image = userBean.image;
					
					// The avatar is fetched only when the reply has a non-empty image URL;
					// otherwise the icon keeps its current image.
					if(AnyCheckApplication.getInstance().image != null&&!AnyCheckApplication.getInstance().image.equals("")){
						new Thread(){
							public void run() {
								Looper.prepare();
								URL url;
								try {
									url = new URL(AnyCheckApplication.getInstance().image);
									InputStream in = url.openStream();
									byte [] data;
									try {
										data = getBytes(in);
									} finally {
										in.close();
									}
									// BitmapFactory.decodeByteArray returns null when the bytes
									// are not a decodable image, which makes the UI step below
									// show the default avatar.
									application.bm = BitmapFactory.decodeByteArray(data, 0, data.length);
									// The fragment may have been detached while the download ran,
									// in which case getActivity is null and the result is left
									// only in application.bm.
									if(getActivity() != null){
										getActivity().runOnUiThread(new Runnable(){

											@Override
											public void run() {
												if(application.bm != null&&!application.bm.equals("")){
													icon.setImageBitmap(application.bm);
												}else{
													icon.setImageResource(R.drawable.vip_default);
												}
												
											}
											
										});
									}
								} catch (MalformedURLException e) {
									if(getActivity() != null){
										getActivity().runOnUiThread(new Runnable(){

											@Override
											public void run() {
												icon.setImageResource(R.drawable.vip_default);
											}
											
										});
									}
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							};
						}.start();
						
					}
					
					
				}
			default:
				break;
			}
		}
	};
	private Bitmap photo;

	@Override
	public void onDestroyView() {
		// The uploaded bitmap is recycled when the view goes away, since the icon that displayed
		// it goes away with the view.
		if (photo != null) {
			photo.recycle();
			photo = null;
		    System.gc(); 
		}
		super.onDestroyView();

	}

	@Override
	public void onResume() {
		// The profile is reloaded on every resume unless a picker result is on its way.
		if (!refluse) {
			initData();
		}
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.fragment_personal, container, false);
		
		findViews();
		
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnBaseActivityListener; any other host makes this cast
		// throw ClassCastException.
		onBaseActivityListener = (OnBaseActivityListener) activity;
		super.onAttach(activity);
	}

	/**
	 * 初始化控件
	 * 
	 * @return void
	 */
	private void findViews() {
		// Must run after inflation, since every lookup below searches mView.
		application = AnyCheckApplication.getInstance();
		icon = (ImageView) mView.findViewById(R.id.icon);
		name = (TextView) mView.findViewById(R.id.name);
		phone = (TextView) mView.findViewById(R.id.phone);
		mail = (TextView) mView.findViewById(R.id.mail);
		edit = (TextView) mView.findViewById(R.id.edit);
		profile_age = (TextView) mView.findViewById(R.id.profile_age);
		profile_sex = (TextView) mView.findViewById(R.id.profile_sex);
		profile_bloodtype = (TextView) mView.findViewById(R.id.profile_bloodtype);
		profile_height = (TextView) mView.findViewById(R.id.profile_height);
		profile_eyeleft = (TextView) mView.findViewById(R.id.profile_eyeleft);
		profile_eyeright = (TextView) mView.findViewById(R.id.profile_eyeright);
		personal_tab1 = (TextView) mView.findViewById(R.id.personal_tab1);
		personal_tab2 = (TextView) mView.findViewById(R.id.personal_tab2);
		personal_tab3 = (TextView) mView.findViewById(R.id.personal_tab3);
		health_BaseInfo = (LinearLayout) mView.findViewById(R.id.health_BaseInfo);
		personal_tab1.setOnClickListener(this);
		personal_tab2.setOnClickListener(this);
		personal_tab3.setOnClickListener(this);
		icon.setOnClickListener(this);
		edit.setOnClickListener(this);
	}

	/**
	 * 加载用户信息
	 * 
	 * @return void
	 */
	private void initData() {
			// Both values are read from saved preferences and default to null when nothing is
			// stored.
			String resule_username = PreferenceUtil.getInstance(getActivity())
					.getPreference("username", null);
			String resule_pass = PreferenceUtil.getInstance(getActivity())
					.getPreference("pass", null);

			HashMap<String, String> map = new HashMap<String ,String>();
			map.put("account", resule_username);
			map.put("password", resule_pass);
			try {
				AnsynHttpRequest.requestByPost(getActivity(),"https://app.vendor.example/account/login/submit", "",
						callbackData, 1, map,false,false,new ResultInfoParser());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Labels are reset to bare captions before the reply arrives; blood type and both eyes
			// are only ever set here, so they stay as captions.
			profile_sex.setText("性别：");
			profile_age.setText("年龄：");
			profile_height.setText("身高：");
			profile_bloodtype.setText("血型：");
			profile_eyeleft.setText("视力-左眼：");
			profile_eyeright.setText("视力-右眼：");

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_tab1:
			changeTab(1);
			break;
		case R.id.personal_tab2:
			changeTab(2);
			break;
		case R.id.personal_tab3:
			changeTab(3);
			break;
		case R.id.edit:
			// An accountId of 0 is taken as no signed-in account, so the edit screen is not
			// opened.
			if (application.accountId == 0) {
				return;
			}
			Intent intent = new Intent(getActivity(), PersonalEditActivity.class);
			
			// Cleared so that coming back from the edit screen reloads the profile and shows any
			// changes.
			refluse = false;
			startActivity(intent);
			break;
		case R.id.icon:
			showDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * 更改Tab标签的状态
	 * 
	 * @param position
	 *            第几个标签
	 * @return void
	 */
	private void changeTab(int position) {
		// Each case marks exactly one tab as selected and replaces the container with a new
		// fragment instance; commitAllowingStateLoss lets this run from the handler even after the
		// state has been saved.
		switch (position) {
		case 1:
			personal_tab1.setSelected(true);
			personal_tab2.setSelected(false);
			personal_tab3.setSelected(false);
			getChildFragmentManager().beginTransaction()
					.replace(R.id.health_BaseInfo, new PersonalHistoryFragment())
					.commitAllowingStateLoss();
			break;
		case 2:
			personal_tab1.setSelected(false);
			personal_tab2.setSelected(true);
			personal_tab3.setSelected(false);
			getChildFragmentManager().beginTransaction()
					.replace(R.id.health_BaseInfo, new HealthHistoryFragment())
					.commitAllowingStateLoss();
			break;
		case 3:
			personal_tab1.setSelected(false);
			personal_tab2.setSelected(false);
			personal_tab3.setSelected(true);
			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.health_BaseInfo, new HealthManager_Edit_Habits())
					.commitAllowingStateLoss();
			break;
		default:
			break;
		}

	}
	 /**
	  * Reads the stream in 1024-byte chunks until read returns -1 and returns everything read; an
	  * empty stream gives a zero-length array, and the stream is not closed here.
	  */
	 public static byte[] getBytes(InputStream is) throws IOException {      
	        int len;      
	        int size = 1024;      
	        byte[] buf;      
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();      
	          buf = new byte[size];      
	          while ((len = is.read(buf)) != -1) {      
	            bos.write(buf, 0, len);      
	          }      
	          buf = bos.toByteArray();      
	          return buf;  
	  }   

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; the camera code 1 is
	 * separate from the handler message code 1.
	 */
	private static final int IMAGE_REQUEST_CODE = 0; // 相册代码
	private static final int CAMERA_REQUEST_CODE = 1; // 摄影代码
	private static final int RESULT_REQUEST_CODE = 2; // 结果代码
	private static final String IMAGE_FILE_NAME = "faceImage.jpg"; // 生成的图片名。
	private String[] items = new String[] { "选择本地图片", "拍照" };

	private String path = "" ;

	/**
	 * 设置用户头像
	 * 
	 * @return void
	 */
	private void showDialog() {

		new AlertDialog.Builder(getActivity())
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							// The literal 0 here equals IMAGE_REQUEST_CODE, so the chosen image
							// goes to the crop step in onActivityResult.
							startActivityForResult(intentFromGallery, 0);
							refluse = true;
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (hasSdcard()) {

								intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intentFromCapture,
										CAMERA_REQUEST_CODE);
							}
							// Set even when no storage is mounted and the camera is never
							// launched, so the next resume will not reload the profile.
							refluse = true;
							break;
						default:
							break;
						}

					}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancel is handled, so data is used without a null check on the
		// gallery and camera paths.
		if (resultCode != Activity.RESULT_CANCELED) {
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			startPhotoZoom(data.getData());
			break;
		case CAMERA_REQUEST_CODE:
				 Bundle extras = data.getExtras();  
				// The camera returns only its small preview bitmap in the "data" extra, and this
				// path uploads it without cropping.
				photo = (Bitmap) extras.getParcelable("data");
				onBaseActivityListener.showMDialog("上传中...");
				
				ByteArrayOutputStream bStream = new  ByteArrayOutputStream();
				// Quality 80 on a 0 to 100 scale; Base64 flag 0 is Base64.DEFAULT, which breaks
				// the output into lines.
				photo.compress(Bitmap.CompressFormat.JPEG, 80, bStream);
				String file = Base64.encodeToString(bStream.toByteArray(), 0);
								HashMap<String, String> map = new HashMap<String ,String>();
								map.put("accountId", application.accountId+"");
								map.put("base64Image", file);
								map.put("imageSuffix", "jpg");
								
								try {
									AnsynHttpRequest.requestByPost(getActivity(),"https://app.vendor.example/account/update/image", "",
											callbackData, 68, map,false,false,new ResultInfoParser());
								} catch (JSONException e) {
									e.printStackTrace();
								}
			break;
		case RESULT_REQUEST_CODE:
			if (data != null) {
				getImageToView(data);
				
			}
			break;
		default:
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square, for example a 1000x750 photo becomes a 1:1 region
		// scaled to 320x320, and with return-data the bitmap comes back in the result extras under
		// "data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 * @return void
	 */
	private void getImageToView(Intent data) {
		// Same upload as the camera path, but it takes the cropped bitmap and returns quietly when
		// the result has no extras.
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			onBaseActivityListener.showMDialog("上传中...");
			ByteArrayOutputStream bStream = new  ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 80, bStream);
			byte [] buffer = bStream.toByteArray();
			String file = Base64.encodeToString(buffer, 0);
			HashMap<String, String> map = new HashMap<String ,String>();
			map.put("accountId", application.accountId+"");
			map.put("base64Image", file);
			map.put("imageSuffix", "jpg");
			
			try {
				AnsynHttpRequest.requestByPost(getActivity(),"https://app.vendor.example/account/update/image", "",
						callbackData, 68, map,false,false,new ResultInfoParser());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	/*
	 * 判断sdcard是否被挂载
	 */
	public static boolean hasSdcard() {
		// Storage counts as usable only when its state is exactly MEDIA_MOUNTED; read-only or
		// removed storage returns false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

}
