// Stand-in for Google Analytics' Logger: keeps the log level only.
package com.google.android.gms.analytics;

public class Logger {
    private int mLogLevel;

    public void setLogLevel(int level) {
        mLogLevel = level;
    }
}
