/*
 * Holds one transaction record on top of the Produk members it extends. Its own fields are id,
 * kode, user, added date, amount, quantity, total, seller id, seller name and a detail string. All
 * of them are strings that start null and are stored as given.
 */
package com.mellerix.ercode.komoditas.models;

public class Transaksi extends Produk {
    private String idTrans ;
    private String transKode ;
    private String transUser ;

    private String transAddedDate ;
    /**
     * transAmount, transQuantity and transTotal are independent strings, and no method computes
     * the total. For an amount of "5000" and a quantity of "3", transTotal keeps whatever value
     * was last set rather than becoming "15000".
     */
    private String transAmount ;
    private String transQuantity ;
    private String transTotal ;
    /**
     * transSeller and transSellerName are set separately, so changing the seller id does not
     * update the name.
     */
    private String transSeller ;
    private String transSellerName ;
    /**
     * transDetail is one opaque string, and any structure inside it is left to the caller.
     */
    private String transDetail ;

    public String getTransDetail() {
        return transDetail;
    }

    public void setTransDetail(String transDetail) {
        this.transDetail = transDetail;
    }

    public String getIdTrans() {
        return idTrans;
    }

    public void setIdTrans(String idTrans) {
        this.idTrans = idTrans;
    }

    public String getTransKode() {
        return transKode;
    }

    public void setTransKode(String transKode) {
        this.transKode = transKode;
    }

    public String getTransUser() {
        return transUser;
    }

    public void setTransUser(String transUser) {
        this.transUser = transUser;
    }

    public String getTransAddedDate() {
        return transAddedDate;
    }

    public void setTransAddedDate(String transAddedDate) {
        this.transAddedDate = transAddedDate;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }

    public String getTransQuantity() {
        return transQuantity;
    }

    public void setTransQuantity(String transQuantity) {
        this.transQuantity = transQuantity;
    }

    public String getTransTotal() {
        return transTotal;
    }

    public void setTransTotal(String transTotal) {
        this.transTotal = transTotal;
    }

    public String getTransSeller() {
        return transSeller;
    }

    public void setTransSeller(String transSeller) {
        this.transSeller = transSeller;
    }

    public String getTransSellerName() {
        return transSellerName;
    }

    public void setTransSellerName(String transSellerName) {
        this.transSellerName = transSellerName;
    }
}
