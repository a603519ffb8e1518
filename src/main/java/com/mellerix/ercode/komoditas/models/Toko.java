/*
 * Holds one Toko record with idToko, tokoNama, tokoAlamat, tokoKodePos, tokoPhone, tokoImage,
 * tokoKategori, tokoLat and tokoLng. It also carries the four id and name pairs it inherits by
 * extending Desa.
 */
package com.mellerix.ercode.komoditas.models;

/**
 * desa : variable sudah ada di class Desa
 * kecamatan : variable sudah ada di class Kecamatan
 * kabupaten : variable sudah ada di class Kabupaten
 * provinsi : variable sudah ada di class Provinsi
 * */

public class Toko extends Desa {
    private String idToko ;
    private String tokoNama ;
    private String tokoAlamat ;
    private String tokoKodePos ;
    private String tokoPhone ;
    /**
     * tokoImage and tokoKategori start as empty strings, so their getters return "" rather than
     * null until they are set. The other fields declared here start null, and any setter can still
     * store null.
     */
    private String tokoImage = "" ;
    private String tokoKategori = "" ;

    /**
     * Coordinates are stored as text and never parsed here. They are kept separate from
     * tokoAlamat, so nothing keeps the position and the address in agreement.
     */
    private String tokoLat ;
    private String tokoLng ;

    public String getTokoKategori() {
        return tokoKategori;
    }

    public void setTokoKategori(String tokoKategori) {
        this.tokoKategori = tokoKategori;
    }

    public String getTokoLat() {
        return tokoLat;
    }

    public void setTokoLat(String tokoLat) {
        this.tokoLat = tokoLat;
    }

    public String getTokoLng() {
        return tokoLng;
    }

    public void setTokoLng(String tokoLng) {
        this.tokoLng = tokoLng;
    }

    public String getTokoImage() {
        return tokoImage;
    }

    public void setTokoImage(String tokoImage) {
        this.tokoImage = tokoImage;
    }

    public String getTokoAlamat() {
        return tokoAlamat;
    }

    public void setTokoAlamat(String tokoAlamat) {
        this.tokoAlamat = tokoAlamat;
    }

    public String getTokoKodePos() {
        return tokoKodePos;
    }

    public void setTokoKodePos(String tokoKodePos) {
        this.tokoKodePos = tokoKodePos;
    }

    public String getTokoPhone() {
        return tokoPhone;
    }

    public void setTokoPhone(String tokoPhone) {
        this.tokoPhone = tokoPhone;
    }

    public String getIdToko() {
        return idToko;
    }

    public void setIdToko(String idToko) {
        this.idToko = idToko;
    }

    public String getTokoNama() {
        return tokoNama;
    }

    public void setTokoNama(String tokoNama) {
        this.tokoNama = tokoNama;
    }
}
