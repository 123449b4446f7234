/*
 * Wraps an item group id so that ids differing only in letter case count as the same category, for
 * example in sets or when comparing entries; toString gives the bare id.
 */
package com.belrorex.ebisx_android.models;

public class CategoriesModel {

    private String itemgroupid;

    public CategoriesModel(String itemgroupid) {
        this.itemgroupid = itemgroupid;
    }

    public String getItemgroupid() {
        return itemgroupid;
    }

    @Override
    public String toString() {
        return itemgroupid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CategoriesModel)) return false;
        CategoriesModel other = (CategoriesModel) obj;
        // A null id throws NullPointerException here and in hashCode. Example: "Food" and "FOOD"
        // are equal.
        return itemgroupid.equalsIgnoreCase(other.itemgroupid);
    }

    @Override
    public int hashCode() {
        // Folds case per character as equalsIgnoreCase does, so equal ids hash alike.
        return itemgroupid.chars().map(c -> Character.toLowerCase(Character.toUpperCase(c))).reduce(0, (h, c) -> 31 * h + c);
    }
}
