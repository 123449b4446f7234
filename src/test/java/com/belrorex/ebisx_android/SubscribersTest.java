/*
 * Drives the SUPERUSER's subscriber screens against the stub. The list is tested with its search
 * and 20-row paging. The card is tested as it loads a subscriber, fills the database dropdowns and
 * saves after a confirm dialog. openList, fillDatabase and awaitDatabases are shared steps, and
 * every test starts at login through openAdmin. Tests that read the screen after a save settle on
 * the card's client first. The paging tests seed 22 rows on top of the stored three, giving 25, so
 * more than one page is needed.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

/** Subscribers: the list (search, paging) and the card (load, database dropdown, save). */
public class SubscribersTest extends SuperBotAppTest {

    /**
     * Opens the admin home and taps the given card. Which list appears, all or pending, follows
     * from the card, as the titles checked below show.
     */
    static SuperBotUsersActivity openList(int card) {
        SuperBotAdminActivity admin = openAdmin();
        click(admin, card);
        return follow(admin, SuperBotUsersActivity.class);
    }

    @Test
    public void listSearchesAndOpensTheCard() {
        SuperBotUsersActivity list = openList(R.id.cardAllUsers);
        // The stub starts with three subscribers, two of them pending, going by the counts the
        // tests wait for.
        waitFor("the subscribers", () -> rows(list) == 3);
        assertEquals("All Emails", title(list));

        // search presses the keyboard's search key, which makes the list ask again; waiting for
        // one row proves the filtered reply has landed.
        search(list, "florist");
        waitFor("the search result", () -> rows(list) == 1);
        assertEquals("owner@florist.example", rowText(list, 0, R.id.txtEmail));
        row(list, 0).performClick();
        SuperBotUserCardActivity card = follow(list, SuperBotUserCardActivity.class);
        waitFor("the subscriber", () -> text(card, R.id.txtEmail).equals("owner@florist.example"));
        assertEquals("Edit Subscriber", title(card));

        // New on the list opens a card titled for adding, while a row tap opens one titled for
        // editing.
        click(list, R.id.btnNew);
        assertEquals("Add Subscriber", title(follow(list, SuperBotUserCardActivity.class)));
    }

    /**
     * Fills the four dropdowns in the order the card asks for them when they are empty: host,
     * password, user, database.
     */
    static void fillDatabase(SuperBotUserCardActivity card) {
        pick(card, R.id.spinnerHost, "app.example");
        pick(card, R.id.spinnerDBPassword, "YOUR_DB_PASSWORD_1");
        pick(card, R.id.spinnerDBUser, "dbuser_one");
        pick(card, R.id.spinnerDatabase, "ebisx_bakery");
    }

    /**
     * Waits until the database dropdown holds its three entries, so that a later pick of a
     * database matches a loaded entry.
     */
    static void awaitDatabases(SuperBotUserCardActivity card) {
        MaterialAutoCompleteTextView db = card.findViewById(R.id.spinnerDatabase);
        waitFor("the databases", () -> db.getAdapter() != null && db.getAdapter().getCount() == 3);
    }

    @Test
    public void pendingSubscriberGetsADatabaseAndTurnsActive() throws Exception {
        SuperBotUsersActivity list = openList(R.id.cardPending);
        waitFor("the pending subscribers", () -> rows(list) == 2);
        assertEquals("Pending Emails", title(list));
        // Row 1 of the two pending rows is the one saved here. Once it has a database it is no
        // longer pending, so a pull on the list leaves one row.
        row(list, 1).performClick();
        SuperBotUserCardActivity card = follow(list, SuperBotUserCardActivity.class);
        waitFor("the subscriber", () -> text(card, R.id.txtEmail).equals("owner@bakery.example"));
        assertEquals("Ben's Bakery", text(card, R.id.txtCompany));
        awaitDatabases(card);

        fillDatabase(card);
        click(card, R.id.btnSave);
        confirm();
        waitFor("the save", () -> "Email Saved!".equals(latestToast()));
        pull(list.findViewById(R.id.swipeRefresh));
        waitFor("the list without it", () -> rows(list) == 1);
    }

    @Test
    public void newSubscriberIsReloadedAndListed() {
        SuperBotAdminActivity admin = openAdmin();
        click(admin, R.id.btnAddUser);
        SuperBotUserCardActivity card = follow(admin, SuperBotUserCardActivity.class);
        assertEquals("Add Subscriber", title(card));
        awaitDatabases(card);
        type(card, R.id.txtEmail, "owner@cafe.example");
        type(card, R.id.txtFirstname, "Cal");
        fillDatabase(card);
        click(card, R.id.btnSave);
        confirm();
        waitFor("the save", () -> "Email Saved!".equals(latestToast()));
        // Seeing the toast does not mean every call has ended; settle waits until the client is
        // idle before the toast and progress bar are read.
        settle(card.client);
        assertEquals("Email Saved!", latestToast());
        assertEquals(View.GONE, card.findViewById(R.id.progressBar).getVisibility());

        click(admin, R.id.cardAllUsers);
        SuperBotUsersActivity list = follow(admin, SuperBotUsersActivity.class);
        // Three stored subscribers plus the new one make four, and the new one is listed first, at
        // position 0.
        waitFor("the new subscriber", () -> rows(list) == 4);
        assertEquals("owner@cafe.example", rowText(list, 0, R.id.txtEmail));
    }

    @Test
    public void saveAsksForEachEmptyFieldAndSaysWhenItFails() {
        SuperBotAdminActivity admin = openAdmin();
        click(admin, R.id.btnAddUser);
        SuperBotUserCardActivity card = follow(admin, SuperBotUserCardActivity.class);
        // messages has one more entry than fields. Each pass taps save, expects the next message,
        // then fills the field that was asked for. For example, pass 0 gets "Enter Email" and
        // types "not-an-email", and pass 1 gets "Select Host". On pass 4 only the database is
        // empty, and nothing more is typed.
        String[] messages = {"Enter Email", "Select Host", "Select DB Password", "Select DB User", "Select Database"};
        int[] fields = {R.id.txtEmail, R.id.spinnerHost, R.id.spinnerDBPassword, R.id.spinnerDBUser};
        String[] values = {"not-an-email", "app.example", "YOUR_DB_PASSWORD_1", "dbuser_one"};
        for (int k = 0; k < messages.length; k++) {
            click(card, R.id.btnSave);
            assertEquals(messages[k], latestToast());
            if (k < fields.length) {
                type(card, fields[k], values[k]);
            }
        }
        // With every field filled, the save is confirmed and sent, and the test waits for the
        // failure toast.
        pick(card, R.id.spinnerDatabase, "ebisx_bakery");
        click(card, R.id.btnSave);
        confirm();
        waitFor("the refusal", () -> "Save Failed!".equals(latestToast()));
    }

    @Test
    public void eachPageIsAskedOnceAndASearchPagesAgain() throws Exception {
        // 22 seeded rows plus the three stored make 25: a first page of 20, then 5.
        for (int k = 0; k < 22; k++) {
            stub.Db.exec("INSERT INTO subscribers (email, username) VALUES (?, ?)", "owner" + k + "@shop.example", "Shop " + k);
        }
        SuperBotUsersActivity list = openList(R.id.cardAllUsers);
        waitFor("the first page", () -> rows(list) == 20);
        // scrollToEnd scrolls back and forth while page 2 is loading. Exactly 25 rows afterwards
        // shows that page 2 was added only once.
        scrollToEnd(list, list.client);
        assertEquals(25, rows(list));
        // A further scroll with all 25 rows shown; it must finish without error.
        scrollToEnd(list, list.client);

        search(list, "shop");
        // "shop" matches only the 22 seeded rows, so the search shows a page of 20, and scrolling
        // adds the last 2.
        waitFor("the search's first page", () -> rows(list) == 20);
        scrollToEnd(list, list.client);
        assertEquals(22, rows(list));
    }

    /** A search while page 2 is on its way pages the search alone, and pages land on the main thread. */
    @Test
    public void aSearchDuringAPageLoadShowsOnlyTheSearch() throws Exception {
        for (int k = 0; k < 22; k++) {
            stub.Db.exec("INSERT INTO subscribers (email, username) VALUES (?, ?)", "owner" + k + "@shop.example", "Shop " + k);
        }
        SuperBotUsersActivity list = openList(R.id.cardAllUsers);
        waitFor("the first page", () -> rows(list) == 20);
        // holding wraps the client so that a call matching "page=2" waits on this latch before it
        // is answered.
        CountDownLatch page2 = new CountDownLatch(1);
        list.client = holding(list.client, "page=2", page2);
        ((RecyclerView) list.findViewById(R.id.recyclerCarts)).scrollBy(0, 100000);
        // The search starts while the page-2 reply is still held.
        search(list, "florist");
        page2.countDown();
        waitForCallsOffTheMainThread(list.client);
        // Calls end on background threads; the row count must stay at 20 until the main looper
        // runs.
        assertEquals("rows changed off the main thread", 20, rows(list));
        settle(list.client);
        // After settle the list holds only the search result, and the late page 2 has added
        // nothing to it.
        assertEquals(1, rows(list));
        assertEquals("owner@florist.example", rowText(list, 0, R.id.txtEmail));
    }

    /** A save the server answers with an error status says it failed; with the session cleared the card opens login. */
    @Test
    public void aSaveTheServerFailsSaysSoAndACardWithoutASessionOpensLogin() {
        SuperBotAdminActivity admin = openAdmin();
        click(admin, R.id.btnAddUser);
        SuperBotUserCardActivity card = follow(admin, SuperBotUserCardActivity.class);
        awaitDatabases(card);
        type(card, R.id.txtEmail, "owner@cafe.example");
        // This test relies on the 200-character first name to get an error reply to the save.
        type(card, R.id.txtFirstname, "C".repeat(200));
        fillDatabase(card);
        click(card, R.id.btnSave);
        confirm();
        waitFor("the failure", () -> "Save Failed!".equals(latestToast()));
        assertEquals(View.GONE, card.findViewById(R.id.progressBar).getVisibility());

        // Clearing the preferences removes the session; the helper then opens the card with a
        // "useremail" extra and expects it to go to login.
        prefs().edit().clear().commit();
        goesToLoginWithNoSession(SuperBotUserCardActivity.class, "useremail");
    }
}
