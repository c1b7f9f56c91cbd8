package com.calvotor.common_lib.runnable;

import android.os.Handler;

/**
 * Прокси класс для выполнения потока с задержкой, через указанный период времени
 */
public abstract class DeferredRunnable implements Runnable {
    private Handler mHandler;


    public DeferredRunnable() {}

    public DeferredRunnable(int delay) {
        runDelayed(delay);
    }


    /**
     * Выполнить поток с задержкой
     * @param delay задержка в мсек
     */
    public void runDelayed(int delay) {
        // The Handler binds to the Looper of the thread that first calls this, so run() executes
        // on that thread.
        if (mHandler == null) mHandler = new Handler();
        mHandler.postDelayed(this, delay);
    }
}
