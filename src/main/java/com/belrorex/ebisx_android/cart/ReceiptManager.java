/*
 * Keeps one receipt for the whole process in static fields: a list of ReceiptItem entries keyed by
 * invoice id, an optional receipt id, and a customer and date string. addToReceipt merges a new
 * entry's payment into an existing one for the same invoice, increaseTotal and decreaseTotal add
 * or subtract a given item's payment on the first match, and getTotalAmount sums the invoice
 * amounts. The list is public and returned directly, so every caller shares the same receipt.
 */
package com.belrorex.ebisx_android.cart;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class ReceiptManager {
    public static ArrayList<ReceiptItem> receiptItems = new ArrayList<>();
    private static Integer currentReceiptId = null;
    private static final String BASE_URL = "https://your-api.com";
    private static final OkHttpClient client = new OkHttpClient();
    private static String currentReceiptCustomer = "";
    private static String currentReceiptDate = "";

    // Clear receipt
    public static void clearReceipt() {
        // Customer and date are left as they were.
        receiptItems.clear();
        currentReceiptId = null;
    }

    // Set receipt ID
    public static void setReceiptId(int id) {
        currentReceiptId = id;
    }
    public static Integer getReceiptId() {
        return currentReceiptId;
    }

    // Set customer
    public static void setReceiptCustomer(String customerid) {
        currentReceiptCustomer = customerid;
    }

    // Set Date
    public static void setReceiptDate(String receiptdate) {
        currentReceiptDate = receiptdate;
    }

    //Get Customer
    public static String getReceiptCustomer() {
        return currentReceiptCustomer;
    }

    //Get date
    public static String getReceiptDate() {
        return currentReceiptDate;
    }

    // Add invoice to receipt, or merge with an existing entry for the same invoice
    public static void addToReceipt(ReceiptItem item) {

        // Negative payment becomes zero
        if (item.getPayment() <= 0) {
            // Zero is caught by the same test, so every payment stored or merged through this
            // method is at least 0.
            item.setPayment(0);
        }

        for (ReceiptItem i : receiptItems) {
            if (i.getInvoiceid().equals(item.getInvoiceid())) {
                // Example: an entry paying 100 merged with a new item paying 50 ends at 150; the
                // new object is not added.
                i.setPayment(i.getPayment() + item.getPayment());
                return;
            }
        }
        receiptItems.add(item);
    }

    // Get all items
    public static List<ReceiptItem> getReceiptItems() {
        return receiptItems;
    }

    // Increase total
    public static void increaseTotal(ReceiptItem item) {
        // Unlike addToReceipt, nothing is added when no entry matches, and the incoming payment is
        // not clamped.
        for (ReceiptItem i : receiptItems) {
            if (i.getInvoiceid().equals(item.getInvoiceid())) {
                i.setPayment(i.getPayment() + item.getPayment());
                break;
            }
        }
    }

    // Remove entry when its payment is zero or less
    public static void decreaseTotal(ReceiptItem item) {
        for (ReceiptItem i : receiptItems) {
            if (i.getInvoiceid().equals(item.getInvoiceid())) {

                // Example: 150 minus 150 gives 0, so the entry is dropped; 150 minus 40 leaves
                // 110. The break after removal keeps the for-each from throwing
                // ConcurrentModificationException.
                double newPayment = i.getPayment() - item.getPayment();

                if (newPayment <= 0) {
                    receiptItems.remove(i);   // remove only from list
                } else {
                    i.setPayment(newPayment);
                }

                break;
            }
        }
    }

    // Compute total
    public static double getTotalAmount() {
        // Sums amount, not payment: invoices of 500 and 250 give 750 however much has been paid;
        // an empty list gives 0.
        double total = 0;
        for (ReceiptItem item : receiptItems) {
            double amount = 0;
            try { amount = item.getAmount(); } catch (Exception e) {}
            total += amount;
        }
        return total;
    }

    // Add item as-is, without merging
    public static void addItemRaw(ReceiptItem item) {
        receiptItems.add(item);
    }

}
