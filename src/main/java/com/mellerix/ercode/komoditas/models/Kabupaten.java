/*
 * Adds an id and a name on top of Provinsi's fields, so an instance carries both levels. The name
 * defaults to an empty string and the id to null.
 */
package com.mellerix.ercode.komoditas.models;

/**
 *
 * provinsi : otomatis sudah ada di kelas Provinsi
 * */

public class Kabupaten extends Provinsi {

    private String idKabupaten;
    private String kabupatenNama = "";

    public String getIdKabupaten() {
        return idKabupaten;
    }

    public void setIdKabupaten(String idKabupaten) {
        this.idKabupaten = idKabupaten;
    }

    public String getKabupatenNama() {
        return kabupatenNama;
    }

    public void setKabupatenNama(String kabupatenNama) {
        this.kabupatenNama = kabupatenNama;
    }
}
