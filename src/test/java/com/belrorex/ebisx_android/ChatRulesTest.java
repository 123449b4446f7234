/*
 * Tests the chat rule admin screens from the SUPERUSER's home against the stub backend. The
 * all-rules and unresolved tiles both open SuperBotChatRulesActivity, and its rows open
 * SuperBotChatRuleCardActivity. A save is confirmed, and a successful save starts a new list
 * screen, which the tests follow. The tests cover search, field checks, loading and saving a rule,
 * resolving a message by giving it a rule, paging, a refresh during a page load, a failed save and
 * a card without a session.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import stub.Db;

/** The chat assistant's rules and the messages it could not answer, from the SUPERUSER's home. */
public class ChatRulesTest extends SuperBotAppTest {

    /**
     * Both tiles lead to the same list screen, so the tile id passed in decides which rows it
     * shows.
     */
    static SuperBotChatRulesActivity openList(int card) {
        SuperBotAdminActivity admin = openAdmin();
        click(admin, card);
        return follow(admin, SuperBotChatRulesActivity.class);
    }

    static void fillAndSave(SuperBotChatRuleCardActivity card, String keyword, String reply, String priority) {
        type(card, R.id.txtKeyword, keyword);
        type(card, R.id.txtReply, reply);
        pick(card, R.id.spinnerPriority, priority);
        click(card, R.id.btnSave);
        confirm();
    }

    @Test
    public void newRuleShowsInTheList() {
        SuperBotChatRulesActivity list = openList(R.id.cardAllRules);
        waitFor("the rules", () -> rows(list) == 3);
        assertEquals("password", rowText(list, 0, R.id.txtKeyword));
        search(list, "hours");
        waitFor("the search result", () -> rows(list) == 1);

        click(list, R.id.btnNew);
        SuperBotChatRuleCardActivity card = follow(list, SuperBotChatRuleCardActivity.class);
        assertEquals("Add Rule", title(card));
        fillAndSave(card, "refund", "Refunds take 3 days.", "10");
        SuperBotChatRulesActivity after = awaitStart(card, SuperBotChatRulesActivity.class);
        assertEquals("Rule Saved!", latestToast());
        // The new rule heads the new list, which now holds the 3 seeded rules plus refund.
        waitFor("the new rule", () -> rows(after) == 4);
        assertEquals("refund", rowText(after, 0, R.id.txtKeyword));
    }

    @Test
    public void ruleLoadsAndSavesAndAFailedSaveSaysSo() throws Exception {
        SuperBotChatRulesActivity list = openList(R.id.cardAllRules);
        waitFor("the rules", () -> rows(list) == 3);
        row(list, 1).performClick();
        SuperBotChatRuleCardActivity card = follow(list, SuperBotChatRuleCardActivity.class);
        assertEquals("Edit Rule", title(card));
        waitFor("the rule", () -> text(card, R.id.txtKeyword).equals("opening hours"));
        assertEquals("7", text(card, R.id.spinnerPriority));
        // The loaded priority must leave every choice in the dropdown, not filter it to itself.
        long settled = System.currentTimeMillis() + 500;
        // The condition turns true only once half a second has passed, so the main looper keeps
        // running until then. Any filtering that loading the priority started has therefore run
        // before the choices are counted.
        waitFor("the dropdown's filter", () -> System.currentTimeMillis() > settled);
        assertEquals(10, ((AutoCompleteTextView) card.findViewById(R.id.spinnerPriority)).getAdapter().getCount());

        fillAndSave(card, "opening hours", "Open daily, 9 to 5.", "5");
        awaitStart(card, SuperBotChatRulesActivity.class);
        assertEquals("Open daily, 9 to 5.", Db.scalar("SELECT reply FROM chat_rules WHERE keyword = 'opening hours'"));
        assertEquals(5, Db.scalar("SELECT priority FROM chat_rules WHERE keyword = 'opening hours'"));

        // With the rule deleted from the table, saving the same open card again finds nothing to
        // update, and the card reports the failure.
        Db.exec("DELETE FROM chat_rules WHERE keyword = 'opening hours'");
        click(card, R.id.btnSave);
        confirm();
        waitFor("the failure", () -> "Save Failed!".equals(latestToast()));
    }

    @Test
    public void unresolvedMessageGetsARuleAndLeavesTheList() throws Exception {
        SuperBotChatRulesActivity list = openList(R.id.cardUnresolved);
        waitFor("the messages", () -> rows(list) == 2);
        assertEquals("Unresolved Messages", title(list));
        assertEquals("How do I file a leave?", rowText(list, 1, R.id.txtMessage));
        row(list, 1).performClick();
        SuperBotChatRuleCardActivity card = follow(list, SuperBotChatRuleCardActivity.class);
        // The card drafts the keyword from the message, without its question mark.
        waitFor("the draft rule", () -> text(card, R.id.txtKeyword).equals("How do I file a leave"));

        fillAndSave(card, "leave", "File leaves in the HR module.", "5");
        SuperBotChatRulesActivity after = awaitStart(card, SuperBotChatRulesActivity.class);
        // The new list keeps the unresolved view, and the resolved message leaves it. The join
        // shows that the message now points at the new rule.
        assertEquals("Unresolved", after.getIntent().getStringExtra("status_type"));
        waitFor("the message to be resolved", () -> rows(after) == 1);
        assertEquals("leave", Db.scalar("SELECT c.keyword FROM chat_rules c JOIN unresolved_messages u ON u.rule_id = c.rule_id"));
    }

    @Test
    public void saveAsksForEachEmptyField() {
        SuperBotChatRulesActivity list = openList(R.id.cardAllRules);
        click(list, R.id.btnNew);
        SuperBotChatRuleCardActivity card = follow(list, SuperBotChatRuleCardActivity.class);
        String[] messages = {"Enter Keyword", "Enter Reply", "Select Priority"};
        int[] fields = {R.id.txtKeyword, R.id.txtReply};
        // Each Save reports the first empty field, and the loop then fills that field, so the next
        // Save moves on to the next message. The priority is never filled, so the last Save stops
        // at it.
        for (int k = 0; k < messages.length; k++) {
            click(card, R.id.btnSave);
            assertEquals(messages[k], latestToast());
            if (k < fields.length) {
                type(card, fields[k], "x");
            }
        }
    }

    @Test
    public void eachPageIsAskedOnceAndASearchPagesAgain() throws Exception {
        for (int k = 0; k < 22; k++) {
            Db.exec("INSERT INTO chat_rules (keyword, reply, priority) VALUES (?, ?, 1)", "kw" + k, "reply " + k);
        }
        SuperBotChatRulesActivity list = openList(R.id.cardAllRules);
        waitFor("the first page", () -> rows(list) == 20);
        scrollToEnd(list, list.client);
        // The 22 added and 3 seeded rules make 25: a page of 20, then 5. A page asked twice would
        // show as rows past 25.
        assertEquals(25, rows(list));
        scrollToEnd(list, list.client);

        // The search finds the 22 added rules and starts again at page 1: 20 rows, then 22.
        search(list, "reply");
        waitFor("the search's first page", () -> rows(list) == 20);
        scrollToEnd(list, list.client);
        assertEquals(22, rows(list));
    }

    /**
     * In both lists a refresh while page 2 is on its way starts over at page 1, pages land on the
     * main thread, and each page is asked once.
     */
    @Test
    public void aRefreshDuringAPageLoadStartsOverInBothLists() throws Exception {
        for (int k = 0; k < 22; k++) {
            Db.exec("INSERT INTO chat_rules (keyword, reply, priority) VALUES (?, ?, 1)", "kw" + k, "reply " + k);
            Db.exec("INSERT INTO unresolved_messages (sender, message) VALUES (?, ?)", "hr@ebisx.example", "question " + k);
        }
        SuperBotAdminActivity admin = openAdmin();
        int[] cards = {R.id.cardAllRules, R.id.cardUnresolved};
        // These are the full counts: 22 added plus 3 seeded rules give 25, and 22 added plus 2
        // seeded messages give 24.
        int[] all = {25, 24};
        for (int k = 0; k < cards.length; k++) {
            click(admin, cards[k]);
            SuperBotChatRulesActivity list = follow(admin, SuperBotChatRulesActivity.class);
            waitFor("the first page", () -> rows(list) == 20);
            CountDownLatch page2 = new CountDownLatch(1);
            // The latch holds page 2, which the scroll far past the end asks for, while the pull
            // starts the list over.
            list.client = holding(list.client, "page=2", page2);
            ((RecyclerView) list.findViewById(R.id.recyclerCarts)).scrollBy(0, 100000);
            pull(list.findViewById(R.id.swipeRefresh));
            page2.countDown();
            waitForCallsOffTheMainThread(list.client);
            // Counted before the looper runs, 0 rows shows that the pull emptied the list and that
            // the released page 2 reply did not touch it from a network thread. After settling,
            // only page 1 is shown.
            assertEquals("rows changed off the main thread", 0, rows(list));
            settle(list.client);
            assertEquals(20, rows(list));
            scrollToEnd(list, list.client);
            assertEquals(all[k], rows(list));
        }
    }

    /** A save the server answers with an error status says it failed; with the session cleared the card opens login. */
    @Test
    public void aSaveTheServerFailsSaysSoAndACardWithoutASessionOpensLogin() {
        SuperBotChatRulesActivity list = openList(R.id.cardAllRules);
        click(list, R.id.btnNew);
        SuperBotChatRuleCardActivity card = follow(list, SuperBotChatRuleCardActivity.class);
        // A keyword of 300 characters gets an error status from the server, and the spinner must
        // hide after it.
        fillAndSave(card, "k".repeat(300), "A keyword longer than the column holds.", "5");
        waitFor("the failure", () -> "Save Failed!".equals(latestToast()));
        assertEquals(View.GONE, card.findViewById(R.id.progressBar).getVisibility());

        // Clearing the preferences here ends the session, so the card opened next goes to login
        // and finishes.
        prefs().edit().clear().commit();
        goesToLoginWithNoSession(SuperBotChatRuleCardActivity.class, "status_type");
    }
}
