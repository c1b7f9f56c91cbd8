/*
 * Drives Facebook login and turns its result into a server login. init sets up the SDK and
 * registers a callback on the activity's callback manager, then either reuses the current access
 * token or starts a login asking for public_profile. Cancel and error both map to
 * FbLoginListener.onError. initAndGetSelf posts a successful token to auth.login with auth_type
 * fb, the user id and the token, and hands the answer to an AuthAnswerListener.
 */
package com.media.abrikos.utils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.media.abrikos.AppActivity;
import com.media.abrikos.R;
import com.media.abrikos.login.AuthAnswerListener;
import com.media.abrikos.login.LoginActivity;

import java.util.Arrays;
import java.util.HashMap;

public class FbHelper {
    public static void init(final AppActivity activity, final FbLoginListener listener) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        FacebookSdk.setApplicationId(activity.getString(R.string.facebook_app_id));

        // The callback is registered before any login starts; the result reaches it only through
        // the activity's callback manager.
        LoginManager.getInstance().registerCallback(activity.getCallbackManagerFB(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                listener.onSuccess(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // Cancelling is reported exactly like an error, so callers cannot tell the two
                // apart.
                listener.onError();
            }

            @Override
            public void onError(FacebookException e) {
                listener.onError();
            }
        });

        final AccessToken mToken = AccessToken.getCurrentAccessToken();
        // With a cached token, onSuccess fires right away with no login screen; otherwise the
        // result arrives later through the registered callback.
        if (mToken == null) {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        }
        else {
            listener.onSuccess(mToken);
        }
    }

    public static void initAndGetSelf(final AppActivity activity, final LoginActivity.OnAuthListener onSocialAuthListener) {
        init(activity, new FbLoginListener() {
            @Override
            public void onSuccess(final AccessToken token) {
                // The request starts in the task's constructor; the token's fields are read when
                // fillParams runs on the worker thread.
                new ApiAsyncTask(activity, true, "auth.login", new AuthAnswerListener(activity, onSocialAuthListener)) {
                    @Override
                    protected void fillParams(HashMap<String, String> params) {
                        params.put("auth_type", "fb");
                        params.put("user_id", token.getUserId());
                        params.put("token", token.getToken());
                    }
                };
            }

            @Override
            public void onError() {
                onSocialAuthListener.onError();
            }
        });
    }

    public interface FbLoginListener {
        void onSuccess(AccessToken token);

        void onError();
    }
}
