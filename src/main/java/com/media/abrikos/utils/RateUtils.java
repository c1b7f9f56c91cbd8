/*
 * Decides when to offer the rate-the-app prompt and opens the feedback and store screens. The
 * "rate_prefs" SharedPreferences hold the app start count, the install time, a flag for a user
 * action, a flag for a watched video and the prompt step. Each recording method updates one of
 * these and then calls check, which notifies every registered listener once all conditions hold.
 * The listener list is static, so a listener stays in it until it is removed.
 */
package com.media.abrikos.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.media.abrikos.MainApplication;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class RateUtils {
    public interface OnShowRateListener {
        void show(final int step);
    }

    private static ArrayList<OnShowRateListener> mListeners = new ArrayList<>();

    /**
     * Three days in milliseconds: 1000 * 60 * 60 * 24 * 3 = 259,200,000.
     */
    private static long TIME_INTERVAL = 1000L * 60L * 60L * 24L * 3L;//3 days

    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences("rate_prefs", Context.MODE_PRIVATE);
    }

    public static void appStart(final Context context) {
        SharedPreferences sp = getPreferences(context);
        int appStartCount = sp.getInt("appStartCount", 0);
        SharedPreferences.Editor e = sp.edit();
        // The install time is stored only on the first start, while the stored count is still 0.
        if (appStartCount == 0) {
            e.putLong("installDate", new Date().getTime());
        }
        e.putInt("appStartCount", appStartCount + 1);
        e.apply();
        check(context);
    }

    public static void doAction(final Context context) {
        SharedPreferences sp = getPreferences(context);
        sp.edit().putBoolean("doAction", true).apply();
        check(context);
    }

    public static void showVideo(final Context context) {
        SharedPreferences sp = getPreferences(context);
        sp.edit().putBoolean("showVideo", true).apply();
        check(context);
    }

    /**
     * Makes every condition true: 10 starts, step 0, both flags set, and an install time 3 days
     * plus one second in the past. As a result, check notifies listeners at once.
     */
    public static void debugShow(final Context context) {
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("appStartCount", 10);
        e.putInt("currentStep", 0);
        e.putBoolean("doAction", true);
        e.putBoolean("showVideo", true);
        e.putLong("installDate", new Date().getTime() - TIME_INTERVAL - 1000);
        e.apply();
        check(context);
    }

    /**
     * Returns the stored step (0 if unset) when the conditions hold, and -1 otherwise.
     */
    public static int getStep(final Context context) {
        int res = -1;
        if (isCondition(context)) {
            SharedPreferences sp = getPreferences(context);
            res = sp.getInt("currentStep", 0);
        }

        return res;
    }

    /**
     * Listeners get getStep's result, not the step passed in. Once the step is above 2 the
     * condition fails, so setStep(3) notifies them with -1. Unlike check, this method notifies
     * even when the conditions do not hold.
     */
    public static void setStep(final Context context, final int step) {
        SharedPreferences sp = getPreferences(context);
        sp.edit().putInt("currentStep", step).apply();
        int currentStep = getStep(context);
        for (OnShowRateListener listener : mListeners) {
            listener.show(currentStep);
        }
    }

    private static boolean isCondition(final Context context) {
        SharedPreferences sp = getPreferences(context);
        long currentTime = new Date().getTime();

        // All five must hold: step at most 2, at least 10 starts, both flags true, and more than
        // TIME_INTERVAL since install. With no install time stored, the default is the current
        // time, so the gap is 0 and the check fails.
        return sp.getInt("currentStep", 0) <= 2 &&
                sp.getInt("appStartCount", 0) >= 10 &&
                sp.getBoolean("doAction", false) &&
                sp.getBoolean("showVideo", false) &&
                currentTime - sp.getLong("installDate", currentTime) > TIME_INTERVAL;
    }

    private static void check(final Context context) {
        if (isCondition(context)) {
            int currentStep = getStep(context);
            for (OnShowRateListener listener : mListeners) {
                listener.show(currentStep);
            }
        }
    }

    public static void mailFeedback(final Context context) {
        try {
            Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "feedback@app.example", null));
            emailSelectorIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
            context.startActivity(Intent.createChooser(emailSelectorIntent, ""));
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    public static void rateUs(final Context context) {
        try {
            final String APP_PACKAGE_NAME = "com.video.star";
            final Uri marketUri = Uri.parse("market://details?id=" + APP_PACKAGE_NAME);
            final Intent goToMarketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
            int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
            goToMarketIntent.addFlags(flags);

            try {
                context.startActivity(goToMarketIntent);
            } catch (final ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + APP_PACKAGE_NAME)));
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Sends the "rate_us"/"show" analytics event only the first time; after that the "analytics"
     * flag blocks it.
     */
    public static void show(final Context context) {
        SharedPreferences sp = getPreferences(context);
        if (!sp.getBoolean("analytics", false)) {
            sp.edit().putBoolean("analytics", true).apply();
            MainApplication.analyticsUserEvent("rate_us", "show");
        }
    }

    public static void addOnShowRateListener(OnShowRateListener listener) {
        mListeners.add(listener);
    }

    public static void removeOnShowRateListener(OnShowRateListener listener) {
        mListeners.remove(listener);
    }
}
