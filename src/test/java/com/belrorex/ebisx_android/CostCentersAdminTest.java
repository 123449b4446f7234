package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import stub.Db;

public class CostCentersAdminTest extends MasterDataTest {

    private static CostCenterCardActivity save(AdminCostCentersActivity list, int button, String name) {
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
        for (int i = 10; i < 30; i++) {
            Db.exec("INSERT INTO costcenters (db_name, costcenter_id) VALUES ('ebisx_demo', ?)", "Center " + i);
        }
        AdminCostCentersActivity a = open(R.id.llCenters, AdminCostCentersActivity.class);
        settle(a.client);
        assertEquals(20, rows(a));
        assertTrue(gone(a, R.id.progressBar));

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
        assertEquals(24, centers());

        clickRow(a, 1, R.id.btnDelete);
        confirm();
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
        settle(a.client);
        CountDownLatch page2 = new CountDownLatch(1);
        a.client = holding(a.client, "page=2", page2);
        list(a).scrollToPosition(19);
        waitFor("page 2 to be asked for", () -> a.client.dispatcher().runningCallsCount() == 1);
        refresh(a);
        page2.countDown();
        waitForCallsOffTheMainThread(a.client);
        assertEquals("rows changed off the main thread", 0, rows(a));
        settle(a.client);
        assertEquals(20, rows(a));

        CountDownLatch page1 = new CountDownLatch(1);
        a.client = holding(a.client, "page=1&", page1);
        clickRow(a, 1, R.id.btnDelete);
        Dialog asked = ShadowDialog.getLatestDialog();
        confirm();
        // The tap on Confirm reaches the listener through the main looper: the delete goes out, then
        // the dialog closes, and its reply is left for after the refresh.
        while (asked.isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        refresh(a);
        waitFor("the delete", () -> "Center deleted".equals(latestToast()));
        page1.countDown();
        settle(a.client);
        assertEquals(20, rows(a));
        assertEquals(22, centers());
    }
}
