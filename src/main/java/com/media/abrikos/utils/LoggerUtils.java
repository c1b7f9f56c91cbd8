/*
 * Writes debug messages as text files on external storage, but only while the static IS_ENABLED
 * switch is on; with it off, init and log do nothing. init asks at runtime for the write
 * permission the files need, and each log call writes a new file into one fixed folder under the
 * external storage root.
 */
package com.media.abrikos.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import com.calvotor.common_lib.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class LoggerUtils {
    /**
     * Off by default. It is read on every call, so changing it at runtime affects later calls.
     */
    public static boolean IS_ENABLED = false;

    public static void init(final Activity activity) {
        if (IS_ENABLED) {
            String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};

            ArrayList<String> requestPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(permission);
                }
            }

            // Only permissions not yet granted are requested, with request code 0.
            if (requestPermissions.size() > 0) {
                String[] arrayPermissions = new String[requestPermissions.size()];
                arrayPermissions = requestPermissions.toArray(arrayPermissions);
                ActivityCompat.requestPermissions(activity, arrayPermissions, 0);
            }
        }
    }

    public static String getPath() {
        return getDirectory().toString();
    }

    public static void log(Context context, String tag, String msg) {
        if (IS_ENABLED) {
            // The name joins the current time in milliseconds and the tag, e.g. "12345_net.txt"
            // for tag "net" at 12345 ms. Two calls with the same tag in the same millisecond write
            // the same file, and the later one overwrites it.
            String fileName = String.format(Locale.getDefault(), "%d_%s.txt", System.currentTimeMillis(), tag);
            writeFile(fileName, msg);
        }
    }

    private static File getDirectory() {
        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new File(extStorageDirectory + "/com.video.star");
    }

    private static void writeFile(String filename, String data) {
        try {
            File dir = getDirectory();
            // mkdirs also creates missing parent folders. Its result is ignored, so a failure only
            // shows up when the stream is opened.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir, filename);
            FileOutputStream fOut = new FileOutputStream(file);
            // getBytes uses the platform default charset. If write throws, close is skipped and
            // the error is only printed.
            fOut.write(data.getBytes());
            fOut.close();

        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }
}
