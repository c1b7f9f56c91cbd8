// Stand-in for Google Play services (com.google.android.gms.plus.Plus): the device's account is made
// once per device and kept in SharedPreferences.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.UUID;

/**
 * Unlike Play services, which gives the email of the Google account the client signed in with,
 * this stub invents one random address and keeps it in the app's preferences.
 */
public final class Plus {
    public static final Api API = new Api();

    public interface Account {
        String getAccountName(GoogleApiClient googleApiClient);
    }

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient googleApiClient) {
            if (!googleApiClient.isConnected()) {
                throw new IllegalStateException("GoogleApiClient must be connected.");
            }
            SharedPreferences prefs = googleApiClient.getContext().getSharedPreferences("com.google.android.gms.plus.DeviceAccount", Context.MODE_PRIVATE);
            String accountName = prefs.getString("account_name", null);
            if (accountName == null) {
                accountName = "user-" + UUID.randomUUID().toString().substring(0, 8) + "@device.local";
                prefs.edit().putString("account_name", accountName).apply();
            }
            return accountName;
        }
    };
}
