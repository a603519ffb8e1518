/*
 * Feeds an AdapterView such as a ListView from the message list it is given. It keeps that same
 * list instance, so add appends to the caller's list, and notifyDataSetChanged must be called
 * afterwards for the view to update. getView reuses convertView when one is supplied and sets
 * every property that varies on each call.
 */
package com.mellerix.ercode.komoditas.activities.chat;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellerix.ercode.komoditas.R;

import java.util.List;

/**
 * The messages of a conversation: the user's own on the right, the other party's on the left,
 * each with its text and time.
 */
public class ChatAdapter extends BaseAdapter {
    private final List<ChatMessage> chatMessages;
    private final Activity context;

    public ChatAdapter(Activity context, List<ChatMessage> chatMessages) {
        this.context = context;
        this.chatMessages = chatMessages;
    }

    @Override
    public int getCount() {
        return chatMessages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return chatMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so an id changes whenever messages are inserted
        // before it.
        return position;
    }

    public void add(ChatMessage message) {
        chatMessages.add(message);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_chat, parent, false);
        }
        ChatMessage chatMessage = getItem(position);
        LinearLayout content = (LinearLayout) convertView.findViewById(R.id.content);
        TextView txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
        TextView txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
        txtMessage.setText(chatMessage.getMessage());
        txtInfo.setText(chatMessage.getDate());
        // Gravity and background are set on every bind, in both cases, so a recycled row from the
        // other side never keeps the wrong alignment or bubble.
        int gravity = chatMessage.isMe() ? Gravity.END : Gravity.START;
        content.setGravity(gravity);
        txtMessage.setBackgroundResource(chatMessage.isMe() ? R.drawable.bg_chat_saya : R.drawable.bg_chat_lawan);
        return convertView;
    }
}
