package com.calvotor.common_lib.listener;

import android.support.v4.view.ViewPager;

/**
 * Класс для слушателя листания страниц ViewPager, срабацывающий сразу после листания страниц, а не после цикла листание-стоп
 */
public abstract class SimpleOnPageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Rounds to the nearer page, so position 2 at offset 0.6 reports 3. It fires on every
        // scroll frame, so the same page is reported many times.
        onPageSelect(positionOffset > 0.5 ? position + 1 : position);
    }

    @Override public void onPageScrollStateChanged(int state) {}

    @Override public void onPageSelected(int position) {}

    /**
     * Листание страниц
     * @param position позиция листания
     */
    public abstract void onPageSelect(int position);
}
