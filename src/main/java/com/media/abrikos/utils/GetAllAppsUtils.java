/*
 * Logs, on a background thread, every installed application that has a launch intent. run starts a
 * LoadApplications task whose constructor executes it on the thread pool. doInBackground lists
 * installed applications with GET_PERMISSIONS, filters them through checkForLaunchIntent and logs
 * each ApplicationInfo; nothing is returned to the caller.
 */
package com.media.abrikos.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GetAllAppsUtils {
    public static void run(Context context) {
        new LoadApplications(context);
    }

    private static class LoadApplications extends AsyncTask<Void, Void, Void> {
        private PackageManager packageManager = null;

        public LoadApplications(Context context) {
            // Only the PackageManager is kept, not the context, and the task starts as soon as it
            // is constructed.
            packageManager = context.getPackageManager();
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        }

        @Override
        protected Void doInBackground(Void... params) {
            final ArrayList<ApplicationInfo> appList = checkForLaunchIntent(packageManager.getInstalledApplications(PackageManager.GET_PERMISSIONS));
            for (final ApplicationInfo info: appList) {
                Utils.log(info.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        /**
         * Keeps packages that have a launcher entry; a package whose lookup throws is logged and
         * skipped, and the scan goes on.
         */
        private ArrayList<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list) {
            final ArrayList<ApplicationInfo> appList = new ArrayList<>();

            for (ApplicationInfo info : list) {
                try {
                    if (packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                        appList.add(info);
                    }
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
            }
            return appList;
        }
    }
}
