/*
 * Holds one unit as an id and a name. Both are mutable strings that start null and are stored
 * without checks.
 */
package com.mellerix.ercode.komoditas.models;

public class Unit {

    private String idUnit ;
    private String unitNama ;

    public String getIdUnit() {
        return idUnit;
    }

    public void setIdUnit(String idUnit) {
        this.idUnit = idUnit;
    }

    public String getUnitNama() {
        return unitNama;
    }

    public void setUnitNama(String unitNama) {
        this.unitNama = unitNama;
    }
}
