/*
 * Checks the items admin list and its item card: adding an item with a photo, search, edit,
 * delete, paging by twenty, refused saves, calls overlapping a refresh, and the read-only view a
 * supervisor gets. open(), type(), save(), refusedSave() and the scroll and refresh helpers are
 * inherited. The list's public client field lets the tests wait on its HTTP calls or swap them.
 * Each test seeds or reads the stub database directly to check what the screens stored.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;


import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stub.Db;

public class ItemsAdminTest extends CatalogTest {

    /**
     * This reads the holder at that position as it is already laid out, without scrolling, so it
     * works only for rows on screen; for any other row the holder is null.
     */
    private static String rowText(AdminItemsActivity a, int position, int id) {
        return ((TextView) list(a).findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void adminAddsAnItemWithAPhotoAndTheListShowsIt() throws Exception {
        AdminItemsActivity list = open(R.id.cardItems, AdminItemsActivity.class);
        assertEquals(3, rows(list));
        click(list, R.id.btnNew);
        ItemCardActivity card = follow(list, ItemCardActivity.class);
        waitFor("the dropdowns", () -> dropdown(card, R.id.spinnerUnit) != null);
        assertEquals(2, dropdown(card, R.id.spinnerCategory).getCount());
        // An empty card is refused, and the message names the item name as the missing field.
        assertEquals("Enter Item Name", refusedSave(card));
        type(card, R.id.txtItemID, "Cappuccino");
        type(card, R.id.spinnerType, "Finish Product");
        type(card, R.id.spinnerCategory, "Beverages");
        type(card, R.id.spinnerUnit, "PCS");
        type(card, R.id.txtCost, "40");
        type(card, R.id.txtPrice, "80");
        pickPhoto(card);
        save(card, "Item Saved!");
        assertEquals("Cappuccino", text(card, R.id.txtItemID));

        // The stored image path must be a relative uploads/ path, and fetching it from the backend
        // must return a non-empty body, which shows the photo itself was uploaded.
        String photo = Db.row("SELECT imagelocation FROM items WHERE itemid = ?", "Cappuccino").getString("imagelocation");
        assertTrue(photo, photo.startsWith("uploads/"));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url("https://backend.example/" + photo).build()).execute()) {
            assertTrue(r.isSuccessful() && r.body().bytes().length > 0);
        }
        refresh(list);
        // The new item is expected first, at row 0, with its price shown as a double, 80.0.
        waitFor("the new row", () -> rows(list) == 4 && !refreshing(list));
        settle(list.client);
        assertEquals("Cappuccino", rowText(list, 0, R.id.txtItemName));
        assertEquals("80.0", rowText(list, 0, R.id.txtItemPrice));
    }

    @Test
    public void searchThenEditWithoutAPhotoKeepsTheStoredOneThenDelete() throws Exception {
        // A stored image is set first so that the edit without a photo can be checked to keep it.
        Db.exec("UPDATE items SET imagelocation = 'uploads/old.jpg' WHERE itemid = 'Potato Chips'");
        AdminItemsActivity list = open(R.id.cardItems, AdminItemsActivity.class);
        settle(list.client);
        TextView search = list.findViewById(R.id.searchBox);
        search.setText("chips");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> rows(list) == 1);

        clickRow(list, 0, R.id.btnEdit);
        ItemCardActivity card = follow(list, ItemCardActivity.class);
        waitFor("the item", () -> text(card, R.id.txtItemDesc).equals("Potato chips, 60 g"));
        assertEquals("Snacks", text(card, R.id.spinnerCategory));
        // A blank price is refused before saving.
        type(card, R.id.txtPrice, "");
        assertEquals("Input Item Selling Price", refusedSave(card));
        type(card, R.id.txtPrice, "35");
        save(card, "Item Saved!");
        JSONObject row = Db.row("SELECT price, imagelocation FROM items WHERE itemid = ?", "Potato Chips");
        assertEquals(35.0, row.getDouble("price"), 0.001);
        // No photo was picked, so the stored path must be unchanged.
        assertEquals("uploads/old.jpg", row.getString("imagelocation"));

        clickRow(list, 0, R.id.btnDelete);
        confirm();
        waitFor("the row to go", () -> rows(list) == 0);
        // The 3 seeded items less the deleted one leave 2.
        assertEquals(2L, ((Number) Db.scalar("SELECT COUNT(*) FROM items")).longValue());
    }

    @Test
    public void aSupervisorBrowsesItemsWithoutNewEditOrDelete() {
        Activity centers = signIn("supervisor@ebisx.example", "supervisor123");
        RecyclerView rv = centers.findViewById(R.id.recyclerCostCenter);
        waitFor("the cost centers", () -> rv.getChildCount() > 0);
        rv.getChildAt(0).findViewById(R.id.btnAddToCart).performClick();
        SupervisorMenuActivity menu = follow(centers, SupervisorMenuActivity.class);
        click(menu, R.id.fabProfile);
        SalesSettingsActivity s = follow(menu, SalesSettingsActivity.class);
        // The supervisor reaches the items list through sales settings instead of a dashboard
        // card.
        click(s, R.id.cardItems);
        AdminItemsActivity list = follow(s, AdminItemsActivity.class);
        waitFor("the rows", () -> list(list).getChildCount() == 3);
        assertTrue(gone(list, R.id.btnNew));
        assertEquals(0, rowButtonsShown(list));
    }

    @Test
    public void theListPagesByTwentyAndItsLastPageEndsPagingUntilARefresh() throws Exception {
        for (int i = 1; i <= 22; i++) {
            // String.format gives the ids Z01 to Z22, so with the 3 seeded items the list holds
            // 25: a page of 20 and one of 5.
            Db.exec("INSERT INTO items (db_name, itemid, price) VALUES ('ebisx_demo', ?, 1)", String.format("Z%02d", i));
        }
        AdminItemsActivity list = open(R.id.cardItems, AdminItemsActivity.class);
        settle(list.client);
        assertEquals(20, rows(list));
        scrollToEnd(list, list.client);
        assertEquals(25, rows(list));
        // The second page had fewer than 20 rows, so further scrolls fetch nothing and the count
        // stays at 25.
        scrollToEnd(list, list.client);
        scrollToEnd(list, list.client);
        assertEquals(25, rows(list));

        refresh(list);
        waitFor("the first page again", () -> rows(list) == 20 && !refreshing(list));
        // After the refresh, paging works again and the short page is fetched once more.
        scrollToEnd(list, list.client);
        assertEquals(25, rows(list));
    }

    /**
     * A save the server turns down, with or without a photo, or a photo gone before the save: the
     * card says so and stops its spinner.
     */
    @Test
    public void aRefusedSaveOrAnUnreadablePhotoIsReportedAndStopsTheSpinner() throws Exception {
        AdminItemsActivity list = open(R.id.cardItems, AdminItemsActivity.class);
        clickRow(list, 0, R.id.btnEdit);
        ItemCardActivity card = follow(list, ItemCardActivity.class);
        waitFor("the item", () -> text(card, R.id.txtItemDesc).equals("Iced coffee, 16 oz"));
        type(card, R.id.txtItemDesc, "x".repeat(300)); // longer than the server keeps: it answers 500
        refusedThenUnreadablePhoto(card);
        JSONObject row = Db.row("SELECT description FROM items WHERE itemid = ?", "Iced Coffee");
        // The refused save must leave the stored description as it was.
        assertEquals("Iced coffee, 16 oz", row.getString("description"));
    }

    /**
     * A refresh while page 2 is on its way starts over at page 1, and a delete answered while a
     * refresh is on its way takes no other row with it.
     */
    @Test
    public void aRefreshDuringAPageLoadOrADeleteStartsOverAndKeepsTheRightRows() throws Exception {
        for (int i = 1; i <= 22; i++) {
            Db.exec("INSERT INTO items (db_name, itemid, price) VALUES ('ebisx_demo', ?, 1)", String.format("Z%02d", i));
        }
        AdminItemsActivity a = open(R.id.cardItems, AdminItemsActivity.class);
        // The setter lambda lets the helper swap in its own client through the list's public
        // field.
        refreshWhilePage2IsOnItsWay(a, a.client, c -> a.client = c);
        assertEquals("Iced Coffee", rowText(a, 0, R.id.txtItemName));
        refreshWhileADeleteIsOnItsWay(a, a.client, c -> a.client = c, "Item deleted");
        // The 25 items less the one deleted during the refresh leave 24, so no other row was
        // removed.
        assertEquals(24L, ((Number) Db.scalar("SELECT COUNT(*) FROM items")).longValue());
    }
}
