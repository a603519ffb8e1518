/*
 * Holds one message on top of the User fields it extends: id, sender, receiver, body, date, status
 * and attachment. All of these are mutable strings that start null.
 */
package com.mellerix.ercode.komoditas.models;

public class Pesan extends User {
    private String idPesan ;

    /**
     * pesanFrom and pesanTo are stored apart from the inherited User fields, so nothing here
     * forces either one to match the user this object also describes.
     */
    private String pesanFrom ;
    private String pesanTo ;

    private String pesanIsi ;
    private String pesanTanggal ;

    private String pesanStatus ;
    /**
     * pesanAttach is a single string, so one message holds at most one attachment value.
     */
    private String pesanAttach ;

    public String getIdPesan() {
        return idPesan;
    }

    public void setIdPesan(String idPesan) {
        this.idPesan = idPesan;
    }

    public String getPesanTanggal() {
        return pesanTanggal;
    }

    public void setPesanTanggal(String pesanTanggal) {
        this.pesanTanggal = pesanTanggal;
    }

    public String getPesanFrom() {
        return pesanFrom;
    }

    public void setPesanFrom(String pesanFrom) {
        this.pesanFrom = pesanFrom;
    }

    public String getPesanTo() {
        return pesanTo;
    }

    public void setPesanTo(String pesanTo) {
        this.pesanTo = pesanTo;
    }

    public String getPesanIsi() {
        return pesanIsi;
    }

    public void setPesanIsi(String pesanIsi) {
        this.pesanIsi = pesanIsi;
    }

    public String getPesanStatus() {
        return pesanStatus;
    }

    public void setPesanStatus(String pesanStatus) {
        this.pesanStatus = pesanStatus;
    }

    public String getPesanAttach() {
        return pesanAttach;
    }

    public void setPesanAttach(String pesanAttach) {
        this.pesanAttach = pesanAttach;
    }
}
