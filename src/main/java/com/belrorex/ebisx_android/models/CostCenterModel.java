/*
 * Holds a single cost center id, returned unchanged by getCostCenter.
 */
package com.belrorex.ebisx_android.models;

public class CostCenterModel {
    String costcenter_id;

    public CostCenterModel(String costcenter_id) {
        this.costcenter_id = costcenter_id;
    }

    public String getCostCenter(){ return costcenter_id; }
}
