/*
 * Holds one account's number, name, type, description, group and active flag, all as strings. Name
 * and type can be replaced through setters; the other fields have only getters and can otherwise
 * be changed only from code in the same package.
 */
package com.belrorex.ebisx_android.models;

public class AccountsModel {
    String accountno;
    String accountname;
    String accounttype;
    String description;
    String accountgroup;
    String activeaccount;

    /**
     * The argument order differs from the field order: name, type, then number. Because all are
     * String, a call that passes the number first swaps it with the name without any compile
     * error.
     */
    public AccountsModel(String accountname,
                         String accounttype,
                         String accountno,
                         String description,
                         String accountgroup,
                         String activeaccount) {

        this.accountname = accountname;
        this.accounttype = accounttype;
        this.accountno = accountno;
        this.description = description;
        this.accountgroup = accountgroup;
        this.activeaccount = activeaccount;
    }

    public String getAccountname(){ return accountname; }
    public String getAccounttype(){ return accounttype; }

    public String getAccountno(){ return accountno; }

    public String getDescription(){ return description; }

    public String getAccountgroup(){ return accountgroup; }

    public String getActiveaccount(){ return activeaccount; }

    public void setAccountname(String accountname) { this.accountname = accountname; }

    public void setAccounttype(String accounttype) { this.accounttype = accounttype; }

}
