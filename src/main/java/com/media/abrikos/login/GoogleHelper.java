/*
 * Signs a user in with a Google account through the Play services GoogleApiClient and passes the
 * result to the app's auth.login request. login marks that sign-in errors may be resolved and
 * connects; a failed connection with a resolution starts the system dialog under RC_SIGN_IN, whose
 * result must be forwarded to onActivityResult, which reconnects. Once connected, getAuthResult
 * fetches the account name and an OAuth token off the main thread and sends them with auth type
 * gl. connect and disconnect follow the hosting activity's start and stop.
 */
package com.media.abrikos.login;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.media.abrikos.AppActivity;
import com.media.abrikos.R;
import com.media.abrikos.utils.ApiAsyncTask;
import com.calvotor.common_lib.utils.Utils;

import java.util.HashMap;

public class GoogleHelper {
    private final static int RC_SIGN_IN = 10000;

    GoogleApiClient mGoogleApiClient;
    AppActivity mActivity;
    /**
     * mIsResolving blocks a second resolution dialog while one is open; mShouldResolve is set only
     * by login, so a plain connect from onStart never shows a dialog on its own.
     */
    private boolean mIsResolving = false;
    private boolean mShouldResolve = false;

    LoginActivity.OnAuthListener mListener;

    public GoogleHelper(final AppActivity activity, LoginActivity.OnAuthListener listener) {
        mActivity = activity;
        mListener = listener;

        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        getAuthResult();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Utils.log("" + i);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        if (!mIsResolving && mShouldResolve) {
                            if (connectionResult.hasResolution()) {
                                try {
                                    connectionResult.startResolutionForResult(activity, RC_SIGN_IN);
                                    mIsResolving = true;
                                } catch (IntentSender.SendIntentException e) {
                                    Log.e("QWEQWE", "Could not resolve ConnectionResult.", e);
                                    mIsResolving = false;
                                    mGoogleApiClient.connect();
                                }
                            } else {
                                // Without a resolution the user only sees a toast and the sign-in
                                // stops.
                                Toast.makeText(mActivity, R.string.login_google_plus_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .addApi(Plus.API)
                .addScope(new Scope("profile"))
                .build();
    }

    public void connect() {
        mGoogleApiClient.connect();
    }

    public void disconnect() {
        mGoogleApiClient.disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // If the error resolution was not successful we should not resolve further.
            if (resultCode != Activity.RESULT_OK) {
                mShouldResolve = false;
            }

            // Cleared on every RC_SIGN_IN result so a later failure may resolve again, then the
            // client reconnects to pick up the outcome of the dialog.
            mIsResolving = false;
            mGoogleApiClient.connect();
        }
    }

    public void login() {
        mShouldResolve = true;
        mGoogleApiClient.connect();
    }

    private void getAuthResult() {
        // GoogleAuthUtil.getToken blocks on the network and may not run on the main thread, so
        // both lookups run in doInBackground; an exception leaves the field null and the login
        // request is skipped.
        new AsyncTask<Void,Void,Void>() {
            String mAccount;
            String mToken;
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    mAccount = Plus.AccountApi.getAccountName(mGoogleApiClient);
                    mToken = GoogleAuthUtil.getToken(mActivity, mAccount, "oauth2:profile");
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Only when both the account name and the token are non-empty is the auth.login
                // request built; otherwise no listener callback is made.
                if(!Utils.isStringEmpty(mAccount) && !Utils.isStringEmpty(mToken)) {
                    new ApiAsyncTask(mActivity, true, "auth.login", new AuthAnswerListener(mActivity, mListener)) {
                        @Override
                        protected void fillParams(HashMap<String, String> params) {
                            params.put("auth_type", "gl");
                            params.put("user_id", mAccount);
                            params.put("token", mToken);
                        }
                    };
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
