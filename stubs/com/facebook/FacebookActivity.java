// Stand-in for the Facebook Android SDK 4.x (com.facebook.FacebookActivity): the login screen. It
// approves at once; LoginManager makes the token when the result reaches the CallbackManager.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
