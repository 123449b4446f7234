/*
 * Signs each center role in, picks a cost center and checks the home screen it lands on. The
 * checks cover dashboard counters read from the stub database and recounted after pull-to-refresh,
 * cards and buttons that start list or settings screens, the top and bottom bar menus, the profile
 * sheet, saved settings and the logout paths. home() chains the login, the center list and the
 * first started activity, and opens(), choose() and nav() are the gestures the tests repeat. Each
 * logout check goes through loggedOut(), which also consumes the Login intent it inspects.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrorex.ebisx_android.cart.CartManager;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomappbar.BottomAppBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.Db;

public class HomeScreensTest extends AppTest {

    /** Signs in a center role, picks the named center and opens the home the pick leads to. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T home(String email, String password, String center, Class<T> type) {
        // signIn answers the cost-center screen, and its adapter must list the 3 centers before
        // rows can be built.
        Activity cc = signIn(email, password);
        RecyclerView rv = cc.findViewById(R.id.recyclerCostCenter);
        waitFor("the centers", () -> rv.getAdapter().getItemCount() == 3);
        // Measuring and laying out at 480x1600 creates the row views, since getChildCount counts
        // only rows that have been laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Rows are matched by their shown center name, not by position.
            if (center.equals(((TextView) row.findViewById(R.id.txtCenterName)).getText().toString())) {
                row.findViewById(R.id.btnAddToCart).performClick();
            }
        }
        return follow(cc, type);
    }

    /** Clicks a view and answers the screen it started, with its extra (if named). */
    private static String opens(Activity a, int id, String extra) {
        click(a, id);
        // getNextStartedActivity takes the intent off the queue, so each call to opens() reads the
        // activity started by its own click.
        Intent next = shadowOf(a).getNextStartedActivity();
        // The short class name is relative to the package, so ".CartListActivity" becomes
        // "CartListActivity"; with an extra named, the answer reads like
        // "CartListActivity:Pending".
        String type = next.getComponent().getShortClassName().replace(".", "");
        return extra == null ? type : type + ":" + next.getStringExtra(extra);
    }

    /** Picks an item of the dropdown (PopupMenu) shown last. */
    private static void choose(int itemId) {
        // A PopupMenu's dropdown is a popup window whose content is a ListView of its MenuItems,
        // so items are found by id and clicked by position.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = (ListView) w.getContentView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((MenuItem) lv.getAdapter().getItem(i)).getItemId() == itemId) {
                lv.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no such item in the dropdown");
    }

    private static void nav(Activity a, int itemId) {
        BottomAppBar bar = a.findViewById(R.id.bottomAppBar);
        // performIdentifierAction runs the item as if it were tapped, without touching the bar's
        // views.
        bar.getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Each cart belongs to ebisx_demo and the cashier account, so only the center, status and
     * grand total vary between calls.
     */
    private static void addCart(String center, String status, double total) throws Exception {
        Db.exec("INSERT INTO carts (db_name, usercenter, email, status, grand_total) VALUES (?, ?, ?, ?, ?)",
                "ebisx_demo", center, "cashier@ebisx.example", status, total);
    }

    @Test
    public void adminDashboardCountsTheCentersCartsAndItsCardsOpenTheirScreens() throws Exception {
        MainActivity main = home("admin@ebisx.example", "admin123", "Main Branch", MainActivity.class);
        // Main Branch starts with 2 pending and 2 posted carts, 145.00 in sales and 1 receivable.
        waitFor("the counters", () -> text(main, R.id.tvPendingOrders).equals("2"));
        assertEquals("2", text(main, R.id.tvPostedSales));
        assertEquals("₱ 145.00", text(main, R.id.tvSales));
        assertEquals("1", text(main, R.id.tvReceivables));

        addCart("Main Branch", "Posted", 20);
        // The North Branch cart checks that the counters cover only the picked center: posted
        // sales go from 2 to 3, not 4, and the 500 does not reach the balance of 165.00.
        addCart("North Branch", "Posted", 500);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefresh);
        pull(swipe);
        waitFor("the recount", () -> !swipe.isRefreshing() && text(main, R.id.tvPostedSales).equals("3"));
        assertEquals("₱ 165.00", text(main, R.id.tvBalance));

        // Each card passes its list type in the cart_type or categoryid extra, which opens()
        // appends after the class name.
        assertEquals("CartListActivity:Pending", opens(main, R.id.cardOrders, "cart_type"));
        assertEquals("CartListActivity:Posted", opens(main, R.id.cardPostedSales, "cart_type"));
        assertEquals("CartListActivity:Today", opens(main, R.id.cardSales, "cart_type"));
        assertEquals("CartListActivity:Charge", opens(main, R.id.cardReceivables, "cart_type"));
        assertEquals("LogboxActivity", opens(main, R.id.cardLogbox, null));
        assertEquals("ItemsActivity:ALL", opens(main, R.id.cardItems, "categoryid"));
        assertEquals("CategoriesActivity", opens(main, R.id.cardCategories, null));
        assertEquals("CustomersActivity", opens(main, R.id.btnSell, null));
    }

    @Test
    public void topBarIconsOpenTheSearchAndModuleMenus() {
        MainActivity main = home("standard@ebisx.example", "standard123", "Main Branch", MainActivity.class);
        // The test waits until the top bar holds its two items, search and module, before reaching
        // their action views.
        waitFor("the top bar menu", () -> ((MaterialToolbar) main.findViewById(R.id.topBar)).getMenu().size() == 2);
        MaterialToolbar topBar = main.findViewById(R.id.topBar);
        // Each item has a custom action view, and clicking its icon opens a dropdown that choose()
        // then picks from.
        topBar.getMenu().findItem(R.id.action_search).getActionView().findViewById(R.id.action_icon).performClick();
        choose(R.id.search_invoice);
        assertEquals("Invoice", latestToast());
        topBar.getMenu().findItem(R.id.action_module).getActionView().findViewById(R.id.action_icon).performClick();
        choose(R.id.module_hr);
        assertEquals(HRActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Switching to HR starts HRActivity and finishes the sales home.
        assertTrue(main.isFinishing());
    }

    @Test
    public void cashierMenuLoadsAndRefreshesItsCountersAndOpensItsScreens() throws Exception {
        CashierMenuActivity menu = home("cashier@ebisx.example", "cashier123", "North Branch", CashierMenuActivity.class);
        // North Branch begins with 1 pending and 0 posted carts, and the pending cart added below
        // raises pending to 2 after the pull.
        waitFor("the counters", () -> text(menu, R.id.tvPendingOrders).equals("1"));
        assertEquals("0", text(menu, R.id.tvPostedSales));
        addCart("North Branch", "Pending", 10);
        SwipeRefreshLayout swipe = menu.findViewById(R.id.swipeRefresh);
        pull(swipe);
        waitFor("the recount", () -> !swipe.isRefreshing() && text(menu, R.id.tvPendingOrders).equals("2"));

        // On the cashier menu the Sales card opens the Pending cart list.
        assertEquals("CartListActivity:Pending", opens(menu, R.id.cardSales, "cart_type"));
        assertEquals("LogboxActivity", opens(menu, R.id.cardLogbox, null));
        assertEquals("ItemsActivity:ALL", opens(menu, R.id.cardItems, "categoryid"));
        assertEquals("CategoriesActivity", opens(menu, R.id.cardCategories, null));
        assertEquals("CustomersActivity", opens(menu, R.id.btnSell, null));
    }

    @Test
    public void supervisorMenuShowsTheCentersCountersAndOpensItsScreens() {
        SupervisorMenuActivity menu = home("supervisor@ebisx.example", "supervisor123", "Main Branch", SupervisorMenuActivity.class);
        waitFor("the counters", () -> text(menu, R.id.tvPendingOrders).equals("2"));
        assertEquals("2", text(menu, R.id.tvPostedSales));
        assertEquals("Main Branch", text(menu, R.id.tvCenter));
        assertEquals("CartListActivity:Pending", opens(menu, R.id.cardOrders, "cart_type"));
        assertEquals("CartListActivity:Posted", opens(menu, R.id.cardPostedSales, "cart_type"));
        assertEquals("ItemsActivity:ALL", opens(menu, R.id.cardItems, "categoryid"));
        assertEquals("CustomersActivity", opens(menu, R.id.btnSell, null));
    }

    @Test
    public void bottomBarOpensItsScreensAndTheProfileSheetShowsTheUser() {
        MainActivity main = home("admin@ebisx.example", "admin123", "South Branch", MainActivity.class);
        // Chat and logbox are started from the bottom bar, and the floating profile button opens
        // the sales settings.
        nav(main, R.id.nav_chat);
        assertEquals(ChatSelectUserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        nav(main, R.id.nav_logbox);
        assertEquals(LogboxActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("SalesSettingsActivity", opens(main, R.id.fabProfile, null));

        nav(main, R.id.nav_profile);
        // The profile item opens a sheet dialog whose profile option leads to ProfileActivity,
        // which shows the user's name, email and role and the center picked at login.
        ShadowDialog.getLatestDialog().findViewById(R.id.optProfile).performClick();
        ProfileActivity profile = follow(main, ProfileActivity.class);
        assertEquals("Ada Admin", text(profile, R.id.txtUsername));
        assertEquals("admin@ebisx.example", text(profile, R.id.txtEmail));
        assertEquals("Administrator", text(profile, R.id.txtStatus));
        assertEquals("South Branch", text(profile, R.id.tvCenter));
    }

    @Test
    public void companyAndPrinterAreSavedAndShownAgain() {
        MainActivity main = home("admin@ebisx.example", "admin123", "Main Branch", MainActivity.class);
        nav(main, R.id.nav_profile);
        ShadowDialog.getLatestDialog().findViewById(R.id.optSettings).performClick();
        SettingsActivity settings = follow(main, SettingsActivity.class);
        ((TextView) settings.findViewById(R.id.txtCompany)).setText(" Ebisx Trading ");
        ((TextView) settings.findViewById(R.id.txtPrinter)).setText("PT-210");
        // The company name was typed with spaces around it and must come back trimmed from a fresh
        // launch.
        click(settings, R.id.btnSaveSettings);
        assertEquals("Settings saved!", latestToast());
        // A second, fresh SettingsActivity has to read the stored values, so the test proves they
        // were saved and not just kept in the first screen's fields.
        SettingsActivity again = launch(SettingsActivity.class);
        assertEquals("Ebisx Trading", text(again, R.id.txtCompany));
        assertEquals("PT-210", text(again, R.id.txtPrinter));
    }

    @Test
    public void logoutFromTheProfileSheetClearsTheSessionAndTheCart() {
        MainActivity main = home("admin@ebisx.example", "admin123", "Main Branch", MainActivity.class);
        // A cart id is set by hand so that the logout has a cart to clear.
        CartManager.setCartId(1003);
        nav(main, R.id.nav_profile);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.optLogout).performClick();
        loggedOut(main);
        assertTrue(main.isFinishing());
        assertNull(CartManager.getCartId());
        assertTrue(prefs().getAll().isEmpty());
        // With the session gone, a fresh MainActivity sends the user on to login.
        follow(launch(MainActivity.class), LoginActivity.class);
    }

    @Test
    public void logoutFromSalesSettingsAccountSettingsAndDashboard() {
        // The loop logs out once from sales settings and once from the account settings opened by
        // its More link.
        for (boolean account : new boolean[]{false, true}) {
            // Prefs are cleared first so that each round signs in from scratch.
            prefs().edit().clear().commit();
            MainActivity main = home("admin@ebisx.example", "admin123", "Main Branch", MainActivity.class);
            click(main, R.id.fabProfile);
            Activity settings = follow(main, SalesSettingsActivity.class);
            if (account) {
                click(settings, R.id.tvMore);
                settings = follow(settings, AccountSettingsActivity.class);
            }
            click(settings, R.id.cardLogout);
            loggedOut(settings);
            assertTrue(prefs().getAll().isEmpty());
        }
        // Only email and db_name are stored before the dashboard launches, giving it a session
        // without going through login.
        prefs().edit().putString("email", "admin@ebisx.example").putString("db_name", "ebisx_demo").commit();
        DashboardActivity dash = launch(DashboardActivity.class);
        // Choosing the accounting module from the dashboard's menu is expected to log out, like
        // the other paths.
        shadowOf(dash).clickMenuItem(R.id.module_accounting);
        loggedOut(dash);
        assertTrue(prefs().getAll().isEmpty());
    }

    /** Login opened by a logout: in a new task, so that no earlier screen stays under it. */
    private static void loggedOut(Activity from) {
        // Both flags must be set on the Login intent: masking with them and comparing to them
        // fails if either one is missing.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // peekNextStartedActivity leaves the intent in the queue, so follow below can still take
        // it.
        assertEquals(flags, shadowOf(from).peekNextStartedActivity().getFlags() & flags);
        follow(from, LoginActivity.class);
    }
}
