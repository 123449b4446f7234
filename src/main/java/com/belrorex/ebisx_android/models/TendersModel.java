/*
 * Read-only holder for a tender's id, name and type, all strings fixed by the constructor.
 */
package com.belrorex.ebisx_android.models;

public class TendersModel {

    private String tenderid;
    private String tendername;
    private String tendertype;

    public TendersModel(String tenderid, String tendername, String tendertype) {
        this.tenderid = tenderid;
        this.tendername = tendername;
        this.tendertype = tendertype;
    }

    public String getTenderid() {
        return tenderid;
    }

    public String getTendername() {
        return tendername;
    }

    public String getTendertype() {
        return tendertype;
    }
}
