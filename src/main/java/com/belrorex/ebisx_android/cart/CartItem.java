/*
 * Holds one line of a cart: an item id, description, unit price, quantity, image location, a
 * serial and a previous and current reading, all set through the constructor. CartManager matches
 * entries by item id and changes them only through setQty, so price, id and description stay as
 * built. Quantity, serial and both readings can be changed later.
 */
package com.belrorex.ebisx_android.cart;

public class CartItem {
    private String itemid;
    private String description;
    private double price;
    private double qty;
    private double totalprice;
    private String imagelocation;
    private String serial;
    /**
     * Readings are whole numbers, unlike the double quantity.
     */
    private int prevreading;
    private int currreading;

    // Constructor
    public CartItem(String itemid, String description, double price, double qty, double totalprice, String imagelocation, String serial, int prevreading, int currreading) {
        this.itemid = itemid;
        this.description = description;
        this.price = price;
        this.qty = qty;
        this.totalprice = totalprice;
        this.imagelocation = imagelocation;
        this.serial = serial;
        this.prevreading = prevreading;
        this.currreading = currreading;
    }

    // Getters and Setters
    public String getItemid() { return itemid; }
    public String getDescription() { return description; }
    public double getPrice() { return price; }
    public double getQty() { return qty; }
    public String getImagelocation() { return imagelocation; }
    public void setQty(double qty) { this.qty = qty; }
    /**
     * Computed at each call from price and the current qty, so it follows quantity changes: price
     * 12.5 with qty 3 gives 37.5, and after setQty(4) it gives 50.0.
     */
    public double getTotal() { return price * qty; }
    public String getSerial() { return serial; }

    public int getPrevreading() { return prevreading; }

    public int getCurrreading() { return currreading; }
    public void setSerial(String serial) { this.serial = serial; }

    public void setPrevreading(int prevreading) { this.prevreading = prevreading; }

    public void setCurrreading(int currreading) { this.currreading = currreading; }
}
