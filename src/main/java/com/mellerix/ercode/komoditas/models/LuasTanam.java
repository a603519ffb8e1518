/*
 * Holds one planting record as flat strings: four levels of location id and name, coordinates, a
 * category, dates, and planted, harvested and predicted figures. Unlike Price or Toko it does not
 * extend the Desa chain, so it keeps its own idProvinsi and provinsiNama fields, and these have no
 * empty-string defaults. Values come either from the eight-argument constructor or from setters,
 * and no method parses or checks them.
 */
package com.mellerix.ercode.komoditas.models;

public class LuasTanam {

    private String idProvinsi ;
    private String provinsiNama ;

    /**
     * These pairs use the short names idKab, kabNama, idKec and kecNama rather than the
     * idKabupaten and idKecamatan names used by Kabupaten and Kecamatan.
     */
    private String idKab ;
    private String kabNama ;

    private String idKec ;
    private String kecNama ;

    private String idVillage ;
    private String villageName ;

    private String lat ;
    private String lng ;

    private String idCategory ;
    private String categoryName ;

    /**
     * date, tglTanam and tglPanen are separate strings, and nothing here orders or compares them.
     */
    private String date ;
    private String tglTanam ;
    private String tglPanen ;
    private String prediksiPanen ;
    private String luasTanam ;
    private String luasPanen ;

    /**
     * Leaves every field null, so a caller that builds a record this way must call each setter it
     * needs.
     */
    public LuasTanam(){

    }

    /**
     * Fills only eight fields; the provinsi, kab and kec pairs, lat, lng, tglTanam and tglPanen
     * stay null. The argument order differs from the field order. For example, new LuasTanam(d, v,
     * c, p, lt, lp, ic, iv) sets idCategory to ic and idVillage to iv last. Because every argument
     * is a String, swapping two of them still compiles but stores the values in the wrong fields.
     */
    public LuasTanam(String date, String villageName, String categoryName, String prediksiPanen, String luasTanam, String luasPanen, String idCategory, String idVillage) {
        this.date = date;
        this.villageName = villageName;
        this.categoryName = categoryName;
        this.prediksiPanen = prediksiPanen;
        this.luasTanam = luasTanam;
        this.luasPanen = luasPanen;

        this.idCategory = idCategory ;
        this.idVillage = idVillage ;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVillageName() {
        return villageName;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPrediksiPanen() {
        return prediksiPanen;
    }

    public void setPrediksiPanen(String prediksiPanen) {
        this.prediksiPanen = prediksiPanen;
    }

    public String getLuasTanam() {
        return luasTanam;
    }

    public void setLuasTanam(String luasTanam) {
        this.luasTanam = luasTanam;
    }

    public String getLuasPanen() {
        return luasPanen;
    }

    public void setLuasPanen(String luasPanen) {
        this.luasPanen = luasPanen;
    }

    public String getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(String idCategory) {
        this.idCategory = idCategory;
    }

    public String getIdVillage() {
        return idVillage;
    }

    public void setIdVillage(String idVillage) {
        this.idVillage = idVillage;
    }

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

    public String getIdKab() {
        return idKab;
    }

    public void setIdKab(String idKab) {
        this.idKab = idKab;
    }

    public String getKabNama() {
        return kabNama;
    }

    public void setKabNama(String kabNama) {
        this.kabNama = kabNama;
    }

    public String getIdKec() {
        return idKec;
    }

    public void setIdKec(String idKec) {
        this.idKec = idKec;
    }

    public String getKecNama() {
        return kecNama;
    }

    public void setKecNama(String kecNama) {
        this.kecNama = kecNama;
    }

    public String getTglTanam() {
        return tglTanam;
    }

    public void setTglTanam(String tglTanam) {
        this.tglTanam = tglTanam;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getTglPanen() {
        return tglPanen;
    }

    public void setTglPanen(String tglPanen) {
        this.tglPanen = tglPanen;
    }
}
