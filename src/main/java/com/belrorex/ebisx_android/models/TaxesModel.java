package com.belrorex.ebisx_android.models;

/**
 * Holds one tax definition: id, description, rate, the accounts it uses, and its tax and VAT
 * types. Only the rate is a double; every other field is text. All are set once in the constructor
 * and exposed through getters with no setters.
 */
public class TaxesModel {

    private String tax_id;
    private String tax_description;
    private double tax_rate;
    private String tax_account;
    private String tax_type;
    private String vat_type;
    private String purchase_tax_account;

    public TaxesModel(String tax_id, String tax_description, double tax_rate, String tax_account, String tax_type, String vat_type, String purchase_tax_account) {
        this.tax_id = tax_id;
        this.tax_description = tax_description;
        this.tax_rate = tax_rate;
        this.tax_account = tax_account;
        this.tax_type = tax_type;
        this.vat_type = vat_type;
        this.purchase_tax_account = purchase_tax_account;
    }

    public String getTax_id() {
        return tax_id;
    }

    public String getTax_description() {
        return tax_description;
    }

    public double getTax_rate() {
        return tax_rate;
    }

    public String getTax_account() {
        return tax_account;
    }

    public String getTax_type() {
        return tax_type;
    }

    public String getVat_type() {
        return vat_type;
    }

    public String getPurchase_tax_account() {
        return purchase_tax_account;
    }
}
