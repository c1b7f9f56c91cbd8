/*
 * Shows a horizontal bar of four equal-width buttons (favorites, video, news, exclusive) with a
 * badge count on each, and forwards a tapped button's index to the hosting activity's footerClick.
 * The four counts live in static fields shared by every Footer, so all bars show the same numbers.
 * Each new Footer adds itself to a static listener list in init and stays there until destroy is
 * called. The static setCounters(JSONObject) and the reset methods change the shared counts and
 * push the new values to every registered listener, which updates each bar's badges.
 */
package com.media.abrikos.footer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.media.abrikos.AppActivity;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.youtube.YoutubeActivity;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class Footer extends LinearLayout implements GlobalCountersListener {
    /**
     * Shared by all instances, so a Footer built later starts from the latest counts rather than
     * zero.
     */
    private static int mFavoritesCount = 0;
    private static int mVideoCount = 0;
    private static int mNewsCount = 0;
    private static int mExclusiveCount = 0;

    /**
     * Holds live footers plus any outside listeners. It is an ArrayList, so adding the same
     * listener twice makes it receive each change twice.
     */
    private static ArrayList<GlobalCountersListener> mCountersListeners = new ArrayList<>();


    private ArrayList<FooterButton> mButtons;
    private OnSingleClickListener mOnButtonClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Leaves exactly one button selected: the tapped one, matched by equals against the
            // clicked view.
            for (FooterButton button : mButtons) {
                button.setIsSelected(button.equals(v));
            }
            int index = ((FooterButton) v).getIndex();

            // The context from Utils.getBaseContext is checked against three activity types. If it
            // matches none, the tap only changes the selection.
            Context context = Utils.getBaseContext(getContext());
            if (context instanceof MainActivity) {
                ((MainActivity) context).footerClick(index);
            } else if (context instanceof AppActivity) {
                ((AppActivity) context).footerClick(index);
            } else if (context instanceof YoutubeActivity) {
                ((YoutubeActivity) context).footerClick(index);
            }
        }
    };


    public Footer(Context context) {
        super(context);
        init(context);
    }

    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Footer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Footer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_primary));

        // The array order fixes each button's index (0 favorites … 3 exclusive), and setCounters
        // and onCountersChange rely on that same order.
        int[] images = {
                R.drawable.footer_favorites_normal,
                R.drawable.footer_video_normal,
                R.drawable.footer_news_normal,
                R.drawable.footer_exclusive_normal
        };

        mButtons = new ArrayList<>(images.length);
        for (int i = 0; i < images.length; i++) {
            FooterButton button = new FooterButton(context);
            // A weight of 1 on every button splits the bar's width evenly, a quarter each.
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            button.setLayoutParams(lp);
            addView(button);
            mButtons.add(button);
            button.setIndex(i);
            button.setImageRes(images[i]);
            button.setOnClickListener(mOnButtonClick);
        }

        // Shows the current shared counts at once instead of waiting for the next change.
        setCounters();

        mCountersListeners.add(this);
    }

    /**
     * Selects by stored index, not by position. A value outside 0–3 leaves every button
     * unselected.
     */
    public void setItemIndex(int value) {
        for (FooterButton button : mButtons) {
            button.setIsSelected(button.getIndex() == value);
        }
    }

    private void setCounters() {
        mButtons.get(0).setCounter(mFavoritesCount);
        mButtons.get(1).setCounter(mVideoCount);
        mButtons.get(2).setCounter(mNewsCount);
        mButtons.get(3).setCounter(mExclusiveCount);
    }

    @Override
    public void onCountersChange(int favoritesCount, int videoCount, int newsCount, int exclusiveCount) {
        mButtons.get(0).setCounter(favoritesCount);
        mButtons.get(1).setCounter(videoCount);
        mButtons.get(2).setCounter(newsCount);
        mButtons.get(3).setCounter(exclusiveCount);
    }

    /**
     * Must be called when the footer goes away; otherwise it keeps receiving count updates.
     */
    public void destroy() {
        mCountersListeners.remove(this);
    }

    /**
     * Overwrites all four shared counts from these JSON keys, then notifies every listener with
     * the full set.
     */
    public static void setCounters(JSONObject counters) {
        mFavoritesCount = Utils.json2int(counters, "favorite");
        mVideoCount = Utils.json2int(counters, "video");
        mNewsCount = Utils.json2int(counters, "news");
        mExclusiveCount = Utils.json2int(counters, "exclusive");

        for (GlobalCountersListener listenerFooter : mCountersListeners) {
            listenerFooter.onCountersChange(mFavoritesCount, mVideoCount, mNewsCount, mExclusiveCount);
        }
    }

    public static void addContersListener(GlobalCountersListener listener) {
        mCountersListeners.add(listener);
    }

    public static void removeContersListener(GlobalCountersListener listener) {
        mCountersListeners.remove(listener);
    }

    /**
     * Only the favorites count drops to zero; the other three are re-sent unchanged so listeners
     * still get a complete set.
     */
    public static void resetFavoritesCount() {
        mFavoritesCount = 0;
        for (GlobalCountersListener listenerFooter : mCountersListeners) {
            listenerFooter.onCountersChange(mFavoritesCount, mVideoCount, mNewsCount, mExclusiveCount);
        }
    }

    public static void resetExclusiveCount() {
        mExclusiveCount = 0;
        for (GlobalCountersListener listenerFooter : mCountersListeners) {
            listenerFooter.onCountersChange(mFavoritesCount, mVideoCount, mNewsCount, mExclusiveCount);
        }
    }
}
