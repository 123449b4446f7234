/*
 * Robolectric tests drive the chart-of-accounts screens from login onward: the group tiles, adding
 * and editing an account, paging, a refresh during a page load, and a missing session. They use
 * helpers from AccountsAppTest and AppTest and a stub database, Db, whose seeded rows the counts
 * assume, such as exactly two cash accounts and no equity account. Network traffic is counted or
 * held by swapping an activity's OkHttp client for a rebuilt one.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stub.Db;

public class AccountsTest extends AccountsAppTest {

    @Test
    public void eachTileOpensItsGroupAndTheListHoldsOnlyThatGroup() {
        AccountSettingsActivity settings = openAccountSettings();
        // Tiles and codes pair by index: the i-th tile must send the i-th code as "accounttype",
        // e.g. llPayables sends "AP".
        int[] tiles = {R.id.cardCash, R.id.cardReceivables, R.id.llExpense, R.id.llIncome,
                R.id.llEquity, R.id.llPayables, R.id.llLongtermAsset, R.id.llCurrentAssets};
        String[] codes = {"CASH", "AR", "EXPENSE", "INCOME", "EQUITY", "AP", "LTA", "CA"};
        for (int i = 0; i < tiles.length; i++) {
            click(settings, tiles[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started, and the settings screen stays in front for the next
            // tile.
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(AdminAccountsActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(codes[i], next.getStringExtra("accounttype"));
        }

        click(settings, R.id.cardCash);
        AdminAccountsActivity cash = follow(settings, AdminAccountsActivity.class);
        // The seed must hold exactly two cash accounts, listed in this order.
        waitFor("the cash accounts", () -> rows(cash) == 2);
        assertEquals("Cash on Hand", name(cash, 0));
        assertEquals("Cash in Bank", name(cash, 1));
    }

    @Test
    public void aNewAccountIsSavedIntoItsGroupAndLoadsForEditing() throws Exception {
        AccountSettingsActivity settings = openAccountSettings();
        click(settings, R.id.llEquity);
        AdminAccountsActivity equity = follow(settings, AdminAccountsActivity.class);
        // An empty result never changes the row count, so the wait keys on the progress bar hiding
        // instead.
        waitFor("the empty equity list", () -> equity.progressBar.getVisibility() != View.VISIBLE);
        assertEquals(0, rows(equity));

        click(equity, R.id.btnNew);
        AccountCardActivity card = follow(equity, AccountCardActivity.class);
        click(card, R.id.btnSave);
        // A save with no name is refused with this toast before any confirm dialog appears.
        assertEquals("Enter Account Name", latestToast());

        ((EditText) card.findViewById(R.id.etAccountName)).setText("Owner's Capital");
        ((EditText) card.findViewById(R.id.etDescription)).setText("Paid-in capital");
        ((EditText) card.findViewById(R.id.etAccountNo)).setText("3001");
        ((Spinner) card.findViewById(R.id.spinnerType)).setSelection(8);
        click(card, R.id.btnSave);
        confirm();
        waitFor("the save", () -> "Owner's Capital saved!".equals(latestToast()));
        // Reads the stored row directly, so the group is checked at the database, not just through
        // the toast.
        assertEquals("EQUITY", Db.row("SELECT accountgroup FROM accounts WHERE accountname = ?", "Owner's Capital")
                .getString("accountgroup"));

        // Clicks the tile again, opening a fresh list that reloads instead of reusing the first
        // one.
        click(settings, R.id.llEquity);
        AdminAccountsActivity again = follow(settings, AdminAccountsActivity.class);
        waitFor("the new account listed", () -> rows(again) == 1);
        rowView(again, 0, R.id.btnEdit).performClick();
        AccountCardActivity edit = follow(again, AccountCardActivity.class);
        // The card fills its fields asynchronously, so the test waits on one field before
        // asserting the rest.
        waitFor("the account loaded", () -> "Paid-in capital".equals(text(edit, R.id.etDescription)));
        assertEquals("3001", text(edit, R.id.etAccountNo));
        assertEquals("5 - Equity", ((Spinner) edit.findViewById(R.id.spinnerType)).getSelectedItem());
    }

    @Test
    public void pagingAppendsPagesAndStopsAfterTheEmptyOne() throws Exception {
        AdminAccountsActivity list = expenses();

        AtomicInteger calls = new AtomicInteger();
        // Counts only calls made from here on; the first page was already fetched inside
        // expenses().
        list.client = list.client.newBuilder().addInterceptor(c -> {
            calls.incrementAndGet();
            return c.proceed(c.request());
        }).build();
        // Row 19 is the last of the 20-row first page; reaching it asks for page 2, which brings
        // the other 5 accounts: 20 + 5 = 25.
        scrollTo(list, 19);
        waitFor("the second page", () -> rows(list) == 25);
        assertEquals("Expense 24", name(list, 24));
        scrollTo(list, 24);
        settle(list);
        // Two calls: page 2, then a page 3 requested at row 24 that comes back empty.
        assertEquals(2, calls.get());

        // Scrolling away and back to the end must not request again, because the empty page marked
        // the end.
        scrollTo(list, 0);
        scrollTo(list, 24);
        settle(list);
        assertEquals("no call after the empty page", 2, calls.get());
        assertEquals(25, rows(list));
    }

    /** A refresh while page 2 is on its way starts over at page 1, and pages land on the main thread. */
    @Test
    public void aRefreshDuringAPageLoadStartsOverAndPagesLandOnTheMainThread() throws Exception {
        AdminAccountsActivity list = expenses();
        String first = name(list, 0);

        // The latch keeps the page-2 request from finishing until after the refresh has been
        // pulled.
        CountDownLatch page2 = new CountDownLatch(1);
        list.client = holding(list.client, "page=2", page2);
        scrollTo(list, 19);
        pull(list.findViewById(R.id.swipeRefresh));
        page2.countDown();
        // With the network threads done but the main looper not yet run, rows must still be 0:
        // results are applied only on the main thread.
        waitForCallsOffTheMainThread(list.client);
        assertEquals("rows changed off the main thread", 0, rows(list));
        settle(list);
        // A fresh first page of 20, not 20 plus the stale page 2's 5.
        assertEquals(20, rows(list));
        assertEquals(first, name(list, 0));
    }

    @Test
    public void aClearedSessionOpensTheLoginInsteadOfTheAccountCard() {
        goesToLoginWithNoSession(AccountCardActivity.class, "accountname");
    }

    /** 25 expense accounts (24 added to the seed's one), listed from the chart of accounts' Expense tile. */
    private static AdminAccountsActivity expenses() throws Exception {
        // Names Expense 1 to Expense 24 with account numbers 6001 to 6024, all in 'ebisx_demo'.
        for (int i = 1; i <= 24; i++) {
            Db.exec("INSERT INTO accounts (db_name, accountname, accounttype, accountgroup, accountno)"
                    + " VALUES ('ebisx_demo', ?, '8 - Expense', 'EXPENSE', ?)", "Expense " + i, String.valueOf(6000 + i));
        }
        AccountSettingsActivity settings = openAccountSettings();
        click(settings, R.id.llExpense);
        AdminAccountsActivity list = follow(settings, AdminAccountsActivity.class);
        // The first page is 20 rows, so 25 accounts need a second page.
        waitFor("the first page", () -> rows(list) == 20);
        return list;
    }

    private static void settle(AdminAccountsActivity list) {
        // Waits until no OkHttp call is running, then drains the main looper so any delivered page
        // is applied before asserting.
        waitFor("the calls to end", () -> list.client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(AdminAccountsActivity list, int position) {
        // Account rows keep their name in a view with id tenderName.
        return ((TextView) rowView(list, position, R.id.tenderName)).getText().toString();
    }
}
