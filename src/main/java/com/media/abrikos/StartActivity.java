/*
 * Opens MainActivity and closes itself without a transition animation. The launch sits in finish,
 * so every call to finish starts MainActivity.
 */
package com.media.abrikos;

import android.content.Intent;
import android.os.Bundle;

public class StartActivity extends AppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void finish() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        super.finish();
    }
}
