package com.galvevio.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.server.HealthServer;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the replacement health server for a test, points the app at it, and posts forms the way
 * the app's screens do: through AnsynHttpRequest with a ResultInfoParser.
 */
public class LocalServer extends ExternalResource {

	public HealthServer server;
	public String base;

	@Override
	protected void before() throws Throwable {
		server = new HealthServer();
		base = server.start();
		System.setProperty("anycheck.server", base);
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("anycheck.server");
	}

	/** Runs the main looper until the condition holds, as the app's replies arrive from its workers. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last verification code the server's log shows sent to a phone by SMS. */
	public String smsCode(String phone) {
		String code = null;
		for (String line : server.log()) {
			if (line.startsWith("SMS to " + phone + ": ")) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	/** The first answer to a form of key, value pairs; null when the request failed. */
	public ResultInfo post(String url, String... keysAndValues) throws Exception {
		HashMap<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<Object[]>(2);
		AnsynHttpRequest.requestByPost(RuntimeEnvironment.getApplication(), url, "", new ObserverCallBack() {
			@Override
			public void back(AutoType data, int funId) {
				answers.offer(new Object[] { data });
			}
		}, 1, form, false, false, new ResultInfoParser());
		Object[] answer = answers.poll(10, TimeUnit.SECONDS);
		return answer == null ? null : (ResultInfo) answer[0];
	}
}
