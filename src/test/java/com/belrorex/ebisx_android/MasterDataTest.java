package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;

import stub.Db;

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

    /**
     * Deletes rows 0 and 1 as a quick user does: both are confirmed before any reply, and the
     * first reply is shown before the second comes. Then waits until both rows are gone.
     */
    static void deleteTwoRowsAtOnce(Activity a, String table) {
        RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[2];
        waitFor("rows 0 and 1", () -> (h[0] = list(a).findViewHolderForAdapterPosition(0)) != null
                && (h[1] = list(a).findViewHolderForAdapterPosition(1)) != null);
        long before = count(table);
        CountDownLatch[] release = {new CountDownLatch(1), new CountDownLatch(1)};
        AtomicInteger deletes = new AtomicInteger();
        ProxySelector proxies = ProxySelector.getDefault();
        // The adapters make their client per delete, so each delete is held where its new client
        // asks for a route (an https address; sockets ask for socket:// ones).
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                int n = "https".equals(uri.getScheme()) ? deletes.getAndIncrement() : 2;
                try {
                    if (n < 2) {
                        release[n].await(15, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            h[0].itemView.findViewById(R.id.btnDelete).performClick();
            confirm();
            waitFor("the first delete to be sent", () -> deletes.get() == 1);
            h[1].itemView.findViewById(R.id.btnDelete).performClick();
            confirm();
            waitFor("the second delete to be sent", () -> deletes.get() == 2);
            release[0].countDown();
            waitFor("the first row to go", () -> rows(a) == before - 1);
            release[1].countDown();
            waitFor("both rows to go", () -> rows(a) == before - 2 && count(table) == before - 2);
        } finally {
            release[0].countDown();
            release[1].countDown();
            ProxySelector.setDefault(proxies);
        }
    }

    static long count(String table) {
        try {
            return ((Number) Db.scalar("SELECT COUNT(*) FROM " + table)).longValue();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Row 1 is deleted, and a refresh is pulled before the delete's reply; the reply comes while
     * the refreshed page 1 is held on its way ({@code use} puts the holding client in the screen).
     * The refreshed page then shows whole: the reply took no other row with it.
     */
    static void refreshWhileADeleteIsOnItsWay(Activity a, OkHttpClient client, Consumer<OkHttpClient> use, String deleted) {
        CountDownLatch page1 = new CountDownLatch(1);
        OkHttpClient held = holding(client, "page=1&", page1);
        use.accept(held);
        clickRow(a, 1, R.id.btnDelete);
        Dialog asked = ShadowDialog.getLatestDialog();
        confirm();
        // The tap on Confirm reaches the listener through the main looper: the delete goes out, then
        // the dialog closes, and its reply is left for after the refresh.
        while (asked.isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        refresh(a);
        waitFor("the delete", () -> deleted.equals(latestToast()));
        page1.countDown();
        settle(held);
        assertEquals(20, rows(a));
    }
}
