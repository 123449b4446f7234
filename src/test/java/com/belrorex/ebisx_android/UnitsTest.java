/*
 * Drives the units screens against the stub server's H2 data and checks each outcome twice: on
 * screen (toasts, row counts, hidden buttons, the spinner) and in the units table through Db. The
 * saveUnit helper holds the flow that adding and renaming share: open a card, type a name, save,
 * accept the prompt, then wait on the card's client. The tests rely on the seed giving the
 * signed-in tenant two units, BOX in the first row and PCS among them, and on each test starting
 * from that seed.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import java.util.Arrays;

import stub.Db;

public class UnitsTest extends MasterDataTest {

    /**
     * New is clicked on the list itself; any other button is clicked in row 0, so Edit always
     * opens the first row's card. The card is returned so callers can inspect it after the save.
     */
    private static UnitCardActivity saveUnit(UnitsActivity list, int button, String name) {
        if (button == R.id.btnNew) {
            click(list, button);
        } else {
            clickRow(list, 0, button);
        }
        UnitCardActivity card = follow(list, UnitCardActivity.class);
        type(card, R.id.txtName, name);
        click(card, R.id.btnSave);
        confirm();
        // Settling the card's client here means the caller's next latestToast() belongs to this
        // save's reply.
        settle(card.client);
        return card;
    }

    @Test
    public void addsRenamesAndDeletesUnits() throws Exception {
        UnitsActivity a = open(R.id.llUnits, UnitsActivity.class);
        assertEquals(2, rows(a));
        click(a, R.id.btnNew);
        UnitCardActivity blank = follow(a, UnitCardActivity.class);
        // Saving with no name typed must be refused on the card.
        click(blank, R.id.btnSave);
        assertEquals("Enter Unit Name", latestToast());

        saveUnit(a, R.id.btnNew, "KG");
        assertEquals("Unit Saved!", latestToast());
        UnitCardActivity edit = saveUnit(a, R.id.btnEdit, "CASE");
        assertEquals("Unit Saved!", latestToast());
        assertTrue(gone(edit, R.id.progressBar));
        // The old name is gone, so Edit renamed BOX in place rather than adding a row.
        assertNull(Db.scalar("SELECT 1 FROM units WHERE unitid = 'BOX'"));
        refresh(a);
        settle(a.client);
        // 2 seeded units + KG = 3; the rename adds no row.
        assertEquals(3, rows(a));

        // Row 0 is now CASE; waitFor polls until the count drops back to 2, leaving KG.
        clickRow(a, 0, R.id.btnDelete);
        confirm();
        waitFor("the row to go", () -> rows(a) == 2);
        assertNull(Db.scalar("SELECT 1 FROM units WHERE unitid = 'CASE'"));
        assertNotNull(Db.scalar("SELECT 1 FROM units WHERE unitid = 'KG'"));
    }

    /** A name that is already a unit is refused by the stub, and the card says so. */
    @Test
    public void aRefusedSaveIsNotReportedAsSaved() throws Exception {
        UnitsActivity a = open(R.id.llUnits, UnitsActivity.class);
        saveUnit(a, R.id.btnNew, "PCS");
        assertEquals("Insert Failed!", latestToast());
    }

    /** An empty reply ends the list; a refresh asks again and its spinner stops. */
    @Test
    public void refreshAfterAnEmptyListFetchesAgain() throws Exception {
        // Deletes units of every tenant, so the first fetch comes back empty.
        Db.exec("DELETE FROM units");
        SalesSettingsActivity s = settings("admin@ebisx.example", "admin123");
        click(s, R.id.llUnits);
        UnitsActivity a = follow(s, UnitsActivity.class);
        settle(a.client);
        assertEquals(0, rows(a));
        // Added behind the screen's back; only a refresh can show it.
        Db.exec("INSERT INTO units (db_name, unitid) VALUES ('ebisx_demo', 'KG')");
        refresh(a);
        settle(a.client);
        assertEquals(1, rows(a));
        assertFalse(refreshing(a));
    }

    /** New, Edit and Delete show for Administrator and Standard only. */
    @Test
    public void onlyAdministratorAndStandardMayChangeMasterData() throws Exception {
        SalesSettingsActivity s = settings("standard@ebisx.example", "standard123");
        click(s, R.id.llUnits);
        UnitsActivity units = follow(s, UnitsActivity.class);
        waitFor("the units", () -> list(units).getChildCount() > 0);
        assertFalse(gone(units, R.id.btnNew));
        assertEquals(2, rowButtonsShown(units));

        // Clears the stored preferences so the standard user's session does not carry over to the
        // supervisor's sign-in.
        prefs().edit().clear().commit();
        signIn("supervisor@ebisx.example", "supervisor123");
        for (Class<? extends Activity> screen : Arrays.asList(AdminCategoriesActivity.class, UnitsActivity.class,
                TaxesActivity.class, AdminCostCentersActivity.class)) {
            Activity a = launch(screen);
            waitFor(screen.getSimpleName() + "'s rows", () -> list(a).getChildCount() > 0);
            assertTrue(gone(a, R.id.btnNew));
            assertEquals(0, rowButtonsShown(a));
        }
    }

    /** The units of a refresh land on the main thread. */
    @Test
    public void unitsLandOnTheMainThread() throws Exception {
        UnitsActivity a = open(R.id.llUnits, UnitsActivity.class);
        settle(a.client);
        refresh(a);
        waitForCallsOffTheMainThread(a.client);
        // While the reply is still held off the main thread, the list must still show 0 rows; the
        // 2 seeded units may appear only after settle.
        assertEquals("rows changed off the main thread", 0, rows(a));
        settle(a.client);
        assertEquals(2, rows(a));
    }

    /** The second of two deletes confirmed before the first reply removes its own row. */
    @Test
    public void twoQuickDeletesRemoveTheirOwnRows() {
        deleteTwoRowsAtOnce(open(R.id.llUnits, UnitsActivity.class), "units");
    }
}
