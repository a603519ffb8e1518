/*
 * Holds one alert record as plain mutable strings: id, type, coordinates, status, creator,
 * creation time, level and a start and end each split into date and time. Because it extends Desa,
 * each alert also carries the Desa, Kecamatan, Kabupaten and Provinsi id and name fields, and
 * those inherited names start as empty strings rather than null.
 */
package com.mellerix.ercode.komoditas.models;

public class Alert extends Desa {
    /**
     * Every field declared here starts as null until its setter runs, and no setter checks or
     * trims its argument.
     */
    private String idAlert ;

    private String alertTipe ;

    // Lat dan lng
    private String alertLat ;
    /**
     * Coordinates are kept as text and this class never parses them, so a non-numeric value is
     * stored exactly as given.
     */
    private String alertLng ;

    private String alertStatus ;

    // Oleh siapa dibuatnya
    private String alertCreateBy ;

    // Tanggal dibuat
    private String alertCreateAt ;

    /**
     * alertLevel and alertLevelNama are set independently, and nothing here keeps the level and
     * its name consistent with each other.
     */
    private String alertLevel ;

    /**
     * Start and end are each split into a date string and a time string; the class never combines
     * or compares them, so an end earlier than the start is accepted.
     */
    private String alertTglMulai ;
    private String alertWaktuMulai ;
    private String alertTglSelesai ;
    private String alertWaktuSelesai ;

    private String alertName ;
    private String alertLevelNama ;

    public String getIdAlert() {
        return idAlert;
    }

    public void setIdAlert(String idAlert) {
        this.idAlert = idAlert;
    }

    public String getAlertTipe() {
        return alertTipe;
    }

    public void setAlertTipe(String alertTipe) {
        this.alertTipe = alertTipe;
    }

    public String getAlertLat() {
        return alertLat;
    }

    public void setAlertLat(String alertLat) {
        this.alertLat = alertLat;
    }

    public String getAlertLng() {
        return alertLng;
    }

    public void setAlertLng(String alertLng) {
        this.alertLng = alertLng;
    }

    public String getAlertStatus() {
        return alertStatus;
    }

    public void setAlertStatus(String alertStatus) {
        this.alertStatus = alertStatus;
    }

    public String getAlertCreateBy() {
        return alertCreateBy;
    }

    public void setAlertCreateBy(String alertCreateBy) {
        this.alertCreateBy = alertCreateBy;
    }

    public String getAlertCreateAt() {
        return alertCreateAt;
    }

    public void setAlertCreateAt(String alertCreateAt) {
        this.alertCreateAt = alertCreateAt;
    }

    public String getAlertLevel() {
        return alertLevel;
    }

    public void setAlertLevel(String alertLevel) {
        this.alertLevel = alertLevel;
    }

    public String getAlertTglMulai() {
        return alertTglMulai;
    }

    public void setAlertTglMulai(String alertTglMulai) {
        this.alertTglMulai = alertTglMulai;
    }

    public String getAlertWaktuMulai() {
        return alertWaktuMulai;
    }

    public void setAlertWaktuMulai(String alertWaktuMulai) {
        this.alertWaktuMulai = alertWaktuMulai;
    }

    public String getAlertTglSelesai() {
        return alertTglSelesai;
    }

    public void setAlertTglSelesai(String alertTglSelesai) {
        this.alertTglSelesai = alertTglSelesai;
    }

    public String getAlertWaktuSelesai() {
        return alertWaktuSelesai;
    }

    public void setAlertWaktuSelesai(String alertWaktuSelesai) {
        this.alertWaktuSelesai = alertWaktuSelesai;
    }

    public String getAlertName() {
        return alertName;
    }

    public void setAlertName(String alertName) {
        this.alertName = alertName;
    }

    public String getAlertLevelNama() {
        return alertLevelNama;
    }

    public void setAlertLevelNama(String alertLevelNama) {
        this.alertLevelNama = alertLevelNama;
    }
}
