/*
 * Adds an id and a name on top of the inherited Kecamatan chain. The name starts as an empty
 * string, while the id starts null.
 */
package com.mellerix.ercode.komoditas.models;

public class Desa extends Kecamatan {
    private String idDesa ;
    private String desaNama = "";

    public String getIdDesa() {
        return idDesa;
    }

    public void setIdDesa(String idDesa) {
        this.idDesa = idDesa;
    }

    public String getDesaNama() {
        return desaNama;
    }

    public void setDesaNama(String desaNama) {
        this.desaNama = desaNama;
    }
}
