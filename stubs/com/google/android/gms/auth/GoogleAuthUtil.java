// Stand-in for Google Play services (com.google.android.gms.auth.GoogleAuthUtil): a UUID-based token
// made on the device, one per account and scope, kept in SharedPreferences as the token cache.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.auth.Tokens", Context.MODE_PRIVATE);
        String key = accountName + " " + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }
}
