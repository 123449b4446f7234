package com.belrorex.ebisx_android;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;

/** What the SuperBot tests share: the SUPERUSER's way in, and the gestures the screens answer. */
public abstract class SuperBotAppTest extends AppTest {

    /** From the app's start: login, MainActivity, then the SUPERUSER's home. */
    static SuperBotAdminActivity openAdmin() {
        return follow(signIn("super@ebisx.example", "super123"), SuperBotAdminActivity.class);
    }

    /** Taps Confirm on the dialog shown last. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String title(Activity a) {
        return ((MaterialToolbar) a.findViewById(R.id.topBar)).getTitle().toString();
    }

    static View row(Activity list, int position) {
        return ((RecyclerView) list.findViewById(R.id.recyclerCarts)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(Activity list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Types the query and presses the keyboard's search key. */
    static void search(Activity list, String query) {
        EditText box = list.findViewById(R.id.searchBox);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Picks an entry of a dropdown, as a tap on it does. */
    static void pick(Activity a, int id, String value) {
        ((MaterialAutoCompleteTextView) a.findViewById(id)).setText(value, false);
    }

    static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerCarts)).getAdapter().getItemCount();
    }

    /**
     * Scrolls the list to its end, then a little back and to the end again while the next page
     * is on its way, and waits for the replies.
     */
    static void scrollToEnd(Activity list, OkHttpClient client) {
        RecyclerView rv = list.findViewById(R.id.recyclerCarts);
        rv.scrollBy(0, 100000);
        rv.scrollBy(0, -10);
        rv.scrollBy(0, 10);
        settle(client);
    }

    /** Waits until no call of the client is on its way, and its replies are shown. */
    static void settle(OkHttpClient client) {
        waitFor("the calls to end", () -> client.dispatcher().runningCallsCount() == 0);
        waitFor("the replies to be shown", () -> true);
    }
}
