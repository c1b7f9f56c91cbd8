/*
 * Collects view and text helpers: Picasso image loading with placeholder and error drawables,
 * progress bar tinting, linear mapping between a value and a 0–1 fraction, and date formatting.
 * formatTime picks a branch by the distance from now. It builds short spans from numeral and unit
 * string arrays through getNumber and getUnits, and falls back to Date.toString when a format
 * pattern fails.
 */
package com.media.abrikos.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.media.abrikos.R;
import com.calvotor.common_lib.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AppUtils {
    /**
     * Only exceptions thrown while setting up the request are caught here and shown as the error
     * image; failures during the fetch itself show Picasso's error drawable.
     */
    public static void loadImage(ImageView imageView, String url) {
        try {
            Picasso.with(imageView.getContext()).load(url)
                    .placeholder(R.drawable.image_not_loaded)
                    .error(R.drawable.image_error)
                    .into(imageView);
        } catch (Exception e) {
            Utils.log("IMAGE EXCEPTION", url);
            Utils.printStackTrace(e);
            imageView.setImageResource(R.drawable.image_error);
        }
    }

    public static void loadAvatar(ImageView imageView, String url) {
        // Sets the dummy synchronously before the request starts, and again if setting up the
        // request throws.
        imageView.setImageResource(R.drawable.user_dummy);
        try {
            Picasso.with(imageView.getContext()).load(url)
                    .error(R.drawable.user_dummy)
                    .placeholder(R.drawable.user_dummy)
                    .into(imageView);
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.user_dummy);
            Utils.log("IMAGE EXCEPTION", url);
            Utils.printStackTrace(e);
        }
    }

    public static void setProgressBarColor(ProgressBar progressBar) {
        // SRC_IN paints the accent color only where the drawable is opaque, keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getResources().getColor(R.color.color_accent), PorterDuff.Mode.SRC_IN);
    }

    public static String formatTime(Context context, Date date) {
        final long timestamp = date.getTime();

        String s;
        // A date more than an hour ahead gets the full date-time format, and one within the hour
        // shows the "now" string.
        if (timestamp > System.currentTimeMillis()) {
            if (timestamp - System.currentTimeMillis() > 60 * 60 * 1000) {
                try {
                    final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(context.getString(R.string.date_time_format2));
                    s = dateTimeFormatter.print(date.getTime());
                } catch (Exception e) {
                    s = date.toString();
                }
            }
            else {
                s = context.getString(R.string.now_format);
            }
        }
        else {
            long delta = System.currentTimeMillis() - timestamp;
            // Clamping keeps the count at least 1, e.g. 300 ms ago becomes "1 second" instead of
            // indexing the arrays with 0.
            if (delta < 1000) {
                delta = 1000;
            }
            if (delta < 60 * 1000) { // seconds
                // Example: 45,000 ms gives 45, which getNumber prints as "45" because it is over
                // 5, and getUnits picks the form for 45.
                final int value = (int) (delta / 1000);
                s = getNumber(context, R.array.nums_value2, value) + " " + getUnits(context, R.array.seconds_value, value);
            }
            else if (delta < 60 * 60 * 1000) { // minutes
                final int value = (int) (delta / (60 * 1000));
                s = getNumber(context, R.array.nums_value2, value) + " " + getUnits(context, R.array.minutes_value, value);
            }
            else if (delta < 3 * 60 * 60 * 1000) { // hours
                // Deltas under three hours reach here only from one hour up, so value is 1 or 2.
                final int value = (int) (delta / (60 * 60 * 1000));
                s = getNumber(context, R.array.nums_value, value) + " " + getUnits(context, R.array.hours_value, value);
            }
            else {
                // Three hours or older: today's format, yesterday's, this year's, or the full
                // date-time format, checked in that order.
                int formatId = R.string.date_time_format2;
                if (Utils.isToday(date)) {
                    formatId = R.string.today_format;
                }
                else if (Utils.isYesterday(date)) {
                    formatId = R.string.yesterday_format;
                }
                else if (Utils.isCurrentYear(date)) {
                    formatId = R.string.date_time_format;
                }

                try {
                    final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(context.getString(formatId));
                    s = dateTimeFormatter.print(timestamp).trim();
                } catch (Exception e) {
                    s = date.toString();
                }
            }
        }
        return s;
    }

    private static String getNumber(Context context, int arrayId, int value) {
        // Values 0–5 come from the array as words and larger ones as digits, so each numeral array
        // needs at least six entries; e.g. 3 returns array[3].
        return value > 5 ? Long.toString(value) : context.getResources().getStringArray(arrayId)[value];
    }

    private static String getUnits(Context context, int arrayId, int value) {
        final String[] units = context.getResources().getStringArray(arrayId);
        String s;
        // Example with three forms: 21 gives units[0], 23 gives units[1], and 12 or 25 give
        // units[2]. Otherwise units[1] is used above 1, so 0 and 1 take units[0].
        if (isRussianLocale() && units.length == 3) {
            // Slavic plural forms: [0] for ...1, [1] for ...2-4, [2] for 10-20 and the rest
            if (value >= 10 && value <= 20) {
                s = units[2];
            }
            else {
                switch (value % 10) {
                    case 1:
                        s = units[0];
                        break;
                    case 2:
                    case 3:
                    case 4:
                        s = units[1];
                        break;
                    default:
                        s = units[2];
                        break;
                }
            }
        }
        else {
            if (value > 1) {
                s = units[1];
            }
            else {
                s = units[0];
            }
        }
        return s;
    }

    /**
     * Russian, Belarusian, Kazakh and Ukrainian language codes all select the three-form plural
     * rule.
     */
    private static boolean isRussianLocale() {
        final String loc = Locale.getDefault().getLanguage();
        return Utils.isStringsEquals(loc, "ru") || Utils.isStringsEquals(loc, "be") || Utils.isStringsEquals(loc, "kk") || Utils.isStringsEquals(loc, "uk");
    }

    /**
     * Maps a value to its fraction of the range, e.g. 150 in [100, 200] gives 0.5; equal min and
     * max divide by zero and give NaN or infinity.
     */
    public static float getAnimationValue(float value, float min, float max) {
        return (value - min) / (max - min);
    }

    /**
     * Inverse of getAnimationValue, e.g. 0.5 in [100, 200] gives 150.
     */
    public static float setAnimationValue(float value, float min, float max) {
        return min + value * (max - min);
    }
}
