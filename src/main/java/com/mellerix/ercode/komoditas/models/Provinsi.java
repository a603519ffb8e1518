/*
 * Base of the location chain. Kabupaten extends it, and through Kecamatan and Desa so do Alamat,
 * Alert, Price and Toko. provinsiNama starts as an empty string and idProvinsi as null.
 */
package com.mellerix.ercode.komoditas.models;

public class Provinsi {

    private String idProvinsi;
    private String provinsiNama = "";

    public String getIdProvinsi() {
        return idProvinsi;
    }

    public void setIdProvinsi(String idProvinsi) {
        this.idProvinsi = idProvinsi;
    }

    public String getProvinsiNama() {
        return provinsiNama;
    }

    public void setProvinsiNama(String provinsiNama) {
        this.provinsiNama = provinsiNama;
    }
}
