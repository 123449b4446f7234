/*
 * Checks the sales settings screen for two roles. An admin sees every tile in TILES, and each tap
 * starts that tile's own screen. A cashier reaches the screen through a cost center and the
 * cashier menu, and sees every tile and the menu hidden, with only logout shown. Tapping logout is
 * checked to open login, finish the settings screen and leave the shared preferences empty.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class SalesSettingsTest extends MasterDataTest {

    /**
     * Each row pairs a tile's view id with the activity class a tap on it must start. Both tests
     * walk this table, so a tile added here is checked for visibility in both roles.
     */
    private static final Object[][] TILES = {
            {R.id.cardCategories, AdminCategoriesActivity.class}, {R.id.llUnits, UnitsActivity.class},
            {R.id.cardItems, AdminItemsActivity.class}, {R.id.llTaxes, TaxesActivity.class},
            {R.id.llTenders, AdminTenderTypesActivity.class}, {R.id.cardCustomers, AdminCustomersActivity.class},
            {R.id.llCenters, AdminCostCentersActivity.class}, {R.id.llSettings, SettingsActivity.class},
            {R.id.tvMore, AccountSettingsActivity.class},
    };

    @Test
    public void eachTileOpensItsScreen() {
        SalesSettingsActivity s = settings("admin@ebisx.example", "admin123");
        for (Object[] t : TILES) {
            // The admin must see the tile, not merely reach it by its id.
            assertEquals(View.VISIBLE, s.findViewById((int) t[0]).getVisibility());
            click(s, (int) t[0]);
            // getNextStartedActivity takes the next recorded intent, so each pass of the loop
            // reads the intent of its own click.
            Intent next = shadowOf(s).getNextStartedActivity();
            assertEquals(((Class<?>) t[1]).getName(), next.getComponent().getClassName());
            // Only the items tile is also checked for an extra: categoryid must be "ALL".
            if (t[1] == AdminItemsActivity.class) {
                assertEquals("ALL", next.getStringExtra("categoryid"));
            }
        }
    }

    @Test
    public void aPosUserSeesOnlyLogoutWhichEndsTheSession() {
        Activity centers = signIn("cashier@ebisx.example", "cashier123");
        RecyclerView rv = centers.findViewById(R.id.recyclerCostCenter);
        // Rows exist only once the cost centers have arrived, so the test waits before tapping the
        // first row's button.
        waitFor("the cost centers", () -> rv.getChildCount() > 0);
        rv.getChildAt(0).findViewById(R.id.btnAddToCart).performClick();
        CashierMenuActivity menu = follow(centers, CashierMenuActivity.class);
        click(menu, R.id.fabProfile);
        SalesSettingsActivity s = follow(menu, SalesSettingsActivity.class);
        for (Object[] t : TILES) {
            assertEquals(View.INVISIBLE, s.findViewById((int) t[0]).getVisibility());
        }
        assertEquals(View.INVISIBLE, s.findViewById(R.id.llMenu).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.cardLogout).getVisibility());

        click(s, R.id.cardLogout);
        follow(s, LoginActivity.class);
        // After logout the settings screen finishes and no preference is left, so the session is
        // gone.
        assertTrue(s.isFinishing());
        assertTrue(prefs().getAll().isEmpty());
    }
}
