package com.calvotor.common_lib.utils;

import android.os.AsyncTask;

/**
 * Класс для объединиения событий, которые приходят с определенной частотой, и принимает одно последнее событие<br>
 * 'Параллельный' вариант класса EventsCollapser
 */
public abstract class EventsCollapser2 {
    // Время (в мсек), в тичение которого игнорируется вся лишняя поступающая информация
    protected int mSensitivity = 500;

    private AsyncTask mTask = null;
    private Object mData = null;


    public void rawEvent() {
        rawEvent(null);
    }


    public void rawEvent(final Object data) {
        // While a task is pending, further calls only replace the data, so the data delivered is
        // from the last call in the window.
        mData = data;
        if (mTask == null) {
            mTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... voids) {
                    try {
                        Thread.sleep(mSensitivity);
                    } catch (Exception e) {
                        Utils.printStackTrace(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final Void aVoid) {
                    // This is cleared before collapseEvent so that a rawEvent call made from
                    // inside it starts a new window.
                    mTask = null;
                    collapseEvent(mData);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Вызывается, когда пришло действительно нужное событие (последнее в цепочке событий)
     * @param data произвольные данные
     */
    public abstract void collapseEvent(final Object data);
}
