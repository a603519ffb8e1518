package com.mellerix.ercode.komoditas.models;

/**
 * An id and name pair from a pick list (category, sub-category, alert type); both are null until set.
 */
public class Kategori {
    private String idKategori;
    private String kategoriNama;

    public String getIdKategori() {
        return idKategori;
    }

    public void setIdKategori(String idKategori) {
        this.idKategori = idKategori;
    }

    public String getKategoriNama() {
        return kategoriNama;
    }

    public void setKategoriNama(String kategoriNama) {
        this.kategoriNama = kategoriNama;
    }
}
