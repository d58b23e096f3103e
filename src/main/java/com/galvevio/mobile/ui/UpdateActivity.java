/*
 * Lets the user install a newer build of the app: shows the current and offered versions,
 * downloads the package on a background thread and installs it only after a check. onCreate reads
 * the update details from the launching Intent and fills the views; the "next" button starts
 * MyApkUpdate with mHandler. mHandler runs on the main thread: it opens a progress dialog, then
 * advances it from the accumulated byte count, then verifies the downloaded file and hands it to
 * the system installer. The file must have our package name and the same signing certificates as
 * the installed app.
 */
package com.galvevio.mobile.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.http.NetUtil;
import com.galvevio.mobile.jsonBean.UpdatetBean;
import com.galvevio.mobile.util.MyApkUpdate;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * @ClassName: UpdateActivity.java
 * @Desciption: app更新页面
 */
public class UpdateActivity extends BaseActivity implements OnClickListener{

	/**
	 * Update details read from the launching Intent's "update" extra. onCreate uses its fields
	 * with no null check, so the activity must be started with that extra.
	 */
	private UpdatetBean bean;

	private TextView current_version;

	private TextView new_version;

	private TextView version_size;

	private TextView version_summary;

	private TextView back;

	private Button next;

	private int total_length;  //急需要下载文件的长度

	private ProgressDialog down_progress;

	private int current_length;  //当前文件下载的长度

	private AnyCheckApplication appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update);
		appContext = AnyCheckApplication.getInstance();
		next = (Button) findViewById(R.id.next);
		back =(TextView) findViewById(R.id.back);
		current_version = (TextView) findViewById(R.id.current_version);
		new_version = (TextView) findViewById(R.id.new_version);
		version_size = (TextView) findViewById(R.id.version_size);
		version_summary = (TextView) findViewById(R.id.version_summary);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		bean = (UpdatetBean) getIntent().getSerializableExtra("update");
		try {
			// getVersionCode actually returns the installed versionName; if the lookup throws, the
			// current-version view keeps its layout text.
			String versionName =getVersionCode();
			current_version.setText(versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new_version.setText(bean.version);
		version_size.setText(bean.appSize+" M");
		version_summary.setText(bean.summary);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.next:
			// The download runs on a new thread to keep the UI thread free. Its progress comes
			// back through mHandler, which was created on the main thread.
			if(NetUtil.isNetworkConnected(this)){
				new Thread(){
					public void run() {
						super.run();
						String url=bean.downloadUrl;
						new MyApkUpdate(UpdateActivity.this,mHandler,appContext,false).doUpdate(url);
					};
				}.start();
			}else{
				toast("网络异常");
			}
			break;
		}

	}

	//获取当前app版本信息
	private String getVersionCode() throws Exception {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo;
		String versionCode = null;
		packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
		versionCode = packInfo.versionName;
		return versionCode;
	}

	//校验安装包与当前app的包名及签名是否一致
	private boolean matchesInstalledSignature(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			// The lists are compared as sets, so order and repeated entries do not matter; only
			// the same set of certificates passes.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Created as a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views. Case 11 must arrive before 2 or 3, because
	 * only case 11 creates down_progress.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				total_length = msg.arg1;
				down_progress = new ProgressDialog(UpdateActivity.this);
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
				// The chunk is added to the running total and scaled to 0–100; e.g. 512000 of
				// 1024000 bytes gives 0.5, shown as 50.
				int length=(Integer)msg.obj;
				current_length = current_length+length;
				Float f1=new Float(current_length+"");
				Float f2=f1/total_length;
				int f=(int)(f2*100);
				down_progress.setProgress(f);
				break;
			//下载完成后执行
			case 3:
				// The dialog is dismissed before the check, so it closes even when verification
				// fails and nothing is installed.
				down_progress.dismiss();
				Intent intent = new Intent();
				String filePath = (String) msg.obj;
				if (filePath == null || !matchesInstalledSignature(filePath)) {
					toast("安装包校验失败");
					break;
				}
				// NEW_TASK plus ACTION_VIEW with the package-archive MIME type hands the verified
				// file to the system installer.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
				startActivity(intent);// 调用系统程序安装
				break;

			}
		};
	};
}
