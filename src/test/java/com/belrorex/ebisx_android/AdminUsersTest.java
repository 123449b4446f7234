/*
 * Robolectric tests for the users screens reached through the chart of accounts and admin
 * settings: creating a user who can then sign in, editing one, a search filter across pages, a
 * refresh during a page load, and a missing session. Counts assume the stub database seeds six
 * users in the demo company, with "Ada Admin" first and "Sam Standard" fifth. Sign-in checks clear
 * saved preferences first so signIn starts logged out.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import stub.Db;

public class AdminUsersTest extends AccountsAppTest {

    /** From the app's start: the chart of accounts' "more" link, the admin settings. */
    private static AdminSettingsActivity openAdminSettings() {
        AccountSettingsActivity settings = openAccountSettings();
        click(settings, R.id.tvMore);
        return follow(settings, AdminSettingsActivity.class);
    }

    private static AdminUsersActivity openUsers(AdminSettingsActivity admin) {
        click(admin, R.id.cardUsers);
        return follow(admin, AdminUsersActivity.class);
    }

    private static String name(Activity users, int position) {
        return ((TextView) rowView(users, position, R.id.txtItemName)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void aNewUserIsSavedListedAndSignsIn() {
        AdminSettingsActivity admin = openAdminSettings();
        AdminUsersActivity users = openUsers(admin);
        // The seed's six users must all fit the first page.
        waitFor("the company's users", () -> rows(users) == 6);
        assertEquals("Ada Admin", name(users, 0));

        click(users, R.id.btnNew);
        AdminUserCardActivity card = follow(users, AdminUserCardActivity.class);
        type(card, R.id.txtUsername, "Nina New");
        type(card, R.id.txtEmail, "nina@ebisx.example");
        click(card, R.id.btnSave);
        // With name and email but no password, saving is refused with this toast.
        assertEquals("Enter Password", latestToast());

        type(card, R.id.txtPassword, "nina123");
        ((Spinner) card.findViewById(R.id.spinnerPosition)).setSelection(5);
        click(card, R.id.btnSave);
        confirm();
        waitFor("the save", () -> "Nina New saved!".equals(latestToast()));

        AdminUsersActivity again = openUsers(admin);
        waitFor("the new user listed", () -> rows(again) == 7);
        // The new user must come fifth in the reloaded list of seven, which pins the list's order.
        assertEquals("Nina New", name(again, 4));

        // Ends the admin's session so signIn logs in as the new user.
        prefs().edit().clear().commit();
        // An Employee lands on MainActivity, while the Standard user in the next test lands on
        // CostCenterActivity.
        assertTrue(signIn("nina@ebisx.example", "nina123") instanceof MainActivity);
        assertEquals("Employee", prefs().getString("usertype", ""));
    }

    @Test
    public void aRowOpensItsUserAndTheChangesAreSaved() {
        AdminUsersActivity users = openUsers(openAdminSettings());
        waitFor("the company's users", () -> rows(users) == 6);
        assertEquals("Sam Standard", name(users, 4));
        rowView(users, 4, R.id.btnEdit).performClick();
        AdminUserCardActivity card = follow(users, AdminUserCardActivity.class);
        // The card loads asynchronously; wait on the email before checking the spinner and
        // checkbox.
        waitFor("the user loaded", () -> "standard@ebisx.example".equals(text(card, R.id.txtEmail)));
        assertEquals("Standard", ((Spinner) card.findViewById(R.id.spinnerPosition)).getSelectedItem());
        assertTrue(((CheckBox) card.findViewById(R.id.checkActive)).isChecked());

        type(card, R.id.txtLastname, "Stone");
        // This new password is what the final sign-in uses, proving the edit was stored.
        type(card, R.id.txtPassword, "fresh456");
        click(card, R.id.btnSave);
        confirm();
        waitFor("the save", () -> "Sam Standard saved!".equals(latestToast()));

        prefs().edit().clear().commit();
        assertTrue(signIn("standard@ebisx.example", "fresh456") instanceof CostCenterActivity);
    }

    @Test
    public void theSearchFilterHoldsWhenTheNextPageArrives() throws Exception {
        // Zero-padded names Temp 01 to Temp 25, so "temp 1" matches exactly Temp 10 to Temp 19,
        // ten users, whatever the letter case.
        for (int i = 1; i <= 25; i++) {
            Db.exec("INSERT INTO users (email, password, username, usertype, db_name) VALUES (?, 'x', ?, 'Employee', 'ebisx_demo')",
                    "temp" + i + "@ebisx.example", String.format("Temp %02d", i));
        }
        AdminUsersActivity users = openUsers(openAdminSettings());
        waitFor("the first page", () -> rows(users) == 20);

        type(users, R.id.searchBox, "temp 1");
        // The filter applies at once to the loaded page: five of the ten matches are among its 20
        // rows.
        assertEquals(5, rows(users));
        scrollTo(users, 4);
        // Page 2 brings the other five matches; they must be filtered as they arrive, not appended
        // unfiltered.
        waitFor("Temp 10 to Temp 19, over both pages", () -> rows(users) == 10);
        for (int i = 0; i < 10; i++) {
            // Matches keep their order, Temp 10 at index 0 through Temp 19 at index 9.
            assertEquals(String.format("Temp %02d", 10 + i), name(users, i));
        }
    }

    /** A refresh while page 2 is on its way starts over at page 1, and pages land on the main thread. */
    @Test
    public void aRefreshDuringAPageLoadStartsOverAndPagesLandOnTheMainThread() throws Exception {
        for (int i = 1; i <= 25; i++) {
            Db.exec("INSERT INTO users (email, password, username, usertype, db_name) VALUES (?, 'x', ?, 'Employee', 'ebisx_demo')",
                    "temp" + i + "@ebisx.example", String.format("Temp %02d", i));
        }
        AdminUsersActivity users = openUsers(openAdminSettings());
        waitFor("the first page", () -> rows(users) == 20);
        String first = name(users, 0);

        CountDownLatch page2 = new CountDownLatch(1);
        // The latch keeps the page-2 request from finishing until after the refresh has been
        // pulled.
        users.client = holding(users.client, "page=2", page2);
        scrollTo(users, 19);
        pull(users.findViewById(R.id.swipeRefresh));
        page2.countDown();
        waitForCallsOffTheMainThread(users.client);
        // Network threads are done but the main looper has not run, so no rows may have been
        // applied yet.
        assertEquals("rows changed off the main thread", 0, rows(users));
        // Waits on both the count and no running calls, so a late page 2 cannot land after the
        // check.
        waitFor("the first page again", () -> rows(users) == 20 && users.client.dispatcher().runningCallsCount() == 0);
        assertEquals(first, name(users, 0));
    }

    @Test
    public void aClearedSessionOpensTheLoginInsteadOfTheUserCard() {
        goesToLoginWithNoSession(AdminUserCardActivity.class, "user_id");
    }
}
