// Stand-in for Google Play services (com.google.android.gms.gcm.GcmReceiver): the manifest's receiver
// for pushes; it hands a com.google.android.c2dm.intent.RECEIVE broadcast on to the app's service
// that filters that action (its GcmListenerService).
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction());
        service.setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        context.startService(service);
    }
}
