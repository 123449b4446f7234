/*
 * Exercises the POS cart against the stub backend: a pending cart's lines are edited and tendered,
 * an empty cart is refused, and the admin's home tiles open the cart lists. CartManager's merge
 * and remove rules are also checked on their own. The tender test reads the cart back from the
 * database to show that the edits were saved by the time the tender screen opened.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.cart.CartItem;
import com.belrorex.ebisx_android.cart.CartManager;

import org.json.JSONArray;
import org.junit.Test;

import stub.Db;

/** The cart screen, the cart lists, and CartManager's rules. */
public class CartTest extends PosTest {

    @Test
    public void aPendingCartLoadsItsLinesIsEditedSavedAndTendered() throws Exception {
        CartActivity cart = openPendingCart(1001);
        RecyclerView rv = list(cart, R.id.cartRecycler);
        waitForRows(cart, R.id.cartRecycler, 2);
        assertEquals("Customer: Juan Dela Cruz", text(cart, R.id.txtCartCustomer));
        assertEquals("TOTAL: ₱140.00", text(cart, R.id.txtCartTotal));

        // Row 0 goes from 2 to 3 at 55 each (165 / 3), so its line total becomes 165.00; the
        // earlier total of 140 held 110 for this row and 30 for the other.
        row(rv, 0).findViewById(R.id.btnPlus).performClick();
        assertEquals("3", ((android.widget.TextView) row(rv, 0).findViewById(R.id.cartQty)).getText().toString());
        assertEquals("₱165.00", ((android.widget.TextView) row(rv, 0).findViewById(R.id.cartTotalPrice)).getText().toString());
        // Row 1 held a single unit, so one minus removes the line and leaves 165.00 as the cart
        // total.
        row(rv, 1).findViewById(R.id.btnMinus).performClick();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("TOTAL: ₱165.00", text(cart, R.id.txtCartTotal));

        click(cart, R.id.btnTender);
        TendersActivity tenders = awaitStart(cart, TendersActivity.class);
        Intent sent = tenders.getIntent();
        assertEquals(1001, sent.getIntExtra("cart_id", -1));
        // A subtotal of 147.32 plus tax of 17.68 makes the 165.00 sent as total sales, so the tax
        // is part of the total rather than added to it.
        assertEquals(165.0, sent.getDoubleExtra("totalsales", 0), 0.001);
        assertEquals(17.68, sent.getDoubleExtra("totaltax", 0), 0.001);
        assertEquals(147.32, sent.getDoubleExtra("totalsub", 0), 0.001);
        assertEquals("NONE", sent.getStringExtra("discount_type"));
        assertTrue(sent.hasExtra("cart_type"));
        JSONArray lines = Db.rows("SELECT itemid, qty FROM cart_lines WHERE cart_id = ?", 1001);
        assertEquals(1, lines.length());
        assertEquals(3, lines.getJSONObject(0).getInt("qty"));
        assertEquals(165.0, ((Number) Db.scalar("SELECT grand_total FROM carts WHERE cart_id = ?", 1001)).doubleValue(), 0.001);
    }

    @Test
    public void anEmptyCartIsNotTendered() {
        CartActivity cart = launch(CartActivity.class);
        click(cart, R.id.btnTender);
        assertEquals("Cart is empty!", latestToast());
        assertEquals(null, started(cart));
    }

    @Test
    public void theAdminsTilesListEachKindOfCart() {
        MainActivity main = home("admin@ebisx.example", "admin123", MainActivity.class);
        // Each pair is a tile and the number of carts its list must show. The first row of each
        // list must carry the matching id below, and cart 1004 heads two lists.
        Object[][] tiles = {{R.id.cardOrders, 2}, {R.id.cardPostedSales, 2}, {R.id.cardSales, 1}, {R.id.cardReceivables, 1}};
        String[] first = {"Cart #1002", "Cart #1004", "Cart #1003", "Cart #1004"};
        for (int i = 0; i < tiles.length; i++) {
            click(main, (Integer) tiles[i][0]);
            CartListActivity carts = follow(main, CartListActivity.class);
            waitForRows(carts, R.id.recyclerCarts, (Integer) tiles[i][1]);
            View r = row(list(carts, R.id.recyclerCarts), 0);
            assertEquals(first[i], ((android.widget.TextView) r.findViewById(R.id.txtCartId)).getText().toString());
        }
    }

    @Test
    public void cartManagerMergesByItemAndDropsALineAtZero() {
        CartItem coffee = new CartItem("Iced Coffee", "Iced coffee", 55, 0, 0, "", "", 0, 0);
        CartManager.addToCart(coffee);
        assertEquals(1.0, coffee.getQty(), 0);
        // A second item of the same kind merges into the first line. Its 5 is not added: the
        // existing line only goes from 1 to 2.
        CartItem again = new CartItem("Iced Coffee", "Iced coffee", 55, 5, 0, "", "", 0, 0);
        CartManager.addToCart(again);
        assertEquals(1, CartManager.getCartItems().size());
        assertEquals(2.0, coffee.getQty(), 0);

        CartManager.addItemRaw(new CartItem("Potato Chips", "Chips", 12.5, 2, 25, "", "", 0, 0));
        // Two units at 55 make 110, and the 25 of the raw line brings the total to 135.
        assertEquals(135.0, CartManager.getTotalAmount(), 0.001);
        CartManager.increaseQuantity(again);
        assertEquals(3.0, coffee.getQty(), 0);
        // Three decreases take the line from 3 to 0, which removes it. The one line left is the
        // raw one, so the total drops to 25.
        CartManager.decreaseQuantity(coffee);
        CartManager.decreaseQuantity(coffee);
        CartManager.decreaseQuantity(coffee);
        assertEquals(1, CartManager.getCartItems().size());
        assertNotSame(coffee, CartManager.getCartItems().get(0));
        assertEquals(25.0, CartManager.getTotalAmount(), 0.001);
    }
}
