/*
 * Shows the sign-in screen and reports its outcome to every caller that asked for a login. check
 * queues a listener in a static list and opens the screen only for the first caller; later callers
 * wait in the same list. The VK, Facebook and Google buttons each start their own flow, and each
 * flow ends in mOnAuthListener, whose success finishes the screen. finish then tells every queued
 * listener success or error, clears the list and, after success, starts GCM registration.
 */
package com.media.abrikos.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.media.abrikos.AppActivity;
import com.media.abrikos.R;
import com.media.abrikos.gcm.GcmRegistrationService;
import com.media.abrikos.utils.AuthHelper;
import com.media.abrikos.utils.FbHelper;
import com.media.abrikos.utils.VkHelper;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;

public class LoginActivity extends AppActivity {
    private boolean mIsSuccess = false;
    private static ArrayList<OnAuthListener> mAuthListeners = new ArrayList<>();

    private GoogleHelper mGoogleHelper;

    public static void check(Activity activity, OnAuthListener authListener) {
        // An auth type of NONE_AUTH is treated as not signed in; any other value reports success at once
        // without showing the screen.
        if(AuthHelper.getAuthType(activity) == AuthHelper.NONE_AUTH) {
            // A non-empty list means the screen is already open for an earlier caller, so the new
            // listener only waits for that screen's finish.
            if(mAuthListeners.size() == 0) {
                mAuthListeners.add(authListener);

                LoginActivity.show(activity);
            } else {
                mAuthListeners.add(authListener);
            }
        } else {
            authListener.onSuccess();
        }
    }

    public static void show(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);

        activity.startActivityForResult(intent, 7654);
    }

    /**
     * Shared by the VK, Facebook and Google flows; onError does nothing, so the screen stays open
     * for another attempt.
     */
    private OnAuthListener mOnAuthListener = new OnAuthListener() {
        @Override
        public void onSuccess() {
            mIsSuccess = true;
            finish();
        }

        @Override
        public void onError() {

        }
    };

    //<editor-fold defaultstate="collapsed" desc="Lifecycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        findViewById(R.id.vk_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                VkHelper.init(LoginActivity.this);
            }
        });

        findViewById(R.id.fb_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                FbHelper.initAndGetSelf(LoginActivity.this, mOnAuthListener);
            }
        });

        findViewById(R.id.tw_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

            }
        });

        findViewById(R.id.gl_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The Google helper is created on first tap, so onStart and onStop connect and
                // disconnect it only after the user has chosen Google.
                if(mGoogleHelper == null) {
                    mGoogleHelper = new GoogleHelper(LoginActivity.this, mOnAuthListener);
                }
                mGoogleHelper.login();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();

        if(mGoogleHelper != null)
            mGoogleHelper.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mGoogleHelper != null)
            mGoogleHelper.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns true when it consumed the result; other results go to
        // super. Every result is also passed to the Google helper, which ignores request codes
        // other than its own.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                VkHelper.putToken(LoginActivity.this, res, mOnAuthListener);
            }
            @Override
            public void onError(VKError error) {
                mOnAuthListener.onError();
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if(mGoogleHelper != null) {
            mGoogleHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // mIsSuccess is false unless mOnAuthListener.onSuccess ran, so leaving the screen any
        // other way reports onError to each waiting caller.
        for(OnAuthListener authListener : mAuthListeners) {
            if (mIsSuccess) {
                authListener.onSuccess();
            } else {
                authListener.onError();
            }
        }
        // Clearing the list lets the next check call open the screen again.
        mAuthListeners.clear();

        if(mIsSuccess)
            GcmRegistrationService.start(this);

        super.finish();
    }

    //</editor-fold>

    public interface OnAuthListener {
        void onSuccess();
        void onError();
    }
}
