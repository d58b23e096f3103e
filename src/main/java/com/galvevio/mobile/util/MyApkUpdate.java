/*
 * Downloads an APK from a URL into a fixed file on external storage and reports progress to the
 * caller's Handler. doUpdate records the URL and either starts a DownThread at once or, when
 * directDownload is false, first asks the user through a confirm dialog. DownThread does the
 * network and file work off the UI thread and talks back through Handler messages: what 11 with
 * the content length, what 2 for each written chunk, and what 3 with the saved path. The Context
 * must be an Activity, since dialogs and toasts are posted with runOnUiThread.
 */
package com.galvevio.mobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyApkUpdate {

	private static final int SHOW_PROGRESS = -7777;
	private static final int END_STATE = -8888;
	private int total_length;// 总长
	private int current_length;// 当前页读取的长度
	private String current_version;// 当前的版本信息
	/**
	 * Set by doUpdate before a DownThread starts; the thread reads it when it opens the
	 * connection.
	 */
	private String file_url;// 文件的网络地址
	/**
	 * Filled in by DownThread and passed to the Handler in the final what 3 message.
	 */
	private String file_path;// 文件要保存的地址
	private long start_time_millis;// 开始时间
	private ProgressDialog down_progress;// 正在下载的Dialog
	private Context mContext;
	private Handler mHandler;
	private AnyCheckApplication mApplication;
	private boolean directDownload;

	/**
	 * The Context is cast to Activity in showDialog and toastString, so passing any other Context
	 * fails with ClassCastException there.
	 */
	public MyApkUpdate(Context mContext, Handler mHandler,
			AnyCheckApplication mApplication, boolean directDownload) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.mApplication = mApplication;
		this.directDownload = directDownload;
	}

	/**
	 * Posts to the UI thread so it can be called from any thread; only the confirm button starts a
	 * download, while cancel just dismisses.
	 */
	private void showDialog() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				String is_update = mContext.getString(R.string.is_update);
				builder.setTitle(R.string.update);
				builder.setMessage(is_update + "");
				builder.setPositiveButton(mContext
						.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								new DownThread().start();
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// Back presses cannot dismiss it, so the user must pick one of the two buttons.
				builder.setCancelable(false);
				builder.create().show();
			}
		});
	}

	/*
	 * 完成升级功能
	 */
	public void doUpdate(String url) {
		try {
			this.file_url = url;
				// With directDownload true the confirm prompt is skipped.
				if(directDownload){
					new DownThread().start();
				}else{
					showDialog();
				}
		} catch (Exception e) {
			Log.e("Exception", "++do_update++", e);
			e.printStackTrace();
		}

	}

	/** 获取应用版本 */
	private int getVersionCode() throws Exception {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
		int code = info.versionCode;
		return code;
	}// getVersionCode()

	class DownThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				File sd_file = Environment.getExternalStorageDirectory();
				// When CommonUtils.existSDCard() reports no card, the user gets a toast and the
				// thread ends without downloading.
				if (!CommonUtils.existSDCard()) {
					toastString(R.string.sd_card_no_exist);
				} else {
					String sd_path = sd_file.getAbsolutePath();
					// The target path is fixed, so every download writes the same file under an
					// anycheck folder at the storage root.
					file_path = sd_path + File.separator + "anycheck" + File.separator
							+ "androidphone2.apk";
					File file = new File(file_path);
					// Short-circuit: mkdirs runs only when the folder is missing; if it still
					// cannot be created the user gets a failure toast and nothing is downloaded.
					if (file.getParentFile().exists()
							|| file.getParentFile().mkdirs()) {
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							// A file left by an earlier download is deleted and recreated empty
							// before writing.
							file.delete();
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						System.out.println(file_url);
						URL url = new URL(file_url);
						HttpURLConnection conn = null;
						InputStream is = null;
						FileOutputStream fos = null;
						try {
							conn = (HttpURLConnection) url
									.openConnection();
							conn.connect();
							Message msg = new Message();
							msg.what = 11;
							// arg1 carries the total size from the response header;
							// HttpURLConnection reports -1 when the length is unknown.
							msg.arg1 = conn.getContentLength();
							mHandler.sendMessage(msg);
							is = conn.getInputStream();
							fos = new FileOutputStream(file);
							byte buf[] = new byte[1024];
							int num = 0;
							double count = 0;
							// Chunks are read and forwarded only for status codes below 400.
							if (conn.getResponseCode() < 400) {
								while (count <= 100 && is != null) {
									num = is.read(buf);
									if (num <= 0) {
										break;
									} else {
										fos.write(buf, 0, num);
										Message m = new Message();
										// Each what 2 message carries only that chunk's size, at
										// most 1024 bytes, so the receiver must add them up; a
										// 2500-byte file yields 1024, 1024 and 452.
										m.what = 2;
										m.obj = num;
										// 将进度条读取到的数据条数发送主线程，进而更新进度条
										mHandler.sendMessage(m);
									}
									try {
										// Pauses 2 ms after each chunk, which spaces out the
										// progress messages posted to the Handler.
										Thread.sleep(2);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
							conn.disconnect();
							fos.close();
							is.close();
							// Reached only when the loop ends without an IOException; on an
							// exception the catch below skips it, so the receiver gets no
							// completion message.
							Message message = new Message();
							message.what = 3;
							message.obj = file_path;
							mHandler.sendMessage(message);
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// Covers the exception path, where the closes above were never
							// reached.
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
								}
							}
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
								}
							}
							if (conn != null) {
								conn.disconnect();
							}
						}
					} else {
						toastString(R.string.file_operate_failure);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Posts the toast to the UI thread, because DownThread calls this from a background thread.
	 */
	void toastString(final int res_id) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, res_id, 1000).show();
			}
		});
	}
}
