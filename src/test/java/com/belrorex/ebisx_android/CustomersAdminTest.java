/*
 * Tests of the admin customer list and the customer card, built on CatalogTest helpers such as
 * open, dropdown, type, pickPhoto, save and refusedSave. The list starts with two seeded
 * customers. The tests add a customer with a photo and save it again, search, edit and delete,
 * check a refused save and an unreadable photo, and check refreshes that overtake a page load or a
 * delete.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;


import stub.Db;

public class CustomersAdminTest extends CatalogTest {

    private static long customers() throws Exception {
        return ((Number) Db.scalar("SELECT COUNT(*) FROM customers")).longValue();
    }

    @Test
    public void adminAddsACustomerWithAPhotoAndItsNextSaveUpdatesIt() throws Exception {
        AdminCustomersActivity list = open(R.id.cardCustomers, AdminCustomersActivity.class);
        assertEquals(2, rows(list));
        click(list, R.id.btnNew);
        CustomerCardActivity card = follow(list, CustomerCardActivity.class);
        // The card loads its account dropdowns itself, so nothing can be picked until they are
        // filled.
        waitFor("the dropdowns", () -> dropdown(card, R.id.spinnerCharge) != null);
        assertEquals(2, dropdown(card, R.id.spinnerCash).getCount());
        type(card, R.id.txtName, "Maria Santos");
        type(card, R.id.txtPhone, "0917");
        type(card, R.id.spinnerCash, "Cash in Bank");
        // With the charge account still empty, the save is refused with this message before any
        // photo is picked.
        assertEquals("Select Charge Account", refusedSave(card));
        type(card, R.id.spinnerCharge, "Accounts Receivable");
        pickPhoto(card);
        save(card, "Customer Saved!");
        assertEquals("Maria Santos", text(card, R.id.txtName));
        JSONObject saved = Db.row("SELECT customerid, imagelocation FROM customers WHERE customer_name = 'Maria Santos'");
        // A saved photo is stored as a path under uploads/.
        assertTrue(saved.getString("imagelocation").startsWith("uploads/"));

        type(card, R.id.txtAddress, "Quezon City");
        save(card, "Customer Saved!");
        // The second save updates the same customer instead of adding one: 2 seeded plus 1 makes
        // 3, and the customerid is unchanged.
        assertEquals(3, customers());
        JSONObject again = Db.row("SELECT customerid, customer_address FROM customers WHERE customer_name = 'Maria Santos'");
        assertEquals(saved.get("customerid"), again.get("customerid"));
        assertEquals("Quezon City", again.get("customer_address"));

        refresh(list);
        // A refresh brings the new customer into the list, and the wait also needs the spinner to
        // have stopped.
        waitFor("the new row", () -> rows(list) == 3 && !refreshing(list));
    }

    @Test
    public void searchEditShowsTheCustomerAndDeleteRemovesIt() throws Exception {
        AdminCustomersActivity list = open(R.id.cardCustomers, AdminCustomersActivity.class);
        settle(list.client);
        TextView search = list.findViewById(R.id.searchBox);
        search.setText("juan");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search for "juan" is sent with the search action and leaves one row.
        waitFor("the search", () -> rows(list) == 1);

        clickRow(list, 0, R.id.btnEdit);
        CustomerCardActivity card = follow(list, CustomerCardActivity.class);
        waitFor("the customer", () -> text(card, R.id.txtName).equals("Juan Dela Cruz"));
        assertEquals("juan@mail.example", text(card, R.id.txtEmail));
        assertEquals("Accounts Receivable", text(card, R.id.spinnerCharge));
        type(card, R.id.txtName, "");
        // Clearing the name makes the card refuse the save with this message.
        assertEquals("Enter Customer Name", refusedSave(card));

        clickRow(list, 0, R.id.btnDelete);
        confirm();
        waitFor("the row to go", () -> rows(list) == 0);
        // One of the 2 seeded customers remains after the delete.
        assertEquals(1, customers());
    }

    /**
     * A save the server turns down, with or without a photo, or a photo gone before the save: the
     * card says so and stops its spinner.
     */
    @Test
    public void aRefusedSaveOrAnUnreadablePhotoIsReportedAndStopsTheSpinner() throws Exception {
        AdminCustomersActivity list = open(R.id.cardCustomers, AdminCustomersActivity.class);
        click(list, R.id.btnNew);
        CustomerCardActivity card = follow(list, CustomerCardActivity.class);
        waitFor("the dropdowns", () -> dropdown(card, R.id.spinnerCharge) != null);
        type(card, R.id.txtName, "Maria Santos");
        type(card, R.id.txtAddress, "x".repeat(300)); // longer than the server keeps: it answers 500
        type(card, R.id.spinnerCash, "Cash in Bank");
        type(card, R.id.spinnerCharge, "Accounts Receivable");
        refusedThenUnreadablePhoto(card);
        // Neither failed save stored anything, so only the 2 seeded customers remain.
        assertEquals(2, customers());
    }

    /**
     * A refresh while page 2 is on its way starts over at page 1, and a delete answered while a
     * refresh is on its way takes no other row with it.
     */
    @Test
    public void aRefreshDuringAPageLoadOrADeleteStartsOverAndKeepsTheRightRows() throws Exception {
        // 20 added plus 2 seeded make 22 customers; the delete during the refresh leaves 21.
        for (int i = 10; i < 30; i++) {
            Db.exec("INSERT INTO customers (db_name, customer_name) VALUES ('ebisx_demo', ?)", "Customer " + i);
        }
        AdminCustomersActivity a = open(R.id.cardCustomers, AdminCustomersActivity.class);
        refreshWhilePage2IsOnItsWay(a, a.client, c -> a.client = c);
        refreshWhileADeleteIsOnItsWay(a, a.client, c -> a.client = c, "Customer deleted");
        assertEquals(21, customers());
    }
}
