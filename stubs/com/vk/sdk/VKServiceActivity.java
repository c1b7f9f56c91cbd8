// Stand-in for the VK Android SDK 1.6 (com.vk.sdk.VKServiceActivity): the authorization screen. It
// approves at once; VKSdk.onActivityResult makes the token.
package com.vk.sdk;

import android.app.Activity;
import android.os.Bundle;

public class VKServiceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
