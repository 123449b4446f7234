/*
 * Tests of the chat user list reached from the bottom bar after signing in; ChatTest reuses
 * openChatUsers, recycler and row from here. Rows are read by scrolling to a position and waiting
 * until its view holder has been laid out. The tests cover the order of names, search, the
 * last-message preview with its grey time, paging when the list is scrolled to its end, and a
 * search that overtakes a page still on its way.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import stub.Db;

public class ChatUsersTest extends AppTest {

    /** From the start: sign in (a role MainActivity sends on), then the bottom bar's chat item. */
    static ChatSelectUserActivity openChatUsers(String email, String password, int rows) {
        // The role must land on MainActivity, which starts that role's home; the bottom bar used
        // below belongs to MainActivity.
        Activity main = signIn(email, password);
        assertTrue(main instanceof MainActivity);
        shadowOf(main).getNextStartedActivity(); // the role's home, opened over MainActivity
        ((BottomAppBar) main.findViewById(R.id.bottomAppBar)).getMenu().performIdentifierAction(R.id.nav_chat, 0);
        ChatSelectUserActivity list = follow(main, ChatSelectUserActivity.class);
        // Waiting for an exact count also means the first load has finished, not just begun.
        waitFor(rows + " chat rows", () -> recycler(list).getAdapter().getItemCount() == rows);
        return list;
    }

    static RecyclerView recycler(ChatSelectUserActivity list) {
        return list.findViewById(R.id.recyclerItems);
    }

    /** The row at a position, laid out. */
    static View row(RecyclerView rv, int position) {
        // Scrolling only asks for a layout, so the holder lookup stays null until layout has run;
        // the wait polls until it has.
        rv.scrollToPosition(position);
        waitFor("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    @Test
    public void chatUsersListSearchAndOpenAConversation() {
        // hr has no messages: rows without a time must still show on the first load and after a search.
        ChatSelectUserActivity list = openChatUsers("hr@ebisx.example", "hr123", 6);
        RecyclerView rv = recycler(list);
        String[] names = {"Ask LIA", "Ada Admin", "Cora Cashier", "Eli Employee", "Sam Standard", "Sid Supervisor"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], rowText(rv, i, R.id.txtName));
        }

        TextView search = list.findViewById(R.id.searchBox);
        search.setText("super");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search for "super" leaves two rows, and the matching user sits at position 1.
        waitFor("the search result", () -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Sid Supervisor", rowText(rv, 1, R.id.txtName));

        row(rv, 1).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The extra named other_email carries the user's numeric id, 4 here, and other_email_name
        // carries the shown name.
        assertEquals(4, chat.getIntExtra("other_email", -1));
        assertEquals("Sid Supervisor", chat.getStringExtra("other_email_name"));
    }

    @Test
    public void lastMessageIsCutPrefixedForMineAndFollowedByTheGreyTime() throws Exception {
        // Adds a message sent by user 6, the signed-in employee, and one received from user 4,
        // both later than the seeded messages.
        Db.exec("INSERT INTO chat_messages (sender_id, receiver_id, message, created_at) VALUES"
                + " (6, 2, 'Hello there friend', TIMESTAMP '2024-03-05 10:00:00'),"
                + " (4, 6, 'Short one!', TIMESTAMP '2024-03-06 11:30:00')");
        RecyclerView rv = recycler(openChatUsers("employee@ebisx.example", "employee123", 6));

        // A received message of 10 characters is shown whole, followed by a newline and its time
        // cut to minutes.
        assertEquals("Short one!\n2024-03-06 11:30", rowText(rv, 1, R.id.txtLastMessage));
        // The user's own message of 18 characters is prefixed with "You: " and cut to its first 10
        // characters plus "...": "Hello there friend" becomes "Hello ther...".
        assertEquals("You: Hello ther...\n2024-03-05 10:00", rowText(rv, 2, R.id.txtLastMessage));
        assertEquals("Yes, after...\n2024-03-01 08:07", rowText(rv, 3, R.id.txtLastMessage));

        Spanned shown = (Spanned) ((TextView) row(rv, 2).findViewById(R.id.txtLastMessage)).getText();
        ForegroundColorSpan[] grey = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, grey.length);
        assertEquals(Color.GRAY, grey[0].getForegroundColor());
        // There is exactly one grey span and it starts at the newline, so only the time part is
        // grey.
        assertEquals(shown.toString().indexOf('\n'), shown.getSpanStart(grey[0]));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Adds 25 Standard users, User 10 to User 34, so the list no longer fits on one page.
        for (int i = 10; i < 35; i++) {
            Db.exec("INSERT INTO users (email, password, username, usertype, db_name) VALUES (?, 'x', ?, 'Standard', 'ebisx_demo')",
                    "user" + i + "@ebisx.example", "User " + i);
        }
        // The first page shows 21 rows; page 2 brings in the remaining 10, for 31.
        RecyclerView rv = recycler(openChatUsers("hr@ebisx.example", "hr123", 21));

        // A scroll far past the end reaches the last row, which asks for the next page.
        rv.scrollBy(0, 100000);
        waitFor("page 2", () -> rv.getAdapter().getItemCount() == 31);
        assertEquals("User 34", rowText(rv, 30, R.id.txtName));
        // Rows from page 1 keep their places, so page 2 is appended rather than replacing them.
        assertEquals("Sid Supervisor", rowText(rv, 5, R.id.txtName));
    }

    /** A search while page 2 is on its way shows the search alone, and pages land on the main thread. */
    @Test
    public void aSearchDuringAPageLoadShowsOnlyTheSearch() throws Exception {
        for (int i = 10; i < 35; i++) {
            Db.exec("INSERT INTO users (email, password, username, usertype, db_name) VALUES (?, 'x', ?, 'Standard', 'ebisx_demo')",
                    "user" + i + "@ebisx.example", "User " + i);
        }
        ChatSelectUserActivity list = openChatUsers("hr@ebisx.example", "hr123", 21);
        RecyclerView rv = recycler(list);
        CountDownLatch page2 = new CountDownLatch(1);
        // The page 2 request is held on the latch, so the search below is sent while that page is
        // still outstanding; the countDown lets it go.
        list.client = holding(list.client, "page=2", page2);
        rv.scrollBy(0, 100000);
        TextView search = list.findViewById(R.id.searchBox);
        search.setText("user 3");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        page2.countDown();
        waitForCallsOffTheMainThread(list.client);
        // Once the network calls have finished, but before the main looper runs, the list must
        // still be empty: no reply may change the rows from a network thread.
        assertEquals("rows changed off the main thread", 0, rv.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // After the main looper has run, only the search result is shown: 6 rows with User 30 at
        // position 1, and nothing from page 2 is added.
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals("User 30", rowText(rv, 1, R.id.txtName));
    }
}
