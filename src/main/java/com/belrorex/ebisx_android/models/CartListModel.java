/*
 * Describes one saved cart for a list: transaction number, date, customer id and name, gross total
 * and status, read-only once built.
 */
package com.belrorex.ebisx_android.models;

public class CartListModel {
    int transno;
    String transdate;
    String customer;
    String customername;
    /**
     * A boxed Double, so it can hold null; reading it into a double would then throw
     * NullPointerException.
     */
    Double grosstotal;
    String status;

    public CartListModel(int transno,
                         String transdate,
                         String customer,
                         String customername,
                         Double grosstotal,
                         String status) {

        this.transno = transno;
        this.transdate = transdate;
        this.customer = customer;
        this.customername = customername;
        this.grosstotal = grosstotal;
        this.status = status;
    }

    public int getTransno(){ return transno; }
    public String getTransdate(){ return transdate; }
    public String getCustomer(){ return customer; }

    public String getStatus(){ return status; }

    public String getCustomername(){ return customername; }

    public Double getGrosstotal(){ return grosstotal; }

}
