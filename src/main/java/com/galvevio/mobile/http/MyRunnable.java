/*
 * Performs one HTTP request from its run() method and reports the outcome to an ObserverCallBack.
 * The constructor only stores the request settings. run() turns the map into name-value pairs,
 * creates a DefaultHttpClient set to HTTP/1.1, builds a GET or POST with AnyCHeckHttpApiImpl, and
 * passes isCache, dbUrl and the parser to doHttpRequest. The AutoType that call returns goes to
 * the callback together with intUrl.
 */
package com.galvevio.mobile.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.parser.Parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;

class MyRunnable implements Runnable {
	final int sendType;
	final Map<String, String> map;
	final String pathToOurFile;
	final Context context;
	final ObserverCallBack callBack;
	final String url;
	final boolean isCache;
	final boolean isShowDialog;
	final int intUrl;
	Parser<? extends AutoType> parser;
	String dbUrl;
	/**
	 * Stores every argument unchanged; map and callBack may be null, since run() checks both
	 * before use.
	 */
	public MyRunnable(int sendType,Map<String, String> map,
			String pathToOurFile, final Context context,
			final ObserverCallBack callBack, String url, boolean isCache,
			boolean isShowDialog, int intUrl, String dbUrl,
			Parser<? extends AutoType> parser) {
		super();
		this.sendType = sendType;
		this.map = map;
		this.pathToOurFile = pathToOurFile;
		this.context = context;
		this.callBack = callBack;
		this.url = url;
		this.isCache = isCache;
		this.isShowDialog = isShowDialog;
		this.intUrl = intUrl;
		this.parser = parser;
		this.dbUrl = dbUrl;
	}

	ProgressDialog progressDialog;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		
		}
	    
};
	public void run() {
		AutoType data = null;
		try {
			switch (sendType) {
			//传输 key value
			case 1:
			// Case 1 is empty and falls through, so values 1 and 2 build the request the same way.
			case 2:
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// A null or empty map sends no fields.
					if (map != null && map.size() > 0) {
						for (String key : map.keySet()) {
							params.add(new BasicNameValuePair(key, map.get(key)));
							Log.e(AnsynHttpRequest.class.getSimpleName(), "params===>"+key + ",  "
									+ map.get(key));
						}
					}
				DefaultHttpClient mHttpClient = AbstractHttpApi.createHttpClient(context);
				mHttpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				Log.e(AnsynHttpRequest.class.getSimpleName(), "AbstractHttpApi.createHttpClient***********");
				AnyCHeckHttpApiImpl httpApi = new AnyCHeckHttpApiImpl(mHttpClient);
				// pathToOurFile is passed only when a POST is built; a GET ignores it.
				HttpRequestBase request = sendType == AnsynHttpRequest.GET ? httpApi.createHttpGet(url, params)
						: httpApi.createHttpPost(url, params, pathToOurFile);
				Log.e(AnsynHttpRequest.class.getSimpleName(), "httpApi.doHttpRequest*****-----------******");
				// sendType 1 posts and 2 gets. For any other value data stays null and the callback
				// below still gets null with intUrl.
				try {
					data = httpApi.doHttpRequest(isCache, context, url, request, dbUrl, parser);
				} finally {
					mHttpClient.getConnectionManager().shutdown();
				}
				Log.e(AnsynHttpRequest.class.getSimpleName(), "data===>"+data);
				break;
			}
		} catch (Exception e) {
			Log.e("Exception", "Exception",e);
			// When building or running the request throws, the callback first gets null with -1.
			// The block below then reports data, still null, with intUrl.
			if (callBack != null) {
				callBack.back(null, -1);
			}
		}
		// Runs after the switch in every outcome; an exception thrown by the callback is logged
		// here instead of leaving run().
		try {
			if(callBack != null){
				Log.e(AnsynHttpRequest.class.getSimpleName(), "callBack--intUrl==>"+intUrl);
				callBack.back(data, intUrl);
			}
		} catch (Exception e) {
			Log.e("Exception", "Exception", e);
		}
	}
}
