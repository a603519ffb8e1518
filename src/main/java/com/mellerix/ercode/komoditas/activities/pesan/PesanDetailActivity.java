/*
 * Shows one chat room's message thread and lets the user post into it. onCreate reads the room id
 * and the other party's user id from the launching intent, then getData fetches the room history
 * over OkHttp and, on the UI thread, rebuilds the ChatAdapter and appends each message through
 * displayMessage. Sending shows the typed message locally right after queuing the save request,
 * and the save response replaces idRoom with the server's first "messages" entry, so a
 * conversation that starts without a room gets one after its first post. While the activity is
 * resumed, a broadcast receiver listens for chat updates and shows only those whose room id
 * matches idRoom.
 */
package com.mellerix.ercode.komoditas.activities.pesan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.activities.chat.ChatAdapter;
import com.mellerix.ercode.komoditas.activities.chat.ChatMessage;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PesanDetailActivity extends BaseActivity {
    private ListView messagesContainer;
    private EditText messageET;
    private ImageView sendBtn,ivBack;
    private ChatAdapter adapter;
    private ArrayList<ChatMessage> chatHistory;
    /**
     * Ends up holding the last id_message from the loaded history, and local and broadcast
     * messages take it and then increment it, so their ids are provisional: after a history ending
     * at id 41, the next local message is given 41 and lastId becomes 42.
     */
    private int lastId   = 0;
    /**
     * Room being shown; it starts from the intent extra, is overwritten by each loaded message's
     * id_room and by the save response, and is compared against incoming broadcasts.
     */
    private String idRoom= "";
    /**
     * Recipient sent with each post; it starts from the "idUsernya" extra and is replaced while
     * the history loads by the username of any message not sent by the session user.
     */
    private String idUser;

    private TextView tvBreadcumb;
    /**
     * Created once per activity and registered in onResume and unregistered in onPause, so it only
     * delivers while the screen is in the foreground.
     */
    private MessageReceiverWrite newUpdateStateReceive= new MessageReceiverWrite();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pesan_detail);

        actionBarAtas();
        idUser = getIntent().getStringExtra("idUsernya");
        idRoom  = getIntent().getStringExtra("idRoom");

        // setupView has to run before getData, because the history response handler uses
        // messagesContainer.
        setupView();
        getData();
    }

    private void setupView(){
        tvBreadcumb = findViewById(R.id.tvBreadcumb);
        ivBack      = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });

        messagesContainer   = findViewById(R.id.messagesContainer);
        messageET           = findViewById(R.id.messageEdit);
        sendBtn             = findViewById(R.id.chatSendButton);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String messageText = messageET.getText().toString();
                // TextUtils.isEmpty only rejects zero-length text, so input made only of spaces is
                // still sent.
                if (TextUtils.isEmpty(messageText)) {
                    return;
                }

                v.startAnimation(btnAnimasi);
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setId(lastId++);//dummy
                chatMessage.setMessage(messageText);
                chatMessage.setDate(DateFormat.getDateTimeInstance().format(new Date()));
                chatMessage.setMe(true);
                chatMessage.setFrom(sesi.getIDUser());
                chatMessage.setTo(idUser);
                chatMessage.setAvatar(sesi.getAvatar());

                // The request is queued asynchronously, and the message is displayed at once
                // without waiting for the server; a failed save only shows a toast and leaves the
                // message in the list.
                sendToServer(chatMessage);
                messageET.setText("");
                displayMessage(chatMessage);
            }
        });
    }

    /**
     * Creates the adapter lazily on first use so a message can be shown even before any history
     * has loaded; every call adds one row, refreshes the list and scrolls to the bottom.
     */
    public void displayMessage(ChatMessage message) {
        if (adapter == null) {
            adapter = new ChatAdapter(PesanDetailActivity.this, new ArrayList<ChatMessage>());
            messagesContainer.setAdapter(adapter);
        }
        adapter.add(message);
        adapter.notifyDataSetChanged();
        scroll();
    }

    private void scroll() {
        // Selects the last row so the newest message stays in view after each add.
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    private void getData(){
        // History is rebuilt from scratch on each call.
        chatHistory = new ArrayList<ChatMessage>();
        final String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Message/get_message_room?id_room="+idRoom;
        Request request = new Request.Builder().url(url).build();
        RbHelper.pre("url : "+url);
        showLoading();

        // OkHttp runs these callbacks off the main thread, so each view change is posted through
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                });
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx status is routed to onFailure, which only hides the loading
                    // indicator and shows no message.
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                // The body is read here on the background thread; the UI runnable only parses the
                // resulting string.
                String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                            JSONObject json = new JSONObject(responseData);
                            // A missing or non-boolean "success" throws JSONException and lands in
                            // the parse-error branch.
                            boolean hasil = json.getBoolean("success");
                            if(hasil) {
                                JSONArray jArray = json.getJSONArray("data");
                                ChatMessage msg;
                                if(jArray.length() > 0) {
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        msg     = new ChatMessage();
                                        // id_message arrives as a string; a non-numeric value
                                        // throws NumberFormatException, which the generic catch
                                        // below reports with its own toast text.
                                        msg.setId(Integer.parseInt(jObj.getString("id_message")));
                                        lastId  = Integer.parseInt(jObj.getString("id_message"));

                                        String from = jObj.getString("username");
                                        // The sender is compared case-insensitively with the
                                        // session user id; any other sender becomes idUser, so
                                        // replies go to the last other sender in the list.
                                        if(from.equalsIgnoreCase(sesi.getIDUser())){
                                            msg.setMe(true);
                                            msg.setAvatar("");
                                        }else{
                                            msg.setMe(false);
                                            idUser = from;
                                            msg.setAvatar("");
                                        }

                                        msg.setMessage(jObj.getString("message"));

                                        // created_at is expected in the compact yyyyMMddHHmmss
                                        // form and is reformatted with the device's default
                                        // date-time style.
                                        Date date = RbHelper.strTodate(jObj.getString("created_at"),"yyyyMMddHHmmss");
                                        msg.setDate(DateFormat.getDateTimeInstance().format(date));
                                        // Each entry overwrites idRoom, so after the loop it holds
                                        // the room of the last entry.
                                        idRoom = jObj.getString("id_room");
                                        chatHistory.add(msg);
                                    }
                                }

                                // A fresh adapter each time keeps a reload from duplicating rows;
                                // messages are then re-added one by one through displayMessage.
                                adapter = new ChatAdapter(PesanDetailActivity.this, new ArrayList<ChatMessage>());
                                messagesContainer.setAdapter(adapter);
                                for(int i=0; i<chatHistory.size(); i++) {
                                    ChatMessage message = chatHistory.get(i);
                                    displayMessage(message);
                                }
                            }else{
                                RbHelper.pesan(c,"Data belum tersedia");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            RbHelper.pesan(c,"Error parsing data, please try again.");
                        }catch (Exception e1){
                            e1.printStackTrace();
                            RbHelper.pesan(c,"username or password invalid.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Packs room, recipient and text into a JSON object and sends it URL-encoded as the "datas"
     * query parameter of a GET request, together with the sender's username.
     */
    private void sendToServer(final ChatMessage msg){
        Map<String,String> params = new HashMap<String, String>();
        // The room id may be null or the literal text "null" when no room exists yet; both are
        // sent as an empty id_room.
        if(idRoom == null || idRoom.equalsIgnoreCase("null")){
            idRoom = "";
        }
        params.put("id_room", idRoom);
        params.put("penerima", idUser);
        params.put("message", msg.getMessage());
        JSONObject jData;
        try {
            // If building the JSON fails, a toast is shown and nothing is sent.
            jData = new JSONObject(params);
        }catch (Exception e){
            e.printStackTrace();
            RbHelper.pesan(c,"Error create json object paramater, silahkan coba lagi.");
            return;
        }

        RbHelper.pre("data post : "+jData.toString());
        // Uri.encode escapes the JSON's braces, quotes and commas so they survive as a single
        // query value.
        final String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Message/save_message?datas="+Uri.encode(jData.toString())+"&username="+sesi.getIDUser();
        Request request = new Request.Builder().url(url).build();
        RbHelper.pre("url : "+url+", request : "+request.headers().toString());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            RbHelper.pesan(c,"Error connection take data.");
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                });
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                // Unlike getData, the body is read before the status is checked; a non-2xx status
                // becomes an IOException inside the try and ends in the generic connection-error
                // toast.
                String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            JSONObject json = new JSONObject(responseData);
                            // Read as a string and compared case-insensitively, so both a JSON
                            // true and the text "true" count as success.
                            String hasilPost = json.getString("success");
                            if(hasilPost.equalsIgnoreCase("true")) {
                                JSONArray jsonArray = json.getJSONArray("messages");
                                // The first entry of "messages" is taken as the room id, which
                                // later sends and the broadcast filter then use.
                                idRoom = jsonArray.getString(0);
                            }else{
                                RbHelper.pesan(c,"Error connection take data.");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            RbHelper.pesan(c,"Error parsing data, please try again.");
                        }catch (Exception e1){
                            e1.printStackTrace();
                            RbHelper.pesan(c,"Error connection take data.");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void startService() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.komodita.update.CHATTING");
        // The permission argument limits delivery to senders that hold
        // Constant.PERMISSION_CHATTING.
        registerReceiver(newUpdateStateReceive, filter, Constant.PERMISSION_CHATTING, null);
    }
    private void stopService() {
        // Balanced with the registration in onResume, since onPause only follows a resume.
        unregisterReceiver(newUpdateStateReceive);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopService();
    }
    @Override
    protected void onResume() {
        super.onResume();
        startService();
    }

    /**
     * Turns a chat broadcast into an incoming message built from the "idRoom", "mesagePesan",
     * "tanggal" and "idUsernya" extras.
     */
    public class MessageReceiverWrite extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras();
            String idRoomRece   = intent.getExtras().getString("idRoom");
            String isi  = intent.getExtras().getString("mesagePesan");
            String tanggal  = intent.getExtras().getString("tanggal");
            String idUsernya = intent.getExtras().getString("idUsernya");

            RbHelper.pre("pesan "+isi+", tanggal "+tanggal+", ::");

            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setId(lastId++);//dummy
            chatMessage.setMessage(isi);
            chatMessage.setMe(false);
            chatMessage.setFrom(idUsernya);
            chatMessage.setTo(sesi.getIDUser());
            chatMessage.setAvatar(sesi.getAvatar());

            // tanggal uses the same yyyyMMddHHmmss pattern as the history's created_at.
            Date date = RbHelper.strTodate(tanggal,"yyyyMMddHHmmss");
            chatMessage.setDate(DateFormat.getDateTimeInstance().format(date));

            try {
                RbHelper.pre("idRoom = "+idRoom+" :: idRoom2 = "+idRoomRece);
                // Only messages for the room on screen are shown; a missing idRoom extra throws
                // NullPointerException here, which the catch swallows, so the message is dropped.
                if(idRoomRece.equalsIgnoreCase(idRoom)) {
                    displayMessage(chatMessage);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
