package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;

/** What the master-data tests share: the way in through the profile button, and the gestures. */
public abstract class MasterDataTest extends AppTest {

    /** From the app's start: login, pick the first cost center, MainActivity, its profile button. */
    static SalesSettingsActivity settings(String email, String password) {
        Activity centers = signIn(email, password);
        RecyclerView list = centers.findViewById(R.id.recyclerCostCenter);
        waitFor("the cost centers", () -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.btnAddToCart).performClick();
        MainActivity main = follow(centers, MainActivity.class);
        click(main, R.id.fabProfile);
        return follow(main, SalesSettingsActivity.class);
    }

    /** The settings tile {@code tile} as Administrator: the screen it opens, once its first page shows. */
    static <T extends Activity> T open(int tile, Class<T> screen) {
        SalesSettingsActivity s = settings("admin@ebisx.example", "admin123");
        click(s, tile);
        T a = follow(s, screen);
        waitFor(screen.getSimpleName() + "'s rows", () -> list(a).getChildCount() > 0);
        return a;
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerCarts);
    }

    static int rows(Activity a) {
        return list(a).getAdapter().getItemCount();
    }

    /** Clicks view {@code id} of the shown row at {@code position}. */
    static void clickRow(Activity a, int position, int id) {
        RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[1];
        waitFor("row " + position, () -> (h[0] = list(a).findViewHolderForAdapterPosition(position)) != null
                && h[0].getAdapterPosition() == position);
        h[0].itemView.findViewById(id).performClick();
    }

    /** Types into a text field or a dropdown of a card. */
    static void type(Activity a, int id, String value) {
        View v = a.findViewById(id);
        if (v instanceof android.widget.AutoCompleteTextView) {
            ((android.widget.AutoCompleteTextView) v).setText(value, false);
        } else {
            ((android.widget.TextView) v).setText(value);
        }
    }

    static int rowButtonsShown(Activity a) {
        View row = list(a).getChildAt(0);
        return (row.findViewById(R.id.btnEdit).getVisibility() == View.VISIBLE ? 1 : 0)
                + (row.findViewById(R.id.btnDelete).getVisibility() == View.VISIBLE ? 1 : 0);
    }

    /** Scrolls from the top to the last row, as the user does to reach the next page. */
    static void scrollToEnd(Activity a, OkHttpClient client) {
        list(a).scrollToPosition(0);
        settle(client);
        list(a).scrollToPosition(rows(a) - 1);
        settle(client);
    }

    /** A pull-to-refresh on the screen's swipeRefresh. */
    static void refresh(Activity a) {
        pull(a.findViewById(R.id.swipeRefresh));
    }

    static boolean refreshing(Activity a) {
        return ((SwipeRefreshLayout) a.findViewById(R.id.swipeRefresh)).isRefreshing();
    }

    /** Taps Confirm on the dialog shown last. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until no call of the client is on its way, and its replies are shown. */
    static void settle(OkHttpClient client) {
        waitFor("the calls to end", () -> client.dispatcher().runningCallsCount() == 0);
        waitFor("the replies to be shown", () -> true);
    }

    static boolean gone(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.GONE;
    }

    /**
     * Scrolls to page 2 and pulls a refresh while page 2 is held on its way ({@code use} puts the
     * holding client in the screen): once the calls end nothing has landed off the main thread, and
     * then page 1 shows again.
     */
    static void refreshWhilePage2IsOnItsWay(Activity a, OkHttpClient client, Consumer<OkHttpClient> use) {
        settle(client);
        CountDownLatch page2 = new CountDownLatch(1);
        OkHttpClient held = holding(client, "page=2", page2);
        use.accept(held);
        list(a).scrollToPosition(rows(a) - 1);
        waitFor("page 2 to be asked", () -> held.dispatcher().runningCallsCount() == 1);
        refresh(a);
        page2.countDown();
        waitForCallsOffTheMainThread(held);
        assertEquals("rows changed off the main thread", 0, rows(a));
        settle(held);
        assertEquals(20, rows(a));
    }

    /** A card opened with no session (a logout cleared the preferences) opens the login screen and closes. */
    static void goesToLoginWithNoSession(Class<? extends Activity> card, String idExtra) {
        Activity a = launch(card, new Intent(context(), card).putExtra(idExtra, ""));
        follow(a, LoginActivity.class);
        assertTrue(a.isFinishing());
    }
}
