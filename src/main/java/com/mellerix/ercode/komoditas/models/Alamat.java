package com.mellerix.ercode.komoditas.models;

/**
 * desa : variabel sudah ada di model Desa
 * kecamatan : variabel sudah ada di model Kecamatan
 * kabupaten : variabel sudah ada di model Kabupaten
 * provinsi : variabel sudah ada di model Provinsi
 * */

public class Alamat extends Desa {
    
    /**
     * Through Desa, Kecamatan and Kabupaten this class also carries the Provinsi, Kabupaten,
     * Kecamatan and Desa ids and names. Those inherited names start as "", while every field
     * declared here starts as null.
     */
    private String idAlamat ;
    private String alamatNama ;
    private String alamatAddress ;
    private String alamatKodePos ;
    private String alamatHp ;

    public String getIdAlamat() {
        return idAlamat;
    }

    public void setIdAlamat(String idAlamat) {
        this.idAlamat = idAlamat;
    }

    public String getAlamatNama() {
        return alamatNama;
    }

    public void setAlamatNama(String alamatNama) {
        this.alamatNama = alamatNama;
    }

    public String getAlamatAddress() {
        return alamatAddress;
    }

    public void setAlamatAddress(String alamatAddress) {
        this.alamatAddress = alamatAddress;
    }

    public String getAlamatKodePos() {
        return alamatKodePos;
    }

    public void setAlamatKodePos(String alamatKodePos) {
        this.alamatKodePos = alamatKodePos;
    }

    public String getAlamatHp() {
        return alamatHp;
    }

    public void setAlamatHp(String alamatHp) {
        this.alamatHp = alamatHp;
    }
}
