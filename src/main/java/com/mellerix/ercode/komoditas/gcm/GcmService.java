/*
 * Handles incoming push-message intents on a JobIntentService worker thread and turns each one
 * into a single system notification. The path runs from enqueueWork to onHandleWork to
 * onHandleIntent. There the message type is checked and the thread waits 2.5 seconds. Then
 * showNotifikasi parses the JSON "message" extra, picks the activity that a tap opens from the
 * payload's "type", and for chats also calls updateStatus to broadcast the new message to open
 * chat screens. The notification manager is kept in the mNotificationManager field, which
 * showNotifikasi and tampilkanNotif share. Handling ends by releasing the wake lock through
 * GcmBroadcastReceiver.
 */
package com.mellerix.ercode.komoditas.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.TransaksiActivity;
import com.mellerix.ercode.komoditas.activities.alert.DetailAlertActivity;
import com.mellerix.ercode.komoditas.activities.broadcast.BroadcastActivity;
import com.mellerix.ercode.komoditas.activities.pesan.PesanDetailActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.helpers.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmService extends JobIntentService {

    /**
     * JobIntentService expects the same job id for all work enqueued to one service class, so
     * every call uses this value.
     */
    static final int SERVICE_JOB_ID = 50;

    /**
     * Queues the intent, so its processing happens later on the service's worker thread rather
     * than on the caller's thread.
     */
    public static void enqueueWork(Context context, Intent intent){
        enqueueWork(context, GcmService.class, SERVICE_JOB_ID, intent);
    }

    /**
     * JobIntentService runs queued work one item at a time off the main thread, so the sleeps
     * below also delay any intents queued behind this one.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }

    /**
     * Set in showNotifikasi on every call, and filled lazily in tampilkanNotif only when it is
     * still null.
     */
    private NotificationManager mNotificationManager;
    // This is the entry point for any background processing this service is doing.
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // May be null when the intent has no "message" extra; it is logged and later passed to the
        // JSON parser as is.
        String msg = intent.getStringExtra("message");
        RbHelper.pre("respon gcm "+msg);
        Log.e("GcmService", "FIREBASE RESPONSE: " + msg);
        // Add optional work here. Minimize work to keep from blocking other pending GCM requests.

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // GoogleCloudMessaging reads the message type carried in the intent; only the plain
        // data-message type goes on to show a notification.
        String messageType = gcm.getMessageType(intent);
        Log.e("GcmService", "MSG TYPE: " + messageType);
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            // filter messages based on message type. Since it is likely that GCM will be
            // extended in the future with new message types, just ignore any message types you're
            // not interested in, or that you don't recognize.

            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                if ("gcm".equals(messageType)) {
                    int i = 0;
                    // Five passes of 500 ms, so the notification appears about 2500 ms after the
                    // intent is handled.
                    while (i < 5) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        i++;
                    }
                    // Catching everything here means a runtime failure while building the
                    // notification still lets the wake-lock release below run.
                    try {
                        RbHelper.pre("show data notifikasi");
                        Log.e("GcmService", "Show notifikasi");
                        showNotifikasi(msg);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Builds the notification text and tap target from a JSON payload and posts it under id 1.
     * Fields missing for a type are left as empty strings.
     */
    private void showNotifikasi(String msg){
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String judul = "";
        String isi = "";
        String tipe = "";
        String id = "";
        String idUser = "";
        String tanggal = "";
        String message = "";
        SessionManager sesi = new SessionManager(GcmService.this);
        // When no session is logged in, nothing is parsed and no notification is posted.
        if (sesi.isLoggedIn()) {
            JSONObject jObj = null;
            try {
                // The getString calls throw JSONException when a key is missing, and values
                // assigned before the failing call are kept. For example, an Alert without "level"
                // leaves judul as its type but isi and id empty, and the notification is still
                // shown.
                jObj = new JSONObject(msg);
                if(jObj.has("type")){
                    tipe = jObj.getString("type");
                    // The comparison ignores case, but judul keeps the sender's casing, so type
                    // "alert" gives the title "Komodita alert".
                    if(tipe.equalsIgnoreCase("Alert")){
                        judul = tipe;
                        // For example, {"type":"Alert","alert":"Price
                        // up","level":"2","id_alert":"9"} gives the text "Price up - level 2" and
                        // opens the alert screen with id "9".
                        isi   = jObj.getString("alert")+" - level "+ jObj.getString("level");
                        id    = jObj.getString("id_alert");
                    }else if(tipe.equalsIgnoreCase("Chat")){
                        judul = tipe ;
                        // For example, send_from "u7" and message "hi" give the text "u7 : hi",
                        // and id_room becomes the room id.
                        isi = jObj.getString("send_from")+" : "+jObj.getString("message");
                        id = jObj.getString("id_room");
                        idUser = jObj.getString("send_from");
                        tanggal = jObj.getString("created_at");
                        message = jObj.getString("message");
                    }else if(tipe.equalsIgnoreCase("Order")){
                        judul = tipe;
                        idUser = jObj.getString("send_from");
                        tanggal = jObj.getString("created_at");
                        message = jObj.getString("message");
                        isi = message;
                    }
                }else{
                    // A payload without "type" is treated as a broadcast: the title is "Broadcast"
                    // and the text is the email subject.
                    isi = jObj.getString("email_subjek");
                    judul ="Broadcast";
                    tanggal = jObj.getString("email_tanggal");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Types other than Alert, Chat and Order, including a missing type, keep this
            // broadcast screen as the tap target.
            Intent i = new Intent(GcmService.this, BroadcastActivity.class);
            if(tipe.equalsIgnoreCase("Alert")){
                i = new Intent(GcmService.this, DetailAlertActivity.class);
                i.putExtra("id",id);
            }else if(tipe.equalsIgnoreCase("Chat")){
                i = new Intent(GcmService.this,PesanDetailActivity.class);
                i.putExtra("idRoom",id);
                i.putExtra("idUsernya",idUser);
                // The chat broadcast goes out before the notification is built, so open chat
                // screens learn of the message even if posting fails.
                updateStatus(id,idUser,tanggal,message);
            }else if(tipe.equalsIgnoreCase("Order")){
                i = new Intent(GcmService.this,TransaksiActivity.class);
                i.putExtra("posisiMenuTab",2);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(GcmService.this);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContentTitle("Komodita "+judul);
            mBuilder.setContentText(isi);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            // The expanded view shows judul, not isi, so only the collapsed view shows the message
            // text.
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(judul));
            // PendingIntents match by target and action, not extras. With request code 0 and
            // FLAG_UPDATE_CURRENT, a later notification for the same activity replaces the extras
            // of the earlier one.
            PendingIntent pIntent = PendingIntent.getActivity(GcmService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri suara = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(suara);

            mBuilder.setContentIntent(pIntent);
            mBuilder.setAutoCancel(true);
            // The fixed id 1 makes each new notification replace the previous one rather than
            // stack.
            mNotificationManager.notify(1, mBuilder.build());

        }
    }

    /**
     * Posts msg under the same id 1 as showNotifikasi, so the two replace each other. A tap opens
     * a web page through an ACTION_VIEW intent.
     */
    private void showNotification(String msg) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tutorial-site.example"));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        builder.setContentIntent(pendingIntent);

        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setContentTitle("Firebase Push Notification");
        builder.setContentText(msg);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //finally building and displaying the notification
        manager.notify(1, builder.build());
    }

    /**
     * Posts a fixed-text notification that opens BroadcastActivity. It is posted through a channel
     * on Android O and later, and without one before that.
     */
    private void tampilkanNotif() {
        Intent xIntent = new Intent(this, BroadcastActivity.class);
        xIntent.putExtra("message",  "MESSAGE");
        // CLEAR_TOP with SINGLE_TOP reuses an existing BroadcastActivity instance and closes any
        // activities above it, instead of stacking a new copy.
        xIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(this, 0,
                xIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String name = "komodita_name_channel";

        String id = "komodita_id_channel";
        String description = "komodita_desc_channel";

        Uri notifSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel is looked up before it is created, so repeated calls create it only
            // once; its settings stay as first created.
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel(id);
            if (mChannel == null) {
                mChannel = new NotificationChannel(id, name, importance);
                mChannel.setDescription(description);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id);
            builder
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentTitle("TITLE")
                    .setContentIntent(pIntent)
                    .setSound(notifSound)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("JUDUL"))
                    .setContentText("MESSAGE");
            Notification notification = builder.build();
            // Uses id 1414 on the channel path and id 123 on the older path, so these never
            // replace the id-1 notifications from the other methods.
            mNotificationManager.notify(1414, notification);
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            Notification mView = mBuilder
                    .setAutoCancel(true)
                    .setContentTitle("TITLE")
                    .setContentIntent(pIntent)
                    .setSound(notifSound)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("JUDUL"))
                    .setContentText("MESSAGE")
                    .build();
            // Fetches a fresh manager for this path rather than using the field filled above.
            NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mManager.notify(123, mView);
        }

    }

    /**
     * Tells any open chat screen about a new message. Receivers must register for UPDATE_CHATTING
     * with PERMISSION_CHATTING and read the extras with the same Constant keys.
     */
    public void updateStatus(String id,String idUser,String tanggal,String message) {
        // Receives the room id, the sender, the message date and the text, which showNotifikasi
        // takes from the chat payload.
        RbHelper.pre("id "+id+", tgl : "+tanggal);
        Intent intent = new Intent(Constant.UPDATE_CHATTING);
        intent.putExtra(Constant.ID_ROOM, id);
        intent.putExtra(Constant.ID_USER, idUser);
        intent.putExtra(Constant.DATE, tanggal);
        intent.putExtra(Constant.MESSAGE, message);
        // The second argument limits delivery to receivers that hold PERMISSION_CHATTING.
        sendBroadcast(intent, Constant.PERMISSION_CHATTING);
    }

}
