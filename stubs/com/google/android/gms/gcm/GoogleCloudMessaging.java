// Stand-in for GCM's GoogleCloudMessaging: tells the type of a received message intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        if (type != null) return type;
        return "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()) ? MESSAGE_TYPE_MESSAGE : null;
    }
}
