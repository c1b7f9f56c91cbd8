// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): the device
// always has a signed-in account, so connect() connects and calls onConnected on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final ArrayList<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /**
         * The stand-in never fails to connect, so the listener is not called.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        /**
         * Unlike the real Builder, whose build() throws when no API has been added, this one
         * always builds and ignores the APIs and scopes it was given.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks);
        }
    }

    private final Context mContext;
    private final ArrayList<ConnectionCallbacks> mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnecting = false;
    private boolean mConnected = false;

    private final Runnable mConnect = new Runnable() {
        @Override
        public void run() {
            mConnecting = false;
            mConnected = true;
            for (ConnectionCallbacks callbacks : mCallbacks) {
                callbacks.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Context context, ArrayList<ConnectionCallbacks> callbacks) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Does nothing while connected or connecting.
     */
    public void connect() {
        if (!mConnected && !mConnecting) {
            mConnecting = true;
            mHandler.post(mConnect);
        }
    }

    public void disconnect() {
        mHandler.removeCallbacks(mConnect);
        mConnecting = false;
        mConnected = false;
    }
}
