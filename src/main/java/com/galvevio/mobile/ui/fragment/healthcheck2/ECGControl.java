/*
 * Buffers ECG samples in a queue and animates them as a scrolling trace. addRecord appends
 * samples, and a background thread submits a draw task every refreshTime ms. Each task advances a
 * shared offset by moveSize and hands the next maxNumber samples from that offset to
 * DrawECGWaveForm. Drawing waits until the queue holds more than two screens of samples.
 */
package com.galvevio.mobile.ui.fragment.healthcheck2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ECGControl {

    /**
     * Shared by all instances, so several draw tasks may run at once; DrawtoView is synchronized,
     * which serializes them.
     */
    static ExecutorService mExecutorService = Executors.newFixedThreadPool(5);

    private DrawECGWaveForm mECGWF;

    private volatile int currentPos = 0;
    private int moveSize = 5;
    private long refreshTime = 50l;

    private int maxNumber = 600;
    // 进行轨迹绘制的源数据的队列
    private ConcurrentLinkedQueue<Integer> cacheDatas = new ConcurrentLinkedQueue<>();

    // 当前绘制的队列数据
    private List<Integer> currentDrawData = new ArrayList<>();

    private List<ECGRecordNew> ecgRecords = Collections.synchronizedList(new ArrayList<ECGRecordNew>());

    public ECGControl(DrawECGWaveForm mECGWF) {
        super();
        this.mECGWF = mECGWF;
        init();
    }

    public void addRecord(ECGRecordNew record) {
        ecgRecords.add(record);
        cacheDatas.addAll(record.getData());
    }

    private void init() {
        ecgRecords.clear();
        cacheDatas.clear();
        currentPos = 0;
    }

    /**
     * @Description: 根据canvas的宽度确定一屏显示的数据个数，并用默认值填充缓存队列
     */
    public void initViewData() {
        // Reads the view's live width, so this belongs after layout; the baseline value 100 fills
        // the queue so the trace starts flat.
        maxNumber = mECGWF.getMaxNumber();
        for (int i = 0; i < maxNumber; i++)
            cacheDatas.add(100);
    }

    private synchronized int getListPos() {
        // Synchronized so that concurrent draw tasks each get a distinct offset.
        currentPos = currentPos + moveSize;
        return currentPos;
    }

    private void moveAndDraw() {
        mExecutorService.execute(new Runnable() {

            @Override
            public void run() {

                if (cacheDatas.size() > maxNumber * 2) {
                    try {
                        int pos = getListPos();
                        int size = cacheDatas.size();
                        Integer[] arr = new Integer[size];
                        Integer[] toArray = cacheDatas.toArray(arr);
                        // With maxNumber 540 and pos 5 the window covers samples 5 to 544; end is
                        // clamped to the queue size.
                        int end = pos + maxNumber;
                        if (end > size)
                            end = size;
                        currentDrawData = Arrays.asList(toArray).subList(pos, end);
                        mECGWF.DrawtoView(currentDrawData);
                    } catch (Exception e) {
                        System.out.println(" mECGWF.DrawtoView(---------------");
                        e.printStackTrace();
                        // On any failure, such as an offset past the end of the queue, the queue
                        // and offset are reset and the baseline is refilled.
                        init();
                        initViewData();
                    }

                }

            }
        });

    }

    private boolean showEcgThreadRunning = false;
    Thread ecgThread;

    public void startRefreshUi() {

        // Stops any earlier thread, so each instance runs one refresh loop.
        stopRefreshUi();
        showEcgThreadRunning = true;

        ecgThread = new Thread() {

            @Override
            public void run() {
                try {

                    while (showEcgThreadRunning) {

                        moveAndDraw();
                        sleep(refreshTime);

                    }
                } catch (Exception e) {

                }
            }
        };
        ecgThread.start();

    }

    public void stopRefreshUi() {
        showEcgThreadRunning = false;
        if (ecgThread != null) {
            // The interrupt wakes the sleep with an exception, and the loop then ends through the
            // empty catch.
            ecgThread.interrupt();

            System.out.println("-------lllllllllllllllllll");
        }

    }

    public void CleanCanvas() {
        mECGWF.CleanCanvas();
    }

}
