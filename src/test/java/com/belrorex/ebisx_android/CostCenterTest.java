/*
 * Tests of the cost center pick that login opens for roles working in a center. centers signs in
 * and waits for the three seeded centers. row measures and lays out the list at a fixed 480 by
 * 1600 so that view holders exist for the visible rows. The tests cover a search, the pick storing
 * "usercenter" in prefs and opening each role's home, pull to refresh, that a refresh changes the
 * list only on the main thread, and a login with no centers at all.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stub.Db;

public class CostCenterTest extends AppTest {

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerCostCenter);
    }

    /** Signs in a role that works in a center: login opens the center pick, which lists the seed. */
    private static CostCenterActivity centers(String email, String password) {
        // These roles land on CostCenterActivity straight after login, so the cast holds only for
        // them.
        CostCenterActivity cc = (CostCenterActivity) signIn(email, password);
        waitFor("the centers", () -> list(cc).getAdapter().getItemCount() == 3);
        return cc;
    }

    /** The shown row at {@code position}, laid out as the screen draws it. */
    private static View row(RecyclerView rv, int position) {
        // Exact measure specs followed by a layout make the list create holders for the rows that
        // fit; without them the holder lookup below returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void cashierSearchesPicksACenterAndOpensTheCashierMenu() {
        CostCenterActivity cc = centers("cashier@ebisx.example", "cashier123");
        ((EditText) cc.findViewById(R.id.searchBox)).setText("north");
        RecyclerView rv = list(cc);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = row(rv, 0);
        assertEquals("North Branch", ((TextView) row.findViewById(R.id.txtCenterName)).getText().toString());
        // The row's btnAddToCart button is the pick action on this screen.
        row.findViewById(R.id.btnAddToCart).performClick();

        CashierMenuActivity menu = follow(cc, CashierMenuActivity.class);
        assertEquals("North Branch", prefs().getString("usercenter", ""));
        assertEquals("North Branch", text(menu, R.id.tvCenter));
        assertEquals("Cora Cashier", text(menu, R.id.tvName));
    }

    @Test
    public void eachCenterRoleOpensItsHomeAfterThePick() {
        Object[][] cases = {
                {"admin@ebisx.example", "admin123", MainActivity.class},
                {"standard@ebisx.example", "standard123", MainActivity.class},
                {"supervisor@ebisx.example", "supervisor123", SupervisorMenuActivity.class},
        };
        for (Object[] c : cases) {
            // Prefs are cleared before each role so the stored center and session come from this
            // sign in, not the one before.
            prefs().edit().clear().commit();
            CostCenterActivity cc = centers((String) c[0], (String) c[1]);
            row(list(cc), 0).findViewById(R.id.btnAddToCart).performClick();
            assertEquals("Main Branch", prefs().getString("usercenter", ""));
            // c[2] is the home expected for that role after the pick; follow fails if a different
            // activity was started.
            follow(cc, (Class<? extends Activity>) c[2]);
        }
    }

    @Test
    public void pullToRefreshReloadsTheListAndStops() throws Exception {
        CostCenterActivity cc = centers("admin@ebisx.example", "admin123");
        Db.exec("INSERT INTO costcenters (db_name, costcenter_id) VALUES (?, ?)", "ebisx_demo", "East Branch");
        SwipeRefreshLayout swipe = cc.findViewById(R.id.swipeRefresh);
        pull(swipe);
        // The wait ends only when the spinner has stopped and the added East Branch is shown: 3
        // seeded plus 1 makes 4.
        waitFor("the refreshed list", () -> !swipe.isRefreshing() && list(cc).getAdapter().getItemCount() == 4);
    }

    /** A refresh fills the list on the main thread: once the reply is in, the network thread has left it alone. */
    @Test
    public void aRefreshFillsTheListOnTheMainThread() throws Exception {
        CostCenterActivity cc = centers("admin@ebisx.example", "admin123");
        Db.exec("INSERT INTO costcenters (db_name, costcenter_id) VALUES (?, ?)", "ebisx_demo", "East Branch");
        // Replies logged under API_RESPONSE are counted before the pull, so the loop below waits
        // for a new one, for at most 15 seconds.
        int replies = ShadowLog.getLogsForTag("API_RESPONSE").size();
        pull(cc.findViewById(R.id.swipeRefresh));
        long end = System.currentTimeMillis() + 15000;
        while (ShadowLog.getLogsForTag("API_RESPONSE").size() == replies && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(500); // the rest of the reply's handling on its thread
        // After the reply was handled on its own thread, itemList must still hold the old 3 rows;
        // the fourth may only appear once the main thread runs.
        assertEquals("rows changed off the main thread", 3, cc.itemList.size());
        waitFor("the refreshed list", () -> list(cc).getAdapter().getItemCount() == 4);
    }

    @Test
    public void withoutCentersTheUserGoesOnWithoutOne() throws Exception {
        // Removes every center of the demo database, so the pick has nothing to list.
        Db.exec("DELETE FROM costcenters WHERE db_name = ?", "ebisx_demo");
        Activity cc = signIn("standard@ebisx.example", "standard123");
        assertTrue(cc instanceof CostCenterActivity);
        // The pick screen moves on to MainActivity by itself, shows a toast, stores an empty
        // center and keeps the signed-in email.
        awaitStart(cc, MainActivity.class);
        assertEquals("No cost centers found", latestToast());
        assertEquals("", prefs().getString("usercenter", null));
        assertEquals("standard@ebisx.example", prefs().getString("email", ""));
    }
}
