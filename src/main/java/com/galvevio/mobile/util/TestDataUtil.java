/*
 * Serves canned responses from app assets in place of network calls: modelDataTocallback reads the
 * asset named by the request path as text, parses it with the given Parser through
 * JsonUtil.consume, and hands the result with the request type to the callback. Asset read errors
 * and the caught parse exceptions are swallowed, so on those failures the callback still runs,
 * receiving null.
 */
package com.galvevio.mobile.util;

import android.content.res.AssetManager;
import android.util.Log;

import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.error.AnyCheckException;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.Parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TestDataUtil {
	protected static final String TAG = "TestDataUtil";
	
	/**
	 * 根据文件名，获取保存的值
	 * 
	 * @param am
	 * @param url
	 */
	public static String getStringFromAssets(AssetManager am,String url) {
		String jsonDataParser ="";
		try {
			// A missing asset or read error yields "" instead of an exception.
			InputStream in = am.open(url);
			jsonDataParser = readTextFile(in);
		} catch (Exception e) {
		}
		
		return jsonDataParser;
	}
	
	private static String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {

		}
		// Bytes are decoded with the platform default charset.
		return outputStream.toString();
	}
	
	/**
	 * 模拟数据的回调
	 * 
	 * @param am
	 *            资源文件
	 * @param url
	 *            请求地址，模拟数据取出的依据
	 * @param type
	 * @param parser
	 * @param cb
	 */
	public static void modelDataTocallback(AssetManager am,String url,
			int type, 
			Parser<? extends AutoType> parser, 
			ObserverCallBack cb
			) {
		AutoType dataParserFinished=null;
		String data = getStringFromAssets(am,url);
		Log.e(TAG, "模拟数据-String===>"+data);
		try {
			dataParserFinished = JsonUtil.consume(parser, data);
		} catch (AnyCheckException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.e(TAG, "模拟数据-parser后===>"+dataParserFinished);
		
		cb.back(dataParserFinished, type);
	}
}
