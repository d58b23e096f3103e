/*
 * Prepares requests that may be answered from the URL cache and hands network work to a thread
 * pool. Each request method builds a cache key from its parameters, with pageNum moved to the end.
 * It then looks up the cached body and drops it when it is older than the limit for the current
 * network status. When there is no network, it reports -1 to the callback. requestByPost answers
 * straight from a fresh cache entry by parsing it on the calling thread; otherwise both methods
 * queue a MyRunnable that carries the URL, the cache key and the parser.
 */
package com.galvevio.mobile.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.db.DbAdapter;
import com.galvevio.mobile.db.DbHelper;
import com.galvevio.mobile.parser.Parser;
import com.galvevio.mobile.util.Encoder;
import com.galvevio.mobile.util.NetworkUtil;
import com.galvevio.mobile.util.ThreadPoolManager;
import com.galvevio.mobile.util.TimeCompare;

import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AnsynHttpRequest {
	static final int POST = 1;
	static final int GET = 2;

	public static final String TAG = AnsynHttpRequest.class.getSimpleName();

	private static ProgressDialog mProgressDlg;

	/**
	 * Shared across calls and set again from DbHelper on each request that uses the cache.
	 */
	private static DbAdapter mDb;
	private IHttpApi mHttpApi = null;

	public static DefaultHttpClient mHttpClient;

	/**
	 * 异步请求get
	 */
	public static void requestByGet(final Context context, String http_head, String path, final ObserverCallBack callBack,
			final int intUrl, Map<String, String> parameters, boolean isCache, boolean should_show_dialog, final Parser<? extends AutoType> parser) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(http_head);
		// requestUrl is taken before "?" is appended, so it is the bare URL; the parameters go
		// only into dbUrl.
		String requestUrl = buffer.toString();
		buffer.append("?");
		Log.e("httpurl", requestUrl);

		// Stays true unless pageNum is present and is not "0"; only a first page has its cache
		// entry checked for expiry.
		boolean firstFetch = true;
		if (parameters != null && parameters.size() > 0) {
			String pageNumParam = "";
			if (parameters.containsKey("pageNum")) {

				if (parameters.get("pageNum").equals("0")) {
					firstFetch = true;
				} else {
					firstFetch = false;
				}
				// pageNum is appended after the other keys, so {a=1, pageNum=2} gives
				// "head?a=1&pageNum=2&". The other keys follow the map's iteration order, so the
				// key text depends on that order.
				pageNumParam = "pageNum=" + parameters.get("pageNum") + "&";
			}
			for (String key : parameters.keySet()) {
				if (!key.equals("pageNum")) {

					buffer.append(key).append("=").append(Encoder.encode(parameters.get(key))).append("&");
				}
			}
			buffer.append(pageNumParam);
		}

		// Every parameter ends with "&"; with no parameters the key is just "head?".
		String dbUrl = buffer.toString();
		String[] strings = null;
		if (isCache) {
			mDb = DbHelper.getDb();
			// The GET path looks up and deletes by the bare requestUrl, not by dbUrl.
			strings = mDb.queryURLData(requestUrl);
		}

		// 网络状态：-1 无网络，1 时缓存保留3小时，2、3 时保留48小时
		switch (NetworkUtil.getNetworkerStatus()) {
		// Example: an entry that compareHourTime rates as 4 hours old is deleted, and one rated 3
		// is kept.
		case 1:
			if (strings != null && strings.length > 0 && firstFetch) {
				if (TimeCompare.compareHourTime(strings[1]) > 3) {
					// Because deleteURLData matches by substring, this also removes every cached
					// entry whose key contains requestUrl.
					mDb.deleteURLData(requestUrl);
				}

			}
			break;
		case 2:
		case 3:
			if (strings != null && strings.length > 0 && firstFetch) {
				if (TimeCompare.compareHourTime(strings[1]) > 48) {
					mDb.deleteURLData(requestUrl);
				}

			}
			break;
		case -1:
			// Returns before any request is queued; status values not listed in the switch skip
			// the expiry check and go on to the network.
			callBack.back(null, -1);
			return;
		}

		// The GET path never answers from the cache here; it always queues a network request.
		doAsynRequest(GET, parameters, path, context, callBack, requestUrl, isCache, should_show_dialog, intUrl, dbUrl, parser);

	}

	private static void doAsynRequest(int method, Map<String, String> parameters, String path, Context context,
			final ObserverCallBack callBack, final String url, boolean isCache, boolean should_show_dialog, final int intUrl, final String dbUrl,
			final Parser<? extends AutoType> parser) {
		Log.e(TAG, "doAsynRequest************************");
		ThreadPoolManager.executeHttpTask(new MyRunnable(method, parameters, path, context, callBack, url, isCache, should_show_dialog, intUrl,
				dbUrl, parser));

	}

	public static void requestByPost(Context context, String http_head, String path, ObserverCallBack callBack, int intUrl,
			Map<String, String> parameters, boolean isCache, boolean should_show_dialog, Parser<? extends AutoType> parser) throws JSONException {

		Log.e(TAG, "requestByPost************************");
		StringBuffer buffer = new StringBuffer();
		buffer.append(http_head);
		String requestUrl = buffer.toString();
		buffer.append("?");
		boolean firstFetch = true;

		String pageNumParam;
		if (parameters != null && parameters.size() > 0) {
			pageNumParam = "";
			if (parameters.containsKey("pageNum")) {
				// The POST path treats "1" as the first page, while requestByGet treats "0" as the
				// first page.
				if (parameters.get("pageNum").equals("1")) {
					firstFetch = true;
				} else
					firstFetch = false;
				pageNumParam = "pageNum=" + parameters.get("pageNum") + "&";
			}
			for (String key : parameters.keySet()) {
				if (!key.equals("pageNum")) {

					buffer.append(key).append("=").append(Encoder.encode(parameters.get(key))).append("&");

				}
			}
			buffer.append(pageNumParam);
		}

		String dbUrl = buffer.toString();
		String[] strings = null;
		// mDb is fetched even without caching, because the expiry branches below call it.
		mDb = DbHelper.getDb();
		if (isCache) {
			strings = mDb.queryURLData(dbUrl);
		}
		switch (NetworkUtil.getNetworkerStatus()) {
		case 1:
			if (strings != null && strings.length > 0 && firstFetch) {
				if (TimeCompare.compareHourTime(strings[1]) > 3) {
					// Clearing strings makes the check after the switch go to the network instead
					// of using the stale body.
					strings = null;
					mDb.deleteURLData(dbUrl);
				}

			}
			break;
		case 2:
		case 3:
			if (strings != null && strings.length > 0 && firstFetch) {
				if (TimeCompare.compareHourTime(strings[1]) > 48) {
					strings = null;
					mDb.deleteURLData(dbUrl);
				}

			}
			break;
		case -1:
			callBack.back(null, -1);
			return;
		}
		// A fresh cached body is parsed on the calling thread, and the callback gets intUrl; text
		// that is not a JSON object throws JSONException to the caller.
		if (isCache && strings != null && strings.length > 0) {
			JSONObject object = new JSONObject(strings[0]);
			AutoType autoType = parser.parse(object);
			callBack.back(autoType, intUrl);
		} else {
			Log.e(TAG, "requestUrl===>" + requestUrl);
			Log.e(TAG, "dbUrl===>" + dbUrl);
			doAsynRequest(POST, parameters, path, context, callBack, requestUrl, isCache, should_show_dialog, intUrl, dbUrl, parser);
		}
	}

	public static void sendBroadcastReceiverMessage(Context context, int stringValue) {
		// Receivers registered for this action get the int under "msg".
		Intent intent = new Intent("com.fc.apps.vjmenu.app.showmgs");
		intent.putExtra("msg", stringValue);
		context.sendBroadcast(intent);// 发送广播
	}
}
