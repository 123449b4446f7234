/*
 * Tests the admin category list and its card against the stub backend: search, edit, add and
 * delete write through to the categories table. Paging stops after an empty page until a refresh,
 * and a refresh during a page load starts over. Every master-data and catalog card opened without
 * a session sends the user to login.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

import stub.Db;

public class CategoriesAdminTest extends MasterDataTest {

    private static AdminCategoriesActivity categories() {
        return open(R.id.cardCategories, AdminCategoriesActivity.class);
    }

    @Test
    public void searchesAndEditsACategory() throws Exception {
        AdminCategoriesActivity a = categories();
        settle(a.client);
        assertEquals(2, rows(a));
        EditText box = a.findViewById(R.id.searchBox);
        box.setText("snack");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(a.client);
        assertEquals(1, rows(a));

        clickRow(a, 0, R.id.btnEdit);
        CategoryCardActivity card = follow(a, CategoryCardActivity.class);
        // Waits for the loaded name, the tax dropdown's choices and the hidden spinner together,
        // before any field is read.
        waitFor("the card and its dropdowns", () -> text(card, R.id.txtName).equals("Snacks")
                && card.spinnerTaxId.getAdapter() != null && gone(card, R.id.progressBar));
        assertEquals("Sales", text(card, R.id.spinnerIncomeAccount));
        assertEquals("VAT12", text(card, R.id.spinnerTaxId));
        type(card, R.id.spinnerCOGSAccount, "Cash on Hand");
        click(card, R.id.btnSave);
        confirm();
        waitFor("the save", () -> "Category Saved!".equals(latestToast()));
        assertEquals("Cash on Hand", Db.scalar("SELECT cogs_account FROM categories WHERE itemgroupid = 'Snacks'"));
    }

    /** A new category needs its fields; once saved, the card loads it back by the saved name. */
    @Test
    public void addsACategoryAndLoadsItBack() throws Exception {
        AdminCategoriesActivity a = categories();
        click(a, R.id.btnNew);
        CategoryCardActivity card = follow(a, CategoryCardActivity.class);
        waitFor("the dropdowns", () -> card.spinnerTaxId.getAdapter() != null);
        // The checks run in field order: an empty name is reported first, and only once the name
        // is filled does the missing income account get reported.
        click(card, R.id.btnSave);
        assertEquals("Enter Category Name", latestToast());
        type(card, R.id.txtName, "Frozen");
        click(card, R.id.btnSave);
        assertEquals("Select Income Account", latestToast());

        type(card, R.id.spinnerIncomeAccount, "Sales");
        type(card, R.id.spinnerInventoryAccount, "Merchandise Inventory");
        type(card, R.id.spinnerCOGSAccount, "Cost of Sales");
        type(card, R.id.spinnerTaxId, "NOVAT");
        click(card, R.id.btnSave);
        confirm();
        waitFor("the save", () -> "Category Saved!".equals(latestToast()));
        // After the save the card loads the category back. Letting its calls end and still finding
        // the same message and a hidden spinner shows that the reload raised no other message.
        settle(card.client);
        assertEquals("Category Saved!", latestToast());
        assertTrue(gone(card, R.id.progressBar));
        assertEquals("NOVAT", Db.scalar("SELECT tax_id FROM categories WHERE itemgroupid = 'Frozen'"));

        // The list opened before the add shows the new row only after a refresh: the 2 seeded
        // categories plus Frozen make 3.
        refresh(a);
        settle(a.client);
        assertEquals(3, rows(a));
    }

    @Test
    public void deletesACategory() throws Exception {
        AdminCategoriesActivity a = categories();
        clickRow(a, 0, R.id.btnDelete);
        confirm();
        // The first row is Beverages, so Beverages is the row that leaves the table.
        waitFor("the row to go", () -> rows(a) == 1);
        assertNull(Db.scalar("SELECT 1 FROM categories WHERE itemgroupid = 'Beverages'"));
    }

    /** Pages of 20: a short page still asks for the next; an empty page ends paging until a refresh. */
    @Test
    public void pagingEndsOnAnEmptyPage() throws Exception {
        // The 25 added groups plus the 2 seeded categories make 27 rows: a full page of 20, then a
        // short page of 7.
        for (int i = 10; i < 35; i++) {
            Db.exec("INSERT INTO categories (db_name, itemgroupid) VALUES ('ebisx_demo', ?)", "Group " + i);
        }
        AdminCategoriesActivity a = categories();
        settle(a.client);
        assertEquals(20, rows(a));
        scrollToEnd(a, a.client);
        assertEquals(27, rows(a));
        // This scroll asks for page 3, which comes back empty and ends paging.
        scrollToEnd(a, a.client);

        for (int i = 10; i < 50; i++) {
            Db.exec("INSERT INTO categories (db_name, itemgroupid) VALUES ('ebisx_demo', ?)", "Zone " + i);
        }
        // Forty more rows now exist, yet the scroll asks for nothing: paging stays ended until the
        // refresh reloads the first 20.
        scrollToEnd(a, a.client);
        assertEquals(27, rows(a));
        refresh(a);
        settle(a.client);
        assertFalse(refreshing(a));
        assertEquals(20, rows(a));
    }

    /** A refresh while page 2 is on its way starts over at page 1, and pages land on the main thread. */
    @Test
    public void aRefreshDuringAPageLoadStartsOverAndPagesLandOnTheMainThread() throws Exception {
        for (int i = 10; i < 33; i++) {
            Db.exec("INSERT INTO categories (db_name, itemgroupid) VALUES ('ebisx_demo', ?)", "Group " + i);
        }
        AdminCategoriesActivity a = categories();
        // The setter lets the shared helper swap in a client that holds the page 2 request. The 23
        // added plus the 2 seeded categories give 25 rows.
        refreshWhilePage2IsOnItsWay(a, a.client, c -> a.client = c);
    }

    /** The second of two deletes confirmed before the first reply removes its own row. */
    @Test
    public void twoQuickDeletesRemoveTheirOwnRows() {
        deleteTwoRowsAtOnce(categories(), "categories");
    }

    /** After a logout cleared the preferences, the master-data and catalog cards go to login instead of crashing. */
    @Test
    public void cardsOpenedWithNoSessionGoToLogin() {
        // This works with no sign-in because freshState cleared the preferences. Each card gets an
        // empty id in its own extra.
        goesToLoginWithNoSession(CategoryCardActivity.class, "itemgroupid");
        goesToLoginWithNoSession(TaxCardActivity.class, "tax_id");
        goesToLoginWithNoSession(UnitCardActivity.class, "unitid");
        goesToLoginWithNoSession(CostCenterCardActivity.class, "costcenter_id");
        goesToLoginWithNoSession(CustomerCardActivity.class, "customerid");
        goesToLoginWithNoSession(ItemCardActivity.class, "itemid");
    }
}
