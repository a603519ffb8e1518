/*
 * Holds one price entry for a location. It extends Desa, so it carries the Desa, Kecamatan,
 * Kabupaten and Provinsi id and name fields alongside its own. Most references come in pairs of a
 * value and a matching Text field, such as pricePasar and pricePasarText, and the setters store
 * each one independently. All fields declared here are strings that start null and are never
 * parsed.
 */
package com.mellerix.ercode.komoditas.models;

/**
 * desa : variabel sudah ada di class Desa
 * kecamatan : variabel sudah ada di class Kecamatan
 * kabupaten : variabel sudah ada di class Kabupaten
 * provinsi : variabel sudah ada di class Provinsi
 * */

public class Price extends Desa {

    /**
     * idPrice is this record's own id and is separate from the inherited location ids such as
     * idDesa.
     */
    private String idPrice;
    private String priceTanggal ;
    /**
     * Each value and Text pair is set separately. Updating pricePasar without pricePasarText
     * leaves the two out of step, and nothing here detects it.
     */
    private String pricePasar ;
    private String pricePasarText ;

    private String priceKomoditas ;
    /**
     * The text field is named priceKomoditaText, without the final s of priceKomoditas, and its
     * accessors follow that spelling, so any lookup by property name must use it as written.
     */
    private String priceKomoditaText ;

    private String priceKategori ;
    private String priceKategoriText ;

    private String priceProduk ;
    private String priceProdukText ;

    private String priceUnit ;
    private String priceUnitText ;


    /**
     * priceVolume, priceHarga and priceHargaSatuan are three independent strings, and no method
     * derives one from the others. For example, setting priceVolume to "2" and priceHarga to
     * "10000" leaves priceHargaSatuan unchanged.
     */
    private String priceVolume ;
    private String priceHarga ;
    private String priceHargaSatuan ;

    public String getPriceHargaSatuan() {
        return priceHargaSatuan;
    }

    public void setPriceHargaSatuan(String priceHargaSatuan) {
        this.priceHargaSatuan = priceHargaSatuan;
    }

    public String getIdPrice() {
        return idPrice;
    }

    public void setIdPrice(String idPrice) {
        this.idPrice = idPrice;
    }

    public String getPriceTanggal() {
        return priceTanggal;
    }

    public void setPriceTanggal(String priceTanggal) {
        this.priceTanggal = priceTanggal;
    }

    public String getPricePasar() {
        return pricePasar;
    }

    public void setPricePasar(String pricePasar) {
        this.pricePasar = pricePasar;
    }

    public String getPriceKomoditas() {
        return priceKomoditas;
    }

    public void setPriceKomoditas(String priceKomoditas) {
        this.priceKomoditas = priceKomoditas;
    }

    public String getPriceKategori() {
        return priceKategori;
    }

    public void setPriceKategori(String priceKategori) {
        this.priceKategori = priceKategori;
    }

    public String getPriceProduk() {
        return priceProduk;
    }

    public void setPriceProduk(String priceProduk) {
        this.priceProduk = priceProduk;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getPriceVolume() {
        return priceVolume;
    }

    public void setPriceVolume(String priceVolume) {
        this.priceVolume = priceVolume;
    }

    public String getPriceHarga() {
        return priceHarga;
    }

    public void setPriceHarga(String priceHarga) {
        this.priceHarga = priceHarga;
    }

    public String getPricePasarText() {
        return pricePasarText;
    }

    public void setPricePasarText(String pricePasarText) {
        this.pricePasarText = pricePasarText;
    }

    public String getPriceKomoditaText() {
        return priceKomoditaText;
    }

    public void setPriceKomoditaText(String priceKomoditaText) {
        this.priceKomoditaText = priceKomoditaText;
    }

    public String getPriceKategoriText() {
        return priceKategoriText;
    }

    public void setPriceKategoriText(String priceKategoriText) {
        this.priceKategoriText = priceKategoriText;
    }

    public String getPriceUnitText() {
        return priceUnitText;
    }

    public void setPriceUnitText(String priceUnitText) {
        this.priceUnitText = priceUnitText;
    }

    public String getPriceProdukText() {
        return priceProdukText;
    }

    public void setPriceProdukText(String priceProdukText) {
        this.priceProdukText = priceProdukText;
    }
}
