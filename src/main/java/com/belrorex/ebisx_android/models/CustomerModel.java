/*
 * Holds a customer's id, name and image location; the id is fixed after construction, while name
 * and image can be replaced through the setters.
 */
package com.belrorex.ebisx_android.models;

public class CustomerModel {
    String customerid;
    String customername;
    String customerimage;

    /**
     * The order is id, name, image; all are strings, so a swap compiles.
     */
    public CustomerModel(String customerid,
                         String customername,
                         String customerimage) {
        this.customerid = customerid;
        this.customername = customername;
        this.customerimage = customerimage;
    }

    public String getCustomerid(){ return customerid; }

    public String getCustomername(){ return customername; }

    public String getCustomerimage(){ return customerimage; }

    public void setCustomername(String customername) { this.customername = customername; }

    public void setCustomerimage(String customerimage) { this.customerimage = customerimage; }
}
