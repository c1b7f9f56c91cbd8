// Stand-in for Google Play services (com.google.android.gms.iid.InstanceID): tokens are made on the
// device, one per sender and scope, kept in SharedPreferences until the app's data is deleted.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getSharedPreferences("com.google.android.gms.iid.InstanceID", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + " " + scope;
        String token = mPrefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            mPrefs.edit().putString(key, token).apply();
        }
        return token;
    }
}
