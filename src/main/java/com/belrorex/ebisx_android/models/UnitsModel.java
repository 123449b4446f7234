/*
 * Wraps a single unit id string, set once and read through its getter.
 */
package com.belrorex.ebisx_android.models;

public class UnitsModel {

    private String unitid;

    public UnitsModel(String unitid) {
        this.unitid = unitid;
    }

    public String getUnitid() {
        return unitid;
    }
}
