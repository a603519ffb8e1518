/*
 * Describes a product listing as text. To the id and name pair it inherits from Kategori, it adds
 * the product's own identity, copies of its store's details, stock and ordering values, planting
 * and harvest data, a map point and up to three pictures. Every value is a String set and read
 * through plain accessors with no checks, so numbers, dates and coordinates keep whatever text
 * they were given. Fields without an initializer read as null until set.
 */
package com.mellerix.ercode.komoditas.models;

/**
 * A product of a store; the image fields hold Base64 data. Text fields read with equalsIgnoreCase start as "".
 */
public class Produk extends Kategori {
    /**
     * Held apart from the inherited idKategori, so one product carries both its own id and a
     * pick-list id, each with its own accessors.
     */
    private String idProduk;
    private String produkNama;
    private String unit;
    /**
     * Stored as text; any arithmetic needs a parse that handles null and non-numeric input.
     */
    private String amount;
    private String createdAt;
    /**
     * The empty default holds only until the first set: passing null to setStoreName makes
     * getStoreName return null again. The same holds for the other fields that start as "".
     */
    private String storeName = "";
    private String storeAddress;
    private String storePhone;
    /**
     * Stock and minOrder are strings, so comparing them without parsing orders them as text. For
     * example, "10" sorts before "9" because '1' < '9'.
     */
    private String stock;
    private String createBy;
    private String produkReadyDate = "";
    /**
     * Base64 text grows to about four thirds of the picture's byte size, and each of the three
     * image fields holds its picture in full.
     */
    private String image;
    private String image2;
    private String image3;
    private String plantingStatus = "";
    private String luasTanam = "";
    private String harvestPredistion = "";
    private String minOrder;
    private String produkStatus;
    private String plantingDate;
    private String harvestDate;
    /**
     * Kept exactly as given, for example "-7.587", with no rounding or range check; map use needs
     * a parse of both lat and lng.
     */
    private String lat;
    private String lng;
    private String produkTipe;
    private String desc;
    /**
     * The store name, address and phone above are separate copies set one by one, not looked up
     * from this id, so they can disagree with it.
     */
    private String idStore;

    public String getIdProduk() {
        return idProduk;
    }

    public void setIdProduk(String idProduk) {
        this.idProduk = idProduk;
    }

    public String getProdukNama() {
        return produkNama;
    }

    public void setProdukNama(String produkNama) {
        this.produkNama = produkNama;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public String getStorePhone() {
        return storePhone;
    }

    public void setStorePhone(String storePhone) {
        this.storePhone = storePhone;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getProdukReadyDate() {
        return produkReadyDate;
    }

    public void setProdukReadyDate(String produkReadyDate) {
        this.produkReadyDate = produkReadyDate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public String getPlantingStatus() {
        return plantingStatus;
    }

    public void setPlantingStatus(String plantingStatus) {
        this.plantingStatus = plantingStatus;
    }

    public String getLuasTanam() {
        return luasTanam;
    }

    public void setLuasTanam(String luasTanam) {
        this.luasTanam = luasTanam;
    }

    public String getHarvestPredistion() {
        return harvestPredistion;
    }

    public void setHarvestPredistion(String harvestPredistion) {
        this.harvestPredistion = harvestPredistion;
    }

    public String getMinOrder() {
        return minOrder;
    }

    public void setMinOrder(String minOrder) {
        this.minOrder = minOrder;
    }

    public String getProdukStatus() {
        return produkStatus;
    }

    public void setProdukStatus(String produkStatus) {
        this.produkStatus = produkStatus;
    }

    public String getPlantingDate() {
        return plantingDate;
    }

    public void setPlantingDate(String plantingDate) {
        this.plantingDate = plantingDate;
    }

    public String getHarvestDate() {
        return harvestDate;
    }

    public void setHarvestDate(String harvestDate) {
        this.harvestDate = harvestDate;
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

    public String getProdukTipe() {
        return produkTipe;
    }

    public void setProdukTipe(String produkTipe) {
        this.produkTipe = produkTipe;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIdStore() {
        return idStore;
    }

    public void setIdStore(String idStore) {
        this.idStore = idStore;
    }
}
