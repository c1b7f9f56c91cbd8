/*
 * Repeats execute() on the handler's thread. start() posts the first run at once, each run
 * reschedules itself after mInterval ms, and stop() removes any pending run.
 */
package com.calvotor.common_lib.runnable;

import android.os.Handler;

/**
 * Оболочка класса таймера
 */
public abstract class Timer implements Runnable {
    private Handler mHandler;
    private int mInterval;


    public Timer(int interval) {
        mInterval = interval;
        mHandler = new Handler();
    }


    public void start() {
        mHandler.post(this);
    }


    public void stop() {
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        execute();
        mHandler.postDelayed(this, mInterval);
    }


    public abstract void execute();
}
