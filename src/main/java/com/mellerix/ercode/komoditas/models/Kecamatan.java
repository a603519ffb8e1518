package com.mellerix.ercode.komoditas.models;

/**
 *
 * kabupaten : variabel sudah ada di model kelas Kabupaten
 * provinsi : variabel sudah ada di model kelas Provinsi
 * */

public class Kecamatan extends Kabupaten {
    /**
     * Desa and every class built on it inherit these fields. A new object has a null idKecamatan
     * and an empty kecamatanNama.
     */
    private String idKecamatan ;
    private String kecamatanNama = "";

    public String getIdKecamatan() {
        return idKecamatan;
    }

    public void setIdKecamatan(String idKecamatan) {
        this.idKecamatan = idKecamatan;
    }

    public String getKecamatanNama() {
        return kecamatanNama;
    }

    public void setKecamatanNama(String kecamatanNama) {
        this.kecamatanNama = kecamatanNama;
    }
}
