/*
 * Collects stateless static helpers used across the app. The conversion helpers funnel into
 * obj2long, so obj2int, obj2bool and the json2 readers share its parsing of numbers, booleans,
 * dates and strings. The network helpers block the calling thread; setWallpaper is the only one
 * that starts its own thread, and it reports back on the main looper. inputStreamToString is the
 * common reader behind requestGet and assets2string, and failures elsewhere are mostly logged
 * through printStackTrace under one log tag and turned into a default result.
 */
package com.calvotor.common_lib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Static helpers shared by the app: strings, model values, units, device, keyboard, dialogs and
 * blocking I/O.
 */
public class Utils {
    private static final String TAG = "common_lib";
    /**
     * Name of the private preferences file returned by getNonsyncPrefs.
     */
    private static final String NONSYNC_PREFS = "nonsync_prefs";

    public interface OnSetWallpaperResultListener {
        void onResult(boolean isOk);
    }

    public static void printStackTrace(Throwable t) {
        Log.e(TAG, Log.getStackTraceString(t));
    }

    public static void log(String message) {
        // String.valueOf turns a null message into the text null.
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String title, String message) {
        Log.d(TAG, title + ": " + message);
    }

    public static boolean isStringEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isStringsEquals(String s1, String s2) {
        // Two nulls count as equal; a null and a non-null never do.
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    public static boolean isStringsEqualsNonCaseSensitive(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
    }

    /**
     * null gives "".
     */
    public static String obj2string(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * Numbers are cut to int, true is 1, a String is parsed; null or anything else gives 0.
     */
    public static int obj2int(Object o) {
        // The long is narrowed by a plain cast, so a value above the int range keeps only its low
        // 32 bits: 4294967297 becomes 1.
        return (int) obj2long(o);
    }

    public static long obj2long(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        } else if (o instanceof Boolean) {
            return (Boolean) o ? 1 : 0;
        } else if (o instanceof Date) {
            // A Date becomes its milliseconds since the epoch.
            return ((Date) o).getTime();
        } else if (o instanceof String) {
            try {
                // Whitespace around the number is trimmed first, so " 42 " gives 42.
                return Long.parseLong(((String) o).trim());
            } catch (NumberFormatException e) {
                try {
                    // Text that is not a whole number is tried as a double and cut toward zero:
                    // "3.99" gives 3, "-2.5" gives -2 and "1e3" gives 1000.
                    return (long) Double.parseDouble(((String) o).trim());
                } catch (NumberFormatException e1) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * true for Boolean true, a non-zero number, or the strings "true" and "1" (and other non-zero
     * numbers).
     */
    public static boolean obj2bool(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        } else if (o instanceof String && "true".equalsIgnoreCase(((String) o).trim())) {
            return true;
        }
        // A Date counts as true unless it is the epoch itself, since its milliseconds are compared
        // with zero.
        return obj2long(o) != 0;
    }

    /**
     * A missing key, JSON null or a null object gives "".
     */
    public static String json2string(JSONObject json, String key) {
        Object o = json == null ? null : json.opt(key);
        // opt returns JSONObject.NULL for an explicit JSON null, and its toString is the word
        // null, so it is checked apart from a missing key.
        return o == null || o == JSONObject.NULL ? "" : o.toString();
    }

    public static int json2int(JSONObject json, String key) {
        // Missing keys and JSON null reach obj2int as non-numbers and give 0.
        return obj2int(json == null ? null : json.opt(key));
    }

    public static boolean json2bool(JSONObject json, String key) {
        return obj2bool(json == null ? null : json.opt(key));
    }

    public static int DPtoPixels(Context context, int dp) {
        // applyDimension multiplies by the display density and the result is rounded: 16 dp at
        // density 2.625 is 42 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static float SPtoPixels(Context context, int sp) {
        // Scaled by the user's font size setting as well as by density, and not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getDisplayMin(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The shorter side in pixels, the same in both orientations.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getDisplayWidthInDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast cuts the fraction: 1080 px at density 2.625 gives 411 dp.
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static int getDisplayHeightInDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.heightPixels / metrics.density);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with rotation, so a device is a tablet, or not, in
        // both orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTabletBig(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }

    /**
     * The Activity hosting the view, or the view's own context when none is found.
     */
    public static Context getContext(View view) {
        return getBaseContext(view.getContext());
    }

    /**
     * Unwraps ContextWrappers (e.g. ContextThemeWrapper) down to the Activity, if there is one.
     */
    public static Context getBaseContext(Context context) {
        Context c = context;
        // The loop stops at an Activity, at a context that is not a wrapper, or at a wrapper whose
        // base is null.
        while (!(c instanceof Activity) && c instanceof ContextWrapper && ((ContextWrapper) c).getBaseContext() != null) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        // When no Activity is found the caller's own context comes back, not the innermost base
        // reached by the loop.
        return c instanceof Activity ? c : context;
    }

    /**
     * Preferences kept on this device only (first start flags, push token).
     */
    public static SharedPreferences getNonsyncPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(NONSYNC_PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isInet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, getActiveNetworkInfo gives null and the result is false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Total RAM in bytes.
     */
    public static long getPhoneRam(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    private static InputMethodManager getInputMethodManager(Activity activity, View view) {
        // A null activity is allowed; the view's context then supplies the service.
        Context context = activity != null ? activity : view.getContext();
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideKeyboard(Activity activity, View view) {
        getInputMethodManager(activity, view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still gives a window token for
            // hideSoftInputFromWindow.
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    public static void setFocusAndShowKeyboard(Activity activity, EditText editText) {
        setFocusAndShowKeyboard(activity, editText, true);
    }

    /**
     * @param moveCursorToEnd put the cursor after the text
     */
    public static void setFocusAndShowKeyboard(Activity activity, EditText editText, boolean moveCursorToEnd) {
        // Focus is requested first because showSoftInput asks for the keyboard on behalf of the
        // view that holds input focus.
        editText.requestFocus();
        if (moveCursorToEnd) {
            // length() is one past the last character, so the cursor lands after the text.
            editText.setSelection(editText.length());
        }
        // SHOW_IMPLICIT marks the request as not made directly by the user, so the system may
        // ignore it.
        getInputMethodManager(activity, editText).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showAlert(Activity activity, String message) {
        showAlert(activity, null, message);
    }

    public static void showAlert(Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        // A null or empty title leaves the dialog without one.
        if (!isStringEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    public static void copyTextToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    public static void showVersionInfo(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // Shows the version name followed by the version code in brackets, for example 2.1
            // (15).
            showAlert(activity, "Version", info.versionName + " (" + info.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged, and no dialog is shown.
            printStackTrace(e);
        }
    }

    /**
     * Base64 SHA-1 of each signing certificate, one a line, as Facebook asks for it.
     */
    public static String getFacebookKeyHash(Context context) {
        StringBuilder result = new StringBuilder();
        try {
            // GET_SIGNATURES is needed for info.signatures to be filled in.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    // NO_WRAP keeps each hash on one line, so the appended newline is the only
                    // separator.
                    result.append(Base64.encodeToString(md.digest(), Base64.NO_WRAP)).append("\n");
                }
            }
        } catch (Exception e) {
            // Any failure is logged and the hashes gathered so far are still returned.
            printStackTrace(e);
        }
        // trim drops the last newline; with no signatures the result is empty.
        return result.toString().trim();
    }

    /**
     * Reads the stream to the end as UTF-8 and closes it.
     */
    public static String inputStreamToString(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                // Only the count bytes just read are written, since a read may not fill the
                // buffer.
                out.write(buffer, 0, count);
            }
            // Decoding once at the end keeps a multi-byte UTF-8 character whole even when it spans
            // two reads.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed whether reading finished or threw.
            inputStream.close();
        }
    }

    /**
     * Blocking HTTP GET; an error status throws IOException.
     */
    public static String requestGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("GET");
            // Allows 15 seconds each for connecting and for waiting on data; going past either
            // throws SocketTimeoutException, which is an IOException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // inputStreamToString closes the response stream; disconnect below then releases the
            // connection.
            return inputStreamToString(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Blocking; null when the url is bad, the download fails or the data is not a picture.
     */
    public static Bitmap downloadImage(String url) {
        // Declared outside the try so the finally can disconnect it; it stays null when the URL or
        // connection could not be created.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream inputStream = conn.getInputStream();
            try {
                // decodeStream gives null for data it cannot read as a picture, and that null is
                // returned as is.
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (Exception | OutOfMemoryError e) {
            printStackTrace(e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String assets2string(Context context, String fileName) throws IOException {
        return inputStreamToString(context.getAssets().open(fileName));
    }

    /**
     * Queues the file for the system DownloadManager (into Downloads, with its notification) and
     * toasts okToastRes, or errToastRes if it could not be queued.
     */
    public static void downloadFileWithDownloadManager(Activity activity, String url, int okToastRes, int errToastRes) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file is named after the last url segment, or download when the url has none.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getFileNameFromUrl(url, "download"));
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // Only queuing is checked here; the toast does not report whether the download later
            // succeeds.
            downloadManager.enqueue(request);
            Toast.makeText(activity, okToastRes, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            printStackTrace(e);
            Toast.makeText(activity, errToastRes, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads the picture on a background thread and sets it as the wallpaper. The listener is
     * called on the main thread.
     */
    public static void setWallpaper(final Activity activity, final String url, final OnSetWallpaperResultListener listener) {
        // The background thread keeps only the application context, not the activity.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isOk = false;
                Bitmap bitmap = downloadImage(url);
                if (bitmap != null) {
                    try {
                        // setBitmap can throw, for example IOException; any failure leaves isOk
                        // false.
                        WallpaperManager.getInstance(context).setBitmap(bitmap);
                        isOk = true;
                    } catch (Exception e) {
                        printStackTrace(e);
                    }
                }
                // Copied to a final local so the posted Runnable can read it.
                final boolean result = isOk;
                // Posting to the main looper puts the listener call on the UI thread whatever the
                // outcome.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed; the wallpaper is still set.
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Last path segment of the url, without query; def when there is none.
     */
    public static String getFileNameFromUrl(String url, String def) {
        if (isStringEmpty(url)) {
            return def;
        }
        // getLastPathSegment leaves out the query and fragment, so a url ending in
        // /files/pic.jpg?size=2 gives pic.jpg; a url with no path gives null and then def.
        String name = Uri.parse(url).getLastPathSegment();
        return isStringEmpty(name) ? def : name;
    }

    public static String createUUID() {
        // A random version 4 UUID in its 36-character form with dashes.
        return UUID.randomUUID().toString();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The digest is always 16 bytes, so the result is 32 hex characters.
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask turns the signed byte into 0..255, so byte -1 prints as ff rather than
                // as a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            printStackTrace(e);
            // A null s throws NullPointerException inside the try and, like any failure here,
            // gives an empty string.
            return "";
        }
    }

    public static int compareInt(int lhs, int rhs) {
        // Returns -1, 0 or 1 instead of lhs - rhs, which overflows: Integer.MIN_VALUE - 1 would
        // wrap to Integer.MAX_VALUE and compare the wrong way.
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, Calendar.getInstance());
    }

    public static boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        // add rolls the year back when needed, so on January 1 this is December 31 of the previous
        // year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(date, yesterday);
    }

    public static boolean isCurrentYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Years are compared in the default time zone, the same one used for the date.
        return calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    private static boolean isSameDay(Date date, Calendar day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Year and day of year together name one calendar day in the default time zone; the time
        // of day is ignored.
        return calendar.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
