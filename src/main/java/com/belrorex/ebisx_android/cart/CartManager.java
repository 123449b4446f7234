/*
 * Keeps one cart for the whole process in static fields: a list of CartItem entries, an optional
 * cart id, and a customer and date string. Callers add items with addToCart, which merges by item
 * id, or with addItemRaw, which does not. increaseQuantity and decreaseQuantity step the first
 * entry with a matching id by one, and getTotalAmount sums quantity times price. The list is
 * public and getCartItems returns it directly, so every caller shares and can change the same
 * cart.
 */
package com.belrorex.ebisx_android.cart;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class CartManager {
    public static ArrayList<CartItem> cartItems = new ArrayList<>();
    private static Integer currentCartId = null;
    private static final String BASE_URL = "https://your-api.com";
    private static final OkHttpClient client = new OkHttpClient();
    private static String currentCartCustomer = "";
    private static String currentCartDate = "";

    // Clear cart
    public static void clearCart() {
        // Only the items and the id are reset; customer and date keep their last values until set
        // again.
        cartItems.clear();
        currentCartId = null;
    }

    // Set cart ID
    public static void setCartId(int id) {
        currentCartId = id;
    }
    public static Integer getCartId() {
        return currentCartId;
    }

    // Set customer
    public static void setCartCustomer(String customerid) {
        currentCartCustomer = customerid;
    }

    // Set Date
    public static void setCartDate(String cartdate) {
        currentCartDate = cartdate;
    }

    //Get Customer
    public static String getCartCustomer() {
        return currentCartCustomer;
    }

    //Get date
    public static String getCartDate() {
        return currentCartDate;
    }

    // Add item to cart, or increase its quantity by 1 if already present
    public static void addToCart(CartItem item) {

        // Force qty = 1 for first entry
        if (item.getQty() <= 0) {
            // The passed item's qty is changed even when it is then merged. A merge adds exactly
            // one, not the incoming qty: an entry at 2 becomes 3 whatever qty the new item
            // carried, and the new object is not kept.
            item.setQty(1);
        }

        for (CartItem i : cartItems) {
            if (i.getItemid().equals(item.getItemid())) {
                // Increase by +1 instead of adding again
                 i.setQty(i.getQty() +1);
                 return;
            }
        }
          cartItems.add(item);
    }

    // Get all items
    public static List<CartItem> getCartItems() {
        return cartItems;
    }

    // Increase quantity
    public static void increaseQuantity(CartItem item) {
        for (CartItem i : cartItems) {
            if (i.getItemid().equals(item.getItemid())) {
                i.setQty(i.getQty() + 1);
                break;
            }
        }
    }

    // Decrease quantity
    public static void decreaseQuantity(CartItem item) {
        for (CartItem i : cartItems) {
            if (i.getItemid().equals(item.getItemid())) {

                double newQty = i.getQty() - 1;

                if (newQty <= 0) {
                    // Removing inside the for-each works only because the loop breaks right after;
                    // going on would throw ConcurrentModificationException. Example: qty 1 gives 0
                    // and the entry goes; qty 2.5 gives 1.5 and stays; qty 0.5 gives -0.5 and
                    // goes.
                    cartItems.remove(i);   // remove only from list
                } else {
                    i.setQty(newQty);
                }

                break;
            }
        }
    }

    // Compute total
    public static double getTotalAmount() {
        // An empty cart gives 0; items 2 × 10.0 and 1 × 5.5 give 25.5.
        double total = 0;
        for (CartItem item : cartItems) {
            double price = 0;
            try { price = item.getPrice(); } catch (Exception e) {}
            total += item.getQty() * price;
        }
        return total;
    }

    // Add item as-is, without merging
    public static void addItemRaw(CartItem item) {
        // Allows two entries with the same item id; the quantity methods then act only on the
        // first of them.
        cartItems.add(item);
    }

}
