/*
 * Robolectric tests of the chat conversation screen. openChat signs in an employee, opens the chat
 * user list, taps a row and builds ChatActivity from the intent that tap started. It then waits
 * until the expected number of messages have settled. Rows are read by creating and binding a
 * fresh view holder from the adapter, so the holder's class tells whether a bubble is the user's
 * own, the other side's, or still sending. The tests type into the input field, tap send, and
 * check both the shown rows and the rows stored in the database read through Db.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.Db;

public class ChatTest extends AppTest {

    /** Employee's chat users list, then the row at a position: the conversation opens. */
    private static ActivityController<ChatActivity> openChat(int position, int messages) {
        // The 6 is the row count the user list must reach before it can be tapped.
        ChatSelectUserActivity list = ChatUsersTest.openChatUsers("employee@ebisx.example", "employee123", 6);
        ChatUsersTest.row(ChatUsersTest.recycler(list), position).performClick();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        // stored gives -1 while the last row is still sending, so this wait ends only once the
        // conversation holds exactly that many settled rows.
        waitFor(messages + " messages", () -> stored(chat.get()) == messages);
        return chat;
    }

    /** How many rows the conversation shows, none of them still sending. */
    private static int stored(ChatActivity chat) {
        RecyclerView rv = chat.findViewById(R.id.recyclerChat);
        int n = rv.getAdapter().getItemCount();
        // Example: 3 rows whose last is a SendingViewHolder gives -1, 3 other rows give 3, and 0
        // rows give 0 without binding anything.
        return n > 0 && bubble(chat, n - 1).equals("SendingViewHolder") ? -1 : n;
    }

    /** The kind of bubble a row is shown in, bound as the list binds it. */
    private static String bubble(ChatActivity chat, int position) {
        return holder(chat, position).getClass().getSimpleName();
    }

    private static RecyclerView.ViewHolder holder(ChatActivity chat, int position) {
        RecyclerView rv = chat.findViewById(R.id.recyclerChat);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        // A new holder is made and bound for each call rather than taken from the layout, so any
        // position can be read without scrolling or laying out the list.
        RecyclerView.ViewHolder h = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(h, position);
        return h;
    }

    private static String shown(ChatActivity chat, int position, int id) {
        return ((TextView) holder(chat, position).itemView.findViewById(id)).getText().toString();
    }

    private static void send(ChatActivity chat, String text) {
        chat.txtMessage.setText(text); // the rows hold views with the same id

        click(chat, R.id.btnSend);
    }

    @Test
    public void conversationShowsBothSidesAndSendsAMessage() throws Exception {
        ActivityController<ChatActivity> controller = openChat(1, 2);
        ChatActivity chat = controller.get();
        assertTrue(ChatState.isChatOpen);
        assertEquals("MeViewHolder", bubble(chat, 0));
        assertEquals("Good morning, is the stock count today?", shown(chat, 0, R.id.txtMessage));
        assertEquals("OtherViewHolder", bubble(chat, 1));
        assertEquals("2024-03-01 08:07", shown(chat, 1, R.id.txtTime));

        // A message of spaces alone adds no row, so the count stays at the 2 loaded messages.
        send(chat, "   ");
        assertEquals(2, stored(chat));

        send(chat, "Sheets are ready");
        // Right after the tap, before the server answers, the new row is shown as a sending
        // bubble.
        assertEquals("SendingViewHolder", bubble(chat, 2));
        assertEquals("Sending\u2026", shown(chat, 2, R.id.txtStatus));
        // Once stored, the same position turns into the user's own bubble, and the database holds
        // one row from sender 6 to receiver 1.
        waitFor("the message to be stored", () -> stored(chat) == 3);
        assertEquals("MeViewHolder", bubble(chat, 2));
        assertEquals("Sheets are ready", shown(chat, 2, R.id.txtMessage));
        assertEquals(1L, ((Number) Db.scalar("SELECT COUNT(*) FROM chat_messages WHERE sender_id = 6 AND receiver_id = 1"
                + " AND message = 'Sheets are ready'")).longValue());

        // Pausing the activity clears the open flag that was set while the conversation was shown.
        controller.pause();
        assertFalse(ChatState.isChatOpen);
    }

    @Test
    public void assistantAnswersFromTheHighestRuleOrKeepsTheMessageUnresolved() throws Exception {
        // The row at position 0 opens a conversation with no messages yet; the test expects the
        // assistant to answer there.
        ChatActivity chat = openChat(0, 0).get();

        send(chat, "Hello, I forgot my password");
        // A message matched by a rule gets an answer, so there are 2 rows: the sent one and the
        // reply, shown as the other side's bubble.
        waitFor("LIA's answer", () -> stored(chat) == 2);
        assertEquals("OtherViewHolder", bubble(chat, 1));
        assertEquals("To reset your password, ask your administrator.", shown(chat, 1, R.id.txtMessage));

        // A question that matches no rule gets no reply row: the count only grows to 3, and the
        // message is recorded as unresolved under the sender's email.
        send(chat, "Where is the stockroom key?");
        waitFor("the message to be stored", () -> stored(chat) == 3);
        assertEquals(1L, ((Number) Db.scalar("SELECT COUNT(*) FROM unresolved_messages"
                + " WHERE sender = 'employee@ebisx.example' AND message = 'Where is the stockroom key?'")).longValue());
    }
}
