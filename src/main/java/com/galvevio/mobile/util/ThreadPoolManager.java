package com.galvevio.mobile.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

	private static final ExecutorService HTTP_POOL = Executors.newFixedThreadPool(4);

	/**
	 * Runs an HTTP task on a worker thread; its callback runs there too.
	 */
	public static void executeHttpTask(Runnable task) {
		HTTP_POOL.execute(task);
	}
}
