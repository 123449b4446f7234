/*
 * Exercises the tax list and its card through the inherited open, rows, clickRow, type and confirm
 * helpers, and checks the stub's taxes table after each save or delete. The two stored taxes back
 * the add, edit and delete tests. The paging and double-delete tests hand the screen to shared
 * helpers.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigDecimal;

import stub.Db;

public class TaxesTest extends MasterDataTest {

    /** A new tax needs its rate; once saved, the card loads it back by the saved id. */
    @Test
    public void addsATaxAndLoadsItBack() throws Exception {
        TaxesActivity a = open(R.id.llTaxes, TaxesActivity.class);
        assertEquals(2, rows(a));
        click(a, R.id.btnNew);
        TaxCardActivity card = follow(a, TaxCardActivity.class);
        // Waits for the accounts reply, so the dropdown has an adapter before values are typed
        // into the card.
        waitFor("the accounts", () -> card.spinnerTax_account.getAdapter() != null);
        type(card, R.id.txtTaxId, "VAT5");
        click(card, R.id.btnSave);
        // With only the id given, the card refuses the save and asks for the rate.
        assertEquals("Enter Tax Rate", latestToast());

        type(card, R.id.txtTaxRate, "5");
        type(card, R.id.spinnerTax_type, "Exclusive");
        type(card, R.id.spinnerVat_type, "VATABLE");
        type(card, R.id.spinnerTax_account, "Output VAT");
        type(card, R.id.spinnerPurchase_tax_account, "Output VAT");
        click(card, R.id.btnSave);
        confirm();
        waitFor("the save", () -> "Tax Type Saved!".equals(latestToast()));
        settle(card.client);
        assertEquals("Tax Type Saved!", latestToast());
        // The rate typed as "5" reads back as "5.0", so the field shows the reloaded tax rather
        // than the text that was typed.
        assertEquals("5.0", text(card, R.id.txtTaxRate));
        assertTrue(gone(card, R.id.progressBar));
        assertEquals("Exclusive", Db.scalar("SELECT tax_type FROM taxes WHERE tax_id = 'VAT5'"));
    }

    @Test
    public void editsAndDeletesATax() throws Exception {
        TaxesActivity a = open(R.id.llTaxes, TaxesActivity.class);
        clickRow(a, 1, R.id.btnEdit);
        TaxCardActivity card = follow(a, TaxCardActivity.class);
        waitFor("the tax", () -> text(card, R.id.txtTaxDesc).equals("Value added tax") && gone(card, R.id.progressBar));
        type(card, R.id.txtTaxRate, "3");
        click(card, R.id.btnSave);
        confirm();
        settle(card.client);
        // compareTo ignores scale, so a stored 3 in any scale equals 3.00, where equals would also
        // compare the scale.
        assertEquals(0, new BigDecimal("3.00").compareTo((BigDecimal) Db.scalar("SELECT tax_rate FROM taxes WHERE tax_id = 'VAT12'")));

        // Row 0 is the tax checked below; deleting it leaves 1 of the 2 rows.
        clickRow(a, 0, R.id.btnDelete);
        confirm();
        waitFor("the row to go", () -> rows(a) == 1);
        assertNull(Db.scalar("SELECT 1 FROM taxes WHERE tax_id = 'NOVAT'"));
    }

    /** A refresh while page 2 is on its way starts over at page 1, and pages land on the main thread. */
    @Test
    public void aRefreshDuringAPageLoadStartsOverAndPagesLandOnTheMainThread() throws Exception {
        // i runs from 10 to 32, adding 23 taxes to the 2 stored, so the list needs a second page.
        for (int i = 10; i < 33; i++) {
            Db.exec("INSERT INTO taxes (db_name, tax_id) VALUES ('ebisx_demo', ?)", "TAX" + i);
        }
        TaxesActivity a = open(R.id.llTaxes, TaxesActivity.class);
        // The setter lambda lets the helper put its holding client into the activity.
        refreshWhilePage2IsOnItsWay(a, a.client, c -> a.client = c);
    }

    /** The second of two deletes confirmed before the first reply removes its own row. */
    @Test
    public void twoQuickDeletesRemoveTheirOwnRows() {
        deleteTwoRowsAtOnce(open(R.id.llTaxes, TaxesActivity.class), "taxes");
    }
}
