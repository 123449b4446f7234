/*
 * Covers the admin tender types list and its card. It checks dropdown loading, the messages a
 * refused save gives, and an add whose next save updates the same record. It also checks edit and
 * delete, a refresh during paging, two quick deletes, and a card opened with no session. tenders()
 * counts rows in the stub's tendertypes table, so each save or delete is checked in storage as
 * well as on screen.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import stub.Db;

public class TenderTypesTest extends CatalogTest {

    /**
     * Db.scalar returns a Number, so the count goes through longValue whatever its concrete type.
     */
    private static long tenders() throws Exception {
        return ((Number) Db.scalar("SELECT COUNT(*) FROM tendertypes")).longValue();
    }

    @Test
    public void adminAddsATenderTypeAndItsNextSaveUpdatesTheSameRecord() throws Exception {
        AdminTenderTypesActivity list = open(R.id.llTenders, AdminTenderTypesActivity.class);
        assertEquals(2, rows(list));
        click(list, R.id.btnNew);
        TenderCardActivity card = follow(list, TenderCardActivity.class);
        // Waiting for the tender group dropdown marks the dropdown replies as arrived; the account
        // list then holds 2 entries.
        waitFor("the dropdowns", () -> dropdown(card, R.id.spinnerTenderGroup) != null);
        assertEquals(2, dropdown(card, R.id.spinnerAccount).getCount());
        type(card, R.id.txtName, "GCASH");
        // With only the name filled, the save is refused for the missing tender type.
        assertEquals("Select Tender Type", refusedSave(card));
        type(card, R.id.spinnerType, "PAYMENT");
        type(card, R.id.spinnerAccount, "Cash in Bank");
        type(card, R.id.spinnerTenderGroup, "EWALLET");
        save(card, "Tender Type Saved!");
        assertEquals("GCASH", text(card, R.id.txtName));
        // The two stored tenders plus the new one make 3.
        assertEquals(3, tenders());

        // Renaming and saving again on the same card keeps the count at 3, so the second save
        // updated the record instead of adding one.
        type(card, R.id.txtName, "GCash");
        save(card, "Tender Type Saved!");
        assertEquals(3, tenders());
        JSONObject saved = Db.row("SELECT payment_type, account, tendergroup FROM tendertypes WHERE tender_name = 'GCash'");
        // Rebuilds a JSONObject from only the three columns, in the order the expected string
        // lists them, so that one comparison checks all three values.
        assertEquals("{\"payment_type\":\"PAYMENT\",\"account\":\"Cash in Bank\",\"tendergroup\":\"EWALLET\"}",
                new JSONObject().put("payment_type", saved.get("payment_type")).put("account", saved.get("account"))
                        .put("tendergroup", saved.get("tendergroup")).toString());
    }

    @Test
    public void editShowsTheTenderTypeAndDeleteRemovesIt() throws Exception {
        AdminTenderTypesActivity list = open(R.id.llTenders, AdminTenderTypesActivity.class);
        clickRow(list, 0, R.id.btnEdit);
        TenderCardActivity card = follow(list, TenderCardActivity.class);
        waitFor("the tender type", () -> text(card, R.id.txtName).equals("CASH"));
        assertEquals("Cash on Hand", text(card, R.id.spinnerAccount));
        // A single space counts as an empty name, and the save is refused.
        type(card, R.id.txtName, " ");
        assertEquals("Enter Tender Name", refusedSave(card));

        // Row 1 is CHARGE; deleting it leaves one row on screen and one in storage.
        clickRow(list, 1, R.id.btnDelete);
        confirm();
        waitFor("the row to go", () -> rows(list) == 1);
        assertEquals(1, tenders());
        assertEquals(0L, ((Number) Db.scalar("SELECT COUNT(*) FROM tendertypes WHERE tender_name = 'CHARGE'")).longValue());
    }

    /** A refresh while page 2 is on its way starts over at page 1. */
    @Test
    public void aRefreshDuringAPageLoadStartsOver() throws Exception {
        // i from 10 to 32 adds 23 tenders, enough to need a second page.
        for (int i = 10; i < 33; i++) {
            Db.exec("INSERT INTO tendertypes (db_name, tender_name) VALUES ('ebisx_demo', ?)", "TENDER " + i);
        }
        AdminTenderTypesActivity list = open(R.id.llTenders, AdminTenderTypesActivity.class);
        refreshWhilePage2IsOnItsWay(list, list.client, c -> list.client = c);
    }

    /** The second of two deletes confirmed before the first reply removes its own row. */
    @Test
    public void twoQuickDeletesRemoveTheirOwnRows() {
        deleteTwoRowsAtOnce(open(R.id.llTenders, AdminTenderTypesActivity.class), "tendertypes");
    }

    /** After a logout cleared the preferences, the card goes to login instead of crashing. */
    @Test
    public void theCardOpenedWithNoSessionGoesToLogin() {
        // The card is opened with a "tenderid" extra while there is no session.
        goesToLoginWithNoSession(TenderCardActivity.class, "tenderid");
    }
}
