package com.mellerix.ercode.komoditas.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages (com.google.android.c2dm.intent.RECEIVE) and hands them, unchanged, to
 * GcmService.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GcmService.enqueueWork(context, intent);
    }
}
