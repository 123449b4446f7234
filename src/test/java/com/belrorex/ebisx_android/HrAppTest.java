package com.belrorex.ebisx_android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;

/** What the HR tests share: the HR user's and the Administrator's way in, and the gestures. */
public abstract class HrAppTest extends AppTest {

    /** From the app's start as HR: login, MainActivity, the HR dashboard. */
    static HRActivity hr() {
        return follow(signIn("hr@ebisx.example", "hr123"), HRActivity.class);
    }

    /** From the app's start as Administrator: login, the first cost center, MainActivity's module menu, HR. */
    static HRActivity adminHr() {
        Activity centers = signIn("admin@ebisx.example", "admin123");
        RecyclerView rv = centers.findViewById(R.id.recyclerCostCenter);
        waitFor("the cost centers", () -> rv.getChildCount() > 0);
        rv.getChildAt(0).findViewById(R.id.btnAddToCart).performClick();
        MainActivity main = follow(centers, MainActivity.class);
        openModules(main);
        choose(R.id.module_hr);
        return follow(main, HRActivity.class);
    }

    /** Taps the module icon of the toolbar. */
    static void openModules(Activity a) {
        MaterialToolbar bar = a.findViewById(R.id.topBar);
        bar.getMenu().findItem(R.id.action_module).getActionView().findViewById(R.id.action_icon).performClick();
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps an item of the popup menu shown last. */
    static void choose(int itemId) {
        ListView items = (ListView) latestPopup().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, 0);
                return;
            }
        }
        fail("no such item in the popup");
    }

    /** Taps a dashboard card and waits for the list it opens to show rows. */
    static <T extends Activity> T openList(HRActivity hr, int card, Class<T> type) {
        click(hr, card);
        T a = follow(hr, type);
        waitFor(type.getSimpleName() + "'s rows", () -> rows(a) > 0);
        return a;
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerCarts);
    }

    static int rows(Activity a) {
        return list(a).getAdapter().getItemCount();
    }

    /** A view of the row at the given position, laid out on screen. */
    static View rowView(Activity a, int position, int id) {
        list(a).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list(a).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static String rowText(Activity a, int position, int id) {
        return ((TextView) rowView(a, position, id)).getText().toString();
    }

    /** A drag upwards past the end of the list, as the user does to reach the next page. */
    static void scrollDown(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        list(a).scrollBy(0, 100000);
    }

    /** The screen's own HTTP client (to see whether a call is on its way). */
    static OkHttpClient client(Activity a) {
        try {
            java.lang.reflect.Field f = a.getClass().getDeclaredField("client");
            f.setAccessible(true);
            return (OkHttpClient) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Puts a client in the place of the screen's own (to hold its calls). */
    static void useClient(Activity a, OkHttpClient client) {
        try {
            java.lang.reflect.Field f = a.getClass().getDeclaredField("client");
            f.setAccessible(true);
            f.set(a, client);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps Confirm on the dialog shown last. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
