/*
 * Tests of the admin cost center list and its card, built on MasterDataTest helpers. save opens
 * the card either through the New button or through a button on the first row, types a name and
 * taps Save; callers then confirm and wait for the card's client. Counts are read from the
 * costcenters table with centers.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;


import stub.Db;

public class CostCentersAdminTest extends MasterDataTest {

    private static CostCenterCardActivity save(AdminCostCentersActivity list, int button, String name) {
        // Any button other than btnNew is taken as a button on row 0.
        if (button == R.id.btnNew) {
            click(list, button);
        } else {
            clickRow(list, 0, button);
        }
        CostCenterCardActivity card = follow(list, CostCenterCardActivity.class);
        type(card, R.id.etName, name);
        click(card, R.id.btnSave);
        return card;
    }

    private static int centers() throws Exception {
        return ((Number) Db.scalar("SELECT COUNT(*) FROM costcenters")).intValue();
    }

    @Test
    public void addsRenamesAndDeletesCostCenters() throws Exception {
        // 20 added centers on top of the 3 seeded make 23, more than the 20 rows the first page
        // shows.
        for (int i = 10; i < 30; i++) {
            Db.exec("INSERT INTO costcenters (db_name, costcenter_id) VALUES ('ebisx_demo', ?)", "Center " + i);
        }
        AdminCostCentersActivity a = open(R.id.llCenters, AdminCostCentersActivity.class);
        settle(a.client);
        assertEquals(20, rows(a));
        assertTrue(gone(a, R.id.progressBar));

        // A blank name is refused with a toast before any confirm dialog, so no confirm follows.
        save(a, R.id.btnNew, " ");
        assertEquals("Enter Cost Center", latestToast());
        CostCenterCardActivity card = save(a, R.id.btnNew, "East Branch");
        confirm();
        settle(card.client);
        assertEquals("East Branch saved!", latestToast());
        card = save(a, R.id.btnEdit, "Head Office");
        confirm();
        settle(card.client);
        assertEquals("Head Office saved!", latestToast());
        assertNotNull(Db.scalar("SELECT 1 FROM costcenters WHERE costcenter_id = 'Head Office'"));
        // 23 plus East Branch makes 24; the rename changes an existing row and adds none.
        assertEquals(24, centers());

        clickRow(a, 1, R.id.btnDelete);
        confirm();
        // Deleting row 1 leaves 19 rows shown and 23 centers in the table.
        waitFor("the row to go", () -> rows(a) == 19);
        assertEquals(23, centers());
    }

    /**
     * A refresh while page 2 is on its way starts over at page 1, pages land on the main thread,
     * and a delete answered while a refresh is on its way takes no other row with it.
     */
    @Test
    public void aRefreshDuringAPageLoadOrADeleteStartsOverAndKeepsTheRightRows() throws Exception {
        for (int i = 10; i < 30; i++) {
            Db.exec("INSERT INTO costcenters (db_name, costcenter_id) VALUES ('ebisx_demo', ?)", "Center " + i);
        }
        AdminCostCentersActivity a = open(R.id.llCenters, AdminCostCentersActivity.class);
        // Each setter lambda lets the shared helper swap the activity's client for one that holds
        // chosen requests back.
        refreshWhilePage2IsOnItsWay(a, a.client, c -> a.client = c);
        refreshWhileADeleteIsOnItsWay(a, a.client, c -> a.client = c, "Center deleted");
        // 20 added plus 3 seeded is 23; the single delete leaves 22.
        assertEquals(22, centers());
    }
}
