/*
 * Holds one payment line of a tender: its id, name and amount. Only the amount can change after
 * construction, and its setter is spelled setTenderamount while the getter is getTenderAmount.
 */
package com.belrorex.ebisx_android.cart;

public class CartTender {
    private String tenderid;
    private String tendername;
    private double tenderamount;

    // Constructor
    public CartTender(String tenderid, String tendername, double tenderamount) {
        this.tenderid = tenderid;
        this.tendername = tendername;
        this.tenderamount = tenderamount;
    }

    // Getters and Setters
    public String getTenderId() { return tenderid; }
    public String getTenderName() { return tendername; }

    public double getTenderAmount() { return tenderamount; }

    public void setTenderamount(double tenderamount) { this.tenderamount = tenderamount; }

}
