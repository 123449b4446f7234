/*
 * Builds the sales settings menu. onCreate reads the session from the "EBISX" preferences and
 * sends the user to login when no email is stored. Otherwise it wires each card or row to open its
 * admin screen, and wires the logout card to end the session. Users whose type is exactly "POS
 * User" get every menu entry hidden, leaving the toolbar and the logout card as the only controls.
 * onCreate calls no setContentView of its own; it looks views up right after super.onCreate, with
 * the layout given by getLayoutId.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.belrorex.ebisx_android.cart.CartManager;
import com.google.android.material.appbar.MaterialToolbar;

public class SalesSettingsActivity extends BaseActivity {
    SharedPreferences sp;
    CardView cardHeader, cardSubheader;
    LinearLayout llMenu, cardCategories, llUnits, llTaxes, llTenders;
    LinearLayout cardCustomers, llCenters, cardItems, llSettings;
    CardView cardLogout;
    TextView tvMore;
    /**
     * Session values are copied from preferences once in onCreate and are not reread if the
     * preferences change while this screen is open.
     */
    private String email, username, usertype, usercenter, db_name, userimage;
    boolean isLoggedIn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sales_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences("EBISX", MODE_PRIVATE);

        cardHeader = findViewById(R.id.cardHeader);
        cardSubheader = findViewById(R.id.cardSubheader);
        llMenu = findViewById(R.id.llMenu);
        cardCategories = findViewById(R.id.cardCategories);
        llUnits = findViewById(R.id.llUnits);
        llTaxes = findViewById(R.id.llTaxes);
        llTenders = findViewById(R.id.llTenders);
        cardCustomers = findViewById(R.id.cardCustomers);
        llCenters = findViewById(R.id.llCenters);
        cardItems = findViewById(R.id.cardItems);
        cardLogout = findViewById(R.id.cardLogout);
        llSettings = findViewById(R.id.llSettings);
        tvMore = findViewById(R.id.tvMore);

        // Session Logic
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        isLoggedIn = sp.getBoolean("isLoggedIn", true);
        userimage = sp.getString("userimage", null);

        // Only a missing email sends the user to login; the other session values may still be null
        // past this point. The return stops before any listener or toolbar is set up, and finish
        // removes this screen so back does not return to it.
        if (email == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        loadProfileImage(userimage);

        MaterialToolbar topBar = findViewById(R.id.topBar);
        setSupportActionBar(topBar);

        // The navigation icon only closes this screen, going back to whatever opened it.
        topBar.setNavigationOnClickListener(v -> finish());

        // Logout clears the cart, then wipes every key in the "EBISX" preferences, not only the
        // session keys, before opening login in a new task, which closes this screen and the ones
        // under it.
        cardLogout.setOnClickListener(v -> {
            CartManager.clearCart();
            SharedPreferences prefs = getSharedPreferences("EBISX", MODE_PRIVATE);
            prefs.edit().clear().apply();
            Intent intent = new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
        // Menu Navigation
        cardCategories.setOnClickListener(v -> startActivity(new Intent(this, AdminCategoriesActivity.class)));
        llUnits.setOnClickListener(v -> startActivity(new Intent(this, UnitsActivity.class)));
        cardItems.setOnClickListener(v -> {
            Intent intent = new Intent(this, AdminItemsActivity.class);
            // The items list gets the category extra set to "ALL"; the other entries start their
            // screens with no extras.
            intent.putExtra("categoryid", "ALL");
            startActivity(intent);
        });
        llTaxes.setOnClickListener(v -> startActivity(new Intent(this, TaxesActivity.class)));
        llTenders.setOnClickListener(v -> startActivity(new Intent(this, AdminTenderTypesActivity.class)));
        cardCustomers.setOnClickListener(v -> startActivity(new Intent(this, AdminCustomersActivity.class)));
        llCenters.setOnClickListener(v -> startActivity(new Intent(this, AdminCostCentersActivity.class)));

        // System Configs
        llSettings.setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        // tvMore opens account settings, while llSettings above opens SettingsActivity.
        tvMore.setOnClickListener(v -> startActivity(new Intent(this, AccountSettingsActivity.class)));

        // Visibility Logic
        if ("POS User".equals(usertype)) {
            cardHeader.setVisibility(View.INVISIBLE);
            cardSubheader.setVisibility(View.INVISIBLE);
            llMenu.setVisibility(View.INVISIBLE);
            tvMore.setVisibility(View.INVISIBLE);
            llSettings.setVisibility(View.INVISIBLE);
            llCenters.setVisibility(View.INVISIBLE);
            cardCustomers.setVisibility(View.INVISIBLE);
            llTenders.setVisibility(View.INVISIBLE);
            llTaxes.setVisibility(View.INVISIBLE);
            cardItems.setVisibility(View.INVISIBLE);
            llUnits.setVisibility(View.INVISIBLE);
            cardCategories.setVisibility(View.INVISIBLE);
        }
    }
}
