/*
 * Holds one alert level as three mutable strings, an id, a name and a code. All three are null
 * until set, and no setter checks them or links them to each other.
 */
package com.mellerix.ercode.komoditas.models;

public class AlertLevel {
    private String idLevel ;
    private String levelNama ;
    private String levelKode ;

    public String getIdLevel() {
        return idLevel;
    }

    public void setIdLevel(String idLevel) {
        this.idLevel = idLevel;
    }

    public String getLevelNama() {
        return levelNama;
    }

    public void setLevelNama(String levelNama) {
        this.levelNama = levelNama;
    }

    public String getLevelKode() {
        return levelKode;
    }

    public void setLevelKode(String levelKode) {
        this.levelKode = levelKode;
    }
}
