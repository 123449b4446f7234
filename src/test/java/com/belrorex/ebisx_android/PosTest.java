package com.belrorex.ebisx_android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The point of sale's tests: the way in as a cashier or an administrator, and list rows. */
public abstract class PosTest extends AppTest {

    /** Signs in, picks the first center (Main Branch) and answers the home screen it opens. */
    protected static <T extends Activity> T home(String email, String password, Class<T> type) {
        CostCenterActivity cc = (CostCenterActivity) signIn(email, password);
        RecyclerView centers = cc.findViewById(R.id.recyclerCostCenter);
        waitFor("the centers", () -> centers.getAdapter().getItemCount() == 3);
        row(centers, 0).findViewById(R.id.btnAddToCart).performClick();
        return follow(cc, type);
    }

    protected static CashierMenuActivity cashier() {
        return home("cashier@ebisx.example", "cashier123", CashierMenuActivity.class);
    }

    /** Lays the list out as a phone screen shows it. */
    protected static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
    }

    /** The shown row at {@code position}. */
    protected static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The user scrolls to the last row (the screen's scroll listener sees it). */
    protected static void scrollToEnd(RecyclerView rv) {
        layout(rv);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        layout(rv);
    }

    /** Waits until the screen has no page request in flight (its isLoading flag is down). */
    protected static void settled(Activity a) {
        waitFor("the page requests to end", () -> {
            try {
                java.lang.reflect.Field f = a.getClass().getDeclaredField("isLoading");
                f.setAccessible(true);
                return !f.getBoolean(a);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    protected static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    protected static void waitForRows(Activity a, int id, int n) {
        waitFor(n + " rows", () -> list(a, id).getAdapter().getItemCount() == n);
    }

    /** From the cashier's pending carts, opens the cart with that number. */
    protected static CartActivity openPendingCart(int cartId) {
        CashierMenuActivity menu = cashier();
        click(menu, R.id.cardSales);
        CartListActivity carts = follow(menu, CartListActivity.class);
        waitForRows(carts, R.id.recyclerCarts, 2);
        // Newest first: 1002, then 1001.
        row(list(carts, R.id.recyclerCarts), 1002 - cartId).performClick();
        CartActivity cart = follow(carts, CartActivity.class);
        waitFor("the cart's lines", () -> Integer.valueOf(cartId).equals(com.belrorex.ebisx_android.cart.CartManager.getCartId()));
        return cart;
    }

    protected static Intent started(Activity from) {
        return org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity();
    }
}
