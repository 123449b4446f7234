/*
 * Shows two cards once a signed-in email is stored. Users opens AdminUsersActivity. Logout empties
 * the cart held by CartManager, wipes every "EBISX" preference and opens LoginActivity in a fresh
 * task. Without a stored email the screen goes straight to LoginActivity.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.cardview.widget.CardView;

import com.belrorex.ebisx_android.cart.CartManager;
import com.google.android.material.appbar.MaterialToolbar;

/** The administrator's further settings (the "more" link of AccountSettingsActivity): the users. */
public class AdminSettingsActivity extends BaseActivity {
    SharedPreferences sp;

    String email, userimage;

    CardView cardUsers, cardLogout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        cardUsers = findViewById(R.id.cardUsers);
        cardLogout = findViewById(R.id.cardLogout);

        email = sp.getString("email", null);
        userimage = sp.getString("userimage", null);

        // Checked before any listener is wired; the return skips the rest of onCreate once finish
        // has been called.
        if (email == null) {
            startActivity(new Intent(AdminSettingsActivity.this, LoginActivity.class));
            finish();
            return;
        }

        loadProfileImage(userimage);
        MaterialToolbar topBar = findViewById(R.id.topBar);
        setSupportActionBar(topBar);
        topBar.setNavigationOnClickListener(v -> finish());

        cardLogout.setOnClickListener(v -> {
            CartManager.clearCart();
            sp.edit().clear().apply();
            // NEW_TASK together with CLEAR_TASK removes the activities already in the task, so
            // Back from the login screen cannot return to these screens.
            startActivity(new Intent(AdminSettingsActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });

        cardUsers.setOnClickListener(v ->
                startActivity(new Intent(AdminSettingsActivity.this, AdminUsersActivity.class)));
    }
}
