// Stand-in for the Facebook Android SDK 4.x (com.facebook.internal.CallbackManagerImpl): one callback per request code.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;

public class CallbackManagerImpl implements CallbackManager {
    /**
     * Request code of the login screen (the SDK's 0xface offset).
     */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private HashMap<Integer, Callback> mCallbacks = new HashMap<>();

    /**
     * A later registration for the same request code replaces the earlier one.
     */
    public void registerCallback(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = mCallbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
