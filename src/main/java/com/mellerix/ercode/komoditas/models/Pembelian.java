/*
 * Holds one order's details as plain strings, filled field by field through setters and read back
 * through getters. There is no validation or conversion, so the code, total and dates stay exactly
 * in the text form they were given.
 */
package com.mellerix.ercode.komoditas.models;

/**
 * One order from the transaction history, seen by its buyer or its seller.
 */
public class Pembelian {
    private String tanggal;
    private String kode;
    /**
     * Kept as text, so a caller that sums or formats totals must parse this first and handle a
     * null from an unset order.
     */
    private String total;
    private String statusName;
    private String statusDate;
    private String buyerId;
    private String buyerName;
    private String buyerAddressType;
    private String buyerAddress;
    /**
     * Starts as "", so getBuyerKodePos returns an empty string rather than null when no postal
     * code was set. Every other field here starts as null, and a setter given null puts null back.
     */
    private String buyerKodePos = "";
    private String buyerPhone;
    private String sellerId;
    private String sellerName;

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public String getKode() {
        return kode;
    }

    public void setKode(String kode) {
        this.kode = kode;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setStatusDate(String statusDate) {
        this.statusDate = statusDate;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public void setBuyerAddressType(String buyerAddressType) {
        this.buyerAddressType = buyerAddressType;
    }

    public String getBuyerAddress() {
        return buyerAddress;
    }

    public void setBuyerAddress(String buyerAddress) {
        this.buyerAddress = buyerAddress;
    }

    public String getBuyerKodePos() {
        return buyerKodePos;
    }

    public void setBuyerKodePos(String buyerKodePos) {
        this.buyerKodePos = buyerKodePos;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }
}
