/*
 * Runs the cashier's and administrator's sales screens against the stub server. Choosing a
 * customer stores a cart row, and the customer list pages, searches and refreshes. Categories lead
 * to items that go into the CartManager cart. Several steps hold a page-2 or refresh reply with
 * holding and a latch. This checks that the newer query wins and that rows reach the adapter only
 * on the main thread.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrorex.ebisx_android.cart.CartItem;
import com.belrorex.ebisx_android.cart.CartManager;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import stub.Db;

/** Starting a sale on a customer, browsing categories and items into the cart. */
public class SaleTest extends PosTest {

    @Test
    public void sellPicksACustomerAndOpensTheNewCart() throws Exception {
        CashierMenuActivity menu = cashier();
        click(menu, R.id.btnSell);
        CustomersActivity customers = follow(menu, CustomersActivity.class);
        waitForRows(customers, R.id.recyclerCustomers, 2);

        click(customers, R.id.btnViewCart);
        // With no cart started, the view-cart button only shows a toast.
        assertEquals("Cart is empty!", latestToast());

        View juan = row(list(customers, R.id.recyclerCustomers), 0);
        ((EditText) juan.findViewById(R.id.etCustomername)).setText("Juan D. Cruz");
        juan.findViewById(R.id.btnAddToCart).performClick();
        CartActivity shown = awaitStart(customers, CartActivity.class);
        assertTrue(shown.getIntent().hasExtra("cart_type"));
        assertEquals(1006, shown.getIntent().getIntExtra("cart_id", -1));

        // The server row is read directly, which proves the typed name, customer id 2 and the
        // cashier's center were stored and not only shown.
        JSONObject cart = Db.row("SELECT customer, customername, usercenter, status FROM carts WHERE cart_id = ?", 1006);
        assertEquals("2", cart.getString("customer"));
        assertEquals("Juan D. Cruz", cart.getString("customername"));
        assertEquals("Main Branch", cart.getString("usercenter"));
        waitFor("the cart's header", () -> text(shown, R.id.txtCartCustomer).equals("Customer: Juan D. Cruz"));
        assertEquals("Cart #1006", text(shown, R.id.txtCartId));
    }

    @Test
    public void customersPageOnScrollSearchAndRefresh() throws Exception {
        // 25 buyers plus the 2 seeded customers make 27: a first page of 20, then 7 more on
        // scroll.
        for (int i = 1; i <= 25; i++) {
            Db.exec("INSERT INTO customers (db_name, customer_name) VALUES (?, ?)", "ebisx_demo", String.format("Buyer %02d", i));
        }
        CashierMenuActivity menu = cashier();
        click(menu, R.id.btnSell);
        CustomersActivity customers = follow(menu, CustomersActivity.class);
        RecyclerView rv = list(customers, R.id.recyclerCustomers);
        waitForRows(customers, R.id.recyclerCustomers, 20);
        settled(customers);
        scrollToEnd(rv);
        waitForRows(customers, R.id.recyclerCustomers, 27);
        // A second scroll to the end, once all 27 rows are in, must not add rows.
        scrollToEnd(rv);
        settled(customers);
        assertEquals(27, rv.getAdapter().getItemCount());

        EditText search = customers.findViewById(R.id.searchBox);
        // The search ignores case: "buyer 1" matches Buyer 10 to Buyer 19, which is ten rows,
        // while Buyer 01 does not contain it.
        search.setText("buyer 1");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(customers, R.id.recyclerCustomers, 10);
        settled(customers);
        search.setText("juan");
        ((TextInputLayout) customers.findViewById(R.id.searchLayout)).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        waitForRows(customers, R.id.recyclerCustomers, 1);
        settled(customers);

        search.setText("");
        SwipeRefreshLayout swipe = customers.findViewById(R.id.swipeRefresh);
        pull(swipe);
        // With the search box empty, a pull refresh goes back to the first page of 20.
        waitFor("the refreshed first page", () -> !swipe.isRefreshing() && rv.getAdapter().getItemCount() == 20);
        settled(customers);

        // A search while page 2 is on its way shows only the new query, and only the main thread fills the list.
        CountDownLatch page2 = new CountDownLatch(1);
        // holding wraps the client so that any page=2 request waits on the latch. The scroll asks
        // for page 2 and the search is fired before page 2 is released.
        customers.client = holding(customers.client, "page=2", page2);
        scrollToEnd(rv);
        search.setText("juan");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        page2.countDown();
        waitForCallsOffTheMainThread(customers.client);
        // Once the calls end the list is still empty, so neither reply wrote to the adapter from
        // its worker thread. After that only the one "juan" row shows, and the late page 2 is
        // dropped.
        assertEquals("rows changed off the main thread", 0, rv.getAdapter().getItemCount());
        waitForRows(customers, R.id.recyclerCustomers, 1);
        settled(customers);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void categoriesOpenTheirItemsWhichGoIntoTheCart() throws Exception {
        CashierMenuActivity menu = cashier();
        click(menu, R.id.cardCategories);
        CategoriesActivity categories = follow(menu, CategoriesActivity.class);
        // The cashier sees three categories and no New button.
        waitForRows(categories, R.id.recyclerCarts, 3);
        assertEquals(View.GONE, categories.findViewById(R.id.btnNew).getVisibility());
        RecyclerView rv = list(categories, R.id.recyclerCarts);
        assertEquals("ALL", ((android.widget.TextView) row(rv, 0).findViewById(R.id.txtCategory)).getText().toString());
        row(rv, 2).performClick();

        ItemsActivity items = follow(categories, ItemsActivity.class);
        waitForRows(items, R.id.recyclerItems, 1);
        View chips = row(list(items, R.id.recyclerItems), 0);
        assertEquals("Potato Chips", ((android.widget.TextView) chips.findViewById(R.id.txtItemName)).getText().toString());
        chips.findViewById(R.id.btnAddToCart).performClick();
        chips.findViewById(R.id.btnAddToCart).performClick();

        assertEquals(1, CartManager.getCartItems().size());
        CartItem line = CartManager.getCartItems().get(0);
        assertEquals("Potato chips, 60 g", line.getDescription());
        // Two taps on the same item make one cart line of quantity 2, and a total of 60 means 30
        // each.
        assertEquals(2.0, line.getQty(), 0);
        assertEquals(60.0, CartManager.getTotalAmount(), 0.001);

        click(items, R.id.btnViewCart);
        CartActivity cart = follow(items, CartActivity.class);
        assertEquals("TOTAL: ₱60.00", text(cart, R.id.txtCartTotal));

        // A refresh's rows reach the list on the main thread only.
        Db.exec("INSERT INTO categories (db_name, itemgroupid) VALUES ('ebisx_demo', 'Frozen')");
        pull(categories.findViewById(R.id.swipeRefresh));
        waitForCallsOffTheMainThread(categories.client);
        // The new category's reply has arrived, but the count stays 3 until that reply is handed
        // to the main thread.
        assertEquals("rows changed off the main thread", 3, rv.getAdapter().getItemCount());
        waitForRows(categories, R.id.recyclerCarts, 4);
    }

    @Test
    public void allItemsForTheItemsTileAndNewCategoryForTheAdmin() throws Exception {
        // Twenty extra items at price 1 push the item list past its first page of 20, so a page 2
        // exists to be held.
        for (int i = 1; i <= 20; i++) {
            Db.exec("INSERT INTO items (db_name, itemid, description, price) VALUES ('ebisx_demo', ?, ?, 1)",
                    String.format("Z%02d", i), String.format("Zest %02d", i));
        }
        MainActivity main = home("admin@ebisx.example", "admin123", MainActivity.class);
        click(main, R.id.cardItems);
        ItemsActivity items = follow(main, ItemsActivity.class);
        waitForRows(items, R.id.recyclerItems, 20);
        settled(items);

        // A search while page 2 is on its way shows only the new query.
        CountDownLatch page2 = new CountDownLatch(1);
        items.client = holding(items.client, "page=2", page2);
        scrollToEnd(list(items, R.id.recyclerItems));
        EditText search = items.findViewById(R.id.searchBox);
        search.setText("chips");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        page2.countDown();
        waitForRows(items, R.id.recyclerItems, 1);
        settled(items);
        // The always-true wait lets queued main-thread work run, so a late page-2 reply would
        // already be in the count below.
        waitFor("the replies to be shown", () -> true);
        assertEquals(1, list(items, R.id.recyclerItems).getAdapter().getItemCount());

        click(main, R.id.cardCategories);
        CategoriesActivity categories = follow(main, CategoriesActivity.class);
        waitForRows(categories, R.id.recyclerCarts, 3);
        click(categories, R.id.btnNew);
        Intent card = org.robolectric.Shadows.shadowOf(categories).getNextStartedActivity();
        assertEquals(CategoryCardActivity.class.getName(), card.getComponent().getClassName());
        // For the administrator the New button shows and opens CategoryCardActivity with an empty
        // itemgroupid extra.
        assertEquals("", card.getStringExtra("itemgroupid"));
    }
}
