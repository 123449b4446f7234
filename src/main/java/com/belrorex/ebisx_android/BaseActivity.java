/*
 * Gives each screen that extends it a shared start-up and shared navigation. onCreate inflates the
 * layout that the subclass returns from getLayoutId, then reads the user id saved in the "EBISX"
 * preferences into userid, so subclasses can use it once super.onCreate has returned. The bottom
 * bar's menu items go through onBottomMenuItemClick to the items, chat or logbox screens, or to
 * the profile sheet, and the profile button opens the sales settings screen. Both views are looked
 * up by id and skipped when the layout lacks them. Logging out from the sheet empties CartManager,
 * wipes the preferences and restarts at login.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belrorex.ebisx_android.cart.CartManager;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Base of the app's screens: sets the subclass's layout, reads the signed-in user's id from
 * "EBISX", and wires the bottom bar and the profile button where the layout has them.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set once in onCreate; it is 0 when no id was saved, because getInt returns the given default
     * for a missing key.
     */
    protected int userid;

    /**
     * This layout becomes the content before any lookup, so every id found here and in subclasses
     * is searched in it.
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the findViewById calls below, or they return null and the null
        // checks leave the bar and the button unwired.
        setContentView(getLayoutId());

        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        userid = sp.getInt("userid", 0);

        BottomAppBar bottomAppBar = findViewById(R.id.bottomAppBar);
        if (bottomAppBar != null) {
            bottomAppBar.setOnMenuItemClickListener(this::onBottomMenuItemClick);
        }
        FloatingActionButton fabProfile = findViewById(R.id.fabProfile);
        if (fabProfile != null) {
            fabProfile.setOnClickListener(v -> startActivity(new Intent(this, SalesSettingsActivity.class)));
        }
    }

    private boolean onBottomMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home || id == R.id.nav_scan) {
            Intent intent = new Intent(this, ItemsActivity.class);
            // Home and scan both open the items screen with the same empty categoryid extra.
            intent.putExtra("categoryid", "");
            startActivity(intent);
            return true;
        } else if (id == R.id.nav_chat) {
            startActivity(new Intent(this, ChatSelectUserActivity.class));
            return true;
        } else if (id == R.id.nav_logbox) {
            startActivity(new Intent(this, LogboxActivity.class));
            return true;
        } else if (id == R.id.nav_profile) {
            showProfilePopup();
            return true;
        }
        // Items not handled here are reported as not consumed.
        return false;
    }

    /** Shows the user's picture in the layout's profile button, if it has one. */
    protected void loadProfileImage(String userimage) {
        FloatingActionButton fabProfile = findViewById(R.id.fabProfile);
        if (fabProfile == null) {
            return;
        }
        // Clears the button's tint so the loaded picture shows in its own colours instead of a
        // single tint colour.
        fabProfile.setImageTintList(null);
        Glide.with(this)
                .load(userimage)
                .circleCrop()
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(fabProfile);
    }

    /** Bottom sheet with profile, settings and logout options. */
    private void showProfilePopup() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.popup_bottom, null);
        dialog.setContentView(view);

        view.findViewById(R.id.optProfile).setOnClickListener(v -> {
            startActivity(new Intent(this, ProfileActivity.class));
            dialog.dismiss();
        });

        view.findViewById(R.id.optSettings).setOnClickListener(v -> {
            startActivity(new Intent(this, SettingsActivity.class));
            dialog.dismiss();
        });

        view.findViewById(R.id.optLogout).setOnClickListener(v -> {
            CartManager.clearCart();
            // Clears the in-memory cart and every saved preference, so the next login starts with
            // no user id or session values left over.
            getSharedPreferences("EBISX", MODE_PRIVATE).edit().clear().apply();
            // NEW_TASK with CLEAR_TASK removes all screens of the task, so Back cannot return to a
            // screen of the user who logged out.
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            dialog.dismiss();
            finish();
        });

        dialog.show();
    }
}
