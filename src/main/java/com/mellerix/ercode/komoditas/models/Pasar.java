/*
 * Holds one market entry as an id, a name and a type. All three are mutable strings that start
 * null and are stored by their setters exactly as given.
 */
package com.mellerix.ercode.komoditas.models;

public class Pasar {
    private String idPasar ;
    private String pasarNama ;
    private String pasarTipe ;

    public String getIdPasar() {
        return idPasar;
    }

    public void setIdPasar(String idPasar) {
        this.idPasar = idPasar;
    }

    public String getPasarNama() {
        return pasarNama;
    }

    public void setPasarNama(String pasarNama) {
        this.pasarNama = pasarNama;
    }

    public String getPasarTipe() {
        return pasarTipe;
    }

    public void setPasarTipe(String pasarTipe) {
        this.pasarTipe = pasarTipe;
    }
}
