/*
 * Holds one invoice line of a receipt: invoice id, date, description, reference, invoice amount
 * and the payment applied to it. Only payment can change, which ReceiptManager relies on when it
 * merges or reduces payments for the same invoice id; amount stays as built and is what
 * ReceiptManager sums.
 */
package com.belrorex.ebisx_android.cart;

public class ReceiptItem {
    private String invoiceid;
    private String invoicedate;
    private String description;
    private String invref;
    private double amount;
    private double payment;

    // Constructor
    public ReceiptItem(String invoiceid, String invoicedate, String description, String invref, double amount, double payment) {
        this.invoiceid = invoiceid;
        this.invoicedate = invoicedate;
        this.description = description;
        this.invref = invref;
        this.amount = amount;
        this.payment = payment;
    }

    // Getters and Setters
    public String getInvoiceid() { return invoiceid; }
    public String getInvoicedate() { return invoicedate; }
    public String getDescription() { return description; }
    public String getInvref() { return invref; }
    public double getAmount() { return amount; }
    public double getPayment() {
        return payment;
    }
    public void setPayment(double payment) { this.payment = payment; }

}
