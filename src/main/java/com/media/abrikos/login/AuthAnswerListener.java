/*
 * Turns the server's answer to a login request into stored credentials and a success or error
 * callback; setToken must be called with the social network token before the answer arrives.
 */
package com.media.abrikos.login;

import android.app.Activity;

import com.media.abrikos.utils.ApiAsyncTask;
import com.media.abrikos.utils.AuthHelper;
import com.calvotor.common_lib.utils.Utils;

import org.json.JSONObject;

public class AuthAnswerListener implements ApiAsyncTask.ApiAnswerListener {
    private Activity mActivity;
    private LoginActivity.OnAuthListener mOnSocialAuthListener;
    private String mToken;

    public AuthAnswerListener(Activity activity, LoginActivity.OnAuthListener onSocialAuthListener) {
        mActivity = activity;
        mOnSocialAuthListener = onSocialAuthListener;
    }

    @Override
    public void onAnswer(boolean isOk, String error, JSONObject jsonObject) {
        // An empty token, a missing response object or a missing id, name or avatar field ends in
        // onError; the return after onSuccess keeps onError from also firing.
        if(!Utils.isStringEmpty(mToken)) {
            try {
                JSONObject responseJson = jsonObject.getJSONObject("response");

                AuthHelper.setParams(mActivity, 1, mToken, responseJson.getString("id"), responseJson.getString("name"), responseJson.getString("avatar"));
                mOnSocialAuthListener.onSuccess();
                return;
            } catch (Exception ignored) { }
        }
        mOnSocialAuthListener.onError();
    }


    public void setToken(String token) {
        mToken = token;
    }
}
