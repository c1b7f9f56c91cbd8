/*
 * Base Application class that stores itself in a static field, installs ACRA crash reporting, and
 * offers static Google Analytics helpers. Crash reports are shown with a toast and posted as a
 * multipart form to ACRA_URL by a custom sender. The analytics helpers go through getTracker,
 * which builds each named tracker once and caches it. Subclasses supply the project name, the
 * toast text resource and the tracker configuration resource. A configuration resource of 0 turns
 * analytics off, because getTracker then returns null and the helpers send nothing. The static
 * helpers need onCreate to have run first, since getInstance returns the instance stored there.
 */
package com.calvotor.common_lib;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvotor.common_lib.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class CommonApplication extends Application {
    public static final String ACRA_URL = "http://crash-reports.example/android/report";
    private static final String PROPERTY_ID = "UA-00000000-0";
    /**
     * Stays null until onCreate runs; the static analytics helpers dereference it without a check.
     */
    private static CommonApplication sInstance;

    public enum  TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Cache of created trackers, one per name; it is read and written only inside the synchronized
     * getTracker.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before acraInit, so the instance is reachable through getInstance from this
        // point on.
        sInstance = this;
        acraInit();
    }

    public static CommonApplication getInstance(){
        return sInstance;
    }

    /**
     * Order matters: ACRA is initialised first, its configuration is read, adjusted and written
     * back, and only then is the report sender replaced.
     */
    protected void acraInit() {
        ACRA.init(this);
        ACRAConfiguration acraConfiguration = ACRA.getConfig();
        try {
            // Both setters may throw ACRAConfigurationException; the exception is only printed,
            // and the configuration is still written back below with whatever was applied.
            acraConfiguration.setResToastText(getAcraResToastText());
            acraConfiguration.setMode(ReportingInteractionMode.TOAST);
        } catch (ACRAConfigurationException e) {
            Utils.printStackTrace(e);
        }
        ACRA.setConfig(acraConfiguration);
        // Replaces ACRA's report sender with one that posts each report to ACRA_URL.
        ACRA.getErrorReporter().setReportSender(new ReportSender() {
            @Override
            public void send(Context context, CrashReportData crashReportData) throws ReportSenderException {
                // Anything thrown while building or posting the report, and an answer other than
                // 200, becomes a ReportSenderException, so the report is kept for the next send.
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    builder.setMode(HttpMultipartMode.RFC6532);
                    builder.addTextBody("plat", "ANDROID", ContentType.DEFAULT_TEXT);
                    builder.addTextBody("ver", crashReportData.getProperty(ReportField.APP_VERSION_CODE), ContentType.DEFAULT_TEXT);
                    builder.addTextBody("install-id", "000000", ContentType.DEFAULT_TEXT);
                    builder.addTextBody("prod", getAcraProjectName(), ContentType.DEFAULT_TEXT);

                    // every field except the stack trace, which is sent separately
                    StringBuilder sb = new StringBuilder();
                    // Each field except the stack trace becomes one line in the form "NAME
                    // {value}\t\n", for example "APP_VERSION_CODE {12}\t\n".
                    for (ReportField key : crashReportData.keySet()) {
                        switch (key) {
                            case STACK_TRACE:
                                break;
                            default:
                                sb.append(key.name() + " {" + crashReportData.getProperty(key) + "}\t\n");
                                break;
                        }
                    }
                    builder.addTextBody("custom-data", sb.toString(), ContentType.DEFAULT_TEXT);
                    // The stack trace is sent as its own text part, under the name
                    // upload_file_minidump.
                    builder.addTextBody("upload_file_minidump", crashReportData.getProperty(ReportField.STACK_TRACE), ContentType.DEFAULT_TEXT);
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(ACRA_URL);
                    post.setEntity(builder.build());
                    HttpResponse response = client.execute(post);
                    client.getConnectionManager().shutdown();
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException(response.getStatusLine().toString());
                    }
                } catch (Throwable e) {
                    throw new ReportSenderException("Crash report not sent", e);
                }
            }
        });
    }

    /**
     * Returns null when getGlobalTrackerXml is 0, and for ECOMMERCE_TRACKER or any name not
     * handled below. Otherwise the first request for a name creates and caches its tracker, and
     * later requests return that same object.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        Tracker result = null;
        if (getGlobalTrackerXml() != 0) {
            if (!mTrackers.containsKey(trackerId)) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                analytics.getLogger().setLogLevel(0);
                analytics.setDryRun(false);

                Tracker t;
                switch (trackerId) {
                    case APP_TRACKER:
                        t = analytics.newTracker(PROPERTY_ID);
                        break;
                    case GLOBAL_TRACKER:
                        // The global tracker is built from the subclass's XML configuration
                        // resource, not from PROPERTY_ID.
                        t = analytics.newTracker(getGlobalTrackerXml());
                        break;
                    case ECOMMERCE_TRACKER:
                    default:
                        // Returns without caching anything, so every request for these names comes
                        // back here.
                        return null;
                }
                mTrackers.put(trackerId, t);
            }

            result = mTrackers.get(trackerId);
        }
        return result;
    }

    public static void analyticsUserEvent(String action, String label) {
        // getInstance() must already be set, which happens in onCreate.
        Tracker tracker = getInstance().getTracker(TrackerName.GLOBAL_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("user_event")
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    public static void analyticsUserEvent(String action, String label, Long value) {
        Tracker tracker = getInstance().getTracker(TrackerName.GLOBAL_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("user_event")
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }

    public static void analyticsScreenEvent(String screenName) {
        Tracker tracker = getInstance().getTracker(TrackerName.GLOBAL_TRACKER);
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Sent as the "prod" field of each crash report.
     */
    protected abstract String getAcraProjectName();

    /**
     * Resource id of the toast text ACRA shows when a crash report is made.
     */
    protected abstract int getAcraResToastText();

    /**
     * Resource id of the global tracker configuration; returning 0 disables every analytics call
     * in this class.
     */
    protected abstract int getGlobalTrackerXml();
}
