/*
 * Holds one item's catalogue data: id, description, base unit, cost, price, group, image location,
 * barcode, item type and VAT type. Getters cover seven of the ten fields; base unit, cost and
 * group can be read only from code in the same package.
 */
package com.belrorex.ebisx_android.models;

public class ItemModel {
    String itemid;
    String description;
    String baseunit;
    Double cost;
    /**
     * Cost and price are boxed Doubles and may be null; unboxing a null price, for example into a
     * CartItem's double price, throws NullPointerException.
     */
    Double price;
    String itemgroup;
    String imagelocation;
    String barcode;
    String item_type;
    String vat_type;

    public ItemModel(String itemid,
                     String description,
                     String baseunit,
                     Double cost,
                     Double price,
                     String itemgroup,
                     String imagelocation,
                     String barcode,
                     String item_type,
                     String vat_type) {
        this.itemid = itemid;
        this.description = description;
        this.baseunit = baseunit;
        this.cost = cost;
        this.price = price;
        this.itemgroup = itemgroup;
        this.imagelocation = imagelocation;
        this.barcode = barcode;
        this.item_type = item_type;
        this.vat_type = vat_type;
    }

    public String getItemid(){ return itemid; }
    public String getDescription(){ return description; }
    public Double getPrice(){ return price; }
    public String getImagelocation(){ return imagelocation; }
    public String getBarcode(){ return barcode; }
    public String getItem_type(){ return item_type; }
    public String getVat_type(){ return vat_type; }

}
