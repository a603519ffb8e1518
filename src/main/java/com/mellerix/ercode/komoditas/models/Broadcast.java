/*
 * Holds one broadcast message: title, body, sender, sender's full name, date, a list of User
 * recipients and a select-all flag. Each field is set and read independently, and nothing here
 * ties the flag to the contents of the list.
 */
package com.mellerix.ercode.komoditas.models;

import java.util.ArrayList;

public class Broadcast {
    private String idBroadcast ;
    private String broadcastJudul ;
    private String broadcastIsi ;
    /**
     * The setter stores the caller's list reference itself rather than a copy, so later changes to
     * that list through either side are visible here; the field is null until set.
     */
    private ArrayList<User> dataUser ;

    private String broadcastFrom ;
    private String broadcastFullname ;
    private String broadcastTanggal ;

    /**
     * Defaults to false. Setting it does not change dataUser, so code that reads both fields must
     * decide which one takes precedence.
     */
    private boolean selectAll ;

    public String getBroadcastFullname() {
        return broadcastFullname;
    }

    public void setBroadcastFullname(String broadcastFullname) {
        this.broadcastFullname = broadcastFullname;
    }

    public String getBroadcastFrom() {
        return broadcastFrom;
    }

    public void setBroadcastFrom(String broadcastFrom) {
        this.broadcastFrom = broadcastFrom;
    }

    public String getBroadcastTanggal() {
        return broadcastTanggal;
    }

    public void setBroadcastTanggal(String broadcastTanggal) {
        this.broadcastTanggal = broadcastTanggal;
    }

    public String getIdBroadcast() {
        return idBroadcast;
    }

    public void setIdBroadcast(String idBroadcast) {
        this.idBroadcast = idBroadcast;
    }

    public String getBroadcastJudul() {
        return broadcastJudul;
    }

    public void setBroadcastJudul(String broadcastJudul) {
        this.broadcastJudul = broadcastJudul;
    }

    public String getBroadcastIsi() {
        return broadcastIsi;
    }

    public void setBroadcastIsi(String broadcastIsi) {
        this.broadcastIsi = broadcastIsi;
    }

    public ArrayList<User> getDataUser() {
        return dataUser;
    }

    public void setDataUser(ArrayList<User> dataUser) {
        this.dataUser = dataUser;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }
}
