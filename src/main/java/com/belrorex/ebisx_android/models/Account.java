/*
 * Holds an account's id, name, subtitle, balance, change percentage and icon URL in public fields
 * that callers read and change directly, with no getters or setters.
 */
package com.belrorex.ebisx_android.models;

public class Account {
    public String id;
    public String name;
    public String subtitle;
    public double balance;
    public double changePercent;
    public String iconUrl;

    public Account(String id, String name, String subtitle, double balance, double changePercent, String iconUrl) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.balance = balance;
        this.changePercent = changePercent;
        this.iconUrl = iconUrl;
    }
}
