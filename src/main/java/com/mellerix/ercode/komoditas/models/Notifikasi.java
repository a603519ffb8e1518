/*
 * Holds one notification as ten independent mutable strings: id, name, code, sender, text,
 * recipient, status, type id, and creation time and author. No field has a default, so each getter
 * returns null until its setter runs, and no setter checks its input.
 */
package com.mellerix.ercode.komoditas.models;

public class Notifikasi {
    private String idNotif ;
    private String notifNama ;
    private String notifCode ;
    private String notifFrom ;
    private String notifText ;
    /**
     * notifSendTo holds a single string, unlike Broadcast's list of User, so each instance stores
     * one recipient value.
     */
    private String notifSendTo ;
    private String notifStatus ;

    /**
     * notifIdTipe is a plain string, and nothing here links it to any type record or checks it.
     */
    private String notifIdTipe ;

    /**
     * createdAt is text, not a date type, so sorting notifications by it depends on the string
     * format the caller stores.
     */
    private String createdAt ;
    private String createdBy ;

    public String getIdNotif() {
        return idNotif;
    }

    public void setIdNotif(String idNotif) {
        this.idNotif = idNotif;
    }

    public String getNotifIdTipe() {
        return notifIdTipe;
    }

    public void setNotifIdTipe(String notifIdTipe) {
        this.notifIdTipe = notifIdTipe;
    }

    public String getNotifStatus() {
        return notifStatus;
    }

    public void setNotifStatus(String notifStatus) {
        this.notifStatus = notifStatus;
    }

    public String getNotifSendTo() {
        return notifSendTo;
    }

    public void setNotifSendTo(String notifSendTo) {
        this.notifSendTo = notifSendTo;
    }

    public String getNotifFrom() {
        return notifFrom;
    }

    public void setNotifFrom(String notifFrom) {
        this.notifFrom = notifFrom;
    }

    public String getNotifCode() {
        return notifCode;
    }

    public void setNotifCode(String notifCode) {
        this.notifCode = notifCode;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getNotifNama() {
        return notifNama;
    }

    public void setNotifNama(String notifNama) {
        this.notifNama = notifNama;
    }

    public String getNotifText() {
        return notifText;
    }

    public void setNotifText(String notifText) {
        this.notifText = notifText;
    }
}
