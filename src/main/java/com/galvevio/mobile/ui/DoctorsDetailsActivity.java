/*
 * Shows one doctor's profile, passed in the launching intent under "doctor", and lets the user
 * apply for or withdraw a private-doctor application, open a chat, or place a call. Each network
 * action posts through AnsynHttpRequest with its own request code: 18 to apply, 530 to cancel, 786
 * to refresh details. The shared callbackData records that code in urlType and forwards the parsed
 * result to mHandler, which branches on urlType to update the UI. The cancel flag is set during
 * setup and flipped by successful responses, and it decides which of the two application endpoints
 * the button posts to next.
 */
package com.galvevio.mobile.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.DoctorListBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 医生详情
 */
public class DoctorsDetailsActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ImageView mDoctorphoto;
	private TextView mDoctorname;
	private TextView mDoctorposition;
	private TextView zan;
	private TextView renqi;
	private TextView service_sms;
	private TextView expertise;
	private TextView header_title;
	private TextView header_back;
	private TextView service_hotline;
	private TextView private_apply;
	private TextView mServiceNo;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	private String DocUrl;
	private String DocId;
	private String DocNo;
	/**
	 * Request code of the most recent callback, which mHandler reads to tell which endpoint a
	 * result belongs to; each new callback overwrites the previous code.
	 */
	private int urlType;
	private DoctorListBean.DoctorBean mDoctor;
	private AnyCheckApplication appContext;
	private ArrayList<DoctorListBean.DoctorBean> doctors;
	private DoctorListBean doctorList;
	/**
	 * True while an application is pending, so the button posts a withdrawal (530); false makes it
	 * post a new application (18).
	 */
	private boolean cancel;
	private String mLanguage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_doctors_details);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("医生详情");
	}

	private void initView() {
		mDoctorphoto = (ImageView) findViewById(R.id.doctor_photo);
		mDoctorname = (TextView) findViewById(R.id.job_number);
		mDoctorposition = (TextView) findViewById(R.id.doctor_position);
		header_back = (TextView) findViewById(R.id.header_back);
		header_back.setOnClickListener(this);
		header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("医生详情");
		zan = (TextView) findViewById(R.id.zan);
		renqi = (TextView) findViewById(R.id.renqi);
		service_hotline = (TextView) findViewById(R.id.service_hotline);
		expertise = (TextView) findViewById(R.id.expertise);
		service_sms = (TextView) findViewById(R.id.service_sms);
		private_apply = (TextView) findViewById(R.id.private_apply);
		// A missing or failed photo falls back to doc_default. Images are cached on disk only, not
		// in memory, and are decoded as RGB_565 (2 bytes per pixel instead of 4) with integer
		// subsampling to keep bitmap memory low.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.doc_default)
				.showImageForEmptyUri(R.drawable.doc_default)
				.showImageOnFail(R.drawable.doc_default).cacheInMemory(false)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		appContext = AnyCheckApplication.getInstance();
		// The intent's extras must be non-null and hold a DoctorBean under "doctor"; the rest of
		// setup reads its fields.
		mDoctor = (DoctorListBean.DoctorBean) getIntent().getExtras()
				.getSerializable("doctor");
		getIntent().getStringExtra("home");
		// A doctor who is already the user's private doctor gets no apply button; otherwise the
		// button is shown.
		if (mDoctor.pridoc) {
			private_apply.setVisibility(View.GONE);
		} else {
			private_apply.setVisibility(View.VISIBLE);
		}
		DocUrl = mDoctor.image;
		DocId = mDoctor.doctorId + "";
		DocNo = mDoctor.jobNo;
		// A pending application takes precedence and arms withdrawal; a doctor who is neither
		// pending nor private arms a new application. When pridoc is set without applydoc, the
		// button stays hidden and cancel keeps its default of false.
		if (mDoctor.applydoc) {
			private_apply.setText("取消申请为私人医生");
			cancel = true;
		} else if (!mDoctor.pridoc) {
			private_apply.setText("申请私人医生");
			cancel = false;
		}
		DocUrl = mDoctor.image;
		imageLoader.displayImage(DocUrl, mDoctorphoto, options);
		mDoctorname.setText(mDoctor.jobNo);
		mDoctorposition.setText(mDoctor.specialty);
		zan.setText(mDoctor.goodCount + "");
		renqi.setText(mDoctor.memberCount + "");
		service_hotline.setText(mDoctor.telephone);
		expertise.setText(mDoctor.summary);
		mLanguage = getResources().getConfiguration().locale.getCountry();
		// Both branches send the account id and doctor id and differ only in endpoint and request
		// code (530 or 18). The progress dialog stays up until mHandler receives message 1 or -1.
		private_apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cancel) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("accountId", appContext.accountId + "");
					map.put("doctorId", DocId);
					showMyDialog(true);
					try {
						AnsynHttpRequest.requestByPost(
								DoctorsDetailsActivity.this,
								"https://api.healthapp.example/doctor/cancel/apply", "",
								callbackData, 530, map, false, false,
								new ResultInfoParser());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("accountId", appContext.accountId + "");
					map.put("doctorId", DocId);
					showMyDialog(true);
					try {
						AnsynHttpRequest.requestByPost(
								DoctorsDetailsActivity.this,
								"https://api.healthapp.example/doctor/private/apply", "",
								callbackData, 18, map, false, false,
								new ResultInfoParser());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		service_sms.setOnClickListener(this);
		service_hotline.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.service_sms:
			// The chat screen receives the photo URL, doctor id and job number. Request code 112
			// lets onActivityResult reload the counts when the chat screen returns.
			intent = new Intent(this, TalkActivity.class);
			intent.putExtra("doc_img", DocUrl);
			intent.putExtra("doc_id", DocId);
			intent.putExtra("doc_num", DocNo);
			startActivityForResult(intent, 112);
			break;
		case R.id.service_hotline:
			// The number is read back from the view, which was filled from the doctor's telephone
			// field. An empty value skips the call, and ACTION_CALL dials at once instead of
			// opening the dialer.
			String phone = service_hotline.getText().toString();
			if (!TextUtils.isEmpty(phone)) {
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phone));
				startActivity(intent);
			}
			break;
		case R.id.header_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 112:
			// Only result code 200 from the chat screen triggers a detail reload (code 786), which
			// mHandler then uses to refresh the zan and renqi counts.
			if (resultCode == 200) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("doctorId", DocId);
				showMyDialog(true);
				try {
					AnsynHttpRequest.requestByPost(DoctorsDetailsActivity.this,
							"https://api.healthapp.example/doctor/detail", "", callbackData, 786,
							map, false, false, new ResultInfoParser());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			urlType = url;
			if (data != null) {
				try {
					mHandler.obtainMessage(1, data).sendToTarget();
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
	 * Created during construction on the main thread, so this handler uses the main looper and
	 * handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				ResultInfo data = (ResultInfo) msg.obj;
				showMyDialog(false);
				// 786: doctor detail refresh, 530: cancel application, 18: private doctor application
				if (data != null && urlType == 786) {
					if (data.getResult()) {
						String dataJson = data.getDataJson();
						// The detail response is parsed with the flag set to true, and only the
						// first doctor in the parsed list supplies the new counts.
						DoctorListBean doctorList = DoctorListBean
								.getDoctorListFromJson(dataJson,true);
						// Because handleMessage already runs on the UI thread, runOnUiThread
						// executes this block immediately.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								zan.setText(doctorList.doctorDatas.get(0).goodCount
										+ "");
								renqi.setText(doctorList.doctorDatas.get(0).memberCount
										+ "");

							}
						});

					}

				} else if (data != null && urlType == 530) {
					// A successful withdrawal switches the button back to apply mode; failures
					// only show a toast for the listed error codes and leave cancel unchanged.
					if (data.getResult()) {
						private_apply.setText("申请为私人医生");
						toast("请求成功!");
						cancel = false;

					} else if (data.getErrorCode().equals("error")) {
						toast("你没有申请记录!");

					} else if (data.getErrorCode().equals("noRecord")) {
						toast("申请已受理");
					}

				} else if (data != null && urlType == 18) {
					// A successful application arms withdrawal on the next tap; error codes not
					// listed below produce no message.
					if (data.getResult()) {
						toast("已经申请将医生" + DocNo + "设置为您的私人医生，请等待审批通过");
						private_apply.setText("取消申请为私人医生");
						cancel = true;
					} else if (data.getErrorCode().equals("error")) {
						toast("请求发生错误!");

					} else if (data.getErrorCode().equals("noRecord")) {
						toast("该医生不存在!");

					} else if (data.getErrorCode().equals("hasApply")) {
						toast("已经存在申请记录!");

					} else if (data.getErrorCode().equals("apply")) {
						toast("已经存在申请记录!");
					}
				}

				break;
			// Reached only when a callback delivered null data with code -1; it closes the dialog
			// and reports failure.
			case -1:
				showMyDialog(false);
				toast("请求失败!");
				break;
			default:
				break;
			}
		};
	};

}
