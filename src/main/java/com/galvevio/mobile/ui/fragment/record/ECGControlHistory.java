/*
 * Feeds ECG samples from records into a DrawECGWaveFormHistory. addRecord appends each record's
 * samples to a growing cache and redraws at once. startRefreshUi runs a loop that, every
 * refreshTime ms, queues a redraw on a shared pool, and that redraw happens only once the cache
 * holds at least maxNumber samples. Every cache read and draw happens under the cache's lock.
 * initViewData replaces the default 1600 with the count the view can show.
 */
package com.galvevio.mobile.ui.fragment.record;

import com.galvevio.mobile.ui.fragment.healthcheck2.ECGRecordNew;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ECGControlHistory {

	private int currentPos = 0;
	private int moveSize = 10;
	private long refreshTime = 40;// 刷新间隙时间
	private int maxNumber = 1600;
	private List<Integer> cacheDatas = new ArrayList<Integer>();
	private List<Integer> currentDrawData = new ArrayList<Integer>();
	private DrawECGWaveFormHistory mECGWF;
	private List<ECGRecordNew> ecgRecords = new ArrayList<ECGRecordNew>();
	/**
	 * Static, so all instances share these five threads.
	 */
	static ExecutorService mExecutorService = Executors.newFixedThreadPool(5);

	Thread ecgThread;
	private boolean showEcgThreadRunning = false;

	public ECGControlHistory(DrawECGWaveFormHistory mECGWF) {
		this.mECGWF = mECGWF;
		init();
	}

	public void addRecord(ECGRecordNew record) {
		ecgRecords.add(record);
		synchronized (cacheDatas) {
			cacheDatas.addAll(record.getData());
			mECGWF.DrawtoView(cacheDatas);
		}
	}

	private void init() {
		ecgRecords.clear();
		cacheDatas.clear();
		currentPos = 0;
	}

	public void initViewData() {
		maxNumber = mECGWF.getMaxNumber();
	}

	private void moveAndDraw() {
		mExecutorService.execute(new Runnable() {
			public void run() {
				synchronized (cacheDatas) {
					System.out.println(cacheDatas.size() + "---------"
							+ (maxNumber * 2));
					if (cacheDatas.size() >= maxNumber) {
						mECGWF.DrawtoView(cacheDatas);
					}
				}
			}
		});
	}

	/**
	 * 使用自身刷新界面
	 */
	public void startRefreshUi() {
		// Stops any earlier loop before starting a new one.
		stopRefreshUi();
		showEcgThreadRunning = true;
		ecgThread = new Thread() {
			public void run() {

				try {
					while (showEcgThreadRunning) {

						moveAndDraw();

						// The interrupt from stopRefreshUi wakes this sleep with an exception, and
						// the catch outside the loop ends the thread.
						Thread.sleep(refreshTime);
					}

				} catch (Exception localException) {

				}
			}
		};
		ecgThread.start();
	}

	public void stopRefreshUi() {
		showEcgThreadRunning = false;
		if (ecgThread != null) {
			ecgThread.interrupt();
		}

	}

}
