/*
 * Carries one user's profile as seven text fields, each written and read through a plain setter
 * and getter with no checks or conversion. Every field is null until its setter runs, so a partly
 * filled object is possible. Nothing ties username to the other fields.
 */
package com.mellerix.ercode.komoditas.models;

/**
 * A user's profile as the backend returns it (user_id, name_full, user_alias, user_avatar, user_provinsi, user_kota).
 */
public class User {
    private String username;
    private String userNama;
    private String userEmail;
    private String userAvatar;
    private String userProvinsi;
    private String userKota;
    /**
     * Returned exactly as set; any role check made with it compares text, including case.
     */
    private String userRole;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserNama() {
        return userNama;
    }

    public void setUserNama(String userNama) {
        this.userNama = userNama;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserProvinsi() {
        return userProvinsi;
    }

    public void setUserProvinsi(String userProvinsi) {
        this.userProvinsi = userProvinsi;
    }

    public String getUserKota() {
        return userKota;
    }

    public void setUserKota(String userKota) {
        this.userKota = userKota;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }
}
