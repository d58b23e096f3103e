package com.galvevio.mobile.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.parser.ResultInfoParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

	@After
	public void clearSetting() {
		System.clearProperty("anycheck.server");
	}

	private static String postUrl(String url) throws Exception {
		return new AnyCHeckHttpApiImpl(null).createHttpPost(url, new ArrayList<NameValuePair>(), "")
				.getURI().toString();
	}

	@Test
	public void settingPointsHttpAndHttpsUrlsAtThisMachine() throws Exception {
		String url = "http://app.healthapp.example/user/position/submit";
		assertEquals(url, postUrl(url));
		System.setProperty("anycheck.server", "http://127.0.0.1:8123");
		assertEquals("http://127.0.0.1:8123/user/position/submit", postUrl(url));
		assertEquals("http://127.0.0.1:8123/vip/package/check?x=1",
				postUrl("https://app.vendor.example/vip/package/check?x=1"));
	}

	@Test
	public void noNetworkAnswersAtOnceWithoutARequest() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		final int[] answer = { 0 };
		AnsynHttpRequest.requestByPost(RuntimeEnvironment.getApplication(), "http://app.healthapp.example/x", "",
				new ObserverCallBack() {
					@Override
					public void back(AutoType data, int url) {
						answer[0] = data == null ? url : 1;
					}
				}, 305, new HashMap<String, String>(), false, false, new ResultInfoParser());
		assertEquals(-1, answer[0]);
	}
}
