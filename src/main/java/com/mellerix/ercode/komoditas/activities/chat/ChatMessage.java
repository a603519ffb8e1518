/*
 * A plain holder filled through setters. The getters for message, date and me are what ChatAdapter
 * reads to draw a row's text, its time and its side.
 */
package com.mellerix.ercode.komoditas.activities.chat;

/**
 * One chat message as shown in a conversation; isMe tells the user's own messages apart.
 */
public class ChatMessage {
    private int id;
    private String message;
    private String date;
    /**
     * True for messages sent by the current user; ChatAdapter aligns those to the end and gives
     * them the bg_chat_saya background.
     */
    private boolean me;
    private String from;
    private String to;
    private String avatar;

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
