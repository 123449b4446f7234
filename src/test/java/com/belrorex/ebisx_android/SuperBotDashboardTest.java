/*
 * Checks the SUPERUSER home against the stub's rows. The three counts must match what is stored,
 * and must follow a new row after a pull to refresh. Each card must start its list screen with the
 * status_type extra that picks what that list shows, and the add button must start a screen with
 * an empty useremail.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import stub.Db;

/** The SUPERUSER's home: counts computed by the stub, and the cards that open each list. */
public class SuperBotDashboardTest extends SuperBotAppTest {

    @Test
    public void countsComeFromTheStoredRowsAndRefresh() throws Exception {
        SuperBotAdminActivity admin = openAdmin();
        waitFor("the counts", () -> text(admin, R.id.tvAllUsers).equals("3"));
        assertEquals("2", text(admin, R.id.tvPendingUsers));
        assertEquals("2", text(admin, R.id.tvUnresolved));

        // Adds a third unresolved message, so the count must go from 2 to 3 after the refresh.
        Db.exec("INSERT INTO unresolved_messages (sender, message) VALUES (?, ?)", "hr@ebisx.example", "Payroll date?");
        pull(admin.findViewById(R.id.swipeRefresh));
        waitFor("the new unresolved count", () -> text(admin, R.id.tvUnresolved).equals("3"));
    }

    @Test
    public void eachCardOpensItsList() {
        SuperBotAdminActivity admin = openAdmin();
        // The three arrays are read by the same index k. Two cards share SuperBotUsersActivity and
        // two share SuperBotChatRulesActivity; within each pair the cards differ only by
        // status_type.
        int[] cards = {R.id.cardPending, R.id.cardAllUsers, R.id.cardAllRules, R.id.cardUnresolved};
        Class<?>[] screens = {SuperBotUsersActivity.class, SuperBotUsersActivity.class,
                SuperBotChatRulesActivity.class, SuperBotChatRulesActivity.class};
        String[] types = {"Pending", "All", "All", "Unresolved"};
        for (int k = 0; k < cards.length; k++) {
            click(admin, cards[k]);
            Intent next = shadowOf(admin).getNextStartedActivity();
            assertEquals(screens[k].getName(), next.getComponent().getClassName());
            assertEquals(types[k], next.getStringExtra("status_type"));
        }
        click(admin, R.id.btnAddUser);
        // An empty useremail is what opens the card for a new subscriber, titled "Add Subscriber"
        // in the subscriber tests.
        assertEquals("", shadowOf(admin).getNextStartedActivity().getStringExtra("useremail"));
    }
}
