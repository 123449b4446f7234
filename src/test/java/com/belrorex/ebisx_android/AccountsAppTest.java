package com.belrorex.ebisx_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

/** What the chart-of-accounts and users tests share: the Administrator's way in, and gestures. */
public abstract class AccountsAppTest extends AppTest {

    /**
     * From the app's start as Administrator: login, pick the first cost center, the profile
     * button's settings, and their "more" link to the chart of accounts.
     */
    static AccountSettingsActivity openAccountSettings() {
        CostCenterActivity centers = (CostCenterActivity) signIn("admin@ebisx.example", "admin123");
        RecyclerView rv = centers.findViewById(R.id.recyclerCostCenter);
        waitFor("the cost centers", () -> rv.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnAddToCart).performClick();
        MainActivity main = follow(centers, MainActivity.class);
        click(main, R.id.fabProfile);
        SalesSettingsActivity sales = follow(main, SalesSettingsActivity.class);
        click(sales, R.id.tvMore);
        return follow(sales, AccountSettingsActivity.class);
    }

    /** Taps Confirm on the dialog shown last. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerCarts);
    }

    static int rows(Activity a) {
        return list(a).getAdapter().getItemCount();
    }

    /** Scrolls the list to a row and lays it out, as a fling would. */
    static void scrollTo(Activity a, int position) {
        RecyclerView rv = list(a);
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of the row at the given position (laid out on screen first). */
    static View rowView(Activity a, int position, int id) {
        scrollTo(a, position);
        return list(a).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
